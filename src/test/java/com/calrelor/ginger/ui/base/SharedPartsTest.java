/*
 * Checks shared UI parts on views built directly in a Robolectric activity, not through a screen:
 * the index bar's letter reports under a dragged finger, search-key highlighting, the max-length
 * watcher, picture copying and cache paths, and ListDialog's pick callback. Each test builds its
 * own views and listeners. They share only the activity and the temporary folder, which JUnit
 * creates anew for every test method.
 */
package com.calrelor.ginger.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.util.BitmapUtils;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.widget.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The rules the shared screen parts hold for the screens built on them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedPartsTest {
    /**
     * Holds the files the picture test writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built fresh for each test instance and taken through its full start sequence by setup(), so
     * views get a live context with resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends one touch event straight to the view's onTouchEvent, skipping dispatch, at x 5 and the
     * given y; down time and event time are both now and meta state is 0.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    @Test
    public void indexBarReportsEachNewLetterUnderTheFinger() {
        ListIndexBar bar = new ListIndexBar(activity);
        // Gives the bar a parent, and the layout below gives it a 20 by 270 px size, so touch
        // heights map onto its letters.
        new android.widget.FrameLayout(activity).addView(bar);
        bar.layout(0, 0, 20, 270);
        final List<String> seen = new ArrayList<>();
        bar.setListIndexChangedListener(new ListIndexBar.IndexChangedListener() {
            @Override
            public void onIndexChanged(String sec) {
                seen.add(sec);
            }
        });
        // Expected trace: y 5 reports A; y 6 stays in A and reports nothing; y 25 jumps to C
        // without reporting B; y 900, far below the bar's 270 px, reports #.
        touch(bar, MotionEvent.ACTION_DOWN, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 6);
        touch(bar, MotionEvent.ACTION_MOVE, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        assertEquals("[A, C, #]", seen.toString());
    }

    @Test
    public void searchKeyIsHighlightedWhereverItMatchesIgnoringCase() {
        HighlightedTextView view = new HighlightedTextView(activity);
        // In "Ginger 群 ginger" the key GIN matches at 0 and at 9 (after the space, the CJK char
        // and a second space), so two spans are expected despite the case difference.
        view.setHighlight("Ginger 群 ginger", "GIN", Color.RED);
        view.refreshText();
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanStart(spans[1]));
    }

    @Test
    public void maxLengthCutsTheExcessOfWhatWasJustTyped() {
        EditText edit = new EditText(activity);
        TextView counter = new TextView(activity);
        edit.addTextChangedListener(new MaxLengthTextWatcher(edit, counter, 5));
        edit.setText("abc");
        // Inserting XYZ at 1 would give aXYZbc, 6 chars; the watcher set to 5 cuts the one excess
        // char from the end of what was inserted, leaving aXYbc, and the counter reads 5/5.
        edit.getText().insert(1, "XYZ");
        assertEquals("aXYbc", edit.getText().toString());
        assertEquals("5/5", counter.getText().toString());
    }

    @Test
    public void picturesAreCopiedAtMost1024WideAndDownloadsKeptByUrl() throws Exception {
        File source = tmp.newFile("big.jpg");
        // A 2048 by 1024 source copied with a 1024 limit must come out 1024 by 512, keeping its
        // 2:1 ratio.
        assertTrue(BitmapUtils.saveBitmap(Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888),
                source.getPath()));
        File target = new File(tmp.getRoot(), "send/small.jpg");
        assertTrue(ImageUtils.copyImage(source.getPath(), target.getPath(), 1024, 1024));
        BitmapFactory.Options bounds = BitmapUtils.readImageBounds(target.getPath());
        assertEquals(1024, bounds.outWidth);
        assertEquals(512, bounds.outHeight);
        // A missing source makes copyImage return false.
        assertFalse(ImageUtils.copyImage(new File(tmp.getRoot(), "none.jpg").getPath(), target.getPath(), 1024, 1024));

        // Cache paths depend only on the URL: the same URL twice gives the same path under the
        // download dir, and a different URL gives a different path.
        String path = ImageUtils.getCacheFilePath("http://127.0.0.1/files/bg1.jpg");
        assertTrue(path.startsWith(StoragePaths.downloadDir));
        assertEquals(path, ImageUtils.getCacheFilePath("http://127.0.0.1/files/bg1.jpg"));
        assertNotEquals(path, ImageUtils.getCacheFilePath("http://127.0.0.1/files/bg2.jpg"));
    }

    @Test
    public void listDialogHandsThePickedRowToItsListenerAndCloses() {
        final int[] picked = {-1};
        ListDialog dialog = new ListDialog.ListDialogBuilder(activity)
                .addLabels(new int[]{R.string.app_name, R.string.app_secretary})
                .setCheckedIndex(0)
                .setOnItemSelectListener(new ListDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        picked[0] = index;
                    }
                }).create();
        // Showing the dialog and idling the main looper lets it lay out its list, so getChildAt(1)
        // exists.
        dialog.show();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) dialog.findViewById(R.id.alert_list);
        list.getChildAt(1).performClick();
        // Advances the main looper 300 ms so the work the click posts runs before the listener
        // result and the showing state are checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, picked[0]);
        assertFalse(dialog.isShowing());
    }
}
