package net.fendara.golfdistance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.InterstitialAd;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part under Robolectric: what a device has and what its user grants. The app's own
 * static state is cleared, as a new process would have it.
 */
public class Phone {
    public static final float VIEW_ANGLE = 45f;

    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Camera camera = Camera.open();
        camera.getParameters().set("vertical-view-angle", Float.toString(VIEW_ANGLE));
        camera.release();

        BizCom.mCfgInfo = null;
        BizCom.mHeightList = null;
        BizCom.LAST_ADMOB_TIME = 0;
        ReflectionHelpers.setStaticField(BizCom.class, "mInterstitialAd", null);
        C.DisplayUnit = C.unitMeter;
    }

    public static InterstitialAd interstitial() {
        return ReflectionHelpers.getStaticField(BizCom.class, "mInterstitialAd");
    }

    /**
     * Lets the app's timers run in real time, handing their posts to the main looper, until the
     * condition holds or the time is up.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
