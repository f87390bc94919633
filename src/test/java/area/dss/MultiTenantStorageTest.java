/*
 * Checks that a MultiTenantStorage holds one value for all threads by default, and keeps a value
 * per context class loader once the system property oracle.adf.share.mt.supportable is true.
 * readIn reads the storage on a new thread that runs under a chosen context class loader, so each
 * test can see what another loader sees.
 */
package area.dss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.atomic.AtomicReference;

import oracle.adf.share.mt.util.MultiTenantStorage;

import org.junit.jupiter.api.Test;

/** A MultiTenantStorage keeps one value, or one per tenant when multitenancy is on. */
class MultiTenantStorageTest
{
    private static <T> T readIn(ClassLoader tenant, MultiTenantStorage<T> storage) throws InterruptedException
    {
        // The AtomicReference carries the value out of the thread, and join makes sure it has been
        // stored before seen.get() reads it.
        AtomicReference<T> seen = new AtomicReference<>();
        Thread t = new Thread(() -> seen.set(storage.get()));
        // The loader is set before start, because the thread reads the storage as soon as it runs.
        t.setContextClassLoader(tenant);
        t.start();
        t.join();
        return seen.get();
    }

    @Test
    void withoutMultitenancyAllThreadsShareTheValue() throws Exception
    {
        MultiTenantStorage<String> storage = new MultiTenantStorage<String>()
        {
            @Override
            protected String initialValue()
            {
                return "initial";
            }
        };
        assertEquals("initial", storage.get());
        storage.set("shared");
        // A new, empty loader still sees "shared", since without the property every thread reads
        // the same value.
        assertEquals("shared", readIn(new URLClassLoader(new URL[0]), storage));
        // Setting null makes the next get fall back to initialValue.
        storage.set(null);
        assertEquals("initial", storage.get());
    }

    @Test
    void withMultitenancyEachTenantHasItsOwnValue() throws Exception
    {
        // The property is cleared in finally, so that the other test, which needs it off, still
        // sees one shared value.
        System.setProperty("oracle.adf.share.mt.supportable", "true");
        try {
            MultiTenantStorage<String> storage = new MultiTenantStorage<>();
            storage.set("mine");
            assertEquals("mine", storage.get());
            // Under a new loader the value set here is not seen and get gives null.
            assertNull(readIn(new URLClassLoader(new URL[0]), storage));
            assertEquals("mine", readIn(Thread.currentThread().getContextClassLoader(), storage));
            // remove hands back the value it drops; after it, get gives null again.
            assertEquals("mine", storage.remove());
            assertNull(storage.get());
        } finally {
            System.clearProperty("oracle.adf.share.mt.supportable");
        }
    }
}
