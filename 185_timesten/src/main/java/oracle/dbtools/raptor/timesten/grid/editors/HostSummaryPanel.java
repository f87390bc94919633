/*
 * Shows one host's details as a read-only two-column attribute and value table inside a scroll
 * pane. The table model reads every cell straight from the HostObject held in hostData, so nothing
 * is cached. updateHostInfo swaps that reference, fits the column widths and tells the table to
 * redraw, always doing that step on the Swing event thread. The four rows are fixed and indexed by
 * the row constants, and each cell's tooltip repeats its text.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;

public class HostSummaryPanel extends JPanel {

    private static final long serialVersionUID                 = 1L;
    private HostObject        hostData;
    /**
     * Column titles; the length of this array sets the model's column count of two, and getValueAt
     * treats column 0 as the label and any other column as the value.
     */
    private final String[]    HEADER                           =
                                                                   { Messages.getString("TimesTenGrid.attributeColumn"),
                                                                           Messages.getString("TimesTenGrid.valueColumn") };
    /**
     * Row indexes read by getValueAt; ROWS must equal the number of these indexes, since a smaller
     * count hides rows and a larger one produces rows whose cells are null.
     */
    private static final int  I_ADDRESS_ROW                    = 0;
    private static final int  E_ADDRESS_ROW                    = 1;
    private static final int  DSG_ROW                          = 2;
    private static final int  PGS_ROW                          = 3;
    private static final Logger logger = Logger.getLogger(HostSummaryPanel.class.getName());
    private static final int ROWS = 4;
    private SummaryTableModel     _model;
    private JTable                _table;
    private JScrollPane           _scrollPane;

    public HostSummaryPanel(){
        initGUI();
    }
    
    public void initGUI(){
        this.setLayout(new GridBagLayout());
        _model = new SummaryTableModel();
        // Anonymous JTable subclass so that hovering over a cell shows that cell's own text as the
        // tooltip.
        _table = new JTable(_model){
            /**
             *  Serial.
             */
            private static final long serialVersionUID = 1L;
            
            @Override            
            public String getToolTipText(MouseEvent event){
                // Starts empty so that a failed lookup still yields a blank tip.
                String tip = "";
                Point p = event.getPoint();
                
                // Outside the cells these return -1, which makes the lookup below throw (a null
                // cell value fails on toString); the RuntimeException is logged and the empty tip
                // is returned.
                int row = rowAtPoint(p);
                int col = columnAtPoint(p);
                
                try{
                    tip = _table.getValueAt(row, col).toString();
                }catch(RuntimeException e){
                    logger.log(Level.SEVERE, e.getMessage());
                }
                return tip;
             
            }
        };
        // Columns keep the widths TableColumnSizer gives them instead of being stretched to the
        // viewport; the scroll pane shows a horizontal bar when they are wider.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // With both selection kinds off, clicks highlight nothing; the table is only for reading.
        _table.setRowSelectionAllowed(false);
        _table.setColumnSelectionAllowed(false);
        _scrollPane = new JScrollPane(_table);
        this.add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
    }
    
    /**
     * Model backed by the outer hostData; every call reads the live object, so hostData must be
     * set before the value column is painted or hovered, because those cells dereference it.
     */
    private class SummaryTableModel extends AbstractTableModel{

        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return ROWS;
        }

        @Override
        public int getColumnCount() {
            return HEADER.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            switch (row){
            case I_ADDRESS_ROW:
                return (col == 0) ? Messages.getString("TimesTenGrid.hostIAddress") : hostData.getInternalAddress();
            case E_ADDRESS_ROW:
                return (col == 0) ? Messages.getString("TimesTenGrid.hostEAddress") : hostData.getExternalAddress();
            // A data space group above zero is shown as its number, and zero or less as the
            // localized none text: 3 shows 3, and 0 shows none.
            case DSG_ROW:
                return (col == 0) ? Messages.getString("TimesTenGrid.hostDSG") : 
                                    (hostData.getDataSpaceGroup() > 0) ? hostData.getDataSpaceGroup() : 
                                                                Messages.getString("TimesTen.common.none");
            case PGS_ROW:
                return (col == 0) ? Messages.getString("TimesTenGrid.physicalGroups") : 
                                            hostData.getPhysicalGroupsString();
            // Only reached for a row outside 0 to 3, which gets a null cell.
            default:
                return null;
           }                 
        }
        
        @Override
        public String getColumnName(int i){
            return HEADER[i];
        }
        
        @Override
        public boolean isCellEditable(int row, int col){
            return false;
        }
        
    }
    
    /**
     * Stores hd, then fits the columns before firing the data change so that the redraw uses the
     * new widths. From another thread, invokeAndWait blocks the caller until both steps finish; an
     * interruption, or an exception thrown inside the runnable, is only logged at INFO and leaves
     * hd stored.
     */
    public void updateHostInfo(HostObject hd){
        hostData = hd;
        if(SwingUtilities.isEventDispatchThread()){
            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
            _model.fireTableDataChanged();                
        } 
        else {
            try{
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        TableColumnSizer.setColumnsWidthToFit(_table, true, true);
                        _model.fireTableDataChanged();
                    }
                });
            } catch(InvocationTargetException | InterruptedException e){
                logger.log(Level.INFO, e.getMessage());
            }
        }
    }
}
