/*
 * Lists the selected table's partitions in a read-only tree of plain text nodes, with no
 * checkboxes. The constructor draws it only when the extract list model holds a database object.
 * addToTree() runs the same dictionary query as the checkbox panel, choosing the DBA or ALL view,
 * and every row is expanded. The selection methods report that everything is included:
 * getRootState() yields TRUE, getSelectedPartitions() returns an empty list and
 * allColumnsSelected() returns true.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.SpringUtilities;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.tree.CustomJTree;
import oracle.ide.controls.tree.JTreeCellData;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.TriStateBoolean;

public class HadoopPartitionTreePanel extends JPanel {
	//need to get list of partitions from a selected table. This will give the user a way to add or remove partitions from the 
	//list to be extracted.
	protected String _conn;
    protected BasicDBObject _dbo;
    protected DefaultMutableTreeNode _root;
	private static final long serialVersionUID = 1L;
	private CustomJTree _tree;
    private DefaultTreeModel _model;
	/**
	 * Set by setSelectedObjects but not read by any method shown.
	 */
	private ArrayList<String> _selectedObjs=null;
    private ExtractObject _extractObject;
    private ExtractListModel _listModel;


    public HadoopPartitionTreePanel(ExtractObject extractObject, ArrayList<String> list){
        _extractObject = extractObject;
    	_listModel = _extractObject.getListModel();
    	setSelectedObjects(list);
    	// For any other list model type nothing is drawn, so _root stays null and getColCount
    	// would throw.
    	if(_listModel.isTypeDBO()){
            _dbo = extractObject.getDBObject();
            showPanel(_dbo.getConnectionName());
        }
    }
    
    public void showPanel(String conn) {
        _conn = conn;
        draw();
        HelpSystem hs = HelpSystem.getHelpSystem();
        hs.registerTopic(this, "f1_exporttablecolumnselect_html");

    }
    
	public void draw() {
		setLayout(new SpringLayout());
		// The root holds a plain String, not a checkbox cell, which getRootState() relies on.
		_root = new DefaultMutableTreeNode(
				HadoopWizArb.getString("PARTITIONS"));

		_model = new DefaultTreeModel(_root);
        _tree = new CustomJTree(_model);
        _tree.setSize(200, 200);
		
        addToTree();
        // Rows are expanded after the children are added, so every partition is visible at once.
        _tree.expandAllRows();
        add(new JLabel(HadoopWizArb.getString("PARTITIONS")));
        add(new JScrollPane(_tree));
        SpringUtilities.makeCompactGrid(this, 2, 1, // rows, cols
                0, 0, // initX, initY
                2, 2); // xPad, yPad
    }
 
    protected void addToTree(){
    	Map<String, String> bindValues = new HashMap<String, String>();
        ResultSet rs = null;
        bindValues.put("OWNER", _dbo.getSchemaName());
        bindValues.put("NAME", _dbo.getObjectName());
        // Without the lock no query runs and the tree shows only the root.
        if (Connections.getInstance().lock(_conn)) {
            try {
                boolean isDba = ExtractReconciler.isConnDba(Connections.getInstance().getConnection(_conn));
                StringBuffer sql = new StringBuffer();
                sql.append("select partition_name from ");
                sql.append(isDba? "dba_tab_partitions" : "all_tab_partitions");
                sql.append(" where table_owner = :OWNER  and table_name = :NAME ");
                rs = DBUtil.getInstance(_conn).executeQuery(sql.toString(), bindValues);
                while (rs.next()) {
                    // Each node's user object is the partition name as a String.
                    _root.add(new DefaultMutableTreeNode(rs.getString(1)));
                }
            } catch (Exception ex) {
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(_conn);
            }
        }
    
    }
    
    /**
     * The root's user object here is a String, not a checkbox cell, so the state reports every
     * partition as included.
     */
    public TriStateBoolean getRootState(){
    	if (!(_root.getUserObject() instanceof JTreeCellData)) {
    		return TriStateBoolean.TRUE;
    	}
    	return ((JTreeCellData) (_root.getUserObject())).getCheckBoxState();
    }
    
    public ArrayList<String> getSelectedPartitions() {
    	// Always a new empty list, whatever the tree shows.
    	return new ArrayList<String>();
    }
    
    public boolean allColumnsSelected() {
    	return true;
    }
    
	private void setSelectedObjects(ArrayList<String> objs) {
		if(objs == null || objs.isEmpty()){
			_selectedObjs = new ArrayList<String>();
			_selectedObjs.add(HadoopWizArb.getString("ALL"));
		} else {
			_selectedObjs = objs;
		}
	}

    /**
     * Counts partitions, not columns: one child per row the query returned.
     */
    public int getColCount() {
    	return _root.getChildCount();
    }

}
