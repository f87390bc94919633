/*
 * Menu action that opens the TimesTen statistics configuration dialog for the selected database
 * object. It pairs a TTStatsConfigurationPanel with a TTDialog that carries the title, help topic
 * id, result message and the object action's post-process callback.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class TTStatsConfiguration extends AbstractMenuAction {
	private String parm = new String();
	
	public void launch() {
		DBObject dbObject = getDBObject();
		ObjectActionController.ObjectActionPostProcess postProcess = ObjectActionController.getPostProcessCallback(getObjectAction(), dbObject);
		setBlockOACRefresh(true);
		TTStatsConfigurationPanel ttStatsPanel = new TTStatsConfigurationPanel(dbObject);
		// The dialog instance is not kept by this action.
		new TTDialog(dbObject, ttStatsPanel, Messages.getString("TimesTenStatistics.statisticsConfigPaneTitle"), 
    			"f1_ott_performance_metrics_configuration_html", 			 
    			Messages.getString("TimesTenStatistics.statisticsConfigPaneResult"),
    			postProcess);	
	}
}
