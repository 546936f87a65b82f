/*
 * Two public fields with no logic; both start at zero.
 */
package com.zenderex.scan;

/**
 * Header of a result section: its title string id and its total size.
 */
public class SectionContent {
	public int titleRes;
	public long size;
}
