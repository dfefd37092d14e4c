/*
 * Answers JSON API calls from in-memory state. call removes a trailing slash from the path and
 * finds the handler that routes registered for it. It reads the header's x_auth as "userId:token"
 * and accepts it only when the token maps to that same user id. Routes not marked open fail with
 * ApiError 3003 when no user is found. One shared counter, version, stamps contact rows, new
 * groups and group activity, so getMyContact and bottles can return what changed since a client's
 * version. Messages are kept in per-conversation lists keyed "u:low:high" or "g:groupId", and
 * uploads and seed files are served as bytes under baseUrl + /files/.
 */
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

/**
 * State and request handlers of the backend stand-in (see {@link BackendServer}): accounts, SMS
 * codes, tokens, users, friends, contact sync, groups, messages, uploads, tags, GIF packs,
 * puzzles, video comments, ads and share counts, all kept in memory and seeded from seed.json.
 * Callers hold this object's lock around {@link #call}.
 */
class Backend {

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private interface Handler {
        ObjectNode handle(long uid, JsonNode req, Map<String, Upload> files);
    }

    private static final class User {
        long id, birth, createTime, modifyTime;
        Integer sex;
        Long profession;
        String phone, password, nickname, avatar, pushId, likeTags, hateTags;
    }

    private static final class Member {
        long userId, modifyTime;
        boolean active = true;
    }

    private static final class Group {
        long id, owner, createTime, modifyTime, createdVersion, activeVersion;
        int permission;
        String subject, intro, welcome, avatar, tags, chatBg;
        final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    }

    private static final class Msg {
        long id, sender, time;
        String type;
        ObjectNode data;
    }

    /** One row of a user's contact list; its version rises with every change. */
    private static final class Entry {
        String type, op;
        long id, version;
    }

    private static final class Game {
        JsonNode cover;
        boolean started;
        long startTime;
        long[] picks, pickTimes;
    }

    private final ObjectMapper mapper;
    private final JsonNode seed;
    private final JsonNode rules;
    private final String baseUrl;
    private final Consumer<String> log;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Set<String> open = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private final long startTime = now();
    private final long secretary;

    private final Map<Long, User> users = new TreeMap<Long, User>();
    private final Map<String, Long> phones = new HashMap<String, Long>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    private final Map<String, ObjectNode> asks = new HashMap<String, ObjectNode>();
    private final Map<Long, Map<String, Entry>> contacts = new HashMap<Long, Map<String, Entry>>();
    private final Map<Long, Group> groups = new TreeMap<Long, Group>();
    private final Map<Long, Group> inReview = new TreeMap<Long, Group>();
    private final Map<String, Integer> settingsFlags = new HashMap<String, Integer>();
    private final Map<String, List<Msg>> conversations = new HashMap<String, List<Msg>>();
    private final Map<Long, Set<Long>> peers = new HashMap<Long, Set<Long>>();
    private final Map<String, Long> readMarks = new HashMap<String, Long>();
    private final Map<Long, List<ObjectNode>> comments = new HashMap<Long, List<ObjectNode>>();
    private final Map<String, Game> games = new HashMap<String, Game>();
    private final Map<String, Integer> dailyPicks = new HashMap<String, Integer>();
    private final Map<Long, Set<String>> unlockedGifs = new HashMap<Long, Set<String>>();
    private final Map<String, Integer> inviteCodes = new HashMap<String, Integer>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private long nextUserId = 10001, nextGroupId = 1001, nextMessageId = 1, nextVideoId = 1;
    private long nextCommentId = 1, nextFileId = 1, version, shareViews;
    private String currentToken;

    Backend(ObjectMapper mapper, JsonNode seed, String baseUrl, Consumer<String> log) {
        this.mapper = mapper;
        this.seed = seed;
        this.rules = seed.path("rules");
        this.baseUrl = baseUrl;
        this.log = log;
        JsonNode sec = seed.path("secretary");
        User user = new User();
        user.id = sec.path("id").asLong();
        user.nickname = sec.path("nickname").asText();
        user.sex = sec.path("sex").asInt();
        user.avatar = sec.path("avatar").asText();
        user.createTime = startTime;
        user.modifyTime = startTime;
        users.put(user.id, user);
        secretary = user.id;
        for (JsonNode code : seed.path("invite_codes")) {
            inviteCodes.put(code.path("code").asText(), code.path("state").asInt());
        }
        makePlaceholders(seed);
        routes();
    }

    private void routes() {
        route("/TempUser/Account", this::account, true);
        route("/TempUser/SMSCode", this::smsCode, true);
        route("/TempUser/InvitCodeAvailable", this::inviteCode, true);
        route("/TempUser/share_view_count_app/", this::shareViewCount, true);
        route("/User/LogOut", this::logout, false);
        route("/User/GetInfo/", this::getUserInfo, false);
        route("/User/SetInfo/", this::setUserInfo, false);
        route("/User/MakeFriends/", this::makeFriends, false);
        route("/User/DeleteFriend/", this::deleteFriend, false);
        route("/User/GetMyContact", this::getMyContact, false);
        route("/Message/SendTextMessage/", this::sendText, false);
        route("/Message/SendImgMessage/", this::sendImage, false);
        route("/Message/SendVideoMessage/", this::sendVideo, false);
        route("/Message/SendGifMessage/", this::sendGif, false);
        route("/Message/GetNewMessage/", this::getNewMessages, false);
        route("/Message/GetOldMessage/", this::getOldMessages, false);
        route("/Message/GetMyUnread/", this::getMyUnread, false);
        route("/Message/GetGroupTextMessages/", this::getGroupTextMessages, false);
        route("/Comment/CommentVideo/", this::commentVideo, false);
        route("/Comment/GetVideoComment/", this::getVideoComments, false);
        route("/Tag/GetList", this::getTags, false);
        route("/Index/TopGroupList/", this::topGroupList, false);
        route("/Index/Ads/", this::ads, false);
        route("/Group/SetInfo/", this::createGroup, false);
        route("/Group/UpdateInfo/", this::updateGroup, false);
        route("/Group/GetInfo/", this::getGroupInfo, false);
        route("/Group/GetMembers/", this::getGroupMembers, false);
        route("/Group/JoinGroup/", this::joinGroup, false);
        route("/Group/DeleteMember/", this::deleteGroupMember, false);
        route("/Group/CheckCanJoinGroup/", this::checkCanJoinGroup, false);
        route("/Group/CheckCanCreateGroup/", this::checkCanCreateGroup, false);
        route("/Group/CheckShowCreateGroupTips/", this::checkShowCreateGroupTips, false);
        route("/Group/GetUserGroupIds/", this::getUserGroupIds, false);
        route("/Group/Bottle/", this::bottles, false);
        route("/Group/GetPuzzles/", this::getPuzzles, false);
        route("/Group/StartPuzzle/", this::startPuzzle, false);
        route("/Group/PickPuzzle/", this::pickPuzzle, false);
        route("/Group/UnlockGif/", this::unlockCoverGif, false);
        route("/Search/group/", this::searchGroups, false);
        route("/Settings/SetContactSettings", this::setContactSettings, false);
        route("/Gif/getIndex", this::gifIndex, false);
        route("/Gif/getItems", this::gifItems, false);
        route("/Gif/unlockGifs", this::unlockGifs, false);
    }

