package oracle.dbtools.raptor.timesten.dialogs.cache;

import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.AgingInfo;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Changes the thresholds of usage based aging (ttAgingLRUConfig): the low and the high usage
 * (percent) and the aging cycle (seconds), shown with the database's current values.
 */
public final class LRUConfigPanel extends DialogBase
{
    private JTextField _low;
    private JTextField _high;
    private JTextField _cycle;

    public LRUConfigPanel(DBObject dbo, String parm)
    {
        super(dbo, NONE, "LRUConfigPanel");
        init();
    }

    private void init()
    {
        setLayout(gridbag);
        String[] values = AgingInfo.getLRUThreshold(_dbObject);
        _low = new JTextField(values[0], 10);
        _high = new JTextField(values[1], 10);
        _cycle = new JTextField(values[2], 10);
        addRow(Messages.getString("LRUConfigPanel.lowUsageThreshold"), _low);
        addRow(Messages.getString("LRUConfigPanel.highUsageThreshold"), _high);
        addRow(Messages.getString("LRUConfigPanel.agingCycle"), _cycle);
        setBackground(UIManager.getColor("EWTDialog.background"));
    }

    /** The thresholds are percentages from 0 to 100, the low one not above the high one; the cycle is a whole number. */
    @Override
    public boolean validateValues()
    {
        try
        {
            double low = Double.parseDouble(_low.getText().trim());
            double high = Double.parseDouble(_high.getText().trim());
            if (low >= 0 && high <= 100 && low <= high && isInt(_cycle) && Integer.parseInt(_cycle.getText().trim()) >= 0)
            {
                return true;
            }
        }
        catch (NumberFormatException e)
        {
        }
        TTDialog.showError(Messages.getString("LRUConfigPanel.invalidThresholds"));
        return false;
    }

    @Override
    public String getSql()
    {
        return "call ttAgingLRUConfig(" + _low.getText().trim() + ", " + _high.getText().trim() + ", " + _cycle.getText().trim() + ")";
    }
}
