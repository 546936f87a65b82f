/*
 * Abstract holder exposing an EventBusProvider to the manager fragment.
 */
package com.zenderex.event.util;

public abstract class ProviderHolder<T> {
	protected EventBusProvider provider;
}
