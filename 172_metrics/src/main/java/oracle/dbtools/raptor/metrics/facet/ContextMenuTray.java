package oracle.dbtools.raptor.metrics.facet;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.Facet;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

/**
 * <pre>
 * {@code
 * 
 * <ContextMenuTray/>
 * <Line/>
 * <ContextMenu>
 *   <items>
 *     <MenuItem text="Get Size"/>
 *     <MenuItem text="Get Creation Date"/>
 *     <MenuItem text="Get Modification Date"/>
 *   </items>
 * </ContextMenu>
 * }
 * </pre>
 */
@DefaultProperty("contextMenu")
public class ContextMenuTray implements Augmentor {
    
    /**
     * Installs the tray's menu on the linked node when the instance opens.
     */
    protected class Listener implements InstanceListener {
        
        /* (non-Javadoc)
         * @see oracle.dbtools.raptor.metrics.panel.InstanceListener#onOpen(oracle.dbtools.raptor.metrics.panel.Context)
         */
        @Override
        public void onOpen(Context context) {
            // No null check here, unlike GaugeMonitor: a missing linked node fails with a
            // NullPointerException.
            final Node linkedTarget = context.getLinkedTarget(Node.class, ContextMenuTray.this);
            // The menu is read once at open, so a later setContextMenu does not reach a handler
            // already installed.
            final ContextMenu contextMenu = getContextMenu();
            // A handler is added on every open; the one this tray installed on the node before is
            // removed first, so repeated opens of one context do not stack handlers.
            final EventHandler<ContextMenuEvent> handler = event->{
                contextMenu.show(linkedTarget,event.getScreenX(),event.getScreenY());
                // Consuming the request keeps it from reaching other context menu handlers further
                // along the event path.
                event.consume();
            };
            @SuppressWarnings("unchecked")
            final EventHandler<ContextMenuEvent> previous =
                (EventHandler<ContextMenuEvent>) linkedTarget.getProperties().put(ContextMenuTray.this, handler);
            if (previous != null) {
                linkedTarget.removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, previous);
            }
            linkedTarget.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, handler);
        }
    }

    /**
     * Registers the listener that attaches the menu on open.
     */
    public ContextMenuTray() {
        init(new Listener());
    }

    /* ---------- > contextMenuProperty: ObjectProperty < ContextMenu > ---------- */

    /**
     * The associated ContextMenu property.
     */
    private final ObjectProperty<ContextMenu> contextMenuProperty = new SimpleObjectProperty<ContextMenu>();

    /**
     * Gets the ContextMenu property of this ContextMenuTray.
     */
    public ContextMenu getContextMenu() {
        return contextMenuProperty.get();
    }

    /**
     * Sets the ContextMenu property of this ContextMenuTray.
     */
    public void setContextMenu(ContextMenu menu) {
        contextMenuProperty.set(menu);
    }

    /**
     * Gets the ContextMenu property of this ContextMenuTray.
     */
    public ObjectProperty<ContextMenu> contextMenuProperty() {
        return contextMenuProperty;
    }

    /* ---------- < contextMenuProperty: ObjectProperty < ContextMenu > ---------- */

    @Override
    public Class<?> getBindToClass() {
        // The tray can bind to any scene graph node.
        return Node.class;
    }

    @Override
    public Class<? extends Facet> getBindAsClass() {
        return ContextMenuTray.class;
    }
}
