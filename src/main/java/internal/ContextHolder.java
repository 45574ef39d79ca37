/*
 * Holder of the application context for the pay commands.
 */
package internal;

import android.content.Context;

public final class ContextHolder {
    public volatile Context context;

    public static final class Holder {
        public static final ContextHolder INSTANCE = new ContextHolder();
    }
}
