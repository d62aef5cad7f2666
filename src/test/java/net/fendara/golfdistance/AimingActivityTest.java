package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AimingActivityTest {
    private AimingActivity activity;

    private boolean turnTo(float heading, int message) throws Exception {
        CompassActivityTest.sense(heading, 50);
        String expected = activity.getString(message);
        TextView aiming = activity.findViewById(R.id.aa_tv_aiming);
        return Phone.waitFor(() -> aiming.getText().toString().startsWith(expected), 3000);
    }

    @Test
    public void startFixesTheReferenceThenTurnsAreJudgedByRange() throws Exception {
        Phone.setUp();
        activity = Robolectric.buildActivity(AimingActivity.class).setup().get();
        assertTrue(turnTo(100, R.string.output_aiming1));

        activity.findViewById(R.id.aa_btn_start).performClick();
        assertTrue(turnTo(100, R.string.output_aiming3));
        assertTrue(turnTo(190, R.string.output_aiming4));
        assertTrue(activity.getTitle().toString().startsWith("Aiming(9"));
        assertTrue(turnTo(160, R.string.output_aiming5));
        assertTrue(turnTo(220, R.string.output_aiming6));
        assertTrue(turnTo(280, R.string.output_aiming3));

        activity.findViewById(R.id.aa_btn_clear).performClick();
        assertTrue(turnTo(190, R.string.output_aiming1));
    }

    @Test
    public void missingSensorShowsDialogWhoseOkClosesTheScreen() {
        Phone.setUp();
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensorManager).setForceListenersToFail(true);
        activity = Robolectric.buildActivity(AimingActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_accelerometer_sensor_failed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
