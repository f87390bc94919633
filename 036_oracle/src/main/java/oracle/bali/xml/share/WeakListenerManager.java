package oracle.bali.xml.share;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A generic helper class for managing a collection of listeners which are
 * held weakly to avoid memory leakage problems.
 */
public abstract class WeakListenerManager
{
    /**
     * Subclasses must use the string parameter to supply a short description
     * for the lifetime the listener manager, which will appear in warning
     * messages that are logged which may be helpful when debugging the system.
     *
     * @param sourceDesc The short description for the manager's lifetime.
     */
    public WeakListenerManager(String sourceDesc)
    {
        _sourceDesc = sourceDesc;
    }

    /**
     * Registers an object as a notification listener.
     *
     * @param listener The listener object
     */
    public final void addListener(Object listener)
    {
        // The empty check is taken under the lock, so the transition callback fires only when
        // this call found no listeners beforehand; it runs outside the lock so subclasses may call
        // back in.
        boolean wasEmpty;
        synchronized(_listenerRefs)
        {
            wasEmpty = !areListenersAttached();
            // Identity match, not equals: two distinct but equal listeners are both kept.
            Iterator toAddItor = _findListener(listener);
            if (toAddItor != null)
            {
                _sLOGGER.warning("Tried to add listener that " +
                  "was already attached: listener=" + listener + "source=" +
                  _sourceDesc);
            }
            else
            {
                // Registering with the queue lets the collector hand back this reference once the
                // listener is gone, so cleanup can drop it without scanning.
                WeakReference ref = new WeakReference(listener, _queue);
                if (_sLOGGER.isLoggable(Level.FINER))
                {
                    _sLOGGER.log(Level.FINER, "Adding listener {0} via ref " +
                      "{1}", new Object[]{listener, ref});
                }
                // Duplicates are rejected above, so each live listener has at most one reference
                // in the list.
                _listenerRefs.add(ref);
            }
        }

        // Only the empty-to-non-empty transition is reported; adding a duplicate to an empty
        // manager cannot happen, since a duplicate implies a listener is already present.
        if (wasEmpty)
        {
           areListenersAttachedChanged();
        }
    }


    /**
     * Unregisters an object as a notifcation listener.
     *
     * @param listener The listener object
     */
    public final void removeListener(Object listener)
    {
        synchronized(_listenerRefs)
        {
            // A listener that has already been collected can no longer be found here and is
            // reported as not attached; its reference is dropped by the cleanup below instead.
            Iterator toRemoveItor = _findListener(listener);

            if (toRemoveItor == null)
            {
                _sLOGGER.warning("Tried to remove listener that " +
                  "was not attached: listener=" + listener + "source=" +
                  _sourceDesc);
            }
            else
            {
                if (_sLOGGER.isLoggable(Level.FINER))
                {
                    _sLOGGER.log(Level.FINER, "Removing listener {0}; refs " +
                      "set before={1}", new Object[]{listener, _listenerRefs});
                }

                // Removes through the iterator returned by the search, so the exact matching
                // reference is dropped while the lock is still held.
                toRemoveItor.remove();

                if (_sLOGGER.isLoggable(Level.FINER))
                {
                    _sLOGGER.log(Level.FINER, "Removed listener {0}; refs " +
                      "set after={1}", new Object[]{listener, _listenerRefs});
                }

            }
            // Dead references are purged on every removal, even a failed one, so the emptiness
            // check below reflects collected listeners too.
            _removeDeadListenerReferences();
        }

        // Fires whenever the list ends up empty, so a removal that finds nothing on an already
        // empty list still triggers the callback.
        if (!this.areListenersAttached())
        {
            this.areListenersAttachedChanged();
        }
    }


    /**
     * A handle to a listener should be obtained using the listener manager's
     * addListener(Object) method. Each time an event happens that a listener
     * is interested in and the call is passed through to this method, along
     * with the appopriate event object information and any delivery hint
     * information that is required. The notifyListenerImpl method
     * implementation in the subclass implementation must know how to pass
     * on the appropriate event object and delivery hint to the correct listener
     * interface.
     *
     * @param listener The listener object
     * @param eventObject The object describing the event notification
     * @param deliveryHint Any extra information needed for delivering the
     *                     event, if needed; usually this will be null.
     */
    protected abstract void notifyListenerImpl(Object listener,
                                               Object eventObject,
                                               Object deliveryHint);

    /**
     * Method to determine if any attached listeners exist or not.
     *
     * @return True if any listeners are attached, false if not.
     */
    public final boolean areListenersAttached()
    {
        boolean ret;

        synchronized(_listenerRefs)
        {
            // Counts references, not live listeners; a collected listener whose reference is not
            // yet purged still counts as attached.
            ret = !_listenerRefs.isEmpty();
        }

        return ret;
    }


