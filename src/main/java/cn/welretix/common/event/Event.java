/*
 * An empty common base type that every event class here extends.
 */
package cn.welretix.common.event;

public class Event {
}
