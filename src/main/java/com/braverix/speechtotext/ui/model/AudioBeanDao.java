/*
 * Maps AudioBean to the SQLite table AUDIO_BEAN for greenDAO. Properties gives each field an
 * ordinal and a column, createTable and dropTable hold the DDL, bindValues writes an entity into a
 * prepared statement, and readKey and readEntity rebuild it from a cursor. The ordinal in
 * Properties, the column position in CREATE TABLE, the bind index (ordinal + 1) and the cursor
 * position (offset + ordinal) must all agree. Adding a column means changing all four, plus
 * AudioBean's constructor. DaoSession creates the instance from its own DaoConfig.
 */
package com.braverix.speechtotext.ui.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

// Written by hand in the form greenDAO 3.3.0's generator gives it.
/** 
 * DAO for table "AUDIO_BEAN".
*/
public class AudioBeanDao extends AbstractDao<AudioBean, Long> {

    public static final String TABLENAME = "AUDIO_BEAN";

    /**
     * Properties of entity AudioBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property. Its column is lowercase "_id", while every other column
         * is upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Album = new Property(2, String.class, "album", false, "ALBUM");
        public final static Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property MimeType = new Property(5, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Path = new Property(6, String.class, "path", false, "PATH");
        /**
         * The primitive classes here (long, int, boolean) match the NOT NULL columns in
         * createTable.
         */
        public final static Property Duration = new Property(7, long.class, "duration", false, "DURATION");
        public final static Property Size = new Property(8, long.class, "size", false, "SIZE");
        public final static Property Date = new Property(9, long.class, "date", false, "DATE");
        public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
        /**
         * The boolean is kept as INTEGER 1 or 0.
         */
        public final static Property IsToTxt = new Property(11, boolean.class, "isToTxt", false, "IS_TO_TXT");
        public final static Property ContentTxt = new Property(12, String.class, "contentTxt", false, "CONTENT_TXT");
    }


    /**
     * The config carries this session's table info and identity scope.
     */
    public AudioBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on an existing table does nothing instead of failing with
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes the column SQLite's rowid. An insert with a NULL key
        // gets the next free rowid, and an insert with a key already present conflicts.
        db.execSQL("CREATE TABLE " + constraint + "\"AUDIO_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"ALBUM\" TEXT," + // 2: album
                "\"ARTIST\" TEXT," + // 3: artist
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"MIME_TYPE\" TEXT," + // 5: mimeType
                "\"PATH\" TEXT," + // 6: path
                "\"DURATION\" INTEGER NOT NULL ," + // 7: duration
                "\"SIZE\" INTEGER NOT NULL ," + // 8: size
                "\"DATE\" INTEGER NOT NULL ," + // 9: date
                "\"STATUS\" INTEGER NOT NULL ," + // 10: status
                "\"IS_TO_TXT\" INTEGER NOT NULL ," + // 11: isToTxt
                "\"CONTENT_TXT\" TEXT);"); // 12: contentTxt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUDIO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AudioBean entity) {
        // Clearing first matters when the statement is reused. A null title then leaves slot 2 as
        // NULL instead of the previous entity's title.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 unbound (NULL), so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
        // The primitive fields are always bound, because their columns are NOT NULL.
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getStatus());
        // true becomes 1 and false becomes 0.
        stmt.bindLong(12, entity.getIsToTxt() ? 1L: 0L);
 
        String contentTxt = entity.getContentTxt();
        if (contentTxt != null) {
            // Index 13 is ordinal 12 plus one, because statement bindings count from 1.
            stmt.bindString(13, contentTxt);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AudioBean entity) {
        // Same bindings as the DatabaseStatement overload, but for Android's own SQLiteStatement.
        // The two must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String album = entity.getAlbum();
        if (album != null) {
            stmt.bindString(3, album);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(4, artist);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(6, mimeType);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
        stmt.bindLong(8, entity.getDuration());
        stmt.bindLong(9, entity.getSize());
        stmt.bindLong(10, entity.getDate());
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getIsToTxt() ? 1L: 0L);
 
        String contentTxt = entity.getContentTxt();
        if (contentTxt != null) {
            stmt.bindString(13, contentTxt);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. The key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AudioBean readEntity(Cursor cursor, int offset) {
        // Builds a new bean with the arguments in AudioBean's constructor order. A NULL text or
        // key column becomes null.
        AudioBean entity = new AudioBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // album
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // artist
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mimeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // path
            cursor.getLong(offset + 7), // duration
            cursor.getLong(offset + 8), // size
            cursor.getLong(offset + 9), // date
            cursor.getInt(offset + 10), // status
            cursor.getShort(offset + 11) != 0, // isToTxt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // contentTxt
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AudioBean entity, int offset) {
        // Fills an existing bean from the same column positions instead of creating one, so an
        // instance already held is updated in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAlbum(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setArtist(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMimeType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.getLong(offset + 7));
        entity.setSize(cursor.getLong(offset + 8));
        entity.setDate(cursor.getLong(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setIsToTxt(cursor.getShort(offset + 11) != 0);
        entity.setContentTxt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AudioBean entity, long rowId) {
        // Stores SQLite's row id in the bean, so a bean inserted with a null id into an empty
        // table ends with id 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AudioBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AudioBean entity) {
        // entity must not be null; unlike getKey, this method does not check.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that stored rows of this entity may be updated in place.
        return true;
    }
    
}
