/*
 * An event that carries no data, so subscribers can tell it apart only by its type.
 */
package cn.welretix.common.event;

public class EmptyEvent extends Event {

    public EmptyEvent() {

    }
}
