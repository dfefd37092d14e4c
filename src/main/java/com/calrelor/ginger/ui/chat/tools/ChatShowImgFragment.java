/*
 * Shows one chat message's image full screen, and a tap anywhere on the image closes the screen.
 * onCreate looks up the message by the id from the intent and finishes the activity if the id is
 * negative or no message is found. onViewCreated uses the message's local image file when it
 * exists. Otherwise it parses the message's JSON data and shows the image URL stored there.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.Message;
import com.calrelor.ginger.model.message.MessageData;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;

/**
 * Show chat image fragment
 */
public class ChatShowImgFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChatShowImgFragment";

    private Message message;

    private SimpleDraweeView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which the check below treats as invalid.
        long msgId = getActivity().getIntent().getLongExtra("chat_msg_id", -1L);

        if (msgId < 0) {
            // param invalid, exit
            LogUtils.warn(TAG, "Error, msgid %d", msgId);
            getActivity().finish();
        } else {
            // The message is kept in a field because onViewCreated needs both its image path and
            // its raw data.
            message = AppFacade.getInstance().getMessageStore().getMessageById(Long.valueOf(msgId));
            if (message == null) {
                LogUtils.warn(TAG, "Error, msg is NULL, msgId %s", msgId);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogUtils.debug(TAG, "SHOW:dstFile %s, exist:%B", message.getImgPath(), FileUtils.fileExists(message.getImgPath()));

        if (FileUtils.fileExists(message.getImgPath())) {
            // show from local storage cache
            imageView.setImageURI(Uri.fromFile(new File(message.getImgPath())));
        } else {
            // There is no local copy, so the message's JSON payload is decoded to get the remote
            // image URL.
            MessageData data = MessageData.fromJson(AppFacade.getInstance().getObjectMapper(), message.getData());
            Uri imgUri = null;
            try {
                // If parsing throws, the exception is swallowed, imgUri stays null, and null is
                // what gets passed to the view.
                imgUri = Uri.parse(data.imageUrl);
            } catch (Exception e) {
            }
            imageView.setImageURI(imgUri);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user click to finish
                getActivity().finish();
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_img_ui, container, false);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img_iv);
        return view;
    }
}
