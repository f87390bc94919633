/*
 * Three radio buttons set the cache group type, and each click tells the shared dialog through
 * cgTypeChanged and then nudges the owner. A check box shows or hides the autorefresh fields and
 * also nudges the owner. The check box and the four autorefresh controls are added to _textValues.
 * getSql builds the autorefresh clause without looking at the check box; isAutorefresh reports it
 * separately.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JComponent;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.TTJPanel;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The attributes of a user managed cache group: its tables are all read only, all propagated, or
 * each as its table attributes say; and whether it is autorefreshed (then with the autorefresh
 * mode, interval and state).
 */
public final class UMPanel extends DialogBase {
	private static final long serialVersionUID = 1L;

	private final CGCCGPanel _owner;
	/**
	 * The field starts as table by table, which matches the radio group's default index 2.
	 */
	private int _type = CGCCGPanel.CG_TYPE_UM_VAR;
	private JCheckBox _autorefresh;
	private TTJPanel _afPanel;
	private JComboBox<String> _mode;
	private JTextField _interval;
	private JComboBox<String> _unit;
	private JComboBox<String> _state;

	public UMPanel(DBObject dbObject, String mode, List<JComponent> textValues, CGCCGPanel owner) {
		super(dbObject, mode, "UMPanel", textValues);
		_owner = owner;
		init();
	}

	private void init() {
		setLayout(gridbag);
		// This order must match the button labels: read only, propagate, table by table.
		final int[] types = { CGCCGPanel.CG_TYPE_UM_RO, CGCCGPanel.CG_TYPE_UM_PA, CGCCGPanel.CG_TYPE_UM_VAR };
		ActionListener[] listeners = new ActionListener[types.length];
		for (int i = 0; i < types.length; i++) {
			// A final copy per iteration lets each listener keep its own type.
			final int type = types[i];
			listeners[i] = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					_type = type;
					// The dialog hears first and the owner is nudged second, on every click, even
					// a repeat of the current choice.
					CGCPanel.theDialog.cgTypeChanged();
					_owner.nudgeTheDialog();
				}
			};
		}
		addRow(Messages.getString("UMPanel.tables"), TTDialog.createRadioButtonGroup(new String[] {
				Messages.getString("UMPanel.readOnly"), Messages.getString("UMPanel.propagate"), Messages.getString("UMPanel.tableByTable") }, 2, listeners, true));
		_autorefresh = new JCheckBox(Messages.getString("UMPanel.autorefresh"), false);
		// Controls join _textValues in this order: check box, mode, interval, unit, state.
		_textValues.add(_autorefresh);
		_afPanel = new TTJPanel();
		_mode = new JComboBox<String>(new String[] { "INCREMENTAL", "FULL" });
		// The defaults are interval 5 with MINUTES, the first unit listed.
		_interval = new JTextField("5", 8);
		_unit = new JComboBox<String>(new String[] { "MINUTES", "SECONDS", "MILLISECONDS" });
		_state = new JComboBox<String>(new String[] { "PAUSED", "ON", "OFF" });
		_textValues.add(_mode);
		_textValues.add(_interval);
		_textValues.add(_unit);
		_textValues.add(_state);
		_afPanel.addRow(Messages.getString("CGAutorefreshPanel.mode"), _mode);
		_afPanel.addRow(Messages.getString("CGAutorefreshPanel.refreshInterval"), _interval);
		_afPanel.addRow("", _unit);
		_afPanel.addRow(Messages.getString("CGAutorefreshPanel.refreshState"), _state);
		// The panel is hidden to match the unticked check box.
		_afPanel.setVisible(false);
		_autorefresh.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				_afPanel.setVisible(_autorefresh.isSelected());
				// The owner is nudged on each toggle, whether the box is ticked or unticked.
				_owner.nudgeTheDialog();
			}
		});
		addRow(_autorefresh);
		addRow(_afPanel);
	}

	/** CG_TYPE_UM_RO, CG_TYPE_UM_PA or CG_TYPE_UM_VAR. */
	public int getCGType() {
		return _type;
	}

	public boolean isAutorefresh() {
		return _autorefresh.isSelected();
	}

	/** The interval is a whole number. */
	@Override
	public boolean validateValues() {
		// Only the interval is checked, and only when autorefresh is ticked; mode, unit and state
		// come from fixed lists.
		if (isAutorefresh() && !isInt(_interval)) {
			TTDialog.showError(Messages.getString("CGAutorefreshPanel.refreshIntervalCannotBeEmpty"));
			return false;
		}
		return true;
	}

	/** The autorefresh clause. */
	@Override
	public String getSql() {
		// The defaults give " AUTOREFRESH MODE INCREMENTAL INTERVAL 5 MINUTES\n STATE PAUSED\n".
		return " AUTOREFRESH MODE " + _mode.getSelectedItem() + " INTERVAL " + _interval.getText().trim() + " " + _unit.getSelectedItem()
				+ "\n STATE " + _state.getSelectedItem() + "\n";
	}
}
