// Stand-in for the metrics library's crash report (not served): names a stored crash file.
package com.yandex.metrica.impl.crash;

public class CrashReport {
    public final String fileName;

    public CrashReport(String fileName) {
        this.fileName = fileName;
    }
}
