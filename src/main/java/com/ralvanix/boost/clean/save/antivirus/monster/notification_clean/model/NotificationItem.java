/*
 * Holds one captured notification as a Parcelable value so it can travel in Intent extras, as the
 * service's delete broadcast does. It is also a database entity whose nested MyNotificationInfo is
 * stored as a JSON string through the inner converter. The text getters turn null into "", while
 * the setters store whatever they get, so the raw fields, and what is parceled, may still be null.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

public class NotificationItem implements Parcelable {
    /**
     * Boxed so it can be null; it is written with writeValue, so a null id survives a parcel round
     * trip, and the service deletes a database row only for a non-null id.
     */
    private Long id;
    private int type = 0;
    private int notificationId;
    private String title;
    private String content;
    private MyNotificationInfo notification;
    private String packageName;
    private String time;
    public long postTime;
    private String key;
    private String tag;
    private boolean isClearable;
    private boolean isSettings = false;
    private boolean isQuietnotification = false;

    /**
     * Required by Parcelable; it rebuilds an item through the protected Parcel constructor.
     */
    public static final Creator<NotificationItem> CREATOR = new Creator<NotificationItem>() {
        @Override
        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        @Override
        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    /**
     * The argument order differs from the field order (notificationId comes before type), so
     * callers must match this order and not the declarations.
     */
    public NotificationItem(Long id, int notificationId, int type, String title,
                            String content, MyNotificationInfo notification, boolean isClearable, String packageName,
                            boolean isSettings, boolean isQuietnotification, String time, long postTime,
                            String key, String tag) {
        this.id = id;
        this.notificationId = notificationId;
        this.type = type;
        this.title = title;
        this.content = content;
        this.notification = notification;
        this.isClearable = isClearable;
        this.packageName = packageName;
        this.isSettings = isSettings;
        this.isQuietnotification = isQuietnotification;
        this.time = time;
        this.postTime = postTime;
        this.key = key;
        this.tag = tag;
    }

    /**
     * Reads must follow writeToParcel exactly: id, notificationId, type, title, content,
     * notification, isClearable, packageName, isSettings, isQuietnotification, time, postTime,
     * key, tag. Adding a field means changing both methods, or every later value is read from the
     * wrong bytes.
     */
    protected NotificationItem(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        this.notificationId = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.content = in.readString();
        this.notification = in.readParcelable(MyNotificationInfo.class.getClassLoader());
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        this.isClearable = in.readByte() != 0;
        this.packageName = in.readString();
        this.isSettings = in.readByte() != 0;
        this.isQuietnotification = in.readByte() != 0;
        this.time = in.readString();
        this.postTime = in.readLong();
        this.key = in.readString();
        this.tag = in.readString();
    }

    /**
     * Used by the service when it builds items field by field; unset fields keep their defaults,
     * such as type 0 and both flags false.
     */
    public NotificationItem() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNotificationTitle() {
        // A null title comes back as "", so callers can call equals or length without a null
        // check.
        return (title == null) ? "" : title;
    }

    public void setNotificationTitle(String title) {
        this.title = title;
    }

    public String getNotificationContent() {
        return (content == null) ? "" : content;
    }

    public void setNotificationContent(String content) {
        this.content = content;
    }

    public MyNotificationInfo getNotification() {
        return notification;
    }

    public void setNotification(MyNotificationInfo notification) {
        this.notification = notification;
    }

    public String getPackageName() {
        // Never returns null. A test of getPackageName() == null is therefore never true, even
        // when the field itself is null.
        return (packageName == null) ? "" : packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTime() {
        return (time == null) ? "" : time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public String getKey() {
        // The key is only filled on newer platform versions, so older items report "" here.
        return (this.key == null) ? "" : this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTag() {
        return (this.tag == null) ? "" : this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeInt(this.notificationId);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // The nested info is written with the caller's flags and read back with
        // MyNotificationInfo's class loader.
        dest.writeParcelable(this.notification, flags);
        dest.writeByte((byte) (this.isClearable ? 1 : 0));
        dest.writeString(this.packageName);
        dest.writeByte((byte) (this.isSettings ? 1 : 0));
        dest.writeByte((byte) (this.isQuietnotification ? 1 : 0));
        dest.writeString(this.time);
        dest.writeLong(this.postTime);
        dest.writeString(this.key);
        dest.writeString(this.tag);
    }

    public boolean getIsClearable() {
        return this.isClearable;
    }

    public void setIsClearable(boolean isClearable) {
        this.isClearable = isClearable;
    }

    public boolean getIsSettings() {
        return this.isSettings;
    }

    public void setIsSettings(boolean isSettings) {
        this.isSettings = isSettings;
    }

    public boolean getIsQuietnotification() {
        return this.isQuietnotification;
    }

    public void setIsQuietnotification(boolean isQuietnotification) {
        this.isQuietnotification = isQuietnotification;
    }

    /**
     * Maps the nested MyNotificationInfo to and from a JSON string column using Gson. A null value
     * maps to null in both directions, so a missing info is stored as a null column rather than as
     * a JSON literal.
     */
    public static class NotificationInfoConverter implements PropertyConverter<MyNotificationInfo, String> {

        @Override
        public MyNotificationInfo convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // A new Gson is made on each call; the converter keeps no state between rows.
            Gson gson = new Gson();
            return gson.fromJson(databaseValue, MyNotificationInfo.class);
        }

        @Override
        public String convertToDatabaseValue(MyNotificationInfo entityProperty) {
            if (entityProperty == null) {
                return null;
            }
            Gson gson = new Gson();
            return gson.toJson(entityProperty);
        }
    }
}
