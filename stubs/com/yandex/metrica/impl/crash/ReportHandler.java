// Stand-in for the metrics library's crash report handler (not served).
package com.yandex.metrica.impl.crash;

public interface ReportHandler {
    void sendReport(Object report);

    void discardReport(Object report);
}
