package com.calrelor.ginger.model.config;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Config;
import com.calrelor.ginger.model.dao.ConfigDao;
import com.calrelor.ginger.util.LogUtils;

/**
 * Global settings that are not tied to an account (login user, token, phone, push id, last
 * version name), kept as strings in the CONFIG table of the global database.
 */
public class CommonConfig extends BaseStorage<Config, String> {
    private static final String TAG = "Ginger.CommonConfig";

    public enum CommonConfigKey {
        COMM_LOGIN_USERID,
        COMM_TOKEN,
        COMM_PHONE,
        COMM_PUSH_ID,
        COMM_LAST_VERSION_NAME
    }

    private ConfigDao configDao;

    public CommonConfig(ConfigDao configDao) {
        super(configDao);

        this.configDao = configDao;
    }

    /**
     * Stores the value's string form; a null value removes the key, so reads fall back to their
     * default.
     */
    public void putCommValue(CommonConfigKey key, Object value) {
        if (value == null) {
            configDao.deleteByKey(key.name());
            notifyListeners(new ChangeEvent2(ChangeType2.DELETE, key.name()));
        } else {
            configDao.insertOrReplace(new Config(key.name(), String.valueOf(value)));
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, key.name()));
        }
    }

    public String getCommString(CommonConfigKey key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }

    /**
     * A missing or non-numeric value returns defaultValue.
     */
    public long getCommLong(CommonConfigKey key, long defaultValue) {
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

    private String getValue(CommonConfigKey key) {
        Config config = configDao.load(key.name());
        return config == null ? null : config.getValue();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        ConfigDao.createTable(db, true);
    }
}
