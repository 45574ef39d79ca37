/*
 * Checks under Robolectric that the app runtime is set up with the Application as its context, and
 * that StoneBridge answers commands in two ways: synchronously by return value, and asynchronously
 * through the listener registered in BridgeCommand for an app id. The two async calls share one
 * store key, so the write must run before the read.
 */
package com.huawei.pay.vrpay.stone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.pay.internal.AppRuntime;
import internal.BridgeCommand;

/** The application set-up maps the commands; StoneBridge runs a known key, "-1" otherwise. */
@RunWith(RobolectricTestRunner.class)
public class StoneBridgeTest {
    @Test
    public void appSetUpMapsCommandsThatRunSyncAndAsync() throws Exception {
        assertTrue(AppRuntime.Holder.getInstance().applicationContext instanceof Application);
        // The holder's instance and the one reached through AppRuntime.instance must be the same
        // object, so both paths see one runtime.
        assertSame(AppRuntime.Holder.getInstance(), AppRuntime.instance.getRuntime());

        StoneBridge bridge = StoneBridge.getInstance();
        assertEquals("false", bridge.startCommandSync("ACTION_CHECK_DEVICE_ROOT"));
        assertEquals("This device is rooted. Payment is not available on it.",
                bridge.startCommandSync("ACTION_RESOURCE_LOADER", "hwvrpay_pay_root_tips"));
        assertEquals("-1", bridge.startCommandSync("ACTION_UNKNOWN"));
        // An empty command name also falls to "-1", even when an argument body and an app id are
        // given.
        assertEquals("-1", bridge.startCommandSync("", "{}", "app-1"));

        // Capacity two fits the two async answers expected here, and each poll waits up to five
        // seconds for one.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(2);
        BridgeCommand.setListener("app-1", (key, channel, result) -> answers.add(key + "=" + result));
        bridge.startCommand("app-1", "{\"key\":\"is_accept_pay_agreement\",\"value\":true}", "ACTION_STORE");
        assertEquals("ACTION_STORE=0", answers.poll(5, TimeUnit.SECONDS));
        // Reads back the value stored by the previous call; polling for the first answer before
        // this call keeps the write ahead of the read.
        bridge.startCommand("app-1", "{\"key\":\"is_accept_pay_agreement\"}", "ACTION_STORE", "ch");
        assertEquals("ACTION_STORE=true", answers.poll(5, TimeUnit.SECONDS));
        // Clears the listener so later calls for app-1 no longer post into this queue.
        BridgeCommand.setListener("app-1", null);
    }
}
