/*
 * Implements the chat input bar: a text field, camera, send and emoji buttons, and an emoji panel
 * area below them, all wired in onFinishInflate and reported to one ChatFooterCallback. Typing
 * swaps the camera button for the send button and watches for an '@' that starts a mention.
 * Sending hands the text to the callback and then clears the field. The emoji button toggles the
 * ChatPanelContainer against the soft keyboard, and the host must call onKeyboardStateChanged so
 * the panel and the emoji icon follow the keyboard. Each callback call is skipped while no
 * callback is set.
 */
package com.calrelor.ginger.ui.chat.footer;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.ui.chat.emoji.EmojiPanel;
import com.calrelor.ginger.ui.chat.emoji.EmojiPanelAdapter;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.ViewAnimator;

public class ChatFooter extends LinearLayout {

    public static final String TAG = "Ginger.ChattingFooter";

    private ImageView cameraButton;
    private ImageView emojiButton;
    private TextView sendButton;
    private EditText inputEdit;
    private ChatPanelContainer panelContainer;
    private EmojiPanel emojiPanel;
    private ImageView redPoint;

    private ChatFooterCallback callback;
    /**
     * Visibility the red point returns to whenever the input becomes empty. afterTextChanged
     * forces GONE while text is present, so setRedPointVisible saves the wanted state here for
     * later.
     */
    private int redPointVisibility = GONE;

    public ChatFooter(Context context) {
        super(context);
    }

    public ChatFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatFooter(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listeners created below use fields such as sendButton, cameraButton and redPoint
        // that are assigned later in this method. They only read them when events arrive, after
        // all lookups have run.
        inputEdit = (EditText)findViewById(R.id.input_edittext);
        inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(callback != null) {
                    callback.onInputFocusChanged(hasFocus);
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only insertions (count > 0) are examined, and only the last inserted character.
                // An '@' at the start of the text, or after a character that is not an ASCII
                // letter or digit, requests a mention, so "a@b" does not. Example: typing '@'
                // after "hi " gives start 3 and count 1, so lastPos is 3 and prevChar is ' ', and
                // onAtRequested(3) reports the '@' position.
                if(count > 0) {
                    int lastPos = start + count - 1;
                    char lastChar = s.charAt(lastPos);
                    if(lastChar == '@') {
                        // lastPos <= 0 means the '@' is the first character, so there is no
                        // previous character to test and position 0 is reported.
                        if(lastPos <= 0) {
                            if(callback != null) {
                                callback.onAtRequested(0);
                            }
                        } else {
                            char prevChar = s.charAt(lastPos - 1);
                            if(!(('0' <= prevChar && prevChar <= '9')
                                    || ('a' <= prevChar && prevChar <= 'z')
                                    || ('A' <= prevChar && prevChar <= 'Z'))) {
                                if(callback != null) {
                                    callback.onAtRequested(lastPos);
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.debug(TAG, "afterTextChanged %s", s);

                // Empty text brings back the camera button and the saved red point state. Any text
                // shows the send button and hides the red point.
                if(TextUtils.isEmpty(s)) {
                    ViewAnimator.hideWithFade(sendButton);
                    ViewAnimator.showWithZoom(cameraButton);
                    redPoint.setVisibility(redPointVisibility);

                } else {
                    ViewAnimator.hideWithFade(cameraButton);
                    ViewAnimator.showWithZoom(sendButton);
                    redPoint.setVisibility(GONE);
                }
            }
        });
        // Clicking a field that already has focus fires no focus change, so the click reports
        // focus to the callback again.
        inputEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onInputFocusChanged(true);
                }
            }
        });

