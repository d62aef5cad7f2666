/*
 * Aiming screen driven by the compass. The accelerometer and magnetic-field callbacks only store
 * their latest readings, and a 200 ms timer that runs from onResume to onPause does the rest of
 * the work on the UI thread. Each tick turns the readings into a heading in degrees and puts it
 * into a three-slot ring. After Start, the fifth tick takes the mean of the ring as the reference
 * heading if every slot holds a reading. From then on, each tick averages the last three offsets
 * from that reference, rotates the direction image by the result and colours and labels the status
 * text by how near the offset is to 90 degrees. Clear returns the screen to its first red state.
 */
package net.fendara.golfdistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AimingActivity extends Activity implements SensorEventListener
{
	/** Tag */
	private final String TAG = "AimingActivity";
	
	/** Debug flag */
	private final boolean DEBUG = false;
	
	/** MAGNETIC variables */
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null, mField = null;
	private int mAccuracy;
	/**
	 * Latest raw readings copied from sensor events; each stays null until the first event of its
	 * kind, and the tick skips the heading update until both exist.
	 */
	private float[] mGravity, mMagnetic;
	
	/** UI elements */
	private TextView mTextView_Aiming = null, mTextView_Debug = null;
	private Button mButton_Clear = null, mButton_Start = null;
	
	/** Aiming variables*/
	private float mDirection_Cur = 0.0f, mDirection_Pre = 0.0f, mDirection_Std = 0.0f, mDirection_Dif = 0.0f;
	/**
	 * Ring of the three latest headings. When averaging, a slot holding exactly 0 counts as empty,
	 * and Start zeroes every slot.
	 */
	private float[] mDirection_CurArr = {0.0f, 0.0f, 0.0f};
	/**
	 * Slot that the next heading is written to.
	 */
	private int mCurArrIdx = 0;
	/**
	 * Ring of the three latest offsets from the reference, filled while the animation runs.
	 */
	private float[] mDirection_DifArr = {0.0f, 0.0f, 0.0f};
	private int mDifArrIdx = 0;
	
	/** Animation variables */
	private int DISPLAY_WIDTH;
	private ImageView mView_Direction = null;
	/**
	 * True once a reference exists; while it holds, each tick runs StartAnimation.
	 */
	private boolean mAnimationStarted = false;
	/**
	 * True from Start until a reference is taken.
	 */
	private boolean mAimingStarted = false;
	/**
	 * Ticks counted since Start, capped at AIMING_START_MAX.
	 */
	private int mAimingStartCnt = 0;
	
	/** Timer for animation */
	private Timer mTimer = null;
	private int AIMING_START_MAX = 5;
	/**
	 * One timer tick. The heading is updated first so that the reference and the offset both use
	 * the newest reading.
	 */
	private Runnable Timer_Tick = new Runnable(){
		public void run(){
			
			if(mGravity != null && mMagnetic != null)
			{
				UpdateDirection();
			}
			
			// While waiting for a reference, count the tick and sum the heading ring.
			if(mAimingStarted && mAimingStartCnt < AIMING_START_MAX)
			{
				float sum = 0.0f;
				int cnt = 0;
				mAimingStartCnt++;
				
				for(int i = 0; i < mDirection_CurArr.length; i++)
				{
					if(mDirection_CurArr[i] == 0.0f) continue;
					// Each reading is moved by whole turns to within half a turn of the first slot,
					// so readings on both sides of north, such as 359 and 1, stay together.
					sum = sum + mDirection_CurArr[i] - 360.0f * Math.round((mDirection_CurArr[i] - mDirection_CurArr[0]) / 360.0f);
					cnt++;
				}
				
				// The reference is set only when all three slots hold readings and the wait has
				// elapsed, as their mean in 0..360. For example 88, 90 and 92 give 90, and 359, 1
				// and 359 give 359.67.
				if(cnt == mDirection_CurArr.length && mAimingStartCnt >= AIMING_START_MAX)
				{
					mAimingStartCnt = 0;
					mDirection_Std = (sum / cnt + 360.0f) % 360.0f;
					mAimingStarted = false;
					
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String strDate = sdf.format(date);
					
					mTextView_Aiming.setBackgroundResource(R.drawable.button_blue);
					mTextView_Aiming.setText(String.format("%s\n(%s)", getResources().getString(R.string.output_aiming3), strDate));
					// From the next tick on, StartAnimation measures each heading against this
					// reference.
					mAnimationStarted = true;
				}
			}
			
			if(mAnimationStarted) 
			{
				StartAnimation();
			}
			
			DetectMetal();
		}
	};
	private void TimerMethod()
	{
		// Runs on the timer's own thread and passes the tick to the UI thread, because the tick
		// changes views.
		this.runOnUiThread(Timer_Tick);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's home button closes the screen.
			finish();
			break;
			
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aiming);
				
		//Actionbar title id lookup
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			getResources().getIdentifier("action_bar_title", "id", "android");
		}
		
		//UI elements
	    mTextView_Aiming = (TextView)findViewById(R.id.aa_tv_aiming);
	    mView_Direction = (ImageView)findViewById(R.id.aa_iv_aim);
	    
	    //Display metrics
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    DISPLAY_WIDTH = metrics.widthPixels;
	    
        //디스플레이 사이즈로 이미지 크기 변형
	    if(mView_Direction != null)
	    {
			// The direction image becomes a square as wide as the screen.
			mView_Direction.getLayoutParams().width = DISPLAY_WIDTH;
			mView_Direction.getLayoutParams().height = DISPLAY_WIDTH;
	    }
		
		//Button settings
		mButton_Clear = (Button)findViewById(R.id.aa_btn_clear);
		mButton_Clear.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Clear stops both the wait for a reference and the animation, and puts the status
				// text back to its first red message.
				InitAnimation();
				mAimingStarted = false;
			}
		});
		
		mButton_Start = (Button)findViewById(R.id.aa_btn_start);
		mButton_Start.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{			
							
				mTextView_Aiming.setBackgroundResource(R.drawable.button_blue);
				mTextView_Aiming.setText(String.format("%s", getResources().getString(R.string.output_aiming2)));
				
				
				// Zeroing every slot means the reference is built only from headings read after
				// Start, since zeros are skipped as empty.
				for(int i = 0; i < mDirection_CurArr.length; i++)
				{
					mDirection_CurArr[i] = 0.0f;
				}
				for(int i = 0; i < mDirection_DifArr.length; i++)
				{
					mDirection_DifArr[i] = 0.0f;
				}
				// The wait starts again too, so a Start after Clear or after leaving the screen
				// waits for three fresh readings.
				mAimingStartCnt = 0;
				mAimingStarted = true;
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The manager and sensors are looked up once and kept across pauses; the listeners are
		// registered again on each resume because onPause removes them.
		if(mSensorManager == null) mSensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
		if(mAccelerometer == null) mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(mField == null) mField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		boolean isRegisteredAccel = mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		boolean isRegisteredMagnetic = mSensorManager.registerListener(this, mField, SensorManager.SENSOR_DELAY_UI);
		// If a sensor cannot be registered, a dialog offers only to close the screen; when both
		// fail, only the accelerometer message appears.
		if(isRegisteredAccel == false)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(getResources().getString(R.string.msg_accelerometer_sensor_failed));
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.msg_ok), 
				new DialogInterface.OnClickListener()
				{							
					public void onClick(DialogInterface dialog, int which)
					{
						finish();			
						dialog.dismiss();
					}
				});
			alertDialogBuilder.show();
		}
		else if(isRegisteredMagnetic == false)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(getResources().getString(R.string.msg_magnetic_sensor_failed));
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.msg_ok), 
					new DialogInterface.OnClickListener()
					{							
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							dialog.dismiss();
						}
					});
			alertDialogBuilder.show();
		}
		
		//Initialize animation
		InitAnimation();
		
		//Timer
		if(mTimer == null) mTimer = new Timer();
		// onPause cancels and drops the timer and a cancelled Timer cannot be scheduled again, so
		// each resume makes a new one; it ticks at once and then every 200 ms.
		mTimer.schedule(new TimerTask()
		{
			public void run()
			{
				TimerMethod();
			}
			
		}, 0, 200);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		// No sensor events arrive while the screen is not in front.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy()
	{
		if(mSensorManager != null)
		{
			mSensorManager = null;
		}
		if(mView_Direction != null)
		{
			mView_Direction.clearAnimation();
			mView_Direction = null;
		}
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		mAccuracy = accuracy;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		switch(event.sensor.getType())
		{
		case Sensor.TYPE_ACCELEROMETER:
			// The values are copied because the system may reuse the event's array after this
			// callback returns.
			mGravity = event.values.clone();
			break;
			
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagnetic = event.values.clone();
			break;
			
		default:
			return;
		}
	}

	private void UpdateDirection()
	{
		//rotation matrix from gravity, magnetic field
		float[] R = new float[9];
		// Combines gravity and field into the rotation matrix; null skips the inclination matrix.
		SensorManager.getRotationMatrix(R, null, mGravity, mMagnetic);
		
		float[] orientation = new float[3];
		// orientation[0] is the azimuth in radians, from -pi to pi.
		SensorManager.getOrientation(R, orientation);
		
		//convert from radian to degree
		for(int i = 0; i < 3; i++)
		{
			orientation[i] = (float)(orientation[i] * 180.0f / Math.PI);
		}
		
		//convert degree to 0~360
		float direction = (orientation[0] < 0) ? (orientation[0] + 360.0f) : orientation[0];
		 
		mDirection_Cur = direction;
		mDirection_CurArr[mCurArrIdx] = mDirection_Cur;	
		// Slots are written round-robin in the order 0, 1, 2, then 0 again.
		mCurArrIdx = ++mCurArrIdx % mDirection_CurArr.length;			
	}
	
	
	private void InitAnimation()
	{
		mAnimationStarted = false;
		mAimingStarted = false;
		
		mTextView_Aiming.setBackgroundResource(R.drawable.button_red);
		mTextView_Aiming.setText(String.format("%s", getResources().getString(R.string.output_aiming1)));
		
		Utils.RotateImage(mView_Direction, 0.0f, 0.0f);
		
		//set title text
		setTitle(String.format("%s", getResources().getString(R.string.title_activity_aiming)));
	}
	
	private void StopAnimation()
	{
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		String strDate = sdf.format(date);
		mTextView_Aiming.setText(String.format("%s\n%s", getResources().getString(R.string.output_aiming4), strDate));
		mAnimationStarted = false;
	}
	
	private void StartAnimation()
	{
		//div = current - start
		mDirection_Dif = mDirection_Cur - mDirection_Std;
		mDirection_DifArr[mDifArrIdx] = mDirection_Dif;
		mDifArrIdx = ++mDifArrIdx % mDirection_DifArr.length;
		
		
		if(mView_Direction == null) return;
		
		float sum = 0.0f;
		int cnt = 0;
		
		for(int i = 0; i < mDirection_DifArr.length; i++)
		{
			if(mDirection_DifArr[i] == 0.0f) continue;
			// As for the reference, each offset is moved by whole turns to within half a turn of
			// the first slot before averaging.
			sum = sum + mDirection_DifArr[i] - 360.0f * Math.round((mDirection_DifArr[i] - mDirection_DifArr[0]) / 360.0f);
			cnt++;
		}
		
		// The image turns and the status changes only when all three offsets are non-zero.
		if(cnt == mDirection_DifArr.length)
		{
			mDirection_Dif = sum / cnt;
			
			// Turns from the angle kept after the previous update to the new mean offset.
			Utils.RotateImage(mView_Direction, mDirection_Pre, mDirection_Dif);
			
			// Kept negated as the starting angle of the next rotation.
			mDirection_Pre = -mDirection_Dif;
			//convert degree to 0~360
			mDirection_Dif = (mDirection_Dif % 360.0f + 360.0f) % 360.0f;
			
			
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String strDate = sdf.format(date);
			
			// 85 to 95 degrees counts as on target. Offsets strictly between 45 and 85, or between
			// 95 and 135, get their own red messages, and anything else, including exactly 45 or
			// 135, falls to the blue default.
			if(mDirection_Dif >= 85.0f && mDirection_Dif <= 95.0f)
			{
				mTextView_Aiming.setBackgroundResource(R.drawable.button_blue);
				mTextView_Aiming.setText(String.format("%s\n%s", getResources().getString(R.string.output_aiming4), strDate));
			}
			else if(mDirection_Dif > 45.0f && mDirection_Dif < 85.0f)
			{
				mTextView_Aiming.setBackgroundResource(R.drawable.button_red);
				mTextView_Aiming.setText(String.format("%s", getResources().getString(R.string.output_aiming5)));
			}
			else if(mDirection_Dif > 95.0f && mDirection_Dif < 135.0f)
			{
				mTextView_Aiming.setBackgroundResource(R.drawable.button_red);
				mTextView_Aiming.setText(String.format("%s", getResources().getString(R.string.output_aiming6)));
			}
			else
			{
				mTextView_Aiming.setBackgroundResource(R.drawable.button_blue);
				mTextView_Aiming.setText(String.format("%s\n%s", getResources().getString(R.string.output_aiming3), strDate));
			}

			// The title shows the wrapped offset to whole degrees, so 20.4 appears as 20.
			setTitle(String.format("%s(%.0f)", getResources().getString(R.string.title_activity_aiming), mDirection_Dif));
		}
	}

	@Override
	public void onBackPressed()
	{		
		super.onBackPressed();
		finish();
	}
	
	private void DetectMetal()
	{
	}
}
