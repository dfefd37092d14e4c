/*
 * Hosts a single ChatFragment in the window's content view and routes results from launched
 * activities to it. A picked image is first sent on to ChatSendImgActivity under request code 4.
 * When that screen returns OK, the image path it gives back is passed to the fragment. Camera,
 * code 3 and code 5 results go to matching fragment callbacks, and code 6 asks the fragment to
 * rebuild its action bar.
 */
package com.calrelor.ginger.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calrelor.ginger.ui.HomeTabActivity;
import com.calrelor.ginger.ui.MiBaseActivity;
import com.calrelor.ginger.ui.chat.tools.ChatSendImgActivity;
import com.calrelor.ginger.util.ImageUtils;
import com.calrelor.ginger.util.LogUtils;

public class ChatActivity extends MiBaseActivity {
    private static final String TAG = "Ginger.ChatActivity";
    private ChatFragment chatFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses a fragment the fragment manager already holds in the content view, such as one
        // restored after the activity is recreated, so a second copy is not added on top of it.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (chatFragment == null) {
            chatFragment = (ChatFragment) Fragment.instantiate(this, ChatFragment.class.getName(), null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
        }
    }

    @Override
    public void onBackPressed () {
        // Back always opens the home tab screen instead of running the default back behavior.
        HomeTabActivity.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.info(TAG, "on activity result, requestCode %d, resultCode %d, data %s",
            requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code, as are results that
        // arrive while no fragment is set.
        if (Activity.RESULT_OK != resultCode || chatFragment == null) {
            return;
        }

        // 选择了图片，进入发送图片页面
        if (ImageUtils.REQUEST_PICK_IMAGE == requestCode || 0 == requestCode) {
            // The pick-image code and code 0 both lead here. The picked URI is resolved to a file
            // path and handed to the send-image screen, whose own result comes back under code 4
            // below.
            Intent intent = new Intent(this, ChatSendImgActivity.class);
            String path = ImageUtils.getPathFromUri(this, data.getData());
            LogUtils.verbose(TAG, "select image, path %s", path);
            intent.putExtra("chat_msg_img_path", path);
            startActivityForResult(intent, 4);
            return;
        }

        if (4 == requestCode) {
            // This is the send-image screen's result; the path is read back under the same extra
            // key that was used to pass it in.
            chatFragment.onImageSelected(data.getStringExtra("chat_msg_img_path"));
            return;
        }

        if (ImageUtils.REQUEST_CAMERA_CAPTURE == requestCode) {
            chatFragment.onTakePhotoResult(data);
            return;
        }

        if (3 == requestCode) {
            chatFragment.onVideoRecordResult(data);
            return;
        }

        if (5 == requestCode) {
            chatFragment.onAtSomeoneSelected(data.getStringExtra("chat_at_someone"));
            return ;
        }

        if (6 == requestCode) {
            chatFragment.initActionBar();
            return;
        }
    }
}
