package n;

import android.content.Context;

/**
 * Looks up the app's string resources by name.
 */
public final class ResUtil {
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
