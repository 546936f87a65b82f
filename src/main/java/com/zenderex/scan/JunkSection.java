/*
 * Collects a section's rows in one public list that getItems returns as well, so changes through
 * either are seen by both; the add overloads append, the positional one inserts.
 */
package com.zenderex.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the scan result with its rows, in display order.
 */
public class JunkSection extends CheckableItem<SectionContent> {
	public List<CheckableItem<JunkContent>> items = new ArrayList<CheckableItem<JunkContent>>();
	private boolean expanded;

	public List<CheckableItem<JunkContent>> getItems() {
		return items;
	}

	public void add(CheckableItem<JunkContent> item) {
		items.add(item);
	}

	/**
	 * Adds the item itself, so its child groups stay with it.
	 */
	public void add(ExpandableItem<?> item) {
		items.add(item);
	}

	/**
	 * Later rows move down one place; pos outside 0..size throws IndexOutOfBoundsException, e.g.
	 * pos 3 on a list of two rows.
	 */
	public void add(CheckableItem<JunkContent> item, int pos) {
		items.add(pos, item);
	}

	public void open() {
		expanded = true;
	}

	public void close() {
		expanded = false;
	}
}
