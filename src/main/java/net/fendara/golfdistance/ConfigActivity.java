/*
 * Lets the user change settings held in the shared BizCom.mCfgInfo object, edit a stored list of
 * heights, and watch a rewarded video to push back a reward deadline. initControls looks up and
 * wires each control once, and onResume copies the current config values into those controls.
 * Their listeners then write user changes straight back into mCfgInfo. The config is saved as text
 * to the app's files directory on every pause, and again whenever a reward is granted. The height
 * list lives in BizCom.mHeightList, is loaded the first time the editor opens, and is saved
 * through BizCom.SaveHeight with the files path and the device's Android ID.
 */
package net.fendara.golfdistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.byappsoft.sap.utils.Sap_Func;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity expects to be started with an extras bundle, because onResume reads the HEIGHT_EDIT
 * string from getIntent().getExtras().
 */
public class ConfigActivity extends AppCompatActivity {
    /**
     * Activity reference handed to the interstitial helpers, to the rewarded ad loader and to the
     * inflater service lookup in the reward dialog.
     */
    private Activity mActivity = this;

    private final String TAG = "ConfigActivity";

    /**
     * Spinner shown while a rewarded ad loads. It is created in onResume, so loadAdmobRewarded
     * depends on onResume having run first.
     */
    ProgressDialog mProgressDialog;

    /**
     * Controls are cached in these fields. initControls looks up and wires a control only while
     * its field is null, so calling it from both onCreate and onResume attaches each listener
     * once.
     */
    private RadioGroup mRadioGroup_UnitDistance;
    private CheckBox mCheckBox_Desc;
    private CheckBox mCheckBox_Screen;
    private CheckBox mCheckBox_NotibarOnoff;
    private CheckBox mCheckBox_NotibarLockOn;

    /**
     * Created on the first reward request only, then kept for the activity's lifetime and paused,
     * resumed and destroyed along with it.
     */
    private RewardedVideoAd mRewardedVideoAd;
    TextView mTextView_RewardedMsg;
    TextView mTextView_RewardedLimit;

    private Button mButton_Edit;
    private Button mButton_Reward;
    private Button mButton_Confirm;
    private Context mContext;
    /**
     * Not stored in the saved instance state, so a recreated activity starts again with false.
     */
    private boolean mHeightEditShown = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The null check skips this until a reward has been requested at least once.
        if(mRewardedVideoAd!=null)  mRewardedVideoAd.resume(this);
        // initControls runs in onCreate as well. Here it restores BizCom.mCfgInfo if it was
        // cleared and reloads the interstitial with the current reward limit.
        initControls();

