/*
 * Base for one-shot work: subclasses implement doStart and call finish, callers may cancel, and
 * either path dispatches onFinishSignal once, because the finished flag turns later calls into
 * no-ops.
 */
package rs.lib.task;

import rs.lib.event.Signal;

/**
 * A piece of work that finishes once, on the main thread, dispatching onFinishSignal.
 */
public abstract class Task {
    public final Signal onFinishSignal = new Signal();
    private boolean finished;
    private boolean cancelled;
    private boolean success;

    public void start() {
        // Nothing here blocks a second start; doStart runs on every call.
        doStart();
    }

    protected abstract void doStart();

    // Called when the task is cancelled, before onFinishSignal is dispatched.
    protected void doCancel() {
    }

    public void cancel() {
        if (finished) return;
        cancelled = true;
        // Set before doCancel so that finish calls made during cancellation are ignored and
        // success stays false.
        finished = true;
        doCancel();
        onFinishSignal.dispatch(new TaskEvent(this));
    }

    protected void finish(boolean success) {
        if (finished) return;
        finished = true;
        this.success = success;
        onFinishSignal.dispatch(new TaskEvent(this));
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return success;
    }
}
