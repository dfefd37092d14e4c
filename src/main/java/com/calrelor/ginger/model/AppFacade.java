/*
 * Process-wide singleton holding the app's storage and services. A global database opened in the
 * constructor backs settings and tags, and the logged-in user id is read from those settings.
 * refreshAccount, run by every getInstance call, switches to a per-user database in a directory
 * named by the md5 hex of that id whenever it changes, rebuilding every per-user store after
 * detaching listeners from the old ones, then calls markPendingAsFailed on the new message store.
 * Getters for per-user stores throw NotLoggedInException until a user is loaded; releaseAccount
 * clears the stored login and closes both databases.
 */
package com.calrelor.ginger.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calrelor.ginger.MiApplication;
import com.calrelor.ginger.VersionInfo;
import com.calrelor.ginger.model.config.CommonConfig;
import com.calrelor.ginger.model.config.ConfigStore;
import com.calrelor.ginger.model.config.MemoryConfigStore;
import com.calrelor.ginger.model.config.RedPointStore;
import com.calrelor.ginger.model.contact.ContactService;
import com.calrelor.ginger.model.contact.UserStorage;
import com.calrelor.ginger.model.contact.VerifyFriendStorage;
import com.calrelor.ginger.model.conversation.ConversationStorage;
import com.calrelor.ginger.model.dao.DaoMaster;
import com.calrelor.ginger.model.dao.DaoSession;
import com.calrelor.ginger.model.download.DownloadService;
import com.calrelor.ginger.model.emoji.GifGroupManager;
import com.calrelor.ginger.model.emoji.GifItemManager;
import com.calrelor.ginger.model.group.CardMessageStore;
import com.calrelor.ginger.model.group.GroupExtraStore;
import com.calrelor.ginger.model.group.GroupInfoStore;
import com.calrelor.ginger.model.group.GroupMemberStore;
import com.calrelor.ginger.model.base.StoragePaths;
import com.calrelor.ginger.model.message.MessageStorage;
import com.calrelor.ginger.model.storage.CoverHistoryStorage;
import com.calrelor.ginger.model.storage.CoverStorage;
import com.calrelor.ginger.model.storage.PuzzleStorage;
import com.calrelor.ginger.model.tag.TagRepository;
import com.calrelor.ginger.model.tag.TagUpdateNotifier;
import com.calrelor.ginger.model.task.VideoCommentInfoStorage;
import com.calrelor.ginger.model.task.VideoCommentMemoStorage;
import com.calrelor.ginger.model.task.VideoInfoStorage;
import com.calrelor.ginger.util.GeneralUtils;
import com.calrelor.ginger.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 统一入口
 */
public class AppFacade {
    private static final String TAG = "Ginger.AppFacade";

    /**
     * Created eagerly when the class initializes, so the global database opens on first use of
     * AppFacade.
     */
    private static AppFacade INSTANCE = new AppFacade();
    /**
     * Path of the current user's database file, rebuilt by initDataBase.
     */
    private String userDbPath;

    /**
     * Id of the user whose stores are loaded: -1 until switchUser runs and again after
     * releaseAccount. isNotLoggedIn treats any value <= 0 as no user.
     */
    private long userId = -1L;

    /**
     * Only read when preferences is first built; set through setContext.
     */
    private Context context;
    private CommonConfig settings;
    private RedPointStore appConfig;
    private ConfigStore pushConfig;
    private MemoryConfigStore draftStore;
    private ApiQueue apiQueue;
    private ContactService contactService;
    private DownloadService downloadService;

