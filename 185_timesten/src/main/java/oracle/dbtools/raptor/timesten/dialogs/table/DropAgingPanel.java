/*
 * Confirmation panel for dropping a table's aging policy. applicable refuses objects whose model
 * has no TYPE entry, initGUI shows the owner, the name and a confirmation sentence, and getSql
 * returns "alter table <name>\n  drop aging".
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.text.MessageFormat;

import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

public final class DropAgingPanel extends DialogBase
{
	@Override
    public boolean applicable(DBObject parent)
    {
        // A missing model is let through; a loaded model without TYPE means there is no aging
        // policy to drop, so an error is shown.
        if (_model == null || _model.get("TYPE") != null)
            return true;
        TTDialog.showError(MessageFormat.format(Messages.getString("DropAgingPanel.thisDoesNotHaveAnyAging"), THING));
        return false;
    }
	
	public DropAgingPanel(DBObject obj, String arg)
	{
		super(obj, arg, "DropAgingPanel", "aging");
	}
	
	@Override
	protected void initGUI()
	{
		setLayout(gridbag);
		
		addOwnerAndName(_dict);

		addRow(MessageFormat.format(Messages.getString("DropAgingPanel.areYouSureYouWantToDrop"), THING));
		
		setSize(getPreferredSize()); 
		setBackground(UIManager.getColor("EWTDialog.background"));		
	}
	
	public String getSql()
	{
		return "alter table " + _rootTableFullname +
		"\n  drop aging";
	}

}
