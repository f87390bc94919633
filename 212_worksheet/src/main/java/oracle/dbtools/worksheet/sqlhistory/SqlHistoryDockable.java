/*
 * Dockable window for the SQL history view: it supplies the tab and title strings, the icon and
 * the help topic, and takes its content and toolbar from the singleton SqlHistoryPanel. Its view
 * id, "SQLHISTORY_VIEW_TYPE.SQLHISTORY_VIEW_ID", is the same one the factory gives as its default
 * view id.
 */
package oracle.dbtools.worksheet.sqlhistory;

import java.awt.Component;

import javax.swing.Icon;

import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;

public class SqlHistoryDockable extends RDockableWindow {

	public static final String	VIEW_TYPE	= "SQLHISTORY_VIEW_TYPE";
	public static final	String	VIEW_ID		= "SQLHISTORY_VIEW_ID";
	
	/**
	 * Package-private, so instances come from SqlHistoryDockableFactory.
	 */
	SqlHistoryDockable(){
		super(SqlHistoryDockable.getViewId());
	}
	@Override
	public String getTabName() {
		return Messages.getString("SqlHistoryDockable.2"); //$NON-NLS-1$
	}

	@Override
	public String getTitleName() {
		return Messages.getString("SqlHistoryDockable.3"); //$NON-NLS-1$
	}
	public static String getViewId(){
		return VIEW_TYPE + '.' + VIEW_ID;
	}
	public Component getGUI() {
		// Going through SqlEditorHistory.getInstance runs the legacy-history migration check
		// before the panel is first shown.
		return SqlEditorHistory.getInstance().getHistoryPanel();
	}

	@Override
	public Icon getTabIcon( ) {
	    		return OracleIcons.getIcon("history.png");  //$NON-NLS-1$
	}

	/**
	 * SqlHistoryPanel.getInstance builds the whole panel if it does not exist yet, so asking for
	 * the toolbar alone creates the GUI.
	 */
	public Toolbar getToolbar( ) {
		return SqlHistoryPanel.getInstance().getToolbar();
	}

	
	public HelpInfo getHelpInfo( ) {
		HelpInfo help = new HelpInfo("f1_dbsqlhistory_html");
		return help;
	}
	@Override
	public void updateVisibleActions(UpdateMessage m) {
		super.updateVisibleActions(m);

	}
}
