package oracle.dbtools.raptor.controls;

import java.net.URL;

/**
 * Opens the viewer of a database object (by its database URL), as the object viewers register
 * themselves to do.
 */
public interface ViewerOpener {
    /** Opens the object's viewer and waits until it shows (false when it could not); x and y place it. */
    boolean waitOnOpen(URL url, int x, int y);
}
