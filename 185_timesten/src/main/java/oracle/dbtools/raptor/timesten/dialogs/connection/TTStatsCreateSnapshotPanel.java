/*
 * Panel offering a choice of TT_STATS capture level and producing the anonymous block that
 * captures a snapshot at that level. The last level used is stored per connection in
 * X10ConnectionProperties. It is read back when the GUI is built and written when values are
 * validated.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.connection.X10ConnectionProperties;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.DBObject;

public class TTStatsCreateSnapshotPanel extends DialogBase {
	private static final String _captureLevels[] = new String[] {"TYPICAL","NONE","BASIC","ALL"};
    
	private static final String LAST_SNAPSHOT_LEVEL = "TTStatsCreateSnapshotPanel.lastLeveSelected";
	private JComboBox<String> _captureLevelComboBox;
	private JLabel _captureLevelLabel;
	private String _captureLevel = "TYPICAL";

	 final private static String _createSnapshotSQL = "begin \n " +
			 					":newsnapshot_id := TT_STATS.CAPTURE_SNAPSHOT(:captureLevel); \n " +
			 					"end;"; 
	 
	protected TTStatsCreateSnapshotPanel( DBObject dbObject) {
		super(dbObject, null, "TTStatsCreateSnapshotPanel");
	}
	
	@Override
	protected void initGUI() {
        _captureLevelLabel = new JLabel(Messages.getString("TimesTenStatistics.captureLevel"));
        _captureLevelComboBox = new JComboBox<String> (_captureLevels);
        // Restores the level saved by an earlier validateValues for this connection; with none
        // saved, TYPICAL, the first entry, is selected.
        String lastLevel = X10ConnectionProperties.getTheInstance().getProperty(_conn, LAST_SNAPSHOT_LEVEL);
        if (lastLevel != null) {
        	_captureLevelComboBox.setSelectedItem(lastLevel);
        } else {
        	_captureLevelComboBox.setSelectedIndex(0);
        }
        _captureLevel = _captureLevelComboBox.getSelectedItem().toString();
        _captureLevelComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_captureLevel = _captureLevelComboBox.getSelectedItem().toString();
			}
        });
        addRow(_captureLevelLabel, _captureLevelComboBox);
	}

	@Override
	public String getSql() {
		// Example: choosing BASIC gives "begin \n :newsnapshot_id :=
		// TT_STATS.CAPTURE_SNAPSHOT('BASIC'); \n end;", which leaves :newsnapshot_id as the out
		// bind that the snapshot action registers.
		return _createSnapshotSQL.replace(":captureLevel", "'" + _captureLevelComboBox.getSelectedItem().toString() + "'");
	}
	
	@Override
	public boolean validateValues() {
		
        // The choice is saved before the base validation runs, so it is remembered even if that
        // validation fails.
        X10ConnectionProperties.getTheInstance().addProperty(_conn, LAST_SNAPSHOT_LEVEL, _captureLevelComboBox.getSelectedItem().toString());
		
		return super.validateValues();
	}

	@Override
	public List<String> getValues() {
		List<String> values = new ArrayList<String>();
		// _captureLevel is kept in step with the combo box by the listener added in initGUI.
		values.add(_captureLevel);
		return values;
	}
}
