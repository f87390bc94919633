package oracle.dbtools.raptor.controls.celleditor;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The text field a grid's cell is edited in: borderless, in the table's font.
 */
public class RaptorTableEditorTextField extends JTextField {
    public RaptorTableEditorTextField(JTable table) {
        setBorder(BorderFactory.createEmptyBorder());
        if (table != null) {
            setFont(table.getFont());
        }
    }
}
