/*
 * Carries one path and the scan version it was found under, in two public mutable fields.
 */
package com.zenderex.job;

/**
 * A path a scan job is looking at, with the scan version it belongs to.
 */
public class ScannedPathEvent {
	public String path;
	public int version;

	public ScannedPathEvent(String path, int version) {
		this.path = path;
		this.version = version;
	}
}
