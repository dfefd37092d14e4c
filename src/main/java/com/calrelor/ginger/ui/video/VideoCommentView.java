/*
 * A comment bubble with an avatar, text and cancel and ok buttons. Its child views are found in
 * onFinishInflate, so its setters work only after it has been inflated from a layout. setAvatar by
 * id looks the user up through the contact service, and a missing user clears the image. The
 * action buttons can be hidden without changing the bubble's size, and their listeners and widths
 * are open to callers.
 */
package com.calrelor.ginger.ui.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.User;

public class VideoCommentView extends LinearLayout {

    private static final String logTag = "Ginger.VideoComment";

    private SimpleDraweeView    avatarView;

    private TextView            contentView;

    private View                cancelBtn;

    private View                okBtn;

    public VideoCommentView(Context context) {
        super(context);
    }

    public VideoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (SimpleDraweeView) findViewById(R.id.comment_avatar_iv);
        contentView = (TextView) findViewById(R.id.comment_content_tv);
        cancelBtn = findViewById(R.id.cancel_btn);
        okBtn = findViewById(R.id.ok_btn);
    }

    /**
     * The lookup passes null as its second argument; a null user clears the avatar.
     */
    public void setAvatar(long userId) {
        User user = AppFacade.getInstance().getContactService().getUser(userId, null);
        setAvatar(user);
    }

    public void setAvatar(User user) {
        if (user == null) {
            avatarView.setImageURI(null);
        } else {
            avatarView.setImageURI(Uri.parse(user.getAvatarUrl()));
        }
    }

    /**
     * The hint is cleared on every call, so even empty content shows no hint.
     */
    public void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setHint("");
    }

    /**
     * INVISIBLE keeps the buttons' space, so the bubble's size does not change when they are
     * hidden.
     */
    public void setActionsVisible(boolean visible) {
        if (visible) {
            cancelBtn.setVisibility(View.VISIBLE);
            okBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.INVISIBLE);
            okBtn.setVisibility(View.INVISIBLE);
        }
    }

    public void setButtonListeners(View.OnClickListener cancelListener, View.OnClickListener okListener) {
        cancelBtn.setOnClickListener(cancelListener);
        okBtn.setOnClickListener(okListener);
    }

    /**
     * Like any view width, this is 0 until the button has been laid out.
     */
    public int getCancelBtnWidth() {
        return cancelBtn.getWidth();
    }

    public int getOkBtnWidth() {
        return okBtn.getWidth();
    }
}
