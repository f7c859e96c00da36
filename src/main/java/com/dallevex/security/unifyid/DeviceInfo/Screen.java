/*
 * Reports screen properties for DeviceInfo as strings. These are a JSON object holding the largest
 * supported physical mode (RW, RH) and the real display size (VW, VH), a large-screen flag, and
 * the screen diagonal in inches from pixels and dpi.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONObject;

//屏幕类，启涵盖屏幕身份状态相关数据
public class Screen {
    public static String getResolutionJson(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int resolutionWidth = 0;
            int resolutionHeight = 0;
            int viewWidth = 0;
            int viewHeight = 0;

            // 获取物理分辨率
            Display.Mode[] supportedModes = display.getSupportedModes();
            // Keeps the mode with the largest pixel count. For example, modes 1080x2400 and
            // 1440x3200 keep 1440x3200. When there are no modes, RW and RH stay 0.
            if (supportedModes != null) {
                float physicalResolution = 0;
                for (Display.Mode mode : supportedModes) {
                    if (mode == null) {
                        continue;
                    }
                    int mWidth = (int) mode.getPhysicalWidth();
                    int mHeight = (int) mode.getPhysicalHeight();
                    if (mWidth * mHeight > physicalResolution) {
                        physicalResolution = mWidth * mHeight;
                        resolutionWidth = mWidth;
                        resolutionHeight = mHeight;
                    }
                }
            }

            // 获取视图分辨率
            Point realSize = new Point();
            // getRealSize gives the full display size without subtracting window decorations, and
            // this becomes VW and VH.
            display.getRealSize(realSize);
            viewWidth = realSize.x;
            viewHeight = realSize.y;
            JSONObject json = new JSONObject();
            json.put("RW", resolutionWidth);
            json.put("RH", resolutionHeight);
            json.put("VW", viewWidth);
            json.put("VH", viewHeight);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a failure inside JSONObject.put, ends here with an empty string.
        return "";
    }

    public static String isLargeScreen(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size class and compares it with LARGE, so both large and xlarge screens
        // give 1.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "1";
        }
        return "0";
    }

    public static String getScreenDiagonal(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Pixels divided by dpi gives inches on each axis. For example, 1080 px at 400 dpi is 2.7
        // and 2400 px at 400 dpi is 6.0, so the diagonal is sqrt(7.29 + 36) ≈ 6.58.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        String diagonal = String.valueOf(Math.sqrt(x + y));
        return diagonal;
    }
}
