/*
 * Keeps a row's child groups in a list that starts empty, in insertion order; getExpandableContent
 * hands out that list as an Iterable.
 */
package com.zenderex.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * A junk row made of child groups, each cleaned on its own.
 */
public class ExpandableItem<G> extends CheckableItem<JunkContent> {
	private List<G> expandableContent = new ArrayList<G>();

	public void add(G child) {
		expandableContent.add(child);
	}

	public Iterable<G> getExpandableContent() {
		return expandableContent;
	}
}
