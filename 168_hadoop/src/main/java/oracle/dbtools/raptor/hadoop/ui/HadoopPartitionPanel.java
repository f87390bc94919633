/*
 * Shows the partitions of the selected table as a checkbox tree under a root labelled with the
 * localized "ALL" text, so the user can pick which partitions go into the extract. The constructor
 * builds the tree only when the extract list model holds a database object: draw() creates the
 * root and tree, addToTree() queries the dictionary for partition names, and the label and scroll
 * pane are laid out in a two-row grid. redrawTree() rebuilds the tree once while keeping the
 * user's checkbox choices. getSelectedPartitions() then turns the child states into a list, using
 * "*" when every partition is checked. The listener set through setTreeCellCheckedListener is
 * stored and attached to a rebuilt tree.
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
import oracle.ide.controls.tree.JMutableTreeNode;
import oracle.ide.controls.tree.JTreeCellData;
import oracle.ide.controls.tree.TreeCellCheckedListener;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.TriStateBoolean;

/**
 * Every method that reads _root or _tree expects the constructor to have drawn the panel, which
 * happens only for a database-object list model.
 */
public class HadoopPartitionPanel extends JPanel {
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
    /**
     * Kept so that redrawTree can attach it again to the new tree it creates.
     */
    private TreeCellCheckedListener _listener = null;
    private ExtractObject _extractObject;
    private ExtractListModel _listModel;
    /**
     * Guards redrawTree so the rebuild happens at most once per panel.
     */
    private boolean _init = false;


