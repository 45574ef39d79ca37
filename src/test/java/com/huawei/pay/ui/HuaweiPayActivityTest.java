/*
 * Launches HuaweiPayActivity through full setup and expects it to be finishing already with
 * RESULT_CANCELED.
 */
package com.huawei.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old pay screen opens and finishes at once. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPayActivityTest {
    @Test
    public void opensAndFinishes() {
        HuaweiPayActivity activity = Robolectric.buildActivity(HuaweiPayActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // The result is canceled, so a caller waiting on this screen gets no success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
