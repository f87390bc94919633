/*
 * Prompt tab for the table-size action. It shows the owner and table name as read-only fields,
 * plus a checkbox. From these it builds a ttComputeTabSizes call and pushes it into the shared SQL
 * panel, once at construction and again on every checkbox change. As a result, the SQL tab always
 * reflects the current checkbox setting.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.computesize;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;

public class ComputeTableSizePanel extends JPanel {
	private JCheckBox _count_lines;
	private JLabel _owner;
	private JLabel _table;
	private JLabel _countText;
	private JTextField _ownerField;
	private JTextField _tableField;
	/**
	 * The two templates differ only in the second argument, which is 1 when the checkbox is
	 * selected and 0 when it is not.
	 */
	private final String COMPUTE_SIZE_ENABLE_LINES = "call ttComputeTabSizes('#owner#.#table#',1);";
	private final String COMPUTE_SIZE_NO_LINES = "call ttComputeTabSizes('#owner#.#table#',0);";
	private ComputeSizeSQLPanel _sqlPanel;

	public ComputeTableSizePanel(DBObject dbObject, ComputeSizeSQLPanel sqlPanel) {
		_sqlPanel = sqlPanel;
		_owner = new JLabel(Messages.getString("TimesTen.common.owner"));
		_table = new JLabel(Messages.getString("TimesTen.common.name"));
		_countText = new JLabel(
				Messages.getString("ComputeTableSize.alsoCountOfLineSizes"));
		_ownerField = new JTextField(dbObject.getSchemaName(), 30);
		_tableField = new JTextField(dbObject.getObjectName(), 30);
		_ownerField.setEditable(false);
		_tableField.setEditable(false);
		_count_lines = new JCheckBox();
		// Selected by default, so the initial statement uses the ',1' form.
		_count_lines.setSelected(true);
		setLayout(new GridBagLayout());
		Insets insets = new Insets(2, 2, 2, 2);
		add(_owner, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		add(_ownerField, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		add(_table, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		add(_tableField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		add(_countText, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		add(_count_lines, new GridBagConstraints(1, 2, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				insets, 0, 0));
		// The fields and checkbox are fully set up at this point, so the first statement can be
		// generated.
		_sqlPanel.setSQLText(getSql());
		// A ChangeListener fires on every button-model change, including rollover and press events
		// that leave the selection as it was. Each such event simply regenerates the same text.
		_count_lines.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				_sqlPanel.setSQLText(getSql());
			}
		});
	}

	/**
	 * Placeholders are replaced with the field text as it stands. For example, owner HR and table
	 * EMP with the box checked give call ttComputeTabSizes('HR.EMP',1);
	 */
	private String getSql() {
		if (_count_lines.isSelected()) {
			return COMPUTE_SIZE_ENABLE_LINES
					.replace("#owner#", _ownerField.getText())
					.replace("#table#", _tableField.getText());
		} else {
			return COMPUTE_SIZE_NO_LINES
					.replace("#owner#", _ownerField.getText())
					.replace("#table#", _tableField.getText());
		}
	}
}
