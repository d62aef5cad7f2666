/*
 * Drives CompassActivity through synthetic sensor events. sense sends one gravity reading for a
 * phone lying face up and one magnetic reading for a given heading and field strength. The first
 * test checks the title's direction and degrees and when the metal warning appears. The second
 * calls GetDirectionFromDegrees by reflection at the sector borders. AimingActivityTest reuses
 * sense.
 */
package net.fendara.golfdistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    /**
     * A phone lying flat whose top points `heading` degrees east of magnetic north, in a field of
     * the given strength in microtesla, dipping 60 degrees as at mid-latitudes.
     */
    static void sense(float heading, float strength) {
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor field = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The horizontal part is strength × cos 60° and the downward part is strength × sin 60°;
        // for 50 µT that is 25 and about 43.3.
        double h = Math.toRadians(heading), horizontal = strength * 0.5, down = strength * Math.sqrt(0.75);
        // Gravity along +z means the screen faces up.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gravity).setValues(new float[] {0, 0, 9.81f}).build());
        // At heading 0 the field points along +y, toward the phone's top. At 90 north lies to the
        // phone's left, giving x = -25. The negative z is the dip toward the ground.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(field)
                .setValues(new float[] {(float) (-horizontal * Math.sin(h)), (float) (horizontal * Math.cos(h)), (float) -down}).build());
    }

    @Test
    public void dialFollowsHeadingAndMetalIsWarnedOutsideTheModelsRange() throws Exception {
        Phone.setUp();
        // Gives the location lookup a recent fix from one enabled provider.
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location seoul = new Location(LocationManager.GPS_PROVIDER);
        seoul.setLatitude(37.56);
        seoul.setLongitude(126.97);
        seoul.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, seoul);

        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        TextView metal = activity.findViewById(R.id.acompass_tv_metal);
        sense(45, 50);
        // The title shows the direction name followed by whole degrees.
        assertTrue(Phone.waitFor(() -> activity.getTitle().toString().equals("Compass(NE 45)"), 3000));
        assertEquals(View.GONE, metal.getVisibility());

        // At 150 µT the warning appears, and it stays at 20 µT. It clears at 45 µT, so 45 and 50
        // lie inside the accepted range.
        sense(45, 150);
        assertTrue(Phone.waitFor(() -> metal.getVisibility() == View.VISIBLE, 3000));
        assertEquals(activity.getString(R.string.msg_metal_detected), metal.getText().toString());
        // 200 still shows S, because the S sector runs up to 202.5.
        sense(200, 20);
        assertTrue(Phone.waitFor(() -> activity.getTitle().toString().equals("Compass(S 200)"), 3000));
        assertEquals(View.VISIBLE, metal.getVisibility());
        sense(200, 45);
        assertTrue(Phone.waitFor(() -> metal.getVisibility() == View.GONE, 3000));
    }

    @Test
    public void directionNamesChangeAtTheirBorders() {
        Phone.setUp();
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The borders lie at 22.5 + 45k degrees, and each border value belongs to the sector above
        // it. 337.5 and 360 both map to N.
        float[] degrees = {0f, 22.49f, 22.5f, 67.5f, 112.5f, 157.5f, 202.5f, 247.5f, 292.5f, 337.49f, 337.5f, 360f};
        String[] names = {"N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "NW", "N", "N"};
        for (int i = 0; i < degrees.length; i++) {
            assertEquals(names[i], ReflectionHelpers.callInstanceMethod(activity, "GetDirectionFromDegrees",
                    ClassParameter.from(float.class, degrees[i])));
        }
    }
}
