/*
 * Base for greenDAO-backed tables: the constructor creates the subclass's table, then adds every
 * column that the DAO properties need but the table lacks, and drops and recreates the table when
 * that fails. Subclasses change rows through their own DAO and then call notifyListeners, which
 * posts a ChangeEvent2 to the main thread for every registered RedPointListener. A ChangeEvent2
 * carries a change type and a string key, and its helpers read that key as a numeric id.
 */
package com.calrelor.ginger.model.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import com.calrelor.ginger.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseStorage<T, K> {
    /**
     * Built from the runtime class, so each subclass logs under its own name, such as
     * "Ginger.CoverStorage".
     */
    protected final String TAG = "Ginger."+getClass().getSimpleName();
    protected Set<RedPointListener> listeners = new HashSet<>();
    /**
     * Bound to the main looper, so notifications run on the main thread whichever thread did the
     * save.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BaseStorage(AbstractDao<T, K> dao) {
        this.dao = dao;


        if(dao==null) {
            LogUtils.debug(TAG, "dao null");
        } else {
            // createTable is called here, from the super constructor, before subclass fields are
            // assigned, so overrides must use only their db argument.
            createTable(dao.getDatabase());

            if(!ensureColumns()) { // columns could not be added: recreate the table
                String sql = "DROP TABLE "+dao.getTablename();
                // Dropping discards every stored row, and the new table is built from the current
                // DAO schema.
                dao.getDatabase().execSQL(sql);

                createTable(dao.getDatabase());
            }
        }
    }

    /**
     * adds the columns of dao properties missing from the table
     * @return false if a column could not be added
     */
    protected boolean ensureColumns() {
        // A query with null columns returns all columns, so the cursor's names are the table's
        // current columns.
        Cursor cursor = dao.getDatabase().query(dao.getTablename(), null, null, null, null, null, null);
        String[] columnNames = cursor.getColumnNames();
        Set<String> set = new HashSet<>();
        for(String column: columnNames) {
            set.add(column);
        }

        Property[] properties = dao.getProperties();

        ArrayList<Property> toAdd = new ArrayList<>();
        for(Property p: properties) {
            // Columns are compared by exact name, so a property whose column name changed counts
            // as a missing column.
            if(!set.contains(p.columnName)) {
                toAdd.add(p);
            }
        }

        LogUtils.debug(TAG, "column to add:"+toAdd.size());
        for(Property p: toAdd) {
            String type = toSqlType(p.type);
            if(type == null) {
                LogUtils.error(TAG, "java type:"+p.type.getName()+" to db type error!");
                // Stopping at the first unmapped type returns false, and the constructor then
                // rebuilds the table.
                return false;
            }

            // For example, a missing Long property becomes "alter table <table> add column
            // <column> INTEGER", and existing rows hold null in the new column.
            String sql = "alter table "+dao.getTablename()+" add column "+p.columnName+ " "+type;
            LogUtils.debug(TAG, sql);
            try {
                dao.getDatabase().execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Boxed and primitive number and boolean types, String, byte[] and Date map. Other types
     * return null, which forces a table rebuild.
     */
    private String toSqlType(Class<?> type) {
        if ((Boolean.class.equals(type)) || boolean.class.equals(type)) {
            return "INTEGER";
        }

        if (Byte.class.equals(type) || byte.class.equals(type)) {
            return "INTEGER";
        }

        if ((Short.class.equals(type)) || short.class.equals(type)) {
            return "INTEGER";
        }

        if ((Integer.class.equals(type)) || int.class.equals(type)) {
            return "INTEGER";
        }

        if ((Long.class.equals(type)) || long.class.equals(type)) {
            return "INTEGER";
        }

        if ((Float.class.equals(type)) || float.class.equals(type)) {
            return "REAL";
        }

        if ((Double.class.equals(type)) || double.class.equals(type)) {
            return "REAL";
        }

        if ((String.class.equals(type))) {
            return "TEXT";
        }
        if ((byte[].class.equals(type))) {
            return "BLOB";
        }

        if (Date.class.equals(type)) {
            return "INTEGER";
        }

        return null;
    }

    AbstractDao<T, K> dao;

    protected abstract void createTable(SQLiteDatabase db);

    /**
     * The set already ignores duplicates, so a listener is held once however often it is added.
     */
    public void addListener(RedPointListener listener) {
        if(!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(RedPointListener listener) {
        if(listeners.contains(listener))
            listeners.remove(listener);
    }

    public void clearListeners(){
        listeners.clear();
    }

    /**
     * The loop runs later on the main thread over the set as it is at that moment, and one event
     * object goes to all listeners. An onChange must not add or remove listeners, because the
     * HashSet is being iterated directly.
     */
    protected void notifyListeners(final ChangeEvent2 event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for(RedPointListener listener : listeners) {
                    listener.onChange(event);
                }
            }
        });
    }

    public interface RedPointListener {
        void onChange(ChangeEvent2 changeEvent);
    }

    public enum ChangeType2 {
        INSERT, UPDATE, DELETE, INSERTORREPLACE, ALL
    }

    public static class ChangeEvent2 {
        public ChangeType2 type;
        public String key;

        public ChangeEvent2(ChangeType2 type, String key) {
            this.type = type;
            this.key = key;
        }

        /**
         * Key "42" matches id 42, while a null or non-numeric key such as "12_3" never matches.
         */
        public boolean matchesId(long id) {
            boolean boMatch = false;
            if(key!=null) {
                try {
                    if(id == Long.parseLong(key)) {
                        boMatch = true;
                    }
                } catch (Exception e) {
                    //just in case
                }
            }

            return boMatch;
        }

        /**
         * Returns -1 when the key is null or cannot be parsed as a long.
         */
        public long getId() {
            long id = -1;
            try {
                id = Long.parseLong(key);
            } catch (Exception e) {
                //just in case
            }

            return id;
        }

        public boolean isUpsert() {
            // ALL counts as an upsert, so only a null type or DELETE returns false.
            return type!=null && (type==ChangeType2.INSERT || type==ChangeType2.UPDATE || type==ChangeType2.INSERTORREPLACE || type==ChangeType2.ALL);
        }

        public boolean isDelete() {
            return type!=null && type==ChangeType2.DELETE;
        }

        public boolean matchesKey(String targetKey) {
            // A null key never matches, not even a null target.
            return key==null?false:key.equals(targetKey);
        }
    }
}
