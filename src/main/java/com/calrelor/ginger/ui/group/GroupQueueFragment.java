/*
 * Shows an animated waiting screen while a join request for the intent's group is in flight, then
 * opens the group chat or closes. The request is sent in onCreate, and onResume starts a 2-second
 * delay that sets ready. openChatOrFinish is called after the delay and after the result but acts
 * only once ready is set: it opens the chat when queueStatus is 1 and otherwise finishes the
 * activity. The back key is consumed, so the user waits for this outcome.
 */
package com.calrelor.ginger.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrelor.ginger.R;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.ApiListener;
import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.group.ApiJoinGroup;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.ui.ActionBarFragment;
import com.calrelor.ginger.ui.NetworkErrorHandler;
import com.calrelor.ginger.ui.chat.ChatActivity;
import com.calrelor.ginger.util.LogUtils;

public class GroupQueueFragment extends ActionBarFragment implements ApiListener {
    private static final String TAG = "Ginger.GroupQueueFragment";
    private int queueStatus = 0; // 1 once the join request succeeded
    /**
     * Set once the queue animation has been shown for its delay.
     */
    private boolean ready = false;
    /**
     * -1 until read from the intent; any negative id finishes the activity.
     */
    private long groupId = -1;
    private String statusText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getActivity().getIntent().getLongExtra(
                "intent_group_id", -1);
        // The listener is registered only for a valid id, and it is removed on the first result
        // or when the fragment is destroyed.
        if (groupId < 0) {
            getActivity().finish();
        } else {
            AppFacade.getInstance().getApiQueue().addListener(ProtocolConstants.API_ID_JOIN_GROUP, this);
            // The join request is sent once per fragment creation, and its result arrives in
            // onApiResult.
            AppFacade.getInstance().getApiQueue().enqueue(new ApiJoinGroup(groupId));
        }
    }

    @Override
    public void onDestroy() {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_JOIN_GROUP, this);
        super.onDestroy();
    }

    @Override
    protected View createContentView(final LayoutInflater inflater,
                                     final ViewGroup container,
                                     final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.group_queue_ui, container, false);

        SimpleDraweeView gifView = (SimpleDraweeView) v.findViewById(R.id.box_gif);
        // Loads the bundled queue GIF as a local resource request without progressive rendering.
        ImageRequest gifRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.queue_gif)
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false)
                .build();
        // Reusing the view's old controller and auto-playing starts the animation as soon as the
        // GIF loads.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(gifRequest)
                .setOldController(gifView.getController())
                .setAutoPlayAnimations(true)
                .build();
        gifView.setController(controller);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume; after 2000 ms the screen acts on whatever join result it has.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no successful result has arrived by then, queueStatus is still 0 and
                // openChatOrFinish finishes the activity.
                ready = true;
                openChatOrFinish();
            }

        }, 2000L);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the screen cannot be left while waiting; other keys go to the
        // base class.
        return (KeyEvent.KEYCODE_BACK == keyCode) ? true : super.handleKeyDown(keyCode, event);
    }

    @Override
    public void onApiResult(ApiBase apiBase, int errorType, final int errorCode) {
        AppFacade.getInstance().getApiQueue().removeListener(ProtocolConstants.API_ID_JOIN_GROUP, this);
        if (NetworkErrorHandler.handleError(getContext(), apiBase.context, errorType, errorCode, getString(R.string.request_failed))) {
            // A handled error leaves queueStatus as it is, so a ready screen finishes.
            openChatOrFinish();
        } else {
            switch (apiBase.getApiId()) {
                case ProtocolConstants.API_ID_JOIN_GROUP:
                    boolean joinGroupSuc = ((ApiJoinGroup) apiBase).isSuccess();
                    LogUtils.debug(TAG, "onApiReqEnd joinGroupSuc:" + joinGroupSuc);
                    if (joinGroupSuc) {
                        // Only a successful join sets the status; a failed one leaves 0 and the
                        // screen finishes once ready.
                        queueStatus = 1;
                    }
            }
            openChatOrFinish();
        }
    }

    private void openChat(long groupId) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("chat_talker", groupId);
        intent.putExtra("chat_talkertype", 1);
        startActivity(intent);
        // Finishing the queue activity means going back from the chat does not return to this
        // screen.
        getActivity().finish();
    }

    private void openChatOrFinish() {
        if (ready) {
            if (queueStatus == 1) {
                openChat(groupId);
            } else {
                getActivity().finish();
            }
        }
    }
}
