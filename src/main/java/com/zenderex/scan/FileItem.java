/*
 * Holds one path, set once at construction and read through getPath.
 */
package com.zenderex.scan;

/**
 * A file found by a file scanner.
 */
public class FileItem {
	private String path;

	public FileItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