    private void route(String path, Handler handler, boolean withoutLogin) {
        routes.put(trim(path), handler);
        if (withoutLogin) {
            open.add(trim(path));
        }
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    ObjectNode call(String path, JsonNode req, Map<String, Upload> uploads) {
        Handler handler = routes.get(trim(path));
        if (handler == null) {
            throw new ApiError(404, "接口不存在");
        }
        long uid = 0;
        currentToken = null;
        String auth = text(req.path("header"), "x_auth");
        if (auth != null && auth.indexOf(':') > 0) {
            String token = auth.substring(auth.indexOf(':') + 1);
            Long owner = tokens.get(token);
            if (owner != null && auth.substring(0, auth.indexOf(':')).equals(String.valueOf(owner))) {
                uid = owner;
                currentToken = token;
            }
        }
        if (uid == 0 && !open.contains(trim(path))) {
            throw new ApiError(3003, "登录已失效，请重新登录");
        }
        return handler.handle(uid, req, uploads);
    }

    StoredFile file(String name) {
        synchronized (this) {
            return files.get(name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private ObjectNode account(long uid, JsonNode req, Map<String, Upload> uploads) {
        String action = text(req, "action");
        String phone = phone(req);
        if ("login".equals(action)) {
            User user = registered(phone);
            String loginCode = text(req, "login_code");
            if (loginCode != null && !loginCode.isEmpty()) {
                useCode(phone, "login", loginCode);
            } else if (user.password == null || !user.password.equals(hash(text(req, "password")))) {
                throw new ApiError(2005, "手机号或密码错误");
            }
            String pushId = text(req, "push_id");
            if (pushId != null && !pushId.isEmpty()) {
                user.pushId = pushId;
            }
            return obj().set("user_info", userInfo(user, user.id, newToken(user.id)));
        } else if ("reg".equals(action)) {
            if (phones.containsKey(phone)) {
                throw new ApiError(2003, "该手机号已注册");
            }
            String nickname = text(req, "nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                throw new ApiError(1000, "请填写昵称");
            }
            String invite = text(req, "invit_code");
            if (invite != null && !invite.isEmpty() && !Integer.valueOf(1).equals(inviteCodes.get(invite))) {
                throw new ApiError(2006, "邀请码不可用");
            }
            useCode(phone, "reg", text(req, "reg_code"));
            if (invite != null && !invite.isEmpty()) {
                inviteCodes.put(invite, 2);
            }
            User user = new User();
            user.id = nextUserId++;
            user.phone = phone;
            user.nickname = nickname.trim();
            user.sex = (int) number(req, "sex", 0);
            user.birth = number(req, "birth", 0);
            user.pushId = text(req, "push_id");
            String password = text(req, "password");
            user.password = password == null || password.isEmpty() ? null : hash(password);
            user.createTime = now();
            user.modifyTime = user.createTime;
            if (uploads.containsKey("file")) {
                user.avatar = store(uploads.get("file"), "jpg");
            }
            users.put(user.id, user);
            phones.put(phone, user.id);
            JsonNode sec = seed.path("secretary");
            post(userKey(secretary, user.id), secretary, "text",
                    obj().put("c", sec.path("welcome").asText()));
            return obj().set("user_info", userInfo(user, user.id, newToken(user.id)));
        } else if ("reset_pass".equals(action)) {
            User user = registered(phone);
            String password = text(req, "password");
            if (password == null || password.isEmpty()) {
                throw new ApiError(1000, "请填写新密码");
            }
            useCode(phone, "reset_pass", text(req, "reset_pass_code"));
            user.password = hash(password);
            user.modifyTime = now();
            return obj().set("user_info", userInfo(user, user.id, null));
        }
        throw new ApiError(1000, "参数错误");
    }

    private ObjectNode smsCode(long uid, JsonNode req, Map<String, Upload> uploads) {
        String phone = phone(req);
        String type = text(req, "type");
        if (!"reg".equals(type) && !"login".equals(type) && !"reset_pass".equals(type)) {
            throw new ApiError(1000, "参数错误");
        }
        if ("send".equals(text(req, "action"))) {
            if ("reg".equals(type) && phones.containsKey(phone)) {
                throw new ApiError(2003, "该手机号已注册");
            } else if (!"reg".equals(type)) {
                registered(phone);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone + "|" + type, new String[] {code, String.valueOf(now())});
            log.accept("SMS " + phone + " " + type + " " + code);
            return obj().put("result", true);
        } else if ("check".equals(text(req, "action"))) {
            return obj().put("result", codeMatches(phone, type, text(req, "check_code")));
        }
        throw new ApiError(1000, "参数错误");
    }

    private ObjectNode inviteCode(long uid, JsonNode req, Map<String, Upload> uploads) {
        String code = text(req, "invit_code");
        Integer state = inviteCodes.get(code);
        return obj().put("result", state == null ? 0 : state).put("inviteCode", code);
    }

    private ObjectNode shareViewCount(long uid, JsonNode req, Map<String, Upload> uploads) {
        shareViews++;
        return obj().put("description", String.format(rules.path("share_description").asText("%d"), shareViews))
                .put("viewCount", shareViews);
    }

    private ObjectNode logout(long uid, JsonNode req, Map<String, Upload> uploads) {
        tokens.remove(currentToken);
        return obj().put("result", true);
    }

    private String phone(JsonNode req) {
        String phone = text(req, "phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new ApiError(2001, "请输入11位手机号");
        }
        return phone;
    }

    private User registered(String phone) {
        Long id = phones.get(phone);
        if (id == null) {
            throw new ApiError(2004, "该手机号还没有注册");
        }
        return users.get(id);
    }

    private boolean codeMatches(String phone, String type, String code) {
        String[] sent = smsCodes.get(phone + "|" + type);
        return sent != null && sent[0].equals(code) && now() - Long.parseLong(sent[1]) <= 600;
    }

    private void useCode(String phone, String type, String code) {
        if (!codeMatches(phone, type, code)) {
            throw new ApiError(2002, "验证码错误或已过期");
        }
        smsCodes.remove(phone + "|" + type);
    }

    private String newToken(long uid) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), uid);
        return token.toString();
    }

    private static String hash(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- users and friends

    private ObjectNode getUserInfo(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode list = mapper.createArrayNode();
        for (long id : ids(req, "user_id")) {
            User user = users.get(id);
            if (user != null) {
                list.add(userInfo(user, uid, null));
            }
        }
        return obj().set("user_info", list);
    }

    private ObjectNode setUserInfo(long uid, JsonNode req, Map<String, Upload> uploads) {
        User user = users.get(uid);
        String nickname = text(req, "nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new ApiError(1000, "昵称不能为空");
            }
            user.nickname = nickname.trim();
        }
        if (text(req, "password") != null) {
            user.password = hash(text(req, "password"));
        }
        if (text(req, "push_id") != null) {
            user.pushId = text(req, "push_id");
        }
        if (text(req, "like_tags") != null) {
            user.likeTags = text(req, "like_tags");
        }
        if (text(req, "hate_tags") != null) {
            user.hateTags = text(req, "hate_tags");
        }
        if (text(req, "sex") != null) {
            user.sex = (int) number(req, "sex", 0);
        }
        if (text(req, "birth") != null) {
            user.birth = number(req, "birth", 0);
        }
        if (text(req, "profession") != null) {
            user.profession = number(req, "profession", 0);
        }
        if (uploads.containsKey("file")) {
            user.avatar = store(uploads.get("file"), "jpg");
        }
        user.modifyTime = now();
        for (long friend : friendsOf(uid)) {
            touch(friend, "friend", uid, "info_update");
        }
        ObjectNode reply = obj().put("result", true).put("reason", "");
        reply.set("user_info", userInfo(user, uid, null));
        return reply;
    }

    private ObjectNode makeFriends(long uid, JsonNode req, Map<String, Upload> uploads) {
        long other = number(req, "user_id", 0);
        if (!users.containsKey(other) || other == secretary) {
            throw new ApiError(4001, "用户不存在");
        } else if (other == uid) {
            throw new ApiError(1000, "不能添加自己为好友");
        }
        if (friendsOf(uid).contains(other)) {
            return obj().put("result", true).put("eachother", true);
        }
        if (asks.containsKey(other + ":" + uid)) {
            friendsOf(uid).add(other);
            friendsOf(other).add(uid);
            touch(uid, "friend", other, "add");
            touch(other, "friend", uid, "add");
            return obj().put("result", true).put("eachother", true);
        }
        String words = text(req, "words");
        asks.put(uid + ":" + other, obj().put("words", words == null ? "" : words).put("from_user_id", uid)
                .put("to_user_id", other).put("modify_time", now()));
        touch(other, "make_friends_ask", uid, "add");
        return obj().put("result", true).put("eachother", false);
    }

    private ObjectNode deleteFriend(long uid, JsonNode req, Map<String, Upload> uploads) {
        long other = number(req, "user_id", 0);
        if (friendsOf(uid).remove(other)) {
            friendsOf(other).remove(uid);
            touch(uid, "friend", other, "delete");
            touch(other, "friend", uid, "delete");
        }
        if (asks.remove(uid + ":" + other) != null) {
            touch(other, "make_friends_ask", uid, "delete");
        }
        if (asks.remove(other + ":" + uid) != null) {
            touch(uid, "make_friends_ask", other, "delete");
        }
        return obj().put("result", true);
    }

    /** Contact sync: every row of the user's contact list changed after the given version. */
    private ObjectNode getMyContact(long uid, JsonNode req, Map<String, Upload> uploads) {
        long since = number(req, "version", 0);
        List<Entry> changed = new ArrayList<Entry>();
        for (Entry entry : contactsOf(uid).values()) {
            if (entry.version > since) {
                changed.add(entry);
            }
        }
        Collections.sort(changed, (a, b) -> Long.compare(a.version, b.version));
        ArrayNode list = mapper.createArrayNode();
        for (Entry entry : changed) {
            ObjectNode item = list.addObject().put("op", entry.op).put("type", entry.type)
                    .put("version", entry.version).put("state", "delete".equals(entry.op) ? "0" : "1");
            if ("friend".equals(entry.type)) {
                item.set("data", userInfo(users.get(entry.id), uid, null));
            } else if ("group".equals(entry.type)) {
                Integer flag = settingsFlags.get(uid + ":" + entry.id);
                item.set("data", groupInfo(groups.get(entry.id), uid).put("settingsFlag", flag == null ? 0 : flag));
            } else {
                ObjectNode ask = asks.get(entry.id + ":" + uid);
                ask = (ask == null ? obj().put("from_user_id", entry.id).put("to_user_id", uid) : ask.deepCopy())
                        .put("op", entry.op).put("state", "delete".equals(entry.op) ? "0" : "1");
                item.set("data", obj().<ObjectNode>set("user_info", userInfo(users.get(entry.id), uid, null))
                        .set("ask_info", ask));
            }
        }
        return obj().set("contacts", list);
    }

    private ObjectNode userInfo(User user, long viewer, String token) {
        ObjectNode info = obj().put("id", user.id).put("nickname", user.nickname).put("sex", user.sex)
                .put("birth", String.valueOf(user.birth)).put("avatar_url", url(user.avatar))
                .put("create_time", String.valueOf(user.createTime)).put("modify_time", user.modifyTime)
                .put("like_tags", user.likeTags).put("hate_tags", user.hateTags);
        if (viewer == user.id) {
            info.put("phone", user.phone).put("push_id", user.pushId);
        }
        if (token != null) {
            info.put("token", token);
        }
        return info;
    }

    private Set<Long> friendsOf(long uid) {
        return friends.computeIfAbsent(uid, k -> new HashSet<Long>());
    }

    private Map<String, Entry> contactsOf(long uid) {
        return contacts.computeIfAbsent(uid, k -> new HashMap<String, Entry>());
    }

    private void touch(long uid, String type, long id, String op) {
        Entry entry = contactsOf(uid).computeIfAbsent(type + ":" + id, k -> new Entry());
        entry.type = type;
        entry.id = id;
        entry.op = op;
        entry.version = ++version;
    }

    // ---------------------------------------------------------------- messages

    private ObjectNode sendText(long uid, JsonNode req, Map<String, Upload> uploads) {
        String content = text(req, "content");
        if (content == null || content.isEmpty()) {
            throw new ApiError(1000, "消息不能为空");
        }
        return message(post(sendKey(uid, req), uid, "text", obj().put("c", content)));
    }

    private ObjectNode sendImage(long uid, JsonNode req, Map<String, Upload> uploads) {
        String key = sendKey(uid, req);
        Upload upload = uploads.get("file");
        if (upload == null) {
            throw new ApiError(1000, "没有收到图片");
        }
        ObjectNode data = obj().put("i_u", store(upload, "jpg"));
        BufferedImage image = readImage(upload.bytes);
        if (image == null) {
            data.put("i_w", 0).put("i_h", 0).put("t_u", data.get("i_u").asText()).put("t_w", 0).put("t_h", 0);
        } else {
            double scale = Math.min(1.0, 200.0 / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            data.put("i_w", image.getWidth()).put("i_h", image.getHeight())
                    .put("t_u", store(new Upload("thumb.jpg", encode(thumb, "jpg")), "jpg")).put("t_w", w).put("t_h", h);
        }
        return message(post(key, uid, "img", data));
    }

    private ObjectNode sendVideo(long uid, JsonNode req, Map<String, Upload> uploads) {
        String key = sendKey(uid, req);
        Upload video = uploads.get("file");
        if (video == null) {
            throw new ApiError(1000, "没有收到视频");
        }
        long videoId = nextVideoId++;
        comments.put(videoId, new ArrayList<ObjectNode>());
        ObjectNode data = obj().put("v_id", videoId).put("v_u", store(video, "mp4")).put("v_f_s", video.bytes.length)
                .put("v_w", number(req, "video_width", 0)).put("v_h", number(req, "video_height", 0))
                .put("t_u", uploads.containsKey("file1") ? store(uploads.get("file1"), "jpg") : "")
                .put("t_w", number(req, "t_w", 0)).put("t_h", number(req, "t_h", 0));
        return message(post(key, uid, "video", data));
    }

    private ObjectNode sendGif(long uid, JsonNode req, Map<String, Upload> uploads) {
        String key = sendKey(uid, req);
        if (text(req, "gif_gid") == null || text(req, "gif_iid") == null) {
            throw new ApiError(1000, "参数错误");
        }
        long gid = number(req, "gif_gid", 0);
        long iid = number(req, "gif_iid", 0);
        String gifUrl = text(req, "gif_url");
        JsonNode item = gifItem(gid, iid);
        if (gifUrl == null && item != null) {
            gifUrl = url(item.path("url").asText());
        }
        ObjectNode data = obj().put("gif_gid", gid).put("gif_iid", iid).put("gif_url", gifUrl)
                .put("gif_w", number(req, "gif_w", 0)).put("gif_h", number(req, "gif_h", 0));
        if (text(req, "content") != null) {
            data.put("c", text(req, "content"));
        }
        return message(post(key, uid, "gif", data));
    }

    /** Messages after last_message_id (the newest page when it is 0), oldest first. */
    private ObjectNode getNewMessages(long uid, JsonNode req, Map<String, Upload> uploads) {
        String key = readKey(uid, req);
        List<Msg> all = messagesOf(key);
        long last = number(req, "last_message_id", 0);
        int limit = (int) Math.max(1, Math.min(100, number(req, "limit", 100)));
        int from = last <= 0 ? Math.max(0, all.size() - limit) : 0;
        while (last > 0 && from < all.size() && all.get(from).id <= last) {
            from++;
        }
        int to = Math.min(all.size(), from + limit);
        ArrayNode list = mapper.createArrayNode();
        for (Msg msg : all.subList(from, to)) {
            list.add(messageJson(msg));
        }
        if (to > from) {
            Long mark = readMarks.get(uid + "|" + key);
            readMarks.put(uid + "|" + key, Math.max(mark == null ? 0 : mark, all.get(to - 1).id));
        }
        return obj().put("continue", to < all.size()).set("messages", list);
    }

    /** Up to limit messages before oldest_message_id, oldest first. */
    private ObjectNode getOldMessages(long uid, JsonNode req, Map<String, Upload> uploads) {
        List<Msg> all = messagesOf(readKey(uid, req));
        long oldest = number(req, "oldest_message_id", 0);
        int limit = (int) Math.max(1, Math.min(100, number(req, "limit", 100)));
        int to = 0;
        while (to < all.size() && (oldest <= 0 || all.get(to).id < oldest)) {
            to++;
        }
        int from = Math.max(0, to - limit);
        ArrayNode list = mapper.createArrayNode();
        for (Msg msg : all.subList(from, to)) {
            list.add(messageJson(msg));
        }
        return obj().put("havemore", from > 0).set("messages", list);
    }

    /** Talkers with messages from others newer than what the user has fetched. */
    private ObjectNode getMyUnread(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode list = mapper.createArrayNode();
        for (long peer : peersOf(uid)) {
            if (hasUnread(uid, userKey(uid, peer))) {
                list.addObject().put("target", peer).put("target_type", "user");
            }
        }
        for (Group group : groups.values()) {
            if (isMember(group, uid) && hasUnread(uid, "g:" + group.id)) {
                list.addObject().put("target", group.id).put("target_type", "group");
            }
        }
        return obj().set("unread_targets", list);
    }

    /** The group's latest text messages for its card; updateTime is the newest one's time in ms. */
    private ObjectNode getGroupTextMessages(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "groupId", 0));
        List<Msg> texts = new ArrayList<Msg>();
        for (Msg msg : messagesOf("g:" + group.id)) {
            if ("text".equals(msg.type)) {
                texts.add(msg);
            }
        }
        texts = texts.subList(Math.max(0, texts.size() - 10), texts.size());
        ArrayNode list = mapper.createArrayNode();
        for (Msg msg : texts) {
            list.add(messageJson(msg));
        }
        return obj().put("updateTime", texts.isEmpty() ? 0 : texts.get(texts.size() - 1).time)
                .set("groupTextMessages", list);
    }

