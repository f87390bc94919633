/*
 * Adds a submenu to the grid's context menu, but only when that menu was opened from the keyboard;
 * the submenu gathers the items that the grid header's own context menu offers. One shared
 * instance is created lazily through getInstance.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.javatools.util.Pair;

public class HeaderMenu extends GridContextMenuItem {
	private static HeaderMenu _instance = null;
	public static final String _cmdHeaderMenu = "cmdHeaderMenu";
	public static final int _cmdIdHeaderMenu = Ide.findOrCreateCmdID(_cmdHeaderMenu);
	private IdeAction _actionHeaderMenu;

	private HeaderMenu()
	{
		initAction();
	}

	public static HeaderMenu getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new HeaderMenu();
		}
		return _instance;
	}

	private void initAction() 
	{
		if (_actionHeaderMenu == null) 
		{
			_actionHeaderMenu = createAction(HeaderMenu._cmdIdHeaderMenu,
					Messages.getString("HeaderMenu.0"), null);
		}
	}

	@Override
	protected boolean canShow(ContextMenu menu) 
	{
		if ( UIUtils.isKeyboardPopup( menu.getContext() ) )
		{
			return true;
		}

		return false;
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) 
	{
		menu.addSeparator();

		final JMenu jmenu = menu.createMenu(
				Messages.getString("HeaderMenu.0"), MenuConstants.WEIGHT_ADDITIONAL_MENU);

		jmenu.setSelected(false);

		// Each listener is stored as the second element of a Pair; only GridHeaderContextMenuItem
		// listeners that return non-null items contribute.
		for (Pair el : (List<Pair>) (List) _table.getHeaderContextMenu().getContextMenuListeners()) 
		{
			final ContextMenuListener headerContextMenuItem = (ContextMenuListener) el.getSecond();
			if (headerContextMenuItem instanceof GridHeaderContextMenuItem) 
			{
				final JMenuItem[] jMenuItems = ((GridHeaderContextMenuItem) headerContextMenuItem).getJMenuItems(menu);
				
				if (jMenuItems != null) 
				{
					((GridHeaderContextMenuItem) headerContextMenuItem).setTableFromContext(menu.getContext());
					for (JMenuItem jMenuItem : jMenuItems) 
					{
						jmenu.add(jMenuItem);
					}
				}
			}
		}

		menu.add(jmenu);
	}
}
