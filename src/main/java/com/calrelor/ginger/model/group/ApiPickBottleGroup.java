/*
 * Asks for bottle groups, passing along the version last stored in the push config. It saves the
 * version from the reply and queues an info lookup for the returned bottles. Each run sends the
 * version the previous successful run stored, starting from 0.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolPickBottleGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolPickBottleGroupResp;
import com.calrelor.ginger.util.LogUtils;

/**
 * 获取瓶子群组
 */
public class ApiPickBottleGroup extends ApiBase {

    private static final String TAG = "Ginger.ApiPickBottleGroup";

    private ProtocolPickBottleGroupReq request = new ProtocolPickBottleGroupReq();

    public ApiPickBottleGroup() {
        // The version is read when the object is built, so a version stored between construction
        // and sending is not used.
        this.request.version = AppFacade.getInstance().getPushConfig().getLong(ConfigStore.ConfigKey.BOTTLE_GROUP_VERSION, 0L);
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_PICK_BOTTLE_GROUP;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolPickBottleGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // The unqualified request is the context's own field, which shadows the outer one.
                request = ApiPickBottleGroup.this.request;
                return true;
            }
        };

        this.context.path = "/Group/Bottle/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolPickBottleGroupResp resp = (ProtocolPickBottleGroupResp) context.response.respData;
            // The version is saved before the bottles are checked, so a reply with an empty list
            // still moves it forward.
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.BOTTLE_GROUP_VERSION, resp.version);

            // A null or empty bottle list is only logged; no lookup is queued.
            if (resp.bottles != null && !resp.bottles.isEmpty()) {
                ApiBase api = new GetBottleGroupInfoApi(resp.bottles);
                AppFacade.getInstance().getApiQueue().enqueue(api);
            } else {
                LogUtils.warn(TAG, "bottle groups is empty!");
            }
        }
    }
}
