package app.net;

import com.vallera.comm.CTILog;

import app.net.core.NetResult;

/**
 * Writes each request outcome to the log under the logger's request name.
 */
public final class RequestLogger {
    public final String name;

    public RequestLogger(String name) {
        this.name = name;
    }

    public static void log(RequestLogger logger, NetResult result, String tag) {
        CTILog.f("APNet", (logger == null ? "" : logger.name) + " " + tag + ": code=" + result.code + ", msg=" + result.message);
    }
}
