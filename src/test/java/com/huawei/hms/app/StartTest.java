/*
 * Boots the application under Robolectric and brings up each service, provider and activity its
 * package info declares, with five local servers running around the test. startServers runs once
 * before the test: each server's start() returns an address that is printed, and the analytics and
 * pay addresses are also written to grs.route system properties. The test checks the application
 * class and core context, queries the package manager for all four component kinds, and creates
 * each service, provider and activity in turn. stopServers shuts all five servers down afterwards.
 */
package com.huawei.hms.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.huawei.hms.context.AppContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServer;
import stubs.server.AnalyticsCollector;
import stubs.server.ConfigServer;
import stubs.server.PayServer;
import stubs.server.RegistrationServer;

/**
 * The start: the stand-in servers come up, Robolectric boots the application from the manifest,
 * and each component of the manifest is brought up. README: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * One instance of each server is shared by the whole class, because the start and stop hooks
     * are static and run once around all tests.
     */
    private static final RegistrationServer REGISTRATION = new RegistrationServer();
    private static final AccountServer ACCOUNTS = new AccountServer();
    private static final AnalyticsCollector COLLECTOR = new AnalyticsCollector();
    private static final PayServer PAY = new PayServer();
    private static final ConfigServer CONFIG = new ConfigServer();

    @BeforeClass
    public static void startServers() throws Exception {
        System.out.println("app registration server " + REGISTRATION.start());
        System.out.println("account server " + ACCOUNTS.start());
        String collector = COLLECTOR.start();
        // Only the collector and pay addresses are published as route properties; the other three
        // addresses are only printed.
        System.setProperty("grs.route.com.huawei.cloud.hianalytics.ROOT", collector);
        System.out.println("analytics collector " + collector);
        String pay = PAY.start();
        System.setProperty("grs.route.com.huawei.cloud.pay.ROOT", pay);
        System.out.println("pay server " + pay);
        System.out.println("config server " + CONFIG.start());
    }

    @AfterClass
    public static void stopServers() {
        REGISTRATION.stop();
        ACCOUNTS.stop();
        COLLECTOR.stop();
        PAY.stop();
        CONFIG.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appBootsFromManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application class comes from the manifest, so this fails if the manifest names any
        // other Application subclass.
        assertTrue(app instanceof CoreApplication);
        assertNotNull(AppContext.getCoreBaseContext());
        System.out.println("started " + app.getClass().getName() + " in package " + app.getPackageName());
        // The four GET_ flags are ORed so one query fills the activity, service, receiver and
        // provider arrays that the loops below walk.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS);
        for (ServiceInfo service : info.services) {
            Intent intent = new Intent().setClassName(app, service.name);
            // Class.forName on the manifest name plus an unchecked cast is why the method
            // suppresses unchecked warnings; create() runs the service's onCreate before onBind is
            // called with the same intent.
            Service created = Robolectric.buildService((Class<Service>) Class.forName(service.name), intent)
                    .create().get();
            System.out.println("service " + service.name + " bound: " + created.onBind(intent));
        }
        for (ProviderInfo provider : info.providers) {
            // Passing the manifest ProviderInfo attaches the provider with its declared authority,
            // which is printed next.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                    .create(provider);
            System.out.println("provider " + provider.name + " at " + provider.authority);
        }
        // Receivers are only listed, not instantiated.
        for (ActivityInfo receiver : info.receivers) {
            System.out.println("receiver " + receiver.name);
        }
        for (ActivityInfo activity : info.activities) {
            // setup() takes the activity through its start-up lifecycle; one that finishes itself
            // when the intent carries no request is reported instead of failing the test.
            Activity opened = Robolectric.buildActivity((Class<Activity>) Class.forName(activity.name),
                    new Intent().setClassName(app, activity.name)).setup().get();
            System.out.println("activity " + activity.name + " opened"
                    + (opened.isFinishing() ? ", finished at once (no request)" : ""));
        }
    }
}
