/*
 * Init and shutdown entry points that take a context and do nothing.
 */
package app.common;

import android.content.Context;

public class StartupHooks {

    public static void init(Context context) {
    }

    public static void shutdown(Context context) {
    }
}
