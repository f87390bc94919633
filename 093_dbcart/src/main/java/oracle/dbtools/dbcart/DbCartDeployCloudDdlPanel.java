package oracle.dbtools.dbcart;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The DDL options of a cart's deploy to a cloud database: whether DDL is deployed, and whether
 * the target's objects are replaced (dropped first) or kept; storage may be left out.
 */
public class DbCartDeployCloudDdlPanel {
	private final JCheckBox _ddl = new JCheckBox(DbCartAddinArb.getString("COPY_DDL_OPTION"));
	private final JRadioButton _doNotReplace = new JRadioButton(DbCartAddinArb.getString("DO_NOT_REPLACE_DEST"), true);
	private final JRadioButton _replace = new JRadioButton(DbCartAddinArb.getString("DO_REPLACE_DEST"));
	private final JCheckBox _ignoreStorage = new JCheckBox("Ignore Storage");
	private boolean _allowDisable = true;

	public DbCartDeployCloudDdlPanel() {
		ButtonGroup group = new ButtonGroup();
		group.add(_doNotReplace);
		group.add(_replace);
		_ddl.setSelected(true);
		_ddl.addActionListener(e -> enableOptions(_ddl.isSelected()));
	}

	/** Whether the options may be turned off (by the DDL box or enableOptions). */
	public void allowDisable(boolean allow) {
		_allowDisable = allow;
	}

	public void showDDLCheckBox(boolean show) {
		_ddl.setVisible(show);
	}

	public void showIgnoreStorage(boolean show) {
		_ignoreStorage.setVisible(show);
	}

	public JPanel getPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 2));
		panel.setOpaque(false);
		panel.add(_ddl);
		panel.add(_doNotReplace);
		panel.add(_replace);
		panel.add(_ignoreStorage);
		return panel;
	}

	public void enableOptions(boolean enable) {
		boolean on = enable || !_allowDisable;
		_doNotReplace.setEnabled(on);
		_replace.setEnabled(on);
		_ignoreStorage.setEnabled(on);
	}

	/** Whether the target's objects are replaced (dropped first). */
	public boolean getDoReplaceDest() {
		return _replace.isSelected();
	}

	public void setDoReplaceDest(boolean replace) {
		(replace ? _replace : _doNotReplace).setSelected(true);
	}
}
