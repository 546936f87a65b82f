/*
 * Plain public fields for one process: package, process name, pid and memory size.
 */
package com.zenderex.scan;

/**
 * A running process found by the memory scan. Apps start checked, like the other scan rows.
 */
public class RunningApp {
	public String packageName;
	public String processName;
	public int pid;
	public long memorySize;
	public boolean checked = true;
}
