/*
 * A row whose paths live in a list that starts empty and is filled by callers through getPathList.
 */
package com.zenderex.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * A junk row cleaned by deleting each path of its list.
 */
public class PathListItem extends CheckableItem<JunkContent> {
	private List<String> pathList = new ArrayList<String>();

	/**
	 * Returns the live list, so callers add paths through it.
	 */
	public List<String> getPathList() {
		return pathList;
	}
}
