/*
 * Looks up an id resource by name at run time in the app's own package, returning 0 when nothing
 * matches.
 */
package android.support.sdk.core.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * The app's view id of that name, or 0 when there is none.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
