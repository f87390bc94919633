/*
 * Swing panel for editing a cache group's autorefresh mode, interval, unit and state. initGUI
 * reads any existing values from the dialog model and falls back to incremental, 5 minutes and
 * paused. It builds radio groups whose listeners write the chosen keyword into hidden text fields.
 * getSql turns these fields into either a clause for a CREATE statement, when the panel is
 * embedded in CGCCGPanel, or three ALTER CACHE GROUP statements. validateValues checks that each
 * field is non-empty before SQL is built.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public final class CGAutorefreshPanel extends DialogBase
    {

	
	@Override
	public boolean applicable(DBObject extractor) {
		// Autorefresh can only be edited over a cache connection, so the dialog is refused with an
		// error otherwise.
		if (CGCPanel.isNonCacheConnection(extractor)) {
			TTDialog.showError(Messages.getString("CGCPanel.creatingACacheGroupRequiresACacheConnection")); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if (_mode != "none") {
			// A model with no autorefresh mode entry means the group is not autorefreshed, and the
			// dialog is refused.
			if (_model.get("AUTOREFRESH MODEv") == null) {
				TTDialog.showError(Messages.getString("CGAutorefreshPanel.thisOptionOnlyAppliesToAutorefreshedCacheGroups")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
    /**
     * Holds "incremental" or "full", as written by the mode radio buttons; getSql reads this text.
     */
    private JTextField gui_ar_type;
    private JFormattedTextField gui_interval;
    private JComboBox gui_ar_unit;
    /**
     * Holds "paused", "on" or "off", as written by the state radio buttons.
     */
    private JTextField gui_ar_state;

    public CGAutorefreshPanel(DBObject dbObject, String mode)
        { // CGAutorefreshPanel
        super(dbObject, mode, "CGAutorefreshPanel", "cache");

        } // CGAutorefreshPanel

    public CGAutorefreshPanel(DBObject dbObject)
        { // CGAutorefreshPanel
        this(dbObject, (String) null);
        }

    /**
     * Embedded variant used inside the create dialog, sharing the caller's component list.
     */
    public CGAutorefreshPanel(DBObject dbObject, List<JComponent> components)
        { // CGAutorefreshPanel
        super(dbObject, null, "CGAutorefreshPanel", "none", components);
    
        } // CGAutorefreshPanel

    protected void initGUI()
        { // initGUI

        // The model is null when the panel is embedded in a new cache group, so every model read
        // below is guarded and defaults are used.
        if (_model != null)
            addOwnerAndName(_dict);

        // type
        int type_sel = 0;
        String type_val = "incremental";
        if (_model != null)
            {
            String auto_mode = _model.get("AUTOREFRESH MODEv");
            // Any mode value beginning with "F" selects the second radio button and the keyword
            // full; everything else stays incremental.
            if ((auto_mode != null) && (auto_mode.startsWith("F"))) // full
                {
                type_sel = 1;
                type_val = "full";
                }
            }
        gui_ar_type = new JTextField(type_val);
        _textValues.add(gui_ar_type);        
        ActionListener btn[] = new ActionListener[2];
        btn[0] = new ActionListener()
            { public void actionPerformed(ActionEvent ae) { gui_ar_type.setText("incremental"); } };
        btn[1] = new ActionListener()
            { public void actionPerformed(ActionEvent ae) { gui_ar_type.setText("full"); } };

        String str[] = new String[2];
        str[0] = Messages.getString("CGAutorefreshPanel.incremental"); //$NON-NLS-1$
        str[1] = Messages.getString("CGAutorefreshPanel.full"); //$NON-NLS-1$

        Container panel = TTDialog.createRadioButtonGroup(str, type_sel, btn);
        addRow(Messages.getString("CGAutorefreshPanel.mode"), panel); //$NON-NLS-1$

        // interval
        JPanel p = new JPanel(new GridLayout(1,2,1,0));
        // The "#0" pattern accepts whole numbers without grouping separators.
        DecimalFormat df = new DecimalFormat("#0");
        gui_interval = new JFormattedTextField(new NumberFormatter(df));
        String tmpStr = null;
        if (_model != null)
            tmpStr = _model.get("AUTOREFRESH INTERVAL");
        if (tmpStr == null) tmpStr = "5";
        // A model interval that is not a plain integer makes parseInt throw NumberFormatException
        // here.
        gui_interval.setValue(Integer.parseInt(tmpStr));
        p.add(gui_interval);
        _textValues.add(gui_interval);
        
        tmpStr = null;
        if (_model != null)
            tmpStr = _model.get("AUTOREFRESH UNIT");
        // The stored unit, or the localized minutes label, is passed as the menu's initial choice.
        if (tmpStr == null) tmpStr = Messages.getString("TimesTen.common.minutes");
        str = new String[3];
        str[0] = Messages.getString("TimesTen.common.minutes");
        str[1] = Messages.getString("TimesTen.common.seconds");
        str[2] = Messages.getString("TimesTen.common.milliseconds");
        gui_ar_unit = TTDialog.createMenu(str,tmpStr);
        p.add(gui_ar_unit);
        _textValues.add(gui_ar_unit);        
        addRow(Messages.getString("CGAutorefreshPanel.refreshInterval"), p); //$NON-NLS-1$

        // state
        int state_sel = 0;
        String state_val = "paused";
        if (_model != null)
            {
            String tmp = _model.get("AUTOREFRESH STATEv");
            if (tmp != null)
                {
                // "On" and "Of" differ at their second letter, so "Off" never matches the first
                // test; any other value stays paused.
                if (tmp.startsWith("On"))
                    {
                    state_sel = 1;
                    state_val = "on";
                    }
                else if (tmp.startsWith("Of"))
                    {
                    state_sel = 2;
                    state_val = "off";
                    }
                }
            }
        gui_ar_state = new JTextField(state_val);
        _textValues.add(gui_ar_state);
        btn = new ActionListener[3];
        btn[0] = new ActionListener()
            { public void actionPerformed(ActionEvent ae) { gui_ar_state.setText("paused"); } };
        btn[1] = new ActionListener()
            { public void actionPerformed(ActionEvent ae) { gui_ar_state.setText("on"); } };
        btn[2] = new ActionListener()
            { public void actionPerformed(ActionEvent ae) { gui_ar_state.setText("off"); } };

        str = new String[3];
        str[0] = Messages.getString("TimesTen.common.paused");
        str[1] = Messages.getString("TimesTen.common.on");
        str[2] = Messages.getString("TimesTen.common.off");
        panel = TTDialog.createRadioButtonGroup(str, state_sel, btn);
        addRow(Messages.getString("CGAutorefreshPanel.refreshState"), panel); //$NON-NLS-1$
                
        setSize(getPreferredSize());

        setBackground(UIManager.getColor("EWTDialog.background"));

        } // initGUI

    public String getSql()
        { // getSql

        // Indexed in the same order as the unit menu built in initGUI, so the selected index maps
        // a localized label to its SQL keyword.
        String[] times = new String[3];
                times[0]= "minutes";
                times[1]= "seconds";
                times[2]= "milliseconds";
        String called = "";
        String time = "";
        time = times[gui_ar_unit.getSelectedIndex()];
        try {
                // When embedded in CGCCGPanel, only a clause is returned, for example "
                // AUTOREFRESH MODE FULL INTERVAL 5 MINUTES\n STATE ON\n". An exception from
                // getCaller falls through to the ALTER form.
                called = this.getCaller();
                        if (called.contains("CGCCGPanel")){
                                StringBuffer sql = new StringBuffer(128);
                                sql.append(" AUTOREFRESH MODE ");
                                sql.append(gui_ar_type.getText().toUpperCase());
                                sql.append(" INTERVAL ");
                                sql.append(gui_interval.getText().trim());
                                sql.append(" ");
                                sql.append(time.toUpperCase());
                                sql.append("\n");
                                sql.append(" STATE ");
                                sql.append(gui_ar_state.getText().toUpperCase());
                                sql.append("\n");
                                return sql.toString();
                        }
                }catch (Exception e) {}
        // Three statements separated by ";\n", the last without a semicolon. For owner U, group G
        // and 10 seconds, the second reads: alter cache group "U"."G" set autorefresh interval 10
        // seconds;
        String sql = "alter cache group \"" + getUserName() + "\".\"" + getObjectName() + "\"\n" +
                     "    set autorefresh mode " + gui_ar_type.getText() + ";\n" +
                     "alter cache group \"" + getUserName() + "\".\"" + getObjectName() + "\"\n" +
                     "    set autorefresh interval " + gui_interval.getText() + " " + time + ";\n" +
                     "alter cache group \"" + getUserName() + "\".\"" + getObjectName() + "\"\n" +
                     "    set autorefresh state " + gui_ar_state.getText();
        
        return sql;

        } // getSql
    
    public boolean validateValues()
        {
        // The checks form an else-if chain, so only the first empty field is reported in the error
        // dialog.
        boolean passed = true;
        StringBuffer sb = new StringBuffer(128);
        
        if (gui_ar_type.getText().trim().length() == 0) {
        	sb.append(Messages.getString("CGAutorefreshPanel.refreshTypeMustBeSelected")); //$NON-NLS-1$
        	passed = false;
        } else if (gui_interval.getText().trim().length() <= 0) {
        	sb.append(Messages.getString("CGAutorefreshPanel.refreshIntervalCannotBeEmpty")); //$NON-NLS-1$
        	passed = false;
        } else if (gui_ar_state.getText().trim().length() == 0) {
        	sb.append(Messages.getString("CGAutorefreshPanel.refreshStateMustBeSelected")); //$NON-NLS-1$
        	passed = false;
        }

        if (sb.length() > 0) {
        	MessageDialog.error(this, sb.toString(), Messages.getString("TimesTen.common.error"), null); //$NON-NLS-1$
        }
        return passed;
        }     
    } // CGAutorefreshPanel
