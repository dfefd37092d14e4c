package com.calrelor.ginger.model.config;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Config;
import com.calrelor.ginger.model.dao.ConfigDao;
import com.calrelor.ginger.util.LogUtils;

/**
 * Per-user settings and flags, kept as strings in the CONFIG table of the user's database under
 * the key's name. RedPointStore shares the table with prefixed keys. Every write notifies the
 * listeners with the key's name.
 */
public class ConfigStore extends BaseStorage<Config, String> {
    private static final String TAG = "Ginger.ConfigStore";

    public enum ConfigKey {
        /** md5 hex of the login password */
        PWD,
        /** whether the server knows the current push id */
        PUSH_ID_UPLOADED,
        SYNC_CONTACT_VERSION,
        BOTTLE_GROUP_VERSION,
        /** comma separated ids of the top group list */
        TOP_GROUP_ID,
        TOP_GROUP_CHECK_TS,
        /** ads JSON of the group card banner */
        ADS_KEY,
        ADS_CHECK_TIME,
        CREATE_GROUP_TIPS,
        CREATE_GROUP_TITLE,
        CREATE_GROUP_CHECK_TIMESTAMP,
        CREATE_GROUP_CHECK_COUNT,
        /** new friend requests not yet seen on the home tab */
        VERIFY_FRIEND_UNREAD_HOME,
        /** new friend requests not yet seen in the contact list */
        VERIFY_FRIEND_UNREAD_LIST,
        /** JSON list of video comment memos */
        VIDEO_COMMENT_MOME,
        AUTO_PUZZLE_GAME_FORCE,
        AUTO_PUZZLE_GAME_TIME,
        /** "need" or "done" */
        TEACH_PUZZLE,
        GROUP_CARD_MSG_OPEN,
        GROUP_LIMIT_TIPS,
        KEYBOARD_HEIGHT,
        /** notification switch of the settings screen */
        ENABLE_NOTIFY,
        /** name of a newer version found by the update check */
        NEW_VERSION
    }

    private ConfigDao configDao;

    public ConfigStore(ConfigDao configDao) {
        super(configDao);

        this.configDao = configDao;
    }

    /**
     * Stores the value's string form; a null value removes the key, so reads fall back to their
     * default.
     */
    public void put(ConfigKey key, Object value) {
        if (value == null) {
            configDao.deleteByKey(key.name());
            notifyListeners(new ChangeEvent2(ChangeType2.DELETE, key.name()));
        } else {
            configDao.insertOrReplace(new Config(key.name(), String.valueOf(value)));
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, key.name()));
        }
    }

    /**
     * Same as put.
     */
    public void set(ConfigKey key, Object value) {
        put(key, value);
    }

    public String getString(ConfigKey key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Only "true" and "false" count; anything else returns defaultValue.
     */
    public boolean getBoolean(ConfigKey key, boolean defaultValue) {
        String value = getValue(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getInt(ConfigKey key, int defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.warn(TAG, "not an int, key:%s value:%s", key, value);
            return defaultValue;
        }
    }

    public long getLong(ConfigKey key, long defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.warn(TAG, "not a long, key:%s value:%s", key, value);
            return defaultValue;
        }
    }

    private String getValue(ConfigKey key) {
        Config config = configDao.load(key.name());
        return config == null ? null : config.getValue();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        ConfigDao.createTable(db, true);
    }
}
