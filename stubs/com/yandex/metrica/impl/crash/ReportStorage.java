// Stand-in for the metrics library's crash report storage (not served): crash files kept in one folder.
package com.yandex.metrica.impl.crash;

import java.io.File;

public class ReportStorage {
    private final File dir;

    public ReportStorage(File dir) {
        this.dir = dir;
    }

    /** Hands the report's stored file to the callback; a report with no stored file is skipped. */
    public void useReportFile(CrashReport report, FileCallback callback) {
        File file = new File(dir, report.fileName);
        if (file.isFile()) {
            callback.onFileReady(file);
        }
    }
}
