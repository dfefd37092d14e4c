/*
 * Holds short-lived values in an EnumMap keyed by MemoryConfigKey, as a BaseStorage with no DAO so
 * it can reuse the listener mechanism. One screen puts a value and a later step gets it and casts
 * it to the type named on the key; a put of null removes it. Both methods are synchronized on the
 * instance, so the map is never read and written at once.
 */
package com.calrelor.ginger.model.config;

import android.database.sqlite.SQLiteDatabase;

import com.calrelor.ginger.model.base.BaseStorage;

import java.util.EnumMap;
import java.util.Map;

/**
 * Drafts kept in memory only while the user's stores live: the image or text last picked for
 * copy and save, the conversation chosen for deletion, and whether the what's-new flow has just
 * run. Nothing is written to a database.
 */
public class MemoryConfigStore extends BaseStorage<Object, Object> {
    private static final String TAG = "Ginger.MemoryConfigStore";

    public enum MemoryConfigKey {
        /** File of the image chosen in a chat or gallery menu */
        KEY_IMG_FILE,
        /** CharSequence of the message chosen for copy */
        KEY_TEXT_COPY,
        /** Long talker id of the conversation chosen for deletion */
        KEY_DELETE_CONVERSATION_ID,
        /** Integer talker type of the conversation chosen for deletion */
        KEY_DELETE_CONVERSATION_TYPE,
        /** Boolean, true once the what's-new flow has finished */
        KEY_WHATS_NEW
    }

    /**
     * The map never holds null values, because put removes the key instead.
     */
    private final Map<MemoryConfigKey, Object> values = new EnumMap<>(MemoryConfigKey.class);

    public MemoryConfigStore() {
        super(null);
    }

    /**
     * A null value removes the key. Listeners get the key's name.
     */
    public synchronized void put(MemoryConfigKey key, Object value) {
        if (value == null) {
            values.remove(key);
            notifyListeners(new ChangeEvent2(ChangeType2.DELETE, key.name()));
        } else {
            values.put(key, value);
            notifyListeners(new ChangeEvent2(ChangeType2.INSERTORREPLACE, key.name()));
        }
    }

    /**
     * Returns defaultValue when nothing is stored under the key.
     */
    public synchronized Object get(MemoryConfigKey key, Object defaultValue) {
        Object value = values.get(key);
        // Since nulls are never stored, a null from the map means the key is absent.
        return value == null ? defaultValue : value;
    }

    /**
     * No table: the values live in memory only.
     */
    @Override
    protected void createTable(SQLiteDatabase db) {
    }
}
