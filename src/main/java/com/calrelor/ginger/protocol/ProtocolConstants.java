/*
 * Holds the shared constants of the client–server protocol: numeric API ids, body format codes,
 * the wire strings for enum-like fields, request header names, a default avatar URI and a
 * multipart boundary. Nested classes group the values by the field they fill, and only UserType
 * has behaviour, which converts between its int codes and wire names. DEFAULT_URI is an
 * android.resource URI built from the app package and the drawable's int resource id. BOUNDARY_STR
 * is the hashCode of a random UUID, so it can be negative, e.g. "-1234" gives BOUNDARY "---1234".
 * It is fixed once when the class loads, so every request in one process shares it.
 */
package com.calrelor.ginger.protocol;

import android.net.Uri;

import com.calrelor.ginger.R;

import java.util.UUID;

public class ProtocolConstants {

    // msg direction =================================================
    public static final int MSG_SEND = 0;
    /**
     * Direction flag paired with MSG_SEND = 0; these two are the only directions defined.
     */
    public static final int MSG_RECEIVE = 1;

    // Server API ID =================================================
    public static final int API_ID_ACCOUNT = 1;
    public static final int API_ID_SMS_CODE = 2;
    public static final int API_ID_GET_NEW_MESSAGE = 3;
    public static final int API_ID_GET_OLD_MESSAGE = 4;
    public static final int API_ID_SEND_TEXT_MESSAGE = 5;
    public static final int API_ID_GET_USER_INFO = 6;
    public static final int API_ID_SEND_IMG_MESSAGE = 7;
    public static final int API_ID_GET_TAG = 8;
    // 加载群信息
    public static final int API_ID_GET_GROUP_INFO = 9;
    // 加好友
    public static final int API_ID_MAKE_FRIEND = 10;
    public static final int API_ID_SET_GROUP_INFO = 11;
    public static final int API_ID_GET_GROUP_MEMBERS = 12;
    public static final int API_ID_SET_USER_INFO = 13;
    public static final int API_ID_SYNC_CONTACT = 14;
    // 加群
    public static final int API_ID_JOIN_GROUP = 15;
    public static final int API_ID_DELETE_GROUP_MEMBER = 16;
    public static final int API_ID_DELETE_FRIEND = 17;
    public static final int API_ID_SEND_VIDEO_MESSAGE = 18;
    public static final int API_ID_GET_UNREAD_TALKER = 19;
    public static final int API_ID_ADD_VIDEO_COMMENT = 20;
    public static final int API_ID_GET_VIDEO_COMMENTS = 21;
    public static final int API_ID_CHECK_VIDEO_COMMENTS = 22;
    public static final int API_ID_GET_TOP_GROUP_LIST = 23;
    public static final int API_ID_CHECK_INVITE_CODE = 24;
    public static final int API_ID_GET_JOIN_GROUP_IDS = 25;
    public static final int API_ID_GET_ADS = 26;
    public static final int API_ID_LOGOUT = 27;
    public static final int API_ID_SEND_STICKER_MESSAGE = 28;
    public static final int API_ID_GET_GROUP_PUZZLE = 29;
    public static final int API_ID_PICK_PUZZLE = 30;
    public static final int API_ID_PICK_BOTTLE_GROUP = 31;
    public static final int API_ID_START_PUZZLE_GAME = 32;
    public static final int API_ID_GET_GIF_INDEX = 33;
    public static final int API_ID_GET_GIF_ITEM = 34;
    public static final int API_ID_UNLOCK_GIF = 35;
    public static final int API_ID_UPDATE_GROUP = 36;
    public static final int API_ID_UNLOCK_CUSTOM_GIF = 37;
    // 创建群聊提示
    public static final int API_ID_CHECK_SHOW_CREATE_GROUP_TIPS = 38;
    public static final int API_ID_CHECK_CAN_CREATE_GROUP = 39;
    public static final int API_ID_GET_GROUP_TEXT_MESSAGE = 40;
    public static final int API_ID_CHECK_CAN_JOIN_GROUP = 41;
    public static final int API_ID_SEARCH_GROUP = 42;
    public static final int API_ID_CONTACT_SETTINGS = 43;
    /**
     * Highest id in use; ids from 1 up to here are each used once with no gaps, so a new API
     * should take 45 to stay unique.
     */
    public static final int API_ID_SHARE_VIEW_COUNT = 44;

    // Protocol =========================================

    public static class BufType {
        /**
         * NONE is 0, the same value an int field holds when it is never assigned.
         */
        public static final int NONE = 0;
        public static final int JSON = 1;
        public static final int XML = 2;
        public static final int STRING = 3;
        public static final int X_WWW_FORM_URLENCODED = 4;
        public static final int PROTOBUF = 5;
        public static final int PNG = 6;
        public static final int JPG = 7;
        public static final int MP4 = 8;
        public static final int FORM_DATA = 9;
    }

