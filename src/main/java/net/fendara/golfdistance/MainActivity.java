/*
 * Measures the distance to a target of known height through the camera. Touches on the preview
 * store the start and current Y in the shared C fields. Each touch event redraws the two marker
 * lines and recomputes the distance from the selected height and the camera's vertical view angle.
 * Settings and the height list live in BizCom statics and are loaded lazily by initControls, which
 * runs from both onCreate and onResume. onResume applies the settings, reselects the height and
 * opens the camera; onPause releases the camera and saves the settings. The surface callbacks
 * start or stop the preview, depending on whether the camera or the surface became ready first.
 */
package net.fendara.golfdistance;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Rangefinder: the camera preview fills the screen, and a drag from the top of a target of known
 * height to its bottom gives the distance, height / tan(angle), where the angle is the part of the
 * camera's vertical view angle that the drag covers.
 */
public class MainActivity extends Activity implements SurfaceHolder.Callback {
    private final String TAG = "MainActivity";
    /**
     * Lets the anonymous listeners below refer to the activity, since inside them this is the
     * listener.
     */
    private Activity mActivity = this;

    /**
     * These positions must match the order in which initControls adds the menu rows; reordering
     * one requires reordering the other.
     */
    private static final int MENU_COMPASS = 0;
    private static final int MENU_AIMING = 1;
    private static final int MENU_SETTINGS = 2;
    private static final int MENU_SHARE = 3;

    private Camera mCamera;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Vertical view angle of the camera in degrees, 0 while no camera is open.
     */
    private float mViewAngle = 0;

