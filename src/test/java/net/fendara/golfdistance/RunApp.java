/*
 * Starts the splash and then the main screen as a single test, printing each screen's text and
 * saving it as a PNG. NATIVE graphics mode makes views draw into a real bitmap. After the splash
 * is built and shown, the main looper advances one second so its timer fires; the intent it
 * started is captured and used to build MainActivity in landscape. show prints the visible texts
 * of the window and of any showing dialog, then draws the decor view into a bitmap of the same
 * size.
 */
package net.fendara.golfdistance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher does: the splash, then after its second the main screen. Prints
 * what each screen shows and saves a picture of it under target/. Run with mvn test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        Phone.setUp();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        show(start, "start");

        // One second fires the splash's delayed start of the next screen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(start).getNextStartedActivity();
        System.out.println("splash finished: " + start.isFinishing() + ", next: " + next.getComponent().getShortClassName());
        controller.pause().stop().destroy();

        // "+land" adds landscape to the current qualifiers before the main screen is built.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        show(main, "main");
    }

    static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, so its texts are read from its own decor view.
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor view must already have been
        // laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        // A view that is not visible cuts off its whole subtree; texts print depth first and empty
        // ones are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
