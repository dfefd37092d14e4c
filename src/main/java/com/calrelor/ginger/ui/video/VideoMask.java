/*
 * Overlay above a video that lets the user write a comment and drag it into place. A tap hides the
 * buttons, moves editState from None to Input and starts VideoCommentInputActivity through the
 * host fragment. setVideoCommentText then moves editState to Move and shows the comment view,
 * which the user drags by touch, kept inside the mask. Confirming turns the position into
 * fractions of the mask size and reports it through CommentCallback, and both comment buttons end
 * in cancelEdit, which returns editState to None. Hosts must call setFragment, setCallback and
 * setInteractive(true) before taps start an edit.
 */
package com.calrelor.ginger.ui.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.VideoCommentInfo;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.ViewAnimator;

public class VideoMask extends RelativeLayout {

    private static final String TAG = "Ginger.VideoMask";

    private ImageView closeBtn;
    private ImageView shareBtn;
    private ImageView commentShowBtn;
    private TextView maskTips;
    private VideoCommentView commentView;
    private ImageView moveTipsIv;
    private CommentCallback callback;
    private Fragment parentFragment;
    /**
     * Toggled only by commentShowBtn. This view just reports it to the callback and through
     * isCommentShown.
     */
    private CommentVisibility commentVisibility = CommentVisibility.Show;
    /**
     * None → Input on a tap on the mask, Input → Move when non-empty text arrives, and back to
     * None through cancelEdit.
     */
    private EditState editState = EditState.None;

    public enum EditState { None, Input, Move }

    public enum CommentVisibility { Show, Hide }

    public interface CommentCallback {
        void onInputStart();
        void onInputCancelled();
        void onCommentsHidden();
        void onCommentsShown();
        void onCommentSubmitted(VideoCommentInfo commentInfo);
        long getShowTime();
        void onCloseClicked();
        void onShareClicked();
    }

    public VideoMask(final Context context) {
        super(context);
    }

