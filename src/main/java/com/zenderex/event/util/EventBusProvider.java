/*
 * Supplies the set EventBus, or the default instance when none is set.
 */
package com.zenderex.event.util;

import de.greenrobot.event.EventBus;

public class EventBusProvider {
	EventBus bus;

	EventBus getEventBus() {
		return bus != null ? bus : EventBus.getDefault();
	}
}
