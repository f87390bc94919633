/* Stand-in for the IDE platform's IconOverlayTracker: keeps the overlay icons of tree elements.
   This host draws no overlays, so validating and repainting change nothing. */
package oracle.ide.explorer;

import oracle.ide.model.Element;

public class IconOverlayTracker {
  public IconOverlayTracker() {
  }

  /** A tracker of one kind of information, its overlays kept in the cache, checked a batch at a time. */
  public IconOverlayTracker(String infoType, IconOverlayCache cache, int batchSize) {
  }

  /** Whether this tracker gives the overlays of the element. */
  protected boolean isControlled(Element element) {
    return false;
  }

  /** The overlay of each element (null for none). */
  protected IconOverlay[] getOverlays(Element[] elements) {
    return new IconOverlay[elements.length];
  }

  public void validateOverlay(Element element) {
  }

  public void repaintOverlays() {
  }
}