        // The dialog is built once and set up again on every resume; the ad load callbacks only
        // dismiss it, so a second tap on the reward button shows it again.
        if(mProgressDialog==null)   mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getResources().getString(R.string.msg_rewarded_ad));

        // Only onRewarded sets iRewardedAmount, so this message appears only after a reward was
        // granted in this activity instance, with the amount formatted into the string resource.
        if( iRewardedAmount>0 ) {
            mTextView_RewardedMsg.setText(String.format(getResources().getString(R.string.msg_rewarded_msg), iRewardedAmount));
            mTextView_RewardedMsg.setVisibility(View.VISIBLE);
        }else   mTextView_RewardedMsg.setVisibility(View.GONE);

        long now = System.currentTimeMillis();
        // RewardTimeLimit is a millisecond timestamp. The deadline line shows only while it lies
        // in the future: a limit one day ahead shows its formatted date, while a past limit hides
        // the view.
        if( BizCom.mCfgInfo.RewardTimeLimit>now )
        {
            mTextView_RewardedLimit.setText(String.format(getResources().getString(R.string.msg_rewarded_time), Utils.getFormattedDateTime(BizCom.mCfgInfo.RewardTimeLimit)));
            mTextView_RewardedLimit.setVisibility(View.VISIBLE);
        }else   mTextView_RewardedLimit.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        String height_edit = extras.getString("HEIGHT_EDIT");
        // Opens the height editor straight away when the caller passed HEIGHT_EDIT = "Y", on the
        // first resume only; the dialog stays open while other screens are in front.
        if( height_edit!=null && height_edit.equals("Y") && !mHeightEditShown ) {
            showAlertHeightList();
            mHeightEditShown = true;
        }

        // Listeners are already attached here, so any setChecked call that changes a state fires
        // its listener. The listener then writes the same value back into mCfgInfo, leaving the
        // config unchanged.
        if( BizCom.mCfgInfo.DescribeOn )    mCheckBox_Desc.setChecked(true);
        else                                mCheckBox_Desc.setChecked(false);
        if( BizCom.mCfgInfo.KeepScreenOn )  mCheckBox_Screen.setChecked(true);
        else                                mCheckBox_Screen.setChecked(false);
        // Meter and any unknown unit both check the meter button. If that changes the checked
        // button, the group listener fires and stores C.unitMeter in place of the unknown value.
        if( BizCom.mCfgInfo.DistanceUnit.equals(C.unitMeter) )
        {
            RadioButton rb = (RadioButton) findViewById(R.id.ac_rb_d_meter);
            rb.setChecked(true);
        }
        else if( BizCom.mCfgInfo.DistanceUnit.equals(C.unitYard) )
        {
            RadioButton rb = (RadioButton) findViewById(R.id.ac_rb_d_yard);
            rb.setChecked(true);
        }
        else
        {
            RadioButton rb = (RadioButton) findViewById(R.id.ac_rb_d_meter);
            rb.setChecked(true);
        }
        // These two checkboxes mirror state kept by Sap_Func rather than by mCfgInfo, so they are
        // re-read on every resume.
        if(Sap_Func.isNotiBarState(ConfigActivity.this)==true)  mCheckBox_NotibarOnoff.setChecked(true);
        else                                                    mCheckBox_NotibarOnoff.setChecked(false);
        if(Sap_Func.isNotiBarLockScreen(ConfigActivity.this)==true) mCheckBox_NotibarLockOn.setChecked(true);
        else                                                        mCheckBox_NotibarLockOn.setChecked(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        mContext = this;

        // If the package lookup fails, the version stays empty and the title ends in "(ver)".
        String appVer = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVer = info.versionName;
        } catch( Exception e ) {}

        String appName = "";
        // The package name decides which name resource the title uses: a package containing the
        // pro id gets app_name_pro, and any other package gets app_name. Either way the version
        // name follows in parentheses.
        if( getBaseContext().getPackageName().contains("net.fendara.golfdistancepro"))
        {
            appName = String.format("%s (ver%s)", getResources().getString(R.string.app_name_pro), appVer);
        }
        else
        {
            appName = String.format("%s (ver%s)", getResources().getString(R.string.app_name), appVer);
        }

        this.setTitle(appName);
        initControls();
    }

    @Override
    public void onBackPressed() {
        // Tries to show an interstitial, passing the current reward deadline to the helper, before
        // the default back handling finishes the activity.
        BizCom.showAdmobInterstitial(mActivity, false, BizCom.mCfgInfo.RewardTimeLimit);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the config is saved. Saving on pause means every change made
        // through the listeners reaches storage whenever the screen leaves the foreground. That
        // includes leaving through the confirm button or the home item.
        if(mRewardedVideoAd!=null)    mRewardedVideoAd.pause(this);
        super.onPause();
        if( BizCom.mCfgInfo!=null )
        {
            BizCom.SaveCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath(), BizCom.mCfgInfo.toString());
        }
    }

    @Override
    protected void onDestroy() {
        if(mRewardedVideoAd!=null) mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Makes sure the shared config exists, reloads the interstitial, then finds and wires any
     * control whose field is still null. It is safe to call repeatedly because each lookup is
     * guarded.
     */
    private void initControls() {
        // If the shared config is gone, it is rebuilt from the saved settings file.
        if( BizCom.mCfgInfo==null )
        {
            String savedCfg = BizCom.LoadCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath());
            BizCom.mCfgInfo = new CfgInfo(savedCfg);
        }

        // Runs on every call to initControls, so the interstitial is requested again on each
        // resume.
        BizCom.loadAdmobInterstitial(mActivity, BizCom.mCfgInfo.RewardTimeLimit);

        if(mRadioGroup_UnitDistance==null)
        {
            mRadioGroup_UnitDistance = (RadioGroup) findViewById(R.id.ac_rg_d_unit);
            // The listener reads the group's checked id instead of the checkedId argument. An
            // unrecognized id falls back to meter.
            mRadioGroup_UnitDistance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    int checkedIdx = mRadioGroup_UnitDistance.getCheckedRadioButtonId();
                    if( checkedIdx == R.id.ac_rb_d_meter )	    BizCom.mCfgInfo.DistanceUnit = C.unitMeter;
                    else if( checkedIdx == R.id.ac_rb_d_yard )  BizCom.mCfgInfo.DistanceUnit = C.unitYard;
                    else							            BizCom.mCfgInfo.DistanceUnit = C.unitMeter;
                }
            });
        }
        if(mCheckBox_Desc==null)
        {
            mCheckBox_Desc = (CheckBox) findViewById(R.id.ac_cb_explanation);
            // Copies the checkbox state into DescribeOn whenever it changes, whether the user
            // tapped it or onResume set it.
            mCheckBox_Desc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if( mCheckBox_Desc.isChecked() )    BizCom.mCfgInfo.DescribeOn = true;
                    else                                BizCom.mCfgInfo.DescribeOn = false;
                }
            });
        }
        if(mCheckBox_Screen==null)
        {
            mCheckBox_Screen = (CheckBox) findViewById(R.id.ac_cb_keep_screen);
            // Same pattern for KeepScreenOn: the config field follows the checkbox on every state
            // change.
            mCheckBox_Screen.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if( mCheckBox_Screen.isChecked() )  BizCom.mCfgInfo.KeepScreenOn = true;
                    else                                BizCom.mCfgInfo.KeepScreenOn = false;
                }
            });
        }
        if(mButton_Edit==null)
        {
            mButton_Edit = (Button) findViewById(R.id.ac_btn_height_edit);
            mButton_Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showAlertHeightList();
                }
            });
        }
        if(mButton_Reward==null)
        {
            mButton_Reward = (Button) findViewById(R.id.ac_btn_show_rewarded);
            mButton_Reward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showAlertRewardedAd();
                }
            });
        }
        if(mTextView_RewardedMsg==null) mTextView_RewardedMsg = (TextView) findViewById(R.id.ac_tv_rewardmsg);
        if(mTextView_RewardedLimit==null) mTextView_RewardedLimit = (TextView) findViewById(R.id.ac_tv_rewardlimit);

        if(mCheckBox_NotibarOnoff==null)
        {
            mCheckBox_NotibarOnoff = (CheckBox) findViewById(R.id.alert_notibar_cb_show_on);
            // A click listener is used here instead of a check-change listener. The setChecked
            // calls in onResume therefore never call notiUpdate or notiCancel; only user taps do.
            mCheckBox_NotibarOnoff.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckBox_NotibarOnoff.isChecked())     Sap_Func.notiUpdate(mContext);
                    else                                        Sap_Func.notiCancel(mContext);
                }
            });
        }
        if(mCheckBox_NotibarLockOn==null)
        {
            mCheckBox_NotibarLockOn = (CheckBox) findViewById(R.id.alert_notibar_cb_lock_on);
            // Also a click listener, so only a user tap changes the lock-screen setting through
            // Sap_Func, never the sync done in onResume.
            mCheckBox_NotibarLockOn.setOnClickListener(new CheckBox.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckBox_NotibarLockOn.isChecked())    Sap_Func.setNotiBarLockScreen(mContext, true);
                    else                                        Sap_Func.setNotiBarLockScreen(mContext, false);
                }
            });
        }
        if(mButton_Confirm==null)
        {
            mButton_Confirm= (Button) findViewById(R.id.ac_btn_confirm);
            // Confirm only finishes the activity. The listeners have already updated the config,
            // and onPause writes it.
            mButton_Confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.distinfo_menu, menu);
        // Shows the info item in the action bar with its text when there is room, and in the
        // overflow menu otherwise.
        menu.findItem(R.id.distinfo_menu_show)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The info item opens InfoActivity and the home item finishes. Every item, handled or not,
        // still returns the superclass result.
        if( item.getItemId() == R.id.distinfo_menu_show )
        {
            Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
            startActivity(intent);
        }
        else if( item.getItemId() == android.R.id.home )
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dialog whose list is bound to BizCom.mHeightList through ListBaseAdapter. The
     * adapter, the add button and the reset action all change that same list object, so one
     * notifyDataSetChanged refreshes the view after any of them. The custom layout supplies the
     * list and the add button, and the dialog adds reset and OK buttons.
     */
    private void showAlertHeightList()
    {
        final ConfigActivity context = this;

        String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The first time, a new empty list is assigned to BizCom.mHeightList before LoadHeight
        // runs, so the loader fills that same list. Later openings reuse the list already in
        // memory and do not read storage again.
        if(BizCom.mHeightList==null) BizCom.LoadHeight(context, filePath, androidId, BizCom.mHeightList = new ArrayList<>());
        Log.i(TAG, String.format("LOADING(%s, %s, %d)", filePath, androidId, BizCom.mHeightList.size()));

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View root = inflater.inflate(R.layout.alert_listview_heightedit, null, false);
        ListView lv_user = (ListView) root.findViewById(R.id.alert_lv_heightedit);

        // The adapter receives the list reference itself, not a copy, which is why mutations made
        // elsewhere show up after notifyDataSetChanged.
        final ListBaseAdapter adapterUser = new ListBaseAdapter(context, filePath, androidId, BizCom.mHeightList);
        if( BizCom.mHeightList!=null ) {
            if (lv_user != null) {
                lv_user.setAdapter(adapterUser);
                adapterUser.notifyDataSetChanged();
            }
        }

        Button btnAddHeight = (Button) root.findViewById(R.id.alert_btn_add);
        btnAddHeight.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new entry gets a name from a string resource, the height "1.0" stored as text
                // and the config's HeightUnit. It is appended to the end of the list, and then the
                // adapter's edit dialog opens.
                HashMap<String, String> tmp = new HashMap<String, String>();
                tmp.put(C.H_NAME, context.getResources().getString(R.string.cfg_default_height0));
                tmp.put(C.H_HEIGHT, "1.0");
                tmp.put(C.H_UNIT, BizCom.mCfgInfo.HeightUnit);
                BizCom.mHeightList.add(tmp);
                adapterUser.notifyDataSetChanged();
                adapterUser.showAlertEditHeightDefault();
            }
        });

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setCancelable(true);
        // Reset first asks for confirmation in showAlertDelete instead of clearing the list at
        // once.
        builderSingle.setNeutralButton(getResources().getString(R.string.msg_reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAlertDelete(adapterUser, BizCom.mHeightList);
            }
        });
        // OK saves the list and then reloads it into the same list object, so memory matches what
        // the loader reads back. Closing by back or by touching outside keeps the edits in memory
        // without saving them.
        builderSingle.setPositiveButton(getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                BizCom.SaveHeight(context, filePath, androidId, BizCom.mHeightList);
                BizCom.LoadHeight(context, filePath, androidId, BizCom.mHeightList);
                dialog.dismiss();
            }
        });

        AlertDialog alertdlg = builderSingle.create();
        alertdlg.setView(root, 0, 0, 0, 0);

        // Buttons can only be fetched once the dialog is showing, so the button bar is painted
        // dark gray rgb(30, 30, 30) in onShow, with its padding removed.
        alertdlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                AlertDialog dlg = ((AlertDialog) dialog);

                Button negativeButton = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                negativeButton.setBackgroundColor(Color.rgb(30, 30, 30));
                positiveButton.setBackgroundColor(Color.rgb(30, 30, 30));

                ViewGroup parent = (ViewGroup) negativeButton.getParent();
                parent.setPadding(0, 0, 0, 0);
                parent.setBackgroundColor(Color.rgb(30, 30, 30));
            }
        });
        alertdlg.show();
    }

    /**
     * Confirmation step for reset. OK clears the list, saves the empty list, reloads it, refreshes
     * the adapter and shows a toast. Cancel only closes the dialog.
     */
    private void showAlertDelete(final ListBaseAdapter adapter, final ArrayList<HashMap<String, String>> userlist)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.msg_delete_init)).setCancelable(true).setPositiveButton(mContext.getResources().getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // The list is cleared in place, so the adapter and BizCom.mHeightList keep
                // pointing at the same list, which LoadHeight then refills from the state just
                // saved.
                userlist.clear();
                BizCom.SaveHeight(mContext, filePath, androidId, userlist);
                BizCom.LoadHeight(mContext, filePath, androidId, userlist);
                adapter.notifyDataSetChanged();
                Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_reset_completed), Toast.LENGTH_LONG).show();
            }
        }).setNegativeButton(mContext.getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                return;
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Amount from the last reward. It stays 0 until onRewarded runs, and onResume reads it to
     * decide whether to show the reward message.
     */
    int iRewardedAmount = 0;
    /**
     * Shows the spinner, then requests a rewarded ad. The first call also initializes MobileAds
     * with the app id from resources, creates the ad instance and attaches the listener. Later
     * calls reuse that instance and listener. When an ad loads, the spinner is dismissed and the
     * ad is shown at once. A failed load only dismisses the spinner.
     */
    public void loadAdmobRewarded(Context context)
    {
        mProgressDialog.show();
        if( mRewardedVideoAd==null ) {
            if( BizCom.IS_ADMOB_TESTING)    MobileAds.initialize(context, context.getResources().getString(R.string.admob_app_id_test));
            else                            MobileAds.initialize(context, context.getResources().getString(R.string.admob_app_id));

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem reward) {
                    iRewardedAmount = reward.getAmount();
                    // Extend the reward period by the rewarded amount in days, counting from now if it already expired
                    long now = System.currentTimeMillis();
                    if( BizCom.mCfgInfo.RewardTimeLimit<now ) BizCom.mCfgInfo.RewardTimeLimit = now;
                    // Each reward unit adds one day, so an amount of 1 adds 86,400,000 ms. If the
                    // limit was 2 days ahead, a reward of 3 leaves it 5 days ahead. The 1000L term
                    // keeps the product in long arithmetic, so large amounts do not wrap around as
                    // int would.
                    BizCom.mCfgInfo.RewardTimeLimit = BizCom.mCfgInfo.RewardTimeLimit + (iRewardedAmount*1000L*60*60*24);
                    if( BizCom.mCfgInfo!=null ) {
                        // Saving right away means the extended deadline reaches storage at once
                        // instead of waiting for the next onPause.
                        BizCom.SaveCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath(), BizCom.mCfgInfo.toString());
                    }
                    Log.e(TAG, String.format("onRewarded! currency: %s,  amount: %d, RewardTime: %d (%s)", reward.getType(), reward.getAmount(), BizCom.mCfgInfo.RewardTimeLimit, Utils.getFormattedDateTime(BizCom.mCfgInfo.RewardTimeLimit)));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.e(TAG, "onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.e(TAG, "onRewardedVideoAdClosed");
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // No message is shown on failure. Dismissing the spinner lets the user tap the
                    // reward button again to retry.
                    Log.e(TAG, "onRewardedVideoAdFailedToLoad");
                    if( mProgressDialog!=null )    {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.e(TAG, "onRewardedVideoAdLoaded");
                    if( mProgressDialog!=null )    {
                        mProgressDialog.dismiss();
                    }

                    // Showing the ad in the load callback makes it appear as the direct result of
                    // the user's tap, with no second step.
                    if( mRewardedVideoAd.isLoaded() )   mRewardedVideoAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.e(TAG, "onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.e(TAG, "onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted() {
                    Log.e(TAG, "onRewardedVideoCompleted");
                }
            });
        }

        if( BizCom.IS_ADMOB_TESTING)    mRewardedVideoAd.loadAd("ca-app-pub-3940256099942544/5224354917", new AdRequest.Builder().build());
        else                            mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }

    /**
     * Asks before loading an ad. The button in the alert_reward layout starts loading and closes
     * this dialog, and Cancel just closes it.
     */
    private void showAlertRewardedAd()
    {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setNegativeButton(getResources().getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDlg = builderSingle.create();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.alert_reward, null, false);

        Button btnReward = root.findViewById(R.id.alrec_btn_chkrec);
        btnReward.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // loadAdmobRewarded shows the progress spinner before this dialog is dismissed, so
                // the spinner covers the wait for the ad.
                loadAdmobRewarded(mActivity);
                alertDlg.dismiss();
            }
        });

        alertDlg.setView(root);
        alertDlg.setCancelable(true);
        alertDlg.show();
    }
}
