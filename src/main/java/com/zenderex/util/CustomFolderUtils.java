/*
 * Reads the user's custom clean folders, stored as one JSON array string under the
 * jsonCustomfolders preference, and turns each element into a CleanOptions. The preferences come
 * from EngineManager's global settings when called with an Activity, and from the
 * PrefsConfig.preferencesName file when called with a Service.
 */
package com.zenderex.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import com.zenderex.cleaner.EngineManager;

public class CustomFolderUtils {

    public static ArrayList<CleanOptions> getAllCustomList(Context context){
        ArrayList<CleanOptions> customFolders = new ArrayList<CleanOptions>();
        SharedPreferences preferences = null;
        if (context instanceof Activity){
            preferences = EngineManager.getInstance(context).getGlobalSettingPreference();
        }else if (context instanceof Service){
            preferences = context.getSharedPreferences(PrefsConfig.preferencesName, Context.MODE_PRIVATE);
        }
        // A missing key reads as "[]", which the next check treats as no folders, returning an
        // empty list without parsing.
        String jsonCustomfolders = preferences.getString("jsonCustomfolders", "[]");
        if(!jsonCustomfolders.equals("[]")){
            try{
                    // Any parse or cast failure jumps to the catch and ends the loop: folders
                    // added before the bad element are kept and returned, later ones are dropped.
                    // For example, if element 2 of 4 is not an object, the list holds only
                    // elements 0 and 1.
                    JSONArray jsonArray = new JSONArray(jsonCustomfolders);
                    for (int i=0;i<jsonArray.length();i++){
                        CleanOptions options = new CleanOptions();
                        // optString and optBoolean give "" and false for missing keys, so an
                        // element with missing keys still yields a CleanOptions rather than an
                        // error.
                        options.description = jsonArray.getJSONObject(i).optString("desc");
                        options.path = jsonArray.getJSONObject(i).optString("path");
                        options.isDir = jsonArray.getJSONObject(i).optBoolean("isDir");
                        options.allFileTypes = jsonArray.getJSONObject(i).optBoolean("isAllFiletypes");
                        options.customTypes = jsonArray.getJSONObject(i).optBoolean("isCustomtypes");
                        options.filesOnly = jsonArray.getJSONObject(i).optBoolean("isFilesonly");
                        options.filesAndSubs = jsonArray.getJSONObject(i).optBoolean("isFilesAndSubs");
                        options.filesAndSubsAll = jsonArray.getJSONObject(i).optBoolean("isFilesAndSubsAll");
                        // "typeslist" is optional; when it is absent, fileTypes is left as
                        // CleanOptions sets it. Empty entries in it are dropped.
                        if (jsonArray.getJSONObject(i).opt("typeslist")!=null){
                            // opt returned non-null, but the cast still throws if typeslist holds
                            // something other than an array, which ends parsing through the catch.
                            JSONArray typesArray = (JSONArray) jsonArray.getJSONObject(i).get("typeslist");
                            ArrayList<String> fileTypes = new ArrayList<>();
                            for (int j=0;j<typesArray.length();j++){
                                if (!TextUtils.isEmpty(typesArray.optString(j))){
                                    fileTypes.add(typesArray.optString(j));
                                }
                            }
                            options.fileTypes = fileTypes;
                        }
                        customFolders.add(options);
                    }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return customFolders;
    }

}
