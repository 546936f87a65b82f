/*
 * Holds the state of one app's cache entry: its type codes, app and package names, a done flag and
 * a cache size.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.cache;

public class AppCacheItem {
    private int itemType;
    private int type;
    private String appName;
    private String pkgName;
    /**
     * Starts false and changes only through setFinish.
     */
    private boolean finish = false;
    private long cacheSize = 0;

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppName() {
        return appName;
    }
}
