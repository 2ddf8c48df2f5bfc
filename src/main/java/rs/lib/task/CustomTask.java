/*
 * Task whose work is one synchronous doRun call, then a successful finish.
 */
package rs.lib.task;

public abstract class CustomTask<T> extends Task {

    protected abstract void doRun();

    @Override
    protected void doStart() {
        doRun();
        finish(true);
    }
}
