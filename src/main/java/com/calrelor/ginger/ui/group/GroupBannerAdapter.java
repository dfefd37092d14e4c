/*
 * Supplies banner ad pages to a view pager. Each page is a drawee image loaded from an ad's image
 * URL, and tapping it opens the ad's web URL in WebViewActivity with the app version appended.
 * setBanners replaces the adapter's own list and notifies the pager, and createHolder inflates
 * each new page holder. Page binding and clicks both index that list by position.
 */
package com.calrelor.ginger.ui.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.protocol.group.ProtocolAds;
import com.calrelor.ginger.ui.base.BaseViewPagerAdapter;
import com.calrelor.ginger.ui.webview.WebViewActivity;
import com.calrelor.ginger.util.LogUtils;
import com.calrelor.ginger.util.PlatformInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class GroupBannerAdapter extends BaseViewPagerAdapter {
    private static final String logTag = "Ginger.GroupBannerAdpater";
    
    
    /**
     * The holder casts the root view itself to SimpleDraweeView, so the root of header_banner_item
     * must be that view.
     */
    public static class BannerViewHolder extends ViewHolder {
        SimpleDraweeView imageView;
        public BannerViewHolder(View view) {
            super(view);
            this.imageView = (SimpleDraweeView) view;
        }
    }
    
    /**
     * The adapter keeps its own list; setBanners copies the caller's items into it, so the pages
     * change only when setBanners is called again.
     */
    private List<ProtocolAds> banners = new LinkedList<ProtocolAds>();
    
    @Override
    protected ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, int pos) {
        return createBannerHolder(inflater, container, pos);
    }
    
    public GroupBannerAdapter(Context context) {
        super(context);
    }
    
    public void setBanners(List<ProtocolAds> banners) {
        this.banners.clear();
        // A null argument leaves the list empty, so getCount returns 0.
        if(banners != null) {
            this.banners.addAll(banners);
        }
        
        notifyDataSetChanged();
    }
    
    protected BannerViewHolder createBannerHolder(LayoutInflater inflater, ViewGroup container, int pos) {
        View view = inflater.inflate(R.layout.header_banner_item, container, false);
        BannerViewHolder holder = new BannerViewHolder(view);
        return holder;
    }

    @Override
    public int getCount() {
        return banners.size();
    }
    
    public boolean isBannerListEmpty() {
        return banners.isEmpty();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.debug(logTag, "istantiate item, pos %d", position);
        BannerViewHolder holder = (BannerViewHolder) obtainHolder(container, position);
        // The page view fills the container in both directions.
        container.addView(holder.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ProtocolAds ads = banners.get(position);
        holder.imageView.setImageURI(Uri.parse(ads.imgUrl));
        // The position is stored on the view so that one shared listener can find the matching ad.
        holder.imageView.setTag(position);
        holder.imageView.setOnClickListener(bannerClickListener);
        return holder.view;
    }
    
    private OnClickListener bannerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The ad is looked up in the current list at click time.
            int position = (Integer) v.getTag();
            ProtocolAds ads = banners.get(position);
            // Ads with an empty web URL do nothing when tapped.
            if(!TextUtils.isEmpty(ads.webUrl)) {
                Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                String url;
                // Adds the version as a further query parameter if the URL already has a query;
                // for example, "page?id=3" becomes "page?id=3&miiikrversion=" plus the version,
                // while "page" gets "?miiikrversion=" instead.
                if (ads.webUrl.contains("?")) {
                    url = String.format("%s&miiikrversion=%s", ads.webUrl, PlatformInfo.getVersionName());
                } else {
                    url = String.format("%s?miiikrversion=%s", ads.webUrl, PlatformInfo.getVersionName());
                }
                LogUtils.verbose(logTag, "baner url %s", url);
                intent.putExtra("intent_url", url);
                v.getContext().startActivity(intent);
                // Analytics events are sent only for the first three positions; later banners open
                // without one.
                if(position == 0) {
                	MobclickAgent.onEvent(v.getContext(), "BannerFstClick");
                }else if(1 == position) {
                	MobclickAgent.onEvent(v.getContext(), "BannerSecondClick");
                }else if(2 == position){
                	MobclickAgent.onEvent(v.getContext(), "BannerThirdClick");
                }
            }
        }
    };



}
