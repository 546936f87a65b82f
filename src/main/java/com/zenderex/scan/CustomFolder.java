/*
 * Holds a folder's path and name; global and dbOnly start false and are set after construction.
 */
package com.zenderex.scan;

/**
 * A folder scanned as a whole. global makes its item a listed row, dbOnly limits the clean to its
 * database files.
 */
public class CustomFolder {
	public String path;
	public String name;
	public boolean global;
	public boolean dbOnly;

	public CustomFolder(String path, String name) {
		this.path = path;
		this.name = name;
	}
}
