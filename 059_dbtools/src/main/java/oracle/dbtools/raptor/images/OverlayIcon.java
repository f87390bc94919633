package oracle.dbtools.raptor.images;

import javax.swing.Icon;

/**
 * An icon with a marker icon painted over it (a filter, an invalid object, a debug build): the
 * platform's overlay icon under the name the tools use.
 */
public class OverlayIcon extends oracle.ide.controls.OverlayIcon {
    public OverlayIcon(Icon base, Icon overlay) {
        super(base, overlay);
    }
}
