package oracle.dbtools.raptor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Keeps a combo box from choosing each item its popup's arrow keys pass over (Java bug 4199622):
 * while the popup is open the combo box acts as a table's cell editor, which moves only the list's
 * selection; the item is chosen when the popup closes. Shared by every combo box it listens to.
 */
public class Bug4199622Fix implements ActionListener, PopupMenuListener {
    public static final Bug4199622Fix INSTANCE = new Bug4199622Fix();

    private static final String CELL_EDITOR = "JComboBox.isTableCellEditor"; //$NON-NLS-1$

    private Bug4199622Fix() {
    }

    /** Enter on an open popup chooses the item: the combo box is a plain one again. */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JComboBox && !((JComboBox) e.getSource()).isPopupVisible()) {
            ((JComboBox) e.getSource()).putClientProperty(CELL_EDITOR, Boolean.FALSE);
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        ((JComboBox) e.getSource()).putClientProperty(CELL_EDITOR, Boolean.TRUE);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        ((JComboBox) e.getSource()).putClientProperty(CELL_EDITOR, Boolean.FALSE);
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        ((JComboBox) e.getSource()).putClientProperty(CELL_EDITOR, Boolean.FALSE);
    }
}
