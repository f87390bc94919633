/* Stand-in for the IDE platform's gallery manager: this host has no New Gallery, so there is none to give. */
package oracle.ide.gallery;

public final class GalleryManager {
  private static final GalleryManager INSTANCE = new GalleryManager();

  /** The platform's command that opens the gallery of new objects (File > New...). */
  public static final int OBJECT_GALLERY_CMD_ID = oracle.ide.Ide.findOrCreateCmdID("Ide.NEW_GALLERY");

  public static GalleryManager getGalleryManager() {
    return INSTANCE;
  }

  /** The New Gallery; null, as this host has none. */
  public ObjectGallery getGallery() {
    return null;
  }
}
