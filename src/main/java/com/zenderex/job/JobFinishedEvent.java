/*
 * A plain event holding two public ints; version lets a listener tell which scan run the event
 * came from.
 */
package com.zenderex.job;

/**
 * Posted once by each scan job when it is done, with its job type and scan version.
 */
public class JobFinishedEvent {
	public int jobType;
	public int version;

	public JobFinishedEvent(int jobType, int version) {
		this.jobType = jobType;
		this.version = version;
	}
}
