/*
 * Helpers for UI tests that run the app's activities under Robolectric against TestBackend. An
 * instance remembers the ActivityControllers it creates, so close or closeNow can destroy them,
 * newest first; screens opened through start or next must be closed that way. The static waits
 * poll a condition while running the main looper, because network replies reach the screens
 * through it. The call and post helpers send JSON over plain HTTP to NetworkManager.BASE_URL, to
 * arrange accounts and data outside the UI.
 */
package com.calrelor.ginger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.base.ClearEditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user would, for the tests against the backend stand-in: starts and
 * follows screens and closes them after the test, waits for what the network and the main looper
 * bring, and arranges accounts and requests straight at the stand-in.
 */
public final class Screens {
    /** How long a wait may take before the test fails. */
    private static final long TIMEOUT_MILLIS = 15000;

    /**
     * Holds every controller that start creates, in opening order; closeNow walks it backwards and
     * closeLast removes its tail.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
    private final boolean settle;

    /** Screens handed back as soon as they are set up. */
    public Screens() {
        this(false);
    }

    /** With {@code settle}, what a started screen posted to the main looper runs before it is handed back. */
    public Screens(boolean settle) {
        this.settle = settle;
    }

    /** A registered, signed-in account: its id, phone and token. */
    public static final class Account {
        public final long id;
        public final String phone;
        public final String token;

        Account(long id, String phone, String token) {
            this.id = id;
            this.phone = phone;
            this.token = token;
        }
    }

