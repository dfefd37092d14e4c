/*
 * Builds and sends an update of a user's profile: each setter fills one field of a request whose
 * action is "update", and validate attaches it to a context for the set-info path. An avatar is
 * carried separately as the context's session tag, set only when a local file path was accepted.
 * On an error-free response it records success, may store a hash of the new password, records
 * whether a push id was sent, and saves the returned profile to the user store.
 */
package com.calrelor.ginger.model.contact;

import android.text.TextUtils;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.ApiBase;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.tag.TagUtils;
import com.calrelor.ginger.network.NetworkContext;
import com.calrelor.ginger.protocol.ProtocolConstants;
import com.calrelor.ginger.protocol.user.ProtocolSetUserInfoReq;
import com.calrelor.ginger.protocol.user.ProtocolSetUserInfoResp;
import com.calrelor.ginger.util.FileUtils;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class SetUserInfo extends ApiBase {

    private static final String TAG = "Ginger.ApiSetUserInfo";
    private ProtocolSetUserInfoReq request = new ProtocolSetUserInfoReq();
    /**
     * Path to a local avatar file; non-null only after setAvatarUrl accepted an existing file.
     */
    private String avatarUrl;
    private boolean success = false;

    public SetUserInfo(long userId) {
        request.userId = userId;
        request.action = "update";
    }

    public void setPhone(String phone) {
        request.phone = phone;
    }

    public void setPassword(String password) {
        request.password = password;
    }

    public void setNewPhoneCode(String newPhoneCode) {
        request.newPhoneCode = newPhoneCode;
    }

    public void setSex(int sex) {
        request.sex = sex;
    }

    public void setBirth(long birth) {
        request.birth = birth;
    }

    public void setProfession(long profession) {
        request.profession = profession;
    }

    /**
     * Shares the likeTags field with setLikeTags, so whichever is called last decides the value;
     * the same holds for the two hate-tag setters.
     */
    public void setLikeTagIds(List<Long> likeTagIds) {
        request.likeTags = TagUtils.joinLongIds(likeTagIds);
    }

    public void setPushId(String pushId) {
        request.pushId = pushId;
    }

    public void setLikeTags(String likeTags) {
        request.likeTags = likeTags;
    }

    public void setHateTagIds(List<Long> hateTagIds) {
        request.hateTags = TagUtils.joinLongIds(hateTagIds);
    }

    public void setHateTags(String hateTags) {
        request.hateTags = hateTags;
    }

    /**
     * An empty path, or one naming no existing file, is ignored and leaves any earlier accepted
     * path in place.
     */
    public void setAvatarUrl(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        if (!FileUtils.fileExists(avatarUrl)) {
            return;
        }
        this.avatarUrl = avatarUrl;
    }

    public void setNickname(String nickname) {
        request.nickname = nickname;
    }

    @Override
    public int getApiId() {
        return ProtocolConstants.API_ID_SET_USER_INFO;
    }

    @Override
    protected boolean validate() {
        context = new NetworkContext() {

            @Override
            public Class<?> getRespClass() {
                return ProtocolSetUserInfoResp.class;
            }

            @Override
            public boolean isAuthRequired() {
                request = SetUserInfo.this.request;
                return true;
            }
        };
        context.path = "/User/SetInfo/";
        // Without an accepted avatar the session tag is left untouched.
        if (!TextUtils.isEmpty(avatarUrl)) {
            context.sessionTag = avatarUrl;
        }
        return true;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public void onResult(NetworkContext context, int errorType,
            int errorCode) {
        LogUtils.debug(
                TAG,
                "onNetworkResp errorType:" + errorType + "  errorCode:"
                        + errorCode + "  resp null?"
                        + (context.response == null));
        if (errorType == 0
                && errorCode == 0
                && context.response != null
                && context.response.respData != null) {
            ProtocolSetUserInfoResp resp = (ProtocolSetUserInfoResp) context.response.respData;
            LogUtils.debug(
                    TAG,
                    "set userinfo result %B, reason %b",
                    resp.result, resp.reason);
            success = resp.result;
            // Only a successful result with a non-empty password stores anything, and what goes
            // under PWD is the MD5 hex of the password bytes in the platform default charset, not
            // the password itself.
            if (success && !TextUtils.isEmpty(request.password)) {
                // update password locally
                AppFacade
                        .getInstance()
                        .getPushConfig()
                        .put(ConfigStore.ConfigKey.PWD,
                                GeneralUtils.md5Hex(request.password
                                        .getBytes()));
            }
            // This runs even when result is false: PUSH_ID_UPLOADED becomes true only if this
            // request carried a non-empty push id, so an update without one sets it to false.
            AppFacade
                    .getInstance()
                    .getPushConfig()
                    .put(ConfigStore.ConfigKey.PUSH_ID_UPLOADED,
                            !TextUtils.isEmpty(request.pushId));
            // A null profile or one with id 0 is ignored by saveUserInfo; otherwise it is saved
            // without the friend mark.
            UserLogic.saveUserInfo(resp.userInfo);
        }
    }
}
