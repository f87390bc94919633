/*
 * Context-menu listener for the migration navigator that can supply an application-scan action.
 * The action is built once, and its controller routes only its own command id to applicationScan,
 * which opens the wizard on the selected node from the event thread. It does not claim the
 * navigator's default action.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

public class MigrateApplicationContextMenuListener implements ContextMenuListener {
	private static Logger LOGGER = Logger.getLogger(MigrateApplicationContextMenuListener.class.getName());
	
	
	public MigrateApplicationContextMenuListener() {
	}
		
	@Override
	public void menuWillShow(ContextMenu menu) {
		final Context con = menu.getContext();
		final Element elem[] =con.getSelection();
	}

	@Override
	public void menuWillHide(ContextMenu menu) {

	}

	@Override
	public boolean handleDefaultAction(Context context) {
		return false;
	}
	
	
	private IdeAction _applicationScanAction;
	/**
	 * The command id is found or registered by name once, when the class loads.
	 */
	private static final int APPLICATION_SCAN_CMD_ID=Ide.findOrCreateCmdID( "MigrationProject.ApplicationScan" );
	private IdeAction getApplicationScanAction(){
		if(null==_applicationScanAction){
			_applicationScanAction=
				IdeAction.get( APPLICATION_SCAN_CMD_ID,
						null,
						MigrationProjectNavigatorArb.getString("APPLICATION_SCAN_CMD"),
			             null,null, null, null, 
			             true );
			_applicationScanAction.addController( new Controller() {
				public boolean handleEvent( final IdeAction ideAction,
			            							final Context context ) {
					final int cmdId = ideAction.getCommandId();
					if(APPLICATION_SCAN_CMD_ID==cmdId){
						// Assumes the first selected element is a navigator CustomNode.
						CustomNode node = (CustomNode) context.getSelection()[0];
						applicationScan(node);
						return true;
					}
					return false;
				}
				public boolean update( final IdeAction ideAction,
			            							final Context context ) {
					final int cmdId = ideAction.getCommandId();
					if(APPLICATION_SCAN_CMD_ID==cmdId){
						// The action is enabled whenever its own command is queried.
						ideAction.setEnabled(true);
						return true;
					}
					return false;
				}
			} );
		}
		return _applicationScanAction;
	}
	
	private void applicationScan(final CustomNode node){
		// Opening through invokeLater lets the menu event finish before the modal wizard appears.
		SwingUtilities.invokeLater(new Runnable() {
			  public void run() {
			     AppScanWiz wiz = new AppScanWiz();
				 wiz.setNode(node);
				 wiz.launch();
			  }
			});
		
	}

	protected static void log(Throwable th){
		String msg= th.getMessage()+ " - "+th.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING,msg,th);
	}

}
