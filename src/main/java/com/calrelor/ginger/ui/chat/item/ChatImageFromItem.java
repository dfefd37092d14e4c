/*
 * Binds the image row that the factory registers for "img" with sendType 1. The thumbnail is sized
 * with adjustThumbSize and loaded from data.thumbUrl through Fresco, and both URLs are stored as
 * view tags. A tap opens ChatImgGalleryActivity for the message; a long press in the holder uses
 * the tags to find a cached file, parks it in the draft store and opens a context menu with a Save
 * entry.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.chat.tools.ChatImgGalleryActivity;
import com.calrelor.ginger.util.FrescoUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChatImageFromItem extends ChatBaseItem {

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new ChatImageFromViewHolder(parent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_img_from;
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message dao, MessageData data, User user) {
        ChatImageFromViewHolder h = (ChatImageFromViewHolder) holder;
        // Logs the full-size and thumbnail dimensions and URLs on each bind.
        LogUtils.info(TAG, "img[%d*%d, %s], thumb[%d*%d, %s]",
                data.imageWidth, data.imageHeight, data.imageUrl,
                data.thumbWidth, data.thumbHeight, data.thumbUrl);

        // Sizing runs before the request so the view already has its final bounds; the local image
        // path is only read when the thumb sizes are not positive.
        adjustThumbSize(h.image, data.thumbWidth, data.thumbHeight, dao.getImgPath());
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.thumbUrl))
                .setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        // Passing the old controller lets Fresco reuse it when a recycled row is rebound.
        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(h.image.getController())
                .build();
        h.image.setController(ctrl);
        // The holder's long-press listener reads these tags, so they are refreshed on every bind
        // of a recycled view.
        h.image.setTag(R.id.image_thumb_url, data.thumbUrl);
        h.image.setTag(R.id.image_url, data.imageUrl);
        // A new listener is made per bind because it captures this row's dao.
        h.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ChatImgGalleryActivity.class);
                intent.putExtra("chat_msg_id", dao.getId());
                intent.putExtra("chat_talker", dao.getTalker());
                intent.putExtra("chat_talkertype", dao.getTalkerType());
                v.getContext().startActivity(intent);
                MobclickAgent.onEvent(v.getContext(), "ImageClick");
            }
        });

    }

    public static class ChatImageFromViewHolder extends ChatBaseViewHolder {

        public SimpleDraweeView image;

        public ChatImageFromViewHolder(View v) {
            super(v);
            image = (SimpleDraweeView) v.findViewById(R.id.img_iv);

            // Adds a single Save item, in group 2 with id 5.
            image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(2, 5, 0, v.getResources().getString(R.string.save));
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    String thumbUrl = (String) v.getTag(R.id.image_thumb_url);
                    String url = (String) v.getTag(R.id.image_url);
                    // When no cached file comes back, no menu is shown.
                    File f = FrescoUtils.getCachedFile(url, thumbUrl);
                    if (f!= null) {
                        // keep the file for the context menu's save action
                        AppFacade.getInstance().getDraftStore().put(
                                MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, f);
                        v.showContextMenu();
                    }
                    // The long press is consumed either way, so no plain click follows it.
                    return true;
                }
            });
        }
    }

}