    public VideoMask(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMask(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFragment(Fragment fragment) {
        parentFragment = fragment;
    }

    public void setCallback(CommentCallback callback) {
        this.callback = callback;
    }

    private long videoSvrId;

    public void setVideoSvrId(long videoSvrId) {
        this.videoSvrId = videoSvrId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        commentShowBtn = (ImageView) findViewById(R.id.comment_show_btn);
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        shareBtn = (ImageView) findViewById(R.id.share_btn);
        commentView = (VideoCommentView) findViewById(R.id.video_comment);
        maskTips = (TextView) findViewById(R.id.mask_tips_tv);
        moveTipsIv = (ImageView) findViewById(R.id.video_comment_move_tips_iv);

        RelativeLayout.LayoutParams lp = (LayoutParams) commentView.getLayoutParams();
        lp.addRule(CENTER_IN_PARENT);
        commentView.setLayoutParams(lp);
        commentView.setActionsVisible(false);
        // The first listener cancels. The second submits before cancelling, because submitComment
        // reads commentText and the dragged position, and cancelEdit then clears the text and
        // re-centers the view.
        commentView.setButtonListeners(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
                cancelEdit();
            }
        });
        commentView.setVisibility(View.INVISIBLE);
        setOnTouchListener(new OnTouchListener() {
            float startX;
            float startY;
            float viewX;
            float viewY;
            int viewWidth;
            int viewHeight;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processed = false;
                // Touches are only taken in Move. Returning false otherwise lets the mask's own
                // click handling run.
                if (EditState.Move == editState) {
                    processed = true;
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        viewX = commentView.getX();
                        viewY = commentView.getY();
                        viewWidth = commentView.getWidth();
                        viewHeight = commentView.getHeight();
                        // Fresh params without CENTER_IN_PARENT, with margins equal to the current
                        // position. Without them the centering rule would override the margins and
                        // the view could not be dragged.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lp.leftMargin = (int) viewX;
                        lp.topMargin = (int) viewY;
                        commentView.setLayoutParams(lp);
                        moveTipsIv.setVisibility(View.GONE);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // New position = pointer delta + starting view position. Example: touch
                        // down at (100,200) with the view at (50,80); the pointer at (130,190)
                        // gives (80,70).
                        moveCommentView((int)(event.getX() - startX + viewX), (int)(event.getY() - startY + viewY), viewWidth, viewHeight);
                        break;
                    }
                }
                return processed;
            }
        });
        commentShowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentVisibility.Show == commentVisibility) {
                    commentVisibility = CommentVisibility.Hide;
                    commentShowBtn.setImageResource(R.drawable.video_comment_off);
                    if (callback != null) {
                        callback.onCommentsHidden();
                    }
                } else {
                    commentVisibility = CommentVisibility.Show;
                    commentShowBtn.setImageResource(R.drawable.video_comment_on);
                    if (callback != null) {
                        callback.onCommentsShown();
                    }
                }
            }
        });

        // A null fragment only logs, because the input screen has to be started through a
        // fragment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == parentFragment) {
                    LogUtils.info(TAG, "parent fragment is NULL");
                } else {
                    ViewAnimator.hideWithFade(closeBtn);
                    ViewAnimator.hideWithFade(shareBtn);
                    ViewAnimator.hideWithFade(commentShowBtn);

                    editState = EditState.Input;
                    // A new VideoCommentInfo is created on each tap, so no text or position
                    // carries over from an earlier comment.
                    commentInfo = new VideoCommentInfo();
                    commentInfo.setUserId(AppFacade.getInstance().getLoginUserId());
                    commentInfo.setContent("");
                    commentView.setAvatar(commentInfo.getUserId());
                    commentView.setContent(commentInfo.getContent());

                    if (callback != null) {
                        callback.onInputStart();
                    }

                    Intent intent = new Intent(getContext(), VideoCommentInputActivity.class);
                    // Started through the fragment so the result goes to that fragment's
                    // onActivityResult under REQUEST_CODE_COMMENT.
                    parentFragment.startActivityForResult(intent, VideoConstants.REQUEST_CODE_COMMENT);
                    // Passing 0, 0 turns off the transition animation.
                    parentFragment.getActivity().overridePendingTransition(0, 0);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long press keeps the click listener from also firing when the
                // finger lifts.
                return true;
            }
        });
        // The mask starts out unclickable and disabled until the host calls setInteractive(true).
        setInteractive(false);

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCloseClicked();
                }
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onShareClicked();
                }
            }
        });
    }

    public void hideTipsLater() {
        // Only fades tips that are showing, after a 3000 ms delay.
        if (maskTips.getVisibility() == VISIBLE) {
            ViewAnimator.hideWithFadeDelayed(maskTips, 3000L);
        }
    }

    public void setInteractive(boolean interactive) {
        setClickable(interactive);
        setEnabled(interactive);
    }

    private VideoCommentInfo commentInfo;

    /**
     * Clamps the top-left corner so the comment stays inside the mask. Example: mask width 720,
     * comment width 200, x = 600; 800 > 720, so x becomes 520. A negative x becomes 0, and y is
     * handled the same way with heights.
     */
    private void moveCommentView(int x, int y, int width, int height) {
        if (x < 0) {
            x = 0;
        } else if (x + width > getWidth()) {
            x = getWidth() - width;
        }
        if (y < 0) {
            y = 0;
        } else if (y + height > getHeight()) {
            y = getHeight() - height;
        }

        MarginLayoutParams lp = (MarginLayoutParams) commentView.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        commentView.setLayoutParams(lp);
    }

    private void submitComment() {
        commentInfo.setContent(commentText);
        commentInfo.setCreateTime(System.currentTimeMillis());
        commentInfo.setVideoSvrId(videoSvrId);
        // With no callback the show time is 0.
        commentInfo.setShowTime(callback != null ? callback.getShowTime() : 0L);
        // The position is stored as a fraction of the mask size, so it does not depend on screen
        // size. Example: x = 100, cancel button width 40, mask width 720 gives 140 / 720 ≈ 0.194.
        // getX() returns a float, so this is float division.
        commentInfo.setX((commentView.getX() + commentView.getCancelBtnWidth()) / getWidth());
        commentInfo.setY((commentView.getY()) / getHeight());
        if (callback != null) {
            callback.onCommentSubmitted(commentInfo);
        }
    }

    public boolean isCommentShown() {
        return CommentVisibility.Show == commentVisibility;
    }

    public boolean isInEdit() {
        // Input and Move both count as editing.
        LogUtils.info(TAG, "check isInEdit %s", editState);
        return EditState.None != editState;
    }

    /**
     * Returns true only if an edit was active. In that case it notifies the callback, brings back
     * the buttons, re-centers and hides the comment view, and sets editState to None.
     */
    public boolean cancelEdit() {
        boolean canceled = false;
        if (EditState.None != editState) {
            if (callback != null) {
                callback.onInputCancelled();
            }

            canceled = true;
            commentText = "";

            ViewAnimator.showWithFade(closeBtn);
            ViewAnimator.showWithFade(shareBtn);
            ViewAnimator.showWithFade(commentShowBtn);

            // Restores CENTER_IN_PARENT and zeroes the margins, undoing the drag params set in
            // ACTION_DOWN.
            LayoutParams lp = (LayoutParams) commentView.getLayoutParams();
            lp.addRule(CENTER_IN_PARENT);
            lp.leftMargin = 0;
            lp.topMargin = 0;
            commentView.setLayoutParams(lp);
            commentView.setActionsVisible(false);
            commentView.setVisibility(View.INVISIBLE);

            editState = EditState.None;
        }
        return canceled;
    }

    private String commentText;

    public void setVideoCommentText(String text) {
        // Ignored unless in Input. Null or empty text, both caught by TextUtils.isEmpty, cancels
        // the edit instead of moving to Move.
        if (EditState.Input == editState) {
            if (TextUtils.isEmpty(text)) {
                cancelEdit();
            } else {
                commentText = text;
                editState = EditState.Move;
                commentView.setActionsVisible(true);
                commentView.setContent(commentText);
                commentView.setVisibility(View.VISIBLE);

                MarginLayoutParams lp = (MarginLayoutParams) moveTipsIv.getLayoutParams();
                // commentView was INVISIBLE, not GONE, so it was already laid out at the center
                // and its position is usable. The tip goes 20 px above the comment's bottom edge,
                // at its horizontal middle.
                lp.topMargin = (int) (commentView.getY() + commentView.getHeight() - 20);
                lp.leftMargin = (int) (commentView.getX() + commentView.getWidth() / 2);
                moveTipsIv.setLayoutParams(lp);
                moveTipsIv.setVisibility(View.VISIBLE);
                ViewAnimator.showWithFade(moveTipsIv);
                // The tip fades in and is hidden again after 2000 ms, unless ACTION_DOWN hides it
                // first.
                ViewAnimator.hideDelayed(moveTipsIv, 2000L);
            }
        }
    }
}
