/*
 * Shows a main bubble with a rotating icon and a column of secondary bubbles that slide in and out
 * one after another. bubbleAreas holds the main area at index 0 and the secondary areas at 1 and
 * up. Public calls address only those secondary areas. show() and hide() start the first slide,
 * and a shared listener chains each following slide from its onAnimationEnd. The layout stays
 * unclickable until the chain finishes, so the background tap that calls hide() cannot interrupt a
 * sequence.
 */
package com.calrelor.ginger.ui.base;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrelor.ginger.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Displays buttons in bubble style.
 */
public class BubbleButtonsLayout extends FrameLayout {
    private static final String TAG = "Ginger.BubbleButtonLayout";

    /**
     * Drives the show sequence upward. index names the area about to start; onAnimationStart
     * advances it, so in onAnimationEnd, index - 1 is the area that just finished. With 4 areas: 1
     * starts (index 2), ends, then 2 starts; later 3 starts (index 4), ends, and the layout
     * becomes clickable.
     */
    private class BubbleShowListener implements Animator.AnimatorListener {
        int index;
        float translationDistance;
        long duration;

        @Override
        public void onAnimationStart(Animator animator) {
            if (index < 0 || index >= bubbleAreas.size()) {
                return;
            }

            View child = bubbleAreas.get(index);
            index++;

            // Each area ignores clicks while it is moving and becomes clickable only when its own
            // slide ends.
            child.setClickable(false);
            child.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (index - 1 >= 0 && index - 1 < bubbleAreas.size()) {
                bubbleAreas.get(index - 1).setClickable(true);
            }

            if (index >= bubbleAreas.size()) {
                setClickable(true);
                return;
            }

            if (index >= 0 && index < bubbleAreas.size()) {
                View child = bubbleAreas.get(index);
                // Clearing the listener before cancelling keeps the cancellation's end callback
                // from re-entering this chain and advancing index twice.
                child.animate().setListener(null).cancel();
                child.setTranslationY(translationDistance);
                child.animate().
                        translationY(0).
                        setDuration(duration).
                        setInterpolator(new DecelerateInterpolator()).
                        setListener(this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Mirror of the show listener, walking downward. With 4 areas, index starts at 3; each start
     * decrements it. The last area to slide out is 1, leaving index 0, after which the whole
     * layout goes GONE. Area 0 is never hidden on its own.
     */
    private class BubbleHideListener implements Animator.AnimatorListener {
        int index;
        float translationDistance;
        long duration;

        @Override
        public void onAnimationStart(Animator animator) {
            if (index < 0 || index >= bubbleAreas.size()) {
                return;
            }

            View child = bubbleAreas.get(index--);

            child.setClickable(false);
            child.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            if (index + 1 >= 0 && index + 1 < bubbleAreas.size()) {
                View child = bubbleAreas.get(index + 1);
                child.setClickable(true);
                // INVISIBLE keeps the slot's space, so the remaining areas do not shift while the
                // sequence runs.
                child.setVisibility(View.INVISIBLE);
            }

            if (index <= 0) {
                setVisibility(View.GONE);
                setClickable(true);
                return;
            }

            if (index >= 0 && index < bubbleAreas.size()) {
                View child = bubbleAreas.get(index);
                child.animate().setListener(null).cancel();
                child.setTranslationY(0);
                child.animate().
                        translationY(translationDistance).
                        setDuration(duration).
                        setInterpolator(new AccelerateInterpolator()).
                        setListener(this);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    private final static long ANIMATION_DURATION_MS = 200;

    public final static int MODE_ONE = 1;
    public final static int MODE_TWO = 2;
    public final static int MODE_THREE = 3;

    /**
     * Order matters: position 0 is the main bubble, and positions match the indexes taken by
     * removeBubble, setBubbleVisible and setClickListeners.
     */
    private List<View> bubbleAreas = new LinkedList<>();
    private ImageView bubbleIcon;

    private BubbleShowListener showListener;
    private BubbleHideListener hideListener;

    public BubbleButtonsLayout(Context context) {
        super(context);
        initViews();
    }

    public BubbleButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BubbleButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bubble_buttons, this);

        View bubbleButtonsView = findViewById(R.id.bubble_buttons);
        FrameLayout.LayoutParams params = (LayoutParams) bubbleButtonsView.getLayoutParams();
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        bubbleButtonsView.setLayoutParams(params);

        bubbleAreas.add(findViewById(R.id.bubble1_area));
        bubbleAreas.add(findViewById(R.id.bubble2_area));
        bubbleAreas.add(findViewById(R.id.bubble3_area));
        bubbleAreas.add(findViewById(R.id.bubble4_area));

        bubbleIcon = (ImageView) findViewById(R.id.bubble1_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        showListener = new BubbleShowListener();
        hideListener = new BubbleHideListener();
    }

    /**
     * Index 0 and out-of-range indexes are ignored. The view is detached from its parent before it
     * leaves the list. When the removed area was last, the new last area's first child gets the
     * bubble1 drawable.
     */
    public void removeBubble(int index) {
        if (index < 1 || index >= bubbleAreas.size()) {
            return;
        }

        ((ViewGroup) bubbleAreas.get(index).getParent()).removeView(bubbleAreas.get(index));
        if (index == bubbleAreas.size() - 1) {
            bubbleAreas.remove(index);
            ViewGroup lastBubbleArea = (ViewGroup) bubbleAreas.get(bubbleAreas.size() - 1);
            ImageView bubbleImage = (ImageView) lastBubbleArea.getChildAt(0);
            bubbleImage.setImageResource(R.drawable.bubble1);
        } else {
            bubbleAreas.remove(index);
        }
    }

    /**
     * Toggles the third child of the chosen area between VISIBLE and GONE. The main area (index 0)
     * cannot be changed.
     */
    public void setBubbleVisible(int index, boolean v) {
        if (index < 1 || index >= bubbleAreas.size()) {
            return;
        }

        ViewGroup bubbleArea = (ViewGroup) bubbleAreas.get(index);
        if (v) {
            bubbleArea.getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            bubbleArea.getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Listener i - 1 goes to area i. With 4 areas and 2 listeners, areas 1 and 2 get them and area
     * 3 keeps its previous listener. Extra listeners are ignored.
     */
    public void setClickListeners(List<OnClickListener> listeners) {
        if (listeners == null) {
            return;
        }

        for (int i = 1; i < bubbleAreas.size(); i++) {
            if (i - 1 < listeners.size()) {
                bubbleAreas.get(i).setOnClickListener(listeners.get(i - 1));
            }
        }
    }

    /**
     * This replaces all four paddings, so left, top and right drop to 0 whenever the bottom value
     * changes.
     */
    public void setPaddingBottom(int padding) {
        if (getPaddingBottom() != padding) {
            setPadding(0, 0, 0, padding);
        }
    }

    public void show() {
        // A hide sequence keeps the layout VISIBLE until its last slide ends, so calling show()
        // during a hide does nothing.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        setVisibility(View.VISIBLE);
        setClickable(false);

        if (bubbleAreas.size() <= 1) {
            setClickable(true);
            return;
        }

        showListener.index = 1;
        showListener.translationDistance = getResources().getDimensionPixelSize(R.dimen.bubble_translate_y);
        // The 200 ms total is split across the secondary bubbles using integer division. For
        // example, 4 areas give 200 / 3 = 66 ms per slide. Math.max guards against division by
        // zero.
        showListener.duration = ANIMATION_DURATION_MS / Math.max(1, bubbleAreas.size() - 1);

        View child = bubbleAreas.get(1);
        child.setTranslationY(showListener.translationDistance);
        child.animate().
                translationY(0).
                setDuration(showListener.duration).
                setInterpolator(new DecelerateInterpolator()).
                setListener(showListener);

        bubbleIcon.animate().cancel();
        // The icon turns from 45 to 0 degrees over one slide's duration. hide() reverses this
        // turn.
        bubbleIcon.setRotation(45.0f);
        bubbleIcon.animate().rotation(0.0f).setDuration(showListener.duration);
    }

    public void hide() {
        if (View.GONE == getVisibility()) {
            return;
        }

        setClickable(false);
        if (bubbleAreas.size() <= 1) {
            setClickable(true);
            setVisibility(View.GONE);
            return;
        }

        // Starts at the last area, so bubbles leave in the reverse of their arrival order.
        hideListener.index = bubbleAreas.size() - 1;
        hideListener.translationDistance = getResources().getDimensionPixelSize(R.dimen.bubble_translate_y);
        hideListener.duration = ANIMATION_DURATION_MS / Math.max(1, bubbleAreas.size() - 1);

        bubbleAreas.get(hideListener.index).animate().setListener(null).cancel();
        bubbleAreas.get(hideListener.index).setTranslationY(0.0f);
        bubbleAreas.get(hideListener.index).animate().
                translationY(hideListener.translationDistance).
                setDuration(hideListener.duration).
                setInterpolator(new AccelerateInterpolator()).
                setListener(hideListener);

        bubbleIcon.animate().cancel();
        bubbleIcon.setRotation(0.0f);
        bubbleIcon.animate().rotation(45.0f).setDuration(showListener.duration);
    }
}
