/*
 * Dockable IDE window that hosts the DBMS output pane and exposes its toolbar, controller and help
 * topic. getGUI fetches the pane for this dockable and initialises it, and only then is the field
 * set, so getToolbar and getPane return or dereference null if called before getGUI.
 */
package oracle.dbtools.worksheet.commands.dbmsoutput;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;

public class DbmsOutputDockable extends RDockableWindow {
	public static final String VIEW_TYPE = "DBMS_OUTPUT_DOCKABLE_VIEW_TYPE";
	public static final String VIEW_ID = "DBMS_OUTPUT_DOCKABLE_VIEW_ID";
	public static final String COMMAND_ID = "DbmsOutputDockableCmdId";

	private AbstractOutputPane _dbmsOutputPane;
	private DbmsOutputController _dbmsController = new DbmsOutputController();

	DbmsOutputDockable() {
		super(getViewId());
	}

	public String getTabName() {
		return Messages.getString("DbmsOutputDockable.2");
	}

	 public String getTitleName(){
		return Messages.getString("DbmsOutputDockable.3"); 
	}

	/**
	 * Joins the type and id with a dot; the factory builds its default ViewId from the same
	 * string.
	 */
	static String getViewId() {
		return VIEW_TYPE + "." + VIEW_ID;
	}

	public java.awt.Component getGUI() {
		// init is guarded inside the pane, so repeated getGUI calls do not rebuild its toolbar or
		// tabs.
		DbmsOutputPane.getInstance(this).init();
		_dbmsOutputPane = DbmsOutputPane.getInstance(this);
		return _dbmsOutputPane;
	}

	/**
	 * Returns the dockable's tab's icon.
	 */
	@Override
	public Icon getTabIcon() {
		return RaptorImagesArb.getIcon("DBMS_OUTPUT");

	}

	/**
	 * Get the dockable's toolbar
	 */
	public Toolbar getToolbar() {
		return _dbmsOutputPane._toolbar;
	}

	public Controller getController() {
		return _dbmsController;
	}

	public AbstractOutputPane getPane() {
		return _dbmsOutputPane;
	}
	
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_dbdbmsoutputwindow_html");
	}
	
	/**
	 * Controller that claims no commands: handleEvent and update both return false for every
	 * action.
	 */
	static class SController implements Controller {
		public boolean handleEvent(IdeAction ide, Context context) {
			return false;
		}

		public boolean update(IdeAction ide, Context context) {
			return false;
		}
	}
}
