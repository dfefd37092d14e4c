/*
 * A full-area overlay shown while a match is being worked out: it spins a radar image and shows
 * the two users' avatars. startRadarAnimation makes the overlay visible and starts one rotation.
 * setAvatars fills both avatar views. Both rely on the child views found in onFinishInflate.
 */
package com.calrelor.ginger.ui.settings.personalinfo;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;

public class PersonalMatchLoadingView extends RelativeLayout {

    private final String logTag = "Ginger." + getClass().getSimpleName();
    private View radarIv;
    private SimpleDraweeView otherAvatarIv;
    private SimpleDraweeView selfAvatarIv;

    public PersonalMatchLoadingView(Context context) {
        super(context);
    }

    public PersonalMatchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalMatchLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        radarIv = findViewById(R.id.radar_iv);
        otherAvatarIv = (SimpleDraweeView) findViewById(R.id.info_avatar_other_iv);
        selfAvatarIv = (SimpleDraweeView) findViewById(R.id.info_avatar_self_iv);
        
        // The empty click listener makes the overlay clickable. Taps are consumed here instead of
        // reaching the views underneath it.
        this.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // For prevent a layer touch

            }
        });
    }
    
    public void startRadarAnimation() {
        this.setVisibility(View.VISIBLE);

        // Rotating from 360 to 0 degrees around the image's centre gives one full
        // counter-clockwise turn. With no repeat count set, it plays once over 2000 ms at constant
        // speed because of the linear interpolator.
        RotateAnimation an = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(2000);
        an.setInterpolator(new LinearInterpolator());
        radarIv.startAnimation(an);
    }

    /**
     * Uri.parse is applied to both strings, so both URLs must be non-null.
     */
    public void setAvatars(String selfUrl, String otherUrl) {
        selfAvatarIv.setImageURI(Uri.parse(selfUrl));
        otherAvatarIv.setImageURI(Uri.parse(otherUrl));
    }
    
}
