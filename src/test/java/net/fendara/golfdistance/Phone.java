package net.fendara.golfdistance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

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
        C.DisplayUnit = C.unitMeter;
    }
}
