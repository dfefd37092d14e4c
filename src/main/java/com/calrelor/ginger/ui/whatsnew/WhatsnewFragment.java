/*
 * Runs a tap-driven, five-step animated welcome sequence inside one root view. The first step is
 * built when the view is created; each tap on the root runs the next step's method and then
 * advances currentPage. Every step first disables the root, and the shared endListener re-enables
 * it when that step's last animation ends, so a tap cannot start a step while another is still
 * playing. Page one's views are reused and moved for page two; pages three to five each clear the
 * root and inflate their own layout. On the last page only its button responds, finishing the
 * activity, and each pause records a draft-store flag for a logged-in user.
 */
package com.calrelor.ginger.ui.whatsnew;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.base.DensityUtils;
import com.calrelor.ginger.util.LogUtils;

public class WhatsnewFragment extends ActionBarFragment {

    private static final String TAG = "Ginger.WhatsnewFragment";
    private LayoutInflater inflater;
    private ViewGroup rootView;

    private static final int PAGE_0 = 0;
    private static final int PAGE_1 = 1;
    private static final int PAGE_2 = 2;
    private static final int PAGE_3 = 3;
    private static final int PAGE_4 = 4;
    /**
     * Index of the step last started; the click handler reads it to pick the next method and sets
     * it after that method starts, so PAGE_4 means the last page is up and no branch runs any
     * more.
     */
    private int currentPage = PAGE_0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the returned view is attached by the caller. The inflater
        // is kept so later pages can inflate into this root.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.whatsnew_ui, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root holds the only tap handler for advancing. Android skips click handling on a
        // disabled view, so taps made while a step's animations run do nothing until endListener
        // calls setEnabled(true).
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.info(TAG, "current page %d", currentPage);
                if (currentPage == PAGE_0) {
                    transitionToPage2();
                    currentPage = PAGE_1;
                } else if (PAGE_1 == currentPage) {
                    showPage3();
                    currentPage = PAGE_2;
                } else if (PAGE_2 == currentPage) {
                    showPage4();
                    currentPage = PAGE_3;
                } else if (PAGE_3 == currentPage) {
                    showPage5();
                    currentPage = PAGE_4;
                }
            }
        });
        initCustomActionBar();
    }

    /**
     * Builds page one inside the root. Each part starts transparent and fades in over 800 ms,
     * staggered so the backgrounds start at 800 and 1200 ms and the four items together at 1600
     * ms. item4 carries endListener because it finishes last (1600 + 800 = 2400 ms), so taps come
     * back only then.
     */
    private void initCustomActionBar() {
        rootView.setEnabled(false);

        inflater.inflate(R.layout.whatsnew_ui_1, this.rootView);

        View mockWxBg1 = rootView.findViewById(R.id.whatsnew_1_bg_1);
        mockWxBg1.setAlpha(0f);
        mockWxBg1.animate().alpha(1f).setDuration(800).setStartDelay(800);

        View mockWxBg2 = rootView.findViewById(R.id.whatsnew_1_bg_2);
        mockWxBg2.setAlpha(0f);
        mockWxBg2.animate().alpha(1f).setDuration(800).setStartDelay(800 + 400);

        View item1 = rootView.findViewById(R.id.whatsnew_1_item_1);
        item1.setAlpha(0f);
        item1.animate().alpha(1f).setDuration(800).setStartDelay(800 + 800);

        View item2 = rootView.findViewById(R.id.whatsnew_1_item_2);
        item2.setAlpha(0f);
        item2.animate().alpha(1f).setDuration(800).setStartDelay(800 + 800);

        View item3 = rootView.findViewById(R.id.whatsnew_1_item_3);
        item3.setAlpha(0f);
        item3.animate().alpha(1f).setDuration(800).setStartDelay(800 + 800);

        View item4 = rootView.findViewById(R.id.whatsnew_1_item_4);
        item4.setAlpha(0f);
        item4.animate().alpha(1f).setDuration(800).setStartDelay(800 + 800).setListener(endListener);
    }

    /**
     * Turns page one into page two without inflating anything. The page-one backgrounds and button
     * fade out while the items slide by fixed dp offsets, converted to pixels for the screen
     * density. The two page-two backgrounds then fade in at 800 and 1600 ms, and the root is
     * re-enabled when the second ends at 2400 ms.
     */
    private void transitionToPage2() {
        rootView.setEnabled(false);

        // setStartDelay(0) is needed because animate() returns the same ViewPropertyAnimator for a
        // view, and that animator keeps settings from earlier calls, such as the 1600 ms delay set
        // on the items for page one.
        rootView.findViewById(R.id.whatsnew_1_bg_1).animate().alpha(0f).setDuration(800).setStartDelay(0);
        rootView.findViewById(R.id.whatsnew_1_bg_2).animate().alpha(0f).setDuration(800).setStartDelay(0);
        rootView.findViewById(R.id.whatsnew_1_btn).animate().alpha(0f).setDuration(800).setStartDelay(0);

        rootView.findViewById(R.id.whatsnew_1_item_1).animate().translationX( DensityUtils.dpToPx(this.getActivity(),-30) )
                .translationY( DensityUtils.dpToPx(this.getActivity(),-85) ) .setDuration(800).setStartDelay(0);
        rootView.findViewById(R.id.whatsnew_1_item_2).animate().translationX( DensityUtils.dpToPx(this.getActivity(),-70) )
                .translationY( DensityUtils.dpToPx(this.getActivity(),-125) ) .setDuration(800).setStartDelay(0);
        rootView.findViewById(R.id.whatsnew_1_item_3).animate().translationX( DensityUtils.dpToPx(this.getActivity(),70) )
                .translationY( DensityUtils.dpToPx(this.getActivity(),-95) ).setDuration(800).setStartDelay(0);
        // Clearing the listener removes the endListener left on item4 by page one. Otherwise it
        // would fire when this 800 ms slide ends and re-enable the root before the page-two fade
        // finishes at 2400 ms.
        rootView.findViewById(R.id.whatsnew_1_item_4).animate().translationX( DensityUtils.dpToPx(this.getActivity(),-80) )
                .translationY( DensityUtils.dpToPx(this.getActivity(),-50) ).setDuration(800).setStartDelay(0)
        .setListener(null); // clear

        View txt2Bg1 = rootView.findViewById(R.id.whatsnew_2_bg_1);
        txt2Bg1.setVisibility(View.VISIBLE);
        txt2Bg1.setAlpha(0f);
        txt2Bg1.animate().alpha(1f).setDuration(800).setStartDelay(800);

        View txt2Bg2 = rootView.findViewById(R.id.whatsnew_2_bg_2);
        txt2Bg2.setVisibility(View.VISIBLE);
        txt2Bg2.setAlpha(0f);
        txt2Bg2.animate().alpha(1f).setDuration(800).setStartDelay(800 + 800).setListener(endListener);
    }

    /**
     * Hung on the last-finishing animation of each step; its end callback is the one place that
     * makes the root tappable again. Page four calls it through its own listener, and page five
     * never uses it.
     */
    Animator.AnimatorListener endListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            rootView.setEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Replaces the root's content with page three. The fades start at 0, 800, 1200, 1600, 2400 and
     * 2800 ms. area3's fade carries endListener, so taps return at 3200 ms while area4 is still
     * fading in.
     */
    private void showPage3() {
        rootView.removeAllViews();
        inflater.inflate(R.layout.whatsnew_ui_3, this.rootView);
        rootView.setEnabled(false);

        View btn = rootView.findViewById(R.id.whatsnew_3_btn);
        btn.setAlpha(0f);
        btn.animate().alpha(1f).setDuration(800).setStartDelay(0);

        View area1a = rootView.findViewById(R.id.whatsnew_3_area_1a);
        area1a.setAlpha(0f);
        area1a.animate().alpha(1f).setDuration(800).setStartDelay(800);

        View area1b = rootView.findViewById(R.id.whatsnew_3_area_1b);
        area1b.setAlpha(0f);
        area1b.animate().alpha(1f).setDuration(800).setStartDelay(400 + 800);

        // With one target value the animator moves from the current translationY to -12 dp.
        // REVERSE with a repeat count of 100 gives 101 legs of 300 ms, about 30 s of bobbing. It
        // starts at 2000 ms, right after area1b's fade (1200 + 800) ends.
        ObjectAnimator yAni = ObjectAnimator.ofFloat(area1b, "translationY", DensityUtils.dpToPx(this.getActivity(),-12));
        yAni.setDuration(300);
        yAni.setRepeatCount(100);
        yAni.setRepeatMode(ValueAnimator.REVERSE);
        yAni.setStartDelay(2000);
        yAni.start();


        View area2 = rootView.findViewById(R.id.whatsnew_3_area_2);
        area2.setAlpha(0f);
        area2.animate().alpha(1f).setDuration(800).setStartDelay(800 * 2);

        View area3 = rootView.findViewById(R.id.whatsnew_3_area_3);
        area3.setAlpha(0f);
        area3.animate().alpha(1f).setDuration(800).setStartDelay(800 * 3).setListener(endListener);

        View area4 = rootView.findViewById(R.id.whatsnew_3_area_4);
        area4.setAlpha(0f);
        area4.animate().alpha(1f).setDuration(800).setStartDelay(800 * 3 + 400);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(area4, "scaleX", 1.3f);
        scaleX.setRepeatCount(100);
        scaleX.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(area4, "scaleY", 1.3f);
        scaleY.setRepeatCount(100);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);

        // The set's 300 ms duration applies to both children, so the two axes pulse in step
        // between the current scale and 1.3. Its delay of 2400 + 400 + 800 = 3600 ms starts the
        // pulse just as area4's fade-in ends.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(300);
        set.setStartDelay(800 * 3 + 400 + 800);
        set.start();

    }

    /**
     * Page four: area1 and area1b fade in together, and area1b bobs from 800 ms. area2b fades in
     * from 3200 ms. Its start callback swaps area1's image and hides area1b, and its end callback
     * forwards to endListener, so the root is re-enabled at 4000 ms, when area2b also starts
     * bobbing.
     */
    private void showPage4() {
        rootView.removeAllViews();
        inflater.inflate(R.layout.whatsnew_ui_4, this.rootView);
        rootView.setEnabled(false);

        // Declared final so the anonymous listener below can reach them.
        final ImageView area1 = (ImageView) rootView.findViewById(R.id.whatsnew_4_area);
        area1.setAlpha(0f);
        area1.animate().alpha(1f).setDuration(800);

        final View area1b = rootView.findViewById(R.id.whatsnew_4_1b);
        area1b.setAlpha(0f);
        area1b.animate().alpha(1.0f).setDuration(800);

        ObjectAnimator yAni = ObjectAnimator.ofFloat(area1b, "translationY", DensityUtils.dpToPx(this.getActivity(),-8));
        yAni.setDuration(300);
        yAni.setRepeatCount(100);
        yAni.setRepeatMode(ValueAnimator.REVERSE);
        yAni.setStartDelay(800);
        yAni.start();

        // second
        final View area2b = rootView.findViewById(R.id.whatsnew_4_2b);
        area2b.setVisibility(View.VISIBLE);
        area2b.setAlpha(0f);
        area2b.animate().alpha(1f).setDuration(800).setStartDelay(800 * 4).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                area1.setImageResource(R.drawable.whatsnew_4_2a);

                area1b.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                endListener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        ObjectAnimator yAni2 = ObjectAnimator.ofFloat(area2b, "translationY", DensityUtils.dpToPx(this.getActivity(),-8));
        yAni2.setDuration(300);
        yAni2.setRepeatCount(100);
        yAni2.setRepeatMode(ValueAnimator.REVERSE);
        yAni2.setStartDelay(800 * 5);
        yAni2.start();
    }

    /**
     * Last page. endListener is never attached here, so the root stays disabled, and PAGE_4 has no
     * branch in the root handler. The button is the only way out.
     */
    private void showPage5() {
        rootView.setEnabled(false);
        rootView.removeAllViews();
        inflater.inflate(R.layout.whatsnew_ui_5, this.rootView);

        final View area = rootView.findViewById(R.id.whatsnew_5);
        area.setAlpha(0f);
        area.animate().alpha(1f).setDuration(800);

        final View btn = rootView.findViewById(R.id.whatsnew_5_btn);
        btn.setAlpha(0f);
        // The button gets its click handler only when its fade-in ends at 1600 ms, so earlier taps
        // on it do nothing. After that a tap finishes the hosting activity.
        btn.animate().alpha(1f).setDuration(800).setStartDelay(800).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, not only after the last page. It stores true under KEY_WHATS_NEW in
        // the draft store, and only when a user is logged in.
        if (AppFacade.getInstance().isLoggedIn()) {
            AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_WHATS_NEW, true);
        }
    }
}
