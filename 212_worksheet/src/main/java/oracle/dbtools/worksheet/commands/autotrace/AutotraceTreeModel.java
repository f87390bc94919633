/*
 * Builds and shows an execution plan as a tree table for one SQL statement. Plan rows come from
 * plan_table by statement id, after explainPlan has written them, or from v$sql_plan and
 * v$sql_plan_statistics_all by sql id or hash value and child number. getPlanAndStats turns each
 * row into an AutotraceTreeNode linked under its parent id. It also adds child branches for access
 * and filter predicates, projection and parsed OTHER_XML, then numbers execution order from
 * ordering hints. Displayed columns are rebuilt from the option maps in SerializedData on every
 * query, so getColumnCount, getColumnName and getValueAt stay in step. After each load the column
 * state is published on the event dispatch thread and the table structure is refreshed.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.app.XML2Table;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.util.HtmlTreeTableWidget;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.SqlId;
import oracle.dbtools.worksheet.Messages;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.treetable.AbstractTreeTableModel;
import oracle.javatools.ui.treetable.TreeTableModel;

/**
 * Tree-table model whose root starts as the shared placeholder and is replaced by the plan row
 * with id "0" once a plan is loaded.
 */
public class AutotraceTreeModel extends AbstractTreeTableModel {
	
	/**
	 * Statement text last passed to fetchPlan.
	 */
	protected String originalSQL;
    /**
     * Static placeholder root given to every new model until a plan replaces it.
     */
    private static AutotraceTreeNode emptyRoot =
        new AutotraceTreeNode
        (
            ""
        );

    static {
    	// placeholder text shown before any plan has been fetched
    	emptyRoot.qBlockName = "Empty Explain Plan/Autotrace. Run it from the Toolbar!";
    }
    	
    	/**
    	 * Owning panel; getPlanAndStats and the column methods read its tbl, logger, cellRenderer
    	 * and isExplainPlan, so it must be set before those run.
    	 */
    	AutotracePanel src = null;
    	/**
    	 * Model compared against; only the two-argument constructor sets it.
    	 */
    	AutotraceTreeModel cmp = null;
    	
        public AutotraceTreeModel(AutotracePanel panel)
        {
            super(emptyRoot);
            src = panel;
        }

        /**
         * Builds the comparison tree at once, so the panel's current model must already hold a
         * loaded root.
         */
        public AutotraceTreeModel(AutotracePanel panel, AutotraceTreeModel cmplsModel)
        {
            super(emptyRoot);
            src = panel;
            cmp = cmplsModel;
            cloneTreeAndMarkDiffs();
        }
        
    	/**
    	 * Swaps in a "..." placeholder root and tells listeners the whole structure changed.
    	 */
    	public void reset() {
    		root = new AutotraceTreeNode("...");
    		fireTreeStructureChanged(this, new TreeNode[]{(TreeNode) root}, null, null);    	
    	}
    	
    public String getSQL() 
    {
    	String sql = 
            	"select user"  			
    			+",s.last_elapsed_time \n"
    			+"   , s.last_output_rows \n"
    			+"   , s.last_cr_buffer_gets \n"
           		 +"   , s.last_starts, s.LAST_DISK_READS, s.LAST_CU_BUFFER_GETS, s.LAST_DISK_WRITES \n"
           		 +"   , s.ESTIMATED_ONEPASS_SIZE, s.ESTIMATED_ONEPASS_SIZE, s.LAST_DEGREE, s.LAST_EXECUTION,  \n"
           		+"   , s.LAST_MEMORY_USED, s.LAST_TEMPSEG_SIZE, s.MULTIPASSES_EXECUTIONS, s.ONEPASS_EXECUTIONS, s.OPTIMAL_EXECUTIONS,  \n"
            	+"   , p.* \n"
    			+"from v$sql_plan p, v$sql_plan_statistics s \n"
    			+"where p.hash_value = ? and p.child_number = ? \n"
    			+"and p.hash_value = s.hash_value(+)  \n"
    			+"and p.child_number = s.child_number(+)"
    			+"and p.id = s.operation_id(+)"
           		+"order by p.id";    	
    	
  		// Both placeholders are bound as strings by reload; the "user" column lets getPlanAndStats
  		// compare each object owner with the current schema.
  		return 		
      		 "select user"
      		 +",s.* \n"
        	 +"from v$sql_plan_statistics_all s  \n"    			
        	 +"where hash_value = ? and child_number = ? \n"
       		 +"order by id";
    }