    public static final class OpType {
        /**
         * Differs from Operation.UPDATE, which is "info_update", so the two constants cannot be
         * swapped on the wire.
         */
        public static final String UPDATE = "update";
    }

    public static final class FriendType {
        public static final String STRANGER = "stranger";
        public static final String FRIEND = "friend";
    }

    public static final class Sex {
        /**
         * MALE is 1 and FEMALE is 0, so a zero left in an unset int field reads as female rather
         * than unknown.
         */
        public static final int MALE = 1;
        public static final int FEMALE = 0;
    }

    public static final class GetGroupInfoOpType {
        public static final String PROFILE = "profile";
        public static final String SEARCH = "search";
    }

    public static final class TagKind {
        public static final String USER_LIKE = "user_like";
        public static final String USER_HATE = "user_hate";
        public static final String PREFIX = "prefix";
        public static final String SUFFIX = "suffix";
        public static final String GROUP = "group";
    }

    public static final class ContactSettingsFlagMask {
        /**
         * Bit mask, not a value: test flags with (flags & GroupMute) != 0, so flags of 0x03 still
         * count as muted.
         */
        public static final int GroupMute = 0x01;
    }

    public static final class ItemState {
        /**
         * Strings, not ints: compare with equals, so only the exact text "1" matches NORMAL.
         */
        public static final String NORMAL = "1";
        public static final String DELETED = "0";
    }

    public static final class MsgType {
        // system(系统消息)
        public static final String SystemName = "system";
        // text(文字消息)
        public static final String TextName = "text";
        // img (图片消息)
        public static final String ImgName = "img";
        // video
        public static final String VideoName = "video";
        // gif
        public static final String StickerName = "gif";
        // 拼图文字消息
        public static final String PuzzleTextName = "puzzle_text";
        // 富文本消息
        public static final String RichTextName = "rich_text";
    }

    public static final class GroupState {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }

    public static final class Operation {
        public static final String ADD = "add";
        public static final String DEL = "delete";
        public static final String UPDATE = "info_update";
    }

    public static final long SYS_TALKER_ID = 666;

    public static final class SyncContactType {
        // 好友
        public static final String FRIEND = "friend";
        // 请求加好友
        public static final String FRIEND_REQ = "make_friends_ask";

        /**
         * Same string "group" as UserType.GroupName and TagKind.GROUP, so the value alone does not
         * tell which field it came from.
         */
        public static final String GROUP = "group";
    }

    public static final class InviteCodeResult {
        /**
         * Codes run 0 to 3 with wrong at 0, so an int left at its default reads as wrong.
         */
        public static final int wrong = 0;
        public static final int available = 1;
        public static final int used = 2;
        public static final int expired = 3;
    }

    public static final class UserType {
        public static final int User = 0;
        public static final int Group = 1;

        public static final String UserName = "user";
        public static final String GroupName = "group";

        /**
         * Only User maps to UserName; any other int, including values outside 0 and 1 such as 5,
         * maps to GroupName.
         */
        public static String toName(int type) {
            return (type == User)? UserName : GroupName;
        }

        /**
         * Case-sensitive: only exactly "user" gives User; null, "User" or "group" all give Group,
         * because equals called on the constant returns false for null.
         */
        public static int toType(String name) {
            return UserName.equals(name) ? User : Group;
        }
    }

    public static final class BottleType {
        // 新瓶子
        public static final String NEW = "new";
        public static final String ACTIVE = "active";
    }

    // 拼图游戏结果
    public static final class PuzzleResult {
        /**
         * Compare by constant, not by range: the values are not in declaration order, e.g.
         * NO_CHANCE 6016 comes before ONE_GROUP_ONE_CHANCE 6015.
         */
        public static final int NO_CHANCE = 6016;
        // 同一组聊天室，只能接收一次
        public static final int ONE_GROUP_ONE_CHANCE = 6015;
        // 未中奖
        public static final int NOTHING = 6017;
        public static final int SERVER = 6018;
        // 封面
        public static final int COVER_ID = 6019;
    }

    // 拼图游戏状态
    public static final class PuzzleState {
        public static final String NEW = "new";
        public static final String START = "start";
        public static final String FINISH = "finish";
    }

    public static final class GroupPermission {
        public static final int NOTHING = 0;
        public static final int ONLY_GIRL = 1;
        public static final int ONLY_BOY = 2;
    }

    public static final class GroupMemeberType {
        public static final int NORMAL = 0;
        public static final int LOOKER = 1;
    }

    // 请求头: 当前设备码 和 version code
    public static final String HEADER_DEVICE_ID = "header_device_id";
    public static final String HEADER_VERSION_CODE = "header_version_code";

    // 默认图标
    public static final Uri DEFAULT_URI = Uri.parse("android.resource://com.calrelor.ginger/" + R.drawable.avatar_icon_default);

    // 边界字符串
    public static final String BOUNDARY_STR = "" + UUID.randomUUID().hashCode();
    // 完整的边界符
    public static final String BOUNDARY = "--" + BOUNDARY_STR;
}
