/*
 * Sets up the one-table greenDAO schema at version 1 and hands out sessions over it.
 * SchemaOpenHelper creates the table when the database file is first made, and
 * UpgradeDropOpenHelper wipes and rebuilds it on an upgrade. The DaoMaster constructor registers
 * NotificationItemDao so that its config lands in daoConfigMap. Each newSession call passes that
 * map on to a new DaoSession.
 */
package com.cyvolia.app.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {

        public SchemaOpenHelper(Context context, String name) {
            // Schema version 1; the DaoMaster constructor passes the same number to
            // AbstractDaoMaster.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passing false gives a plain CREATE TABLE, because onCreate runs only for a newly
            // created database file where the table cannot exist yet.
            DaoMaster.createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade and recreates them. */
    public static class UpgradeDropOpenHelper extends SchemaOpenHelper {
        public UpgradeDropOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing when the table is missing; every stored row is
            // lost before onCreate builds an empty table again.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        NotificationItemDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        NotificationItemDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 1);
        // Registering builds the DaoConfig entry in daoConfigMap that each DaoSession later
        // clones.
        registerDaoClass(NotificationItemDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Without an explicit type, the session caches entities with the Session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