    /**
     * Loads statistics for a cursor identified by hash value and child number. Passing true as
     * v$plan_table means the obsolete-plan-table dialog is never offered on this path. The tree is
     * refreshed even when the query fails.
     */
    public void reload(final String hv, final String cn, final Connection conn) {    
		try {
			final PreparedStatement pstmt = conn.prepareStatement(getSQL());
			try {
				pstmt.setString(1, hv);
				pstmt.setString(2, cn);
				getPlanAndStats(pstmt, true);
			} finally {
				// Closed in finally so the statement is released when executeQuery or row
				// processing throws.
				pstmt.close();
			}
		} catch (SQLException e) {
			MessageDialog.error(Ide.getMainWindow(), e.getMessage() , Messages.getString("AutotraceTreeModel.14"), null);  
		} 		
		reload(src.tbl.getTree());		
    }
    /**
     * Notifies listeners that the structure changed, then expands the rows; the work runs on the
     * event dispatch thread, inline when already on it.
     */
    void reload(final JTree tree){  	
    	final Runnable r = new Runnable() {
    		@Override
    		public void run() {    			
    			fireTreeStructureChanged(AutotraceTreeModel.this, new TreeNode[]{(TreeNode) root}, null, null);    	

    			// getRowCount is re-read each pass, so rows revealed by expanding row i are
    			// visited and expanded in turn. When collapsePredNodes is set, nodes whose labels
    			// end in "Predicates" or "Projection" are left closed.
    			for (int i = 0; i < tree.getRowCount(); i++) {
    				final RowSrcNode rn = (RowSrcNode)tree.getPathForRow(i).getLastPathComponent();
    				if (SerializedData.getInstance().collapsePredNodes == false ||
    					(!rn.toString().endsWith("Predicates") && !rn.toString().endsWith("Projection"))) {
    					tree.expandRow(i);  	
    				}
    			}
    		}	
    	};
    	if (SwingUtilities.isEventDispatchThread()) {
    		r.run();
    	} else {
    		SwingUtilities.invokeLater(r);
    	}
    }

	/**
	 * Writes rows into plan_table only when statementId parses to 3 or more; smaller values mean a
	 * v$sql_plan child number in fetchPlan. A non-numeric id throws NumberFormatException before
	 * any SQL runs.
	 */
	public void explainPlan(final String trimSQL, final String statementId, final Connection conn) {		
		if(3L <= Long.parseLong(statementId)){
			try {
				final Statement myStatement = conn.createStatement();
				try {
					// MATCH_RECOGNIZE patterns may contain braces the driver would otherwise treat as escapes
					if (trimSQL.toUpperCase().contains("MATCH_RECOGNIZE")) {
						myStatement.setEscapeProcessing(false);;
					}
					myStatement.execute("explain plan SET STATEMENT_ID = '" + statementId + "'" + " for " + trimSQL);
				} finally {
					myStatement.close();
				}
			} catch (SQLException e) {
				MessageDialog.error(Ide.getMainWindow(), e.getMessage() , Messages.getString("AutotraceTreeModel.18"), null);
			}
		}
	}

    /**
     * sql_id does two jobs. Below 3 it is a child number: the real sql id is computed from trimSQL
     * in the database charset and v$sql_plan is read. At 3 or more it is the plan_table
     * statement_id. Example: "0" gives child 0 of the computed sql id; "5" gives rows where
     * statement_id = '5'.
     */
    public void fetchPlan(final String trimSQL, String sql_id, final Connection conn) { 
    	originalSQL = trimSQL;
    	
    	final long v$table = Long.parseLong(sql_id);
        try {
    		String sql = 
    			 "select user"        		
    			 +",'N/A' last_elapsed_time \n"
    			 +"   , 'N/A' last_output_rows \n"
    			 +"   , 'N/A' last_cr_buffer_gets \n"
    			 +"   , 'N/A' last_starts \n"            		 
    			 +"   , p.* \n"
    			 +"from plan_table p \n"
    			 +"where p.statement_id = ? \n"
    			 +"order by p.id";
    		// The threshold matches the one in explainPlan, so ids from explainPlan always go to
    		// plan_table.
    		boolean v$plan_table = v$table < 3L;
    		if(v$plan_table) {
    			//Autotrace
				sql_id = SqlId.stmt2sqlid( trimSQL, ((OracleNLSProvider) NLSProvider.getProvider(conn)).getDBCharset() );  
				// With no sql id the method returns before the final structure event, so the
				// previous tree stays on screen.
				if(sql_id == null) {
					return;
				}
				sql = 
					 "select user"  		
					 +",'N/A' last_elapsed_time \n"
					 +"   , 'N/A' last_output_rows \n"
					 +"   , 'N/A' last_cr_buffer_gets \n"
					 +"   , 'N/A' last_starts \n"            		 
					 +"   , p.* \n"
					 +"from v$sql_plan p \n"
					 +"where p.sql_id = ? and p.child_number = ? \n"
					 +"order by p.id";
			}
			
			final PreparedStatement pstmt = conn.prepareStatement(sql);
			try {
				pstmt.setString(1, sql_id);
	    		if(v$plan_table) {
	    			// The second placeholder exists only in the v$sql_plan query; plan_table has a
	    			// single bind.
	    			pstmt.setLong(2, v$table);
	    		}
	    		getPlanAndStats(pstmt, v$plan_table);
			} finally {
				pstmt.close();
			}
        } catch (Exception e) {                	
        	MessageDialog.error(Ide.getMainWindow(), e.getMessage() , Messages.getString("AutotraceTreeModel.27"), null);  
        }   
        // Fired even after an error, so listeners see whatever root is current.
        fireTreeStructureChanged(this, new TreeNode[]{(TreeNode) root}, null, null);
    }
    public int getChildCount(Object node)
    {
        // Nodes are handled as DefaultMutableTreeNode; every node this model builds is an
        // AutotraceTreeNode.
        return ((DefaultMutableTreeNode)node).getChildCount();
    }