    /**
     * When the list model is not a database-object type, nothing is drawn and _dbo, _root and
     * _tree stay null.
     */
    public HadoopPartitionPanel(ExtractObject extractObject, ArrayList<String> list){
        _extractObject = extractObject;
    	_listModel = _extractObject.getListModel();
    	setSelectedObjects(list);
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
    
    /**
     * A new root, model and tree are created on each call, so callers that draw again must clear
     * the panel first, as redrawTree does with removeAll().
     */
    public void draw(){
    	setLayout(new SpringLayout());
        _root = createCheck(HadoopWizArb.getString("ALL"), true, true);

        _model = new DefaultTreeModel(_root);
        _tree = new CustomJTree(_model);
        _tree.setSize(200, 200);

        addToTree();
        add(new JLabel(HadoopWizArb.getString("PARTITIONS")));
        add(new JScrollPane(_tree));
        SpringUtilities.makeCompactGrid(this,
                2, 1, //rows, cols
                0, 0,        //initX, initY
                2, 2);       //xPad, yPad
    }

    /**
     * The arguments are not used. Child states are saved by partition name before the rebuild and
     * put back on the fresh nodes afterwards. For example, if P2 was unchecked, the new P2 node,
     * created checked, is set back to unchecked. Only enabled cells are restored, and names that
     * no longer exist are dropped.
     */
    public void redrawTree(String value, boolean isRdbms){
        if(!_init) {
            _init = true;
            // The root state is read before draw() replaces _root, because the old root is no
            // longer reachable afterwards.
            TriStateBoolean rootState = getRootState();
            HashMap<String, TriStateBoolean> selectedMap = new HashMap<String, TriStateBoolean>();
            for (int i = 0; i < _root.getChildCount(); i++) {
                selectedMap.put(((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getText(),
                        ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getCheckBoxState());
            }
            // Clears the old label and scroll pane, because draw() adds new ones and would
            // otherwise double the grid's components.
            removeAll();
            draw();

            _tree.validate();
            _tree.repaint();
            ((JTreeCellData) _root.getUserObject()).setCheckBoxState(rootState);
            for (int i = 0; i < _root.getChildCount(); i++) {
                String key = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getText();
                ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getCheckBoxState();
                if(selectedMap.get(key) != null){
                    if(((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).isEnabled()) {
                        ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).setCheckBoxState(selectedMap.get(key));
                    }
                }

            }
            // The old tree and its listeners are gone, so the stored listener is notified with a
            // null cell and then registered on the new tree.
            if(_listener != null){
            	_listener.cellChecked(null);
            	addTreeCellCheckedListener(_listener);
            }
            _tree.validate();
            _tree.repaint();
        }
    }

    /**
     * Adds one checked node per partition of the table. A query error is logged, leaving only
     * the root.
     */
    protected void addToTree(){
    	Map<String, String> bindValues = new HashMap<String, String>();
        ResultSet rs = null;
        bindValues.put("OWNER", _dbo.getSchemaName());
        bindValues.put("NAME", _dbo.getObjectName());
        // If the connection lock is not obtained, no query runs and the root has no children. The
        // lock is released in finally on every path after a successful lock.
        if (Connections.getInstance().lock(_conn)) {
            try {
            	// A DBA connection reads dba_tab_partitions, and any other connection reads
            	// all_tab_partitions. Owner and name are passed as the :OWNER and :NAME binds.
            	boolean isDba = ExtractReconciler.isConnDba(Connections.getInstance().getConnection(_conn));
                StringBuffer sql = new StringBuffer();
                sql.append("select partition_name from ");
                sql.append(isDba? "dba_tab_partitions" : "all_tab_partitions");
                sql.append(" where table_owner = :OWNER  and table_name = :NAME ");
                rs = DBUtil.getInstance(_conn).executeQuery(sql.toString(), bindValues);
                while (rs.next()) {
                    _root.add(createCheck(rs.getString(1), true, true));
                }
            } catch (Exception ex) {
                java.util.logging.Logger.getLogger(HadoopPartitionPanel.class.getName()).log(java.util.logging.Level.WARNING, ex.getMessage(), ex);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(_conn);
            }
        }
    
    }
    
    /**
     * Returns the root cell's state. The root is created with a checkbox, so the cast holds.
     */
    public TriStateBoolean getRootState(){
    	return ((JTreeCellData) (_root.getUserObject())).getCheckBoxState();
    }
    
    /**
     * Any child that is not TRUE, whether FALSE or another state, clears the all flag. For
     * example, with P1 and P3 checked and P2 unchecked the result is [P1, P3]. With all three
     * checked it becomes ["*"]. With no children the loop never clears the flag, so the result is
     * also ["*"].
     */
    public ArrayList<String> getSelectedPartitions() {
    	ArrayList<String> partitions = new ArrayList<String>();
    	boolean all = true;
    	TriStateBoolean checked = ((JTreeCellData) (_root.getUserObject())).getCheckBoxState();
    	TriStateBoolean childState=null;
    	String key=null;
    	for (int i = 0; i < _root.getChildCount(); i++) {
            key = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getText();
            childState = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject()).getCheckBoxState();
            if(childState == TriStateBoolean.TRUE) {

                partitions.add(key);
            } else {
                all = false;
            }
    	}
    	

    	if(all){
    		partitions.clear();
    		partitions.add("*");
    	}
    	return partitions;
    }
    
    /**
     * Returns true unless the root's state reports isTriState().
     */
    public boolean allColumnsSelected() {
        TriStateBoolean checked = ((JTreeCellData) (_root.getUserObject())).getCheckBoxState();
        return !checked.isTriState();
    }
    

    /**
     * When enable is false the cell gets no checkbox and its state is left unset, so the state
     * argument is ignored.
     */
    protected JMutableTreeNode createCheck(String text, boolean state, boolean enable) {
        JTreeCellData jTreeCellData = new JTreeCellData(text);
        jTreeCellData.setCheckBoxEnabled(enable);
        jTreeCellData.setTextEnabled(true);
        jTreeCellData.setHasCheckBox(enable);
        if(enable)
            jTreeCellData.setCheckBoxState(state ? TriStateBoolean.TRUE : TriStateBoolean.FALSE);
        return new JMutableTreeNode(jTreeCellData);
    }
    

	/**
	 * A null or empty list is replaced by a one-element list holding the localized "ALL" text.
	 */
	private void setSelectedObjects(ArrayList<String> objs) {
		if(objs == null || objs.isEmpty()){
			_selectedObjs = new ArrayList<String>();
			_selectedObjs.add(HadoopWizArb.getString("ALL"));
		} else {
			_selectedObjs = objs;
		}
	}

    public void setTreeCellCheckedListener(TreeCellCheckedListener listener) {
    	_listener = listener;
    }

    public void addTreeCellCheckedListener(TreeCellCheckedListener listener) {
    	_tree.addTreeCellCheckedListener(listener);
    }

    public int getColCount() {
    	return _root.getChildCount();
    }

}
