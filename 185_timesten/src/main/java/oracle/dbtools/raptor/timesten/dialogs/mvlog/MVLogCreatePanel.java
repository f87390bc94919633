/*
 * Builds a dialog panel for creating a materialized view log: the user picks a schema and a master
 * table, can set primary-key and ROWID options, and moves filter columns into a selected list,
 * from which getSql assembles a CREATE MATERIALIZED VIEW LOG statement. The schema and table
 * combos drive a chain of loads. A selection change in the owner combo reaches actionPerformed,
 * which refills the table combo through populateTableNames. A change in the table combo refills
 * the column shuttle through setupColShuttle. Every catalog read runs a plain JDBC statement on
 * the connection of the DBObject given to the constructor.
 */
package oracle.dbtools.raptor.timesten.dialogs.mvlog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTJPanel;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.db.UIArb;
import oracle.ideimpl.db.DBUIResourceHelper;

@SuppressWarnings("serial")
public class MVLogCreatePanel extends DialogBase implements 
ItemListener, FocusListener, ActionListener {
    
    private JPanel _pnlSubTop;
    private JPanel _pnlSubBot;
    private JPanel _mainPanel;
    private GridLayout _layPnl;
    private GridBagLayout _laySubTop;
    private GridBagLayout _laySubBot;
    
    private JLabel _lblPK;
    private JLabel _lblROWID;
    private JComboBox _cmbPK;
    private JComboBox _cmbROWID;
    
    private JComboBox _cmbOwner;
    private JComboBox _cmbTable;
    
    private JLabel _lblAvail;
    private JList _lstAvail;
    private ListPicker _pckAvail;
    
    private JLabel _lblSel;
    private JList _lstSel;
    /**
     * Picker over the selected-columns list; its subclass runs every name through
     * nameInOriginalColumnList before letting the shuttle select, move or remove it.
     */
    private MVLListPicker _pckSel;
    
    private Shuttle _shtCols;

    /**
     * Resource helper created in initGUI with the prefix "MViewLogPanel"; actionPerformed
     * identifies the combos by names carrying that same prefix.
     */
    private DBUIResourceHelper m_resHelper;

    /**
     * Only hands the database object and the panel name to DialogBase; no widgets are built here,
     * because they are created in the initGUI override.
     */
    public MVLogCreatePanel(DBObject dbObj, boolean atTop) {
        super(dbObj, null, "MVLogCreatePanel");
    }

    @Override
    protected void initGUI() {
        // Any exception stops construction where it occurs and is logged at SEVERE, so widgets
        // created after that point stay unset.
        try {
            m_resHelper = new DBUIResourceHelper("MViewLogPanel");
            _pnlSubTop = new JPanel();
            _pnlSubBot = new JPanel();
            _mainPanel = new JPanel();
            
            _layPnl = new GridLayout();
            _laySubTop = new GridBagLayout();
            _laySubBot = new GridBagLayout();
            
            _lblPK = new JLabel();
            _lblROWID = new JLabel();
            _cmbPK = new JComboBox();
            _cmbROWID = new JComboBox();
            
            _cmbOwner = new JComboBox();
            // The panel listens to both combos so that picking an owner reloads the tables and
            // picking a table reloads the columns.
            _cmbOwner.addActionListener(this);
            _cmbTable = new JComboBox();
            _cmbTable.addActionListener(this);
                        
            _lblAvail = new JLabel();
            _lstAvail = new JList();
            _pckAvail = new ListPicker(_lstAvail);
            
            _lblSel = new JLabel();
            _lstSel = new JList();

            _pckSel = new MVLListPicker(_lstSel);
            _shtCols = new Shuttle();

            _mainPanel.setLayout(_layPnl);
            _pnlSubTop.setLayout(_laySubTop);
            _pnlSubBot.setLayout(_laySubBot);
            
            // One column and two rows with a 10-pixel gap: the options sub-panel sits above the
            // column shuttle, and GridLayout gives both rows the same height.
            _layPnl.setColumns(1);
            _layPnl.setRows(2);
            _layPnl.setVgap(10);

            JLabel schemaLbl = new JLabel();
            m_resHelper.resLabel(schemaLbl, _cmbOwner, Messages.getString("TimesTen.mvlog.create.label.schema"),
                    "_cmbOwner");
            JLabel tblLbl = new JLabel();
            m_resHelper.resLabel(tblLbl, _cmbTable, Messages.getString("TimesTen.mvlog.create.label.masterTable"),
                    "_cmbTable");

            m_resHelper.resLabel(_lblROWID, _cmbROWID, Messages.getString("TimesTen.mvlog.create.label.rowID"),
                    "_cmbROWID");
            m_resHelper.resLabel(_lblPK, _cmbPK, Messages.getString("TimesTen.mvlog.create.label.primaryKey"), "_cmbPK");
            // Labels go in grid column 10 and combos in column 20; the ROWID option is on row 10
            // and the primary-key option on row 20.
            _pnlSubTop.add(_lblROWID,  new GridBagConstraints(10, 10, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 24, 0, 0), 0, 0 ));
            _pnlSubTop.add(_cmbROWID,  new GridBagConstraints(20, 10, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(8, 12, 0, 0), 0, 0 ));
            _pnlSubTop.add(_lblPK,  new GridBagConstraints(10, 20, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 24, 0, 0), 0, 0 ));
            _pnlSubTop.add(_cmbPK,  new GridBagConstraints(20, 20, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(8, 12, 0, 0), 0, 0 ));
            // Schema and table rows go into a separate TTJPanel assigned to the inherited
            // _northPanel field, not into _mainPanel.
            TTJPanel nor = new TTJPanel();
            nor.addRow(schemaLbl,_cmbOwner);
            nor.addRow(tblLbl, _cmbTable);
            _northPanel = nor;
            
            // Column stuff
            m_resHelper.resLabel(_lblAvail, _lstAvail, Messages.getString("Timesten.mvlog.create.label.availableFilterColumns"), "_lstAvail");
            // The source side of the shuttle is a plain ListPicker over the available list, and
            // the target side is the filtering MVLListPicker.
            _shtCols.setFromPicker(_pckAvail);
            // Both lists share focusGained, which selects an entry when focus arrives on a list
            // that has none selected.
            _lstAvail.addFocusListener(this);
            
            m_resHelper.resLabel(_lblSel, _lstSel, Messages.getString("TimesTen.mvlog.create.label.selectedFilterColumns"), "_lstSel");
            _shtCols.setToPicker(_pckSel);
            _lstSel.addFocusListener(this);
            
            // The "FromHeader" and "ToHeader" constraints place the two labels as the column
            // headings of the shuttle.
            _shtCols.add(_lblAvail, "FromHeader");
            _shtCols.add(_lblSel, "ToHeader");
            
            _pnlSubBot.add(_shtCols, new GridBagConstraints(10, 10, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            
            // Add sub panels
            _mainPanel.add(_pnlSubTop);
            _mainPanel.add(_pnlSubBot);
            
            addFull(_mainPanel);
            
                    
            // A null first entry leaves the option blank, and getBooleanValue reads a blank as
            // false. For example, the default selection produces no PRIMARY KEY clause until Yes
            // is chosen.
            _cmbPK.addItem(null);
            _cmbPK.addItem(Messages.getString("TimesTen.mvlog.create.cmb.optionYes"));
            _cmbPK.addItem(Messages.getString("TimesTen.mvlog.create.cmb.optionNo"));
                    
            _cmbROWID.addItem(null);
            _cmbROWID.addItem(Messages.getString("TimesTen.mvlog.create.cmb.optionYes"));
            _cmbROWID.addItem(Messages.getString("TimesTen.mvlog.create.cmb.optionNo"));
            // In Swing, the first item added to an empty combo becomes its selection and fires an
            // action event, so filling the owners also loads that first owner's tables.
            initOwner();          
            this.setSize(this.getPreferredSize());
            this.setBackground(UIManager.getColor("EWTDialog.background"));
            
            
        } catch (Exception cause) {
            _logger.log(Level.SEVERE, "initGUI failed");
        }
    }
    
    private void initOwner() {
        // Lists every database user; the loop below filters them before they go into the schema
        // combo.
        String sql = "select username from sys.all_users";
        
        Statement stmt = null;
        ResultSet rstOrdrType = null;        
        try {
            stmt = _dbObject.getConnection().createStatement();
            rstOrdrType = stmt.executeQuery(sql);           
            
            while (rstOrdrType.next()) {
                String owner = rstOrdrType.getString(1);
                // These four names are skipped case-insensitively; every other name is trimmed and
                // added in the order the query returns it.
                if (owner.equalsIgnoreCase("sys") || owner.equalsIgnoreCase("system") 
                        || owner.equalsIgnoreCase("ttrep") || owner.equalsIgnoreCase("grid")) {
                    continue;
                } else {
                    _cmbOwner.addItem(owner.trim());
                }
            }
            
            // The statement is closed again in finally, which JDBC treats as a no-op on a closed
            // statement; the result set is closed only on this success path.
            rstOrdrType.close();
            stmt.close();
        } catch (SQLException sqlEx) {
            _logger.log(Level.SEVERE, "initOwner failed");
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
            }
        }                
    }   
    
    @Override
    public List<String> getValues() {
        // Returns a single one-space string whatever the state of the form.
        List values = new ArrayList();

        values.add(new String(" "));
        return values;
    }
    
    @Override
    public String getSql() {
        // Both options start false, so a combo that was never created yields no option clause.
        boolean bPK = false;
        boolean bRowID = false;
        
        if (_cmbPK != null)
            bPK = getBooleanValueYesNo(_cmbPK).booleanValue();
        if (_cmbROWID != null)
            bRowID = getBooleanValueYesNo(_cmbROWID).booleanValue();

        StringBuffer sbMain = new StringBuffer(256);
        String indent = "                      ";
        
        sbMain.append("CREATE MATERIALIZED VIEW LOG ON ");        
        // Owner and table are wrapped in double quotes exactly as selected, keeping their case,
        // and a newline follows the ON clause.
        sbMain.append("\"").append(_cmbOwner.getSelectedItem()).append("\"").append(".");
        sbMain.append("\"").append(_cmbTable.getSelectedItem()).append("\" ");
        sbMain.append("\n");
        
        // "WITH" only when an option or a column follows it. When neither option is yes, "WITH"
        // is followed directly by the parenthesised column list.
        if (bPK || bRowID || _lstSel.getModel().getSize() > 0) {
            sbMain.append("WITH ");
        }
        // Example: primary key Yes, ROWID blank, columns A and B selected gives the line "WITH
        // PRIMARY KEY (A, B)". With nothing chosen, the statement ends after the table name and
        // newline.
        if (bPK && bRowID) {
            sbMain.append("PRIMARY KEY, ROWID ");
        }
        else if (bPK) {
            sbMain.append("PRIMARY KEY ");
        }
        else if (bRowID) {
            sbMain.append("ROWID ");
        }
        // With no columns selected, the statement has no column list.
        if(_lstSel.getModel().getSize() > 0) {
            sbMain.append("(");
            ListModel model = _lstSel.getModel();
            int iSize = model.getSize();
            for (int i = 0; i < iSize; i++) {
                if (i > 0)
                    sbMain.append(", ");
                // Column names are appended unquoted and separated by comma and space, in list
                // order.
                sbMain.append((String)model.getElementAt(i));
            }
            sbMain.append(")");
        }
       
        return sbMain.toString();
    }
    
    @Override
    public final String[] getTabTitles() {
        // Two tabs: the properties form and the generated DDL.
        return new String[] { Messages.getString("TimesTen.mvlog.create.properties"),
                Messages.getString("CGCPanel.DDL") };
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the two combos register this panel as an action listener, so the cast holds; the
        // combos are told apart by their names, compared ignoring case.
        JComboBox cmb = (JComboBox)event.getSource();
        if (cmb.getName().equalsIgnoreCase("MViewLogPanel._cmbOwner")) {
            // A change of owner rebuilds the table combo, which in turn triggers the table branch
            // below.
            populateTableNames(cmb.getSelectedItem().toString());
        } else if (cmb.getName().equalsIgnoreCase("MViewLogPanel._cmbTable")) {
            // An empty table combo, after removeAllItems or for an owner with no eligible tables,
            // passes an empty table name; the column query then finds nothing and both lists are
            // cleared.
            if (cmb.getItemCount() == 0 )
                setupColShuttle(_cmbOwner.getSelectedItem().toString(),"");
            else
                setupColShuttle(_cmbOwner.getSelectedItem().toString(),cmb.getSelectedItem().toString());
         }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Select the first visible entry when a list without selection gets focus
        if (e.getSource() instanceof JList) {
            JList jList = (JList)e.getSource();
            // getFirstVisibleIndex returns -1 for an empty or undisplayed list, which leaves the
            // selection untouched.
            if ((jList.getSelectedIndex() == -1) && (jList.getFirstVisibleIndex() != -1)) {
                jList.setSelectedIndex(jList.getFirstVisibleIndex());
            }
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    // Fills the available list with the table's non-primary-key columns
    private void setupColShuttle(String owner, String table) {    
        // Both models are new, so any columns chosen for the previous table are dropped whenever
        // the table changes.
        DefaultListModel leftMdl = new DefaultListModel();
        DefaultListModel rightMdl = new DefaultListModel();
        
        // Joins the catalog tables and columns for one owner and table, and labels a column "Yes"
        // when its coloptions byte is one of four listed values. Single quotes in the names are
        // doubled so they stay inside the string literals.
        String sql =" select c.colname,  case" +
        "\n  when cast(c.coloptions as char(1)) = 0x01 then 'Yes'" +
        "\n  when cast(c.coloptions as char(1)) = 0x03 then 'Yes'" +
        "\n  when cast(c.coloptions as char(1)) = 0x05 then 'Yes'" +
        "\n  when cast(c.coloptions as char(1)) = 0x09 then 'Yes'" +
        "\n  else 'No' end \"Primary Key\"  " + 
        "\n  from sys.tables t, sys.columns c where t.tblid = c.id " +
        " and  t.tblowner = " + "'" + owner.replace("'", "''") + "' " +
        "and t.tblname = " + "'" + table.replace("'", "''") + "'" + " order by c.colnum";
        
        Statement stmt = null;
        ResultSet colNames = null;
         
        try {
            stmt = _dbObject.getConnection().createStatement();
            colNames = stmt.executeQuery(sql);           
            
            while (colNames.next()) {
                String colName = colNames.getString(1);
                String priKey = colNames.getString(2);
                // Columns labelled "Yes" are left out of the available list; the rest are trimmed
                // and kept in column-number order.
                if (priKey.equalsIgnoreCase("Yes")) {
                    continue;
                } else {
                    leftMdl.addElement(colName.trim());
                }
                
            }
            
            colNames.close();
            stmt.close();
        } catch (Exception e) {    
           
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
            }
        }
        
        // The new models are installed even when the query failed, so the lists then hold only the
        // rows read before the failure.
        _lstAvail.setModel(leftMdl);
        _lstSel.setModel(rightMdl);    
    }
    
    /**
     * Collects names that populateTableNames must leave out: tables of the owner whose SYS25 value
     * has the 2097152 bit set, followed by the owner's view names, all trimmed.
     */
    private Vector getMVLogs(String owner) {
        Vector mvlogs = new Vector();
        String sqlQuery = 
            "select rtrim ( tblname ) tblname" +
            " from sys.tables t" +
            " where (" +
            "(tblowner = '" + owner.replace("'", "''") + "')" +
            " and (SYS25 & 2097152 = 2097152)" +
            ")";
        String sqlQuery2 = "select name from sys.views where owner='" + owner.replace("'", "''") + "'";
 
        Statement stmt = null;        
        ResultSet rst = null;
        try {
            Connection conn = _dbObject.getConnection();
            
            // Get Materialized Logs from Tables
            stmt = conn.createStatement();
            rst = stmt.executeQuery(sqlQuery);
            while (rst.next()) {
                String mvlog = rst.getString(1);
                mvlogs.add(mvlog.trim());
            }
            rst.close();
            stmt.close();
            
            // Get view names
            stmt = conn.createStatement();
            rst = stmt.executeQuery(sqlQuery2);
            while (rst.next()) {
                String mvlog = rst.getString(1);
                mvlogs.add(mvlog.trim());
            }
            rst.close();
            stmt.close();
        } catch (Exception e) {
           
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
            }
        }
        
        return mvlogs;
    }
    
    private void populateTableNames(String owner) {
        // Clearing first ensures the combo holds only the new owner's tables; the following
        // addItem calls fire the table branch of actionPerformed.
        _cmbTable.removeAllItems();
        
        // Get the list of materialized view logs
        Vector mvlogs = getMVLogs(owner);
 
        String sqlQuery = "select tblname from sys.tables where tblowner='" + owner.replace("'", "''") + "'";
        Statement stmt = null;        
        ResultSet rst = null;
        try {
            stmt = _dbObject.getConnection().createStatement();
            rst = stmt.executeQuery(sqlQuery);           
            while (rst.next()) {
                String tableName = rst.getString(1);
                // Names with either prefix are skipped. Other names are trimmed and compared with
                // the trimmed entries from getMVLogs, so a listed name is excluded even if the
                // catalog pads it.
                if (tableName.startsWith("MVLOG$_") || tableName.startsWith("MVLGT$_")) {
                    // skip materialized view log tables
                } else if (mvlogs.contains(tableName.trim())) {
                    // skip materialized view logs and views
                } else {
                    _cmbTable.addItem(tableName.trim());
                }
            }
            rst.close();
            stmt.close();
        } catch (Exception e) {    
            
        } finally {
            try {
                if (stmt != null)
                    stmt.close();
            } catch (Exception ex) {
            }
        }    
    }
    
    private Boolean getBooleanValue(JComboBox cmb, String yesLabel) {
        // A blank selection gives false. Otherwise the result is true only when the selected text
        // equals yesLabel exactly, with case counted.
        String strVal = (String) cmb.getSelectedItem();
        if (strVal == null)
            return new Boolean(false);
        else
            return strVal.equals(yesLabel);
    }

    private Boolean getBooleanValueYesNo(JComboBox cmb) {
        // Uses a string from UIArb as the yes text that the selected item must match.
        return getBooleanValue(cmb, UIArb.getString(874));
    }
    
    /**
     * Columns listPicker
     */
    private class MVLListPicker extends ListPicker {
        /**
         * Wraps the selected-columns list. Each query and removal below applies
         * nameInOriginalColumnList, so only names outside that list count as selectable.
         */
        public MVLListPicker(JList requestedList) {
            super(requestedList);
        }
        
        public boolean isSelectableItemPresent() {
            // Reports a selectable item only if at least one entry in the list passes the name
            // filter.
            return getAllSelectableItems().length > 0;
        }

        /**
         * Builds transferables for the highlighted values that pass the filter; null comes back
         * only when the list reports no selected-values array.
         */
        public Transferable[] getSelectedItems() {
            ArrayList transList = new ArrayList();
            Object[] objs = getList().getSelectedValues();
            if (objs != null) {
                for (int i = 0; i < objs.length; i++) {
                    if (!nameInOriginalColumnList((String) objs[i])) {
                        Transferable xfer = createTransferable(objs[i]);
                        transList.add(xfer);
                    }
                }
                return (Transferable[]) transList.toArray(new Transferable[transList.size()]);
            } else
                return null;
        }

        public Transferable[] getAllSelectableItems() {
            ArrayList transList = new ArrayList();
            // Every entry in the model that passes the filter becomes a transferable, in list
            // order.
            for (int i = 0; i < getList().getModel().getSize(); i++) {
                String nam = (String) getList().getModel().getElementAt(i);
                if (!nameInOriginalColumnList(nam)) {
                    Transferable xfer = createTransferable(nam);
                    transList.add(xfer);
                }
            }
            return (Transferable[]) transList.toArray(new Transferable[transList.size()]);
        }

        public void removeAllSelectableItems()    {

            // Walks from the last index down, so each removal leaves the indexes not yet visited
            // unchanged.
            for (int i = getList().getModel().getSize() -1; i >= 0; i--) {
                String nam = (String) getList().getModel().getElementAt(i);
                if (!nameInOriginalColumnList(nam)) {
                    ((DefaultListModel)getList().getModel()).removeElementAt(i);
                }
            }
        } 
        
        public void removeSelectedItems() {

            DefaultListModel model;
            // If our list is not a DefaultListModel, bail out now.
            if (!(getList().getModel() instanceof DefaultListModel))
                return;
            else
            model = (DefaultListModel) getList().getModel();
            
            // The selection model is captured before the model swap so it can restore a selection
            // afterwards.
            ListSelectionModel lsmHighlighted = getList().getSelectionModel();
            // Swing returns selected indices in ascending order, so the descending loop below
            // removes the highest index first and the lower indices stay valid.
            int[] a = getList().getSelectedIndices();
            int l = a.length;
            // The list displays an empty model while elements are removed from the original, and
            // the edited model is set back afterwards.
            getList().setModel(new DefaultListModel());
            for (int i = l - 1; i >= 0; --i)
            {
                if(nameInOriginalColumnList((String) model.getElementAt(a[i]))){
                    continue;
                }else{
                    model.remove(a[i]);
                }
            }
            getList().setModel(model);

            // Select the item that followed the removed ones.
            int size = model.getSize();
            int len = a.length;
            if ((size > 0) && (len > 0))
            {
                // Example: removing indices 2, 3 and 4 from six items gives 4 - 2 = 2, the item
                // that was at 5. Removing 4 and 5 gives 4, which is clamped to size 4 minus 1,
                // which is 3, the new last item.
                int selIdx = a[len - 1] - (len - 1);
                if (selIdx >= size)
                    selIdx = size - 1;
                lsmHighlighted.setSelectionInterval(selIdx, selIdx);
                getList().ensureIndexIsVisible(selIdx);
            }
        }    

        /**
         * Lazily creates the name list on first use and reports whether the exact string is in it.
         */
        private boolean nameInOriginalColumnList(String nam)
        {
            if (m_origColNameList == null) {
                m_origColNameList = new ArrayList<String>();
             }

            return m_origColNameList.contains(nam);
        }    
        
        private ArrayList<String> m_origColNameList = null;
        
    }

	@Override
	public String getConfirmMessage() {
		
		// The selected table name fills the first placeholder of the localized confirmation text.
		return MessageFormat.format(Messages.getString("TimesTen.mvlog.create.confirm"), _cmbTable.getSelectedItem());
	}
}
