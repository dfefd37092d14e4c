/*
 * Binds the puzzle row registered for "puzzle_text" with sendType 1: a thumbnail loaded through
 * Fresco, the message's content text, and a tappable puzzle area. A tap opens PuzzleActivity with
 * the message's talker as the group id, but only when the payload names a positive talker.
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
import com.calrelor.ginger.ui.puzzle.PuzzleActivity;
import com.calrelor.ginger.util.LogUtils;

public class ChatPuzzleItem extends ChatBaseItem {
    public ChatPuzzleItem() {
        super();
    }

    @Override
    public void bindContent(ChatBaseViewHolder holder, int position, final Message dao, MessageData data, User user) {
        ChatPuzzleViewHolder h = (ChatPuzzleViewHolder) holder;

        // A thumbnail URL that fails to parse, such as a null one, on which Uri.parse throws,
        // falls back to the default URI instead of leaving the image unset.
        Uri uri = null;
        try {
            uri = Uri.parse(data.thumbUrl);
        } catch (Exception e) {
            LogUtils.warnWithThrowable(TAG, "parse thumb url FAIL: %s", e, e.getMessage());
            uri = ProtocolConstants.DEFAULT_URI;
        }

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setAutoRotateEnabled(true).setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();

        // Passing the old controller lets Fresco reuse it when a recycled row is rebound.
        AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(h.image.getController())
                .build();
        h.image.setController(ctrl);
        h.contentText.setText(data.content);

        // Tapping is enabled only for a positive data.talker; otherwise the listener is cleared so
        // a recycled view keeps none from an earlier message.
        if (data.talker > 0L) {
            h.puzzleArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), PuzzleActivity.class);
                    intent.putExtra("puzzle_intent_group_id", dao.getTalker());
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            h.puzzleArea.setOnClickListener(null);
        }

    }

    @Override
    public ChatBaseViewHolder createHolder(ViewGroup parent) {
        return new ChatPuzzleViewHolder(parent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.chat_puzzle_from;
    }

    /**
     * Holds the puzzle area, thumbnail and text views from the chat_puzzle_from content layout
     * that createItemView nests inside the base frame.
     */
    public static class ChatPuzzleViewHolder extends ChatBaseViewHolder {

        public View puzzleArea;
        public SimpleDraweeView image;
        public TextView contentText;

        public ChatPuzzleViewHolder(View v) {
            super(v);
            puzzleArea = v.findViewById(R.id.puzzle_area);
            image = (SimpleDraweeView) v.findViewById(R.id.img_iv);
            contentText = (TextView) v.findViewById(R.id.content_tv);
        }
    }
}
