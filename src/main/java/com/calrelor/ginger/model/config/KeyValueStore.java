/*
 * Keeps string values in a CONFIG table by key and shares that logic with its subclasses, which
 * map their own enum keys to names. A write replaces the whole row for the key, or deletes it on
 * null, and then tells the BaseStorage listeners which key changed. Reads load the row by key and
 * fall back to the caller's default when it is missing.
 */
package com.calrelor.ginger.model.config;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;
import com.calrelor.ginger.model.dao.Config;
import com.calrelor.ginger.model.dao.ConfigDao;
import com.calrelor.ginger.util.LogUtils;

/**
 * Values kept as strings in a CONFIG table under their key's name. Every write notifies the
 * listeners with the key's name.
 */
public abstract class KeyValueStore extends BaseStorage<Config, String> {

    private ConfigDao configDao;

    public KeyValueStore(ConfigDao configDao) {
        super(configDao);

        this.configDao = configDao;
    }

    /**
     * Stores the value's string form; a null value removes the key, so reads fall back to their
     * default.
     */
    protected void putValue(String key, Object value) {
        if (value == null) {
            configDao.deleteByKey(key);
            notifyListeners(new ChangeEvent2(ChangeType2.DELETE, key));
        } else {
            // String.valueOf turns 7L into "7" and true into "true"; insertOrReplace keeps one row
            // per key.
            configDao.insertOrReplace(new Config(key, String.valueOf(value)));
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, key));
        }
    }

    protected String getValue(String key, String defaultValue) {
        Config config = configDao.load(key);
        return config == null ? defaultValue : config.getValue();
    }

    /**
     * A missing or non-numeric value returns defaultValue.
     */
    protected long getLongValue(String key, long defaultValue) {
        String value = getValue(key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The trim lets " 42 " parse as 42; "4.2" fails and gives the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            LogUtils.warn(TAG, "not a number, key:%s value:%s", key, value);
            return defaultValue;
        }
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        // Creating the table only if it is missing lets several stores on the same table each call
        // this.
        ConfigDao.createTable(db, true);
    }
}
