/*
 * Maps VideoInfo entities to rows of the VIDEO_INFO SQLite table through greenDAO's AbstractDao,
 * which calls the bind and read methods here when it saves or loads rows. One fixed column order
 * (0 to 9) ties the pieces together: the Properties ordinals, the column order in createTable, the
 * 1-based parameter indexes in bindValues and the cursor positions (offset plus index) in both
 * readEntity methods. The key is the auto-incremented _id column, and updateKeyAfterInsert writes
 * the new row id back into the entity after an insert.
 */
package com.calrelor.ginger.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * DAO for table "VIDEO_INFO".
 */
public class VideoInfoDao extends AbstractDao<VideoInfo, Long> {

    /**
     * Must match the table name written literally in the createTable and dropTable SQL.
     */
    public static final String TABLENAME = "VIDEO_INFO";

    /**
     * Properties of entity VideoInfo, used for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position: readEntity reads it at offset plus this
         * number, and bindValues binds it at this number plus one. The true flag marks Id as the
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoSvrId = new Property(1, Long.class, "videoSvrId", false, "VIDEO_SVR_ID");
        public final static Property VideoUrl = new Property(2, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoWidth = new Property(3, Integer.class, "videoWidth", false, "VIDEO_WIDTH");
        public final static Property VideoHeight = new Property(4, Integer.class, "videoHeight", false, "VIDEO_HEIGHT");
        public final static Property VideoFileSize = new Property(5, Long.class, "videoFileSize", false, "VIDEO_FILE_SIZE");
        public final static Property VideoLength = new Property(6, Long.class, "videoLength", false, "VIDEO_LENGTH");
        public final static Property ThumbUrl = new Property(7, String.class, "thumbUrl", false, "THUMB_URL");
        public final static Property ThumbWidth = new Property(8, Integer.class, "thumbWidth", false, "THUMB_WIDTH");
        public final static Property ThumbHeight = new Property(9, Integer.class, "thumbHeight", false, "THUMB_HEIGHT");
    }

    ;


    public VideoInfoDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }

    public VideoInfoDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes "CREATE TABLE IF NOT EXISTS 'VIDEO_INFO'
        // (...)", so calling it on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must stay in step with the Properties ordinals and the bind and read
        // indexes. AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO_INFO' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'VIDEO_SVR_ID' INTEGER," + // 1: videoSvrId
                "'VIDEO_URL' TEXT," + // 2: videoUrl
                "'VIDEO_WIDTH' INTEGER," + // 3: videoWidth
                "'VIDEO_HEIGHT' INTEGER," + // 4: videoHeight
                "'VIDEO_FILE_SIZE' INTEGER," + // 5: videoFileSize
                "'VIDEO_LENGTH' INTEGER," + // 6: videoLength
                "'THUMB_URL' TEXT," + // 7: thumbUrl
                "'THUMB_WIDTH' INTEGER," + // 8: thumbWidth
                "'THUMB_HEIGHT' INTEGER);"); // 9: thumbHeight
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        // The statement may be reused across entities. Clearing first makes each null field
        // skipped below bind as SQL NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters start at 1, so column 0 binds at index 1. A null id leaves the
            // parameter NULL, and SQLite then assigns a new id on insert.
            stmt.bindLong(1, id);
        }

        Long videoSvrId = entity.getVideoSvrId();
        if (videoSvrId != null) {
            stmt.bindLong(2, videoSvrId);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(3, videoUrl);
        }

        Integer videoWidth = entity.getVideoWidth();
        if (videoWidth != null) {
            // Integer fields are widened to long, because SQLite binds all integer types through
            // bindLong.
            stmt.bindLong(4, videoWidth);
        }

        Integer videoHeight = entity.getVideoHeight();
        if (videoHeight != null) {
            stmt.bindLong(5, videoHeight);
        }

        Long videoFileSize = entity.getVideoFileSize();
        if (videoFileSize != null) {
            stmt.bindLong(6, videoFileSize);
        }

        Long videoLength = entity.getVideoLength();
        if (videoLength != null) {
            stmt.bindLong(7, videoLength);
        }

        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(8, thumbUrl);
        }

        Integer thumbWidth = entity.getThumbWidth();
        if (thumbWidth != null) {
            stmt.bindLong(9, thumbWidth);
        }

        Integer thumbHeight = entity.getThumbHeight();
        if (thumbHeight != null) {
            stmt.bindLong(10, thumbHeight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of this entity's block of columns, and a NULL there
        // yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoInfo readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a wider cursor. With offset
        // 3, for example, thumbHeight is read from column 12. Each NULL column becomes a null
        // field, not 0 or an empty string.
        VideoInfo entity = new VideoInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // videoSvrId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoUrl
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // videoWidth
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // videoHeight
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // videoFileSize
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // videoLength
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbUrl
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // thumbWidth
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // thumbHeight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        // Overwrites an existing instance in place, using the same column positions as the
        // constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoSvrId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setVideoUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVideoWidth(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setVideoHeight(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setVideoFileSize(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setVideoLength(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setThumbUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setThumbHeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(VideoInfo entity, long rowId) {
        // Gives the entity the row id that SQLite assigned on insert, so later updates and deletes
        // can find the row by its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoInfo entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this entity.
        return true;
    }
}
