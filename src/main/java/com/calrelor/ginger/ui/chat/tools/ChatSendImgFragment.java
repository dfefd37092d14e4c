/*
 * Previews a local image before it is sent and hands its path back to the calling activity.
 * onCreate reads the path from the intent and finishes if FileUtils reports no such file.
 * Otherwise it sets a cancel title whose navigation closes without a result. It also adds a send
 * menu item that returns RESULT_OK with the same path under the same extra key it arrived with.
 * onViewCreated shows the file in the image view created by createContentView.
 */
package com.calrelor.ginger.ui.chat.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrelor.ginger.R;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;

public class ChatSendImgFragment extends ActionBarFragment {
    private static final String TAG = "Ginger.ChatSendImgFragment";

    private String imgPath;

    private SimpleDraweeView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same extra key is used both to receive the path here and to return it on send.
        imgPath = getActivity().getIntent().getStringExtra("chat_msg_img_path");
        if (!FileUtils.fileExists(imgPath)) {
            // param invalid, exit
            LogUtils.warn(TAG, "Error, imgFile not exist %s", imgPath);
            getActivity().finish();
        } else {
            setTitleRes(R.string.cancel);
            setTitleColor(getResources().getColor(R.color.grey_dark));
            // Cancelling finishes without calling setResult, so the caller receives Android's
            // default RESULT_CANCELED and no path.
            setNavigationListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    getActivity().finish();
                    return true;
                }
            });

            addTextMenuByRes(Menu.NONE, R.string.send, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent data = new Intent();
                    // The path goes back unchanged; this screen only confirms the image, it does
                    // not copy or edit it.
                    data.putExtra("chat_msg_img_path", imgPath);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                    return true;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // nothing to show when onCreate already finished the activity (a null path can't make a Uri)
        if (getActivity().isFinishing()) return;

        LogUtils.debug(TAG, "show img %s", imgPath);

        // A file Uri lets the drawee view load the image straight from local storage.
        imageView.setImageURI(Uri.fromFile(new File(imgPath)));
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_img_ui, container, false);
        imageView = (SimpleDraweeView)view.findViewById(R.id.img_iv);
        return view;
    }
}
