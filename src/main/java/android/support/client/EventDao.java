/*
 * Reads and updates rows of the event_data table through a DbHelper owned by a lazily created
 * singleton. The type column holds string states: updateNeedSendData moves "0" to "2",
 * queryWillSend reads the "2" rows, updateSendSuccess moves "2" to "1", and deleteSendSuccessEvent
 * removes the "1" rows. EventLogger calls them in that order: delete, promote, query, and after a
 * successful upload, mark as sent.
 */
package android.support.client;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.sdk.core.data.DbHelper;
import android.support.sdk.core.model.LogEvent;

import java.util.ArrayList;

public class EventDao {

    private static volatile EventDao instance;
    private DbHelper dbHelper;

    private EventDao(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    /**
     * Only the first call's Context is used; later arguments are ignored once the instance exists.
     */
    protected static EventDao getManager(Context c) {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao(c);
                }
            }
        }
        return instance;
    }

    /**
     * Query the events waiting to be sent
     *
     * @return a list of sendable events
     */
    protected ArrayList<LogEvent> queryWillSend() {
        // The writable database is opened even for this read, and the null projection returns
        // every column.
        SQLiteDatabase db = getWritableDb();
        String sql = "type=?";
        String[] args = {"2"};
        Cursor c = db.query("event_data", null, sql, args, null, null, null);
        ArrayList<LogEvent> list = new ArrayList<>();
        // Column indexes are looked up again for every row; each row becomes one LogEvent carrying
        // all its columns.
        while (c.moveToNext()) {
            LogEvent event = new LogEvent();
            int id = c.getInt(c.getColumnIndex("_id"));
            String event_name = c.getString(c.getColumnIndex("name"));
            long send_time = c.getLong(c.getColumnIndex("send"));
            long start_time = c.getLong(c.getColumnIndex("start_time"));
            long timing = c.getLong(c.getColumnIndex("timing"));
            String param = c.getString(c.getColumnIndex("param"));
            String type = c.getString(c.getColumnIndex("type"));
            event.setId(id);
            event.setName(event_name);
            event.setSendTime(send_time);
            event.setStartTime(start_time);
            event.setTimingTime(timing);
            event.setData(param);
            event.setType(type);
            list.add(event);
        }
        c.close();
        return list;
    }

    protected void updateSendSuccess() {
        // Every row awaiting upload is marked sent at once, not only the rows of a particular
        // request.
        String sql = "UPDATE event_data SET type = \'1\' WHERE type = \'2\'";
        getWritableDb().execSQL(sql);
    }

    /**
     * Update the submission data status
     */
    protected void updateNeedSendData() {
        String sql = "UPDATE event_data SET type = \'2\' WHERE type = \'0\'";
        getWritableDb().execSQL(sql);
    }

    protected void deleteSendSuccessEvent() {
        String sql = "DELETE FROM event_data WHERE type = \'1\'";
        getWritableDb().execSQL(sql);
    }

    /**
     * Specifies database as read and write mode
     */
    private SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }
}
