package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import oracle.bali.share.nls.StringUtils;

/**
 * An override of JMenuItem to control the JPopupMenu's closing behavior
 * when the ESC key is pressed.  By default, the JPopupMenu
 * closes when the ESC key is pressed.  We need the popup menu to close 
 * only if it's open, and not otherwise.
 */
public class ClosableEscMenuItem extends JMenuItem
{
    // the popup menu to which this menu item belongs
    private JPopupMenu itemMenu;
    
    /**
     * The label may carry a mnemonic marker; it is stripped for display and applied as the
     * mnemonic key instead.
     */
    public ClosableEscMenuItem(String label, JPopupMenu menu)
    {
        // get the label text without the mnemonic inserted into it
        super(StringUtils.stripMnemonic(label));
        
        // need to set the mnemonic for the string
        setMnemonic(StringUtils.getMnemonicKeyCode(label));
        this.itemMenu = menu;
    }

    @Override
    public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) 
    {
        // ESC closes only this item's popup and consumes the key, so it does not reach other
        // handlers; any other key, or ESC with the popup hidden, gets the default handling.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE && itemMenu.isVisible())
        {
            // if the menu is open, close it and consume the event
            // so that the menu "all the way" closes
            itemMenu.setVisible(false);
            e.consume();
        }
        else
        {
            super.processKeyEvent(e, path, manager);
        }
    }

}
