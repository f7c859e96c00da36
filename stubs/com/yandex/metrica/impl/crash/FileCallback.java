// Stand-in for the metrics library's crash file callback (not served).
package com.yandex.metrica.impl.crash;

public interface FileCallback {
    void onFileReady(Object file);
}
