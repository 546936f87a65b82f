/*
 * Carries one event_data row between the database and the upload JSON. Each field mirrors one
 * column: sendTime is send, timingTime is timing and data is param. JsonUtils writes them back
 * under the column names.
 */
package android.support.sdk.core.model;

/**
 * One logged event, as stored in event_data.
 */
public class LogEvent {
    private int id;
    private String name;
    private long sendTime;
    private long startTime;
    private long timingTime;
    private String data;
    /**
     * Row state as text: '0' new, '2' queued, '1' sent.
     */
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getTimingTime() {
        return timingTime;
    }

    public void setTimingTime(long timingTime) {
        this.timingTime = timingTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