    public Object getChild(Object parent, int index)
    {
        return ((DefaultMutableTreeNode)parent).getChildAt(index);
    }

	@Override
	public boolean isCellEditable(Object node, int column) {
		// Only RowSrcNode rows decide editability, column by column; any other node is read-only.
		return node instanceof RowSrcNode ? ((RowSrcNode)node).isNodeColEditable(column) : false;
	}
    
    /**
     * Rebuilt on every call: OPERATION first, then enabled option columns, then partition columns
     * when flagged, then the extra statistic columns. Each option key read here must be present in
     * the map, since a missing one yields null and fails on unboxing.
     */
    public List<String> displayedColumns() {
    	List<String> original = new ArrayList<String>();
    	original.add("OPERATION"); // one column hardcoded
    	oracle.dbtools.raptor.SerializedData sd = oracle.dbtools.raptor.SerializedData.getInstance();
    	TreeMap options = src.isExplainPlan ? sd.explainOptions : sd.autotraceOptions;
    	if((Boolean) options.get("OBJECT_NAME"))
    		original.add("OBJECT_NAME");
        if((Boolean) options.get("OPTIONS"))
    		original.add("OPTIONS");
    	
    	if(  ( (Boolean)options.get("Predicates Column") ).equals( Boolean.TRUE )  ) {
    		original.add("ACCESS_PREDICATES");
    		original.add("FILTER_PREDICATES");
    	}
    	if(  ( (Boolean)options.get("Projection Column") ).equals( Boolean.TRUE )  ) {
    		original.add("PROJECTION");
    	}
    	if(  ( (Boolean)options.get("Other XML Column") ).equals( Boolean.TRUE )  ) {
    		original.add("OTHER_XML");
    	}
    	if(  ( (Boolean)options.get("Execution Order Column") ).equals( Boolean.TRUE )  ) {
    		original.add("EXEC#");
    	}
    	if(showPartitionColumns) {
    		original.add("PARTITION_START");
    		original.add("PARTITION_STOP");
    		original.add("PARTITION_ID");
    	}
    	// show is a TreeSet, so extra statistic columns appear in alphabetical order, after the
    	// fixed ones and without repeats.
    	for(Iterator<String> ii = show.iterator();ii.hasNext();) {
    		final String v = ii.next();
    		if(!AutotraceTreeNode.isSpecialColumn(v)) {
        		if(!original.contains(v)) {
        			original.add(v);	
        		}
    		}
    	}
    	return original; 
    }
    
    @Override
    public int getColumnCount() {
    	// Recomputed from the current options, so an option change takes effect at the next
    	// structure event.
    	return displayedColumns().size();
    }
    
    @Override
    public String getColumnName(int column) {
    	return getColumnName(column, true);
    }
    /**
     * nice=true maps the raw name through SerializedData.columnNames when a label exists. An index
     * past the end returns "?", and a null entry returns "??".
     */
    public String getColumnName(int column, boolean nice) {
    	try {
        	final String name = displayedColumns().get(column);
        	if(name == null) {
        		return "??";
        	}
        	final String nName = SerializedData.getInstance().columnNames.get(name);
        	return nice && nName != null ? nName : name;    		
    	} catch(IndexOutOfBoundsException e) {
    		return "?";
    	}
    }

