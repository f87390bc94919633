package oracle.dbtools.migration.workbench.core.navigator;

import java.util.ArrayList;
import java.util.Collection;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.ide.explorer.IconOverlay;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;

/**
 * Provides methods enabling clients to interact with existing icon overlays.
 */
public final class MigrationOverlayClient {

    /**
     * Maximum size used to group overlay validations.
     */
    private static final int OVERLAY_BATCH_SIZE = 10;

    /**
     * The overlay type identifier for the node overlays.
     * This property's value is: {@value}.
     */
    public static final String INFO_TYPE_ID = "MigrationNodeInfoType";

    /** The icon overlay factory for node overlays. */
    private static IconOverlayTracker s_tracker;

    /**
     * Gets the shared overlay tracker, creating it if needed.
     *
     * @return The overlay tracker.
     */
    public static final IconOverlayTracker getTracker() {
   	
        initializeOverlays();    
        return s_tracker;
    }

    /**
     * Not instantiable.
     */
    private MigrationOverlayClient() {
    }

    /**
     * Removes static instance to ensure it is reestablished in the next
     * {@link #getTracker()} call.
     */
    public static void removeTracker() {
        // The next call to getTracker builds a fresh tracker; nothing else is released here.
        s_tracker = null;
    }
    
    /**
     * Create the node overlay tracker, which is used to mark captured
     * objects that were not converted.
     */
    static synchronized void initializeOverlays() {
        // Synchronized so concurrent callers create only one tracker.
        if (s_tracker == null) {
            s_tracker = new NodeOverlayTracker();
        }
    }

    /**
     * Updates the overlay for the given <code>element</code>.
     *
     * @param element Element for which to update an overlay.
     */
    public static final void updateOverlay(Element element) {
        IconOverlayTracker tracker = getTracker();
        // getTracker creates the tracker if none exists, so this check only guards against a null
        // result.
        if (tracker != null) {
            // The element's overlay is recomputed first, then overlays are repainted so the change
            // becomes visible.
            tracker.validateOverlay(element);
            tracker.repaintOverlays();
        }
    }

    /**
     * Overlay provider for captured nodes, marking those that are valid
     * but not converted.
     */
    private static final class NodeOverlayTracker extends IconOverlayTracker {

        /** The icon overlay for the not converted information. */
        private final static IconOverlay NOT_CONVERTED_INFORMATION =
                new IconOverlay(RaptorImagesArb.getIcon("NOT_CONVERTED"), null, null);

        /**
         * Create new tracker for node overlays
         */
        private NodeOverlayTracker() {
            // Overlays are cached in the shared icon cache and checked in groups of at most
            // OVERLAY_BATCH_SIZE elements.
            super(INFO_TYPE_ID, IconOverlayCache.getInstance(), OVERLAY_BATCH_SIZE);
        }

        /**
         * Only captured nodes get overlays from this tracker.
         */
        protected boolean isControlled(Element element) {
          boolean result = false;
          if (element instanceof CapturedNode) {
            result = true;
          }
          return result;
        }

        /**
         * The returned array has one entry per input element, in the same order; an element
         * without an overlay gets null.
         */
        protected IconOverlay[] getOverlays(Element[] elements) {
            Collection<IconOverlay> overlays =
                    new ArrayList<IconOverlay>(elements.length);
            for (int i = 0; i < elements.length; i++) {
                Element element = elements[i];
                IconOverlay overlay = null;

                if (element instanceof CapturedNode) {
                  CapturedNode node = (CapturedNode)element;
                    // The standard database overlay is refreshed as well, so the node keeps its
                    // usual markers.
                    DatabaseOverlayClient.updateOverlay(node);
                  String notConverted = (String)node.getProperty("NOT_CONVERTED");
                  // An element counts as not converted only when it is not flagged INVALID and its
                  // NOT_CONVERTED property reads "true".
                  if (!Boolean.parseBoolean((String)node.getProperty("INVALID")) && Boolean.parseBoolean(notConverted)) {
          overlay = NOT_CONVERTED_INFORMATION;
        }
      }
      overlays.add(overlay);
    }
    return overlays.toArray(new IconOverlay[0]);
}
}
  
}
