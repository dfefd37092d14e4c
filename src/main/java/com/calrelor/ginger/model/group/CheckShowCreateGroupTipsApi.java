/*
 * Asks the server whether to show the create-group tip and stores the answer in the app's push
 * config instead of on the instance. validate builds an authenticated context with no request
 * body, and its reply is decoded as ProtocolCheckShowCreateGroupTipsResp. On a clean success with
 * a body, onResult saves the flag and the wording, stamps the check time and raises a count of
 * successful checks.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolCheckShowCreateGroupTipsResp;
import com.calrelor.ginger.util.LogUtils;

public class CheckShowCreateGroupTipsApi extends ApiBase {

    @Override
    protected boolean validate() {
        context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolCheckShowCreateGroupTipsResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                return true;
            }

        };
        context.path = "/Group/CheckShowCreateGroupTips/";
        context.requestType = 1;
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode
                + "  resp null?" + (context.response == null));
        // Nothing is written on an error or an empty body, so the stored timestamp and count
        // reflect successful checks only.
        if (errorType == 0 && errorCode == 0) {
            if (context.response != null && context.response.respData != null) {
                ProtocolCheckShowCreateGroupTipsResp resp = (ProtocolCheckShowCreateGroupTipsResp) context.response.respData;
                LogUtils.debug(TAG, "result %s", resp.result);
                LogUtils.debug(TAG, "wording %s", resp.wording);
                // The flag and the wording go to separate keys, one per field of the reply.
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.CREATE_GROUP_TIPS, resp.result);
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.CREATE_GROUP_TITLE, resp.wording);
                // Wall-clock milliseconds of this check, stored beside the answer so that all of
                // the keys describe the same reply.
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_TIMESTAMP, System.currentTimeMillis());
                // Read, then written back plus one, starting from 0: the first success stores 1
                // and the second stores 2.
                int count = AppFacade.getInstance().getPushConfig().getInt(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_COUNT, 0);
                AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.CREATE_GROUP_CHECK_COUNT, count + 1);
            }
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_CHECK_SHOW_CREATE_GROUP_TIPS;
    }

    private static final String TAG = "Ginger.ApiCheckShowCreateGroupTips";
}
