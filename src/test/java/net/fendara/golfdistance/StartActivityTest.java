/*
 * Checks the splash screen. It must load the saved config into BizCom.mCfgInfo, load an
 * interstitial ad and show a progress dialog with msg_start_ad. Then it starts MainActivity and
 * finishes after one second, not before. With nothing saved, the config must equal a default
 * CfgInfo when the two are compared by toString.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void splashLoadsSettingsShowsSpinnerAndOpensMainAfterOneSecond() {
        Phone.setUp();
        String filesDir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        // Saves a config before the splash starts, so the splash has to load it; the test expects
        // its "yd" as the distance unit.
        BizCom.SaveCfgInfo(filesDir, "1.0|1.7|m|yd|1|false|true|0");

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("yd", BizCom.mCfgInfo.DistanceUnit);
        assertTrue(Phone.interstitial().isLoaded());
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(start.getString(R.string.msg_start_ad), shadowOf(spinner).getMessage());

        // Nothing has started at 900 ms; 100 ms more reaches one second, when MainActivity starts
        // and the splash finishes.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(start).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void splashUsesDefaultsWhenNothingIsSaved() {
        Phone.setUp();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(new CfgInfo().toString(), BizCom.mCfgInfo.toString());
    }
}
