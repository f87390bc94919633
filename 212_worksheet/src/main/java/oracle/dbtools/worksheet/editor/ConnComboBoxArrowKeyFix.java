package oracle.dbtools.worksheet.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Marks a JComboBox as a table cell editor while its popup is visible, so that
 * moving through the entries with the arrow keys does not commit a selection.
 * 
 * On an action event the popup is hidden, unless the selection was made by a
 * key press through a ConnKeySelectionManager, in which case only the key
 * press flag is reset.
 */
public final class ConnComboBoxArrowKeyFix implements PopupMenuListener, ActionListener {
    public static final ConnComboBoxArrowKeyFix INSTANCE = new ConnComboBoxArrowKeyFix();
    
    private ConnComboBoxArrowKeyFix() {}

    public void popupMenuCanceled(PopupMenuEvent e) { ((JComboBox) e.getSource()).putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE); }
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) { ((JComboBox) e.getSource()).putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE); }
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { ((JComboBox) e.getSource()).putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE); }
    
    /**
     * A selection from the popup closes it. A selection from typing leaves the popup open and
     * clears the key press flag so the next action counts as a popup selection.
     */
    public void actionPerformed(ActionEvent e) {
    	JComboBox ccb = (JComboBox) e.getSource();

    	if(ccb.getKeySelectionManager () instanceof ConnKeySelectionManager) {
    		if(((ConnKeySelectionManager)(ccb.getKeySelectionManager())).isKeyPress()) {
    			((ConnKeySelectionManager)(ccb.getKeySelectionManager())).resetKeyPress();
    		}
    		else {
    			//if the select is from the pop
    			ccb.hidePopup();
    		}
    	}
    	else { 
    		ccb.hidePopup();
    	}

    }
    

}
