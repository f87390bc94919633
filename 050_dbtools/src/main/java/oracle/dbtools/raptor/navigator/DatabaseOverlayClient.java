package oracle.dbtools.raptor.navigator;

import oracle.ide.explorer.IconOverlayTracker;

/**
 * The overlay icons of the database navigator's nodes. The IDE host draws no overlays, so there is
 * no tracker.
 */
public final class DatabaseOverlayClient {
    private DatabaseOverlayClient() {
    }

    /** The tracker, or null when the IDE has none. */
    public static IconOverlayTracker getTracker() {
        return null;
    }

    /** Has the tracker check the node's overlays again (none without a tracker). */
    public static void updateOverlay(oracle.ide.model.Element node) {
        IconOverlayTracker tracker = getTracker();
        if (tracker != null) {
            tracker.validateOverlay(node);
        }
    }

    /** The overlay of a unit compiled for debugging; the host draws none. */
    public static javax.swing.Icon getDebugOverlay(oracle.dbtools.raptor.navigator.impl.DatabaseNode node) {
        return null;
    }
}
