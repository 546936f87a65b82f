/*
 * Turns byte counts into short strings. getSizeString divides by 1024, up to three times, while
 * the value exceeds 900, and prints two decimals with the LocaleUtils locale. readableFileSize,
 * computeSize and computeUnit instead pick the unit from the base-1024 logarithm and print at most
 * one decimal with digit grouping.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.os.Build;

import java.text.DecimalFormat;

public class FileSizeUtils {
    private static final String[] sizeUnits = new String[]{"B", "KB", "MB", "GB", "TB"};


    public static String getSizeString(long sizeByte) {
        String brand = Build.MANUFACTURER;
        if (brand.equals("Xiaomi")) {
            // When the manufacturer string matches, the bytes are scaled by 1.024 cubed, so
            // 1,000,000,000 bytes becomes 1,073,741,824 and prints as "1.00GB".
            return FileSizeUtils.formatSize((long)((sizeByte * 1.024 * 1.024 * 1.024)), true);
        } else {
            return formatSize(sizeByte, true);
        }
    }

    private static String formatSize(long value, boolean converterTen) {
        float now = value;
        String unit = "B";
        // The 900 threshold switches units early: 1,500,000 bytes becomes 1464.8 KB, then 1.43 MB,
        // and prints as "1.43MB". There is no step past GB.
        if (now > 900) {
            unit = "KB";
            now /= 1024;
        }
        if (now > 900) {
            unit = "MB";
            now /= 1024;
        }
        if (now > 900) {
            unit = "GB";
            now /= 1024;
        }
        String sizeValue="";
        try {
            // Every branch prints "%.2f", with a comma as the decimal mark under locales that use
            // one; if formatting throws, only the unit is returned.
            sizeValue = now < 1 ? String.format(LocaleUtils.getLocale(), "%.2f", now)
                    : now < 10 ? converterTen
                    ? String.format(LocaleUtils.getLocale(), "%.2f", now)
                    : String.format(LocaleUtils.getLocale(), "%.2f", now)
                    : now < 100 ? converterTen
                    ? String.format(LocaleUtils.getLocale(), "%.2f", now)
                    : String.format(LocaleUtils.getLocale(), "%.2f", now) :
                    String.format(LocaleUtils.getLocale(), "%.2f", now);

        }catch (Exception e){
        }
        return sizeValue+unit;
    }

    public static String readableFileSize(long size) {
        if(size <= 0) return "0 B";
        // digitGroups is the whole-number base-1024 exponent, so 1536 gives 1 and prints "1.5 KB",
        // while 1023 gives 0 and prints "1,023 B".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + sizeUnits[digitGroups];
    }

    /**
     * computeSize and computeUnit split readableFileSize into number and unit, so their rules must
     * stay identical.
     */
    public static String computeSize(long size) {
        if(size <= 0) return "0";
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups));
    }

    public static String computeUnit(long size) {
        if(size <= 0) return "B";
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return sizeUnits[digitGroups];
    }
}
