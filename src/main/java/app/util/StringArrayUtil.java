package app.util;

import com.vallera.oversea.comm.GlobalData;

/**
 * String helpers of the pay hub channel.
 */
public final class StringArrayUtil {

    /** The parts one after another. */
    public static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** True in the hub's test environments (sandbox, dev). */
    public static boolean isDebug() {
        String env = GlobalData.singleton().env;
        return "sandbox".equals(env) || "dev".equals(env);
    }
}
