/* Stand-in for the IDE platform's IconOverlayCache: the overlay icons of tree elements, kept by
   kind of information. This host draws no overlays, so clearing and announcing change nothing. */
package oracle.ide.explorer;

public final class IconOverlayCache {
  private static final IconOverlayCache INSTANCE = new IconOverlayCache();

  private IconOverlayCache() {
  }

  public static IconOverlayCache getInstance() {
    return INSTANCE;
  }

  public void clearOverlays(String infoType) {
  }

  public void fireOverlaysChanged() {
  }
}