    @Override
    public Class getColumnClass(int column) {
        // Column 0 holds the tree itself; all the others render as text.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    public Object getValueAt(Object node, int column)
    { 	
    	// The raw name, not the display label, is the key RowSrcNode.getValue expects.
    	final String columnName = getColumnName(column, false);
    	return ((RowSrcNode)node).getValue(columnName);
    }

	/**
	 * These two fields are replaced only on the event dispatch thread at the end of
	 * getPlanAndStats; a load works on local copies.
	 */
	private boolean showPartitionColumns = false;
    private Set<String> show = new TreeSet<String>();

    /**
     * Static, so the obsolete-plan-table notice appears at most once while the class is loaded,
     * whichever model hits it.
     */
    private static boolean showedDialog = false;
	/**
	 * Reads every plan row into a node and links it to its parent. The local showPartitionColumns
	 * and show shadow the fields until they are published at the end.
	 */
	private void getPlanAndStats(final PreparedStatement pstmt, boolean v$plan_table) throws SQLException {
        final oracle.dbtools.raptor.SerializedData sd = oracle.dbtools.raptor.SerializedData.getInstance();

        Map<String, AutotraceTreeNode> nodes = new HashMap<String, AutotraceTreeNode>();
        // query statistics data from execution plan table   
        final ResultSet rset = pstmt.executeQuery();
    	boolean showPartitionColumns = false;
      	final Set<String> show = new TreeSet<String>();
      	// Cleared so execution numbering restarts at 1 and a hidden XML branch from a previous
      	// load is not reused.
      	nodeLabels.clear();
      	hiddenXML = null;
        while (rset.next()) {
            AutotraceTreeNode s = new AutotraceTreeNode(rset.getString("operation"));
            s.m_id = rset.getString("id");
            String parentId = rset.getString("parent_id");
            s.objectName = rset.getString("object_name");
            String objectOwner = rset.getString("object_owner");
            final String offset = rset.getString("user");
			// Owners other than the current user are shown qualified: owner SYS, user SCOTT,
			// object DUAL gives "SYS.DUAL".
			if (objectOwner != null && !objectOwner.equals( offset )) {
				s.objectName = objectOwner + '.' + s.objectName;
			}
       		s.options = rset.getString("options");
       		
            // Copies each non-special option column into extra. A column the plan source lacks
            // throws SQLException, which is logged and skipped.
            for (String optionName : src.isExplainPlan ? sd.explainOptions.keySet() : sd.autotraceOptions.keySet()) {
       			if(AutotraceTreeNode.isSpecialColumn(optionName)) {
       				continue;
       			}
            	try {
   					String statistic = rset.getString(optionName);
   					s.extra.put(optionName, statistic);
            	} catch (SQLException e) {
            		// column not present in plan table
                		src.logger.log(Level.SEVERE, optionName + "=" + e.getMessage());
	                	if(!showedDialog && v$plan_table == false) {
	               			MessageDialog.information(Ide.getMainWindow(), Messages.getString("FixIt"), Messages.getString("ObsoletePlanTable"), null);   
	                		
	                	}
	                	showedDialog = true;
            		}
            }

           	// Remote rows get a child showing the tag and, under it, the OTHER text when present.
           	final String otherTag = rset.getString("OTHER_TAG");
           	if("SERIAL_FROM_REMOTE".equals(otherTag)) {
                AutotraceTreeNode ss = new AutotraceTreeNode(otherTag);
                ss.color = new Color(0x777700);              
                ss.isSpanned = true;              
                s.add(ss);
                // in fact, other could be huge...
                final String other = rset.getString("OTHER");
                if(other != null) {
	                AutotraceTreeNode sss = new AutotraceTreeNode(other);
	                sss.color = new Color(0x886600);  
	                sss.isSpanned = true; 
	                ss.add(sss);
                }
           	}
           	s.partitionStart = rset.getString("PARTITION_START");
           	s.partitionStop = rset.getString("PARTITION_STOP");
           	s.partitionId = rset.getString("PARTITION_ID");    
       		// Partition columns appear when the option is on and either this row has a start or
       		// stop, or skipNullCols is off. Once set, the flag stays on for the rest of the load.
       		if(showColumn("Partition Columns")) {
	       		if (s.partitionStart != null || s.partitionStop != null) {
		       		showPartitionColumns = true;
	       		}
	       		if (oracle.dbtools.raptor.SerializedData.getInstance().skipNullCols == false) {
	       			showPartitionColumns = true;
	       		}           		
       		}
            // Same rule for statistic columns: a column is kept if any row has a value, or always
            // when null columns are not skipped.
            for (String optionName: s.extra.keySet()) {
           		if(showColumn(optionName)) {
               		if (s.extra.get(optionName) != null) {
               			show.add(optionName);
               		}
               		if (oracle.dbtools.raptor.SerializedData.getInstance().skipNullCols == false) {
               			show.add(optionName);
               		}               			
           		}
            }
            
            s.otherXml = null;
            // These columns may be absent; the first missing one ends the block and leaves the
            // fields after it null. The CLOB is read whole, with its length cast to int.
            try {     	
                s.accessPredicates = rset.getString("access_predicates");
                s.filterPredicates = rset.getString("filter_predicates");
                s.projection = rset.getString("projection");
                
                s.qBlockName = rset.getString("qblock_name");
                Clob xmls = rset.getClob("other_xml");
                if (xmls != null) {
                    s.otherXml = xmls.getSubString(1, (int) xmls.length());
                }
            } catch (SQLException e) {
            	// these columns may be missing from the plan table
            }
            // Children are found by parent id in nodes, so a parent's row must have been read
            // first. The query's order by id gives this when parent ids are lower than child ids.
            nodes.put(s.m_id, s);
            if ("0".equals(s.m_id)) {
                root = s;
            } else {
            	AutotraceTreeNode pnode = nodes.get(parentId);
            	pnode.add(s);
                s.setParent(pnode);
            }

            // Quotes are stripped before the predicate text is split into AND/OR subtrees under
            // the branch header.
            if (s.accessPredicates != null && showPredicates() ) {
               	AutotraceTreeNode xp = new AutotraceTreeNode("Access Predicates");
               	xp.color = new Color(0xaa);
               	xp.isSpanned = true;
               	xp.predicates = s.accessPredicates.replaceAll("\"", "");
               	s.add(xp);
                xp.setParent(s);
                predicates (xp, s.accessPredicates.replaceAll("\"", ""), true);
            }
            if (s.filterPredicates != null && showPredicates()) {
               	AutotraceTreeNode xp = new AutotraceTreeNode("Filter Predicates");
               	xp.color = new Color(0xaa);
               	xp.isSpanned = true;
               	xp.predicates = s.filterPredicates.replaceAll("\"", "");
                s.add(xp);
                xp.setParent(s);
                predicates (xp, s.filterPredicates.replaceAll("\"", ""), false);
            }
            if (s.projection != null && showProjection()) {
               	AutotraceTreeNode xp = new AutotraceTreeNode("Projection");
                xp.color = new Color(0x5511);
                xp.isSpanned = true;                
                s.add(xp);
                xp.setParent(s);
                projection (xp, s.projection.replaceAll("\"", ""));
            }
            // Each row's XML branch is attached under the root, not under the row, or kept aside
            // in hiddenXML when the branch is switched off.
            if (s.otherXml != null) {
            	parseXML((RowSrcNode)root, s.otherXml);
            }
            // Rows that OTHER_XML marks with skp="1", in the visible tree or the hidden branch,
            // are greyed.
            if (isSkipped((RowSrcNode)root, s.m_id) || (hiddenXML != null && isSkipped(hiddenXML, s.m_id))) {
            	s.color = Color.lightGray;
            }
        }
        // Runs once, after all rows are in place, because hints can name any row.
        if(root instanceof AutotraceTreeNode) {
            enumerateExecOrder((AutotraceTreeNode)root);
        }
        rset.close();
        
        // invokeAndWait makes sure the new column state is published and the table rebuilt before
        // the renderers below are set.
        final AbstractTableModel tModel = (AbstractTableModel)src.tbl.getModel();
        final boolean showPartition = showPartitionColumns;
		try {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					AutotraceTreeModel.this.showPartitionColumns = showPartition;
					AutotraceTreeModel.this.show = show;
					tModel.fireTableStructureChanged();
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
    		} else {
	       		SwingUtilities.invokeAndWait(r);
    		}
		} catch (InvocationTargetException e) {
			src.logger.log(Level.SEVERE, e.getMessage());
		} catch (InterruptedException e) {
			src.logger.log(Level.SEVERE, e.getMessage());
		}
		
		// Column 0 keeps the tree renderer. The others get the panel renderer after the structure
		// change, since that change can rebuild the column model.
		for(int i=1; i < src.tbl.getColumnModel().getColumnCount(); ++i) {
			src.tbl.getColumnModel().getColumn(i).setCellRenderer(src.cellRenderer);
		}		
    }

