/*
 * Event sent on a task's finish signal, carrying the finished task.
 */
package rs.lib.task;

import rs.lib.event.Event;

public class TaskEvent extends Event {
    private final Task task;

    public TaskEvent(Task task) {
        this.task = task;
    }

    public Task getTask() {
        return task;
    }
}
