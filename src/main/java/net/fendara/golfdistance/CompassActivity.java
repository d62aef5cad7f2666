package net.fendara.golfdistance;

import android.app.Activity;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CompassActivity extends Activity implements
		SensorEventListener {

	// 나침판 관련
	private final String TAG = CompassActivity.class.getSimpleName();
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mField;

	private float[] mGravity;
	private float[] mMagnetic;

	private float mDirection_Cur = 0;
	private float mDirection_Pre = 0;
	private boolean mAnimationStarted = true;

	private TextView mTextView;
	private ImageView mImageView_Compass;
	private Timer mTimer;

	//GPS 관련
	private double mLatitude = 0;           // GPS 위도
	private double mLongitude = 0;          // GPS 경도
	private double mAltitude;           // GPS 고도
	private float mAccuracy;        // GPS 신뢰도
	private String mGpsType;        // GPS ID
	private long mTime;             // 응답시간
	private int DISPLAY_WIDTH;
	private GPSTracker mGPSTracker;

	// 지정한 시간마다 작업하는 Timer
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			// Gravity와 Geomagnetic의 값이 있을 때만 업데이트 한다.
			if (mGravity != null && mMagnetic != null) {
				UpdateDirection();
			}
			if (mAnimationStarted) {
				StartAnimation();
			}
			DetectMetal();
		}
	};

	// 타이머 동작시킴
	private void TimerMethod() {
		runOnUiThread(Timer_Tick);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// This case falls through into default, so super still runs after finish.
		case android.R.id.home:
			finish();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compass);

		// 백버튼 활성화
		getActionBar().setDisplayHomeAsUpEnabled(true);

        // actionbar title 리소스 id 조회
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getResources().getIdentifier("action_bar_title", "id", "android");
        }
        mImageView_Compass = (ImageView) findViewById(R.id.acompass_iv_compass);
        mTextView = (TextView) findViewById(R.id.acompass_tv_metal);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// The sensor objects are looked up once and reused. onDestroy clears only the manager.
		if (mSensorManager == null)
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (mAccelerometer == null)
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mField == null)
			mField = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// 자세 정보 얻을 센서를 등록한다.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
		// 방향 정보 얻을 센서를 등록한다.
		mSensorManager.registerListener(this, mField,
				SensorManager.SENSOR_DELAY_UI);

		if (mTimer == null)
			mTimer = new Timer();
		// The task fires at once and then every 200 ms on the Timer's own thread. TimerMethod
		// hands the work to the UI thread. A cancelled Timer cannot be rescheduled, which is why
		// onPause sets it to null and it is recreated here.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod();
			}
		}, 0, 200);

		// 나침판 이미지의 크기를 결정한다.
		WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		DISPLAY_WIDTH = metrics.widthPixels; // 디스플레이 해상도의 가로 크기를 가져온다.
		// 나침판 이미지 크기는 최대 1024로 제한한다.
		int dimension = 0;
		// The compass is capped at 1024 px square. A 1440 px wide screen gives 1024, and a 720 px
		// one gives 720.
		if (DISPLAY_WIDTH > 1024) {
			dimension = 1024;
		} else {
			dimension = DISPLAY_WIDTH;
		}
		// 해상도에 맞게 나침판 이미지의 크기를 설정한다.
		if (mImageView_Compass != null) {
			mImageView_Compass.getLayoutParams().width = dimension;
			mImageView_Compass.getLayoutParams().height = dimension;
		}
		GetGpsInformation();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

			// 센서 리스너 등록 해제
			mSensorManager.unregisterListener(this);
		if (mImageView_Compass != null) {
		    mImageView_Compass.clearAnimation();
		    mImageView_Compass = null;
		}
		// The activity ends whenever it is paused, so it never comes back through onResume. A UI
		// tick already queued before the cancel can still run, and StartAnimation's null check
		// covers that.
		finish();
	}

	@Override
	protected void onDestroy() {
		// 센서 매니저 초기화
		mSensorManager = null;

		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 센서값이 바뀔 때마다 호출된다.
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		// 자세값 정보를 클론한다.
		case Sensor.TYPE_ACCELEROMETER:
			// The values are copied because the framework may reuse the event's array after this
			// callback returns.
			mGravity = event.values.clone();
			break;
		// 공간의 자기력 정보를 클론한다.
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagnetic = event.values.clone();
			break;
		default:
			return;
		}
	}

	// 방향을 업데이트 한다.
	private void UpdateDirection() {
		// 중력 값과 자기장 값을 온전한 자세 정보로 변환한다.
		float[] R = new float[9];
		// Create a rotation matrix. 회전 행렬을 만든다.
		SensorManager.getRotationMatrix(R, null, mGravity, mMagnetic);
		// Express the updated rotation matrix as three orientation angles.
		float[] actual_orientation = new float[3];
		SensorManager.getOrientation(R, actual_orientation);
		// Remap Angles
		for (int i = 0; i < 3; i++) {
			actual_orientation[i] = (float) Math
					.toDegrees(actual_orientation[i]); // 호도값(radian)을 각도로
														// 변환한다.
		}
		// getOrientation gives the azimuth in -180..180 degrees, so negatives are shifted up: -90
		// becomes 270. Exactly 0 also becomes 360, so the stored heading lies in (0, 360], and 360
		// still reads as north below.
		if (actual_orientation[0] <= 0.0) // 값의 범위가 0~359 되도록 한다.
			actual_orientation[0] += 360.0;

		mDirection_Cur = actual_orientation[0]; // 회전 정보 얻는다.
	}

	// 방향 값에 맞게 화살표(이미지)를 회전시킨다.
	private void StartAnimation() {
		// The view is cleared in onPause, so late timer ticks stop here.
		if (mImageView_Compass == null)
			return;
		
		Utils.RotateImage(mImageView_Compass, mDirection_Pre, mDirection_Cur);
		mDirection_Pre = -mDirection_Cur;
		// The heading is shown rounded to whole degrees, so 271.6 appears as 272.
		setTitle(String.format("%s(%s %.0f)", getResources().getString(R.string.title_activity_compass), GetDirectionFromDegrees(mDirection_Cur), mDirection_Cur));
	}
	
	private String GetDirectionFromDegrees(final float degrees) {
		// North straddles 0, so it needs an OR instead of a range. Any value above 360 or below 0
		// also lands here, so only NaN falls through to the final null.
		if((degrees >= 337.5) || (degrees < 22.5)) {
			return getResources().getString(R.string.msg_N);
		} else if((degrees >= 22.5) && (degrees < 67.5)) {
			return getResources().getString(R.string.msg_NE);
		} else if((degrees >= 67.5) && (degrees < 112.5)) {
			return getResources().getString(R.string.msg_E);
		} else if((degrees >= 112.5) && (degrees < 157.5)) {
			return getResources().getString(R.string.msg_SE);
		} else if((degrees >= 157.5) && (degrees < 202.5)) {
			return getResources().getString(R.string.msg_S);
		} else if((degrees >= 202.5) && (degrees < 247.5)) {
			return getResources().getString(R.string.msg_SW);
		} else if((degrees >= 247.5) && (degrees < 292.5)) {
			return getResources().getString(R.string.msg_W);
		} else if((degrees >= 292.5) && (degrees < 337.5)) {
			return getResources().getString(R.string.msg_NW);
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

    public void GetGpsInformation() {
        if (mGPSTracker == null)
            mGPSTracker = new GPSTracker(this);

        // When no location is available, the fields keep their earlier values, which start at 0.
        if (mGPSTracker.canGetLocation()) {
            mLatitude = mGPSTracker.getLatitude();
            mLongitude = mGPSTracker.getLongitude();
            mAltitude = mGPSTracker.getAltitude();		//고도
            mAccuracy = mGPSTracker.getAccuracy();		//신뢰도(?)
            mGpsType = mGPSTracker.getGpsType();		//gps, network, passive
            mTime = mGPSTracker.getTime();				//응답시간
        }
    }

	/**
	 * This compares the measured field strength with the model's expected strength for the current
	 * position and time, both in microtesla. Anything outside 60%–140% shows the message. With an expected 50,
	 * readings above 70 or below 30 are flagged.
	 */
	private void DetectMetal() {
		if (mGravity == null || mMagnetic == null)
			return;

		double magneticField = Math.sqrt(Math.pow(mMagnetic[0], 2)
				+ Math.pow(mMagnetic[1], 2) + Math.pow(mMagnetic[2], 2));

		// 1. 지자기 이론상의 자기장 값(magnetic) 구함
		GeomagneticField geomagneticField = new GeomagneticField(
				(float) mLatitude, (float) mLongitude, (float) mAltitude, mTime);
		float vec[] = new float[3];
		// The model gives nanotesla, the sensor microtesla.
		vec[0] = geomagneticField.getX() / 1000;
		vec[1] = geomagneticField.getY() / 1000;
		vec[2] = geomagneticField.getZ() / 1000;
		float magnetic = (float) Math.sqrt(Math.pow(vec[0], 2)
				+ Math.pow(vec[1], 2) + Math.pow(vec[2], 2));

		// 2. 실제 자기장 값이 예상값보다 +- 범위가 벌어지면 메탈 감지!
		if (magneticField > magnetic * 1.4 || magneticField < magnetic * 0.6) {
			if (mTextView != null) {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(getResources().getString(
						R.string.msg_metal_detected));
			}
		} else {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
		}
		Log.i("DEBUG", String.format("mag:(%.0f) exp:(%.0f)", magneticField,
				magnetic));
	}
}