 	/**
 	 * Searches the subtree for the first node labelled row op="…" and compares the op value with
 	 * s_id. On a match it returns whether skp is "1"; otherwise that node is not descended and the
 	 * search moves on. Example: label row op="3" skp="1" with s_id "3" gives true.
 	 */
 	private boolean isSkipped(RowSrcNode node, String s_id) {
		String rowop = "row op=\"";
		if(node.operation().startsWith(rowop)) {
			if(!node.operation().substring(rowop.length(), node.operation().indexOf('\"', rowop.length())).equals(s_id)) {
				return false;
			}
			String skpstart = "skp=\"";
			final int skp = node.operation().indexOf(skpstart);
			return "1".equals(node.operation().substring(skp+skpstart.length(), node.operation().indexOf('\"', skp + skpstart.length() )));
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			if (isSkipped((RowSrcNode)node.getChildAt(i), s_id)) {
				return true;
			}
		}
		return false;
	}

 	
 		/**
 		 * The new root is a clone of the panel's current tree, built against the comparison
 		 * model's root.
 		 */
 		void cloneTreeAndMarkDiffs () {
 			root = ((RowSrcNode)src.getATMdl().root).clone((RowSrcNode)cmp.root);
 		}
 		
 	/**
 	 * Lowest running bracket depth over s[p,q). "a) and (b" gives -1 and "(a) and (b)" gives 0;
 	 * predicates uses this to tell whether outer brackets wrap the whole text.
 	 */
 	private static int minLevel (final String s, int p, int q) {
		int min = 0, c = 0;
		for (int i = p; i < q; i++) {
			if (s.charAt(i) == '(')
				c++;
			else if (s.charAt(i) == ')')
				c--;
			if (c < min)
				min = c;
		}
		return min;
	}
		
