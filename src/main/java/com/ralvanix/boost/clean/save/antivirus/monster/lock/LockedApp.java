/*
 * Describes one row of the app-lock list, which is either an installed app with its lock flag or a
 * title row selected by type. The sort order puts higher level first, then locked apps, then apps
 * by name.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock;

public class LockedApp implements Comparable<LockedApp> {

  private String apkName;
  private boolean lock;
  private String appName;

  private int level;
  private int type;  //1: lock title, 2: second title, other: app item

  public String getApkName() {
    // Null names are returned as "" so adapters can pass them straight to views and
    // PackageManager.
    return apkName == null ? "" : apkName;
  }

  public void setApkName(String apkName) {
    this.apkName = apkName;
  }

  public boolean isLock() {
    return lock;
  }

  public void setLock(boolean lock) {
    this.lock = lock;
  }

  public String getAppName() {
    return appName == null ? "" : appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override public int compareTo(LockedApp another) {
    if (level != another.level) {
      // Higher level sorts first; for example, level 2 against level 1 returns -1.
      return level > another.level ? -1 : 1;
    }
    if (lock != another.lock) {
      return lock ? -1 : 1;
    }
    // Names compare case-sensitively with String.compareTo. If either name is null the apps count
    // as equal, so their relative order is left to the sort.
    if (appName != null && another.appName != null) {
      return appName.compareTo(another.appName);
    } else {
      return 0;
    }
  }
}
