package n;

import android.os.SystemClock;

import com.vallera.comm.CTILog;

import java.util.HashMap;

/**
 * Named timers of the channel's steps; stop logs the time since start.
 */
public final class PerfTracker {
    private static final HashMap<String, Long> starts = new HashMap<>();

    public static synchronized void start(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    public static synchronized void stop(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            CTILog.b("PerfTracker", name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
