/*
 * Gathers device identity data for DeviceInfo: the ANDROID_ID secure setting, a JSON array of
 * displays, and a JSON array of input devices.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;
import android.view.InputDevice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//电话类，涵盖所有设备及电话设备身份相关数据
public class Telephone {
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDisplaysJson(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays();
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (Display display : displays) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", display.getDisplayId());
            map.put("name", display.getName());
            // Reads the non-public mDisplayInfo object's logicalHeight and logicalWidth fields by
            // reflection. If any step fails, that entry keeps only id and name, and height and
            // width are left out.
            try {
                Field field = Display.class.getDeclaredField("mDisplayInfo");
                field.setAccessible(true);
                Object mDisplayInfo = field.get(display);
                field = mDisplayInfo.getClass().getDeclaredField("logicalHeight");
                field.setAccessible(true);
                int height = (int) field.getInt(mDisplayInfo);
                map.put("height", height);
                field = mDisplayInfo.getClass().getDeclaredField("logicalWidth");
                field.setAccessible(true);
                int width = (int) field.getInt(mDisplayInfo);
                map.put("width", width);
            } catch (Exception e) {
                //DO NOTHING
            }
            // Every display is added, including those where the reflection step failed.
            resultList.add(map);
        }
        // Gson writes the list of maps as an array of objects, with the Integer values kept as
        // JSON numbers.
        Gson gson = new Gson();
        String displaysString = gson.toJson(resultList);
        return displaysString;
    }

    public static String getInputDevicesJson() {
        JsonArray jsonArray = new JsonArray();
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // device can be null
            if (device == null) {
                continue;
            }
            JsonObject deviceJson = new JsonObject();
            deviceJson.addProperty("name", device.getName());
            deviceJson.addProperty("id", id);
            // sources is written as the plain integer bitmask of the device's input source
            // classes.
            deviceJson.addProperty("sources", device.getSources());
            jsonArray.add(deviceJson);
        }
        return jsonArray.toString();
    }

}
