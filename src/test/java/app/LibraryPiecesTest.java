/*
 * Checks two helpers under Robolectric: NamedThreadFactory threads carry the given name and run at
 * the default Android priority, and ScopedProvider.asProvider calls its delegate once, then
 * rejects a re-entrant call that returns a different object.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Process;

import app.scope.ScopedProvider;
import app.thread.NamedThreadFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library pieces under app/: the named thread factory and the scoped (double-checked) provider. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    @Test
    public void namedThreadsRunAtDefaultPriority() throws Exception {
        // -100 lies outside the thread priority range, so the check fails if the runnable never
        // ran.
        AtomicInteger priority = new AtomicInteger(-100);
        // The priority is read inside the new thread through its own tid, so the value is the
        // factory's setting and not the caller's.
        Thread thread = new NamedThreadFactory("uploader").newThread(() -> priority.set(Process.getThreadPriority(Process.myTid())));
        assertEquals("uploader", thread.getName());
        thread.start();
        thread.join();
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, priority.get());
    }

    @Test
    public void scopedProviderCallsOnceAndRefusesRecursiveDifferentResults() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> once = ScopedProvider.asProvider(() -> { calls.incrementAndGet(); return new Object(); });
        assertEquals(once.get(), once.get());
        assertEquals(1, calls.get());

        AtomicReference<Provider<Object>> self = new AtomicReference<>();
        self.set(ScopedProvider.asProvider(new Provider<Object>() {
            private int depth;
            @Override
            public Object get() {
                // Only the outer call recurses: the inner call returns one object, the outer call
                // then returns another, and the provider must refuse that mismatch with
                // IllegalStateException.
                if (depth++ == 0) {
                    self.get().get();
                }
                return new Object();
            }
        }));
        assertThrows(IllegalStateException.class, () -> self.get().get());
    }
}
