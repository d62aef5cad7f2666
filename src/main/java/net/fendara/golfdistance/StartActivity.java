/*
 * Shows a splash screen for a fixed wait, then opens MainActivity and finishes so Back does not
 * return here. onCreate loads the saved config into BizCom.mCfgInfo if it is not yet loaded,
 * starts the ad load with it, and posts a one-second timer. A progress dialog is shown on each
 * resume and dismissed on each pause. onDestroy cancels the timer, so leaving early starts
 * nothing.
 */
package net.fendara.golfdistance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class StartActivity extends Activity
{
    final private String TAG = "StartActivity";

    Activity mActivity = this;
    /**
     * Splash wait in milliseconds. It is read once, when onCreate posts the timer.
     */
    int WAITING_TIME = 1000;
    private final Handler mTickTimerHandler = new Handler();
    private Runnable mTickTimerRunnable = new Runnable() {
        @Override
        public void run() {
            mImageView.setVisibility(View.GONE);
            if (mTickTimerHandler != null)
            {
                // Removes any other pending post of this runnable, so MainActivity is started
                // once.
                mTickTimerHandler.removeCallbacks(this);
            }
            startMainActivity();
        }
    };

    ProgressDialog mProgressDialog;
    private ImageView mImageView;

    protected void initControls()
    {
        // Config
        if (BizCom.mCfgInfo == null) {
            // The config is static and is loaded only while BizCom.mCfgInfo is null. onCreate
            // needs it before the ad load reads RewardTimeLimit.
            String savedCfg = BizCom.LoadCfgInfo(getApplicationContext().getFilesDir().getAbsolutePath());
            BizCom.mCfgInfo = new CfgInfo(savedCfg);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getResources().getString(R.string.msg_start_ad));
        }

        if (mImageView == null)
        {
            // In onCreate this runs before setContentView, so the lookup finds nothing and
            // mImageView stays null. The later call from onResume, after the layout is set, fills
            // it.
            mImageView = (ImageView) findViewById(R.id.sa_iv_splash);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initControls();

        // 広告ロード
        BizCom.loadAdmobInterstitial(mActivity, BizCom.mCfgInfo.RewardTimeLimit);

        // Transparent
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        // タイトルバー非表示
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ステータスバー非表示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, so the title and fullscreen
        // settings come first.
        setContentView(R.layout.activity_start);

        mTickTimerHandler.postDelayed(mTickTimerRunnable, WAITING_TIME);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        initControls();
        if(mProgressDialog != null)
        {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onPause()
    {
        if(mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            // Clearing the field makes the next onResume build a fresh dialog through
            // initControls.
            mProgressDialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // タイマーのコールバックを解除
        if (mTickTimerHandler != null)
        {
            mTickTimerHandler.removeCallbacks(mTickTimerRunnable);
        }
        super.onDestroy();
    }

    public void startMainActivity()
    {
        startActivity(new Intent(mActivity, MainActivity.class));
        // finish() removes the splash from the back stack.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