	/**
	 * Recursively splits predicate text into a tree of AND/OR nodes and leaf conditions. Outer
	 * brackets are dropped only when they enclose everything: "(a=1) and (b=2)" keeps them,
	 * because the inner text dips to -1.
	 */
	private static void predicates (final AutotraceTreeNode node, String predicates, boolean isAccess) {
		predicates = predicates.trim();
		// Only the branch header nodes have labels ending in " Predicates", so only they store the
		// trimmed text.
		if (node.toString().endsWith(" Predicates")) {
			if (isAccess) {
				node.accessPredicates = predicates;
			} else {
				node.filterPredicates = predicates;			
			}
		}
		if (predicates.startsWith("(") && predicates.endsWith(")")) {
			final String inner = predicates.substring(1, predicates.length() - 1);
			if (minLevel(inner, 0, inner.length()) >= 0) {
				predicates(node, inner, isAccess);
				return;			      	
			}
		}
	
	    // Delimiters are returned as tokens, so pos tracks the character offset of each token's
	    // end and substrings can be cut at top-level keywords.
	    StringTokenizer t = new StringTokenizer (predicates, "() ", true);
	    int start = 0, pos = 0, level = 0, mode = 0;
	    List<String> xlist = new ArrayList<String>();
	    while (t.hasMoreTokens()) {
	    	final String token = t.nextToken();
	    	pos += token.length();
	    	if (" ".equals(token))
	    		continue;
	    	else if ("(".equals(token)) {
	    		level++;
	    		continue;
	    	} else if (")".equals(token)) {
	    		level--;
	    		continue;
	    	} else if (level == 0 && mode == 0 && "and".equalsIgnoreCase(token)) {
	    		xlist.add(predicates.substring(start, pos - "and".length())); 
	    		start = pos;
	    		continue;
	    	} else if (level == 0 && "or".equalsIgnoreCase(token)) {
	    		// OR binds weaker than AND: restart the split from the beginning
	    		if (mode == 0) {
	    			// On the first top-level OR, the AND pieces are thrown away and splitting
	    			// restarts from 0 at OR only. AND is then left for the recursion: "A=1 AND B=2
	    			// OR C=3" gives OR over "A=1 AND B=2" and "C=3", and the first becomes AND
	    			// over A=1 and B=2.
	    			xlist = new ArrayList<String>();
	    			start = 0;
	    			mode = 1;
	    		}
	    		xlist.add(predicates.substring(start, pos - "or".length()));
	    		start = pos;
	    		continue;
	    	}
	    }
	    // Any split yields a connector node whose pieces are processed recursively; no split
	    // yields a leaf holding the text.
	    if (xlist.size() > 0) {
	    	xlist.add(predicates.substring(start));
	    	AutotraceTreeNode xp = new AutotraceTreeNode(mode != 0 ? "OR" : "AND");
	    	xp.color = new Color(0xcc);
	    	node.add(xp);
            xp.isSpanned = true;
            node.isSpanned = true;
            xp.setParent(node);
            if (isAccess) {
            	xp.accessPredicates = predicates; 
            } else {
            	xp.filterPredicates = predicates;
            }
	    	for (int i = 0; i < xlist.size(); i++) {
		    	predicates (xp, xlist.get(i), isAccess);
		    }
	    } else {
	    	AutotraceTreeNode xp = new AutotraceTreeNode(predicates);
	    	xp.color = new Color(0xee);
	    	node.add(xp);
            xp.isSpanned = true;
            node.isSpanned = true;
            xp.setParent(node);
	    }
	}
	
	/**
	 * Splits projection text such as T.A[NUMBER,22], T.B[VARCHAR2,10] at "], ". For the first
	 * entry, end lands just past ']', alias is "T.A" and the parts are "NUMBER" and "22". The call
	 * then recurses on the text after the ", ".
	 */
	private static void projection (final AutotraceTreeNode node, String projection) {
		int end = projection.indexOf("], ");
		if (end < 0) {
			end = projection.length();
		} else {
			end += 1;
		}
		final String expr = projection.substring(0, end);
		final int p1 = expr.indexOf('[');
		// An entry without '[' ends the walk.
		if (p1 < 0) {
			return;
		}
		final int p2 = expr.indexOf(',', p1);
		if (p2 < 0) {
			final String alias = expr.substring(0, p1);
			final String exp = expr.substring(p1 + 1, expr.length() - 1);
			final AutotraceTreeNode t = new AutotraceTreeNode(alias + "[" + exp + "]");
			t.color = new Color(0x6655);
			t.isSpanned = true;
			node.add(t);
		} else {
			final String alias = expr.substring(0, p1);
			final String exp1 = expr.substring(p1 + 1, p2);
			final String exp2 = expr.substring(p2 + 1, expr.length() - 1);
			final AutotraceTreeNode t = new AutotraceTreeNode(alias + "[" + exp1 + "," + exp2 + "]");
			t.color = new Color(0x556600);
			t.isSpanned = true;
			node.add(t);
		}
		if (end < projection.length()) {
			projection (node, projection.substring(end + 2));
		}
	}

	/**
	 * Parses the XML with the grammar from XML2Table and turns the parse tree into nodes under a
	 * new "Other XML" node. That node is attached before it is filled, or parked in hiddenXML when
	 * the branch is off. Any Throwable is printed, leaving the branch partly built or empty.
	 */
	protected void parseXML(final RowSrcNode node, final String s) {  
		try {
			final Earley gEarley = XML2Table.xmlParser();
			List<LexerToken> lexerTokens = LexerToken.parse(s, false, 1);
			Matrix matrix = new Matrix(gEarley);
			gEarley.parse(lexerTokens, matrix);
			ParseNode parse = gEarley.forest(lexerTokens, matrix);
			AutotraceTreeNode x = new AutotraceTreeNode("Other XML");
			x.color = new Color(0x777700);
			x.isSpanned = true;
			if(showOtherXML()) {
				node.add(x);
			} else {
				hiddenXML = x;
			}
	        nodes(x, parse, lexerTokens, gEarley);
		} catch ( Throwable t ) {          	        		
			t.printStackTrace();
		} 			
	}
	
