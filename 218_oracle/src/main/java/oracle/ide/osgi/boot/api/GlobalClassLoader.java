/*
 * Walks up to the root thread group, scans every live thread and caches the first context class
 * loader whose class name ends with "ModuleManager$SystemClassLoader"; later calls reuse it, and a
 * null result means the next call searches again.
 */
package oracle.ide.osgi.boot.api;

/**
 * Finds and returns the global class loader.
 */
public class GlobalClassLoader {

    /**
     * the global class loader
     */
    private static ClassLoader globalClassLoader = null;

    /**
     * Returns the global class loader.
     */
    public static synchronized ClassLoader getClassLoader() {
        if (globalClassLoader == null) {
            ThreadGroup tg = Thread.currentThread().getThreadGroup();
            while (tg.getParent() != null) {
                tg = tg.getParent();
            }
            // The extra slot detects overflow: if enumerate fills every slot, more threads may
            // exist, so the scan is skipped and null returned.
            int estimatedNumberOfThreads = tg.activeCount() + 1;
            Thread[] threads = new Thread[estimatedNumberOfThreads];
            int actualThreads = tg.enumerate(threads, true);
            if (actualThreads < estimatedNumberOfThreads) {
                for (int i = 0; i < actualThreads; ++i) {
                    Thread t = threads[i];
                    ClassLoader tccl = t.getContextClassLoader();
                    if (tccl != null &&
                        tccl.getClass().getName().endsWith("ModuleManager$SystemClassLoader")) {
                        globalClassLoader = tccl;
                        break;
                    }
                }
            }
        }
        return globalClassLoader;
    }
}
