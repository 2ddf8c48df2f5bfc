/*
 * Groups child tasks into one Task, listening to each child's finish signal to start waiting
 * successive children and to decide its own result. startReady is the single driver: it runs at
 * start and again after every child finish, starting whatever may start and finishing with success
 * once every child has finished.
 */
package rs.lib.task;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

/**
 * Runs its children: "parallel" ones all at start(), a "successive" one once every child added
 * before it has finished. A failed child that is not optional fails the whole at once.
 */
public class CompositeTask extends Task {
    private final List<Child> children = new ArrayList<>();

    private final EventListener onChildFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Ignores child events that arrive after this task has finished, such as those from
            // children cancelled by doCancel.
            if (isFinished()) return;
            Task task = ((TaskEvent) e).getTask();
            for (int i = 0; i < children.size(); i++) {
                Child child = children.get(i);
                // Children are matched by identity; a cancelled child counts as failed because
                // cancel leaves isSuccess false.
                if (child.task == task && !child.optional && !task.isSuccess()) {
                    cancelChildren();
                    finish(false);
                    return;
                }
            }
            // Any other finish, successful or of an optional child, may unblock successive
            // children or complete the whole.
            startReady();
        }
    };

    public void add(Task task, boolean optional, String mode) {
        Child child = new Child();
        child.task = task;
        child.optional = optional;
        child.successive = "successive".equals(mode);
        children.add(child);
    }

    @Override
    protected void doStart() {
        startReady();
    }

    private void startReady() {
        // Tracks whether every child before the current one has finished. Example: parallel A,
        // successive B, parallel C; at start A starts, B waits while A runs, and C starts anyway
        // because only successive children wait.
        boolean allBeforeFinished = true;
        for (int i = 0; i < children.size(); i++) {
            Child child = children.get(i);
            if (!child.started && (!child.successive || allBeforeFinished)) {
                child.started = true;
                child.task.onFinishSignal.add(onChildFinish);
                child.task.start();
                // A child that finishes inside start can already have finished this task, through
                // a failure or a nested startReady, so the loop stops.
                if (isFinished()) return;
            }
            allBeforeFinished &= child.task.isFinished();
        }
        // With no children the loop is skipped and the task succeeds at once.
        if (allBeforeFinished) finish(true);
    }

    @Override
    protected void doCancel() {
        cancelChildren();
    }

    private void cancelChildren() {
        for (int i = 0; i < children.size(); i++) {
            children.get(i).task.cancel();
        }
    }

    /**
     * Per-child bookkeeping; started keeps a child from being subscribed and started twice.
     */
    private static class Child {
        Task task;
        boolean optional;
        boolean successive;
        boolean started;
    }
}