    /**
     * Numbers the plan rows named by the ordering hints found in OTHER_XML.
     * @param node
     */
    private void enumerateExecOrder(final RowSrcNode node) {
    	// Uses the hidden branch if there is one, otherwise the first OTHER_XML branch under the
    	// root. Its first child is the top XML element, whose first "{hint}" child holds the hint
    	// leaves.
    	final AutotraceTreeNode targetNode = hiddenXML != null ? hiddenXML : ((AutotraceTreeNode)node).findOtherXML();
    	if(targetNode == null) {
    		return;
    	}
    	final TreeNode targetTreeNode = targetNode.getFirstChild(); 	
    	
    	for (int i = 0; i < targetTreeNode.getChildCount(); i++){
    		final TreeNode hintNode = targetTreeNode.getChildAt(i);
    		if("{hint}".equals(hintNode.toString())) {
    			for (int c = 0; c < hintNode.getChildCount(); c++){
    				final Hint hint = orderingHint((AutotraceTreeNode)hintNode.getChildAt(c));
    				if(hint != null) {
    					markExecNode((AutotraceTreeNode) node, hint);
    				}	
    			}
    			break;//assume only one hint node
    		}
    	}
    }
    /**
     * Only LEADING, FULL and INDEX-prefixed hints affect numbering. Leaves are flagged as hints by
     * contents when their parent is "{hint}"; any other node throws AssertionError.
     */
    private Hint orderingHint(AutotraceTreeNode hintNode) {
    	if(!hintNode.isHint) {
    		throw new AssertionError(hintNode.toString() + " is not a hint");
    	}
    	final Hint hint = Hint.parse(hintNode.operation);
    	if("LEADING".equals(hint.head)) {
    		return hint;
    	}
    	if("FULL".equals(hint.head)) {
    		return hint;
    	}
    	if(hint.head.startsWith("INDEX")) {
    		return hint;
    	}
    	return null;
    }
	/**
	 * Plan nodes already numbered; the value is a placeholder, and the map size supplies the next
	 * number, so the first match gets 1. A node named by several hints keeps its first number.
	 */
	Map<AutotraceTreeNode, Integer> nodeLabels = new HashMap<AutotraceTreeNode, Integer>();
	/** The OTHER_XML subtree parsed while its branch is hidden; it is not in the tree. */
	private AutotraceTreeNode hiddenXML;
	/**
	 * Each element of the hint is looked up in turn, so numbers follow element order within a hint
	 * and hint order overall.
	 */
	private void markExecNode(AutotraceTreeNode node, Hint hint) {
		for(int i = 0; i < hint.elements.size(); ++i) {
			String e = hint.elements.get(i);
			markExecNode(node, hint.queryBlock, e);
		}
	}
 	private void markExecNode(AutotraceTreeNode node, String queryBlock, String e) {
		if(node.isSpanned()) {
			return;
		}

		if(queryBlock.replace("\"", "").replace("@","").equals(node.qBlockName) && e.replace("\"","").equals(node.extra.get("OBJECT_ALIAS"))) {
			if(!nodeLabels.containsKey(node)) {
				nodeLabels.put(node, -1);
				node.execOrder = nodeLabels.size();
  			}
			return;// not possible nested of the same query block and alias 
		}
		for(int i = 0; i < node.getChildCount(); ++i) {
			markExecNode((AutotraceTreeNode)node.getChildAt(i), queryBlock, e);
		}
	}

	  /**
	   * Descends the parse tree until it reaches a subtree covering the grammar's "node" symbol,
	   * and hands that to node without going deeper.
	   */
	  private void nodes (AutotraceTreeNode node, ParseNode p, List<LexerToken> tokens, Earley earley) {
	      if (p.contains(earley.symbolIndexes.get("node"))) {
	          node(node, p, tokens, earley);      
	        return;                                     
	      }
	      Iterator it = p.children().iterator();
	      while (it.hasNext()) {
	        ParseNode q = (ParseNode)it.next();
	        nodes(node, q, tokens, earley); 
	      } 
	    }



	/**
	 * Element attributes become "tag attributes" leaves, using the token after '<' as the tag
	 * name. Child elements go either straight into the parent or under a new "{tag}" node; element
	 * text goes to contents.
	 */
	private void node (AutotraceTreeNode node, ParseNode p, List<LexerToken> tokens, Earley earley) {
	    final AutotraceTreeNode parent = node;
	    boolean __simple = p.contains(earley.symbolIndexes.get("simpletag"));
	    for (Iterator<ParseNode> it = p.children().iterator(); it.hasNext(); ) {
	        ParseNode q = it.next();
	        if ((__simple) && (q.contains(earley.symbolIndexes.get("equalities")))) {
	        	final AutotraceTreeNode topAttr = new AutotraceTreeNode(tokens.get(p.from + 1).content + " " + q.content(tokens));
	        	topAttr.color = new Color(0x886600);
	        	topAttr.isSpanned = true;
	        	parent.add(topAttr);
	        	break;
	        }	
	        if (q.contains(earley.symbolIndexes.get("contents"))) {
	        	contents(node, q, tokens, earley);
	            break;
	        }	else if (q.contains(earley.symbolIndexes.get("opentag"))) {
	            	for (Iterator<ParseNode> it2 = q.children().iterator(); it2.hasNext(); ) {
	            		ParseNode r = it2.next();
	            		if (r.contains(earley.symbolIndexes.get("equalities"))) {
	    	        		// Content met later for this element is attached to this attribute
	    	        		// node, since node now points to it.
	    	        		node = new AutotraceTreeNode(tokens.get(q.from + 1).content + " " + r.content(tokens));
	    	        		node.color = new Color(0x886600);
	    	        		node.isSpanned = true;
	    	            	parent.add(node);
	            		}	
	            	}
	    	} else if (q.contains(earley.symbolIndexes.get("nodes"))) {
	            if (q.contains(earley.symbolIndexes.get("node"))) {
	            	nodes(parent, q, tokens, earley);
	            } else {
	            	node = new AutotraceTreeNode("{" + tokens.get(q.from + 1).content + "}");
	    			node.color = new Color(0x880066);
	    			node.isSpanned = true;
	              	parent.add(node);
	              	nodes(node, q, tokens, earley);
	            }
	    	} else if (q.contains(earley.symbolIndexes.get("contents"))) {
	        	contents(parent, q, tokens, earley);
	        	break;
	        }
	      }
	}

