/*
 * Reads the two rule database versions that CacheRuleStore compares: the one bundled in assets and
 * the one stored in shared preferences. Each gives 0 when nothing usable is found.
 */
package com.zenderex.util;

import android.content.Context;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DbVersionUtils
{
    public static long getDbversionAssets(Context context, String path)
    {
        long version = 0;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                context.getResources().getAssets().open(path))))
        {
            // Only the first line is read and parsed as a long; a missing asset, an empty file or
            // a non-numeric line is logged and gives 0.
            String data = br.readLine();
            if (data != "")
            {
                version = Long.parseLong(data);
            }
        }
        catch (Exception e)
        {
            Logger.d("error", e.getStackTrace().toString());
        }
        return version;
    }

    public static long getLionRuledbSP_CacheDbversion(Context context)
    {
        // Reads the key "dbversion", which is 0 when it has never been stored.
        return context.getSharedPreferences(PrefsConfig.preferencesName, Context.MODE_PRIVATE)
                .getLong("dbversion", 0);
    }
}
