/*
 * Three public fields with no logic; path and name start null, size zero.
 */
package com.zenderex.scan;

/**
 * A child entry of a junk item: one path with its name and size.
 */
public class SubItem {
	public String path;
	public String name;
	public long size;
}
