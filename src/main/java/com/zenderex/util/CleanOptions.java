package com.zenderex.util;

import java.util.ArrayList;

/**
 * One custom folder entry as stored in preferences. By default an item is enabled, takes files
 * only and of all types, no custom types, and no subfolders.
 */
public class CleanOptions
{
    public boolean isDir;

    public boolean enabled = true;

    public boolean hidden = false;

    public boolean allFileTypes = true;

    public boolean customTypes = false;

    public String path;

    public String description;

    public boolean filesOnly = true;

    public ArrayList<String> fileTypes;

    public boolean filesAndSubs = false;

    public boolean filesAndSubsAll = false;
}
