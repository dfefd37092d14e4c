/*
 * Walks the app's start-up under Robolectric as a single test. After TestBackend.start it takes
 * the package's launch intent three times and follows the chain of started activities through
 * follow, and show logs and screenshots each one. A chain ends when follow returns null: when the
 * class isn't on the classpath, when setup throws, or when the screen started nothing. The fixed
 * w360dp-h640dp-xhdpi configuration gives every run the same window size.
 */
package com.calrelor.ginger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app: boots the Application named in the manifest against the backend stand-in,
 * launches the launcher activity, then follows each activity it starts, and does it all again as
 * a second start and as a third, a newly registered user's. For each one it prints the activity
 * and its view tree and writes target/screenshots/<activity>.png. Run with
 * {@code mvn -B test -Dtest=LaunchApp}; surefire's default pattern leaves it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Caps how many activities one start follows, so two screens that start each other can't loop
     * forever.
     */
    private static final int MAX_SCREENS = 8;

    @Test
    public void launch() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // A first start shows the what's-new welcome; a second one is what a user sees next time;
        // a third, after registering, is a signed-in user's start.
        for (int start = 1; start <= 3; start++) {
            System.out.println("Start " + start);
            // register(0) runs only here, so the first two starts run with no account and the
            // third with the account it creates.
            if (start == 3) {
                TestBackend.register(0);
            }
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
                intent = follow(intent);
            }
        }
    }

    /** Shows the activity the intent starts and returns the intent it starts in turn, if any. */
    private static Intent follow(Intent intent) throws Exception {
        System.out.println("Intent: " + intent + " extras " + intent.getExtras());
        Class<? extends Activity> cls;
        try {
            // The class is loaded by name, so an intent naming an activity that is absent from the
            // test classpath ends the chain with a message instead of an error.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Not built: " + intent.getComponent().getClassName());
            return null;
        }
        Activity activity;
        try {
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Runs what setup posted to the main looper, so the screen shown and the intent read
            // next include work done after onResume.
            ShadowLooper.idleMainLooper();
        } catch (RuntimeException e) {
            System.out.println("Can't show " + cls.getName() + " yet: " + e);
            return null;
        }
        show(activity);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        dump(root, 1);
        // Bitmap.createBitmap rejects a zero width or height, so a decor view that was never laid
        // out still gets a 1x1 canvas.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Screenshots are named by the activity's simple name, so a screen reached in several
        // starts keeps only its last screenshot.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void dump(View v, int depth) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        // Only ids whose top byte is 0x7f, the app's own resource package, are turned into names.
        // A generated id has no resource entry, and getResourceEntryName would throw for it.
        if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f) {
            sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        }
        // Each line shows two spaces per depth, the class, #id, [left,top widthxheight] and, for a
        // TextView, its quoted text, e.g. "    Button #ok [0,96 720x96] "OK"".
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), depth + 1);
            }
        }
    }
}
