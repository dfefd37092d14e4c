/*
 * Reads and writes settings that belong to no account by turning each enum constant into its name
 * and passing it to the string key-value logic of KeyValueStore. Every value is stored as text,
 * and the caller picks the getter that parses it back.
 */
package com.calrelor.ginger.model.config;

import com.calrelor.ginger.model.dao.ConfigDao;

/**
 * Global settings that are not tied to an account (login user, token, phone, push id, last
 * version name), kept as strings in the CONFIG table of the global database.
 */
public class CommonConfig extends KeyValueStore {

    public enum CommonConfigKey {
        COMM_LOGIN_USERID,
        COMM_TOKEN,
        COMM_PHONE,
        COMM_PUSH_ID,
        COMM_LAST_VERSION_NAME
    }

    public CommonConfig(ConfigDao configDao) {
        super(configDao);
    }

    /**
     * Stores the value's string form; a null value removes the key.
     */
    public void putCommValue(CommonConfigKey key, Object value) {
        // A user id 42L is stored as "42" and read back by getCommLong as 42.
        putValue(key.name(), value);
    }

    public String getCommString(CommonConfigKey key, String defaultValue) {
        return getValue(key.name(), defaultValue);
    }

    /**
     * A missing or non-numeric value returns defaultValue.
     */
    public long getCommLong(CommonConfigKey key, long defaultValue) {
        return getLongValue(key.name(), defaultValue);
    }
}
