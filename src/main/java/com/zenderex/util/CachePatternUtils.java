/*
 * Decides whether a path or package name falls under a keep rule or a cache rule. isChildDir
 * compares paths segment by segment, isWhiteListforApk checks apk paths against a list the caller
 * passes in, and isMobiCommonCachePattern and isCommonCachePattern test against small built-in
 * lists of regular expressions through isCommonPattern. Every list getter builds a fresh ArrayList
 * on each call, and the class keeps no state.
 */
package com.zenderex.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CachePatternUtils
{
    /**
     * Builds a new empty list on each call, so isDefaultWhiteListforApk returns false for every
     * path.
     */
    public static List<String> getWhiteListforApk()
    {
        return new ArrayList<String>();
    }

    /**
     * Builds a new list of sixteen package names on each call; the entries are exact package
     * names, not patterns.
     */
    public static List<String> getUndeleteSystemCache()
    {

        List<String> undeleteSystemCacheList = new ArrayList<String>();
        undeleteSystemCacheList.add("com.google.android.apps.maps");
        undeleteSystemCacheList.add("com.here.app.maps");
        undeleteSystemCacheList.add("com.ea.game.simcitymobile_row");

        undeleteSystemCacheList.add("org.videolan.vlc.betav7neon");

        undeleteSystemCacheList.add("com.disney.frozensaga_goo");
        undeleteSystemCacheList.add("com.callapp.contacts");
        undeleteSystemCacheList.add("com.com2us.acefishing.normal.freefull.google.global.android.common");
        undeleteSystemCacheList.add("com.fitstar.pt");
        undeleteSystemCacheList.add("com.linecorp.LGTOYS");
        undeleteSystemCacheList.add("jp.naver.linecamera.android");
        undeleteSystemCacheList.add("jp.colopl.wcatkr");
        undeleteSystemCacheList.add("air.com.ea.game.monopolyslots_na");
        undeleteSystemCacheList.add("air.com.ea.game.monopolyslots_row");
        undeleteSystemCacheList.add("com.ea.game.dungeonkeeper_row");
        undeleteSystemCacheList.add("com.ea.game.dungeonkeeper_na");
        undeleteSystemCacheList.add("jp.colopl.slingshot");
        return undeleteSystemCacheList;
    }

    public static boolean isChildDir(String parentPath, String childPath)
    {
        String[] parentLevels = parentPath.split("/");
        String[] childLevels = childPath.split("/");

        if (parentLevels == null || childLevels == null
                || parentLevels.length == 0 || childLevels.length == 0) return false;

        // Empty segments from leading, trailing or doubled slashes are dropped, so "/a//b/" yields
        // [a, b] and extra separators do not affect the comparison.
        List<String> parentList = new ArrayList<String>();
        for (String rl : parentLevels)
        {
            if (!TextUtils.isEmpty(rl))
                parentList.add(rl.trim());
        }

        List<String> childList = new ArrayList<String>();
        for (String cl : childLevels)
        {
            if (!TextUtils.isEmpty(cl))
                childList.add(cl.trim());
        }

        boolean isChild = false;
        // The child needs strictly more segments, so a path is never its own child. Example:
        // parent "/a/b" with child "/a/b/c" compares a and b, both equal, and returns true; child
        // "/a/x/c" fails on the second segment.
        if (childList.size() > parentList.size())
        {

            for (int i = 0; i < parentList.size(); i++)
            {

                if (!parentList.get(i).equals(childList.get(i)))
                {
                    return false;
                }
            }

            isChild = true;
        }

        return isChild;
    }

    public static boolean isWhiteListforApk(Context context, String apkPath
            , List<String> whiteList, boolean isdelete)
    {
        // Outside delete mode, a path containing "backup" in any letter case counts as
        // white-listed before the list is checked, and an empty list then gives false; in delete
        // mode only the exact comparison below applies.
        if (!isdelete)
        {
            if (apkPath.toLowerCase().contains("backup"))
            {
                return true;
            }

            if (whiteList.size() == 0)
            {
                return false;
            }
        }

        // An entry must equal the whole path, so a folder or package name in the list does not
        // match a longer path.
        for (String pkg : whiteList)
        {
            if (apkPath.equals(pkg))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isDefaultWhiteListforApk(String apkpath)
    {
        for (String wl : getWhiteListforApk())
        {
            // Each entry is searched for as a substring of the lowercased path.
            if (apkpath.toLowerCase().contains(wl))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobiCommonCachePattern(String path)
    {

        List<String> commonpatternlist = new ArrayList<String>();
        commonpatternlist.add("com.mobisystems(.*)");
        commonpatternlist.add("com.tp.android(.*)");
        commonpatternlist.add("com.g6677.android(.*)");
        commonpatternlist.add("com.degoo.android(.*)");
        commonpatternlist.add("com.tabtale(.*)");
        commonpatternlist.add("com.libiitech(.*)");
        commonpatternlist.add("com.doodlejoy.studio(.*)");
        // isCommonPattern uses find, so a pattern matches anywhere in path, and its unescaped dots
        // match any character: "x.y(.*)" also matches "xzy" in the middle of a path.
        for (String pattern : commonpatternlist)
        {
            if (isCommonPattern(pattern, path))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isCommonCachePattern(String path)
    {
        for (String pattern : getCommonPatternList())
        {
            if (isCommonPattern(pattern, path))
            {
                return true;
            }
        }
        return false;
    }

    public static List<String> getCommonPatternList()
    {
        List<String> patternlist = new ArrayList<String>();
        patternlist.add("com.djinnworks(.*)");
        patternlist.add("uk.co.aifactory(.*)");
        return patternlist;
    }

    public static boolean isCommonPattern(String pattern, String path)
    {
        // The pattern is compiled again on every call, and an invalid expression throws
        // PatternSyntaxException to the caller.
        Pattern packageNamePattern = Pattern.compile(pattern);
        Matcher matcher = packageNamePattern.matcher(path);
        if (matcher.find())
        {
            return true;
        }
        return false;
    }
}
