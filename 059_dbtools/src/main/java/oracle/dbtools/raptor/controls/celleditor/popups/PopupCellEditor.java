package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JDialog;

/**
 * An editor of one cell's value shown in a dialog of its own: its component, the value it edits
 * (on the connection the value belongs to) and a check of the edited value.
 */
public interface PopupCellEditor {
    void setConnection(Connection connection);

    void setEditable(boolean editable);

    void setValue(Object value);

    Object getValue();

    /** The editor's panel. */
    Component getComponent();

    /** The component that takes the focus when the dialog opens. */
    Component getDefaultComponent();

    /** The dialog the editor is shown in. */
    void setPopupDialog(JDialog dialog);

    /** The error text of the edited value, or null when it is valid. */
    String validateValue();
}
