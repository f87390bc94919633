/*
 * Offers a grid context-menu action that opens one record in a dialog: the row under the mouse, or
 * else the selected row. The dialog's tool bar carries first, previous, next and last buttons. One
 * shared instance holds five IDE actions: the opening action and the four navigation actions. The
 * row is captured when the menu is built and read when the opening action runs. The navigation
 * actions work on the panel left by the most recent opening action. canShow and update accept
 * every case.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.images.BaseRaptorImages;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

public class SingleRecordView extends GridContextMenuItem {

	private static String _nextCmdName = "GRID_SINGLE_VIEW_NEXT";
	private static int _nextCmdId = Ide.findOrCreateCmdID(_nextCmdName);
	private IdeAction _nextCmdAction = null;
	private static String _prevCmdName = "GRID_SINGLE_VIEW_PREV";
	private static int _prevCmdId = Ide.findOrCreateCmdID(_prevCmdName);
	private IdeAction _prevCmdAction = null;
	private static String _startCmdName = "GRID_SINGLE_VIEW_START";
	private static int _startCmdId = Ide.findOrCreateCmdID(_startCmdName);
	private IdeAction _startCmdAction = null;
	private static String _lastCmdName = "GRID_SINGLE_VIEW_LAST";
	private static int _lastCmdId = Ide.findOrCreateCmdID(_lastCmdName);
	private IdeAction _lastCmdAction = null;

	private static String _cmdName = "GRID_SINGLE_RECORD_VIEW";
	private static int _SRVcmdId = Ide.findOrCreateCmdID(_cmdName);
	private IdeAction _SRVaction = null;
	
	private JMenuItem _menuItem = null;
	/**
	 * Row index chosen in createAndShowMenu and read in handleEvent; it is -1 when no row lies
	 * under the point or none is selected.
	 */
	private int _currRow;
	/**
	 * Panel of the most recent dialog, kept so the navigation commands can reach it.
	 */
	private SingleRecordViewPanel _panel;
	protected int h = 200,w = 200;

	private static SingleRecordView	  _instance = null;
	
	private SingleRecordView()
	{
		initActions();
	}
	
	public static SingleRecordView getInstance()
	{
		if (_instance == null) 
			_instance = new SingleRecordView();
		
		return _instance;		
	}
	   
	protected boolean canShow(oracle.ide.controller.ContextMenu menu)
	{
		return true;
	}
	
	protected void createAndShowMenu(oracle.ide.controller.ContextMenu menu)
	{
		menu.add(menu.createMenuItem(_SRVaction));
		
		// The clicked row, or the selected row when the menu was not opened by a mouse event, is
		// remembered for when the action runs.
		if (!(menu.getContext().getEvent() instanceof MouseEvent)) {
			_currRow = _table.getSelectedRow();
			return;
		}
		MouseEvent event = (MouseEvent)menu.getContext().getEvent();
		Point p = event.getPoint();
		_currRow = _table.rowAtPoint(p);
	}
	
	public boolean handleEvent(IdeAction action, Context context) {
		int cmdId = action.getCommandId();

		if (_SRVcmdId == cmdId) 
		{
			// create the panel
			_panel = new SingleRecordViewPanel(_table, _currRow);
			
			// add the actions to the panel's tool bar
			_panel.getToolBar().add(_startCmdAction).setFocusable(true);
			
			_panel.getToolBar().add(_prevCmdAction).setFocusable(true);
			
			_panel.getToolBar().add(_nextCmdAction).setFocusable(true);
			
			_panel.getToolBar().add(_lastCmdAction).setFocusable(true);

			_panel.print(_panel.getGraphics());

			// don't make panel larger than the maximum possible size on screen
			int maxDlgHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
			int maxDlgWidth = Toolkit.getDefaultToolkit().getScreenSize().width;

			Dimension panelSize = _panel.getPreferredSize();			
			int panelHeight = panelSize.height;
			int panelWidth = panelSize.width;
			
			// If the preferred size plus a 150-pixel margin exceeds the screen in either
			// direction, the height becomes the screen height minus 500. The width becomes the
			// screen width minus 500 only when the width itself overflowed; e.g. on a 1920x1080
			// screen a 600x1000 panel becomes 600x580.
			if (	panelHeight + 150 > maxDlgHeight ||
					panelWidth + 150 > maxDlgWidth	)
			{
				int height = maxDlgHeight - 500;
				int width = panelWidth + 150 > maxDlgWidth ? 
				        maxDlgWidth - 500 : 
				        panelWidth;
				 
				panelSize.setSize( width, height ); 
				
				_panel.setSize(panelSize);
				_panel.setPreferredSize(panelSize);
			}
			
			// Saves the record only for the "apply" command; every button then closes the dialog.
			ActionListener l = new ActionListener() 	{
				public void actionPerformed(ActionEvent ae)	{
					if ("apply".equals(ae.getActionCommand())) {
						_panel.save();
					}

					((JEWTDialog) ae.getSource()).closeDialog(true);
				}
			};
	        	
			// an editable table also gets the apply button
			int buttons = 6;
			if (_table.isEditable())
				buttons += 8;
			
			UIUtils.showPanelAsDialog(_panel, 
									Messages.getString("SingleRecordView.0"), 
									l, 
									buttons,
									true);
				
			// Called once showPanelAsDialog returns, detaching the panel's task listener.
			_panel.removeTaskListener();

			return true;
		}
		
		// The navigation branches use _panel from the opening branch above.
		if (_startCmdId == cmdId) 
		{
			_panel.first();
			
			return true;
		}
		
		if (_prevCmdId == cmdId) 
		{
			_panel.prev();
			
			return true;
		}
		
		if (_nextCmdId == cmdId) 
		{
			_panel.next();
			
			return true;
		}
	
		if (_lastCmdId == cmdId) 
		{
			_panel.last();
			
			return true;
		}
	
		return false;
	}


	/**
	 * Leaves every action's enabled state unchanged.
	 */
	public boolean update(final IdeAction action, final Context context) {
		
		return true;
	}
	
	/**
	 * Each action is created only while still null; the opening action has no icon, and the four
	 * navigation actions get tool bar icons.
	 */
	private void initActions()
	{
		if( _SRVaction == null ) 
		{
			_SRVaction = createAction(_SRVcmdId,
										Messages.getString("SingleRecordView.0"), 
										null);
		}
		
		if (_startCmdAction == null) 
		{
			_startCmdAction = createAction(_startCmdId,
											Messages.getString("SingleRecordView.1"), 
											BaseRaptorImages.getIcon("FIRST_ENA"));
		}
		
		if (_prevCmdAction == null) 
		{
			_prevCmdAction = createAction(_prevCmdId,
										Messages.getString("SingleRecordView.3"), 
										BaseRaptorImages.getIcon("PREV_ENA"));
		}
		
		if (_nextCmdAction == null) 
		{
			_nextCmdAction = createAction(_nextCmdId,
										Messages.getString("SingleRecordView.5"), 
										BaseRaptorImages.getIcon("NEXT_ENA"));
		}

		if (_lastCmdAction == null) 
		{
			_lastCmdAction = createAction(_lastCmdId,
										Messages.getString("SingleRecordView.7"), 
										BaseRaptorImages.getIcon("LAST_ENA"));
		}
	}
}
