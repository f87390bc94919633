/*
 * Warns that table statistics may be outdated by showing a two-column property/value table inside
 * a message dialog with OK and Cancel buttons. Both constructors store the counts and the two
 * StatsTableInfo records, set the button texts and mnemonics, and then call initGUI to build the
 * table. The table's inner model reads those fields each time a cell is requested, and its row
 * labels come from the fixed DATA array, so the table always shows five rows.
 */
package oracle.dbtools.raptor.timesten.dialogs;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.connection.TableStatistics.StatsTableInfo;
import oracle.javatools.dialogs.BaseMessageDialog;

public class OutdatedTableStatsAlertDialog extends BaseMessageDialog implements ActionListener {
    private JTable _table;
    private StatsTableInfo _lastUpdated;
    private StatsTableInfo _leastUpdated;
    private int tablesWithStats;
    private int tablesWithNoStats;
    private JCheckBox _skipShow;

    private static final String TITLE = Messages.getString("IndexAdvisor.tableStatisticsTitle");
    private static final String MESSAGE = Messages.getString("IndexAvdisor.statisticsMessage");
    private static final String[] TABLE_HEADER = { Messages.getString("IndexAdvisor.property"),
                                                   Messages.getString("IndexAdvisor.value") };
    /**
     * These are the row labels in display order. The switch in getValueAt depends on this order,
     * so inserting a label shifts every value below it.
     */
    private static final String[] DATA = { Messages.getString("IndexAdvisor.numberOfTablesWithNoStatistics"),
                                           Messages.getString("IndexAdvisor.leastRecentlyUpdatedTable"),
                                           Messages.getString("IndexAdvisor.leastRecentUpdateAt"),
                                           Messages.getString("IndexAdvisor.mostRecentlyUpdatedTable"),
                                           Messages.getString("IndexAdvisor.mostRecentUpdateAt") };
    
    public OutdatedTableStatsAlertDialog(Dialog dialog, int twStats, int twNoStats, StatsTableInfo last, StatsTableInfo least) {
        super(dialog, TITLE, 3);  
        tablesWithStats = twStats;
        tablesWithNoStats = twNoStats;
        _lastUpdated = last;
        _leastUpdated = least;
        // The button labels are set before the message body is built; the Frame constructor below
        // repeats the same steps.
        setupmMnemonics();
        initGUI();
    }
    
    public OutdatedTableStatsAlertDialog(Frame frame, int twStats, int twNoStats, StatsTableInfo last, StatsTableInfo least) {
        super(frame, TITLE, 3);
        tablesWithStats = twStats;
        tablesWithNoStats = twNoStats;
        _lastUpdated = last;
        _leastUpdated = least;
        setupmMnemonics();
        initGUI();
    }
    
    private void initGUI() {
        setMessageType(2);
        setButtonMask(3);
        setMessageText(MESSAGE);
 
        _table = new JTable(new OutdateStatsTableModel());
        JScrollPane scroll = new JScrollPane(_table);
        // The scroll pane gets a fixed preferred size of 400 by 103 pixels instead of one computed
        // from the row count.
        scroll.setPreferredSize(new Dimension(400,103));
        this.addMessageComponent(scroll);
            
    }
        
    private class OutdateStatsTableModel extends AbstractTableModel {       
        public OutdateStatsTableModel() {
            super();
        }
        
        /**
         * col indexes TABLE_HEADER directly, so it must be 0 or 1.
         */
        public String getColumnName(int col) { return TABLE_HEADER[col]; }
        public int getRowCount() { return DATA.length; }
        public int getColumnCount() { return TABLE_HEADER.length; }

        /**
         * Row order must follow DATA. Rows 1–2 come from _leastUpdated and rows 3–4 from
         * _lastUpdated, matching DATA, which labels row 1 as the least recently updated. Both info objects
         * must be non-null.
         */
        public Object getValueAt(int row, int col) {
            if (col == 0)
                return DATA[row];
            else {
                switch (row) {
                case 0: return tablesWithNoStats;
                case 1: {
                    // When both owner and name are null, the cell is blank rather than null.null;
                    // if only one of them is null, concatenation prints null for that part, as in
                    // null.T.
                    if (_leastUpdated.owner == null && _leastUpdated.name == null)
                        return "";
                    else 
                        return _leastUpdated.owner + "." + _leastUpdated.name; 
                }
                // updatedOn is returned as stored; since getColumnClass is not overridden, the
                // JTable shows it through the default Object renderer, which uses toString.
                case 2: return _leastUpdated.updatedOn;
                case 3: {
                    if (_lastUpdated.owner == null && _lastUpdated.name == null)
                        return "";
                    else 
                        return _lastUpdated.owner + "." + _lastUpdated.name;                     
                }
                case 4: return _lastUpdated.updatedOn;
                // This cannot be reached for rows 0 to 4, which are the only rows getRowCount
                // reports.
                default: return null;
                }
            }
        }
    }
    
    private void setupmMnemonics() {
        // stripMnemonic removes the mnemonic marker from the resource text, and getMnemonicKeyCode
        // reads the marked key, so one resource string supplies both the label and the shortcut.
        setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
        setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));
        setOKButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
        setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("button " + e.getActionCommand());
    }
}