    private boolean hasUnread(long uid, String key) {
        Long mark = readMarks.get(uid + "|" + key);
        List<Msg> all = messagesOf(key);
        for (int i = all.size() - 1; i >= 0 && all.get(i).id > (mark == null ? 0 : mark); i--) {
            if (all.get(i).sender != uid) {
                return true;
            }
        }
        return false;
    }

    /** The conversation a send goes to: a friend (or the secretary) or a group the user is in. */
    private String sendKey(long uid, JsonNode req) {
        long target = number(req, "target", 0);
        if ("user".equals(text(req, "target_type"))) {
            if (!users.containsKey(target)) {
                throw new ApiError(4001, "用户不存在");
            } else if (target != secretary && !friendsOf(uid).contains(target)) {
                throw new ApiError(4002, "对方还不是你的好友");
            }
            return userKey(uid, target);
        }
        return readKey(uid, req);
    }

    private String readKey(long uid, JsonNode req) {
        long target = number(req, "target", 0);
        if ("user".equals(text(req, "target_type"))) {
            if (!users.containsKey(target)) {
                throw new ApiError(4001, "用户不存在");
            }
            return userKey(uid, target);
        }
        Group group = group(target);
        if (!isMember(group, uid)) {
            throw new ApiError(7302, "你还不是群成员");
        }
        return "g:" + group.id;
    }

