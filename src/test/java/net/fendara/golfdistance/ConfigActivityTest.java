/*
 * Drives the settings screen under Robolectric and checks both what it shows and what it writes to
 * the app's files. Each test first resets the app's static state through Phone.setUp, then open
 * starts the activity with a HEIGHT_EDIT extra; with "Y" the height-list dialog opens at once. The
 * height helpers build on each other: editRow taps a row's name, fills the edit dialog and
 * confirms it through press, and both row and press idle the main looper so the list is redrawn
 * before its children are read. Assertions read the live BizCom config and height list, then read
 * them back through BizCom's load calls, so saved state is checked as well as state in memory.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * One day in milliseconds, the step each rewarded ad adds to RewardTimeLimit.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private ActivityController<ConfigActivity> controller;
    private ConfigActivity activity;
    /**
     * Absolute files directory, handed to BizCom's load calls to read back what the screen saved.
     */
    private String filesDir;

    @Before
    public void setUp() {
        // Clears BizCom's config, height list and ad time, so no test sees state left by another.
        Phone.setUp();
    }

    private void open(String heightEdit) {
        controller = Robolectric.buildActivity(ConfigActivity.class,
                new Intent().putExtra("HEIGHT_EDIT", heightEdit)).setup();
        activity = controller.get();
        filesDir = activity.getFilesDir().getAbsolutePath();
        // Runs posted work, such as showing the height dialog, before any assertion looks for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "de")
    public void settingsShowTitleAndAreSavedWhenLeft() {
        open("N");
        // The expected title is the one the "de" qualifier set on this test gives.
        assertEquals("Golf Distance (ver2.4.2)", activity.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.distinfo_menu_show);
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each of these clicks flips a setting; the asserts after pausing expect yards and both
        // check boxes off.
        activity.findViewById(R.id.ac_rb_d_yard).performClick();
        activity.findViewById(R.id.ac_cb_explanation).performClick();
        activity.findViewById(R.id.ac_cb_keep_screen).performClick();
        activity.onBackPressed();
        // setUp puts LAST_ADMOB_TIME at 0, so a positive value shows that leaving by back recorded
        // an ad time.
        assertTrue(BizCom.LAST_ADMOB_TIME > 0);
        // Pausing is where the settings are written; CfgInfo then parses the string that
        // LoadCfgInfo reads from filesDir.
        controller.pause();

        CfgInfo saved = new CfgInfo(BizCom.LoadCfgInfo(filesDir));
        assertEquals("yd", saved.DistanceUnit);
        assertFalse(saved.DescribeOn);
        assertFalse(saved.KeepScreenOn);
    }

    private ListView heightList() {
        // Call this only while the height-list dialog is the latest alert dialog, as it is right
        // after open.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_lv_heightedit);
    }

    private View row(ListView list, int index, int viewId) {
        // Idling lets the list lay out again after a change; index counts the children now on
        // screen, not positions in the data.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.getChildAt(index).findViewById(viewId);
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the edit dialog for one row, types a name and height, picks a unit radio button and
     * confirms it.
     */
    private void editRow(ListView list, int index, String name, String height, int unitId) {
        row(list, index, R.id.lie_tv_name).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.alert_et_height_name)).setText(name);
        ((EditText) edit.findViewById(R.id.alert_et_height_val)).setText(height);
        edit.findViewById(unitId).performClick();
        press(edit, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void heightsAreEditedAddedDeletedSavedAndReset() {
        open("Y");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pausing and resuming must keep the same dialog rather than opening a second one.
        controller.pause().resume();
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        ListView list = heightList();
        assertEquals(3, list.getAdapter().getCount());
        // A copy is kept because deleting row 0 moves this third row to index 1, where it must
        // still match.
        HashMap<String, String> last = new HashMap<>(BizCom.mHeightList.get(2));

        // Editing row 1 and then deleting row 0 leaves the edited row first and the former third
        // row second.
        editRow(list, 1, "Caddie", "1.8", R.id.alert_rb_unit_m);
        row(list, 0, R.id.lie_btn_delete).performClick();
        // A row shows its height, then a space, then its unit.
        assertEquals(last.get(C.H_HEIGHT) + " " + last.get(C.H_UNIT),
                ((TextView) row(list, 1, R.id.lie_tv_display)).getText().toString());
        assertEquals("Caddie", BizCom.mHeightList.get(0).get(C.H_NAME));
        assertEquals("1.8", BizCom.mHeightList.get(0).get(C.H_HEIGHT));
        assertEquals(last, BizCom.mHeightList.get(1));

        editRow(list, 0, "Pin", "2.4", R.id.alert_rb_unit_ft);
        assertEquals("Pin", BizCom.mHeightList.get(0).get(C.H_NAME));
        assertEquals("2.4", BizCom.mHeightList.get(0).get(C.H_HEIGHT));
        assertEquals("ft", BizCom.mHeightList.get(0).get(C.H_UNIT));
        assertEquals("2.4 ft", ((TextView) row(list, 0, R.id.lie_tv_display)).getText().toString());

        // "tall" is not a number, so the stored height must stay as it was.
        editRow(list, 1, "Target", "tall", R.id.alert_rb_unit_m);
        assertEquals(last.get(C.H_HEIGHT), BizCom.mHeightList.get(1).get(C.H_HEIGHT));

        // Add appends a row and opens its edit dialog with the default name; the list had 2 rows,
        // so it now has 3.
        dialog.findViewById(R.id.alert_btn_add).performClick();
        assertEquals(3, BizCom.mHeightList.size());
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cfg_default_height0),
                ((EditText) added.findViewById(R.id.alert_et_height_name)).getText().toString());
        press(added, AlertDialog.BUTTON_POSITIVE);

        // Deleting from the end brings the list down to one row; deleting that last row is refused
        // with a toast and the size stays 1.
        row(list, 2, R.id.lie_btn_delete).performClick();
        row(list, 1, R.id.lie_btn_delete).performClick();
        assertEquals(1, BizCom.mHeightList.size());
        row(list, 0, R.id.lie_btn_delete).performClick();
        assertEquals(1, BizCom.mHeightList.size());
        assertEquals(activity.getString(R.string.msg_cannot_delete_last_row), ShadowToast.getTextOfLatestToast());

        // Confirming the list dialog saves it; LoadHeight needs the same files directory and
        // device ANDROID_ID to read it back.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        ArrayList<HashMap<String, String>> saved = new ArrayList<>();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        BizCom.LoadHeight(activity, filesDir, androidId, saved);
        assertEquals(1, saved.size());
        assertEquals("Pin", saved.get(0).get(C.H_NAME));

        activity.findViewById(R.id.ac_btn_height_edit).performClick();
        // Neutral asks for a reset and the positive button of the next dialog confirms it,
        // bringing back the three default rows.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, BizCom.mHeightList.size());
        assertEquals("2.1", BizCom.mHeightList.get(0).get(C.H_HEIGHT));
        assertEquals(activity.getString(R.string.msg_reset_completed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the rewarded button, then the button in the dialog that opens; the test expects each
     * call to grant one day.
     */
    private void watchRewardedAd() {
        activity.findViewById(R.id.ac_btn_show_rewarded).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alrec_btn_chkrec).performClick();
    }

    @Test
    public void rewardedAdAddsDaysFromNowOrFromTheLimitAndStopsInterstitials() {
        open("N");
        long before = System.currentTimeMillis();
        // With the limit ten days in the past, the day counts from now, so the new limit falls
        // between before plus a day and now plus a day.
        BizCom.mCfgInfo.RewardTimeLimit = before - 10 * DAY;
        watchRewardedAd();
        long limit = BizCom.mCfgInfo.RewardTimeLimit;
        assertTrue(limit >= before + DAY && limit <= System.currentTimeMillis() + DAY);

        // With the limit still in the future, a second reward adds exactly one day to it, in
        // memory and in the saved config.
        watchRewardedAd();
        assertEquals(limit + DAY, BizCom.mCfgInfo.RewardTimeLimit);
        assertEquals(limit + DAY, new CfgInfo(BizCom.LoadCfgInfo(filesDir)).RewardTimeLimit);

        // On resume the screen shows the reward message, formatted with 1, and the limit text.
        controller.pause().resume();
        TextView message = activity.findViewById(R.id.ac_tv_rewardmsg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(String.format(activity.getString(R.string.msg_rewarded_msg), 1), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ac_tv_rewardlimit).getVisibility());

        activity.onBackPressed();
        // While a reward is active, back leaves LAST_ADMOB_TIME at 0.
        assertEquals(0, BizCom.LAST_ADMOB_TIME);
    }

    @Test
    public void notificationBarSwitchesAreRememberedAndShownAgain() {
        open("N");
        // Both switches are ticked, then the activity is destroyed, so the next open must read
        // them back from storage.
        activity.findViewById(R.id.alert_notibar_cb_show_on).performClick();
        activity.findViewById(R.id.alert_notibar_cb_lock_on).performClick();
        controller.pause().stop().destroy();

        open("N");
        assertTrue(((CheckBox) activity.findViewById(R.id.alert_notibar_cb_show_on)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.alert_notibar_cb_lock_on)).isChecked());
        // Unticking show-on alone must leave lock-on ticked after the next reopen.
        activity.findViewById(R.id.alert_notibar_cb_show_on).performClick();
        controller.pause().stop().destroy();

        open("N");
        assertFalse(((CheckBox) activity.findViewById(R.id.alert_notibar_cb_show_on)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.alert_notibar_cb_lock_on)).isChecked());
    }
}
