/* Stand-in for the IDE platform's IconOverlayRegistry: the overlay coordinators by extension id.
   This host draws no overlays and registers none, so a lookup finds none. */
package oracle.ide.explorer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IconOverlayRegistry {
  private static final Map<String, IconOverlayCoordinator> COORDINATORS = new ConcurrentHashMap<>();

  private IconOverlayRegistry() {
  }

  public static IconOverlayCoordinator lookupOverlayCoordinator(String id) {
    return COORDINATORS.get(id);
  }
}
