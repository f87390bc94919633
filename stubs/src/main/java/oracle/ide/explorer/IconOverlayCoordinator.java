/* Stand-in for the IDE platform's IconOverlayCoordinator: joins an overlay tracker to the trees
   that show its elements. */
package oracle.ide.explorer;

public class IconOverlayCoordinator {
  private final IconOverlayTracker tracker;

  public IconOverlayCoordinator(IconOverlayTracker tracker) {
    this.tracker = tracker;
  }

  public IconOverlayTracker getOverlayTracker() {
    return tracker;
  }
}
