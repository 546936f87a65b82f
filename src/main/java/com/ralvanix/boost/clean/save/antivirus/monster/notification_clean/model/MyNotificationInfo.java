/*
 * Holds three values with setters only, and writes them to a Parcel in one fixed order: int id,
 * String pkg, long postTime. CREATOR rebuilds an instance through the protected Parcel
 * constructor, so the read order there must match writeToParcel exactly, or the fields shift.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Identity of a captured notification: its id, package and post time. Travels inside
 * NotificationItem as a Parcelable and is stored by greenDAO as Gson JSON, so it keeps a no-arg
 * constructor and plain instance fields.
 */
public class MyNotificationInfo implements Parcelable {
    private int id;
    private String pkg;
    private long postTime;

    public static final Creator<MyNotificationInfo> CREATOR = new Creator<MyNotificationInfo>() {
        @Override
        public MyNotificationInfo createFromParcel(Parcel in) {
            return new MyNotificationInfo(in);
        }

        @Override
        public MyNotificationInfo[] newArray(int size) {
            return new MyNotificationInfo[size];
        }
    };

    public MyNotificationInfo() {
    }

    /**
     * Reads in the order writeToParcel writes; a new field must be added at the same place in
     * both.
     */
    protected MyNotificationInfo(Parcel in) {
        this.id = in.readInt();
        this.pkg = in.readString();
        this.postTime = in.readLong();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.pkg);
        dest.writeLong(this.postTime);
    }
}
