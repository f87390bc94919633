/*
 * Attaches a context menu to the node that holds this tray. When init runs, the container node
 * taken from the context gets a handler that opens the menu at the pointer's screen position
 * whenever a context menu is requested.
 */
package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;

/**
 * DefaultProperty = contextMenu
 */
@DefaultProperty("contextMenu")
public class ContextMenuTray extends AbstractAugmentorObject {
    private final ObjectProperty<ContextMenu> contextMenuProperty = new SimpleObjectProperty<>();

    public ContextMenu getContextMenu() {
        return contextMenuProperty.get();
    }

    public void setContextMenu(ContextMenu contextMenu) {
        contextMenuProperty.set(contextMenu);
    }

    public ObjectProperty<ContextMenu> contextMenuProperty() {
        return contextMenuProperty;
    }

    @Override
    protected Class<? extends AbstractContextObject> getBindAsClass() {
        return ContextMenuTray.class;
    }

    @Override
    protected void onInit(Context context) {
        final Node target = context.getContainer(Node.class);
        // The menu is read once, at init, so later changes to the property never reach the
        // handler.
        final ContextMenu contextMenu = getContextMenu();

        target.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
            contextMenu.show(target, event.getScreenX(), event.getScreenY());
            // Consuming the event stops it here, so handlers further along the event route, such
            // as an enclosing node's menu, do not also react.
            event.consume();
        });
    }
}
