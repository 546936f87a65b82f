/*
 * Creates the SQLite file sdk_event.db with its single event_data table on first open. Version 1
 * is the only schema, so onUpgrade has nothing to migrate.
 */
package android.support.sdk.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of logged events. Table event_data: type is the row state as text, '0' new, '2' queued,
 * '1' sent.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sdk_event.db";
    private static final int DB_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A row inserted without a type takes the '0' default. _id autoincrements, so each event
        // keeps a unique id that uploads can refer to.
        db.execSQL("CREATE TABLE event_data ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "send INTEGER, "
                + "start_time INTEGER, "
                + "timing INTEGER, "
                + "param TEXT, "
                + "type TEXT DEFAULT '0')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
