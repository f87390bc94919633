package oracle.dbtools.util;

/**
 * What {@link GCTracker} calls once the object it tracks for this handler has been collected.
 */
public interface GCReapHandler {
    void referentDequeued();
}
