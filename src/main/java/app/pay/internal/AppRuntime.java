/*
 * The pay part's runtime holder: one object, reached as Holder.getInstance() and as instance.getRuntime().
 */
package app.pay.internal;

import android.content.Context;

public final class AppRuntime {
    public static final AppRuntime instance = new AppRuntime();

    public volatile Context applicationContext;

    private AppRuntime() {
    }

    public AppRuntime getRuntime() {
        return this;
    }

    public static final class Holder {
        public static AppRuntime getInstance() {
            return instance;
        }
    }
}
