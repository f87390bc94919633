package oracle.dbtools.raptor.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Works around JDK bug 4199622: a combo box fires an action for each arrow key move through its
 * list. A combo this listens to is marked as a table cell editor, so keys only move the list and
 * the choice is taken when the popup closes.
 */
public final class Bug4199622Fix implements ActionListener, PopupMenuListener {
    public static final Bug4199622Fix INSTANCE = new Bug4199622Fix();

    private Bug4199622Fix() {
    }

    private static void mark(Object source) {
        if (source instanceof JComboBox) {
            ((JComboBox<?>) source).putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE); //$NON-NLS-1$
        }
    }

    public void actionPerformed(ActionEvent e) {
        mark(e.getSource());
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        mark(e.getSource());
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
