/*
 * Plain mutable holder for one app's notification setting: an int type, a package name, a display
 * name and a click flag. All fields are private and are read and written only through the getters
 * and setters, with no checks; a new instance has type 0, null names and click false.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model;

public class NotificationAppSetting {

    private int type;
    private String pkgName;
    private String appName;
    private boolean click;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
