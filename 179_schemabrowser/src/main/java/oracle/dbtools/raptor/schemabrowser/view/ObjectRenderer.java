package oracle.dbtools.raptor.schemabrowser.view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.schemabrowser.model.FilterableObject;
import oracle.ide.controls.OverlayIcon;
import oracle.ide.model.Displayable;
import oracle.javatools.icons.OracleIcons;

/**
 * The ListCellRenderer used by various Schema Browser lists. The renderer
 * shows the short label and icon of {@link Displayable} values. The icon is
 * overlaid if the object implements {@link FilterableObject} and is filtered,
 * or if a {@link DatabaseNode} is invalid or has a debug overlay.
 */
public class ObjectRenderer extends DefaultListCellRenderer {

    /* (non-Javadoc)
     * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected,
                                                  boolean cellHasFocus) {

        // The superclass sets colours, border and a default text for the cell; only the icon and
        // text are replaced below.
        JLabel label =
            (JLabel)super.getListCellRendererComponent(list, value, index, isSelected,
                                                 cellHasFocus);

        // Values that are not Displayable keep the default rendering from the superclass.
        if (value instanceof Displayable) {
            Displayable displayable = (Displayable)value;
            Object icon = displayable.getIcon();
            
            // FilterableObject is checked first, so an object that is also a DatabaseNode only
            // gets the filter overlay.
            if (displayable instanceof FilterableObject) {
                if (((FilterableObject)displayable).isFiltered()) {
                    icon = 
                        new OverlayIcon((Icon)icon, OracleIcons.getIcon("overlay/filter.png"));
                }
            } else if (displayable instanceof DatabaseNode) {
                //user may have made connection invalid from connection node, defer check till rendering time
                DatabaseNode conn = (DatabaseNode)displayable;
                // The property is read on every paint; a missing property parses as false.
                boolean invalid = Boolean.parseBoolean((String)conn.getProperty("INVALID"));
                if (invalid) {
                    icon = new OverlayIcon((Icon)icon, RaptorImagesArb.getIcon("INVALID"));
                }
                
                // Overlays stack: an invalid connection with a debug overlay gets both, the debug
                // overlay applied last.
                Icon debugOverlay = DatabaseOverlayClient.getDebugOverlay(conn);
                if (debugOverlay != null) {
                    icon = new OverlayIcon((Icon)icon, debugOverlay);
                }
                
            }
            
            // Sets the icon on this renderer, which is the same label the superclass returned.
            this.setIcon((Icon)icon);
            label.setText(displayable.getShortLabel());
        }
        return label;
    }

}