    /** Registers a new account (sex 1 boy, 0 girl) through the app's tasks; it stays signed in. */
    public static Account register(int sex) throws Exception {
        // TestBackend.register signs up through the app, which leaves the phone and token in the
        // common settings. They are read back here, and an empty string means the setting was
        // never stored.
        long id = TestBackend.register(sex);
        return new Account(id, AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_PHONE, ""),
                AppFacade.getInstance().getSettings().getCommString(CommonConfigKey.COMM_TOKEN, ""));
    }

    /** Signs in as this user, as a stored login does. */
    public static void loginAs(long uid, String token) {
        // Only the user id and token are written; any phone stored by an earlier account is left
        // as it was.
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LOGIN_USERID, uid);
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_TOKEN, token);
    }

    /** Signs in as this account again. */
    public static void loginAs(Account account) {
        loginAs(account.id, account.token);
    }

    // ---------------------------------------------------------------- driving the screens

    /** The screen set up and brought up with this intent, remembered for closing. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives create, start, postCreate, resume and visible, so the activity handed back
        // is already resumed.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        if (settle) {
            ShadowLooper.idleMainLooper();
        }
        return controller.get();
    }

    /** The screen that {@code from} started, checked and brought up. */
    public <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        // Fails with both class names when the started activity is a different screen from the one
        // expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** The screen that a tap on the button of {@code from} starts, checked and brought up. */
    public <T extends Activity> T next(Activity from, int button, Class<T> cls) {
        // performClick runs the listener at once, but the started intent may only come after a
        // network reply, which next waits for.
        from.findViewById(button).performClick();
        return next(from, cls);
    }

    /** Lets the running requests finish, then closes the screens. */
    public void close() {
        // Closing only after the API queue is empty means no reply arrives at a destroyed screen.
        // If requests never drain, the wait fails after TIMEOUT_MILLIS.
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        closeNow();
    }

    /** Closes the screens still open, last opened first, and forgets them. */
    public void closeNow() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            // A screen that is already destroyed, for example one the app finished, is skipped
            // rather than driven through pause, stop and destroy a second time.
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        controllers.clear();
    }

    /** Closes the screen opened last and forgets it. */
    public void closeLast() {
        // Unlike closeNow, this does not check isDestroyed, so it is meant for a screen still
        // open. On an empty list, remove throws IndexOutOfBoundsException.
        controllers.remove(controllers.size() - 1).pause().stop().destroy();
    }

    /** Waits for the next started activity, as the network answers on the main looper. */
    public static Intent nextIntent(final Activity from) {
        // peek leaves the intent queued and the get below takes it off, so each started intent is
        // handed out once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the next activity started for a result. */
    public static IntentForResult nextForResult(final Activity from) {
        // Same peek-then-take order, for activities started with startActivityForResult; the
        // IntentForResult also carries the request code.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** Waits for the latest toast to show this text. */
    public static void waitForToast(String text) {
        waitForToast(text, 0);
    }

    /** Waits for the latest toast to show this text, moving the clock on as {@link #waitFor(Callable, long)} does. */
    public static void waitForToast(final String text, long clockMillis) {
        // Only the latest toast is compared, so an earlier toast with this text that has since
        // been replaced doesn't count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), clockMillis);
    }

    /** Waits for {@code done}, running what is due on the main looper between checks. */
    public static void waitFor(Callable<Boolean> done) {
        waitFor(done, 0);
    }

    /** Waits for {@code done}, moving the main looper's clock on by {@code clockMillis} between checks. */
    public static void waitFor(Callable<Boolean> done, long clockMillis) {
        // The deadline is on the wall clock, not the looper's, so moving the looper clock forward
        // doesn't shorten it.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        try {
            // The condition is checked before any idling, so one that is already true returns
            // without running the looper.
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    // The message includes the latest toast, to show the last thing the app told
                    // the user when a wait times out.
                    fail("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
                }
                if (clockMillis > 0) {
                    // With clockMillis, each round advances the looper's clock and runs delayed
                    // posts as they fall due. For example, 500 reaches a post delayed by 2000 ms
                    // on the fourth round.
                    ShadowLooper.idleMainLooper(clockMillis, TimeUnit.MILLISECONDS);
                    Thread.sleep(5);
                } else {
                    ShadowLooper.idleMainLooper();
                    // The short sleeps give the network threads time to post replies to the looper
                    // between rounds.
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            // A checked exception from done, or an interrupted sleep, becomes an AssertionError.
            // The AssertionError from fail is an Error, not an Exception, so it passes through
            // unwrapped.
            throw new AssertionError(e);
        }
    }

    /** Types into a text field or a ClearEditText. */
    public static void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        // ClearEditText is tested first and set through its own setText. Any other view must be an
        // EditText or the cast throws ClassCastException, and a missing id gives a
        // NullPointerException.
        if (field instanceof ClearEditText) {
            ((ClearEditText) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    /** The text a TextView or a ClearEditText shows. */
    public static String text(View view) {
        // Same split as type: a ClearEditText's own getText, otherwise any TextView, which
        // includes EditText and Button.
        return (view instanceof ClearEditText ? ((ClearEditText) view).getText() : ((TextView) view).getText())
                .toString();
    }

    /** The text of the view with this id below {@code root}. */
    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The text of the view with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The resource the drawable of the ImageView with this id below {@code root} was made from. */
    public static int drawableOf(View root, int id) {
        return drawableOf(root.findViewById(id));
    }

    /** The resource the drawable of the ImageView with this id on the screen was made from. */
    public static int drawableOf(Activity screen, int id) {
        return drawableOf(screen.findViewById(id));
    }

    private static int drawableOf(View image) {
        // Reads the resource Robolectric recorded the drawable as loaded from. The view must be an
        // ImageView with a drawable set.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Measures the view at exactly this size and lays it out there, as a window of that size would; returns it. */
    public static <V extends View> V layout(V view, int width, int height) {
        // EXACTLY specs force the given pixel size whatever the layout params say, so a view that
        // is not attached to a window can still be laid out for assertions.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** The views with this id in the rows of the list as laid out now, top to bottom. */
    public static List<View> rowViews(ViewGroup list, int id) {
        List<View> found = new ArrayList<View>();
        // Only the list's current children are searched, so rows not laid out yet, or scrolled
        // away, are missing, and a row without this id adds nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                found.add(view);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- arranging the backend

    /** A request straight to the stand-in, as the given account, that must succeed; returns the reply. */
    public static String post(Account as, String path, String json) throws Exception {
        return succeeded(call(as, path, json));
    }

    /** A request straight to the stand-in, signed in as no one, that must succeed; returns the reply. */
    public static String post(String path, String json) throws Exception {
        return succeeded(call(path, json));
    }

    /** A request straight to the stand-in, as the given account; returns the reply. */
    public static String call(Account as, String path, String json) throws Exception {
        // Puts the auth header inside the body by cutting off the closing brace: {"a":1} becomes
        // {"a":1,"header":{"x_auth":"7:tok"}}, while {} gets no comma. The JSON must end in its
        // closing brace with nothing after it.
        return call(path, json.substring(0, json.length() - 1) + (json.length() > 2 ? "," : "")
                + "\"header\":{\"x_auth\":\"" + as.id + ":" + as.token + "\"}}");
    }

    /** A request straight to the stand-in with this JSON body; returns the reply. */
    public static String call(String path, String json) throws Exception {
        // Uses the JDK's own HTTP connection, so this request goes around the app's request queue.
        HttpURLConnection http = (HttpURLConnection) new URL(NetworkManager.BASE_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an error status. The \A delimiter, the start of
        // input, makes next return the whole body as one token, and an empty body throws
        // NoSuchElementException.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The bytes the stand-in serves at this address. */
    public static byte[] download(String url) throws Exception {
        // Staged through a temp file copied with REPLACE_EXISTING, since createTempFile has
        // already made the empty file.
        File file = File.createTempFile("download", null);
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static String succeeded(String reply) {
        // The reply is also the failure message, so a failed arrangement shows what the server
        // answered. The match is on the exact text "code":0, with no spaces.
        assertTrue(reply, reply.contains("\"code\":0"));
        return reply;
    }

    /** A small JPEG in the gallery. */
    public static File picture() throws Exception {
        return picture(64, 48);
    }

    /** A JPEG of this size, as a camera or the gallery holds it. */
    public static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // One pixel is set so the image is not a single flat colour; width and height must both
        // exceed 10, or setRGB throws.
        image.setRGB(10, 10, 0xFF8A3D);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