    private View mView_LinePrev;
    private View mView_LineCurr;
    private TextView mTextView_Distance;
    private TextView mTextView_Describe;
    private Spinner mSpinner_Height;
    private SpinnerBaseAdapter mSpinnerBaseAdapter;
    private Button mButton_Edit;
    private ListView mListView_Menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The compass's GPSTracker needs the location permission, the preview the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only permissions not yet granted are requested, and no request is made when both are
            // already granted.
            ArrayList<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA);
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // The camera opens in onResume only if the permission is granted at that moment.
            if (permissions.size() > 0) requestPermissions(permissions.toArray(new String[0]), 1);
        }
        // onResume calls initControls again right after this, and the null checks make that second
        // call bind nothing new.
        initControls();
    }

    /**
     * Each view is bound and given its listener only while its field is null.
     */
    private void initControls() {
        // The settings are static and shared, so they are loaded once per process and reused when
        // the screen is recreated.
        if (BizCom.mCfgInfo == null) {
            // LoadCfgInfo gives null when nothing has been saved yet, and CfgInfo built from null
            // holds the defaults.
            String savedCfg = BizCom.LoadCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath());
            BizCom.mCfgInfo = new CfgInfo(savedCfg);
        }
        if (BizCom.mHeightList == null) {
            BizCom.mHeightList = new ArrayList<>();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // Heights are stored under this device id. A list saved under another id is not
            // loaded, and with no saved list three default rows are filled in.
            BizCom.LoadHeight(this, getApplicationContext().getFilesDir().getAbsolutePath(), androidId, BizCom.mHeightList);
        }

        if (mSurfaceView == null) {
            mSurfaceView = (SurfaceView) findViewById(R.id.am_sv_camera);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Both values start at the same Y, so the distance stays blank until the
                        // finger moves.
                        case MotionEvent.ACTION_DOWN:
                            C.PrevPositionY = event.getY();
                            C.CurrPositionY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                        // UP also records the position, so the last drag stays on screen and keeps
                        // being used by later showDistance calls.
                        case MotionEvent.ACTION_UP:
                            C.CurrPositionY = event.getY();
                            break;
                        // Other actions, such as cancel, are left unhandled and redraw nothing.
                        default:
                            return false;
                    }
                    showLines();
                    showDistance();
                    return true;
                }
            });
        }
        if (mView_LinePrev == null) mView_LinePrev = findViewById(R.id.am_v_line_prev);
        if (mView_LineCurr == null) mView_LineCurr = findViewById(R.id.am_v_line_curr);
        if (mTextView_Distance == null) mTextView_Distance = (TextView) findViewById(R.id.am_tv_distance);
        if (mTextView_Describe == null) mTextView_Describe = (TextView) findViewById(R.id.am_tv_describe);

        if (mSpinner_Height == null) {
            mSpinner_Height = (Spinner) findViewById(R.id.am_sp_height);
            mSpinnerBaseAdapter = new SpinnerBaseAdapter(this, BizCom.mHeightList);
            mSpinner_Height.setAdapter(mSpinnerBaseAdapter);
            mSpinner_Height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes the choice into the shared settings, which onPause saves.
                    setHeight(position);
                    showDistance();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (mButton_Edit == null) {
            mButton_Edit = (Button) findViewById(R.id.am_btn_edit);
            mButton_Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button passes "Y" as HEIGHT_EDIT, while the settings menu entry
                    // passes "N".
                    startConfigActivity("Y");
                }
            });
        }
        if (mListView_Menu == null) {
            mListView_Menu = (ListView) findViewById(R.id.am_lv_menu);
            ArrayList<HashMap<String, String>> menuList = new ArrayList<>();
            menuList.add(menuItem(R.string.menu_compass, R.drawable.compass_dial));
            menuList.add(menuItem(R.string.menu_aiming, R.drawable.aiming_arrow));
            menuList.add(menuItem(R.string.menu_settings, R.drawable.menu_settings));
            menuList.add(menuItem(R.string.menu_share, R.drawable.menu_share));
            mListView_Menu.setAdapter(new MenuBaseAdapter(this, menuList));
            mListView_Menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case MENU_COMPASS:
                            startActivity(new Intent(mActivity, CompassActivity.class));
                            break;
                        case MENU_AIMING:
                            startActivity(new Intent(mActivity, AimingActivity.class));
                            break;
                        case MENU_SETTINGS:
                            startConfigActivity("N");
                            break;
                        case MENU_SHARE:
                            BizCom.sendMsgForSharing(mActivity, getResources().getString(R.string.menu_share),
                                    getResources().getString(R.string.app_name), mTextView_Distance.getText().toString());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private HashMap<String, String> menuItem(int titleId, int imageId) {
        HashMap<String, String> item = new HashMap<>();
        item.put("MenuTitle", getResources().getString(titleId));
        // The map holds only strings, so the drawable's resource id is stored as decimal text.
        item.put("MenuImgSrc", Integer.toString(imageId));
        return item;
    }

    private void startConfigActivity(String heightEdit) {
        Intent intent = new Intent(mActivity, ConfigActivity.class);
        intent.putExtra("HEIGHT_EDIT", heightEdit);
        startActivity(intent);
    }

    /**
     * Takes the name, height and unit of the given row of the height list into the settings.
     */
    private void setHeight(int index) {
        // index must be a valid row. onResume clamps the saved index before calling this.
        HashMap<String, String> height = BizCom.mHeightList.get(index);
        BizCom.mCfgInfo.HeightIndex = index;
        BizCom.mCfgInfo.HeightValue = Double.parseDouble(height.get(C.H_HEIGHT));
        BizCom.mCfgInfo.HeightUnit = height.get(C.H_UNIT);
    }

    private double getHeightInMeters() {
        // Feet and inches are converted; for example, 6 ft gives 6 × 0.3048 = 1.8288 m. Any other
        // unit, such as "m", is taken as meters.
        if (C.unitFeet.equals(BizCom.mCfgInfo.HeightUnit)) return BizCom.mCfgInfo.HeightValue * 0.3048;
        if (C.unitInch.equals(BizCom.mCfgInfo.HeightUnit)) return BizCom.mCfgInfo.HeightValue * 0.0254;
        return BizCom.mCfgInfo.HeightValue;
    }

    private void showLines() {
        mView_LinePrev.setY(C.PrevPositionY);
        mView_LineCurr.setY(C.CurrPositionY);
        mView_LinePrev.setVisibility(View.VISIBLE);
        mView_LineCurr.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the distance in C.DisplayUnit with one decimal, or nothing when the drag has no length
     * or no camera gave a view angle.
     */
    private void showDistance() {
        // The absolute value makes a drag up and a drag down of the same length give the same
        // distance.
        float pixels = Math.abs(C.CurrPositionY - C.PrevPositionY);
        int previewHeight = mSurfaceView.getHeight();
        // These checks avoid dividing by a zero preview height and taking tan of a zero angle,
        // which would give an infinite distance. mViewAngle is 0 whenever the camera is closed.
        if (pixels == 0 || previewHeight == 0 || mViewAngle == 0) {
            mTextView_Distance.setText("");
            return;
        }
        // The drag's share of the preview height is taken as the same share of the view angle. For
        // example, a 50° angle, a 2000 px preview and a 100 px drag give 2.5°. A 2.1 m height then
        // gives 2.1 / tan(2.5°) ≈ 2.1 / 0.04366 ≈ 48.1 m.
        double angle = Math.toRadians(mViewAngle * pixels / previewHeight);
        double distance = getHeightInMeters() / Math.tan(angle);
        // Only yards are converted, so 48.1 m shows as about 52.6; any other unit keeps meters and
        // only the unit text changes.
        if (C.unitYard.equals(C.DisplayUnit)) distance = distance / 0.9144;
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        mTextView_Distance.setText(String.format(Locale.US, "%.1f%s", distance, C.DisplayUnit));
    }

    @Override
    protected void onResume() {
        super.onResume();
        initControls();
        // Copied on every resume so that a unit changed in the settings applies to the next
        // showDistance.
        C.DisplayUnit = BizCom.mCfgInfo.DistanceUnit;

        if (BizCom.mCfgInfo.KeepScreenOn) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTextView_Describe.setVisibility(BizCom.mCfgInfo.DescribeOn ? View.VISIBLE : View.GONE);

        // The list may have been edited in the settings.
        mSpinnerBaseAdapter.notifyDataSetChanged();
        // The saved index can point past the end if rows were deleted in the settings, in which
        // case the first row is used.
        int index = BizCom.mCfgInfo.HeightIndex;
        if (index < 0 || index >= BizCom.mHeightList.size()) index = 0;
        mSpinner_Height.setSelection(index);
        // Called directly so the settings hold the current row even when the spinner's listener
        // does not fire for the selection.
        setHeight(index);

        // Without the permission no camera is opened, mViewAngle stays 0 and the distance stays
        // blank.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) openCamera();
        // Recomputes the last drag, still held in C, with the new unit, height and view angle.
        showDistance();

        // The last argument is the reward time limit; before that time no interstitial is created.
        BizCom.showAdmobInterstitial(mActivity, true, BizCom.mCfgInfo.RewardTimeLimit);
    }

    @Override
    protected void onPause() {
        // The camera is released before the superclass pause so other apps can open it; this also
        // resets the view angle to 0.
        releaseCamera();
        super.onPause();
        // Saved in CfgInfo's pipe-separated string form and read back through LoadCfgInfo on the
        // next cold start.
        BizCom.SaveCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath(), BizCom.mCfgInfo.toString());
    }

    private void openCamera() {
        try {
            mCamera = Camera.open();
            // Read once per open, in degrees; showDistance depends on it being non-zero.
            mViewAngle = mCamera.getParameters().getVerticalViewAngle();
            // When resuming with a surface that already exists, the preview starts here; otherwise
            // surfaceCreated starts it later.
            if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) startPreview();
        } catch (Exception e) {
            Log.e(TAG, "ERROR:Failed to open the camera " + e.getMessage());
            // Releasing the camera resets the angle to 0, so showDistance shows nothing instead of
            // a stale value.
            releaseCamera();
            Toast.makeText(mActivity, getResources().getString(R.string.msg_camera_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            // A failed preview is only logged: the camera and its view angle stay, so distances
            // are still computed.
            Log.e(TAG, "ERROR:Failed to start the preview " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped before the camera is released.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mViewAngle = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where the camera opened before the surface existed.
        if (mCamera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera itself is released in onPause.
        if (mCamera != null) mCamera.stopPreview();
    }
}
