/*
 * Reads battery figures for DeviceInfo and formats each one as a string with its unit.
 * Temperature, voltage and plugged state come from a sticky ACTION_BATTERY_CHANGED intent captured
 * once, when the class loads, so they show that moment rather than the present; only
 * getBatteryLevel reads the intent again. getPowerWatts multiplies the voltage and current stored
 * by earlier getVoltage and getCurrentMa calls, so it returns 0W unless both have already run.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dallevex.security.utils.AndroidUtils;

//电池状态类，涵盖电池身份状态相关数据
public class Battery {
    /**
     * Calling registerReceiver with a null receiver returns the current sticky intent without
     * registering a receiver.
     */
    private static final Intent batteryIntent = AndroidUtils
        .getApplicationContext()
        .registerReceiver(
            null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );

    private static int voltage = 0;
    private static long current = 0;
    private static long getAveragePowerCapacity() {
        try {
            final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
            Class<?> powerProfileClass = Class.forName(POWER_PROFILE_CLASS);
            Object powerProfile = null;
            try {
                powerProfile = powerProfileClass
                    .getConstructor(Context.class)
                    .newInstance(AndroidUtils.getApplicationContext());
            } catch (Exception e) {
                // fall back to invoking with a null instance
            }
            // If construction failed, invoke is tried with a null instance. Any exception reaches
            // the outer catch, and the method returns 0.
            double batteryCapacity = (double) powerProfileClass
                .getMethod("getAveragePower", String.class)
                .invoke(powerProfile, "battery.capacity");
            return Math.round(batteryCapacity);
        } catch (Exception e) {
            //something went wrong
        }

        return 0;
    }

    public static String getTemperature() {
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 99999);
        // The extra is in tenths of a degree: 253 becomes 25.3℃, and the missing-value default
        // 99999 becomes 9999.9℃.
        float result = (float)temperature / 10.0f;
        return result + "℃";
    }

    public static String getVoltage() {
        voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 99999);
        // Converts millivolts to volts, so 3850 becomes 3.85V. It also stores the raw value that
        // getPowerWatts uses later.
        float result = (float)voltage / 1000.0f;
        return result + "V";
    }

    public static String getCapacityMah() {
        long capacity = getAveragePowerCapacity();
        if (capacity == 1000) {
            capacity = 0;
        }
        return capacity + "mAh";
    }

    public static String getPowerWatts() {
        if (voltage == 0 || voltage == 99999 || current == 0) {
            return "0W";
        }
        // Multiplies volts by amps, where current is in microamps. For example, 3850 mV and 500000
        // µA give 3.85 × 0.5 = 1.925W.
        float result = (float)voltage / 1000.0f * ((float)current / 1000000.0f);
        return result + "W";
    }

    public static String getCurrentMa() {
        BatteryManager batteryManager = (BatteryManager)AndroidUtils.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
        current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Stores the raw microamp reading for getPowerWatts, then converts it: 500000 becomes
        // 500.0mA.
        float result = (float)current / 1000.0f;
        return result + "mA";
    }

    public static String getBatteryLevel() {
        Intent batteryIntent = AndroidUtils.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        float batteryLevel = 0;
        batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        float batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to a percentage and rounds it, so level 45 on scale 50 gives 90%.
        int level =Math.round((batteryLevel * 100) / batteryScale);
        return level + "%";
    }

    public static String getPluggedState() {
        return String.valueOf(batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
    }


}
