/* Stand-in for the IDE platform's IconOverlayTracker: keeps the overlay icons of tree elements.
   This host draws no overlays, so validating and repainting change nothing. */
package oracle.ide.explorer;

import oracle.ide.model.Element;

public class IconOverlayTracker {
  public void validateOverlay(Element element) {
  }

  public void repaintOverlays() {
  }
}
