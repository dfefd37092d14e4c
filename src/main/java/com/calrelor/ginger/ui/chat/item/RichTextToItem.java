/*
 * Binds a rich-text chat message to the chat_richtext_to layout, with a thumbnail, text and a
 * tappable area. The holder finds its views once, and bindContent loads data.thumbUrl through
 * Fresco and shows data.content. When data.talker is positive, a tap starts WebViewActivity with
 * data.payload as the URL extra. The listener is reset on every bind because holders are reused
 * across rows.
 */
package com.calrelor.ginger.ui.chat.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.webview.WebViewActivity;
import com.calrelor.ginger.util.LogUtils;

public class RichTextToItem extends ChatBaseItem {

    /**
     * Finds the views once per holder; richTextArea receives taps, apart from the image and the
     * text.
     */
    public static class RichTextToViewHolder extends ChatBaseViewHolder {
        public SimpleDraweeView imageView;
        public TextView contentText;
        public View richTextArea;

        public RichTextToViewHolder(View itemView) {
            super(itemView);

            richTextArea = itemView.findViewById(R.id.richtext_area);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img_iv);
            contentText = (TextView) itemView.findViewById(R.id.content_tv);
        }
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message message, final MessageData data, final User user) {
        RichTextToViewHolder viewHolder;

        viewHolder = (RichTextToViewHolder) holder;

        Uri uri;

        // When parsing throws, the warning is logged and DEFAULT_URI stands in, so the bind still
        // completes with an image request.
        try {
            uri = Uri.parse(data.thumbUrl);
        } catch (Exception e) {
            LogUtils.warnWithThrowable("Ginger.ChatBaseItem", "parse thumb url FAIL: %s", e, e.getMessage());
            uri = ProtocolConstants.DEFAULT_URI;
        }

        // EXIF auto-rotation and local thumbnail previews are on. FULL_FETCH permits the network.
        // Progressive rendering is off, so the image appears only when complete.
        ImageRequest req = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();

        // Reusing the view's current controller avoids building a new one each time the row is
        // recycled.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(req)
                .setOldController(viewHolder.imageView.getController())
                .build();
        viewHolder.imageView.setController(draweeController);

        viewHolder.contentText.setText(data.content);

        // The tap is enabled only for a positive talker. Otherwise the listener is set to null so
        // a recycled holder cannot open an earlier row's page.
        if (data.talker > 0) {
            viewHolder.richTextArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), WebViewActivity.class);
                    // data is captured by the listener, so the URL is the payload of the row bound
                    // when the listener was set.
                    intent.putExtra("intent_url", data.payload);
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            viewHolder.richTextArea.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_richtext_to;
    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new RichTextToViewHolder(parent);
    }
}
