/*
 * Plain holder that carries a reminder's title, plain-text body and type from processNotification
 * to showNotification, where the type picks the tap target and also becomes the channel id suffix.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification;

public class NotificationContent {

    private String title;
    private String content;
    private int type;//Notification type, also used as the notification id

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getContent() {
        return content;
    }

    void setContent(String content) {
        this.content = content;
    }

}