	/**
	 * Adds the text as a leaf and marks it as a hint when its parent is labelled "{hint}", which
	 * orderingHint requires.
	 */
	private static void contents(AutotraceTreeNode node, ParseNode p, List<LexerToken> tokens, Earley earley) {
	    final String s = p.content(tokens);                         
	    final AutotraceTreeNode x = new AutotraceTreeNode(s);
	    x.color = new Color(0x668800);
	    x.isSpanned = true;
	    if("{hint}".equals(node.operation)) {
	    	x.isHint = true;
	    }
	    node.add(x);
	}
	private boolean showPredicates() {		
		return showColumn("Predicates Branch");
	}

	private boolean showProjection() {		
		return showColumn("Projection Branch");
	}

	protected boolean showOtherXML() {		
		return showColumn("Other XML Branch");
	}
	protected boolean showExecColumn() {		
		return showColumn("Execution Order Column");
	}
	/**
	 * The option value is unboxed, so each key asked for must exist in the active option map.
	 */
	private boolean showColumn(String s) {
		final oracle.dbtools.raptor.SerializedData sd = oracle.dbtools.raptor.SerializedData.getInstance();
	   	return (src.isExplainPlan ? sd.explainOptions.get(s) : sd.autotraceOptions.get(s));
	}
  	
  	/**
  	 * Exports the rows currently visible in the tree, so collapsed subtrees are left out. Header
  	 * names are shortened, for example LAST_CR_BUFFER_GETS becomes LAST...GETS.
  	 */
  	public HtmlTreeTableWidget createHtmlWidget(JTree tree) {
  		HtmlTreeTableWidget widget = new HtmlTreeTableWidget();
        widget.columnNames = new String[getColumnCount()];
        for(int i=0; i < widget.columnNames.length; ++i) {
        	final String name = getColumnName(i);
        	widget.columnNames[i] = name.replace("_CR_BUFFER_", "...").replace("_ELAPSED_"
        			, "...");

        }
        for (int i = 0; i < tree.getRowCount(); i++) {
			final RowSrcNode rn = (RowSrcNode)tree.getPathForRow(i).getLastPathComponent();
			final String values[] = new String[getColumnCount()];
			for(int j=0; j < widget.columnNames.length; ++j) {
				values[j] = rn.getValue(getColumnName(j, false));
			}
			if(rn.isSpanned()) {
				String style = null;
				final Color color = rn.getColor();
				if(color != null) {
					// Spanned rows carry their label and a CSS colour string, for example
					// Color.lightGray gives rgb(192,192,192).
					style = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")"; 
				}
				widget.append(rn.toString(), values, rn.depth(), rn.imageName(), style);
			} else {
				widget.append(null, values, rn.depth(), rn.imageName());
			}
        }
        return widget;
    }	
  	
  	
  
  	/**
  	 * Standalone harness: parses an OTHER_XML sample into a bare root and prints it. src is null,
  	 * so showOtherXML is overridden to avoid the option lookup.
  	 */
  	public static void main(String[] argv) throws Exception {
  		String xml = Service.readFile("c:/raptor_trunk/worksheet/src/oracle/dbtools/worksheet/commands/autotrace/other_xml.txt");
		
		AutotraceTreeNode root1 = new AutotraceTreeNode("root");
		new AutotraceTreeModel(null){
			@Override
			protected boolean showOtherXML() {
				return true;
			}
		}.parseXML((RowSrcNode)root1, xml);
		
		StringBuilder report = new StringBuilder();
		tree(root1, report);
		System.out.println(report.toString());
  	}
  	/**
  	 * Prints depth-first, indenting each label by its depth.
  	 */
  	private static void tree(RowSrcNode node, StringBuilder report) {
  		final int n = node.getChildCount();
  	 	report.append(Service.identln(node.depth(), node.toString()) + "\n");
  	 	for (int i = 0; i < n; i++) {
  	 		RowSrcNode r1 = (RowSrcNode)node.getChildAt(i);
  	 		tree(r1, report);
  	 	}
  	 }
  	
}
