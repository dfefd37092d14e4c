/*
 * Drives chat pictures end to end through ChatActivity against TestBackend, with pictures really
 * decoded and encoded. A test picks or takes a photo through the "+" menu, passes the preview
 * screen's result back by hand, and then checks the stored Message rows, the uploaded bytes and
 * the bubbles on both sides. It also covers unreadable picks, resending a file that has gone, the
 * picture gallery screen and saving, and thumbnail sizing. Every test starts signed in as me with
 * the two users already friends. Each screen opens through the shared Screens object, which closes
 * them all after the test. Gallery answers the chat's media-store queries with file paths that a
 * test registers.
 */
package com.calrelor.ginger.ui.chat;

import static com.calrelor.ginger.Screens.download;
import static com.calrelor.ginger.Screens.layout;
import static com.calrelor.ginger.Screens.loginAs;
import static com.calrelor.ginger.Screens.nextForResult;
import static com.calrelor.ginger.Screens.picture;
import static com.calrelor.ginger.Screens.rowViews;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.api.ApiSendImgMessage;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.contact.MakeFriend;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.model.group.ApiSetGroup;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.chat.item.ChatBaseItem;
import com.calrelor.ginger.ui.chat.tools.ChatImgGalleryActivity;
import com.calrelor.ginger.ui.chat.tools.ChatSendImgActivity;
import com.calrelor.ginger.util.BitmapUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat pictures, from a chat as ChatActivity hosts it, against the backend stand-in: pick a photo
 * from the gallery or take one, preview and send it, see it on both sides, view the chat's pictures
 * and save one; and what an unreadable pick or a resend of a gone file does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are really decoded, scaled and encoded
public class ChatImageJobsTest {
    /**
     * User id of the account each test starts signed in as; myToken lets the tests switch back to
     * it.
     */
    private long me;
    private String myToken;
    /**
     * User id of the other side, signed in only to check what arrives.
     */
    private long friend;
    private String friendToken;
    /**
     * Opens the activities and closes them all in closeScreens.
     */
    private final Screens screens = new Screens(true);

    @Before
    public void twoFriends() throws Exception {
        TestBackend.start();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Register signs in the new user, so each token is read right after its own registration,
        // before the next one replaces it.
        friend = TestBackend.register(0);
        friendToken = AppFacade.getInstance().getToken();
        me = TestBackend.register(1);
        myToken = AppFacade.getInstance().getToken();
        // Each side sends a request to the other while signed in as itself, and the setup ends
        // signed in as me.
        TestBackend.run(new MakeFriend(friend, "hi"));
        loginAs(friend, friendToken);
        TestBackend.run(new MakeFriend(me, "hi"));
        loginAs(me, myToken);
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void aGalleryPickIsPreviewedThenSentAndShowsOnBothSides() throws Exception {
        // 2000 by 1500, larger than the 1024 px the send scales to.
        File photo = picture(2000, 1500);
        Activity chat = chatWith(friend, 0);

        // cancel in the preview sends nothing
        IntentForResult pick = plusMenu(chat, 1);
        // Row 1 of the context menu must open a gallery pick on the external images URI.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        IntentForResult preview = pickResult(chat, pick, Gallery.add(photo));
        // Robolectric does not start the preview by itself, so the test starts it from the
        // recorded intent; the chat has already resolved the content URI to the file path through
        // Gallery's query.
        Activity previewScreen = screens.start(ChatSendImgActivity.class, preview.intent);
        assertEquals(photo.getPath(), preview.intent.getStringExtra("chat_msg_img_path"));
        assertNotNull(previewScreen.findViewById(R.id.img_iv));
        // Tapping the title area backs out of the preview with RESULT_CANCELED, which the chat is
        // then handed explicitly.
        previewScreen.findViewById(R.id.action_bar_title_area).performClick();
        assertTrue(previewScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(previewScreen).getResultCode());
        shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        assertTrue(rows(friend, 0).isEmpty());

        // send copies it scaled to 1024 px into the image folder and uploads it (API 7)
        preview = pickResult(chat, plusMenu(chat, 1), Gallery.add(photo));
        previewScreen = screens.start(ChatSendImgActivity.class, preview.intent);
        // Menu item 0 confirms the send; its result intent goes back to the chat as the real
        // result would.
        assertTrue(shadowOf(previewScreen).clickMenuItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());
        shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(previewScreen).getResultIntent());
        Message sent = waitForSent(friend, 0);
        assertTrue(sent.getImgPath(), sent.getImgPath().startsWith(StoragePaths.imageDir));
        BitmapFactory.Options copy = BitmapUtils.readImageBounds(sent.getImgPath());
        // 2000 by 1500 scaled to width 1024 gives 1500 × 1024 / 2000 = 768 high, and the original
        // file stays in place.
        assertEquals(1024, copy.outWidth);
        assertEquals(768, copy.outHeight);
        assertTrue(photo.exists());
        MessageData data = data(sent);
        // The server must hold exactly the bytes of the scaled copy, and the stored width must be
        // the copy's.
        assertArrayEquals(Files.readAllBytes(new File(sent.getImgPath()).toPath()), download(data.imageUrl));
        assertEquals(1024, (int) data.imageWidth);
        assertEquals(1, imageBubbles(chat).size());

        // the friend's chat fetches it (API 3) and shows it as a received picture
        closeScreens();
        loginAs(friend, friendToken);
        Activity other = chatWith(me, 0);
        waitFor(() -> imageBubbles(other).size() == 1);
        Message received = rows(me, 0).get(0);
        // sendType 1 marks a received row; the friend's row must point at the same uploaded URL.
        assertEquals(1, (int) received.getSendType());
        assertEquals(data.imageUrl, data(received).imageUrl);
    }

