/*
 * A RelativeLayout that infers soft-keyboard visibility from its own size and relays it to a
 * ChatPanelContainer among its descendants. The first global layout records the initial height.
 * Each later changed layout compares the bottom edge with that height and reports shown, with the
 * difference, or hidden to an optional LayoutChangedListener and to the panel. Separately,
 * onMeasure compares each measured height with the previous one, hiding the panel when the height
 * shrinks and showing it when it grows. The panel is found once by depth-first search and then
 * cached.
 */
package com.calrelor.ginger.ui.chat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calrelor.ginger.ui.chat.footer.ChatPanelContainer;
import com.calrelor.ginger.util.LogUtils;

public class ChatContainer extends RelativeLayout {
    private static final String TAG = "Ginger.ChatContainer";
    private LayoutChangedListener layoutListener;
    /**
     * -1 means no measure pass has run yet; the first pass only records the height.
     */
    private int lastHeight = -1;
    private int initialHeight;
    private ChatPanelContainer panelContainer;
    
    public ChatContainer(Context context) {
        super(context);
        registerHeightListener();
    }
    
    public ChatContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerHeightListener();
    }
    
    public ChatContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerHeightListener();
    }
    
    private void registerHeightListener () {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so initialHeight is captured once, from the first
                // full layout, and never updated after that.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                LogUtils.info(TAG, "onGlobalLayout: init height %d %d",
                    getMeasuredHeight(), getHeight());
                initialHeight = getMeasuredHeight();
            }
        });
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        LogUtils.debug(TAG, "onMeasure, width: " + parentWidth + " height: " + parentHeight);
        
        if (parentHeight >= 0) {
            if (lastHeight < 0) {
                lastHeight = parentHeight;
            } else {
                // A positive diff means the height shrank. For example, 1800 to 1100 gives 700 and
                // hides the panel, while 1100 back to 1800 gives -700 and shows it.
                int diff = lastHeight - parentHeight;
                lastHeight = parentHeight;

                if (0 == diff) {
                    Log.d(TAG, diff + " == 0 break;");
                } else {
                    ChatPanelContainer bottom = findChatPanel(this);
                    if (null == bottom) {
                        Log.d(TAG, "bottom == null break;");
                    } else if (diff > 0) {
                        // 高度变小时隐藏面板，变大时显示
                        bottom.setHide(true);
                    }
                    else {
                        bottom.setShow(true);
                    }
                }
            }
        }
        
        // Panel toggling happens before the normal RelativeLayout measurement, which still runs on
        // every call.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Depth-first search starting at the given view itself. The first match is cached in
     * panelContainer and returned on every later call, whatever the argument.
     */
    private ChatPanelContainer findChatPanel(View view) {
        if (null != panelContainer) {
            return panelContainer;
        }
        if (view instanceof ChatPanelContainer) {
            panelContainer = (ChatPanelContainer) view;
            return panelContainer;
        }
        
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChatPanelContainer find = findChatPanel(((ViewGroup) view).getChildAt(i));
                if (null != find) {
                    panelContainer = find;
                    return panelContainer;
                }
            }
        }
        return null;
    }
    
    public interface LayoutChangedListener {
        void onKeyboardShown(int heightDiff);
        
        void onKeyboardHidden();
    }
    
    public void setLayoutChangedListener(LayoutChangedListener listener) {
        layoutListener = listener;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtils.info(TAG, "onLayout %B, %d %d %d %d", changed, l, t, r, b);
        super.onLayout(changed, l, t, r, b);
        // Only layouts that changed position or size are checked.
        if (!changed) return;
        // Until the first global layout initialHeight is 0, so every layout counts as hidden.
        // After that, a bottom above it counts as the keyboard open; for example, initial 1800 and
        // bottom 1100 report 700.
        if (b < initialHeight) {
            if (layoutListener != null) {
                layoutListener.onKeyboardShown(initialHeight - b);
            }

            findChatPanel(ChatContainer.this).setKeybordShowing(true);
        } else {
            if (layoutListener != null) {
                layoutListener.onKeyboardHidden();
            }
            findChatPanel(ChatContainer.this).setKeybordShowing(false);
        }
    }
    
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        LogUtils.verbose(TAG, "fitSystemWindows %s", insets);
        return super.fitSystemWindows(insets);
    }
}