    private MessageStorage messageStore;
    private ConversationStorage conversationStore;
    private UserStorage userStore;
    private GroupInfoStore groupInfoStore;
    private GroupExtraStore groupExtraStore;
    private GroupMemberStore groupMemberStore;
    private CardMessageStore cardMessageStore;
    private TagRepository tagManager;
    private GifGroupManager gifGroupInfoStore;
    private GifItemManager gifItemInfoStore;
    private VideoInfoStorage videoInfoStore;
    private VideoCommentInfoStorage videoCommentInfoStore;
    private VideoCommentMemoStorage videoCommentMemoStore;
    private CoverStorage coverStore;
    private PuzzleStorage puzzleStore;
    private CoverHistoryStorage coverHistoryStore;
    private VerifyFriendStorage verifyFriendStore;
    /**
     * Created with the global stores and kept across account switches.
     */
    private NotificationHelper cache;

    private ObjectMapper objectMapper;

    private TagUpdateNotifier tagHelper;
    private DaoMaster userDaoMaster;
    /**
     * Opened once in the constructor and shared by settings and tagManager across accounts.
     */
    private SQLiteDatabase globalDatabase;
    /**
     * Replaced on every account switch; the previous handle is closed first.
     */
    private SQLiteDatabase userDatabase;
    private VersionInfo preferences;

    /**
     * getInstance returns only the static INSTANCE; each construction opens its own handle to the
     * global database.
     */
    public AppFacade() {
        apiQueue = new ApiQueue();
        initGlobalDao();
    }

    /**
     * The stored login id is re-checked on every call, so the first call after a login switches to
     * that user's stores.
     */
    public static AppFacade getInstance() {
        INSTANCE.refreshAccount();
        return INSTANCE;
    }

    /**
     * Global stores live at StoragePaths.dbKey + dbName and persist across account switches; only
     * settings, tagManager and cache are set here.
     */
    private void initGlobalDao() {
        globalDatabase = SQLiteDatabase.openOrCreateDatabase(StoragePaths.dbKey + StoragePaths.dbName, null);
        DaoMaster globalDaoMaster = new DaoMaster(globalDatabase);
        DaoSession daoSession = globalDaoMaster.newSession();

        settings = new CommonConfig(daoSession.getConfigDao());
        tagManager = new TagRepository(daoSession.getTagDao());
        cache = new NotificationHelper();
    }

    /**
     * Example: for user 42, dir is md5Hex of the bytes of "42" and the database is at dbKey + dir
     * + "/" + dbName. createUserDirs runs first so StoragePaths points at this user's folders
     * before any store is built.
     */
    private void initDataBase(long userId) {
        LogUtils.verbose(TAG, "initDataBase userId %d", userId);
        String dir = GeneralUtils.md5Hex(String.valueOf(userId).getBytes());
        createUserDirs(dir);
        userDbPath = StoragePaths.dbKey + dir + "/" + StoragePaths.dbName;

        File f = new File(StoragePaths.dbKey + dir + "/");
        if (!f.exists()) {
            f.mkdirs();
        }

        // The previous user's handle is closed before the new one is opened, leaving one user
        // database open at a time.
        if(userDatabase != null) {
            userDatabase.close();
        }

        // Listeners are cleared on the old stores while the fields still point to them; the
        // assignments below then replace every one of those objects.
        clearAllStoreListeners();

        userDatabase = SQLiteDatabase.openOrCreateDatabase(userDbPath, null);
        userDaoMaster = new DaoMaster(userDatabase);
        DaoSession daoSession = userDaoMaster.newSession();
        // pushConfig and appConfig wrap the same per-user config DAO.
        pushConfig = new ConfigStore(daoSession.getConfigDao());
        appConfig = new RedPointStore(daoSession.getConfigDao());
        // A fresh instance per switch; unlike the other stores it takes no DAO.
        draftStore = new MemoryConfigStore();
        messageStore = new MessageStorage(daoSession.getMessageDao());
        conversationStore = new ConversationStorage(daoSession.getConversationDao());
        // Registered after clearAllStoreListeners, so this link survives the clear above.
        messageStore.addListener(conversationStore);//实现数据监听
        userStore = new UserStorage(daoSession.getUserDao());
        groupInfoStore = new GroupInfoStore(daoSession.getGroupInfoDao());
        groupExtraStore = new GroupExtraStore(daoSession.getGroupExtraInfoDao());
        cardMessageStore = new CardMessageStore(daoSession.getCardMessageDao());
        groupMemberStore = new GroupMemberStore(daoSession.getGroupMemberDao());
        videoInfoStore = new VideoInfoStorage(daoSession.getVideoInfoDao());
        videoCommentInfoStore = new VideoCommentInfoStorage(daoSession.getVideoCommentInfoDao());
        videoCommentMemoStore = new VideoCommentMemoStorage(daoSession.getVideoCommentMemoDao());
        verifyFriendStore = new VerifyFriendStorage(daoSession.getVerifyFriendDao());
        coverStore = new com.calrelor.ginger.model.storage.CoverStorage(daoSession.getCoverDao());
        puzzleStore = new com.calrelor.ginger.model.storage.PuzzleStorage(daoSession.getPuzzleDao());
        coverHistoryStore = new com.calrelor.ginger.model.storage.CoverHistoryStorage(daoSession.getCoverHistoryDao());
        gifGroupInfoStore = new GifGroupManager(daoSession.getGifGroupInfoDao());
        gifItemInfoStore = new GifItemManager(daoSession.getGifItemInfoDao());
    }