    private static String userKey(long a, long b) {
        return "u:" + Math.min(a, b) + ":" + Math.max(a, b);
    }

    private Msg post(String key, long sender, String type, ObjectNode data) {
        Msg msg = new Msg();
        msg.id = nextMessageId++;
        msg.sender = sender;
        msg.type = type;
        msg.time = System.currentTimeMillis();
        msg.data = data.put("s", sender);
        messagesOf(key).add(msg);
        String[] parts = key.split(":");
        if ("u".equals(parts[0])) {
            long a = Long.parseLong(parts[1]);
            long b = Long.parseLong(parts[2]);
            peersOf(a).add(b);
            peersOf(b).add(a);
        } else {
            groups.get(Long.parseLong(parts[1])).activeVersion = ++version;
        }
        return msg;
    }

    private ObjectNode message(Msg msg) {
        return obj().set("message", messageJson(msg));
    }

    private ObjectNode messageJson(Msg msg) {
        ObjectNode json = obj().put("id", msg.id).put("type", msg.type).put("time", msg.time / 1000);
        json.set("data", msg.data);
        json.set("attr", obj());
        return json;
    }

    private List<Msg> messagesOf(String key) {
        return conversations.computeIfAbsent(key, k -> new ArrayList<Msg>());
    }

    private Set<Long> peersOf(long uid) {
        return peers.computeIfAbsent(uid, k -> new HashSet<Long>());
    }

