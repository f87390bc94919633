package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import oracle.bali.share.nls.StringUtils;

/**
 * Menu item whose Escape key hides its owning popup instead of going through the normal menu
 * handling.
 */
public class ClosableEscMenuItem extends JMenuItem {

	private JPopupMenu itemMenu;

	/**
	 * Constructs a ClosableEscMenuItem with the specified text and a JPopupMenu.
	 * The text becomes the label of the menu item and JPopupMenu becomes the container
	 * of the menu item. Set the &amp; character to define the label mnemonic.
	 * 
	 * @param text label of the menu item
	 * @param popup the container of the menu item
	 */
	@SuppressWarnings("deprecation")
	public ClosableEscMenuItem(String text, JPopupMenu popup) {
		// The label may carry a mnemonic marker; it is stripped from the text and set as the
		// mnemonic key.
		super(StringUtils.stripMnemonic(text));
		setMnemonic(StringUtils.getMnemonicKeyCode(text));

		itemMenu = popup;
	}

	/** 
	 * Handles key events so that pressing the ESC key closes the visible menu.
	 * 
	 * @param iKeyEvent the key event; consumed when it closes the menu
	 * @param iElems the selected menu path
	 * @param iMsm the menu selection manager
	 */
	@SuppressWarnings("deprecation")
	public void processKeyEvent(KeyEvent iKeyEvent, MenuElement iElems[], MenuSelectionManager iMsm) {
		if (iKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// The event is consumed only when the popup was visible; otherwise Escape follows the
			// default behaviour.
			if (itemMenu.isVisible()) {
				itemMenu.setVisible(false);
				iKeyEvent.consume();
			} else {
				super.processKeyEvent(iKeyEvent, iElems, iMsm);
			}
		} else {
			super.processKeyEvent(iKeyEvent, iElems, iMsm);
		}
	}

}
