/*
 * Builds the form for a time-based aging policy and turns it into SQL: either a complete alter
 * table statement or, when the mode is "none", an AGING clause to embed in a larger statement.
 * initGUI fills the column list from the model's numbered timestamp-column keys and registers
 * widgets in _textValues. applicable screens the object beforehand, validateValues checks the
 * input before the SQL is read, and getSql maps the unit menus to keywords. In "none" mode the
 * column list and validation draw on the shared CGCPanel.theDialog.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.timesten.dialogs.cache.CGCColInfo;
import oracle.dbtools.raptor.timesten.dialogs.cache.CGCPanel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public final class AddAgingTBPanel extends DialogBase 
{
	private JComboBox gui_column;
	private JTextField gui_aging_state;
	private JFormattedTextField gui_lt;
	private JComboBox gui_lt_unit;
	private JFormattedTextField gui_cy;
	private JComboBox gui_cy_unit;


	/**
	 * Rejects models that carry a TYPE entry, and tables without a first timestamp column since
	 * time-based aging needs one; with no model it accepts.
	 */
	public boolean applicable(DBObject model)
	{
		if (_model != null)
		{	
			if(_model.get("TYPE") != null) {
				TTDialog.showError(MessageFormat.format(Messages.getString("AddAgingTBPanel.thisCommandOnlyAppliesTo"), THING));
				return false;
			}				

			if (_model.get("ALL TIMESTAMP COLS0") == null)
			{
				TTDialog.showError(MessageFormat.format(
					Messages.getString("AddAgingTBPanel.thisCommandReuqiresThatThe"), ROOT));
				return false;
			}
		}
		return true;
	}

	public AddAgingTBPanel(final DBObject model, final String which)
	{ super(model,which, "AddAgingTBPanel", "aging"); }

	public AddAgingTBPanel(final DBObject model, final String which, String mode)
	{ super(model,which, "AddAgingTBPanel", mode); }

	protected void initGUI()
	{
		setLayout(gridbag);
		// Owner and name rows appear only outside "none" mode, where a standalone statement
		// targets a named table.
		if (!_mode.equals("none"))
		{	addOwnerAndName(_dict);	}
	
		// Holds the aging state that getSql copies verbatim; the radio buttons below overwrite it
		// with on or off.
		gui_aging_state = new JTextField("ON");
		_textValues.add(gui_aging_state);

		final Container gui_aging_state_container = 
			TTDialog.createRadioButtonGroup(new String[] {Messages.getString("AgingInfo.on"),
				Messages.getString("AgingInfo.off")}, 0,
				new ActionListener[] 
				          {new ActionListener() 
							{ public void actionPerformed(final ActionEvent e) { gui_aging_state.setText("on"); }},
						new ActionListener() 
							{ public void actionPerformed(final ActionEvent e) { gui_aging_state.setText("off"); }}});
		

		// This placeholder survives only when there is no model; with a model the collected list
		// replaces it, even if that list is empty.
		String[] all_timestamp_cols = new String[]{Messages.getString("AddAgingTBPanel.noTimestampColumnsFound")};
		if (_model != null)
		{
			final List<String> list = new ArrayList<String>();
			// Collects ALL TIMESTAMP COLS0, COLS1 and so on until the first missing index, so a
			// gap ends the list: keys 0 and 1 present and 2 absent give two entries.
			for (int i = 0;; i++)
			{
				final String this_one = _model.get("ALL TIMESTAMP COLS" + i);
				if (this_one == null) { break; };
				list.add(this_one);
			}
			all_timestamp_cols = list.toArray(new String[list.size()]);
		}
		gui_column = TTDialog.createMenu(all_timestamp_cols);	
		_textValues.add(gui_column);

        final List<String> list = new ArrayList<String>();
        // Seconds is offered only when CGCPanel allows seconds-level aging; getSql shifts menu
        // indexes by the same test to keep them aligned with TIME_UNITS.
        if (CGCPanel.allowSecondsLevelTBAging(_dbObject))
        { list.add(Messages.getString("TimesTen.common.seconds")); }
        list.add(Messages.getString("TimesTen.common.minutes"));
        list.add(Messages.getString("TimesTen.common.hours"));
        list.add(Messages.getString("TimesTen.common.days"));
        final String[] gui_lt_units = list.toArray(new String[list.size()]);
		final JPanel gui_lt_and_unit = new JPanel(new GridLayout(1,2,1,0));

		String defaultLifetime = null;
		if (_model != null)
		{
			defaultLifetime =_model.get("LIFETIME");
		}

		final DecimalFormat lifetimeFormat = new DecimalFormat("#0");
		gui_lt = new JFormattedTextField(new NumberFormatter(lifetimeFormat));
		// Integer.parseInt throws if the model's LIFETIME is not a plain integer.
		if (defaultLifetime != null) {	gui_lt.setValue(Integer.parseInt(defaultLifetime)); };
		gui_lt_and_unit.add(gui_lt);
		_textValues.add(gui_lt);

		String defaultLTU = Messages.getString("TimesTen.common.minutes");
		if (_model != null)
		{
			// With a model, the default unit comes from LIFETIME UNIT and is null if that key is
			// absent.
			defaultLTU=_model.get("LIFETIME UNIT");
		}

		gui_lt_unit = TTDialog.createMenu(gui_lt_units, defaultLTU);
		gui_lt_and_unit.add(gui_lt_unit);
		_textValues.add(gui_lt_unit);

		final JPanel gui_cy_and_unit = new JPanel(new GridLayout(1,2,1,0));
		DecimalFormat cycleFormat = new DecimalFormat("#0");
		gui_cy = new JFormattedTextField(new NumberFormatter(cycleFormat));
		// The cycle defaults to 5 whatever the model holds.
		gui_cy.setValue(5);
		gui_cy_and_unit.add(gui_cy);		
		_textValues.add(gui_cy);

		String defaultCU = Messages.getString("TimesTen.common.minutes");
		if (_model != null)
		{
			defaultCU=_model.get("CYCLE UNIT");
		}
		gui_cy_unit = TTDialog.createMenu(gui_lt_units, defaultCU);
		gui_cy_and_unit.add(gui_cy_unit);


		// Outside "none" mode the on/off buttons come first with a label; in "none" mode they go
		// last without one.
		if (!_mode.startsWith("none"))
		{	addRow(Messages.getString("AgingInfo.timeBasedAging"),gui_aging_state_container);}
		
		addRow(Messages.getString("AgingInfo.column"),gui_column);
		addRow(Messages.getString("AgingInfo.lifeTime"),gui_lt_and_unit);
		addRow(Messages.getString("AgingInfo.cycle"),gui_cy_and_unit);

		if (_mode.startsWith("none"))
		{	addRow(gui_aging_state_container);	}
		setSize(getPreferredSize());
		setMaximumSize(getPreferredSize());
		setBackground(UIManager.getColor("EWTDialog.background"));
	}

	/**
	 * Refills the column menu from the timestamp columns that CGCPanel.theDialog currently
	 * reports, and does so only when _mode is the "none" string.
	 */
	public void fixMenuAgingTB()
	{
		if (_mode != "none")
		{
			return;
		}
	    gui_column.removeAllItems();
		Iterator itr = CGCPanel.theDialog.getTimestampCols();
		while (itr.hasNext())
		{
			String item = itr.next().toString();
			gui_column.addItem(item);
		}
	}

	public String getSql()
	{
		final boolean fullsql = _mode == "none";

		final String[] TIME_UNITS =  new String[] {"seconds", "minutes", "hours", "days"} ;
		final String col = gui_column.getSelectedItem().toString();
		final String lt = gui_lt.getText().trim();
		// Menu index plus an offset gives the keyword. With seconds allowed, index 0 is seconds.
		// Without seconds the menu starts at minutes, so index 0 plus 1 gives TIME_UNITS[1],
		// minutes.
		final String ltu = TIME_UNITS[gui_lt_unit.getSelectedIndex() + ((CGCPanel.allowSecondsLevelTBAging(_dbObject)) ? 0 : 1) ] ;				
		final String cy = gui_cy.getText().trim();
		final String cyu = TIME_UNITS[gui_cy_unit.getSelectedIndex() + ((CGCPanel.allowSecondsLevelTBAging(_dbObject)) ? 0 : 1) ] ;
		final String gas = gui_aging_state.getText().trim();

		// In "none" mode this yields, for example, AGING USE "TS" LIFETIME 3 days CYCLE 5 minutes
		// on. Otherwise it yields an alter table statement on _rootTableFullname built from the
		// same parts.
		return String.format(
				(fullsql ? "\n  AGING USE \"%s\" LIFETIME %s %s CYCLE %s %s %s" : 
					"alter table " + _rootTableFullname + "\n    add aging use \"%s\" lifetime %s %s\n    cycle %s %s\n    %s"), 
				col, lt, ltu, cy, cyu, gas);
	}

	public boolean validateValues()
	{
	    final StringBuffer err = new StringBuffer(128);

	    // Column checks against the root table in CGCPanel.theDialog run only when creating, that
	    // is in "none" mode, and only once the lifetime is non-blank.
	    boolean create_mode = _mode == "none";

		if (gui_lt.getText().trim().length() == 0)
		{
			err.append(Messages.getString("AddAgingTBPanel.lifeTimeCannotBeBlankForTimebasedAging"));
		}
		else if (create_mode)
		{
			final String col = (String) gui_column.getSelectedItem();
			final CGCColInfo col_info = CGCPanel.theDialog.getRootTable().getCol(col);
			final String col_desc = "Time-based aging column " + col;

			// A column that is missing from the root table's column info is reported as not
			// specified.
			if (col == null || col_info == null)
			{
				err.append(col_desc + " must be specified.");
			}	
			else if (! col_info.getCached())
			{
				err.append(col_desc + " must be selected for caching. "  
						+ "\n\n" + "(Check box for the column must indicate that the column is cached.)");
			}
			else if (col_info.getNullable())
			{
				err.append(col_desc + " cannot be nullable. "
						+ "\n\n" + "(Check box for the column must not indicate that the column allows null.)");
			}			
		}
		
		// Collected messages are shown together in one error dialog, and in that case no defaults
		// are applied.
		if (err.length() > 0)
		{
			MessageDialog.error(
					AddAgingTBPanel.this,
	                err.toString(),
	    			Messages.getString("TimesTen.common.error"),
					null);
			return false;
		}
		else
		{ 
			// After validation passes, a blank cycle is filled with 5 and the first unit entry, so
			// getSql never reads an empty cycle.
			if (gui_cy.getText().trim().length() == 0)
			{
				gui_cy.setText("5");
				gui_cy_unit.setSelectedIndex(0);
			}
		}
		return true;
	}
}
