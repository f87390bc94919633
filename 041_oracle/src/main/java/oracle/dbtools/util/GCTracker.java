package oracle.dbtools.util;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/** This class is used to track objects being garbage collected
 * and to respond with the reap handler.  The Reference objects used to track various objects
 * track the referent object, and therefore are enqueued when the referent is reaped.
 * <p/>
 * The structure of the GCTracker tracks all active Reference-Handler references,
 * so the GCTracker does not subject the referent to GC.
 */
public final class GCTracker {
  private static volatile GCTracker instance = null;
  /**
   * The map keeps each PhantomReference strongly reachable. A reference object that is itself
   * collected is never enqueued, so its handler would never run.
   */
  private final Map<Reference, GCReapHandler> handlerMap = new HashMap<Reference, GCReapHandler>();
  private final ReferenceQueue reaped = new ReferenceQueue();
  private boolean tracking = true;
  
  private GCTracker() {
	  //ALWAYS Make impossible to instantiate  
  }
  
  public static GCTracker getInstance() {
    if (null == instance) {
      synchronized (GCTracker.class) {
        if (null == instance) {
          instance = new GCTracker();
        }
      }
    }
    return instance;
  }

  public void setTracking(boolean doTrack) {
    if (tracking != doTrack) {
      synchronized (this) {
        tracking = doTrack;
      }
    }
  }

  public boolean isTracking() {
    return tracking;
  }

  /** track the object using a PhantomReference.  Use the handler to
   * respond when it is being Reaped.  If tracking is off, calling
   * this method does nothing.  Turn on tracking using the method
   * setTracking(true).
   *
   * If tracking is on, calling this method first handles the references
   * already pending in the reap queue.
   * @param referent the object to track
   * @param handler the handler to use when referent is being reaped.
   * handler.referentDequeued() will be called.
   */
  public void track(Object referent, GCReapHandler handler) {
    if (this.tracking) {
      synchronized (this) {
        // Checked again under the lock because tracking may have been turned off between the first
        // check and acquiring it.
        if (this.tracking) {
          // Runs handlers for already reaped referents first, so the map does not keep growing
          // with dead entries.
          handlePendingReap();
          PhantomReference pr = new PhantomReference(referent, this.reaped);
          this.handlerMap.put(pr, handler);
        }
      }
    }
  }

  /** Call this method to poll the reaped objects queue.  If there is risk of
   * many objects being reaped, call this method to ensure that all reaped
   * objects stay purged for the current handler map.
   *
   * This method is ignored if tracking is turned off.  To override the tracking-is-off
   * filter, use pollReferentReapQueue(true)
   */
  public void pollReferentReapQueue() {
    pollReferentReapQueue(false);
  }

  /** Call this method to poll the reaped objects queue, possibly ignoring the
   * tracking is turned off.  This allows someone to disable tracking but
   * still have the system process the objects that remain in the reap queue.
   * @param override if true, then do the poll even if tracking is turned off
   */
  public void pollReferentReapQueue(boolean override) {
    if (override || tracking) {
      synchronized (this) {
        handlePendingReap();
      }
    }
  }

  /** This method not only purges the reap queue, but removes the objects that
   * were tracked for the purposes of handling when the referent was reaped.
   * Calling this method ensures there are no remaining handlers.
   * If in following the phantom references, one finds that at some later time
   * that the handles have not yet been called, this method may be needed to force the handlers to let go of their
   * referents.
   *
   * WARNING: the removed handlers are never called, so their referents are
   * freed without notice.
   */
  public void purgeReferentReapQueue() {
    synchronized(this) {
      purgeReferentReapQueue(isTracking());
    }
  }

  public void purgeReferentReapQueue(boolean respectTrackingFlag) {
    synchronized(this) {

    // Tracking ends up set to the argument, so passing false also turns tracking off.
    setTracking(respectTrackingFlag);
    // Cleared before draining, so the drained references find no handler and none is called.
    this.handlerMap.clear();

    Reference r = reaped.poll();
    while (r != null) {
      r = reaped.poll();
    }
    }
  }

  /**
   * Callers hold the lock on this. A handler that throws is logged and skipped, so the rest of the
   * queue is still drained.
   */
  private void handlePendingReap() {
    Reference r = reaped.poll();
    while (r != null) {
      GCReapHandler h = handlerMap.remove(r);
      if (h != null) {
        try {
          h.referentDequeued();
        } catch (Exception ex) {
          // swallow the exception
            Logger.finest(GCTracker.class, ex);
        }
      }
      r = reaped.poll();
    }
  }


}
