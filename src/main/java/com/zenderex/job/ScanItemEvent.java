/*
 * Carries one JunkContent, read through getMessage, and a public version, so items from an older
 * scan run can be told apart from the current one.
 */
package com.zenderex.job;

import com.zenderex.scan.JunkContent;

/**
 * A junk item found by a scan job, with the scan version it belongs to.
 */
public class ScanItemEvent {
	private JunkContent message;
	public int version;

	public ScanItemEvent(JunkContent message, int version) {
		this.message = message;
		this.version = version;
	}

	public JunkContent getMessage() {
		return message;
	}
}
