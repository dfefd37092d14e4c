/*
 * Binds the image row registered for "img" with sendType 0. A local image at dao.getImgPath() is
 * shown directly and its path tagged; otherwise the thumbnail URL is loaded through Fresco, with a
 * bundled drawable when the URL cannot be parsed. The clickable flag carries that outcome to the
 * tap handler, which opens ChatImgGalleryActivity only for rows with a real image. The holder's
 * long press prefers the tagged local path and falls back to a cached file found from the URLs,
 * parking the file in the draft store before showing the Save menu.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.FrescoUtils;
import com.calrelor.ginger.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChatImageToItem extends ChatBaseItem {

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_img_to;
    }


    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message dao, MessageData data, User user) {
        ChatImageToViewHolder h = (ChatImageToViewHolder) holder;
        // Becomes false only when the thumbnail URL fails to parse.
        boolean clickable = true;

        adjustThumbSize(h.image, data.thumbWidth, data.thumbHeight, dao.getImgPath());
        // A local file that is present wins over the network thumbnail.
        if (FileUtils.fileExists(dao.getImgPath())) {
            h.image.setImageURI(Uri.fromFile(new File(dao.getImgPath())));
            h.image.setTag(R.id.image_path, dao.getImgPath());
        } else {
            Uri uri = null;
            try {
                // Uri.parse throws NullPointerException for a null string, so a missing thumbUrl
                // lands in the catch and leaves uri null.
                uri = Uri.parse(data.thumbUrl);
            } catch (Exception e) {
                LogUtils.warnWithThrowable(TAG, "parse thumb url FAIL: %s", e, e.getMessage());
            }
            ImageRequest request;
            if (uri == null) {
                clickable = false;
                // With no usable URL the group_avatar_icon drawable is shown as a placeholder.
                request = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.group_avatar_icon)
                        .setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .build();
            } else {
                request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .setProgressiveRenderingEnabled(false)
                        .build();
            }
            // Reuses the previous controller when a recycled row is rebound.
            AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setOldController(h.image.getController())
                    .build();
            h.image.setController(ctrl);
            // Clearing the path matters on recycled views: the long-press listener prefers a
            // non-empty path, so a stale one would offer another message's file.
            h.image.setTag(R.id.image_path, null);
            h.image.setTag(R.id.image_url, data.imageUrl);
            h.image.setTag(R.id.image_thumb_url, data.thumbUrl);
        }
        // The local-file branch always leaves clickable true.
        if (clickable) {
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
        } else {
            // Drops a listener left from an earlier bind of this recycled view.
            h.image.setOnClickListener(null);
        }

    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new ChatImageToViewHolder(parent);
    }

    public static class ChatImageToViewHolder extends ChatBaseViewHolder {

        public SimpleDraweeView image;

        public ChatImageToViewHolder(View v) {
            super(v);
            image = (SimpleDraweeView) v.findViewById(R.id.img_iv);

            image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The same Save item, group 2 and id 5, as in ChatImageFromItem.
                    menu.add(2, 5, 0, v.getResources().getString(R.string.save));
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    String path = (String) v.getTag(R.id.image_path);
                    String url = (String) v.getTag(R.id.image_url);
                    String thumbUrl = (String) v.getTag(R.id.image_thumb_url);
                    File f = null;
                    // keep the file for the context menu's save action
                    if (TextUtils.isEmpty(path)) {
                        f = FrescoUtils.getCachedFile(url, thumbUrl);
                        if (f!= null) {
                            AppFacade.getInstance().getDraftStore().put(
                                    MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, f);
                            v.showContextMenu();
                        }
                    } else {
                        f = new File(path);
                        LogUtils.verbose(TAG, "copy file %s, exists %B", f, f.exists());
                        // The menu opens only while the file still exists on disk.
                        if(f.exists()) {
                            AppFacade.getInstance().getDraftStore().put(
                                    MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE, f);
                            v.showContextMenu();
                        }
                    }
                    // Consumed even when no menu opens, so no plain click follows.
                    return true;
                }
            });
        }
    }

}
