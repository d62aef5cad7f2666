/*
 * Exercises the main measuring screen, where a vertical drag on the camera surface becomes a
 * distance from the chosen height. expected works out the text the screen should show from the
 * same inputs: the dragged pixels, as a share of the preview height, scale Phone.VIEW_ANGLE down
 * to an angle, and height divided by the tangent of that angle, divided by the unit's length in
 * meters, is printed with one decimal. Other tests check that settings take effect on resume, that
 * the height choice survives a restart, and which screen each menu row starts.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Phone.setUp();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Sends down, move and up with one timestamp and x fixed at 10, then returns the distance
     * text.
     */
    private String drag(float fromY, float toY) {
        View surface = activity.findViewById(R.id.am_sv_camera);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, toY, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
        return ((TextView) activity.findViewById(R.id.am_tv_distance)).getText().toString();
    }

    /**
     * If the preview were 450 pixels tall, 10 pixels would give 1 degree, and 1.7 / tan(1°) ≈
     * 97.4, so "97.4m".
     */
    private String expected(double heightMeters, float pixels, double unitMeters, String unit) {
        int previewHeight = activity.findViewById(R.id.am_sv_camera).getHeight();
        double angle = Math.toRadians(Phone.VIEW_ANGLE * pixels / previewHeight);
        return String.format(Locale.US, "%.1f%s", heightMeters / Math.tan(angle) / unitMeters, unit);
    }

    private void choose(int row) {
        ((Spinner) activity.findViewById(R.id.am_sp_height)).setSelection(row);
        // Lets the spinner's selection callback run so it updates HeightValue.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragOverChosenHeightGivesDistanceInSettingsUnit() {
        choose(1);
        assertEquals(1.7, BizCom.mCfgInfo.HeightValue, 1e-9);
        assertEquals(expected(1.7, 10, 1, "m"), drag(100, 110));

        BizCom.mCfgInfo.DistanceUnit = "yd";
        // The unit change applies on resume; an upward drag of 8 pixels is expected to give the
        // same result as a downward one.
        controller.pause().resume();
        assertEquals(expected(1.7, 8, 0.9144, "yd"), drag(120, 112));

        // Changes the shared row in place to 10 ft, which the expected value takes as 3.048 m once
        // the row is chosen.
        HashMap<String, String> feet = BizCom.mHeightList.get(2);
        feet.put(C.H_HEIGHT, "10");
        feet.put(C.H_UNIT, "ft");
        choose(2);
        assertEquals(expected(3.048, 8, 0.9144, "yd"), drag(120, 112));

        // A drag of zero pixels leaves the distance text empty.
        assertEquals("", drag(50, 50));
    }

    @Test
    public void followsSettingsAndRemembersHeightAcrossRestart() {
        // Settings changed straight in the static config take effect on resume: the keep-screen
        // flag is cleared and the description hidden.
        BizCom.mCfgInfo.KeepScreenOn = false;
        BizCom.mCfgInfo.DescribeOn = false;
        choose(2);
        controller.pause().resume();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.GONE, activity.findViewById(R.id.am_tv_describe).getVisibility());

        controller.pause().stop().destroy();
        // Nulling the statics as a new process would have them makes start reload them, so the
        // saved row 2 and its height 1.0 come back.
        BizCom.mCfgInfo = null;
        BizCom.mHeightList = null;
        start();
        assertEquals(2, ((Spinner) activity.findViewById(R.id.am_sp_height)).getSelectedItemPosition());
        assertEquals(1.0, BizCom.mCfgInfo.HeightValue, 1e-9);
        assertFalse(BizCom.mCfgInfo.KeepScreenOn);

        BizCom.mCfgInfo.KeepScreenOn = true;
        BizCom.mCfgInfo.DescribeOn = true;
        controller.pause().resume();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.am_tv_describe).getVisibility());
    }

    private Intent clickMenu(int position) {
        ListView menu = activity.findViewById(R.id.am_lv_menu);
        // Clicks a menu row by position and returns the activity it started.
        menu.performItemClick(menu.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuRowsAndEditButtonStartTheirScreens() {
        assertEquals(CompassActivity.class.getName(), clickMenu(0).getComponent().getClassName());
        assertEquals(AimingActivity.class.getName(), clickMenu(1).getComponent().getClassName());
        Intent settings = clickMenu(2);
        assertEquals(ConfigActivity.class.getName(), settings.getComponent().getClassName());
        // The settings row passes HEIGHT_EDIT "N"; the edit button below passes "Y".
        assertEquals("N", settings.getStringExtra("HEIGHT_EDIT"));

        String distance = drag(100, 140);
        assertFalse(distance.isEmpty());
        // The share row wraps a send intent in a chooser, and its text is the last distance shown.
        Intent chooser = clickMenu(3);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(distance, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.am_btn_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Y", edit.getStringExtra("HEIGHT_EDIT"));
    }
}
