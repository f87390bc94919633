/*
 * Menu action that opens the TimesTen dialog for dropping statistics snapshots on the selected
 * database object. It combines a TTStatsDropSnapshotsPanel with a TTDialog that supplies the
 * title, help topic id, result message and the object action's post-process callback. The dialog
 * instance is not kept.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public class TTStatsDropSnapshots  extends AbstractMenuAction {

	public void launch() {
		DBObject dbObject = getDBObject();
		ObjectActionController.ObjectActionPostProcess postProcess = ObjectActionController.getPostProcessCallback(getObjectAction(), dbObject);
		setBlockOACRefresh(true);
		TTStatsDropSnapshotsPanel ttStatsPanel = new TTStatsDropSnapshotsPanel(dbObject);
		new TTDialog(dbObject, ttStatsPanel, Messages.getString("TimesTenStatistics.dropSnapshotPaneTitle"), 
				"f1_ott_performance_metric_drop_snapshot_html", 			 
				Messages.getString("TimesTenStatistics.dropSnapshotPaneResult"),
				postProcess);
	}
}
