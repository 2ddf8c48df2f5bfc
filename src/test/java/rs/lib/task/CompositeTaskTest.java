/*
 * Tests CompositeTask's ordering with children the test finishes by hand: two parallel children
 * start at once, and the successive one only after both have finished. composite() builds and
 * starts each composite and records every finish event, with its outcome, in the shared finishes
 * list. A single entry therefore also shows the composite finished exactly once.
 */
package rs.lib.task;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CompositeTaskTest {
    /**
     * JUnit makes a new instance for each test, so this starts empty; the second test clears it
     * before its second composite.
     */
    private final List<String> finishes = new ArrayList<>();

    /**
     * Only records that it was started; the test ends it by calling finish.
     */
    private static class ManualTask extends Task {
        boolean started;

        @Override
        protected void doStart() {
            started = true;
        }
    }

    private CompositeTask composite(ManualTask a, boolean aOptional, ManualTask b, ManualTask c) {
        CompositeTask task = new CompositeTask();
        task.add(a, aOptional, "parallel");
        task.add(b, false, "parallel");
        task.add(c, false, "successive");
        task.onFinishSignal.add(new EventListener() {
            @Override
            public void onEvent(Event e) {
                Task t = ((TaskEvent) e).getTask();
                // Cancellation is checked first, so a cancelled composite is not reported as a
                // failure.
                finishes.add(t.isCancelled() ? "cancelled" : t.isSuccess() ? "success" : "failure");
            }
        });
        // Started before it is returned, so the parallel children are already running when a test
        // begins.
        task.start();
        return task;
    }

    @Test
    public void successiveChildStartsAfterTheParallelOnes() {
        ManualTask a = new ManualTask(), b = new ManualTask(), c = new ManualTask();
        composite(a, false, b, c);
        assertTrue(a.started && b.started);
        a.finish(true);
        assertFalse(c.started);
        b.finish(true);
        assertTrue(c.started);
        assertTrue(finishes.isEmpty());
        c.finish(true);
        assertEquals("[success]", finishes.toString());
    }

    @Test
    public void failedChildEndsTheWholeAtOnceUnlessOptional() {
        ManualTask a = new ManualTask(), b = new ManualTask(), c = new ManualTask();
        composite(a, false, b, c);
        a.finish(false);
        assertEquals("[failure]", finishes.toString());
        assertTrue(b.isCancelled());
        assertFalse(c.started);

        finishes.clear();
        ManualTask optional = new ManualTask(), d = new ManualTask(), e = new ManualTask();
        composite(optional, true, d, e);
        // An optional child's failure does not end the composite, which succeeds once d and e do.
        optional.finish(false);
        d.finish(true);
        e.finish(true);
        assertEquals("[success]", finishes.toString());
    }

    @Test
    public void cancelDispatchesAtOnceAndNothingAfter() {
        ManualTask a = new ManualTask(), b = new ManualTask(), c = new ManualTask();
        CompositeTask task = composite(a, false, b, c);
        task.cancel();
        assertEquals("[cancelled]", finishes.toString());
        // Children finishing after the cancel must neither start c nor fire another finish.
        a.finish(true);
        b.finish(true);
        assertFalse(c.started);
        assertEquals("[cancelled]", finishes.toString());
    }
}
