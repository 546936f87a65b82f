/*
 * Empty event type that the manager fragment's main-thread handler receives.
 */
package com.zenderex.event.util;

public class EventMessage {
}
