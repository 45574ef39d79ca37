/*
 * Starts JumpActivity with CoreLogActivityDelegate named in the intent, under a chosen calling
 * package, and checks the result the activity finishes with. Log files are written under files/log
 * first. The app's own package gets them back as parallel lists of names and texts, while another
 * caller is cancelled with no result data.
 */
package com.huawei.hms.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.core.activity.JumpActivity;
import com.huawei.hms.core.activity.JumpConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreLogActivityDelegateTest {

    /**
     * The calling package is set on the shadow before setup because the delegate answers during
     * setup; the activity is already finishing when setup returns.
     */
    private Activity start(String caller) {
        Intent intent = new Intent().setClassName("com.huawei.hwid", JumpConstants.JUMP_ACTIVITY_NAME)
            .putExtra(JumpConstants.EXTRA_DELEGATE_NAME, "CoreLogActivityDelegate");
        ActivityController<JumpActivity> c = Robolectric.buildActivity(JumpActivity.class, intent);
        shadowOf(c.get()).setCallingPackage(caller);
        return c.setup().get();
    }

    @Test
    public void handsLogsOnlyToOwnPackage() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
        dir.mkdirs();
        Files.write(new File(dir, "Kit.log").toPath(), "abc".getBytes());
        // Big.log is one x followed by 65536 y's. The expected text is the y's alone, so only the
        // last 64 KiB of a longer file is returned.
        Files.write(new File(dir, "Big.log").toPath(), ("x" + "y".repeat(64 * 1024)).getBytes());

        Activity own = start("com.huawei.hwid");
        assertTrue(own.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(own).getResultCode());
        Intent data = shadowOf(own).getResultIntent();
        List<String> names = data.getStringArrayListExtra("hms_log_names");
        List<String> texts = data.getStringArrayListExtra("hms_log_texts");
        // names and texts are parallel lists, so an index found in one selects from the other.
        assertEquals("abc", texts.get(names.indexOf("Kit.log")));
        assertEquals("y".repeat(64 * 1024), texts.get(names.indexOf("Big.log")));
        // HMSCore.log is not written by the test. It comes back containing onCreate, so the
        // activity's own logging reaches that file during the run.
        assertTrue(texts.get(names.indexOf("HMSCore.log")).contains("onCreate"));

        // A foreign caller gets RESULT_CANCELED and no result intent.
        Activity other = start("com.other.app");
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertNull(shadowOf(other).getResultIntent());
    }
}
