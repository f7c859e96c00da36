/*
 * Reports total and available space in whole megabytes for the internal data partition and for
 * primary external storage. The external figures are 0 when that storage is not mounted. Each
 * method multiplies a StatFs block count by the block size, then divides by 1024 twice, dropping
 * any remainder.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

//存储类，涵盖存储相关信息数据
public class Storage {
    public static long getExternalAvailableMb() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Get the Sdcard partition size
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdcardStatFs = new StatFs(sdcardDir.getPath());
            // For example, 262144 available blocks of 4096 bytes is 1073741824 bytes, which
            // divided by 1024 twice gives 1024 MB.
            long sdcardAvailableSizeLong = sdcardStatFs.getAvailableBlocksLong() * sdcardStatFs.getBlockSizeLong();
            long sdcardAvailableSizeMBLong = sdcardAvailableSizeLong / 1024 / 1024;
            return sdcardAvailableSizeMBLong;
        }
        return 0;
    }

    public static long getDataAvailableMb() {
        File rootDir = Environment.getDataDirectory();
        StatFs rootStatFs = new StatFs(rootDir.getPath());
        long rootBlockSizeLong = rootStatFs.getBlockSizeLong();
        long rootAvailableSizeLong = rootBlockSizeLong * rootStatFs.getAvailableBlocksLong();
        long rootAvailableSizeMBLong = rootAvailableSizeLong / 1024 / 1024;
        return rootAvailableSizeMBLong;
    }

    public static long getExternalTotalMb() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Get the Sdcard partition size
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdcardStatFs = new StatFs(sdcardDir.getPath());
            long sdcardBlockSizeLong = sdcardStatFs.getBlockSizeLong();
            long sdcardTotalSizeLong = sdcardBlockSizeLong * sdcardStatFs.getBlockCountLong();
            long sdcardTotalSizeMBLong = sdcardTotalSizeLong / 1024 / 1024;
            return sdcardTotalSizeMBLong;
        }
        return 0;
    }

    public static long getDataTotalMb() {
        File rootDir = Environment.getDataDirectory();
        StatFs rootStatFs = new StatFs(rootDir.getPath());
        long rootBlockSizeLong = rootStatFs.getBlockSizeLong();
        // Uses getBlockCountLong, so despite the variable names this is the total size, not the
        // available size.
        long rootAvailableSizeLong = rootBlockSizeLong * rootStatFs.getBlockCountLong();
        long rootAvailableSizeMBLong = rootAvailableSizeLong / 1024 / 1024;
        return rootAvailableSizeMBLong;
    }
}
