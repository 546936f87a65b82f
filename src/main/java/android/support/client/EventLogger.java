/*
 * Batches log events and uploads them through LogSender, using EventDao as the persistent store.
 * The constructor wires this class in as the sender's listener and calls reissueLogEvent, which
 * after five seconds deletes sent rows, promotes pending rows and uploads the rows marked for
 * sending; onSuccessRequest then marks them sent. LogHandler receives messages: "what" 1 adds an
 * event and either flushes at ten events or restarts the 30-second timer, while "what" 0 flushes.
 * A flush clears the in-memory list and resends only what is stored.
 */
package android.support.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.sdk.core.model.LogEvent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EventLogger implements LogSender.LogListener {


    // The handler keeps only a soft reference to the logger
    private static LogHandler handler;

    private Context context;

    private ArrayList<LogEvent> pendingEvents;

    private static volatile EventLogger instance;

    private EventDao eventDatabase;
    private LogSender logSender;

    private final long flushDelay = 30 * 1000L; // Delay before pending events are flushed (milliseconds)
    private final long batchSize = 10; // Number of pending events that triggers an immediate flush
    private EventLogger(Context context) {
        this.context = context;
        pendingEvents = new ArrayList<>();
        // The static handler is replaced on each construction and uses the looper of the
        // constructing thread.
        handler = new LogHandler(this); // Configures a handler to manage execution
        eventDatabase = EventDao.getManager(context); // database for pending and sent events
        logSender = new LogSender(context);
        logSender.setListener(this);
        reissueLogEvent(context);
    }

    protected static EventLogger getManager(Context context) {
        if (instance == null) {
            synchronized (EventLogger.class) {
                if (instance == null) {
                    instance = new EventLogger(context);
                }
            }
        }

        return instance;
    }

    /**
     * Check database for records to be submitted again
     */
    protected void reissueLogEvent(Context context) {
        // The resend proceeds only in the main process, and only when the flag has already been
        // written and is false.
        if (!android.support.sdk.core.util.AppUtils.isMainProcess(context)) return;
        if (!android.support.sdk.core.data.PrefsManager.getManager(context).contains("key_is_send_20190731")) return;
        if ((android.support.sdk.core.data.PrefsManager.getManager(context).getBoolean("key_is_send_20190731", false))) return;

        if (eventDatabase == null) eventDatabase = EventDao.getManager(context);
        // After five seconds, sent rows are deleted and pending rows promoted before the query, so
        // each upload covers every unsent row.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                eventDatabase.deleteSendSuccessEvent();
                eventDatabase.updateNeedSendData();
                ArrayList<LogEvent> willSend = eventDatabase.queryWillSend();
                if (willSend.size() > 0) {
                    sendEvents(willSend);
                }
            }
        }, 5 * 1000);

    }

    private void sendEvents(ArrayList<LogEvent> logEvents) {
        String jsonParams = android.support.sdk.core.util.JsonUtils.logEventsToJson(logEvents);
        logSender.sendLogOfHttp(jsonParams);
        // The list is emptied once its JSON has been built.
        logEvents.clear();
    }

    private void flushPending() {
        // Events held in memory are dropped here; the database rows are what actually gets sent.
        pendingEvents.clear(); // Completely erases in-memory pending events
        reissueLogEvent(context); // Resends the stored events
    }

    @Override
    public void onSuccessRequest() {
        // This runs after LogSender reports success and marks all rows awaiting upload as sent.
        eventDatabase.updateSendSuccess();
    }

    @Override
    public void onErrorRequest() {
        // Do nothing
    }

    private static class LogHandler extends Handler {

        SoftReference<EventLogger> managerRef;

        LogHandler(EventLogger manager) {
            managerRef = new SoftReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The soft reference may have been cleared by memory pressure, in which case the
            // message is ignored.
            if (managerRef.get() == null) return;

            switch (msg.what) {
                case 0:
                    managerRef.get().flushPending();
                    break;
                case 1:
                    // msg.obj must be a LogEvent for a type 1 message.
                    managerRef.get().pendingEvents.add((LogEvent) msg.obj);
                    // For example, the tenth queued event cancels the timer and flushes at once;
                    // fewer events restart the 30-second timer, so a flush follows 30 seconds
                    // after the latest event.
                    if (managerRef.get().pendingEvents.size() >= managerRef.get().batchSize) {
                        handler.removeMessages(0);
                        managerRef.get().flushPending();
                    } else {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, managerRef.get().flushDelay);
                    }
                    break;
            }
        }
    }

}
