/*
 * Turns the rows of a parent-child SQL query into a tree table model. Each row becomes a RowNode,
 * linked under the node whose id matches its parent_id, and every other column becomes a displayed
 * column. A constructor prepares the statement and learns the column labels from the result
 * metadata. The run-id form leaves the result open, while the bind-scanning form closes it. query
 * then builds the tree, either from the open result or by executing again with new binds. reload
 * reports that the whole structure changed and expands every row, and createGUI wraps the model in
 * a zebra-striped JTreeTable with a hidden root.
 */
package oracle.dbtools.raptor.controls.treetable;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.javatools.ui.treetable.AbstractTreeTableModel;
import oracle.javatools.ui.treetable.JTreeTable;
import oracle.javatools.ui.treetable.TreeTableModel;

@SuppressWarnings("serial")
public class QueryModel extends AbstractTreeTableModel {
	
  /**
   * Kept after construction so that query can execute it again with new bind values whenever rs is
   * null.
   */
  private PreparedStatement stmt = null;
  /**
   * Non-null only between the run-id constructor and the next query call; query reads this open
   * result instead of executing again, then always closes it and sets it back to null.
   */
  private ResultSet  rs=null;
  ResultSetMetaData metaData=null;
  
  /**
   * Binds runId to the first placeholder and executes at once, leaving the result open so that the
   * first query call builds the tree from these rows.
   */
  public QueryModel(String query, Object runId, Connection connection) throws Exception {

    super(new RowNode());
    ((RowNode)root).id=1;
    stmt = connection.prepareStatement(query);
    stmt.setObject(1, runId);
    rs = stmt.executeQuery();
    metaData = rs.getMetaData();
    // Columns labelled id or parent_id, in any case, only carry tree links and are left out;
    // labels id, parent_id, Callee and Elapsed give columns [Callee, Elapsed].
    for (int i = 1; i <= metaData.getColumnCount(); i++) {
    	final String label = metaData.getColumnLabel(i);
    	if (!"id".equalsIgnoreCase(label) && !"parent_id".equalsIgnoreCase(label))
    		columns.add(label);
    }
  }	

  public QueryModel(String query, Connection connection) throws Exception {

    super(new RowNode());
    ((RowNode)root).id=1;
    stmt = connection.prepareStatement(query);
    int i=1;
    boolean isBind=false; // next token is bind!
    // The token after a colon is a bind name, so each name takes the next position: for "a = :X
    // and b = :Y", positions 1 and 2 are set to null.
    for (LexerToken l : LexerToken.parse(query)) {
    	if (isBind) {
        stmt.setObject(i++, null); // setting null 4 now
    	}
    	isBind=":".equals(l.content);
    }
    // Executed only to read the column labels; the result is closed below so that query(binds)
    // executes again with real values.
    rs = stmt.executeQuery();
    metaData = rs.getMetaData();
    for (i = 1; i <= metaData.getColumnCount(); i++) {
    	final String label = metaData.getColumnLabel(i);
    	if (!"id".equalsIgnoreCase(label) && !"parent_id".equalsIgnoreCase(label))
    		columns.add(label);
    }
    if (rs!=null) {
        try {
          rs.close();
        } catch (SQLException e) { }
    }
    rs = null;
  }	

  
  @Override
  public int getColumnCount() {
    return displayedColumns().size();
  }
  
  @Override
  public String getColumnName(int column) {
    return displayedColumns().get(column);
  }

  public Class getColumnClass(int column) {
    // Column 0 is reported as the tree column, which shows the node itself; all other columns are
    // plain strings.
    return (column==0) ? TreeTableModel.class : String.class;
  }
  
  /**
   * Column 0 returns the node, which is rendered through RowNode.toString as its first non-id
   * value. Other columns look up the row map by label, so with columns [Callee, Elapsed], column 1
   * reads row.get("Elapsed").
   */
  public Object getValueAt(Object o, int column) {
    if (column==0)
      return o;
    else {
      String name = getColumnName(column);
      RowNode t = (RowNode) o;
  	  return t.row.get(name);
    }
  }
  
  public int getChildCount(Object o) {
    return ((DefaultMutableTreeNode)o).getChildCount();
  }
  
  public Object getChild(Object o, int i) {
    return ((DefaultMutableTreeNode)o).getChildAt(i);
  }
  
  List<String> columns = new ArrayList<String>();
  public List<String> displayedColumns() {
    return columns;
  }

  public void query()
  {
	  query(null);
  }
  
