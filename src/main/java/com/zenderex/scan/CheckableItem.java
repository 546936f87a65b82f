/*
 * Generic base of every result row: holds one content value and a check flag, null and false until
 * their setters are called.
 */
package com.zenderex.scan;

/**
 * A row of the scan result: its content and whether it is checked for cleaning.
 */
public class CheckableItem<T> {
	private T content;
	private boolean checkStatus;

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public boolean isCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}
}
