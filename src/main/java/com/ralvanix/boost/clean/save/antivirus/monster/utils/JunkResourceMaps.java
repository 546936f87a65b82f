/*
 * Static lookups keyed by junk type ids 1 to 4, mapping each id to a title string and a list icon.
 * Id 5 has a title but appears in neither junkTypeIds nor junkIconIds, so an icon lookup for it
 * returns null.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import com.clean.junk.cleaner.fast.master.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JunkResourceMaps {

    public static List<Integer> junkTypeIds = new ArrayList<Integer>() {
        {
            add(1);
            add(2);
            add(3);
            add(4);
        }
    };

    public static HashMap<Integer, Integer> junkTitleIds = new HashMap<Integer, Integer>() {
        {
            put(1, R.string.junk_title_apk);
            put(2, R.string.junk_title_cache);
            put(3, R.string.junk_title_residual);
            put(4, R.string.junk_title_ad);
            put(5, R.string.junk_title_memory);
        }
    };

    public static HashMap<Integer, Integer> junkIconIds = new HashMap<Integer, Integer>() {
        {
            put(1, R.drawable.ico_junk_apk_list);
            put(2, R.drawable.ico_junk_cache_list);
            // Types 3 and 4 share this icon.
            put(3, R.drawable.ico_junk_common_list);
            put(4, R.drawable.ico_junk_common_list);

        }
    };
}