	public void query(List binds) {
    
    // Each call starts with a fresh placeholder root whose id is 1, so rows whose parent_id is 1
    // become top-level rows.
    root = new RowNode();
    ((RowNode)root).id=1;
  	try {
  		int i=0;
  		// When rs is still open from the run-id constructor, binds are ignored and those rows are
  		// used; otherwise binds fill the placeholders from position 1, in list order.
  		if (rs==null) {
  			i=1;
  			if (binds != null) {
      	  for (Object b : binds) {
      		stmt.setObject(i++, b);
      	  }
  			}
	        rs = stmt.executeQuery();
	        metaData = rs.getMetaData();
  		}    
      Map<Integer, RowNode> hById = new HashMap<>();
      RowNode temp = null;
      RowNode t = (RowNode) root;
      hById.put(1,t);
      while(rs.next()) {
         temp=new RowNode();
         temp.id=rs.getInt("id");
         temp.parentId=rs.getInt("parent_id");

         // map over remaining columns
         for (i = 1; i <= metaData.getColumnCount(); i++) {
        	 final String label = metaData.getColumnLabel(i);
        	 if (!"id".equalsIgnoreCase(label) && !"parent_id".equalsIgnoreCase(label)) {
        		 // name takes the value of the first non-id column, which the tree column shows.
        		 if (temp.name==null) temp.name = rs.getString(i);
        		 temp.row.put(label,rs.getString(i));
        	 }
         }
         hById.put(temp.id, temp);
         // A row with id 1 replaces the root, and later rows with parent_id 1 attach to it.
         if (1==temp.id) {
             root=temp;
         } else {
        	// Rows must arrive parent first, as a CONNECT BY query returns them, because the
        	// parent is looked up among rows already read.
        	RowNode parent = hById.get(temp.parentId); 
            parent.add(temp);
            temp.setParent(parent);
         }
      }
      // t is the placeholder root, whose row map is not filled from the result, so its columns get
      // empty strings rather than returning null.
      if (t.row.size()==0) {
    	  // empty - make up dummy row 
          for (String s : columns) {
        	 t.row.put(s, "");
          }
      }
      
  	} catch (Exception e) {
  		e.printStackTrace();
  	} finally {
        // The result is closed on success or failure, so the next query call executes the
        // statement again.
        if (rs!=null) {
            try {
              rs.close();
            } catch (SQLException e) { }
        }
        rs = null;
    }
  }

  public void reload(final JTree tree) {
		Runnable runnable = new Runnable() {
            public void run() {
            	TreeNode root = (TreeNode) QueryModel.this.root;
              fireTreeStructureChanged(QueryModel.this, new TreeNode[]{root}, null, null);

              // j is read again after each expansion because expanding a row adds its children
              // below it; the loop ends once every row, at any depth, is expanded.
              int j = tree.getRowCount();
              int i = 0;
              while (i < j) {
                tree.expandRow(i);
                i += 1;
                j = tree.getRowCount();
              }  
            }
        };
        // Tree events and expansion run on the event dispatch thread, so calls from any other
        // thread queue the work there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);       
        }
      }
  
  public JTreeTable createGUI() {
	    JTreeTable table = new JTreeTable(this) {
	        @Override
	        protected Boolean isZebraRows() { return true; }
	        public Component prepareRenderer(TableCellRenderer prenderer, int row, int column) {
		      Component ret = super.prepareRenderer(prenderer,row,column);
		      // Column 0 and row 0 keep their default colours; other unselected cells get one of
		      // four colours chosen by row and column parity, e.g. row 3, column 2 uses color01.
		      if (column==0 || row==0) {
		    	  // handled in the render of the tree or default table
		      } else if (column != 0 && isZebraRows() && !isCellSelected(row, column)) {
	            if (row%2==0 && column%2==0) ret.setBackground(RaptorGridTable.color00);
	            else if (row%2==0 && column%2==1) ret.setBackground(RaptorGridTable.color10);
	            else if (row%2==1 && column%2==0) ret.setBackground(RaptorGridTable.color01);
	            else if (row%2==1 && column%2==1) ret.setBackground(RaptorGridTable.color11);
		      }
		      return ret;
		    }        
	    };
        table.setUI(new SpannedRowsUI(table));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setCellSelectionEnabled(false);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
	    {
	     	for(int i=1; i<table.getColumnModel().getColumnCount(); i++){
		    	table.getColumnModel().getColumn(i);
		    }
		    JTree tree = table.getTree();
		    tree.setShowsRootHandles(true);
		    // The placeholder root is hidden, while root handles let the top-level rows expand and
		    // collapse.
		    tree.setRootVisible(false);
		    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		    // Icons are cleared so the tree column shows only text.
		    renderer.setLeafIcon(null);
		    renderer.setClosedIcon(null);
		    renderer.setOpenIcon(null);
		    tree.setCellRenderer(renderer);
	    }
	    return table;
	  }

}