    @Test
    public void aPhotoTakenInAGroupChatIsSentToTheGroup() throws Exception {
        // Creates the group as me with a 64 px avatar; the friend joins it so the group chat has a
        // second member to receive the photo.
        ApiSetGroup create = new ApiSetGroup(ApiSetGroup.ACTION_ADD, "拍照群", "发图", Collections.<Long>emptyList(),
                picture(64, 64).getPath(), null, null, 0);
        assertEquals(0, TestBackend.run(create)[1]);
        long group = create.getGroupId();
        loginAs(friend, friendToken);
        assertEquals(0, TestBackend.run(new ApiJoinGroup(group))[1]);
        loginAs(me, myToken);
        Activity chat = chatWith(group, 1);

        IntentForResult camera = plusMenu(chat, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Row 0 asks the camera app for a capture into an output file, with request code 2.
        assertEquals(2, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs here, so the test writes a 640 by 480 JPEG to the output path itself;
        // the result carries no data, because the photo is the file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Message sent = waitForSent(group, 1);
        assertTrue(sent.getImgPath().startsWith(StoragePaths.imageDir));
        // 640 is under the 1024 limit, so the width stays unchanged.
        assertEquals(640, (int) data(sent).imageWidth);
        assertEquals(1, imageBubbles(chat).size());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must ask the media scanner to index the taken photo's URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1); // the gallery is told of the photo
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(output, scan.getData());

        // the other member's group chat shows it as a received picture
        closeScreens();
        loginAs(friend, friendToken);
        Activity other = chatWith(group, 1);
        waitFor(() -> imageBubbles(other).size() == 1);
        // Group rows include system rows, so the comparison goes through images(), which keeps
        // only picture rows.
        assertEquals(data(sent).imageUrl, data(images(group, 1).get(0)).imageUrl);
    }

    @Test
    public void anUnreadablePickSendsNothingAndAResendOfAGoneFileSaysSo() throws Exception {
        Activity chat = chatWith(friend, 0);
        // a picture the media store has no file for: the preview closes at once
        IntentForResult preview = pickResult(chat, plusMenu(chat, 1),
                Uri.parse("content://media/external/images/media/987654"));
        assertNull(preview.intent.getStringExtra("chat_msg_img_path"));
        Activity previewScreen = screens.start(ChatSendImgActivity.class, preview.intent);
        assertTrue(previewScreen.isFinishing());
        // a file that is no picture (a file URI, as some pickers answer): its send copies nothing
        File notAPicture = File.createTempFile("notes", ".jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes("UTF-8"));
        preview = pickResult(chat, plusMenu(chat, 1), Uri.fromFile(notAPicture));
        previewScreen = screens.start(ChatSendImgActivity.class, preview.intent);
        shadowOf(previewScreen).clickMenuItem(0);
        shadowOf(chat).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(previewScreen).getResultIntent());
        // Gives any background copy a second to finish before checking that no row was stored.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(rows(friend, 0).isEmpty()); // and failMark below finds only the next row

        // a send that failed, whose copy is gone by the time the user taps resend
        String url = NetworkManager.BASE_URL;
        NetworkManager.BASE_URL = "http://127.0.0.1:1";
        File copy = picture(64, 64);
        TestBackend.run(new ApiSendImgMessage(friend, 0, copy.getPath()));
        NetworkManager.BASE_URL = url;
        assertEquals(2, (int) rows(friend, 0).get(0).getStatus());
        // With the file removed, the resend confirmed below must only show the not-found toast and
        // leave the row failed.
        assertTrue(copy.delete());
        View failed = failMark(chat);
        failed.performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bn_alert_positive).performClick();
        assertEquals(chat.getString(R.string.resend_fail_image_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(2, (int) rows(friend, 0).get(0).getStatus());

        // with the file back, resend replaces the failed row with a sent one and drops the copy
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", copy);
        failed.performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bn_alert_positive).performClick();
        Message resent = waitForSent(friend, 0);
        // Still one row: the resend replaced the failed row instead of adding a new one, and the
        // copy it sent from was deleted.
        assertEquals(1, rows(friend, 0).size());
        assertTrue(resent.getImgPath().startsWith(StoragePaths.imageDir));
        assertFalse(copy.exists());
    }

    @Test
    public void anImageBubbleOpensTheChatsPicturesAtItAndLongPressSavesOne() throws Exception {
        List<File> sent = new ArrayList<File>();
        // Sends three slightly different pictures (widths 64, 65 and 66) as me, before the chat
        // opens, so the chat loads them from storage.
        for (int i = 0; i < 3; i++) {
            File file = picture(64 + i, 48);
            sent.add(file);
            assertEquals(0, TestBackend.run(new ApiSendImgMessage(friend, 0, file.getPath()))[1]);
            // Keeps the messages' times distinct, so their order in the chat is fixed.
            Thread.sleep(5); // each picture its own time
        }
        // With its local file gone, the first bubble carries the download URL instead of a path,
        // which the last part of this test saves.
        assertTrue(sent.get(0).delete()); // its bubble shows the download
        Activity chat = chatWith(friend, 0);
        waitFor(() -> imageBubbles(chat).size() == 3);
        // The middle bubble opens the gallery screen, which must show all three pictures with page
        // 1 current.
        imageBubbles(chat).get(1).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatImgGalleryActivity.class.getName(), open.getComponent().getClassName());

        Activity gallery = screens.start(ChatImgGalleryActivity.class, open);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View page = currentPage(pager).findViewById(R.id.img_iv);
        // The gallery page's image view is tagged with the local file it shows.
        assertEquals(sent.get(1).getPath(), page.getTag(R.id.image_path));
        page.performLongClick();
        clickContextItem(gallery.getString(R.string.save));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        // Saving copies the file byte for byte into the public Pictures folder.
        assertArrayEquals(Files.readAllBytes(sent.get(1).toPath()), Files.readAllBytes(saved[0].toPath()));

        // the same from the bubble in the chat
        imageBubbles(chat).get(2).performLongClick();
        clickContextItem(chat.getString(R.string.save));
        assertEquals(2, pictures.listFiles().length);
        View downloaded = imageBubbles(chat).get(0);
        // the download, as Fresco keeps it (its fetch needs native code that Robolectric lacks)
        String url = (String) downloaded.getTag(R.id.image_url);
        byte[] picture = download(url);
        Fresco.getImagePipelineFactory().getMainDiskStorageCache().insert(
                DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url)), out -> out.write(picture));
        downloaded.performLongClick();
        clickContextItem(chat.getString(R.string.save));
        assertEquals(3, pictures.listFiles().length);
        boolean savedIt = false;
        for (File file : pictures.listFiles()) {
            // Saved files have no known names, so the test looks for any one whose bytes equal the
            // download.
            savedIt |= Arrays.equals(picture, Files.readAllBytes(file.toPath()));
        }
        assertTrue(savedIt);
    }

    @Test
    public void thumbnailsKeepTheirRatioUpToTwoToOneAndAreSquareOtherwise() throws Exception {
        View thumb = new View(RuntimeEnvironment.getApplication());
        thumb.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        // side is the thumbnail size the checks are measured against.
        int side = thumb.getResources().getDimensionPixelSize(R.dimen.chat_img_thumb_width);

        // A 250 by 100 picture keeps its ratio: full width side and height 100 × side / 250, that
        // is 0.4 × side.
        ChatBaseItem.adjustThumbSize(thumb, 250, 100, null);
        assertEquals(side, thumb.getLayoutParams().width);
        assertEquals(100 * side / 250, thumb.getLayoutParams().height);
        // 300 by 100 is too wide, so the thumbnail turns square at side by side.
        ChatBaseItem.adjustThumbSize(thumb, 300, 100, null);
        assertEquals(side, thumb.getLayoutParams().height);
        // no size from the server: the local file's
        ChatBaseItem.adjustThumbSize(thumb, 0, 0, picture(60, 90).getPath());
        assertEquals(90 * side / 60, thumb.getLayoutParams().height);
        // With no size and no readable file, the thumbnail falls back to square.
        ChatBaseItem.adjustThumbSize(thumb, 0, 0, "/nonexistent.jpg");
        assertEquals(side, thumb.getLayoutParams().height);
    }

    // ---------------------------------------------------------------- driving the screens

    private Activity chatWith(long talker, int type) {
        // Type 0 opens a one-to-one chat and type 1 a group chat, as the tests use them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chat_talker", talker);
        intent.putExtra("chat_talkertype", type);
        return screens.start(ChatActivity.class, intent);
    }

    /** "+", the picture bubble, then the context menu's row: 0 take a photo, 1 select one. */
    private static IntentForResult plusMenu(Activity chat, int row) {
        chat.findViewById(R.id.camera_btn).performClick();
        // Each tap is followed by a second of main-looper time so the bubble menu and the context
        // menu are showing before the next tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        chat.findViewById(R.id.bubble2_area).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        clickContextItem(chat.getString(row == 0 ? R.string.take_photo : R.string.select_photo));
        // Returns the next activity the chat started for a result, which is the camera or the
        // gallery pick.
        return nextForResult(chat);
    }

    /** The gallery answers with the picture's URI; the chat opens the preview (request 4). */
    private static IntentForResult pickResult(Activity chat, IntentForResult pick, Uri picked) {
        // Hands the chat the pick's answer, after which the chat must have started
        // ChatSendImgActivity with request code 4.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult preview = nextForResult(chat);
        assertEquals(ChatSendImgActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(4, preview.requestCode);
        return preview;
    }

    /** Picks the row with this text in the context menu now showing. */
    private static void clickContextItem(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", dialog);
        // Takes the dialog's standard list if it has one; otherwise it searches the dialog's whole
        // view tree for the first ListView.
        ListView list = (ListView) dialog.findViewById(android.R.id.list) != null
                ? (ListView) dialog.findViewById(android.R.id.list) : findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on their adapter item's toString, which for context menus is the
            // title.
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                // Clicks through performItemClick with a freshly made row view, so the row need
                // not be laid out; the idle afterwards runs what the click posts.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu row " + text);
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The picture views of the chat's rows, top to bottom. */
    private static List<View> imageBubbles(Activity chat) {
        // Lays the list out 4000 px tall so every row is bound, then collects each row's img_iv in
        // order.
        return rowViews(layout((ViewGroup) chat.findViewById(R.id.chatlist_recyclerview), 480, 4000), R.id.img_iv);
    }

    /**
     * Waits until the one picture row is shown, then returns its send-failed mark, which must be
     * visible.
     */
    private static View failMark(Activity chat) {
        waitFor(() -> imageBubbles(chat).size() == 1);
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.chatlist_recyclerview);
        View mark = list.getChildAt(0).findViewById(R.id.sendfail_iv);
        assertEquals(View.VISIBLE, mark.getVisibility());
        return mark;
    }

    private static View currentPage(ViewPager pager) {
        // Lays the pager out so its pages have positions; the page whose left edge equals the
        // scroll offset is the one on screen.
        layout(pager, 480, 800);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no current page");
    }

    // ---------------------------------------------------------------- the data behind them

    private static List<Message> rows(long talker, int type) {
        // Up to 10 stored rows of the conversation with the talker; every check reads these rather
        // than the views.
        return AppFacade.getInstance().getMessageStore().getLatestMessages(talker, type, 10);
    }

    /** The chat's picture rows, latest first (a group's also has its system rows). */
    private static List<Message> images(long talker, int type) {
        List<Message> images = new ArrayList<Message>();
        for (Message row : rows(talker, type)) {
            if ("img".equals(row.getType())) {
                images.add(row);
            }
        }
        return images;
    }

    private static Message waitForSent(long talker, int type) {
        // Waits until the first picture row exists and has status 0, meaning sent.
        waitFor(() -> !images(talker, type).isEmpty() && images(talker, type).get(0).getStatus() == 0);
        return images(talker, type).get(0);
    }

    private static MessageData data(Message message) {
        // Parses the row's JSON data with the app's ObjectMapper, for the image URL and width.
        return MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
    }

    /** The device's media store, as the gallery's content URIs reach it: each picture's file path. */
    public static class Gallery extends ContentProvider {
        private static final Map<String, String> FILES = new HashMap<String, String>();

        static Uri add(File file) {
            String id = String.valueOf(FILES.size() + 1);
            FILES.put(id, file.getPath());
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds only the path, so a caller must ask for exactly one column; an unknown
            // id yields an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = FILES.get(uri.getLastPathSegment());
            if (path != null) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
