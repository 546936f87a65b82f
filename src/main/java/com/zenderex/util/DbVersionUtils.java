package com.zenderex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DbVersionUtils
{
    /**
     * Reads the first line of an asset as a version number. A missing, empty or non-numeric asset
     * gives 0, because parseLong also rejects the null readLine returns for an empty file.
     */
    public static long getDbversionAssets(Context context, String _path)
    {
        long version = 0;
        try
        {
            Resources resources = context.getResources();
            AssetManager am = resources.getAssets();
            InputStream is = am.open(_path);
            InputStreamReader isr = new InputStreamReader(is);
            try (BufferedReader br = new BufferedReader(isr))
            {
                String data = br.readLine();
                if (data != "")
                {
                    version = Long.parseLong(data);
                }
            }
        }
        catch (Exception e)
        {
            Logger.d("error", e.getStackTrace().toString());
        }
        return version;
    }

    /**
     * Returns the stored database version, or 0 when none was saved.
     */
    public static long getLionRuledbSP_CacheDbversion(Context context)
    {
        SharedPreferences mSP = context.getSharedPreferences(PrefsConfig.preferencesName,
                Context.MODE_PRIVATE);
        return mSP.getLong("dbversion", 0);
    }
}
