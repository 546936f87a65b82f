/*
 * Reads package names from the "whitelist" table of a SQLite database bundled as the asset
 * "dbforwhite". openDatabase copies the asset into a "database" folder under the app's files
 * directory on every call, overwriting any earlier copy, and then opens that copy. getIgnoreDBPkg
 * collects every row's Package_Name into a set and closes the database. Errors give an empty or
 * partial set instead of an exception.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class WhiteListDatabase {
    private static SQLiteDatabase openDatabase(Context context, String dbname) {
        // The format string has no specifiers, so the package-name argument has no effect and the
        // path is <filesDir>/database/<dbname>.
        String file_path = String.format(context.getFilesDir()
                .getAbsolutePath().toString()
                + "/database", context.getApplicationInfo().packageName)
                + "/"
                + dbname;
        File dir = new File(
                String.format(
                        context.getFilesDir().getAbsolutePath().toString()
                                + "/database",
                        context.getApplicationInfo().packageName));
        // If the folder is missing and cannot be created, null is returned and no copy is
        // attempted.
        if (!dir.exists())
            if (!dir.mkdirs())
                return null;
        // FileOutputStream truncates, so the asset overwrites the file on each open.
        if (!copyAssetToFile(context, dbname, file_path))
            return null;
        // NO_LOCALIZED_COLLATORS, with read-write as the default mode, opens the file without
        // setting up localized collators.
        return SQLiteDatabase.openDatabase(file_path, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    private static boolean copyAssetToFile(Context context, String assetFilePath,
                                           String newFilePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetFilePath);
            out = new FileOutputStream(newFilePath);
            byte[] bt = new byte[1024];
            int i = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((i = in.read(bt)) > 0) {
                out.write(bt, 0, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy can leave a partial file, but false makes openDatabase return null
            // instead of opening it.
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Synchronized, so two callers do not overwrite the same file while the other is copying or
     * reading it.
     */
    public synchronized static Set<String> getIgnoreDBPkg(Context context) {
        // If this is null, the query throws, the exception is caught, and an empty set is
        // returned; the finally block checks for null before closing.
        SQLiteDatabase db = openDatabase(context, "dbforwhite");
        Set<String> ignore = new HashSet<String>();
        try {
            Cursor cur = db.query("whitelist", null, null, null, null, null,
                    null, null);
            int totalcount = cur.getCount();
            cur.moveToFirst();
            // Walks the rows by count after moveToFirst; an exception partway through keeps the
            // names added so far.
            for (int i = 0; i < totalcount; i++) {
                ignore.add(cur.getString(cur
                        .getColumnIndex("Package_Name")));
                cur.moveToNext();
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return ignore;
    }
}
