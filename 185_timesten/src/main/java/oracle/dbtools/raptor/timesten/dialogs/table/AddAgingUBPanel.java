/*
 * Builds the on/off form for usage-based LRU aging and turns the choice into SQL. initGUI shows
 * the current LRU thresholds fetched through AgingInfo. getSql emits either an AGING LRU clause in
 * "none" mode or a full alter table statement on the root table. applicable checks the object
 * first: it refuses models that carry a TYPE entry, and for tables it refuses those flagged by
 * CacheInfo.tableIsPartOfARCG or tableIsNonRootCG.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.AgingInfo;
import oracle.dbtools.raptor.timesten.CacheInfo;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public final class AddAgingUBPanel extends DialogBase
{
	private JTextField gui_aging_state;

    public boolean applicable(final DBObject model)
    {
        if (_model != null)
        {
        	if (_model.get("TYPE") != null) {
    			TTDialog.showError(MessageFormat.format(Messages.getString("AddAgingUBPanel.thisCommandOnlyAppliesTo"),THING));
        		return false;
        	}

        	if (is_table)
        	{
        		if (CacheInfo.tableIsPartOfARCG(model)) {
        			TTDialog.showError(Messages.getString("AddAgingUBPanel.thisCommandCannotBeAppliedTothisTale"));
        			return false;
        		}
        		
        		if (CacheInfo.tableIsNonRootCG(model)) {
        			TTDialog.showError(Messages.getString("AddAgingUBPanel.thisCommandCannotBeAppliedTothisTaleNonRoot"));
        			return false;
        		}
        	}
        }
        return true;
    }

	public AddAgingUBPanel(final DBObject model, final String which)
	{ super(model,which, "AddAgingUBPanel", "aging"); }

	public AddAgingUBPanel(final DBObject model, final String which, String mode)
	{ super(model,which, "AddAgingUBPanel", mode); }

	protected void initGUI()
	{
		setLayout(gridbag);
		if (!_mode.equals("none"))
		{
			addOwnerAndName(_dict);
		}

		// Starts at on, matching the radio group's initial selection at index 0, and holds the
		// text getSql emits.
		gui_aging_state = new JTextField("on");
		_textValues.add(gui_aging_state);

		final Container gui_aging_state_container = 
			TTDialog.createRadioButtonGroup(new String[] {Messages.getString("TimesTen.common.on"), 
															Messages.getString("TimesTen.common.off")}, 0,
															new ActionListener[] 
{new ActionListener() { public void actionPerformed(final ActionEvent e) {
	gui_aging_state.setText("on"); }},
	new ActionListener() { public void actionPerformed(final ActionEvent e) {
		gui_aging_state.setText("off"); }}});

		final StringBuffer buf = new StringBuffer(128);
		// getLRUThreshold must return at least two values, which fill the message's first two
		// placeholders; a percent sign and period follow the formatted text.
		final String[] values = AgingInfo.getLRUThreshold(_dbObject);		
		buf.append("<html><body>");
		buf.append(MessageFormat.format(Messages.getString("AddAgingUBPanel.currentlyLeastRecently"),values[0],values[1]));
		buf.append("%.</body></html>");
		// In "none" mode the form is stacked without labels under a bold heading. Otherwise the
		// buttons sit on a labelled row and the threshold text takes an unlabelled one.
		if (_mode.startsWith("none"))
		{
			addRow(gui_aging_state_container);
			addRow("<html><body><b><br>" + Messages.getString("AddAgingUBPanel.currentUsageThreshold") + "<br>&nbsp;</b></body></html>");
			addRow(buf.toString());
		}
		else
		{
			addRow(Messages.getString("AddAgingUBPanel.usageBasedAging"),gui_aging_state_container);
			addRow("",buf.toString());
		}
		setSize(getPreferredSize());
		setMaximumSize(getPreferredSize());

		setBackground(UIManager.getColor("EWTDialog.background"));
	}

	public String getSql()
	{
		try
		{							
			new Throwable().getStackTrace()[1].toString();
            // "none" mode upper-cases the state, so off gives AGING LRU OFF; the fallback
            // statement keeps it as typed, giving add aging lru off.
            if (_mode.startsWith("none")) 
			{	return "\n  AGING LRU " + gui_aging_state.getText().toUpperCase();	}
		}
		catch (final Exception e)
		{
		}
		return "alter table " + _rootTableFullname + "\n    " +
				"add aging lru " + gui_aging_state.getText()	;
	}
}
