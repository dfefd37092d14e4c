/*
 * Pulls contact changes newer than the locally stored sync version and applies them item by item:
 * friend items update or demote users, group items save or delete groups, and friend-request items
 * maintain the verify-friend store and unread flags. The request sends the version read from push
 * config, and after a non-empty response the highest item version is written back, so the next
 * call sends that version. Each handler parses the item's data as JSON with the shared object
 * mapper.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore.ConfigKey;
import com.calrelor.ginger.model.dao.VerifyFriend;
import com.calrelor.ginger.model.group.GroupHelper;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolContactGroupInfo;
import com.calrelor.ginger.protocol.user.ProtocolSyncContactItem;
import com.calrelor.ginger.protocol.user.ProtocolSyncContactReq;
import com.calrelor.ginger.protocol.user.ProtocolSyncContactResp;
import com.calrelor.ginger.protocol.user.ProtocolUserInfo;
import com.calrelor.ginger.protocol.user.ProtocolVerifyFriendItem;
import com.calrelor.ginger.util.LogUtils;

/**
 * 同步数据
 */
public class SyncContact extends ApiBase {

    @Override
    public void onResult(NetworkContext context, int errorType,
            int errorCode) {
        LogUtils.debug(
                logTag,
                "onNetworkResp errorType:" + errorType + "  errorCode:"
                        + errorCode + "  resp null?"
                        + (context.response == null));
        if (errorType == 0
                && errorCode == 0
                && context.response != null
                && context.response.respData != null) {
            ProtocolSyncContactResp resp = (ProtocolSyncContactResp) context.response.respData;
            // An empty or missing list returns before the version is written, so the stored
            // version stays unchanged.
            if ((resp.contacts == null) || (resp.contacts.size() == 0)) {
                LogUtils.error(
                        logTag,
                        "onNetworkResp dataList null");
                return;
            }
            // The stored version becomes the largest item version; e.g. items at 3, 9 and 5 store
            // 9. Items of unknown type are skipped but still count, and if no version exceeds 0
            // the stored value becomes 0.
            long maxVersion = 0;
            for (ProtocolSyncContactItem contactItem : resp.contacts) {
                if (contactItem.version > maxVersion) {
                    maxVersion = contactItem.version;
                }
                LogUtils.debug(logTag,
                        "onNetworkResp itemType:" + contactItem.type
                                + "  op:"
                                + contactItem.op);
                // Types are compared case-sensitively; any other type string is ignored.
                if ("friend".equals(contactItem.type)) {
                    handleFriendItem(contactItem);
                } else if ("group".equals(contactItem.type)) {
                    handleGroupItem(contactItem);
                } else if ("make_friends_ask".equals(contactItem.type)) {
                    handleVerifyFriendItem(contactItem);
                }
            }
            AppFacade
                    .getInstance()
                    .getPushConfig()
                    .put(ConfigKey.SYNC_CONTACT_VERSION,
                            maxVersion);
        }
    }

    /**
     * A delete op demotes the user to stranger, which also clears the conversation's unread count;
     * any other op saves the profile marked as friend. Parse or store errors are logged and
     * swallowed so later items still run.
     */
    private void handleFriendItem(ProtocolSyncContactItem item) {
        try {
            ProtocolUserInfo userInfo = AppFacade
                    .getInstance()
                    .getObjectMapper()
                    .readValue(item.data.toString(),
                            ProtocolUserInfo.class);
            if ("delete".equals(item.op)) {
                UserLogic.markAsStranger(userInfo.id);
            } else {
                UserLogic.saveUserInfo(userInfo, true);
            }
        } catch (Exception e) {
            LogUtils.error(logTag,
                    "onNetworkResp parseFriendItem error:", e);
        }
    }

    /**
     * Same pattern for groups: delete removes the group by id, any other op saves it with the flag
     * true; errors are logged per item.
     */
    private void handleGroupItem(ProtocolSyncContactItem item) {
        try {
            ProtocolContactGroupInfo groupInfo = AppFacade
                    .getInstance()
                    .getObjectMapper()
                    .readValue(item.data.toString(),
                            ProtocolContactGroupInfo.class);
            if ("delete".equals(item.op)) {
                GroupHelper.deleteGroup(groupInfo.id);
            } else {
                GroupHelper.saveGroupInfo(groupInfo, true);
            }
        } catch (Exception e) {
            LogUtils.error(logTag,
                    "onNetworkResp parseGroupItem error:", e);
        }
    }

    /**
     * Items whose user info is missing or has id 0 are dropped after logging.
     */
    private void handleVerifyFriendItem(ProtocolSyncContactItem item) {
        try {
            ProtocolVerifyFriendItem verify = AppFacade
                    .getInstance()
                    .getObjectMapper()
                    .readValue(item.data.toString(),
                            ProtocolVerifyFriendItem.class);
            if ((verify.userInfo == null)
                    || (verify.userInfo.id == 0)) {
                LogUtils.error(logTag,
                        "dealWithFriendReq userInfo null");
                return;
            }
            // The profile is saved without the friend mark before the op is checked, so even a
            // deleted request leaves the user stored.
            UserLogic.saveUserInfo(verify.userInfo, false);

            if ("delete".equals(item.op)) {
                // Delete request.
                AppFacade
                        .getInstance()
                        .getVerifyFriendStore()
                        .deleteByUserId(verify.userInfo.id);
            } else {
                // Add/update request.
                VerifyFriend request = new VerifyFriend();
                request.setUserId(verify.userInfo.id);
                if (null != verify.askInfo) {
                    // A missing askInfo leaves the words unset.
                    request.setWords(verify.askInfo.words);
                }

                // Make sure there no record before flag it as unread.
                VerifyFriend existingRequest = AppFacade
                        .getInstance()
                        .getVerifyFriendStore()
                        .getByUserId(request.getUserId());
                // A request seen for the first time is stored as unread and raises both the home
                // and list unread flags. A request already stored keeps its unread status, so
                // re-syncing one the user has read does not mark it unread again.
                if (null == existingRequest) {
                    request.setUnread(true);
                    // Mark the un-read status as true.
                    AppFacade
                            .getInstance()
                            .getVerifyFriendStore()
                            .addRequest(request);
                    AppFacade
                            .getInstance()
                            .getPushConfig()
                            .put(ConfigKey.VERIFY_FRIEND_UNREAD_HOME,
                                    true);
                    AppFacade
                            .getInstance()
                            .getPushConfig()
                            .put(ConfigKey.VERIFY_FRIEND_UNREAD_LIST,
                                    true);
                } else {
                    boolean read = !existingRequest.getUnread();
                    request.setUnread(existingRequest.getUnread());
                    AppFacade
                            .getInstance()
                            .getVerifyFriendStore()
                            .updateRequest(request);
                }
            }
        } catch (Exception e) {
            LogUtils.error(logTag,
                    "onNetworkResp parseVerifyItem error:", e);
        }
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SYNC_CONTACT;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolSyncContactResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                ProtocolSyncContactReq req = new ProtocolSyncContactReq();
                // Defaults to 0 before any sync has stored a version.
                req.version = AppFacade
                        .getInstance()
                        .getPushConfig()
                        .getLong(ConfigKey.SYNC_CONTACT_VERSION, 0L);
                request = req;
                return true;
            }
        };
        context.path = "/User/GetMyContact";
        return true;
    }

}
