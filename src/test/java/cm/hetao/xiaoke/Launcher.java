/*
 * Runs the app's launcher screen inside Robolectric from a plain main method and reports what that
 * screen shows. main reads an optional screenshot path into a static field and has JUnit run the
 * class's single test through RobolectricTestRunner. It then turns the result into an exit code.
 * The test fakes a GPS fix, starts the activity named by the package's launch intent and drains
 * the main looper. It then prints the visible texts and writes the decor view to a PNG.
 */
package cm.hetao.xiaoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, under Robolectric as the host: the manifest's launcher activity.
 * Prints the texts the screen shows and saves a screenshot (argument: its path, default target/screen.png).
 * Not a test: run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * main sets this before the test runs, and start() writes the PNG to it, relative to the
     * working directory.
     */
    static String screenshot = "target/screen.png";

    public static void main(String[] args) {
        if (args.length > 0) {
            screenshot = args[0];
        }
        // Failures come back as Result entries rather than thrown exceptions. Each trace is
        // printed, and any failure gives exit status 1.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fix is simulated before the activity exists, so the screen already finds a location
        // when it looks for one during startup.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.7466);
        here.setLongitude(113.6253);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // If the manifest declares no launcher activity, this intent is null and the next line
        // fails with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the view tree is laid
        // out by the time it is read.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks the screen posted during startup, so the printed texts and the screenshot
        // include their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap is sized from the laid-out decor view; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot);
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped along with
     * all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. String.valueOf turns a missing hint into the
            // string "null", which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
