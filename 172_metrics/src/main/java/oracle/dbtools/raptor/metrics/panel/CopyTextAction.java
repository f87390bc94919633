/*
 * Copies the text of a labeled control to the system clipboard when a menu item in that control's
 * context menu fires. The control's tooltip text is used in preference to its visible text.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;

public class CopyTextAction extends AbstractAction {

    @Override
    public void handle(Event event) {
        // Only a menu item whose popup is owned by a Labeled does anything; any other event target
        // is ignored.
        if (event.getTarget() instanceof MenuItem) {
            MenuItem menuItem = (MenuItem) event.getTarget();
            ContextMenu contextMenu = menuItem.getParentPopup();
            if (contextMenu != null) {
                Node node = contextMenu.getOwnerNode();
                if (node instanceof Labeled) {
                    Labeled labeled = (Labeled) node;
                    String text;

                    Tooltip tooltip = labeled.getTooltip();
                    if (tooltip != null) {
                        text = tooltip.getText();
                    } else {
                        text = labeled.getText();
                    }

                    // A null text leaves the clipboard unchanged. Otherwise the clipboard's whole
                    // content is replaced with this plain text.
                    if (text != null) {
                        Clipboard clipboard = Clipboard.getSystemClipboard();
                        clipboard.setContent(Collections.singletonMap( DataFormat.PLAIN_TEXT, text));
                    }
                }
            }
        }
    }
}
