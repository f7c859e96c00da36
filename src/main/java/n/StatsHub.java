package n;

import com.vallera.comm.CTILog;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel's statistics sink: each event name with its query-style parameters.
 */
public final class StatsHub {
    public static final class InstanceHolder {
        public static final StatsHub INSTANCE = new StatsHub();
    }

    /** Reported events as "name?params", oldest first. */
    public final List<String> events = new ArrayList<>();

    public static StatsHub get() {
        return InstanceHolder.INSTANCE;
    }

    public synchronized void report(String name, String params) {
        CTILog.b("StatsHub", name + "?" + params);
        events.add(name + "?" + params);
    }
}
