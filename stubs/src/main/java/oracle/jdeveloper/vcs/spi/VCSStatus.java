/* Stand-in for the IDE platform's versioning API: the versioning status of a file, with the
   overlay its icon shows (the overlay's tool tip is the status's text). */
package oracle.jdeveloper.vcs.spi;

import oracle.ide.explorer.IconOverlay;

public class VCSStatus {
  private final String id;
  private final IconOverlay overlay;

  public VCSStatus(String id, IconOverlay overlay) {
    this.id = id;
    this.overlay = overlay;
  }

  public String getId() {
    return id;
  }

  public IconOverlay getOverlay() {
    return overlay;
  }

  @Override
  public String toString() {
    return id;
  }
}
