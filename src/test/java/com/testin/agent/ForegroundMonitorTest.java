/*
 * Checks how ForegroundMonitor keeps the isForeground flag in the TestinCrash preferences. After
 * start, setting up an activity stores true. When the flag is already true, initForeground still
 * returns true, but setting up an activity changes nothing.
 */
package com.testin.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import com.testin.agent.common.ForegroundMonitor;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundMonitorTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = ctx.getSharedPreferences("TestinCrash", 0);

    @Test
    public void registersWhenNotFlaggedAndStoresTheState() {
        assertTrue(ForegroundMonitor.start(ctx));
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(prefs.getBoolean("isForeground", false));
    }

    @Test
    public void doesNotRegisterWhenFlaggedForeground() {
        prefs.edit().putBoolean("isForeground", true).commit();
        // Because no running processes are reported, the direct update at the end finds nothing in
        // the foreground and stores false.
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        assertTrue(ForegroundMonitor.initForeground(ctx));
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(prefs.getBoolean("isForeground", false));
        ForegroundMonitor.updateForegroundState(ctx); // the same update, run directly, stores false
        assertFalse(prefs.getBoolean("isForeground", true));
    }
}
