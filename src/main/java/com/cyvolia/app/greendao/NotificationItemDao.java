/*
 * Maps NotificationItem objects to rows of the NOTIFICATION_ITEM table and back for greenDAO.
 * createTable and dropTable manage the table, the two bindValues overloads write an entity into an
 * insert or update statement, and the readEntity methods rebuild one from a cursor row. Column
 * order is fixed by the Properties ordinals: bindValues uses ordinal plus one as the 1-based
 * parameter index and readEntity uses offset plus ordinal as the cursor column, so the schema,
 * both binders and both readers must change together. The nested MyNotificationInfo value is
 * stored as text through notificationConverter.
 */
package com.cyvolia.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.MyNotificationInfo;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class NotificationItemDao extends AbstractDao<NotificationItem, Long> {

    public static final String TABLENAME = "NOTIFICATION_ITEM";

    /**
     * Properties of entity NotificationItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id maps to _id, declared INTEGER PRIMARY KEY, which SQLite treats as the rowid; the
         * true flag marks it as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property notificationId = new Property(1, int.class, "notificationId", false, "NOTIFICATION_ID");
        public final static Property type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property notificationTitle = new Property(3, String.class, "notificationTitle", false, "NOTIFICATION_TITLE");
        public final static Property notificationContent = new Property(4, String.class, "notificationContent", false, "NOTIFICATION_CONTENT");
        public final static Property notification = new Property(5, String.class, "notification", false, "NOTIFICATION");
        public final static Property isClearable = new Property(6, boolean.class, "isClearable", false, "IS_CLEARABLE");
        public final static Property packageName = new Property(7, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property isSettings = new Property(8, boolean.class, "isSettings", false, "IS_SETTINGS");
        public final static Property isQuietnotification = new Property(9, boolean.class, "isQuietnotification", false, "IS_QUIETNOTIFICATION");
        public final static Property time = new Property(10, String.class, "time", false, "TIME");
        public final static Property postTime = new Property(11, long.class, "postTime", false, "POST_TIME");
        public final static Property key = new Property(12, String.class, "key", false, "KEY");
        public final static Property tag = new Property(13, String.class, "tag", false, "TAG");
    }

    /**
     * One converter instance serves all reads and writes of this DAO, turning MyNotificationInfo
     * into NOTIFICATION column text and back.
     */
    private final NotificationItem.NotificationInfoConverter notificationConverter = new NotificationItem.NotificationInfoConverter();

    public NotificationItemDao(DaoConfig config) {
        super(config);
    }

    public NotificationItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "NOTIFICATION_ITEM"
        // (...), which does nothing if the table exists; with false an existing table makes
        // execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and reference fields nullable ones; booleans are
        // stored as INTEGER 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NOTIFICATION_ID\" INTEGER NOT NULL ," + // 1: notificationId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"NOTIFICATION_TITLE\" TEXT," + // 3: notificationTitle
                "\"NOTIFICATION_CONTENT\" TEXT," + // 4: notificationContent
                "\"NOTIFICATION\" TEXT," + // 5: notification
                "\"IS_CLEARABLE\" INTEGER NOT NULL ," + // 6: isClearable
                "\"PACKAGE_NAME\" TEXT," + // 7: packageName
                "\"IS_SETTINGS\" INTEGER NOT NULL ," + // 8: isSettings
                "\"IS_QUIETNOTIFICATION\" INTEGER NOT NULL ," + // 9: isQuietnotification
                "\"TIME\" TEXT," + // 10: time
                "\"POST_TIME\" INTEGER NOT NULL ," + // 11: postTime
                "\"KEY\" TEXT," + // 12: key
                "\"TAG\" TEXT);"); // 13: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationItem entity) {
        // Clearing first matters because null fields are simply not bound: cleared slots are NULL,
        // whereas a reused statement would otherwise keep the previous entity's value in that
        // slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert SQLite assigns a new rowid through
        // AUTOINCREMENT; updateKeyAfterInsert then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNotificationId());
        stmt.bindLong(3, entity.getType());
 
        String notificationTitle = entity.getNotificationTitle();
        if (notificationTitle != null) {
            stmt.bindString(4, notificationTitle);
        }
 
        String notificationContent = entity.getNotificationContent();
        if (notificationContent != null) {
            stmt.bindString(5, notificationContent);
        }
 
        MyNotificationInfo notification = entity.getNotification();
        if (notification != null) {
            // Only a non-null MyNotificationInfo goes through the converter; a null one leaves the
            // column NULL.
            stmt.bindString(6, notificationConverter.convertToDatabaseValue(notification));
        }
        // Booleans are written as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(7, entity.getIsClearable() ? 1L: 0L);
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(8, packageName);
        }
        stmt.bindLong(9, entity.getIsSettings() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsQuietnotification() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        // postTime is always bound because its column is NOT NULL.
        stmt.bindLong(12, entity.getPostTime());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(13, key);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(14, tag);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the raw SQLiteStatement path; a change
     * to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getNotificationId());
        stmt.bindLong(3, entity.getType());
 
        String notificationTitle = entity.getNotificationTitle();
        if (notificationTitle != null) {
            stmt.bindString(4, notificationTitle);
        }
 
        String notificationContent = entity.getNotificationContent();
        if (notificationContent != null) {
            stmt.bindString(5, notificationContent);
        }
 
        MyNotificationInfo notification = entity.getNotification();
        if (notification != null) {
            stmt.bindString(6, notificationConverter.convertToDatabaseValue(notification));
        }
        stmt.bindLong(7, entity.getIsClearable() ? 1L: 0L);
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(8, packageName);
        }
        stmt.bindLong(9, entity.getIsSettings() ? 1L: 0L);
        stmt.bindLong(10, entity.getIsQuietnotification() ? 1L: 0L);
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(11, time);
        }
        stmt.bindLong(12, entity.getPostTime());
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(13, key);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(14, tag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0; a NULL _id yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NotificationItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 5, for
        // example, id comes from column 5 and tag from column 18. Primitive columns are read
        // without null checks because the table declares them NOT NULL.
        NotificationItem entity = new NotificationItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // notificationId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notificationTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // notificationContent
            cursor.isNull(offset + 5) ? null : notificationConverter.convertToEntityProperty(cursor.getString(offset + 5)), // notification
            cursor.getShort(offset + 6) != 0, // isClearable
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // packageName
            cursor.getShort(offset + 8) != 0, // isSettings
            cursor.getShort(offset + 9) != 0, // isQuietnotification
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // time
            cursor.getLong(offset + 11), // postTime
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // key
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // tag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NotificationItem entity, int offset) {
        // Refills an existing entity in place, using the same column mapping and null handling as
        // the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNotificationId(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setNotificationTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNotificationContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNotification(cursor.isNull(offset + 5) ? null : notificationConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setIsClearable(cursor.getShort(offset + 6) != 0);
        entity.setPackageName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsSettings(cursor.getShort(offset + 8) != 0);
        entity.setIsQuietnotification(cursor.getShort(offset + 9) != 0);
        entity.setTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPostTime(cursor.getLong(offset + 11));
        entity.setKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTag(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(NotificationItem entity, long rowId) {
        // Stores the rowid that SQLite assigned on insert, so the entity has a key for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NotificationItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(NotificationItem entity) {
        // An entity has a key once its id is set, either by the caller or by updateKeyAfterInsert
        // after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
