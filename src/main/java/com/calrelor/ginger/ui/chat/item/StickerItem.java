/*
 * Binds sticker messages to an animated GifMoveView in one of two modes, chosen by
 * EmojiLogic.isDefaultItem. A dice sticker plays once and then shows three face images. Any other
 * sticker loops, and is downloaded when its movie is not yet available. Each holder owns one
 * StickerCallback, stored in the GIF view's tag and re-pointed at the current holder and message
 * on every bind. The callback writes the last frame index and whether the animation has looped
 * into two static sparse arrays keyed by message id, so that state outlives recycled holders.
 * Download completion returns through the holder itself, registered as a DownloadService listener.
 */
package com.calrelor.ginger.ui.chat.item;

import android.graphics.Movie;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.download.DownloadService;
import com.calrelor.ginger.model.emoji.EmojiLogic;
import com.calrelor.ginger.model.message.Constants;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.gif.GifMoveView;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.GeneralUtils;

public class StickerItem extends ChatBaseItem {
    public static class StickerViewHolder extends ChatBaseViewHolder implements DownloadService.CompletionListener {
        /**
         * These three fields identify the sticker currently bound and are copied from MessageData
         * in bindContent. onComplete uses them to reload the movie, and url also lets it ignore
         * completions meant for an earlier bind.
         */
        public long gifId;
        public int gifType;
        public String url;

        public GifMoveView gifView;
        public ImageView dice1View;
        public ImageView dice2View;
        public ImageView dice3View;

        public ImageView maskView;
        public ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            gifView = (GifMoveView) itemView.findViewById(R.id.img_iv);
            dice1View = (ImageView) itemView.findViewById(R.id.dice1);
            dice2View = (ImageView) itemView.findViewById(R.id.dice2);
            dice3View = (ImageView) itemView.findViewById(R.id.dice3);
            maskView = (ImageView) itemView.findViewById(R.id.mask_iv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);

            // One callback per holder, kept in the view's tag so bindContent can fetch and update
            // it rather than allocate a listener on each bind.
            StickerCallback callback = new StickerCallback();
            gifView.setTag(callback);
        }

