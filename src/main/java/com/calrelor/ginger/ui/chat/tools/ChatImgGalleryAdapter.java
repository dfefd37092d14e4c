/*
 * A ViewPager adapter that shows one zoomable image per chat message from a lazily loaded message
 * list. Each page loads the message's local image file when it exists; otherwise it loads the
 * image URL decoded from the message's JSON data, and it records the source in view tags. A long
 * press turns that source into a File (the local file, or Fresco's cached file for the URL or
 * thumbnail), stores it in the draft store under KEY_IMG_FILE, and opens a context menu with a
 * save item. The save itself happens wherever that menu item is handled. Until setMessages is
 * called, there are no pages.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.dao.query.LazyList;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.base.BaseViewPagerAdapter;
import com.calrelor.ginger.ui.base.gesture.CustomZoomableDraweeView;
import com.calrelor.ginger.ui.base.gesture.ZoomableController;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.FrescoUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;

public class ChatImgGalleryAdapter extends BaseViewPagerAdapter {

    private static final String TAG = "Ginger.ChatImgGalleryAdapter";

    private LazyList<Message> messages;
    private View.OnClickListener itemClickListener;

    @Override
    protected ViewHolder createHolder(LayoutInflater inflater, ViewGroup container, int pos) {
        return createImgViewHolder(inflater, container, pos);
    }

    public ChatImgGalleryAdapter(Context context) {
        super(context);
    }

    public void setMessages(LazyList<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    protected ImgViewHolder createImgViewHolder(LayoutInflater inflater, ViewGroup container,
            int pos) {
        View view = inflater.inflate(R.layout.chat_img_gallery_item, container, false);
        return new ImgViewHolder(view);
    }

    @Override
    public int getCount() {
        // A null list, before setMessages, gives zero pages, so instantiateItem is never asked to
        // index it.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtils.debug(TAG, "istantiate item, pos %d", position);
        ImgViewHolder viewHolder = (ImgViewHolder)obtainHolder(container, position);
        Message message = messages.get(position);
        Uri uri = null;
        // Only the tags for the chosen source are set. The long-press handler tries image_path
        // first and falls back to the URL tags only when the path is empty.
        if(FileUtils.fileExists(message.getImgPath())) {
            uri = Uri.fromFile(new File(message.getImgPath()));
            viewHolder.image.setTag(R.id.image_path, message.getImgPath());

        } else {
            MessageData messageData = MessageData.fromJson(
                    AppFacade.getInstance().getObjectMapper(),
                    message.getData());
            // If parsing throws, for instance on a missing imageUrl, uri stays null and page
            // creation goes on instead of failing.
            try {
                uri = Uri.parse(messageData.imageUrl);

            } catch (Exception e) {
            }

            viewHolder.image.setTag(R.id.image_url, messageData.imageUrl);
            viewHolder.image.setTag(R.id.image_thumb_url, messageData.thumbUrl);
        }

        AbstractDraweeController controller =
                Fresco.newDraweeControllerBuilder().setUri(uri).build();
        viewHolder.image.setController(controller);
        viewHolder.image.setOnClickListener(itemClickListener);
        // The page fills the pager and its root view is returned as the page object.
        container.addView(viewHolder.view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return viewHolder.view;
    }

    public static final class ImgViewHolder extends ViewHolder {

        CustomZoomableDraweeView image;

        public ImgViewHolder(View view) {
            super(view);
            image = (CustomZoomableDraweeView)view.findViewById(R.id.img_iv);
            // The group avatar drawable serves as both placeholder and failure image. FIT_CENTER
            // keeps the whole picture visible, and zoom is capped at 2x.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(view.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setFailureImage(view.getResources().getDrawable(R.drawable.group_avatar_icon))
                    .setPlaceholderImage(view.getResources().getDrawable(R.drawable.group_avatar_icon))
                    .build();
            image.setHierarchy(hierarchy);
            ZoomableController controller = ZoomableController.create();
            controller.setMaxScale(2.0f);
            image.setDefaultZoomableController(controller);
            image.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                @Override
                public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenu.ContextMenuInfo menuInfo) {
                    // Adds the single save entry. The group and item ids passed here identify it
                    // when a menu selection is handled.
                    menu.add(2,
                            5, 0,
                            v.getResources().getString(R.string.save));
                }
            });
            image.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Example: for a remote image that Fresco has not cached, getCachedFile finds
                    // no file, so no menu opens. A local path whose file was deleted likewise does
                    // nothing. In both cases the long press is still consumed by returning true.
                    String path = (String)v.getTag(R.id.image_path);
                    String url = (String)v.getTag(R.id.image_url);
                    String thumbUrl = (String)v.getTag(R.id.image_thumb_url);
                    if(TextUtils.isEmpty(path)) {
                        File file = FrescoUtils.getCachedFile(url, thumbUrl);
                        if(file != null) {
                            // The file is placed in the draft store so code handling the selected
                            // menu item, which receives only the item, can find it.
                            AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE,
                                    file);
                            v.showContextMenu();
                        }
                    } else {
                        File file = new File(path);
                        LogUtils.verbose(TAG, "copy file %s, exists %B", file, file.exists());
                        if(file.exists()) {
                            AppFacade.getInstance().getDraftStore().put(MemoryConfigStore.MemoryConfigKey.KEY_IMG_FILE,
                                    file);
                            v.showContextMenu();
                        }
                    }
                    return true;
                }
            });
        }
    }
}