    /**
     * 清除所有存储对象的监听
     */
    private void clearAllStoreListeners() {
        // The null checks let this run before the first switch, when only tagManager is set.
        // tagManager comes from the global database yet is cleared here too, so its listeners are
        // dropped on each account change.
        if (pushConfig != null) {
            pushConfig.clearListeners();
        }
        if(appConfig != null) {
            appConfig.clearListeners();
        }
        if (draftStore != null) {
            draftStore.clearListeners();
        }
        if (messageStore != null) {
            messageStore.clearListeners();
        }
        if (conversationStore != null) {
            conversationStore.clearListeners();
        }
        if (videoInfoStore != null) {
            videoInfoStore.clearListeners();
        }
        if (videoCommentInfoStore != null) {
            videoCommentInfoStore.clearListeners();
        }
        if (videoCommentMemoStore != null) {
            videoCommentMemoStore.clearListeners();
        }
        if (userStore != null) {
            userStore.clearListeners();
        }
        if (groupInfoStore != null) {
            groupInfoStore.clearListeners();
        }
        if (groupExtraStore != null) {
            groupExtraStore.clearListeners();
        }
        if (cardMessageStore != null) {
            cardMessageStore.clearListeners();
        }
        if (tagManager != null) {
            tagManager.clearListeners();
        }
        if (verifyFriendStore != null) {
            verifyFriendStore.clearListeners();
        }
        if (coverStore != null) {
            coverStore.clearListeners();
        }
        if (puzzleStore != null) {
            puzzleStore.clearListeners();
        }
        if (coverHistoryStore != null) {
            coverHistoryStore.clearListeners();
        }
        if (gifGroupInfoStore != null) {
            gifGroupInfoStore.clearListeners();
        }
        if (gifItemInfoStore != null) {
            gifItemInfoStore.clearListeners();
        }
    }

