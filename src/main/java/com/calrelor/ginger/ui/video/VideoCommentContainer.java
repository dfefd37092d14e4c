/*
 * Overlays timed video comments on a FrameLayout. loadComments fills the sorted comment list for
 * one video. Each call to setCurrentTime with the playback position runs scheduleComments while
 * playing. That pass collects comments whose showTime lies within 200 ms of the position into a
 * pending list, then shows them while fewer than 20 views are active. A shown view either scales
 * in over its remaining delay and, through ShowAnimatorListener, posts a DismissRunnable, or
 * appears at once with the runnable posted. After 1500 ms the runnable scales it out and moves its
 * reference from activeViews to cachedViews, where getCommentView reuses it. shownIndices stops
 * one comment being shown twice, and setPlaying(false) hides every active view at once.
 */
package com.calrelor.ginger.ui.video;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.calrelor.ginger.R;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoCommentInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VideoCommentContainer extends FrameLayout {

    private static final String logTag = "Ginger.VideoCommentContainer";

    private int                     scanIndex           = 0;
    /**
     * The latest playback position, in the same milliseconds that the delays passed to setDuration
     * use.
     */
    private long                    currentTime         = 0;
    /**
     * Starts true, so setCurrentTime schedules comments until setPlaying(false) is called.
     */
    private boolean                 playing             = true;
    /**
     * addComment keeps this ordered by showTime; loadComments takes the order the store returns.
     */
    private List<VideoCommentInfo>  comments            = new ArrayList<>();
    /**
     * Rebuilt on every scheduling pass; its order decides which comments win the free slots.
     */
    private List<PendingComment>    pendingComments     = new ArrayList<>();
    /**
     * Keys are positions in comments, so every insertion into comments must shift them.
     */
    private SparseBooleanArray      shownIndices        = new SparseBooleanArray();
    /**
     * Weak references to views that are visible or scaling in; their count caps how many new
     * comments a pass may show.
     */
    private List<WeakReference<VideoCommentView>> activeViews = new LinkedList<>();
    /**
     * References to hidden views that getCommentView hands out again before inflating new ones.
     */
    private List<WeakReference<VideoCommentView>> cachedViews = new LinkedList<>();

    public VideoCommentContainer(Context context) {
        super(context);
    }

    public VideoCommentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCommentContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the comments and forgets the active views and shown marks; cached views are kept
     * for reuse.
     */
    public void loadComments(long videoId) {
        List<VideoCommentInfo> cs = AppFacade.getInstance().getVideoCommentInfoStore().getCommentsByVideoId(videoId);
        comments.clear();
        comments.addAll(cs);
        LogUtils.info(logTag, "init video comment, videoSvrId %d, size %d", videoId, cs.size());

        activeViews.clear();
        shownIndices.clear();
    }

    /**
     * Pausing hides all active comments at once; resuming shows nothing until the next
     * setCurrentTime.
     */
    public void setPlaying(boolean play) {
        this.playing = play;
        if (!playing) {
            hideActiveComments();
        }
    }

    public void setCurrentTime(long time) {
        this.currentTime = time;
        if (playing) {
            scheduleComments();
        }
    }

    /**
     * Clears every shown mark so comments can be shown again on later passes.
     */
    public void reset() {
        this.scanIndex = 0;
        shownIndices.clear();
    }

    public void addComment(VideoCommentInfo info) {
        if (info != null) {
            // The insert position comes after every comment with an equal or earlier showTime; for
            // showTimes 100, 200, 200, 300 a new 200 goes in at index 3.
            int idx = 0;
            for (VideoCommentInfo cinfo : comments) {
                if (cinfo.getShowTime() <= info.getShowTime()) {
                    ++idx;
                } else {
                    break;
                }
            }
            comments.add(idx, info);
            // Marks at or after the insert position move up by one so they still point at the same
            // comment; key 3 becomes 4, key 2 stays 2.
            SparseBooleanArray shifted = new SparseBooleanArray();
            for (int i = 0; i < shownIndices.size(); i++) {
                int key = shownIndices.keyAt(i);
                shifted.put(key >= idx ? key + 1 : key, shownIndices.valueAt(i));
            }
            shownIndices = shifted;
            LogUtils.info(logTag, "add comment, insertIndex %d, infos size %d, show %B", idx, comments.size(), playing);
            if (playing) {
                scheduleComments();
            }
        }
    }

    /**************************** Private Methods ****************************/
    private void insertPending(int index, VideoCommentInfo comment, long delay) {
        boolean done = false;
        int pIndex = 0;
        while (pIndex < pendingComments.size()) {
            PendingComment cmp = pendingComments.get(pIndex);
            if (comment.getUserId() == AppFacade.getInstance().getLoginUserId() && !comment.getUserId().equals(cmp.info.getUserId())) {
                PendingComment pend = new PendingComment();
                pend.info = comment;
                pend.delay = delay;
                pend.index = index;
                pendingComments.add(pIndex, pend);
                done = true;
                break;
            }
            if (comment.getCreateTime() < cmp.info.getCreateTime()) {
                ++pIndex;
            } else {
                PendingComment pend = new PendingComment();
                pend.info = comment;
                pend.delay = delay;
                pend.index = index;
                pendingComments.add(pIndex, pend);
                done = true;
                break;
            }
        }
        if (!done) {
            PendingComment pend = new PendingComment();
            pend.info = comment;
            pend.delay = delay;
            pend.index = index;
            pendingComments.add(pend);
        }
    }

    /**
     * The loop runs from scanIndex through every unshown comment. With currentTime 1000, a
     * showTime of 1150 is queued with delay 150 and a showTime of 900 with delay 0. A showTime of
     * 700 is skipped, being 300 ms late, and the first showTime of 1300 or more ends the loop.
     */
    private void scheduleComments() {
        int idx = scanIndex;
        long pendingTooMuchTime = 200;
        int maxShowItems = 20;
        // This is zero or below when 20 or more views are active, and then the pass shows nothing.
        int showItems = maxShowItems - activeViews.size();
        // Cleared so that only this pass's candidates compete for the free slots.
        pendingComments.clear();
        while (idx < comments.size()) {
            if (!shownIndices.get(idx, false)) {
                VideoCommentInfo comment = comments.get(idx);
                long delay = comment.getShowTime() - currentTime;
                if (delay > 0) {
                    if (delay > pendingTooMuchTime) {
                        break;
                    }
                    insertPending(idx, comment, delay);
                } else {
                    if (Math.abs(delay) <= pendingTooMuchTime) {
                        insertPending(idx, comment, 0);
                    }
                }
            }
            idx++;
        }
        int showed = 0;
        while (showed < showItems) {
            if (showed >= pendingComments.size()) {
                break;
            }
            PendingComment cmt = pendingComments.get(showed);
            // Marked before showing, so a later pass never shows the same comment again.
            shownIndices.put(cmt.index, true);
            showComment(cmt.info, cmt.delay);
            showed++;
        }
        scanIndex = showed;
    }

    private void showComment(VideoCommentInfo comment, long delay) {
        VideoCommentView commentView = getCommentView();
        // fill comment - start
        commentView.setAvatar(comment.getUserId());
        commentView.setContent(comment.getContent());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) commentView.getLayoutParams();
        // x and y are fractions of the container size; x 0.25 in an 800 px wide container gives a
        // left margin of 200, and null gives 0.
        params.leftMargin = comment.getX() == null ? 0 : (int) (comment.getX() * getWidth());
        params.topMargin = comment.getY() == null ? 0 : (int) (comment.getY() * getHeight());
        commentView.setLayoutParams(params);
        // fill comment - end
        if (delay > 0) {
            // The listener is kept on the view and reused; only its reference is refreshed, so
            // activeViews and the later dismiss share one WeakReference object.
            ShowAnimatorListener listener = (ShowAnimatorListener) commentView.getTag(R.id.video_comment_in_listener);
            if (listener == null) {
                listener = new ShowAnimatorListener();
                listener.commentRef = new WeakReference<>(commentView);
                listener.activeList = activeViews;
                listener.cacheList = cachedViews;
                commentView.setTag(R.id.video_comment_in_listener, listener);
            } else {
                listener.commentRef = new WeakReference<>(commentView);
            }
            // The old listener is cleared before cancelling; otherwise the cancel would run its
            // onAnimationEnd and post a stray dismiss.
            commentView.animate().setListener(null).cancel();
            commentView.setScaleX(0);
            commentView.setScaleY(0);
            commentView.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(delay)
                    .setInterpolator(new OvershootInterpolator())
                    .setListener(listener);
            // The same reference object is added that DismissRunnable later removes; WeakReference
            // uses identity for equals, so a different object would never be removed.
            activeViews.add(listener.commentRef);
        } else {
            // A due comment appears at full size at once and is dismissed 1500 ms later.
            commentView.animate().setListener(null).cancel();
            commentView.setScaleX(1);
            commentView.setScaleY(1);
            DismissRunnable runnable = (DismissRunnable) commentView.getTag(R.id.video_comment_dismiss_listener);
            if (runnable == null) {
                runnable = new DismissRunnable();
                runnable.commentRef = new WeakReference<>(commentView);
                runnable.activeList = activeViews;
                runnable.cacheList = cachedViews;
                commentView.setTag(R.id.video_comment_dismiss_listener, runnable);
            } else {
                runnable.commentRef = new WeakReference<>(commentView);
            }
            // An earlier dismiss still queued for this reused view is dropped, so it cannot hide
            // the new comment too soon.
            commentView.removeCallbacks(runnable);
            commentView.postDelayed(runnable, 1500);
            activeViews.add(runnable.commentRef);
        }
    }

    /**
     * Every live active view moves to the cache, loses its queued dismiss and its animation, and
     * is set to scale 0 at once; cleared references are simply dropped.
     */
    private void hideActiveComments() {
        Iterator<WeakReference<VideoCommentView>> iter = activeViews.iterator();
        while (iter.hasNext()) {
            WeakReference<VideoCommentView> ref = iter.next();
            iter.remove();
            VideoCommentView cv = ref.get();
            if (cv != null) {
                cachedViews.add(ref);
                DismissRunnable runnable = (DismissRunnable) cv.getTag(R.id.video_comment_dismiss_listener);
                if (runnable != null) {
                    cv.removeCallbacks(runnable);
                }
                cv.animate().setListener(null).cancel();
                cv.setScaleX(0);
                cv.setScaleY(0);
            }
        }
    }

    /**
     * Cached references are popped until one still holds a view, and cleared ones are thrown away.
     * Only when none is left is a new view inflated, using this container for its layout params,
     * and then added as a child.
     */
    private VideoCommentView getCommentView() {
        VideoCommentView cv = null;
        if (!cachedViews.isEmpty()) {
            Iterator<WeakReference<VideoCommentView>> iter = cachedViews.iterator();
            while (iter.hasNext()) {
                WeakReference<VideoCommentView> ref = iter.next();
                iter.remove();
                cv = ref.get();
                if (cv != null) {
                    break;
                }
            }
            if (cv != null) {
                return cv;
            }
            LogUtils.debug(logTag, "cache not found!");
        } else {
            LogUtils.debug(logTag, "cache size empty!");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        cv = (VideoCommentView) inflater.inflate(R.layout.video_comment, this, false);
        addView(cv);
        return cv;
    }

    /**************************** Private Class ****************************/
    private static final class PendingComment {

        public VideoCommentInfo info;
        public long delay;
        public int index;
    }

    private static final class ShowAnimatorListener implements Animator.AnimatorListener {

        public WeakReference<VideoCommentView> commentRef;
        public List<WeakReference<VideoCommentView>> activeList;
        public List<WeakReference<VideoCommentView>> cacheList;

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            VideoCommentView cv = commentRef.get();
            if (cv != null) {
                long showDelay = 1500;
                DismissRunnable runnable = (DismissRunnable) cv.getTag(R.id.video_comment_dismiss_listener);
                if (runnable == null) {
                    runnable = new DismissRunnable();
                    runnable.commentRef = commentRef;
                    runnable.activeList = activeList;
                    runnable.cacheList = cacheList;
                    cv.setTag(R.id.video_comment_dismiss_listener, runnable);
                } else {
                    runnable.commentRef = commentRef;
                }
                cv.removeCallbacks(runnable);
                cv.postDelayed(runnable, showDelay);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            LogUtils.error(logTag, "in Animation Cancel!!!");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private static final class DismissRunnable implements Runnable {

        public WeakReference<VideoCommentView> commentRef;
        public List<WeakReference<VideoCommentView>> activeList;
        public List<WeakReference<VideoCommentView>> cacheList;

        @Override
        public void run() {
            VideoCommentView cv = commentRef.get();
            if (cv != null) {
                activeList.remove(commentRef);
                cacheList.add(commentRef);
                cv.animate().setListener(null).cancel();
                cv.animate()
                        .scaleX(0)
                        .scaleY(0)
                        .setDuration(100)
                        .setInterpolator(new AnticipateInterpolator());
            }
        }
    }
}
