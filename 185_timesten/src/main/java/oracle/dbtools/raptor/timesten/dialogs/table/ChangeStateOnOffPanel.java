/*
 * Builds a dialog panel that turns a table's aging policy on or off and emits the matching ALTER
 * TABLE statement. The initial radio selection comes from the model value "STATEv", and each radio
 * click writes its keyword into a text field. getSql reads that field, and validateValues rejects
 * it when it is blank.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public final class ChangeStateOnOffPanel extends DialogBase
{
	
    @Override
    public boolean applicable(DBObject parent)
    {
        // The panel applies when no model is loaded or the model has a TYPE entry; otherwise the
        // user sees an error naming the object and the dialog is refused.
        if (_model == null || _model.get("TYPE") != null)
            return true;
        TTDialog.showError(MessageFormat.format(Messages.getString("ChangeStateOnOffPanel.thisDoesNotHaveAnyAgingPolicies"), THING));
        return false;
    }
	
	private JTextField gui_aging_state;
		
	public ChangeStateOnOffPanel(DBObject obj, String arg)
	{
		super(obj, arg, "ChangeStateOnOffPanel", "aging");
	}
	
	@Override
   	protected void initGUI()
	{
		setLayout(gridbag);
		
		addOwnerAndName(_dict);
		
		// sel is the index of the preselected radio button, and -1 selects none.
		int sel = -1;  // sel = selected
		String state = _model.get("STATEv");
		String stateText = ""; 
		// "on" is tested first, so "on" gives index 0 and "off" (prefix "of") gives index 1; any
		// other value leaves no selection and an empty keyword.
		if (state.startsWith("on"))
		{
			sel = 0;
			stateText = "on";
		}
		else if (state.startsWith("of"))
		{
			sel = 1;
			stateText = "off";
		}
		
		gui_aging_state = new JTextField(stateText);
		_textValues.add(gui_aging_state);
		
		// The label order, listener order and sel indices must agree: index 0 writes "on" and
		// index 1 writes "off".
		Container cont = TTDialog.createRadioButtonGroup(new String[]{Messages.getString("TimesTen.common.on"),Messages.getString("TimesTen.common.off")},sel,
				new ActionListener[]{new ActionListener(){ public void actionPerformed(ActionEvent e){ gui_aging_state.setText("on"); }}, 
				(new ActionListener(){ public void actionPerformed(ActionEvent e){ gui_aging_state.setText("off"); }})});
		
		addRow(Messages.getString("ChangeStateOnOffPanel.changeAgingState"), cont);
		
		setSize(getPreferredSize()); 
		setBackground(UIManager.getColor("EWTDialog.background"));
		
	}
	
	/**
	 * For example, a field holding "off" yields "alter table <name>\n    set aging off".
	 */
	public String getSql()
	{
		return "alter table " + _rootTableFullname + 
		"\n    set aging " + gui_aging_state.getText();
	}
	
	@Override
	public boolean validateValues() {
		
		StringBuffer msg = new StringBuffer(128);
		// The field can only be blank when the stored state matched neither prefix and no radio
		// button was clicked.
		if(gui_aging_state.getText().trim().length() == 0) {
			msg.append(Messages.getString("ChangeStateOnOffPanel.refreshTypeMustBeSelected"));
		}
	  	if(msg.length() > 0) { // error
    		MessageDialog.error(this, msg.toString(), Messages.getString("TimesTen.common.error"), null);
    		return false;
    	} else {
			return true;
		}
	}

}