    /**
     * Override this method to receive a call to indicate that the state
     * of whether or not there are any listeners attached has changed. A call
     * to this method will occur any time listeners were previously attached
     * and are no longer, or listeners were previously not attached and now are.
     */
    protected void areListenersAttachedChanged()
    {
    }

    /**
     * Notifies registered listeners (if any) of an event.
     *
     * @param eventObject The object describing the event notification
     *
     * @see WeakListenerManager#notifyListenerImpl(Object, Object, Object)
     */
    public final void notifyListeners(Object eventObject)
    {
        notifyListeners(eventObject, null);
    }


    /**
     * Notifies registered listeners (if any) of an event, and supplies some
     * extra delivery hint information.
     *
     * @param eventObject The object describing the event notification
     * @param deliveryHint Any extra information needed for delivering the
     *                     event, if needed.
     *
     * @see WeakListenerManager#notifyListenerImpl(Object, Object, Object)
     */
    public final void notifyListeners(Object eventObject, Object deliveryHint)
    {
        // Cheap early exit; the real decision is made again under the lock after purging.
        if (this.areListenersAttached())
        {
            Object refs[] = null;

            synchronized(_listenerRefs)
            {
                // Purge before copying so notification skips references the collector has already
                // queued.
                _removeDeadListenerReferences();

                // cleanup may have made this false
                if (!this.areListenersAttached())
                {
                    this.areListenersAttachedChanged();
                }
                else
                {
                    // make a copy to avoid ConcurrentModificationExceptions
                    refs = _listenerRefs.toArray(
                            new Reference[_listenerRefs.size()]);
                }
            }

            // Listeners are called outside the lock, so a listener may add or remove listeners
            // during delivery; changes take effect on the next notification.
            if ((refs != null) && (refs.length > 0))
            {
                for (int i = 0; i < refs.length; i++)
                {
                    // A listener may be collected after the copy was taken; such entries are
                    // skipped.
                    Object listener = ((Reference) refs[i]).get();
                    if (listener != null)
                    {
                        try
                        {
                            this.notifyListenerImpl(listener, eventObject,
                                                    deliveryHint);
                        }
                        catch (ThreadDeath td)
                        {
                            // ThreadDeath is rethrown so thread termination is not swallowed;
                            // every other failure is logged and delivery continues to the
                            // remaining listeners.
                            throw td;
                        }
                        catch (Throwable t)
                        {
                            _sLOGGER.log(Level.SEVERE, "Unexpected " +
                              "exception notifying listener " + listener +
                              "; source=" + _sourceDesc, t);
                        }
                    }
                }
            }
        }
    }


    /**
     * Cleanup any references in the listener list that are no longer
     * available.
     */
    private void _removeDeadListenerReferences()
    {
        Reference ref;
        int removedCount = 0;

        // Drains everything the collector has queued so far; references already removed by
        // removeListener still arrive here and log as not found.
        while ((ref = _queue.poll()) != null)
        {
            boolean ok = _listenerRefs.remove(ref);
            if (!ok)
            {
                _sLOGGER.log(Level.SEVERE, "Dead reference not found " +
                  "in the set! {0}", ref);
            }

            // Counts polled references, including ones that were not in the list.
            removedCount++;
        }

        if (_sLOGGER.isLoggable(Level.FINER))
        {
            _sLOGGER.log(Level.FINER, "Cleaned up {0} dead listener " +
              "references; attached={1}", new Object[]{removedCount,
              _listenerRefs});
        }
    }

    /**
     * Scan the current listener list for a reference to the given listener.
     *
     * @param listener The listener to look for.
     * @return An iterator positioned at the matching reference, or null if
     * the listener isn't attached.
     */
    private Iterator _findListener(Object listener)
    {
        // Caller must hold the lock on the list; the returned iterator is only valid while it does
        // and the list is unchanged.
        Iterator itor = _listenerRefs.iterator();

        while (itor.hasNext())
        {
            Reference ref = (Reference) itor.next();
            Object object = ref.get();

            // Collected entries return null and never match a non-null listener.
            if (listener == object)
            {
                return itor;
            }
        }

        // Didn't find it.
        return null;
    }

    // List to hold the listener references
    private final List _listenerRefs = new ArrayList();

    // Reference queue for all listeners
    private final ReferenceQueue _queue = new ReferenceQueue();

    // Description of the source, used in log messages
    private final String _sourceDesc;
    /**
     * Shared by all managers; the source description distinguishes instances in messages.
     */
    private static final Logger _sLOGGER =
        Logger.getLogger(WeakListenerManager.class.getName());
}