    // ---------------------------------------------------------------- video comments

    private ObjectNode commentVideo(long uid, JsonNode req, Map<String, Upload> uploads) {
        List<ObjectNode> list = comments.get(number(req, "video_id", 0));
        String content = text(req, "content");
        if (list == null) {
            throw new ApiError(5001, "视频不存在");
        } else if (content == null || content.isEmpty()) {
            throw new ApiError(1000, "评论不能为空");
        }
        ObjectNode comment = obj().put("id", nextCommentId++).put("video_id", number(req, "video_id", 0))
                .put("create_time", now()).put("x", req.path("x").asDouble()).put("y", req.path("y").asDouble())
                .put("content", content).put("show_time", number(req, "show_time", 0)).put("user_id", uid);
        list.add(comment);
        return obj().set("video_comment", comment);
    }

    /** Per video, the comments made at or after create_time (seconds). */
    private ObjectNode getVideoComments(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode result = mapper.createArrayNode();
        for (JsonNode check : req.path("video_list")) {
            long videoId = number(check, "video_id", 0);
            long since = number(check, "create_time", 0);
            ArrayNode list = mapper.createArrayNode();
            List<ObjectNode> all = comments.get(videoId);
            for (ObjectNode comment : all == null ? Collections.<ObjectNode>emptyList() : all) {
                if (comment.get("create_time").asLong() >= since) {
                    list.add(comment);
                }
            }
            result.addObject().put("video_id", videoId).set("comments", list);
        }
        return obj().set("video_comments", result);
    }

    // ---------------------------------------------------------------- tags, ads, GIF packs

