/*
 * Fetches the top group list, merges the recommended and regular group ids without duplicates, and
 * queues profile lookups for them in batches. The merged ids are joined into one string and stored
 * in the push config together with the current time. After that, a bottle-group fetch is queued.
 * Nothing is stored or queued unless the reply has zero error values and response data.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolGetTopGroupListResp;
import com.calrelor.ginger.util.LogUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 获取 最值得围观的群组
 */
public class ApiGetTopGroupList extends ApiBase {

    private static final String TAG = "Ginger.ApiGetTopGroupList";

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_GET_TOP_GROUP_LIST;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolGetTopGroupListResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                return true;
            }
        };

        this.context.path = "/Index/TopGroupList/";
        return true;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(TAG, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0
                && context.response != null && context.response.respData != null) {
            ProtocolGetTopGroupListResp resp = (ProtocolGetTopGroupListResp) context.response.respData;
            // The full merged list, in order, with recommended groups first, later joined and
            // stored.
            List<Long> groupIds = new LinkedList<>();

            // Shared by both loops, so an id already taken from recommendedGroups is skipped when
            // it appears again in groups.
            Set groupIdSet = new HashSet<>();
            // The current batch of ids for one profile lookup; it carries over from the first loop
            // into the second.
            List<Long> groupIdList = new LinkedList<>();
            if (resp.recommendedGroups != null) {
                for (Long groupId : resp.recommendedGroups) {
                    if (groupIdSet.contains(groupId)) {
                        continue;
                    }
                    groupIdSet.add(groupId);
                    groupIdList.add(groupId);
                    groupIds.add(groupId);
                    // A batch is sent once it exceeds 30, that is at 31 ids; for example, 70
                    // unique ids give batches of 31, 31 and a final 8.
                    if (groupIdList.size() > 30) {
                        GetGroupInfoApi api = new GetGroupInfoApi(groupIdList, "profile");
                        AppFacade.getInstance().getApiQueue().enqueue(api);
                        // A fresh list starts the next batch instead of clearing the list just
                        // handed to the queued request.
                        groupIdList = new LinkedList<>();
                    }
                }
            }
            if (resp.groups != null) {
                for (Long groupId : resp.groups) {
                    if (groupIdSet.contains(groupId)) {
                        continue;
                    }
                    groupIdSet.add(groupId);
                    groupIdList.add(groupId);
                    groupIds.add(groupId);
                    if (groupIdList.size() > 30) {
                        GetGroupInfoApi api = new GetGroupInfoApi(groupIdList, "profile");
                        AppFacade.getInstance().getApiQueue().enqueue(api);
                        groupIdList = new LinkedList<>();
                    }
                }
            }

            // Sends the leftover batch; when no ids were returned, no lookup is queued.
            if (!groupIdList.isEmpty()) {
                GetGroupInfoApi api = new GetGroupInfoApi(groupIdList, "profile");
                AppFacade.getInstance().getApiQueue().enqueue(api);
            }
            String groupIdStr = GroupHelper.joinIds(groupIds);
            LogUtils.info(TAG, "top group id %s", groupIdStr);

            // The id string and the check time are written even when both lists were null.
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.TOP_GROUP_ID, groupIdStr);
            AppFacade.getInstance().getPushConfig().put(ConfigStore.ConfigKey.TOP_GROUP_CHECK_TS, System.currentTimeMillis());

            //拉取瓶子中的群组信息
            ApiBase api = new ApiPickBottleGroup();
            // Queued only after a successful reply, so a failed top-list fetch also skips the
            // bottle fetch.
            AppFacade.getInstance().getApiQueue().enqueue(api);
        }
    }
}
