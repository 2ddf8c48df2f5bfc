/*
 * Base event type carrying no data; subclasses such as TaskEvent add the payload.
 */
package rs.lib.event;

public class Event {
}
