/*
 * Groups checkable junk entries under one type, with a total cache size, a shown flag and a click
 * type for display.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.cache;

import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.JunkContent;

import java.util.ArrayList;
import java.util.List;

public class CacheGroup {

    private int type;
    /**
     * getModels returns this list itself, so callers that change the returned list change the
     * group.
     */
    private List<CheckableItem<JunkContent>> models = new ArrayList<>();
    /**
     * Set by callers through setCacheSize; it is not summed from models here.
     */
    private long cacheSize;
    /**
     * Starts false, so a new group is not shown until setShow(true) is called.
     */
    private boolean show = false;
    private int clickType;

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CheckableItem<JunkContent>> getModels() {
        return models;
    }

    public void addData(CheckableItem<JunkContent> model) {
        models.add(model);
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
}