        @Override
        public void onComplete(boolean result, String url, String path) {
            LogUtils.debug(LOG_TAG, "on download callback, result:%B, url:%s, path:%s", result, url, path);

            // Ignore results for a url other than the one this holder is bound to now, since the
            // holder may have been reused while downloading.
            if (!GeneralUtils.firstNonEmpty(this.url, "").equals(url)) return;

            // Unregister on success or failure of the current url, so each bind reacts to at most
            // one completion.
            AppFacade.getInstance().getDownloadService().removeListener(this);

            // Ignore failures.
            if (!result) return;
            // The mask and progress bar are null-checked because findViewById returns null when a
            // layout lacks those ids.
            if (this.maskView != null) this.maskView.setVisibility(View.GONE);
            if (this.progressBar != null) this.progressBar.setVisibility(View.GONE);

            // Switches to the animated view and hides the dice faces, then loads the movie now
            // that the download has finished, starting at frame 0.
            this.gifView.setVisibility(View.VISIBLE);
            this.dice1View.setVisibility(View.GONE);
            this.dice2View.setVisibility(View.GONE);
            this.dice3View.setVisibility(View.GONE);

            Movie gif = EmojiLogic.getEmojiMovie(
                    this.gifView.getContext(), this.gifId, this.gifType, this.url);
            this.gifView.setMovie(gif, 0);
        }
    }

    /**
     * Static, so shared by every StickerItem and subclass: the last frame each message's animation
     * reached, keyed by message id cast to int. Ids beyond the int range wrap; for example,
     * 4294967297 and 1 both map to key 1.
     */
    private static SparseIntArray frameIndexes = new SparseIntArray();
    /**
     * Messages whose animation has completed a loop; bindContent checks this for dice stickers so
     * it can show the faces at once instead of replaying the roll.
     */
    private static SparseBooleanArray playedMessages = new SparseBooleanArray();

    /**
     * Receives GifMoveView events. Its fields are rewritten on every bind, so it reports for
     * whichever message the holder currently shows.
     */
    private static class StickerCallback implements GifMoveView.GifMoveListener {
        public StickerViewHolder holder;
        public int messageId;
        public boolean singleLoop;

        @Override
        public void onMovieStart() {
            return;
        }

        @Override
        public void onFrame(int index) {
            // Saved on every frame so a later bind of the same message can pass it back to
            // setMovie.
            frameIndexes.put(messageId, index);
        }

        @Override
        public void onLoop(int loop) {

            // a dice sticker plays once, then shows the rolled faces
            if (this.singleLoop) {
                this.holder.gifView.setVisibility(View.GONE);
                this.holder.dice1View.setVisibility(View.VISIBLE);
                this.holder.dice2View.setVisibility(View.VISIBLE);
                this.holder.dice3View.setVisibility(View.VISIBLE);
            }

            // Set for every sticker type, though bindContent reads it only in the dice branch.
            playedMessages.put(messageId, true);
        }
    }

    private static final String LOG_TAG = "Ginger.ChatSticker";

    /**
     * Expects a StickerViewHolder. The holder fields and the callback are updated before any view
     * changes, so animation and download callbacks from this point on refer to this message and
     * not the holder's previous one.
     */
    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        LogUtils.verbose(LOG_TAG, "onBindViewHolder!!! %s", data.content);
        StickerViewHolder viewHolder = (StickerViewHolder) holder;

        viewHolder.gifId = data.gifGid;
        viewHolder.gifType = data.gifIid;
        viewHolder.url = data.gifUrl;

        StickerCallback callback = (StickerCallback) viewHolder.gifView.getTag();
        callback.holder = viewHolder;
        callback.messageId = (int) message.getId().longValue();

        viewHolder.gifView.setCallback(callback);

        Movie gif = null;
        int frameIndex;

        // Dice branch: loop count 1 with singleLoop set, so onLoop swaps the animation for the
        // three face images.
        if (EmojiLogic.isDefaultItem(data.gifGid, data.gifIid)) {
            callback.singleLoop = true;
            viewHolder.gifView.setLoopCount(1);
            // faces holds three drawable resource ids derived from the message text; a null result
            // gives every face the app icon.
            int[] faces = EmojiLogic.parseDiceFaces(data.content);

            if (faces == null) {
                viewHolder.dice1View.setImageResource(R.drawable.app_icon);
                viewHolder.dice2View.setImageResource(R.drawable.app_icon);
                viewHolder.dice3View.setImageResource(R.drawable.app_icon);
            } else {
                viewHolder.dice1View.setImageResource(faces[0]);
                viewHolder.dice2View.setImageResource(faces[1]);
                viewHolder.dice3View.setImageResource(faces[2]);
            }

            // A roll that has already played skips the animation and sets no movie, so scrolling
            // back shows the result instead of rolling again.
            boolean played = playedMessages.get(callback.messageId, false);

            if (played) {
                viewHolder.gifView.setVisibility(View.GONE);
                viewHolder.dice1View.setVisibility(View.VISIBLE);
                viewHolder.dice2View.setVisibility(View.VISIBLE);
                viewHolder.dice3View.setVisibility(View.VISIBLE);
                if (viewHolder.maskView != null) viewHolder.maskView.setVisibility(View.GONE);
                if (viewHolder.progressBar != null) viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.gifView.setVisibility(View.VISIBLE);
                viewHolder.dice1View.setVisibility(View.GONE);
                viewHolder.dice2View.setVisibility(View.GONE);
                viewHolder.dice3View.setVisibility(View.GONE);
                if (viewHolder.maskView != null) viewHolder.maskView.setVisibility(View.GONE);
                if (viewHolder.progressBar != null) viewHolder.progressBar.setVisibility(View.GONE);

                // Resumes from the last recorded frame, except while the message is still sending,
                // when it is held paused at frame 0.
                frameIndex = frameIndexes.get(callback.messageId, 0);

                if (message.getStatus() == Constants.Codes.STATE_SENDING) {
                    frameIndex = 0;
                    viewHolder.gifView.setPaused(true);
                } else {
                    viewHolder.gifView.setPaused(false);
                }

                gif = EmojiLogic.getEmojiMovie(
                        viewHolder.gifView.getContext(), data.gifGid, data.gifIid, data.gifUrl);

                viewHolder.gifView.setMovie(gif, frameIndex);
            }
        } else {
            // Ordinary sticker: loop count -1 instead of 1, and with singleLoop false, onLoop
            // never swaps in the dice views.
            callback.singleLoop = false;
            viewHolder.gifView.setLoopCount(-1);
            viewHolder.gifView.setVisibility(View.VISIBLE);
            viewHolder.dice1View.setVisibility(View.GONE);
            viewHolder.dice2View.setVisibility(View.GONE);
            viewHolder.dice3View.setVisibility(View.GONE);

            frameIndex = frameIndexes.get(callback.messageId, 0);

            if (message.getStatus() == Constants.Codes.STATE_SENDING) {
                viewHolder.gifView.setPaused(true);
            } else {
                viewHolder.gifView.setPaused(false);
                frameIndex = 0;
            }

            gif = EmojiLogic.getEmojiMovie(
                    viewHolder.gifView.getContext(), data.gifGid, data.gifIid, data.gifUrl);

            LogUtils.error(LOG_TAG, "movie null:" + (gif == null) + "  msgId:" + message.getId());

            viewHolder.gifView.setMovie(gif, frameIndex);

            // A null movie with a non-empty URL means the file must be fetched. The code shows the
            // mask and spinner, registers this holder, then starts the download; onComplete hides
            // them and loads the movie. Adding the listener before calling download means any
            // completion already finds this holder registered.
            if (gif == null && !TextUtils.isEmpty(data.gifUrl)) {
                if (viewHolder.maskView != null) viewHolder.maskView.setVisibility(View.VISIBLE);
                if (viewHolder.progressBar != null) viewHolder.progressBar.setVisibility(View.VISIBLE);
                AppFacade.getInstance().getDownloadService().addListener(viewHolder);
                AppFacade.getInstance().getDownloadService().download(
                        data.gifUrl, EmojiLogic.getCachedFilePath(data.gifGid, data.gifIid, data.gifUrl));
            } else {
                // Either the movie is available, or there is no URL to fetch and the view keeps a
                // null movie; neither case shows the loading overlay.
                if (viewHolder.maskView != null) viewHolder.maskView.setVisibility(View.GONE);
                if (viewHolder.progressBar != null) viewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        StickerViewHolder holder = new StickerViewHolder(parent);
        return holder;
    }
}
