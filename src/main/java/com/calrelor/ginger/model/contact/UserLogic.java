/*
 * Static helpers that turn server profile data into stored User rows and switch a stored user's
 * type between "friend" and "stranger". The sync and API classes in this package call saveUserInfo
 * and markAsStranger; joinIds formats id lists for requests.
 */
package com.calrelor.ginger.model.contact;

import com.calrelor.ginger.model.AppFacade;
import com.calrelor.ginger.model.dao.User;
import com.calrelor.ginger.protocol.user.ProtocolUserInfo;
import com.calrelor.ginger.util.LogUtils;

import java.util.List;

public class UserLogic {

    private static final String TAG = "Ginger.UserLogic";
    public static final String SEPARATOR = ",";

    /**
     * Null or empty gives ""; otherwise ids are joined with SEPARATOR, e.g. [1, 2, 3] gives
     * "1,2,3".
     */
    public static String joinIds(List<Long> ids) {
        if ((ids == null) || (ids.size() == 0)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (long id : ids) {
            if (first) {
                first = false;
                buffer.append(id);
            } else {
                buffer.append(SEPARATOR).append(id);
            }
        }
        return buffer.toString();
    }

    /**
     * Prefers the stored record so its other fields are kept; only when none exists is the passed
     * user itself saved as a friend.
     */
    public static void markAsFriend(User user) {
        User existUser = AppFacade
                .getInstance()
                .getUserStore()
                .getUser(user.getUserId());
        if (existUser != null) {
            existUser.setType("friend");
            AppFacade.getInstance().getUserStore()
                    .saveUser(existUser);
        } else {
            user.setType("friend");
            AppFacade.getInstance().getUserStore()
                    .saveUser(user);
        }
    }

    /**
     * Builds a fresh User rather than loading the stored one, so only the fields set here come
     * from the profile. Null avatar becomes "" and null sex 0; birth is seconds parsed as a long
     * and scaled to milliseconds, e.g. "86400" gives 86400000, while a null or unparsable value
     * gives 0. Type is set only when markAsFriend is true.
     */
    public static void saveUserInfo(ProtocolUserInfo userInfo,
            boolean markAsFriend) {
        if ((userInfo == null) || (userInfo.id == 0)) {
            return;
        }
        LogUtils.verbose(TAG, "saveProtocolUser, %s",
                userInfo.dump());
        User user = new User();
        user.setUserId(userInfo.id);
        if (userInfo.avatar == null) {
            user.setAvatarUrl("");
        } else {
            user.setAvatarUrl(userInfo.avatar);
        }
        user.setNickname(userInfo.nickname);
        if (userInfo.sex == null) {
            user.setSex(0);
        } else {
            user.setSex(userInfo.sex);
        }
        try {
            user.setBirth(Long.parseLong(userInfo.birth) * 1000L);
        } catch (Exception e) {
            user.setBirth(0L);
        }
        user.setModifyTime(userInfo.modifyTime);
        user.setLikeTags(userInfo.liketags);
        user.setHateTags(userInfo.hateTags);
        if (markAsFriend) {
            user.setType("friend");
        }
        AppFacade.getInstance().getUserStore().saveUser(user);
    }

    /**
     * Also resets the unread count of the conversation with this user.
     */
    public static void markAsStranger(long userId) {
        User userInfo = AppFacade
                .getInstance()
                .getUserStore()
                .getUser(userId);
        if (userInfo != null) {
            userInfo.setType("stranger");
        }
        AppFacade.getInstance().getUserStore()
                .saveUser(userInfo);
        AppFacade.getInstance().getConversationStore()
                .clearUnread(userId, 0);
    }

    public static void saveUserInfo(ProtocolUserInfo userInfo) {
        saveUserInfo(userInfo, false);
    }

    /**
     * Matches "friend" ignoring case; a null user gives false.
     */
    public static boolean isFriend(User userInfo) {
        if (userInfo == null) {
        } else if ("friend".equalsIgnoreCase(userInfo.getType())) {
            return true;
        }
        return false;
    }
}
