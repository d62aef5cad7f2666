package net.fendara.golfdistance;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * Today as "yyyyMMdd", the form SaveAdDate stores.
     */
    public static String GetDate()
    {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Turns the image about its centre from fromDegrees to -toDegrees. Callers pass their previous
     * value already negated, so the image keeps turning from where it stopped.
     */
    public static void RotateImage(ImageView imageView, float fromDegrees, float toDegrees)
    {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, -toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        imageView.startAnimation(rotate);
    }

    /**
     * True for plain decimal numbers such as "2", "1.5" or ".5".
     */
    public static boolean IsNumeric(String value)
    {
        return value != null && value.matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    public static String getFormattedDateTime(long millis)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
