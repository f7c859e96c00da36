// Stand-in for the metrics library's crash helper (missing from the served mobmetricalib 3.16.2): takes over crash files by path.
package com.yandex.metrica.impl.ac;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashpadServiceHelper {
    /** Paths of the crash files handed over, oldest first. */
    public static final List<String> handledFiles = new CopyOnWriteArrayList<>();

    public static void handleCrashFile(String path) {
        handledFiles.add(path);
    }
}
