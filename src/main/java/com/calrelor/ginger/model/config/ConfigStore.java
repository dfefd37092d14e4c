/*
 * Gives typed access to per-user settings: each ConfigKey's name is the row key and the value is
 * its text form, parsed back by the getter the caller picks. Reads and writes go through
 * KeyValueStore, which also sends the change event that listeners use to refresh. A value written
 * with one type should be read with the matching getter, since a read that cannot parse falls back
 * to the default.
 */
package com.calrelor.ginger.model.config;

import com.calrelor.ginger.model.dao.ConfigDao;

/**
 * Per-user settings and flags, kept as strings in the CONFIG table of the user's database under
 * the key's name. RedPointStore shares the table with prefixed keys. Every write notifies the
 * listeners with the key's name.
 */
public class ConfigStore extends KeyValueStore {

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

    public ConfigStore(ConfigDao configDao) {
        super(configDao);
    }

    /**
     * Stores the value's string form; a null value removes the key, so reads fall back to their
     * default.
     */
    public void put(ConfigKey key, Object value) {
        // String.valueOf gives forms the getters parse, such as "true" or "12".
        putValue(key.name(), value);
    }

    /**
     * Same as put.
     */
    public void set(ConfigKey key, Object value) {
        put(key, value);
    }

    public String getString(ConfigKey key, String defaultValue) {
        return getValue(key.name(), defaultValue);
    }

    /**
     * Only "true" and "false" count; anything else returns defaultValue.
     */
    public boolean getBoolean(ConfigKey key, boolean defaultValue) {
        String value = getValue(key.name(), null);
        // equalsIgnoreCase also accepts "TRUE"; put(key, true) stores "true", which reads back as
        // true.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    public int getInt(ConfigKey key, int defaultValue) {
        // Parsed as a long first, so a stored " 12 " gives 12 and "abc" gives defaultValue.
        return (int) getLongValue(key.name(), defaultValue);
    }

    public long getLong(ConfigKey key, long defaultValue) {
        return getLongValue(key.name(), defaultValue);
    }
}
