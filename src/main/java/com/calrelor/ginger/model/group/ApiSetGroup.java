/*
 * Creates or updates a group's profile, with the action string choosing which, and carries an
 * avatar file path with the request. Before sending, isAuthRequired returns false when the avatar
 * file does not exist, and it attaches the request only when the file is there. On a successful
 * reply with group info, the group id and review flag are kept. The info is saved locally only
 * when no review is needed.
 */
package com.calrelor.ginger.model.group;

import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.group.ProtocolSetGroupReq;
import com.calrelor.ginger.protocol.group.ProtocolSetGroupResp;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

/**
 * 添加/更新群资料
 */
public class ApiSetGroup extends ApiBase {


    public static final String ACTION_ADD = "add";
    public static final String ACTION_UPDATE = "update";
    /**
     * Compared with ACTION_ADD and ACTION_UPDATE by isAdd and isUpdate, so it must be non-null for
     * those to work.
     */
    private String action;
    private boolean needReview;

    // 业务参数
    private ProtocolSetGroupReq request = new ProtocolSetGroupReq();
    private String avatarPath;


    // 响应数据
    private long groupId = 0;


    /**
     * 构造函数
     */
    public ApiSetGroup(String action, String subject, String intro, List<Long> tags, String avatarPath, String prefix, String suffix, int permission) {
        this.action = action; // 含义：add  表示添加群资料, update 表示更新群资料
        this.request.action = action;
        this.request.subject = subject;
        this.request.intro = intro;
        // The tag id list is sent as one joined string.
        this.request.tags = TagUtils.joinLongIds(tags);
        this.request.prefix = prefix;
        this.request.suffix = suffix;
        this.request.permission = permission;
        // Kept outside the request: it is checked in isAuthRequired and passed as the context's
        // sessionTag.
        this.avatarPath = avatarPath;
    }

    @Override
    public void onResult(NetworkContext context, int errorType, int errorCode) {
        LogUtils.debug(logTag, "onNetworkResp errorType:" + errorType + "  errorCode:" + errorCode + "  resp null?" + (context.response == null));
        if (errorType == 0 && errorCode == 0 && context.response != null && context.response.respData != null) {
            ProtocolSetGroupResp resp = (ProtocolSetGroupResp) context.response.respData;
            if (resp.groupInfo != null) {
                // groupId stays 0 unless the reply includes group info.
                this.groupId = resp.groupInfo.id;
                this.needReview = resp.needReview;

                // When a review is needed, only the id and flag are kept and nothing is saved
                // locally.
                if (!isNeedReview()) {
                    GroupHelper.saveGroupInfo(resp.groupInfo, true);
                }
            }
        }
    }

    public long getGroupId() {
        return groupId;
    }

    public boolean isUpdate() {
        return this.action.equals(ACTION_UPDATE);
    }

    public boolean isAdd() {
        return this.action.equals(ACTION_ADD);
    }

    public boolean isNeedReview() {
        return needReview;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SET_GROUP_INFO;
    }

    @Override
    protected boolean validate() {
        this.context = new NetworkContext() {
            @Override
            public Class<?> getRespClass() {
                return ProtocolSetGroupResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                // A missing avatar file returns false before the request is attached, so the
                // context carries no request in that case.
                if (!FileUtils.fileExists(ApiSetGroup.this.avatarPath)) {
                    LogUtils.error(ApiSetGroup.this.logTag, "fillReq avatarPath error");
                    return false;
                }
                request = ApiSetGroup.this.request;
                return true;
            }
        };
        this.context.path = "/Group/SetInfo/";
        // The avatar path goes to the context as its sessionTag.
        context.sessionTag = this.avatarPath;
        return true;
    }
}
