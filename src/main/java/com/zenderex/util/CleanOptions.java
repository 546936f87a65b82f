package com.zenderex.util;

import java.util.ArrayList;

/**
 * Per-item cleaning options. By default an item is enabled, visible and deletable, not recursive,
 * unconfirmed, and not a dry run.
 */
public class CleanOptions
{
    public boolean selected;

    public boolean enabled = true;

    public boolean hidden = false;

    public boolean deletable = true;

    public boolean recursive = false;

    public String packageName;

    public String label;

    public boolean visible = true;

    public ArrayList<String> paths;

    public boolean confirmed = false;

    public boolean dryRun = false;
}