    /**
     * Same guard as every per-user getter: throws NotLoggedInException while userId <= 0.
     */
    public GifGroupManager getGifGroupInfoStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return this.gifGroupInfoStore;
    }

    public GifItemManager getGifItemInfoStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return this.gifItemInfoStore;
    }

    public VerifyFriendStorage getVerifyFriendStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return verifyFriendStore;
    }

    /**
     * Unguarded because tagManager comes from the global database and exists before any login.
     */
    public TagRepository getTagManager() {
        return tagManager;
    }

    /**
     * Unguarded; null until the first switchUser creates it.
     */
    public TagUpdateNotifier getTagHelper() {
        return tagHelper;
    }

    /**
     * Kept in the global settings, and releaseAccount does not clear it, so the push id persists
     * across logout and account switches.
     */
    public void setPushId(String pushId) {
        settings.putCommValue(CommonConfig.CommonConfigKey.COMM_PUSH_ID, pushId);
    }

    public NotificationHelper getCache() {
        return cache;
    }

    public String getPushId() {
        return settings.getCommString(CommonConfig.CommonConfigKey.COMM_PUSH_ID, "");
    }

    /**
     * Reads persisted values: true only when a non-empty token and a login id other than -1 are
     * stored. Unlike isNotLoggedIn, it does not depend on any store being loaded.
     */
    public boolean isLoggedIn() {
        String tk = settings.getCommString(CommonConfig.CommonConfigKey.COMM_TOKEN, "");
        return !GeneralUtils.isEmpty(tk) && getLoginUserId() != -1;
    }

    /**
     * Checks the in-memory userId set by switchUser, which is what the store getters rely on.
     */
    private boolean isNotLoggedIn() {
        return userId <= 0;
    }

    public String getToken() {
        return settings.getCommString(CommonConfig.CommonConfigKey.COMM_TOKEN, "");
    }

    /**
     * -1 when no login is stored; refreshAccount and releaseAccount use -1 as the logged-out
     * marker.
     */
    public long getLoginUserId() {
        return settings.getCommLong(CommonConfig.CommonConfigKey.COMM_LOGIN_USERID, -1L);
    }

    /**
     * Built once from the context set at that moment; later setContext calls do not rebuild it.
     */
    public VersionInfo getPreferences() {
        if (preferences == null) {
            preferences = new VersionInfo(context);
        }
        return preferences;
    }

    private void switchUser(long userId) {
        // userId is assigned before initDataBase, and ContactService and TagUpdateNotifier get
        // fresh instances for the new user.
        this.userId = userId;
        initDataBase(userId);
        contactService = new ContactService();
        tagHelper = new TagUpdateNotifier();
    }

    /***
     * 切换账号后调用
     */
    private void flushMessageStore() {
        messageStore.markPendingAsFailed();
    }

    public CommonConfig getSettings() {
        return settings;
    }

    /**
     * Requires a user to have been loaded, because pushConfig, contactService and tagHelper are only
     * set by switchUser. Clears the stored login id and token, then closes both databases; the API
     * queue also drops every listener.
     */
    public void releaseAccount() {
        LogUtils.info(TAG, "releaseAccount");

        // Cancels every running and waiting request before the stored credentials are cleared.
        apiQueue.release();
        settings.putCommValue(CommonConfig.CommonConfigKey.COMM_LOGIN_USERID, Long.valueOf(-1L));
        settings.putCommValue(CommonConfig.CommonConfigKey.COMM_TOKEN, "");
        // Resets a flag in the user's own config before that database is closed below.
        pushConfig.put(ConfigStore.ConfigKey.PUSH_ID_UPLOADED, Boolean.valueOf(false));
        contactService.release();
        getTagHelper().unregister();
        clearAllStoreListeners();
        globalDatabase.close();
        userDatabase.close();
        // With userId at -1 every guarded getter throws, and refreshAccount does nothing until a
        // new login id is stored.
        userId = -1L;
    }

    public ContactService getContactService() {
        return contactService;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The argument is the md5 directory name from initDataBase. StoragePaths base paths are set to
     * the app cache directory and cacheDir/<dir>, then each media directory is created, and a
     * noMediaFile marker goes into the temp, image, video and sticker directories but not the
     * download one. Creation failures are only printed, so setup continues past I/O errors.
     */
    private void createUserDirs(String loginId) {
        String cacheDir = MiApplication.getInstance().getCacheDirectory().getAbsolutePath();
        StoragePaths.setBasePaths(cacheDir, cacheDir + "/" + loginId);
        File file = new File(StoragePaths.calrelorDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        File tmpFile = new File(StoragePaths.tempDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        File tmpMediaFile = new File(StoragePaths.tempDir + StoragePaths.noMediaFile);
        if (!tmpMediaFile.exists()) {
            try {
                tmpMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File pickFile = new File(StoragePaths.imageDir);
        if (!pickFile.exists() || !pickFile.isDirectory()) {
            pickFile.mkdirs();
        }
        File pickMediaFile = new File(StoragePaths.imageDir + StoragePaths.noMediaFile);
        if (!pickMediaFile.exists()) {
            try {
                pickMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File downloadFile = new File(StoragePaths.downloadDir);
        if (!downloadFile.exists() || !downloadFile.isDirectory()) {
            downloadFile.mkdirs();
        }

        File videoFile = new File(StoragePaths.videoDir);
        if (!videoFile.exists() || !videoFile.isDirectory()) {
            videoFile.mkdirs();
        }

        File videoMediaFile = new File(StoragePaths.videoDir + StoragePaths.noMediaFile);
        if (!videoMediaFile.exists()) {
            try {
                videoMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File stickerFile = new File(StoragePaths.stickerDir);
        if(!stickerFile.exists() || !stickerFile.isDirectory()) {
            stickerFile.mkdirs();
        }

        File stickerMediaFile = new File(StoragePaths.stickerDir + StoragePaths.noMediaFile);
        if(!stickerMediaFile.exists()) {
            try {
                stickerMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ApiQueue getApiQueue() {
        return apiQueue;
    }

    public ConfigStore getPushConfig() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return pushConfig;
    }

    public RedPointStore getAppConfig() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return appConfig;
    }

    public MemoryConfigStore getDraftStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return draftStore;
    }

    public MessageStorage getMessageStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return messageStore;
    }

    public UserStorage getUserStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return userStore;
    }

    public GroupInfoStore getGroupInfoStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return groupInfoStore;
    }

    public GroupExtraStore getGroupExtraStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return groupExtraStore;
    }

    public CardMessageStore getCardMessageStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return cardMessageStore;
    }

    public GroupMemberStore getGroupMemberStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return groupMemberStore;
    }

    public ConversationStorage getConversationStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return conversationStore;
    }

    public VideoInfoStorage getVideoInfoStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return videoInfoStore;
    }

    public VideoCommentInfoStorage getVideoCommentInfoStore() {
        if (isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return videoCommentInfoStore;
    }

    public VideoCommentMemoStorage getVideoCommentMemoStore() {
        if(isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return videoCommentMemoStore;
    }

    public CoverStorage getCoverStore() {
        if(isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return coverStore;
    }

    public PuzzleStorage getPuzzleStore() {
        if(isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return puzzleStore;
    }

    public CoverHistoryStorage getCoverHistoryStore() {
        if(isNotLoggedIn()) {
            throw new NotLoggedInException();
        }
        return coverHistoryStore;
    }

    /**
     * Switches only when a login id is stored and differs from the loaded one; the same id, or -1
     * after logout, leaves the current stores in place. Example: with 42 loaded and 57 stored it
     * switches to 57; with -1 stored nothing changes.
     */
    public AppFacade refreshAccount() {
        long loginUserId = getLoginUserId();
        if (loginUserId != -1 && loginUserId != userId) {
            switchUser(loginUserId);
            flushMessageStore();
        }
        return INSTANCE;
    }

    /**
     * Built once and shared. All accessors are hidden and then fields are made visible at any
     * access level, so only fields are mapped, not getters or setters; unknown JSON properties are
     * ignored instead of failing.
     */
    public ObjectMapper getObjectMapper() {
        if(objectMapper == null) {
            objectMapper = new ObjectMapper();
            // 设置某种情况下无法deserialize一个Object时候的时候不会抛出异常
            objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
            objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return objectMapper;
    }

    /**
     * Created on first request and kept across account switches.
     */
    public DownloadService getDownloadService() {
        if(downloadService == null) {
            downloadService = new DownloadService();
        }
        return downloadService;
    }
}
