/*
 * Copies text from the labeled control passed as the "sourceNode" named value to the system
 * clipboard as plain text, preferring its tooltip text over its own text.
 */
package oracle.dbtools.raptor.metrics.action;

import java.util.Collections;

import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;

import oracle.dbtools.raptor.metrics.panel.AbstractContextObject;
import oracle.dbtools.raptor.metrics.panel.Action;
import oracle.dbtools.raptor.metrics.panel.NamedValues;

/**
 * Action implementation to copy the fx:id {@code sourceNode} tooltip or label value to the system clipboard.
 */
public class CopyTextAction extends AbstractContextObject implements Action {

    @Override
    public Boolean call(NamedValues values) {
        boolean result = false;
        
        Labeled source = values.get(Labeled.class, "sourceNode");
        if ( source != null ) {
            String text;
    
            // A tooltip wins even when its text is null, in which case nothing is copied rather
            // than falling back to the label text.
            Tooltip tooltip = source.getTooltip();
            if ( tooltip != null ) {
                text = tooltip.getText();
            } else {
                text = source.getText();
            }
            
            if ( text != null ) {
                Clipboard.getSystemClipboard().setContent(Collections.singletonMap(DataFormat.PLAIN_TEXT, text));
            }
            
            // Reports success whenever a source control exists, even if no text was copied.
            result = true;
        }

        return result;
    }
}
