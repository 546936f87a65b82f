/*
 * Lazily creates one process-wide CpLiteOpenHelper for the database named cp_lite and returns it
 * on every call. Double-checked locking on the volatile field means concurrent first callers build
 * only one helper; contexts passed on later calls are ignored.
 */
package com.cyvolia.app.greendao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

public class OpenHelperProvider {
    private static volatile CpLiteOpenHelper instance;
    public static CpLiteOpenHelper getOpenHelperWarp(Context context) {
        if (instance == null) {
            synchronized (OpenHelperProvider.class) {
                if (instance == null) {
                    instance = new CpLiteOpenHelper(context, "cp_lite");
                }
            }
        }
        return instance;
    }

    public static class CpLiteOpenHelper extends DaoMaster.UpgradeDropOpenHelper{
        public CpLiteOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * This empty override replaces the parent's drop-and-recreate, so a version change keeps
         * the existing table and rows.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
        }

        @Override
        public synchronized void close() {

        }
    }
}
