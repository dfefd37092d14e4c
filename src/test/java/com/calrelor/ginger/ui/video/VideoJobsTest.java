/*
 * Each test starts from twoFriendsSignedInAsMe, which starts TestBackend, registers two accounts,
 * makes them friends from both sides and registers a back camera as id 0 and a front camera as id
 * 1; closeScreens then closes every screen the test started. Robolectric only records started
 * activities, so the tests start each screen themselves through Screens and hand results back with
 * receiveResult. They use waitFor for background uploads, downloads and API calls. The talker's
 * side goes straight to the backend over HTTP through talkerSendsAVideo and comment, while follow
 * writes comment memos into the app's own store. The helpers record and playing call mediaHolds
 * before a screen reads a file, because the media shadows know only what has been registered for
 * that path.
 */
package com.calrelor.ginger.ui.video;

import static com.calrelor.ginger.Screens.download;
import static com.calrelor.ginger.Screens.layout;
import static com.calrelor.ginger.Screens.nextForResult;
import static com.calrelor.ginger.Screens.rowViews;
import static com.calrelor.ginger.Screens.text;
import static com.calrelor.ginger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.Screens;
import com.calrelor.ginger.TestBackend;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.CommonConfig.CommonConfigKey;
import com.calrelor.ginger.model.conversation.ConversationFlags;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.model.dao.VideoCommentMemo;
import com.calrelor.ginger.model.dao.VideoInfo;
import com.calrelor.ginger.model.task.VideoLogic;
import com.calrelor.ginger.network.NetworkManager;
import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.StubActivity;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video jobs from a chat against the backend stand-in: record, preview and send; play a
 * video bubble with its bullet comments; comment on it; be told of new comments. Robolectric's
 * camera, media recorder, media player and metadata retriever stand for the device's: the test
 * writes the file the recorder would write and tells the media classes what the file holds.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Tracks every activity a test starts so that closeScreens can close them all after the test.
     */
    private final Screens screens = new Screens();
    private Screens.Account talkerAccount;
    /**
     * Server ids of the two registered accounts, used as chat targets and compared with intent
     * extras.
     */
    private long talker;
    private long me;

    @Before
    public void twoFriendsSignedInAsMe() throws Exception {
        TestBackend.start();
        AppFacade.getInstance().getSettings().putCommValue(CommonConfigKey.COMM_LAST_VERSION_NAME, "1.5.5");
        talkerAccount = Screens.register(0);
        talker = talkerAccount.id;
        Screens.Account mine = Screens.register(1);
        me = mine.id;
        // A friendship is made from both sides: each account posts MakeFriends naming the other.
        Screens.post(talkerAccount, "/User/MakeFriends/", "{\"user_id\":" + me + "}");
        Screens.post(mine, "/User/MakeFriends/", "{\"user_id\":" + talker + "}");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera ids matter: the recording test expects id 0 (back) to open first and id 1 (front)
        // after the switch button.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    @Test
    public void recordPreviewAndSendAVideoInAChat() throws Exception {
        ChatActivity chat = chat();
        // The camera button opens a panel; bubble3_area then starts the recorder for a result with
        // request code 3.
        chat.findViewById(R.id.camera_btn).performClick();
        chat.findViewById(R.id.bubble3_area).performClick();
        ShadowActivity.IntentForResult recording = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VideoRecorderActivity.class.getName(), recording.intent.getComponent().getClassName());
        assertEquals(3, recording.requestCode);
        VideoRecorderActivity recorder = screens.start(VideoRecorderActivity.class, recording.intent);
        TextureView surface = (TextureView) recorder.findViewById(R.id.surface_view);
        // No real surface ever appears, so the listener is called by hand with a 480x640 surface;
        // only then does the recorder open camera 0.
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0);
        // right_btn switches cameras, seen as the last opened camera id changing from 0 to 1.
        recorder.findViewById(R.id.right_btn).performClick();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1);

        // a first take, cancelled in the preview: asked, then back to recording
        Intent preview = record(recorder);
        VideoPreviewActivity previewScreen = screens.start(VideoPreviewActivity.class, preview);
        previewScreen.findViewById(R.id.left_btn).performClick();
        assertEquals(recorder.getString(R.string.video_cancel_tips), dialogText(R.id.alert_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_alert_positive).performClick();
        assertTrue(previewScreen.isFinishing());
        // The preview's result is passed back by hand; after a cancelled take the record button
        // and top bar must show again.
        shadowOf(recorder).receiveResult(preview, shadowOf(previewScreen).getResultCode(), null);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.video_ctrl_btn).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.topbar).getVisibility());

        // a second take, sent
        preview = record(recorder);
        // Kept so the path can later be matched against the path of the stored VideoInfo.
        String path = preview.getStringExtra("intent_video_path");
        previewScreen = screens.start(VideoPreviewActivity.class, preview);
        previewScreen.findViewById(R.id.right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(previewScreen).getResultCode());
        shadowOf(recorder).receiveResult(preview, Activity.RESULT_OK, null);
        assertTrue(recorder.isFinishing());
        // The default of -1 makes a missing extra fail the lookup instead of matching a real row.
        long localId = shadowOf(recorder).getResultIntent().getLongExtra("intent_video_local_id", -1);
        assertEquals(path, VideoLogic.getVideoPath(AppFacade.getInstance().getVideoInfoStore().getByLocalId(localId)));

        // Handing the recorder's result to the chat as the answer to request 3 is what starts the
        // upload.
        shadowOf(chat).receiveResult(recording.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        // The null check runs first, since unboxing a null server id for the comparison with 0
        // would throw.
        waitFor(() -> store(localId).getVideoSvrId() != null && store(localId).getVideoSvrId() > 0);
        VideoInfo sent = store(localId);
        assertTrue(new File(VideoLogic.getCoverPath(path)).exists());
        // 4096 is the number of bytes record wrote, so the backend holds exactly the recorded
        // file.
        assertEquals(4096, download(sent.getVideoUrl()).length);
        assertEquals(1, bubbles(chat, R.id.img_iv).size());
        // the talker's side gets it as a video message
        JsonNode messages = AppFacade.getInstance().getObjectMapper().readTree(Screens.call(talkerAccount,
                "/Message/GetNewMessage/", "{\"target\":" + me + ",\"target_type\":\"user\",\"last_message_id\":0}"))
                .path("data").path("messages");
        // The last message in the list is the newest, which must be the video just sent, with its
        // v_id equal to the server id.
        JsonNode received = messages.get(messages.size() - 1);
        assertEquals("video", received.path("type").asText());
        assertEquals((long) sent.getVideoSvrId(), received.path("data").path("v_id").asLong());
    }

    @Test
    public void aVideoBubbleDownloadsThenPlaysWithItsCommentsByTime() throws Exception {
        long video = talkerSendsAVideo();
        // Show times are in milliseconds: the first comment belongs at 0 and the second at 1.5 s
        // into the clip.
        comment(talkerAccount, video, "前排", 0);
        comment(talkerAccount, video, "后来", 1500);
        ChatActivity chat = chat();
        waitFor(() -> bubbles(chat, R.id.img_iv).size() == 1);
        bubbles(chat, R.id.img_iv).get(0).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getLongExtra("intent_video_svr_id", -1));
        assertEquals(talker, play.getLongExtra("intent_talker_id", -1));

        VideoPlayerActivity player = playing(play);
        // The tips text reads 100% once the download has finished.
        assertEquals("100%", ((TextView) player.findViewById(R.id.tips_tv)).getText().toString());
        // After 300 ms only the comment with show time 0 is due; after a further 1300 ms (1600 ms
        // in all, past 1500) the second one also shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("前排"), shownComments(player));
        View shown = ((ViewGroup) player.findViewById(R.id.video_container)).getChildAt(0);
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.cancel_btn).getVisibility()); // only a placed one has them
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.ok_btn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(shownComments(player).contains("后来"));
    }

    @Test
    public void theMaskTakesAPlacedCommentAndItsButtonsHideShareAndClose() throws Exception {
        long video = talkerSendsAVideo();
        ChatActivity chat = chat();
        waitFor(() -> bubbles(chat, R.id.img_iv).size() == 1);
        bubbles(chat, R.id.img_iv).get(0).performClick();
        VideoPlayerActivity player = playing(shadowOf(chat).getNextStartedActivity());
        VideoMask mask = (VideoMask) player.findViewById(R.id.video_mask);

        // an empty comment is refused: the input closes and the edit ends
        mask.performClick();
        ShadowActivity.IntentForResult input = shadowOf(player).getNextStartedActivityForResult();
        VideoCommentInputActivity typing = screens.start(VideoCommentInputActivity.class, input.intent);
        typing.findViewById(R.id.ctrl_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(typing).getResultCode());
        shadowOf(player).receiveResult(input.intent, Activity.RESULT_CANCELED, null);
        assertFalse(mask.isInEdit());

        mask.performClick();
        input = shadowOf(player).getNextStartedActivityForResult();
        typing = screens.start(VideoCommentInputActivity.class, input.intent);
        ((EditText) typing.findViewById(R.id.input_edittext)).setText("好看");
        // Once text is entered, ctrl_btn's label becomes the ok string.
        assertEquals(typing.getString(R.string.ok), ((TextView) typing.findViewById(R.id.ctrl_btn)).getText().toString());
        typing.findViewById(R.id.ctrl_btn).performClick();
        shadowOf(player).receiveResult(input.intent, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        // The typed comment appears as a placed view inside the mask, with its own OK button to
        // confirm it.
        View placed = mask.findViewById(R.id.video_comment);
        assertEquals(View.VISIBLE, placed.getVisibility());
        assertEquals("好看", ((TextView) placed.findViewById(R.id.comment_content_tv)).getText().toString());
        assertEquals(View.VISIBLE, placed.findViewById(R.id.ok_btn).getVisibility());
        placed.findViewById(R.id.ok_btn).performClick();
        // Waits until the locally stored comment with this content has a server comment id,
        // meaning the post reached the backend.
        waitFor(() -> posted(video, "好看") != null && posted(video, "好看").getCommentId() != null);
        assertEquals(Long.valueOf(me), posted(video, "好看").getUserId());
        // Posting also writes a comment memo for the video, the record that the new-comment check
        // later relies on.
        assertNotNull(AppFacade.getInstance().getVideoCommentMemoStore().getByVideoId(video));
        // The talker's own query to the backend must return the new content.
        assertTrue(AppFacade.getInstance().getObjectMapper().readTree(Screens.call(talkerAccount, "/Comment/GetVideoComment/",
                "{\"video_list\":[{\"video_id\":" + video + ",\"create_time\":0}]}")).toString()
                .contains("\"content\":\"好看\""));
        assertTrue(shownComments(player).contains("好看"));

        // comment_show_btn toggles the comments: hidden ones stay hidden across a loop, since 4000
        // ms outlasts the 3000 ms clip, and they show again on the next loop once re-enabled.
        player.findViewById(R.id.comment_show_btn).performClick();
        assertTrue(shownComments(player).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000)); // the 3 s clip ends and loops
        assertTrue(shownComments(player).isEmpty());
        player.findViewById(R.id.comment_show_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(shownComments(player).contains("好看"));

        player.findViewById(R.id.share_btn).performClick();
        // The share URL must carry the video id and the talker as gid; the URL itself is the
        // assertion's message on failure.
        assertTrue(sharedUrl(), sharedUrl().startsWith("http://share.app.example/video.html?vid=" + video + "&gid=" + talker + "&un="));

        player.findViewById(R.id.close_btn).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void newCommentsOnTheFourthVideoIFollowFlagTheChatAndItsEntranceOpensThePlayer() throws Exception {
        long video = talkerSendsAVideo();
        // Three more videos, so that one new-comment check cannot cover all four memos.
        long[] later = {talkerSendsAVideo(), talkerSendsAVideo(), talkerSendsAVideo()};
        ChatActivity chat = chat();
        waitFor(() -> bubbles(chat, R.id.img_iv).size() == 4);
        // I commented on all four some minutes ago, on this one first
        follow(video, 4);
        for (long v : later) {
            follow(v, 3);
        }
        comment(talkerAccount, video, "回复你", 0);

        // a check takes three videos; the next resume checks the fourth
        screens.next(screens.start(StubActivity.class, new Intent()), HomeTabActivity.class);
        waitFor(() -> AppFacade.getInstance().getApiQueue().getRunningCount() == 0);
        screens.next(screens.start(StubActivity.class, new Intent()), HomeTabActivity.class);
        // Flag 1 on the talker's conversation (type 0) marks that a followed video has new
        // comments.
        waitFor(() -> ConversationFlags.hasFlag(
                AppFacade.getInstance().getConversationStore().getConversation(talker, 0), 1));

        ChatActivity again = chat();
        // The chat opened afterwards shows the video entrance, which opens the player on the
        // commented video.
        View entrance = again.findViewById(R.id.video_entrance);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        Intent play = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getLongExtra("intent_video_svr_id", -1));
        assertEquals(talker, play.getLongExtra("intent_talker_id", -1));
        assertEquals(0, play.getIntExtra("intent_talker_type", -1));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void aTakeUnderTwoSecondsIsRefusedAndClosingDropsTheReservedVideo() throws Exception {
        // Started with an empty intent, with no chat behind it.
        VideoRecorderActivity recorder = screens.start(VideoRecorderActivity.class, new Intent());
        TextureView surface = (TextureView) recorder.findViewById(R.id.surface_view);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        // The first click starts recording and hides the top bar; the immediate second click stops
        // a take well under the 2 s minimum.
        recorder.findViewById(R.id.video_ctrl_btn).performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.topbar).getVisibility());
        recorder.findViewById(R.id.video_ctrl_btn).performClick();
        assertEquals(recorder.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.topbar).getVisibility());
        // The fragment's private recording field is read by reflection; stopping finishes
        // asynchronously, hence the wait.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(fragment(recorder), "recording"));
        assertNull(shadowOf(recorder).getNextStartedActivity());

        // The fragment stores a VideoInfo row when recording starts; closing the recorder without
        // a usable take must delete that row.
        VideoInfo reserved = ReflectionHelpers.getField(fragment(recorder), "videoInfo");
        assertNotNull(store(reserved.getId()));
        recorder.findViewById(R.id.left_btn).performClick();
        assertTrue(recorder.isFinishing());
        screens.closeLast();
        assertNull(store(reserved.getId()));
    }

    @Test
    public void aTakeOver5MbIsSentOnlyOnceConfirmedAndAMissingFileClosesThePreview() throws Exception {
        // setLength gives a 6 MB file without writing any content.
        File big = File.createTempFile("take", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(6 * 1024 * 1024);
        }
        VideoPreviewActivity preview = screens.start(VideoPreviewActivity.class,
                new Intent().putExtra("intent_video_path", big.getPath()));
        preview.findViewById(R.id.right_btn).performClick();
        // The size in the dialog is in MB: 6 * 1024 * 1024 bytes gives 6.0.
        assertEquals(preview.getString(R.string.video_length_check, 6f), dialogText(R.id.alert_message));
        // The negative button keeps the preview open and nothing is sent; the positive one sends
        // with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_alert_negtive).performClick();
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_alert_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // A path with no file behind it makes the preview finish at once.
        VideoPreviewActivity gone = screens.start(VideoPreviewActivity.class,
                new Intent().putExtra("intent_video_path", big.getPath() + ".gone"));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void aFailedDownloadShowsTheMessageAndAnUnknownVideoClosesThePlayer() throws Exception {
        // A stored VideoInfo whose URL the test expects to fail to download.
        VideoInfo lost = new VideoInfo();
        lost.setVideoSvrId(987654L);
        lost.setVideoUrl(NetworkManager.BASE_URL + "/files/missing.mp4");
        lost.setVideoWidth(640);
        lost.setVideoHeight(480);
        AppFacade.getInstance().getVideoInfoStore().insertOrUpdate(lost);
        VideoPlayerActivity player = screens.start(VideoPlayerActivity.class, new Intent()
                .putExtra("intent_talker_id", talker).putExtra("intent_talker_type", 0)
                .putExtra("intent_video_svr_id", 987654L));
        String failed = player.getString(R.string.download_fail);
        waitFor(() -> failed.equals(((TextView) player.findViewById(R.id.tips_tv)).getText().toString()));
        // After the failure the download background is hidden and only the failure text remains.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.down_bg).getVisibility());

        // A server id with no stored VideoInfo makes the player finish at once.
        VideoPlayerActivity unknown = screens.start(VideoPlayerActivity.class, new Intent()
                .putExtra("intent_video_svr_id", 123456789L));
        assertTrue(unknown.isFinishing());
    }

    // ---------------------------------------------------------------- driving the screens

    private ChatActivity chat() {
        // Talker type 0 is the same value the player's intent is later expected to carry.
        return screens.start(ChatActivity.class, new Intent()
                .putExtra("chat_talker", talker).putExtra("chat_talkertype", 0));
    }

    /** Records a take of over 2 s (the test writes what the device's recorder would) and returns the preview's intent. */
    private Intent record(VideoRecorderActivity recorder) throws Exception {
        // The first click starts recording; the real sleep of 2100 ms passes the 2 s minimum that
        // the short-take test shows being refused.
        recorder.findViewById(R.id.video_ctrl_btn).performClick();
        Thread.sleep(2100);
        // The file path is read from the fragment's private field, and the test writes the 4096
        // bytes there itself.
        String path = ReflectionHelpers.getField(fragment(recorder), "videoPath");
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(new byte[4096]);
        }
        // Registered before stopping, since stopping leads to the preview and cover, which read
        // this file.
        mediaHolds(path);
        // The second click stops the take and starts the preview for a result with the file's
        // path.
        recorder.findViewById(R.id.video_ctrl_btn).performClick();
        ShadowActivity.IntentForResult preview = nextForResult(recorder);
        assertEquals(VideoPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(path, preview.intent.getStringExtra("intent_video_path"));
        return preview.intent;
    }

    /** Starts the player, lets the device's display come up, and waits for the download and playback. */
    private VideoPlayerActivity playing(Intent play) {
        long svrId = play.getLongExtra("intent_video_svr_id", -1);
        // The video must already be stored by server id (the chat loads it with the bubble) so its
        // local path can be registered before the player reads it.
        mediaHolds(VideoLogic.getVideoPath(AppFacade.getInstance().getVideoInfoStore().getBySvrId(svrId)));
        VideoPlayerActivity player = screens.start(VideoPlayerActivity.class, play);
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surface_view);
        // The fake holder never creates a surface itself, so every registered callback is told the
        // surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // downloading_area goes away once the download is done; idling the main looper then runs
        // the playback work posted to it.
        waitFor(() -> player.findViewById(R.id.downloading_area).getVisibility() == View.GONE);
        ShadowLooper.idleMainLooper();
        return player;
    }

    /** What the device's media framework reads from a 3 s clip at this path (the thumbnail maker opens it by its absolute path). */
    private static void mediaHolds(String path) {
        // The media player learns a duration of 3000 ms and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The metadata retriever shadow is keyed by the absolute path, which is what the thumbnail
        // maker passes.
        path = new File(path).getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // One frame at 1500000 µs, the middle of the 3 s clip, as a 320x240 bitmap matching the
        // registered size.
        ShadowMediaMetadataRetriever.addFrame(path, 1500000L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
    }

    private static VideoRecorderFragment fragment(VideoRecorderActivity recorder) {
        // The recorder screen puts its fragment straight into android.R.id.content.
        return (VideoRecorderFragment) recorder.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static VideoInfo store(long localId) {
        return AppFacade.getInstance().getVideoInfoStore().getByLocalId(localId);
    }

    private static VideoCommentInfo posted(long video, String content) {
        // Returns the first stored comment on the video with this exact content, or null, which is
        // why callers test for null first.
        for (VideoCommentInfo comment : AppFacade.getInstance().getVideoCommentInfoStore().getCommentsByVideoId(video)) {
            if (content.equals(comment.getContent())) {
                return comment;
            }
        }
        return null;
    }

    /** The texts of the bullet comments on screen now (views shrunk to nothing are gone). */
    private static List<String> shownComments(Activity player) {
        List<String> shown = new ArrayList<String>();
        ViewGroup container = (ViewGroup) player.findViewById(R.id.video_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View comment = container.getChildAt(i);
            // Comments whose horizontal scale is 0 are left out, since those are not shown.
            if (comment.getScaleX() > 0) {
                shown.add(((TextView) comment.findViewById(R.id.comment_content_tv)).getText().toString());
            }
        }
        return shown;
    }

    /** The URL the share board was given for WeChat (every platform gets the same). */
    private static String sharedUrl() {
        // The share service keeps its content per platform in the private shareMedia map, read by
        // reflection.
        Map<Class<?>, Object> media = ReflectionHelpers.getField(
                UMServiceFactory.getUMSocialService("com.umeng.share"), "shareMedia");
        for (Object content : media.values()) {
            if (content instanceof BaseShareContent) {
                return ReflectionHelpers.getField(content, "targetUrl");
            }
        }
        // An empty string when no share content exists, so the startsWith assertion fails with
        // that empty URL as its message.
        return "";
    }

    /** The views with this id in the chat's laid-out rows. */
    private static List<View> bubbles(Activity chat, int id) {
        // The list is laid out at 1080x1920 by hand, so its rows are created and bound before
        // their views are searched.
        return rowViews(layout((RecyclerView) chat.findViewById(R.id.chatlist_recyclerview), 1080, 1920), id);
    }

    private static String dialogText(int id) {
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    // ---------------------------------------------------------------- the talker, straight at the stand-in

    /** The talker sends me a video (a 4 KB file and a cover); returns its server id. */
    private long talkerSendsAVideo() throws Exception {
        // A boundary made from nanoTime will not appear in the parts' bytes.
        String boundary = "talker" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The data part carries the talker's x_auth as id and token separated by a colon, plus the
        // target and the video and cover sizes.
        part(body, boundary, "data", null, ("{\"header\":{\"x_auth\":\"" + talker + ":" + talkerAccount.token + "\"},\"target\":" + me
                + ",\"target_type\":\"user\",\"video_width\":640,\"video_height\":480,\"t_w\":320,\"t_h\":240}")
                .getBytes(StandardCharsets.UTF_8));
        // A 4096-byte video and a 64-byte cover, then the closing boundary ending in two dashes.
        part(body, boundary, "file", "v.mp4", new byte[4096]);
        part(body, boundary, "file1", "v.jpg", new byte[64]);
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        String reply = send("/Message/SendVideoMessage/", "multipart/form-data; boundary=" + boundary,
                body.toByteArray());
        // The v_id is pulled from the raw reply with a regex; the assertion prints the whole reply
        // when it is missing.
        Matcher id = Pattern.compile("\"v_id\":(\\d+)").matcher(reply);
        assertTrue(reply, id.find());
        return Long.parseLong(id.group(1));
    }

    private static void part(ByteArrayOutputStream body, String boundary, String name, String file, byte[] content)
            throws Exception {
        // Only file parts get a filename; the blank line ends the part's headers before the
        // content bytes.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A memo of my comment on the talker's video, last checked this many minutes ago. */
    private void follow(long video, int minutes) {
        VideoCommentMemo memo = new VideoCommentMemo();
        memo.setVideoSvrId(video);
        memo.setTalkerId(talker);
        memo.setTalkerType(0);
        // With minutes of 3 or 4 the int product (at most 240000) stays far from overflow.
        memo.setCheckTime(System.currentTimeMillis() - minutes * 60 * 1000);
        AppFacade.getInstance().getVideoCommentMemoStore().insertOrUpdate(memo);
    }

    private static void comment(Screens.Account as, long video, String content, long showTime) throws Exception {
        // Every comment is placed at x 0.2 and y 0.3 and is due at showTime milliseconds.
        Screens.post(as, "/Comment/CommentVideo/", "{\"video_id\":" + video + ",\"x\":0.2,\"y\":0.3,\"content\":\""
                + content + "\",\"show_time\":" + showTime + "}");
    }

    private static String send(String path, String type, byte[] body) throws Exception {
        // A raw POST, used because the multipart body is built by hand.
        HttpURLConnection http = (HttpURLConnection) new URL(NetworkManager.BASE_URL + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", type);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body);
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole reply body one token, so next returns all of it.
            return in.useDelimiter("\\A").next();
        }
    }
}
