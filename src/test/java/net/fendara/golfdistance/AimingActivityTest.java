/*
 * Tests AimingActivity by feeding compass readings through CompassActivityTest.sense. turnTo lets
 * the activity's own timer pick up the readings and polls until the text changes. tick instead
 * cancels nothing itself but runs the timer's Timer_Tick runnable by hand, after the second test
 * has stopped the timer, so the number of readings taken is exact. Each test calls Phone.setUp
 * before building the activity.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.SensorManager;
import android.widget.TextView;

import java.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AimingActivityTest {
    private AimingActivity activity;

    private boolean turnTo(float heading, int message) throws Exception {
        // A 50 µT field is inside the range that the compass test shows gives no metal warning.
        CompassActivityTest.sense(heading, 50);
        // Polls for up to 3000 ms because the timer updates the text asynchronously.
        return Phone.waitFor(() -> shows(message), 3000);
    }

    @Test
    public void startFixesTheReferenceThenTurnsAreJudgedByRange() throws Exception {
        Phone.setUp();
        activity = Robolectric.buildActivity(AimingActivity.class).setup().get();
        // Before start is pressed, any heading shows the first message.
        assertTrue(turnTo(100, R.string.output_aiming1));

        activity.findViewById(R.id.aa_btn_start).performClick();
        // Start takes the current heading, 100, as the reference, so facing it again gives
        // aiming3.
        assertTrue(turnTo(100, R.string.output_aiming3));
        // A 90° turn from the reference gives aiming4. The title check below matches only the
        // "Aiming(9" prefix, so it does not pin the exact digits.
        assertTrue(turnTo(190, R.string.output_aiming4));
        assertTrue(activity.getTitle().toString().startsWith("Aiming(9"));
        // A 60° offset gives aiming5, a 120° offset gives aiming6, and a 180° offset gives aiming3
        // again.
        assertTrue(turnTo(160, R.string.output_aiming5));
        assertTrue(turnTo(220, R.string.output_aiming6));
        assertTrue(turnTo(280, R.string.output_aiming3));

        activity.findViewById(R.id.aa_btn_clear).performClick();
        // Clear drops the reference, so even a 90° offset shows the first message again.
        assertTrue(turnTo(190, R.string.output_aiming1));
    }

    private void tick(float heading, int times) {
        CompassActivityTest.sense(heading, 50);
        // The runnable is read by reflection and runs synchronously on the test thread, once per
        // loop pass.
        Runnable tick = ReflectionHelpers.getField(activity, "Timer_Tick");
        for (int i = 0; i < times; i++) tick.run();
    }

    /** Readings that alternate between both sides of north, one a tick. */
    private void tickAcrossNorth(int times) {
        // Alternating 359 and 1 would average to 180 with a plain mean; the assertions below
        // expect north instead.
        for (int i = 0; i < times; i++) tick(i % 2 == 0 ? 359 : 1, 1);
    }

    private boolean shows(int message) {
        TextView aiming = activity.findViewById(R.id.aa_tv_aiming);
        // Uses startsWith because the text may carry more after the message.
        return aiming.getText().toString().startsWith(activity.getString(message));
    }

    @Test
    public void startAgainAfterClearFixesTheReferenceAndReadingsAcrossNorthAverage() throws Exception {
        Phone.setUp();
        activity = Robolectric.buildActivity(AimingActivity.class).setup().get();
        ((Timer) ReflectionHelpers.getField(activity, "mTimer")).cancel();
        Thread.sleep(250);
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.aa_btn_start).performClick();
        // These ticks come before clear, so the test checks that they do not leak into the next
        // reference.
        tick(100, 3);
        activity.findViewById(R.id.aa_btn_clear).performClick();
        activity.findViewById(R.id.aa_btn_start).performClick();
        // Five ticks at 270 fix the reference there.
        tick(270, 5);
        assertTrue(shows(R.string.output_aiming3));
        // Readings across north average to 0, which is 90° from 270, so the title is exactly 90.
        tickAcrossNorth(3);
        assertTrue(shows(R.string.output_aiming4));
        assertEquals("Aiming(90)", activity.getTitle().toString());

        activity.findViewById(R.id.aa_btn_clear).performClick();
        activity.findViewById(R.id.aa_btn_start).performClick();
        // Here the reference itself is averaged across north to 0, and a reading of 90 is again
        // exactly 90° off.
        tickAcrossNorth(5);
        assertTrue(shows(R.string.output_aiming3));
        tick(90, 3);
        assertTrue(shows(R.string.output_aiming4));
        assertEquals("Aiming(90)", activity.getTitle().toString());
    }

    @Test
    public void missingSensorShowsDialogWhoseOkClosesTheScreen() {
        Phone.setUp();
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Making sensor registration fail is what triggers the activity's failure dialog.
        shadowOf(sensorManager).setForceListenersToFail(true);
        activity = Robolectric.buildActivity(AimingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_accelerometer_sensor_failed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