        cameraButton = (ImageView)findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.onCameraClicked();
                }
            }
        });

        sendButton = (TextView)findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(callback != null) {
                    // An empty send is only logged. Otherwise the callback runs before the field
                    // is cleared. With no callback set, nothing happens and the text stays.
                    if(TextUtils.isEmpty(inputEdit.getText())) {
                        LogUtils.warn(TAG, "Input empty !");
                    } else {
                        callback.onSendText(inputEdit.getText());
                        inputEdit.setText(null);
                    }
                }
            }
        });
        emojiButton = (ImageView)findViewById(R.id.emoji_entrance);
        emojiButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // A visible panel means this click leaves emoji mode: the icon resets and the
                // keyboard is shown. The panel is not hidden here; onKeyboardStateChanged(true)
                // sets it GONE once the keyboard's appearance is reported.
                if(panelContainer.getVisibility() == VISIBLE) {
                    emojiButton.setImageResource(R.drawable.emoji_icon_normal);
                    GeneralUtils.showSoftKeyboard(inputEdit);

                    if(callback != null) {
                        callback.onEmojiPanelClosed();
                    }

                } else {
                    // Opening hides the keyboard and makes the panel visible.
                    // ChatPanelContainer.setVisibility ignores VISIBLE while its keyboardShowing
                    // flag is set.
                    emojiButton.setImageResource(R.drawable.emoji_icon_selected);
                    GeneralUtils.hideViewKeyboard(inputEdit);
                    panelContainer.setVisibility(VISIBLE);

                    if(callback != null) {
                        callback.onEmojiPanelOpened();
                    }
                }
            }
        });
        panelContainer = (ChatPanelContainer)findViewById(R.id.panel_area);
        // Sizes the panel from the stored keyboard height so it takes the keyboard's place. The
        // default of -1 is ignored by setPanelHeight, which leaves the inflated height unchanged.
        setPanelHeight(AppFacade.getInstance().getPushConfig().getInt(
                ConfigStore.ConfigKey.KEYBOARD_HEIGHT, -1));

        emojiPanel = (EmojiPanel)findViewById(R.id.emoji_panel);
        emojiPanel.setEmojiSelectedCallback(new EmojiPanelAdapter.OnEmojiClickListener() {

            @Override
            public void onEmojiClick(long emojiId, int emojiType, String emojiName) {
                if(callback != null) {
                    callback.onEmojiSelected(emojiId, emojiType, emojiName);
                }
            }
        });
        redPoint = (ImageView)findViewById(R.id.red_point);
    }

    public void setCallback(ChatFooterCallback callback) {
        this.callback = callback;
    }

    /**
     * Touches the layout params only for a positive height that differs from the current one. For
     * example, 0 or -1 leaves the panel as it is, and the same height avoids a needless relayout.
     */
    public void setPanelHeight(int keybordHeight) {
        if(keybordHeight > 0) {
            ViewGroup.LayoutParams lp = panelContainer.getLayoutParams();
            if(lp.height != keybordHeight) {
                lp.height = keybordHeight;
                panelContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * Returns 0 whenever the panel is not VISIBLE, even if it still has a measured height.
     */
    public int getPanelHeight() {
        return panelContainer.getVisibility() == VISIBLE
                ? panelContainer.getHeight() : 0;
    }

    /**
     * When the keyboard shows, a visible panel is set GONE at once. When the keyboard hides, the
     * panel is only marked hidden, and ChatPanelContainer collapses it at its next measure. If the
     * panel is already in that state, the method returns early. Otherwise the callback hears that
     * the emoji panel closed, and the icon resets.
     */
    public void onKeyboardStateChanged(boolean showing) {

        if(showing) {
            if(panelContainer.getVisibility() == GONE) {
                return;
            } else {
                panelContainer.setVisibility(GONE);
            }
        } else {
            if(panelContainer.isHidden()) {
                return;
            } else {
                panelContainer.setHide(true);
            }
        }

        if (callback != null) {
            callback.onEmojiPanelClosed();
        }
        emojiButton.setImageResource(R.drawable.emoji_icon_normal);
    }

    public void insertMention(String nickname) {
        if(!TextUtils.isEmpty(nickname)) {
            inputEdit.getText().append("@" + nickname + " ");
            emojiButton.setImageResource(R.drawable.emoji_icon_normal);
            GeneralUtils.showSoftKeyboard(inputEdit);

            if(callback != null) {
                callback.onEmojiPanelClosed();
            }
        }
    }

    /**
     * Inserts only for non-empty text and 0 <= pos <= current length. A pos equal to the length
     * appends, and any other position is silently ignored.
     */
    public void insertText(String text, int pos) {
        if(!TextUtils.isEmpty(text) && pos >= 0) {
            Editable editable = inputEdit.getText();
            if(editable.length() >= pos) {
                editable.insert(pos, text);
                LogUtils.debug(TAG, "insert to %d, insert %s", pos, text);
            }
        }
    }

    public void destroy() {
        emojiPanel.reloadEmojis();
    }

    /**
     * Reads the visibility back from the view and keeps it for afterTextChanged. The point shows
     * right away even if the field has text, until the next text change.
     */
    public void setRedPointVisible(boolean flag) {
        redPoint.setVisibility(flag ? VISIBLE : GONE);
        redPointVisibility = redPoint.getVisibility();
    }

    public interface ChatFooterCallback {

        /**
         * pos is the index of the typed '@' in the input text.
         */
        public void onAtRequested(int pos);

        public void onCameraClicked();

        public void onSendText(CharSequence text);

        public void onEmojiSelected(long emojiId, int emojiType, String emojiName);

        public void onInputFocusChanged(boolean focused);

        public void onEmojiPanelClosed();

        public void onEmojiPanelOpened();
    }
}
