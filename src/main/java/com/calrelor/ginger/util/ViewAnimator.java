/*
 * Shows and hides views with slide, zoom or fade animations, and can hide a view after a delay.
 * Each animation is created on first use and cached in a static field, so all views share one
 * instance of each kind. Every show or hide sets the final visibility first, then clears any
 * running animation and starts the cached one. Calls are ignored for null views or views already
 * in the target state.
 */
package com.calrelor.ginger.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;

import com.calrelor.ginger.R;

public class ViewAnimator {
	private static Animation slideUpInAnim = null;
	private static Animation slideDownOutAnim = null;
	private static Animation fadeInAnim = null;
	private static Animation fadeOutAnim = null;
	private static Animation zoomInAnim = null;
	private static Animation zoomOutAnim = null;

	public static void hideWithSlide(final View view){
		// Only GONE counts as hidden, so an INVISIBLE view is still animated and set to GONE.
		if (view == null || View.GONE == view.getVisibility()) {
			return;
		}
		if (slideDownOutAnim == null) {
			slideDownOutAnim = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.push_down_out);
		}
		view.setVisibility(View.GONE);
		view.clearAnimation();
		view.startAnimation(slideDownOutAnim);
	}
	
	
	public static void showWithSlide(final View view){
		// Only VISIBLE counts as shown, so an INVISIBLE or GONE view is made visible and slides
		// in.
		if (view == null || view.getVisibility() == View.VISIBLE) {
			return;
		}
		if (slideUpInAnim == null) {
			slideUpInAnim = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.push_up_in);
		}
		view.setVisibility(View.VISIBLE);
		view.clearAnimation();
		view.startAnimation(slideUpInAnim);
	}
	
	public static void hideWithZoom(final View view) {
		if (view == null || View.GONE == view.getVisibility()) {
			return;
		}
		if (zoomOutAnim == null) {
			// Shrinks from full size to nothing around the view centre over 300 ms. The anticipate
			// interpolator first grows the view slightly before the shrink.
			zoomOutAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			zoomOutAnim.setDuration(300);
			zoomOutAnim.setInterpolator(new AnticipateInterpolator());
		}
		view.setVisibility(View.GONE);
		view.clearAnimation();
		view.startAnimation(zoomOutAnim);
	}
	
	
	public static void showWithZoom(final View view){
		if (view == null || view.getVisibility() == View.VISIBLE) {
			return;
		}
		if (zoomInAnim == null) {
			// Grows from nothing to full size around the centre over 200 ms, using the default
			// interpolator.
			zoomInAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
			zoomInAnim.setDuration(200);
		}
		view.setVisibility(View.VISIBLE);
		view.clearAnimation();
		view.startAnimation(zoomInAnim);
	}
	
	public static void hideWithFade(final View view){
		if (view == null || View.GONE == view.getVisibility()) {
			return;
		}
		if (fadeOutAnim == null) {
			fadeOutAnim = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.fade_out);
		}
		view.setVisibility(View.GONE);
		view.clearAnimation();
		view.startAnimation(fadeOutAnim);
	}
	
	public static void showWithFade(final View view){
		if (view == null || view.getVisibility() == View.VISIBLE) {
			return;
		}
		if (fadeInAnim == null) {
			fadeInAnim = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.fade_in);
		}
		view.setVisibility(View.VISIBLE);
		view.clearAnimation();
		view.startAnimation(fadeInAnim);
	}
	
	public static void hideDelayed(final View view, long delayMillis){
		if (view == null) {
			return;
		}

		// After delayMillis the view is set to GONE on its message queue, whatever its state is by
		// then.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		}, delayMillis);
	}
	
	public static void hideWithFadeDelayed(final View view, long delayMillis){
		if (view == null) {
			return;
		}

		// The state check in hideWithFade runs only when the delay ends, so a view that is already
		// gone by then is left alone.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideWithFade(view);
			}
		}, delayMillis);
	}
	
}