    private ObjectNode getTags(long uid, JsonNode req, Map<String, Upload> uploads) {
        String kind = text(req, "tag_kind");
        long since = number(req, "last_modify_time", -1);
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode tag : seed.path("tags")) {
            if ((kind == null || kind.equals(tag.path("type").asText())) && startTime > since) {
                list.addObject().put("id", tag.path("id").asLong()).put("modified", startTime)
                        .put("name", tag.path("name").asText()).put("state", "1")
                        .put("type", tag.path("type").asText()).put("weight", tag.path("weight").asInt());
            }
        }
        return obj().set("tag_infos", list);
    }

    private ObjectNode ads(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode ad : seed.path("ads")) {
            list.addObject().put("img_url", url(ad.path("img_url").asText()))
                    .put("web_url", url(ad.path("web_url").asText()));
        }
        return obj().set("ads", list);
    }

    /** Free and share-locked items of every pack, plus puzzle rewards the user has unlocked. */
    private ObjectNode gifIndex(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode pack : seed.path("gif_packs")) {
            ArrayNode ids = mapper.createArrayNode();
            for (JsonNode item : pack.path("items")) {
                if (!"puzzle".equals(item.path("unlock").asText())
                        || unlockedOf(uid).contains(pack.path("gid").asLong() + ":" + item.path("id").asLong())) {
                    ids.add(item.path("id").asInt());
                }
            }
            if (ids.size() > 0) {
                list.addObject().put("gifGroupId", pack.path("gid").asLong()).set("itemIds", ids);
            }
        }
        return obj().set("gifList", list);
    }

    private ObjectNode gifItems(long uid, JsonNode req, Map<String, Upload> uploads) {
        Map<Long, JsonNode> packs = new LinkedHashMap<Long, JsonNode>();
        ArrayNode items = mapper.createArrayNode();
        for (JsonNode id : req.path("gifIds")) {
            long gid = number(id, "gifGroupId", 0);
            JsonNode item = gifItem(gid, number(id, "itemId", 0));
            if (item == null) {
                continue;
            }
            for (JsonNode pack : seed.path("gif_packs")) {
                if (pack.path("gid").asLong() == gid) {
                    packs.put(gid, pack);
                }
            }
            boolean locked = "share".equals(item.path("unlock").asText())
                    && !unlockedOf(uid).contains(gid + ":" + item.path("id").asLong());
            items.addObject().put("gifGroupId", gid).put("itemId", item.path("id").asInt())
                    .put("icon", url(item.path("icon").asText())).put("url", url(item.path("url").asText()))
                    .put("unlock", locked ? 0 : 1).put("name", item.path("name").asText());
        }
        ArrayNode groupInfos = mapper.createArrayNode();
        for (JsonNode pack : packs.values()) {
            groupInfos.addObject().put("gid", pack.path("gid").asInt()).put("name", pack.path("name").asText())
                    .put("icon", url(pack.path("icon").asText()));
        }
        ObjectNode reply = obj();
        reply.set("gifGroupInfos", groupInfos);
        reply.set("gifItemInfos", items);
        return reply;
    }

    /** Unlocks share-locked items (the client calls this after a completed share). */
    private ObjectNode unlockGifs(long uid, JsonNode req, Map<String, Upload> uploads) {
        for (JsonNode id : req.path("gifIds")) {
            JsonNode item = gifItem(number(id, "gifGroupId", 0), number(id, "itemId", 0));
            if (item != null && "share".equals(item.path("unlock").asText())) {
                unlockedOf(uid).add(number(id, "gifGroupId", 0) + ":" + item.path("id").asLong());
            }
        }
        return gifItems(uid, req, uploads);
    }

    private JsonNode gifItem(long gid, long iid) {
        for (JsonNode pack : seed.path("gif_packs")) {
            for (JsonNode item : pack.path("items")) {
                if (pack.path("gid").asLong() == gid && item.path("id").asLong() == iid) {
                    return item;
                }
            }
        }
        return null;
    }

    private Set<String> unlockedOf(long uid) {
        return unlockedGifs.computeIfAbsent(uid, k -> new HashSet<String>());
    }

    // ---------------------------------------------------------------- groups

    private ObjectNode createGroup(long uid, JsonNode req, Map<String, Upload> uploads) {
        String subject = text(req, "subject");
        if (!"add".equals(text(req, "action")) || subject == null || subject.trim().isEmpty()) {
            throw new ApiError(1000, "参数错误");
        } else if (!uploads.containsKey("file")) {
            throw new ApiError(1000, "请上传群头像");
        }
        int max = rules.path("max_owned_groups").asInt(3);
        if (ownedGroups(uid) >= max) {
            throw new ApiError(7304, String.format("每人最多创建%d个群", max));
        }
        Group group = new Group();
        group.id = nextGroupId++;
        group.owner = uid;
        group.subject = subject.trim();
        group.intro = text(req, "intro");
        group.tags = text(req, "tags");
        group.permission = (int) Math.max(0, Math.min(2, number(req, "permission", 0)));
        group.avatar = store(uploads.get("file"), "jpg");
        group.createTime = now();
        group.modifyTime = group.createTime;
        if (needsReview(group.subject) || needsReview(group.intro)) {
            inReview.put(group.id, group); // held back: nothing lists it until it is reviewed
            return obj().put("needReview", true).set("group_info", groupInfo(group, uid));
        }
        group.createdVersion = ++version;
        groups.put(group.id, group);
        addMember(group, uid);
        return obj().put("needReview", false).set("group_info", groupInfo(group, uid));
    }

    private ObjectNode updateGroup(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "group_id", 0));
        if (group.owner != uid) {
            throw new ApiError(7303, "只有群主可以修改群资料");
        }
        if (text(req, "welcome") != null) {
            group.welcome = text(req, "welcome");
        }
        if (text(req, "intro") != null) {
            group.intro = text(req, "intro");
        }
        if (text(req, "permission") != null) {
            group.permission = (int) Math.max(0, Math.min(2, number(req, "permission", 0)));
        }
        if (uploads.containsKey("file")) {
            group.avatar = store(uploads.get("file"), "jpg");
        }
        changed(group);
        return obj().set("group_info", groupInfo(group, uid));
    }

    private ObjectNode getGroupInfo(long uid, JsonNode req, Map<String, Upload> uploads) {
        ArrayNode list = mapper.createArrayNode();
        for (long id : ids(req, "group_id")) {
            Group group = groups.get(id);
            if (group != null) {
                list.add(groupInfo(group, uid));
            }
        }
        return obj().set("group_infos", list);
    }

    /** Members changed at or after last_modify_time (all current members when it is 0). */
    private ObjectNode getGroupMembers(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "group_id", 0));
        long since = number(req, "last_modify_time", 0);
        ArrayNode list = mapper.createArrayNode();
        for (Member member : group.members.values()) {
            if (since > 0 ? member.modifyTime >= since : member.active) {
                list.addObject().put("user_id", member.userId).put("group_id", group.id)
                        .put("modify_time", member.modifyTime).put("state", member.active ? "1" : "0")
                        .put("memberType", 0).put("op", member.active ? "add" : "delete");
            }
        }
        return obj().set("group_members", list);
    }

    private ObjectNode joinGroup(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "group_id", 0));
        if (!isMember(group, uid)) {
            checkJoin(group, uid);
            List<Msg> all = messagesOf("g:" + group.id);
            readMarks.put(uid + "|g:" + group.id, all.isEmpty() ? 0 : all.get(all.size() - 1).id);
            addMember(group, uid);
            post("g:" + group.id, secretary, "system", obj().put("c", users.get(uid).nickname + "加入了群聊"));
            if (group.welcome != null && !group.welcome.isEmpty()) {
                post("g:" + group.id, group.owner, "text", obj().put("c", group.welcome));
            }
        }
        return obj().put("success", true).put("memberType", 0);
    }

    private ObjectNode deleteGroupMember(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "group_id", 0));
        long target = number(req, "user_id", 0);
        if (target == uid && group.owner == uid) {
            throw new ApiError(7303, "群主不能退出自己的群");
        } else if (target != uid && group.owner != uid) {
            throw new ApiError(7303, "只有群主可以移除成员");
        } else if (!isMember(group, target)) {
            throw new ApiError(7302, "不是群成员");
        }
        Member member = group.members.get(target);
        member.active = false;
        member.modifyTime = now();
        group.modifyTime = member.modifyTime;
        touch(target, "group", group.id, "delete");
        return obj().put("success", true);
    }

    private ObjectNode checkCanJoinGroup(long uid, JsonNode req, Map<String, Upload> uploads) {
        Group group = group(number(req, "groupId", 0));
        if (!isMember(group, uid)) {
            checkJoin(group, uid);
        }
        return obj();
    }

    private ObjectNode checkCanCreateGroup(long uid, JsonNode req, Map<String, Upload> uploads) {
        int max = rules.path("max_owned_groups").asInt(3);
        boolean can = ownedGroups(uid) < max;
        return obj().put("result", can).put("wording", can ? "" : String.format("每人最多创建%d个群，你已经创建满了", max));
    }

    private ObjectNode checkShowCreateGroupTips(long uid, JsonNode req, Map<String, Upload> uploads) {
        boolean show = ownedGroups(uid) == 0;
        return obj().put("result", show).put("wording", show ? rules.path("create_group_tips").asText() : "");
    }

    private ObjectNode getUserGroupIds(long uid, JsonNode req, Map<String, Upload> uploads) {
        long user = number(req, "user_id", 0);
        if (!users.containsKey(user)) {
            throw new ApiError(4001, "用户不存在");
        }
        ArrayNode ids = mapper.createArrayNode();
        for (Group group : groups.values()) {
            if (isMember(group, user)) {
                ids.add(group.id);
            }
        }
        return obj().set("group_ids", ids);
    }

    /** Recommended: the five groups with the most members and messages; then the rest, newest first. */
    private ObjectNode topGroupList(long uid, JsonNode req, Map<String, Upload> uploads) {
        List<Group> byScore = new ArrayList<Group>(groups.values());
        Collections.sort(byScore, (a, b) -> Long.compare(score(b), score(a)));
        ArrayNode recommended = mapper.createArrayNode();
        ArrayNode rest = mapper.createArrayNode();
        Set<Long> picked = new HashSet<Long>();
        for (Group group : byScore.subList(0, Math.min(5, byScore.size()))) {
            recommended.add(group.id);
            picked.add(group.id);
        }
        List<Group> newest = new ArrayList<Group>(groups.values());
        Collections.reverse(newest);
        for (Group group : newest) {
            if (!picked.contains(group.id)) {
                rest.add(group.id);
            }
        }
        ObjectNode reply = obj();
        reply.set("recommended_groups", recommended);
        reply.set("groups", rest);
        return reply;
    }

    /** Up to three groups the user is not in that were created ("new") or talked in ("active") since version. */
    private ObjectNode bottles(long uid, JsonNode req, Map<String, Upload> uploads) {
        long since = number(req, "version", 0);
        List<Group> found = new ArrayList<Group>();
        for (Group group : groups.values()) {
            if (!isMember(group, uid) && Math.max(group.createdVersion, group.activeVersion) > since) {
                found.add(group);
            }
        }
        Collections.sort(found, (a, b) -> Long.compare(Math.max(b.createdVersion, b.activeVersion),
                Math.max(a.createdVersion, a.activeVersion)));
        ArrayNode list = mapper.createArrayNode();
        for (Group group : found.subList(0, Math.min(3, found.size()))) {
            list.addObject().put("group_id", group.id).put("type", group.createdVersion > since ? "new" : "active");
        }
        return obj().put("version", version).set("bottles", list);
    }

    /** Groups by id (when the key is a number) and by subject or intro, 20 a page. */
    private ObjectNode searchGroups(long uid, JsonNode req, Map<String, Upload> uploads) {
        String key = text(req, "key");
        if (key == null || key.trim().isEmpty()) {
            throw new ApiError(1000, "请输入搜索内容");
        }
        key = key.trim().toLowerCase();
        List<Group> found = new ArrayList<Group>();
        if (key.matches("\\d{1,18}") && groups.containsKey(Long.parseLong(key))) {
            found.add(groups.get(Long.parseLong(key)));
        }
        for (Group group : groups.values()) {
            if (!found.contains(group) && (contains(group.subject, key) || contains(group.intro, key))) {
                found.add(group);
            }
        }
        int page = (int) Math.max(1, number(req, "page", 1));
        int from = Math.min(found.size(), (page - 1) * 20);
        int to = Math.min(found.size(), from + 20);
        ArrayNode list = mapper.createArrayNode();
        for (Group group : found.subList(from, to)) {
            list.addObject().put("id", group.id).put("icon_url", url(group.avatar))
                    .put("subject", group.subject).put("intro", group.intro);
        }
        return obj().put("hasMore", to < found.size()).set("list", list);
    }

    private ObjectNode setContactSettings(long uid, JsonNode req, Map<String, Upload> uploads) {
        if (!"group".equals(text(req, "targetType"))) {
            throw new ApiError(1000, "参数错误");
        }
        Group group = group(number(req, "target", 0));
        if (!isMember(group, uid)) {
            throw new ApiError(7302, "你还不是群成员");
        }
        settingsFlags.put(uid + ":" + group.id, (int) number(req, "settingsFlag", 0));
        touch(uid, "group", group.id, "info_update");
        return obj();
    }

    private void checkJoin(Group group, long uid) {
        Integer sex = users.get(uid).sex;
        if (group.permission == 1 && (sex == null || sex != 0)) {
            throw new ApiError(7300, "这个群只允许女生加入");
        } else if (group.permission == 2 && (sex == null || sex != 1)) {
            throw new ApiError(7300, "这个群只允许男生加入");
        } else if (activeMembers(group).size() >= rules.path("max_group_members").asInt(200)) {
            throw new ApiError(7301, "这个群已经满员了");
        }
    }

    private void addMember(Group group, long uid) {
        Member member = group.members.computeIfAbsent(uid, k -> new Member());
        member.userId = uid;
        member.active = true;
        member.modifyTime = now();
        group.modifyTime = member.modifyTime;
        touch(uid, "group", group.id, "add");
    }

    /** A group's card changed: every member's contact row for it moves on. */
    private void changed(Group group) {
        group.modifyTime = now();
        for (long member : activeMembers(group)) {
            touch(member, "group", group.id, "info_update");
        }
    }

    private ObjectNode groupInfo(Group group, long viewer) {
        List<Long> members = activeMembers(group);
        int men = 0;
        for (long member : members) {
            Integer sex = users.get(member).sex;
            men += sex != null && sex == 1 ? 1 : 0;
        }
        return obj().put("id", group.id).put("icon_url", url(group.avatar)).put("subject", group.subject)
                .put("welcome", group.welcome).put("creater_user_id", group.owner).put("member_count", members.size())
                .put("man_count", men).put("intro", group.intro).put("create_time", group.createTime)
                .put("modify_time", group.modifyTime).put("good_count", 0).put("state", "1").put("memberType", 0)
                .put("tags", group.tags).put("permission", group.permission)
                .put("msg_count", messagesOf("g:" + group.id).size()).put("now_user_in_group", isMember(group, viewer))
                .put("chat_bg_url", url(group.chatBg));
    }

    private Group group(long id) {
        Group group = groups.get(id);
        if (group == null) {
            throw new ApiError(1002, "群不存在");
        }
        return group;
    }

    private static boolean isMember(Group group, long uid) {
        Member member = group.members.get(uid);
        return member != null && member.active;
    }

    private static List<Long> activeMembers(Group group) {
        List<Long> list = new ArrayList<Long>();
        for (Member member : group.members.values()) {
            if (member.active) {
                list.add(member.userId);
            }
        }
        return list;
    }

    private int ownedGroups(long uid) {
        int count = 0;
        for (Group group : groups.values()) {
            count += group.owner == uid ? 1 : 0;
        }
        return count;
    }

    private long score(Group group) {
        return activeMembers(group).size() * 10L + messagesOf("g:" + group.id).size();
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }

    /** A new group whose subject or intro has one of the rules' review words waits for a review. */
    private boolean needsReview(String text) {
        for (JsonNode word : rules.path("review_words")) {
            if (contains(text, word.asText())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- daily puzzle

    /** Today's game of a group: the cover rotates by day and group id. */
    private Game game(Group group) {
        long day = LocalDate.now().toEpochDay();
        Game game = games.get(group.id + ":" + day);
        if (game == null) {
            JsonNode covers = seed.path("puzzle_covers");
            game = new Game();
            game.cover = covers.get((int) ((group.id + day) % covers.size()));
            game.picks = new long[game.cover.path("pieces").size()];
            game.pickTimes = new long[game.picks.length];
            Arrays.fill(game.picks, -1);
            games.put(group.id + ":" + day, game);
        }
        return game;
    }

    private Game memberGame(long uid, JsonNode req, boolean checkCover) {
        Group group = group(number(req, "group_id", 0));
        if (!isMember(group, uid)) {
            throw new ApiError(7302, "你还不是群成员");
        }
        Game game = game(group);
        if (checkCover && number(req, "cover_id", 0) != game.cover.path("id").asLong()) {
            throw new ApiError(6019, "拼图封面已经更换，请刷新");
        }
        return game;
    }

    private ObjectNode getPuzzles(long uid, JsonNode req, Map<String, Upload> uploads) {
        Game game = memberGame(uid, req, false);
        JsonNode cover = game.cover;
        ObjectNode reply = obj().put("cover_id", cover.path("id").asLong())
                .put("cover_gif_id", cover.path("gif_group_id").asLong())
                .put("cover_gif_item_id", cover.path("gif_item_id").asInt())
                .put("has_played", indexOf(game.picks, uid) >= 0 ? 1 : 0)
                .put("cover_story", cover.path("story").asText()).put("cover_intro", cover.path("intro").asText())
                .put("state_code", game.started ? pickState(uid, game) : 0)
                .put("cover_rule", cover.path("rule").asText())
                .put("cover_story_album", url(cover.path("story_album").asText()))
                .put("cover_front_url", url(cover.path("front_url").asText()))
                .put("cover_background_url", url(cover.path("background_url").asText()))
                .put("is_new", game.started ? 0 : 1);
        ArrayNode puzzles = reply.putArray("puzzles");
        for (int i = 0; i < game.picks.length; i++) {
            JsonNode piece = cover.path("pieces").get(i);
            puzzles.addObject().put("index", i).put("intro", piece.path("intro").asText())
                    .put("front_url", url(piece.path("front_url").asText()))
                    .put("back_url", url(piece.path("back_url").asText())).put("select_user_id", game.picks[i])
                    .put("create_time", game.startTime).put("modify_time", game.pickTimes[i]);
        }
        return reply;
    }

    private ObjectNode startPuzzle(long uid, JsonNode req, Map<String, Upload> uploads) {
        Game game = memberGame(uid, req, true);
        if (!game.started) {
            game.started = true;
            game.startTime = now();
            postPuzzle(uid, req, game, "start", users.get(uid).nickname + "开启了今天的拼图游戏");
        }
        return obj();
    }

    /** One pick per member and game, a few a day in all: the first unpicked piece is won. */
    private ObjectNode pickPuzzle(long uid, JsonNode req, Map<String, Upload> uploads) {
        Game game = memberGame(uid, req, true);
        if (!game.started) {
            throw new ApiError(6018, "今天的拼图游戏还没有开始");
        }
        int state = pickState(uid, game);
        if (state != 0) {
            throw new ApiError(state, state == 6015 ? "在这个群里今天已经翻过牌了"
                    : state == 6016 ? "今天的翻牌机会已经用完了" : "这次什么也没翻到");
        }
        int index = indexOf(game.picks, -1);
        game.picks[index] = uid;
        game.pickTimes[index] = now();
        String dayKey = uid + ":" + LocalDate.now().toEpochDay();
        dailyPicks.merge(dayKey, 1, Integer::sum);
        if (indexOf(game.picks, -1) < 0) {
            Group group = groups.get(number(req, "group_id", 0));
            group.chatBg = game.cover.path("front_url").asText();
            changed(group);
            postPuzzle(uid, req, game, "finish", "今天的拼图完成啦！");
        }
        return obj().put("is_new", true).put("puzzle_id", index).put("cover_id", game.cover.path("id").asInt());
    }

    /** The cover's GIF, for a member who played once every piece is picked. */
    private ObjectNode unlockCoverGif(long uid, JsonNode req, Map<String, Upload> uploads) {
        Game game = memberGame(uid, req, true);
        if (indexOf(game.picks, -1) >= 0) {
            throw new ApiError(6018, "拼图还没有完成");
        } else if (indexOf(game.picks, uid) < 0) {
            throw new ApiError(6018, "你没有参加这次拼图");
        }
        unlockedOf(uid).add(game.cover.path("gif_group_id").asLong() + ":" + game.cover.path("gif_item_id").asLong());
        return obj();
    }

    private int pickState(long uid, Game game) {
        Integer today = dailyPicks.get(uid + ":" + LocalDate.now().toEpochDay());
        if (indexOf(game.picks, uid) >= 0) {
            return 6015;
        } else if (today != null && today >= rules.path("puzzle_daily_picks").asInt(3)) {
            return 6016;
        }
        return indexOf(game.picks, -1) < 0 ? 6017 : 0;
    }

    private void postPuzzle(long uid, JsonNode req, Game game, String state, String content) {
        post("g:" + number(req, "group_id", 0), uid, "puzzle_text", obj().put("c", content)
                .put("puzzle_state", state).put("t_u", url(game.cover.path("front_url").asText())));
    }

    private static int indexOf(long[] values, long value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- files

    private String store(Upload upload, String defaultExt) {
        String ext = upload.fileName.contains(".")
                ? upload.fileName.substring(upload.fileName.lastIndexOf('.') + 1).toLowerCase() : "";
        String name = "f" + (nextFileId++) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : defaultExt);
        files.put(name, new StoredFile(contentType(name), upload.bytes));
        return baseUrl + "/files/" + name;
    }

    private String url(String path) {
        return path != null && path.startsWith("/") ? baseUrl + path : path;
    }

    /** Seed files ("/files/NAME" values) are small generated pictures and pages. */
    private void makePlaceholders(JsonNode node) {
        if (node.isTextual() && node.asText().startsWith("/files/")) {
            String name = node.asText().substring("/files/".length());
            if (!files.containsKey(name)) {
                files.put(name, new StoredFile(contentType(name), placeholder(name)));
            }
        }
        for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) {
            makePlaceholders(it.next());
        }
    }

    private static byte[] placeholder(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("html")) {
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>姜饼</title></head><body><h1>"
                    + name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillOval(16, 16, 32, 32);
        g.dispose();
        return encode(image, ext);
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage readImage(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("html") ? "text/html; charset=UTF-8" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- JSON helpers

    private ObjectNode obj() {
        return mapper.createObjectNode();
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    /** The numeric ids of a comma-joined field; other parts are skipped. */
    private static List<Long> ids(JsonNode node, String field) {
        List<Long> ids = new ArrayList<Long>();
        String value = text(node, field);
        for (String id : value == null ? new String[0] : value.split(",")) {
            if (id.trim().matches("\\d+")) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    private static long number(JsonNode node, String field, long fallback) {
        String value = text(node, field);
        try {
            return value == null ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException notNumber) {
                return fallback;
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
