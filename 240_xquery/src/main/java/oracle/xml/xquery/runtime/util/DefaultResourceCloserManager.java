/*
 * Hands out resource closers per thread: one common HashResourceCloser shared by all callers, plus
 * optional per-thread closers stored in a map keyed by Thread.currentThread(). A thread installs
 * its own with createThreadLocalResourceCloser, gets the closer in effect from getResourceCloser,
 * and drops it again with removeThreadLocalResourceCloser.
 */
package oracle.xml.xquery.runtime.util;

import java.util.Hashtable;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.util.Pair;

/**
 * The default {@link ResourceCloserManager} implementation
 *
 * <P>
 * A thread-local ResourceCloser, if one was created for the current thread,
 * takes precedence over the common ResourceCloser.
 */
public final class DefaultResourceCloserManager
    implements ResourceCloserManager {
    private final ResourceCloser m_commonResourceCloser;

    /**
     * Hashtable is synchronized, so several threads can add and remove their entries at once;
     * since every key is the calling thread, only the owning thread can remove its entry.
     */
    private final Map<Thread, ResourceCloser> m_threadResourceClosers;

    private final XQueryWarningListener m_warningListener;

    public DefaultResourceCloserManager(XQueryWarningListener warningListener) {
        m_commonResourceCloser =
                new HashResourceCloser(warningListener);
        m_threadResourceClosers = new Hashtable<Thread, ResourceCloser>();

        m_warningListener = warningListener;
    }

    @Override
    public ResourceCloser createThreadLocalResourceCloser() {
        final HashResourceCloser threadResourceCloser =
                new HashResourceCloser(this.m_warningListener);
        // Calling this twice on one thread replaces the earlier mapping with the new closer.
        m_threadResourceClosers.put(Thread.currentThread(),
                                    threadResourceCloser);

        return threadResourceCloser;
    }

    @Override
    public ResourceCloser removeThreadLocalResourceCloser() {
        // Returns null if the current thread had no closer of its own.
        return m_threadResourceClosers.remove(Thread.currentThread());
    }

    @Override
    public ResourceCloser getResourceCloser() {
        return Pair.coalesce(m_threadResourceClosers.get(Thread.currentThread()),
                             m_commonResourceCloser);
    }
}
