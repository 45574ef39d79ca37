/*
 * Stand-in for the device maker's ROM class that handles LOCALE_CHANGED for an app: it applies the
 * system's current locales to the app's resources.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

public class LocaleChangedReceiverMethodProvied {
    @SuppressWarnings("deprecation")
    public static void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(LocaleList.getDefault());
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
