/*
 * Holds one list entry's title, description, checked flag, order and selected indices, and gives
 * entries a natural sort through compareTo.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Item that sorts checked entries first, then by descending order.
 */
public class SortableItem implements Serializable, Comparable<SortableItem> {

    /**
     * New entries start checked, so they sort ahead of cleared ones.
     */
    public boolean checked = true;

    @Deprecated
    public int order;

    public String title;

    public CharSequence description;


    Set<Integer> selectedIndices = new HashSet<Integer>();

    @Override
    public int compareTo(SortableItem other) {
        if (checked == other.checked) {
            // Taking ours from theirs puts the larger order first. Orders 5 and 2 give 2 − 5 = −3,
            // so 5 sorts first.
            return other.order - order;
        } else if (checked == other.checked) {
            return 0;
        } else {
            return checked ? -1 : 1;
        }
    }
}
