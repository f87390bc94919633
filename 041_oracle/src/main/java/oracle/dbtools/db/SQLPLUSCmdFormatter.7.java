package oracle.dbtools.db;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.raptor.newscriptrunner.commands.Compute;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.jdbc.OracleResultSet;
import oracle.sql.Datum;

/**
 * Reformats a SQL query based on the BREAK and COMPUTE commands specified.
 */
public class SQLPLUSCmdFormatter extends ResultSetFormatter
{
	private static final String m_lineSeparator = System.getProperty("line.separator");
    private String m_null = "";
    private String m_sql = "";
    private Connection m_conn = null;
    //holds all the headings which are displayed in result set viewer
    private ArrayList<String> m_brkcmptcolumns = null;
    //maps the column to the respective break/compute column
    private HashMap<String, String> m_column_to_brkcmptcol = new HashMap<String, String>();
    //maps the respective break column to the label
    private HashMap<String, String> m_brkcol_to_cmplbl = new HashMap<String, String>();     
    //maps the column to the column to be used for compute in sql 
    private TreeMap<String, String> m_column_to_cmpcol = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    
    
			
	/**
	 * Gets all the columns needed for compute and report functions
	 * 
	 * @return
	 */
	private ArrayList<String> getReportColumns() {
		ArrayList<String> cols=new ArrayList<String>();
		
		 ArrayList<String> cols1=new ArrayList<String>();
		 ArrayList<String> breakColumns=new ArrayList<String>();
		 
		 boolean isReport = false;
		    if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0)
		    {
		      breakColumns.addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());

		      ArrayList<String> sqlCols = new ArrayList<String>();
		      sqlCols.addAll(SqlRecognizer.getColumns(this.m_sql));
		      for(String col:sqlCols)
		      {
		    	  for(String s:breakColumns)
		    	  {
		    		  // A select entry reads "expr alias" or "expr AS alias": the alias is the
		    		  // third word when there are three or more, else the second, else the entry
		    		  // itself.
		    		  String[] str=col.split("\\s+");
		    		  String postcol="";
		    		  if(str.length>2)
		    		  {
		    			  postcol=str[2];
		    		  }
		    		  else if(str.length>1)
		    			  postcol=str[1] ;
		    		  else
		    			  postcol=col;
		    		  
		    		  // Matching is case-insensitive on the full entry or its alias; the break
		    		  // adds each entry at most once.
		    		  if(s.equalsIgnoreCase(col) ||s.equalsIgnoreCase((postcol)))
			    		{
		    			  cols1.add(col);
			    		  break;
			    		}
		    	  }
		      }
		    	 
		      ArrayList<String> computeColumns=new ArrayList<String>();
		      computeColumns.addAll(m_scriptRunnerContext.getStoredComputeCmds().keySet());
		      // Only break columns that also have a compute command are kept, in select-list
		      // order.
		      for(String col:cols1)
		      {
		    	  for(String s:computeColumns)
		    	  {
		    		  String[] str=col.split("\\s+");
		    		  String postcol="";
		    		  if(str.length>2)
		    		  {
		    			  postcol=str[2];
		    		  }
		    		  else if(str.length>1)
		    			  postcol=str[1] ;
		    		  else
		    			  postcol=col;
		    		  if(s.equalsIgnoreCase(col) || s.equalsIgnoreCase((postcol)))
			    		{
		    			  cols.add(col);
			    		  break;
			    		}
		    	  }
		      }
		      for(String break1:breakColumns)
		      {
		    	  for(String compute:computeColumns)
		    	  {
		    		  // "report" is added only when it is both a break and a compute target, and
		    		  // only once.
		    		  if(break1.equalsIgnoreCase(compute) && break1.equalsIgnoreCase("report"))
		    		  {
		    			  cols.add(break1);
		    			  isReport = true;
		    			  // we will not consider multiple "report" keywords
		    			  break;
		    		  }
		    	  }
		    	  if(isReport)
		    	  {
		    		  break;
		    	  }
		      }
		      //order by columns that come before a break column and are not break columns themselves are put in front
		      ArrayList<String> reportList = filterList(cols, "report");
		      ArrayList<String> orderByList = new ArrayList<String>();
		      orderByList.addAll(SqlRecognizer.getOrderBy(m_sql));
		      ArrayList<String> diff = new ArrayList<String>();
		      if(orderByList.size() > 0)
		      {
		    	  for(int ii = 0; ii < reportList.size() ; ii++)
		    	  {
		    		  String str1 = reportList.get(ii);
		    		  String [] strArr = str1.split("\\s+");
		    		  int ol_index = -1;
		    		  for(int i=0; i < strArr.length; i++)
		    		  {
		    			  ol_index = orderByList.indexOf(strArr[i]); 
		    			  if(ol_index > -1)
		    			  {
		    				  break;
		    			  }
		    		  }
		    		  // Order-by columns listed before a kept column and not kept themselves are
		    		  // inserted at their order-by position. Example: ORDER BY deptno, job with a
		    		  // break on job puts deptno at index 0.
		    		  if(ol_index >0)
		    		  {
				    	  for(int j = 0; j < ol_index; j++)
				    	  {
				    		  //gets the elements which are in orderByList, but not in reportList
				    		  if(reportList.indexOf(orderByList.get(j)) == -1)
				    		  {
				    			  String col_elem = orderByList.get(j);
				    			  diff.add(col_elem);
				    			  // An order-by position past the end of cols appends instead.
				    			  if(j < cols.size())
				    			  {
				    				  cols.add(j,col_elem);
				    			  }
				    			  else
				    			  {
				    				  cols.add(col_elem);
				    			  }
				    		  }
				    	  }
		    		  }
		    	  }
		      }
		      return cols;
		    }
		    return cols;
	}
	
	/**
	 * Gets the columns needed for compute columns
	 * @param cols
	 * @return
	 */
	private ArrayList<String> getComputeColumns(ArrayList<String> cols)
	{
		ArrayList<String> computeColumns = new ArrayList<String>();
		
		ArrayList<String> selectColumns = new ArrayList<String>();
		selectColumns.addAll(SqlRecognizer.getColumns(m_sql));
		
		//get the compute columns by searching the backend data structure with only few elements in it
		for(String col: cols)
		{
			String sel_col = "col_expr";
			String[] strArr = col.split("\\s+");
			if(strArr.length > 2)
			{
				sel_col = strArr[2];
			}
			else if(strArr.length > 1)
			{
				sel_col = strArr[1];
			}
			else
			{
				sel_col = col;
			}
			ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(sel_col);
			if(computeLst != null)
			{
				Compute.sortFunctions(computeLst);
				for(TreeMap elem : (ArrayList<TreeMap>) computeLst)
				{
					ArrayList<String> computeColsLst = new ArrayList<String>();
					if(elem != null)
					{
						computeColsLst.addAll(elem.keySet());
						for(String computeCol:computeColsLst)
						{
							String actCol = getColumnFromAlias(computeCol);
							if(findString(selectColumns, actCol) && !findString(computeColumns, actCol))
							{
								computeColumns.add(actCol);
							}
						}
					}
				}
			}
		}
		return computeColumns;
	}
	
	/**
	 * finds the string case insensitive, also on the first word of an entry
	 * @param list
	 * @param colName
	 * @return
	 */
	private boolean findString(ArrayList<String> list, String colName)
	{
		boolean isExist = false;
		for(String col:list)
		{
			if(col.equalsIgnoreCase(colName))
			{
				isExist = true;
				break;
			}
			else
			{
				//an entry made of several words also matches on its first word
				String[] strArr = col.split("\\s+");
				if(strArr.length > 1)
				{
					String col1 = strArr[0];
					if(strArr.length > 1)
					{
						col1 = strArr[0];
					}
					else
					{
						col1 = col;
					}
					if(col1.equalsIgnoreCase(colName))
					{
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	
	/**
	 * Gets the alias of the column
	 * @param colName
	 * @return
	 */
	private String getAlias(String colName)
	{
		String alias = "";
		ArrayList<String> sqlLst = new ArrayList<String>();
		sqlLst.addAll(SqlRecognizer.getColumns(m_sql));
		for(int i = 0; i < sqlLst.size(); i++)
		{
			String col1 = sqlLst.get(i);
			
			// An exact match yields its alias word, or the entry itself when it is a single word.
			if(colName.equalsIgnoreCase(col1))
			{
				String[] strArr = col1.split("\\s+");
				if(strArr.length > 2)
				{
					alias = strArr[2];
				}
				else if(strArr.length > 1)
				{
					alias = strArr[1];
				}
				else
				{
					alias = strArr[0];
				}
				break;
			}
			
			//column written together with its alias
			String[] strArr = col1.split("\\s+");
			// Otherwise an entry whose first word is colName yields its alias, and one whose
			// second word is colName yields that word.
			if(strArr.length > 1)
			{
				if((strArr.length > 2 && strArr[0].equalsIgnoreCase(colName)))
				{
					alias = strArr[2];
				}
				else if((strArr.length > 1 && strArr[0].equalsIgnoreCase(colName)))
				{
					alias = strArr[1];
				}
				else if(strArr[1].equalsIgnoreCase(colName))
				{
					alias = strArr[1];
				}
				else
				{
					alias = "";
				}
				
				if(alias != null && alias.length() > 0)
				{
					break;
				}
			}
		}
		// Returns "" when no select entry matches.
		return alias;
	}
	
	/**
	 * gets the column name using the alias
	 * @param alias
	 * @return
	 */
	private String getColumnFromAlias(String alias)
	{
		String colName = "";
		
		ArrayList<String> sqlLst = new ArrayList<String>();
		sqlLst.addAll(SqlRecognizer.getColumns(m_sql));
		for(int i = 0; i < sqlLst.size(); i++)
		{
			String col1 = sqlLst.get(i);
			
			String[] strArr = col1.split("\\s+");
			// The first word of the first entry whose alias, or whole single-word text, equals the
			// argument is returned; "" when none matches.
			if((strArr.length > 2) && strArr[2].equalsIgnoreCase(alias))
			{
				colName = strArr[0];
			}
			else if(strArr.length > 1 && (strArr[1].equalsIgnoreCase(alias)))
			{
				colName = strArr[0];
			}
			else if(strArr.length == 1 && (strArr[0].equalsIgnoreCase(alias)))
			{
				colName = strArr[0];
			}
			else
			{
				colName = "";
			}
			if(colName.length() > 0)
			{
				break;
			}
		}
		return colName;
	}
	
	
	
	/**
	 * Execute sql
	 * 
	 * @param sql
	 * @param cmds
	 * @throws SQLException
	 */
    private void executeComputeSQL(String sql, HashMap<String, Object[][]> cmds, ArrayList<Object> cols)
    throws SQLException
    {

		PreparedStatement pstmt = this.m_conn.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		ResultSetMetaData meta = rs.getMetaData();

		int cnt = meta.getColumnCount();
		cols.ensureCapacity(cnt);
		for (int i = 1; i < cnt + 1; i++)
			cols.add(meta.getColumnName(i));

		int count = 0;
		while (rs.next()) {
			// The loop stops at the first row past s_maxRows, so later rows are never read or
			// grouped.
			if (count >= s_maxRows) {
				break;
			}
			count++;
			// Slot 0 stays empty so that slot i holds JDBC column i; the break key below reads
			// slots 1 to size.
			Object[] objArray = new Object[cnt+1];
			for (int i = 1; i < cnt + 1; i++) {
				// Only an OracleResultSet fills the row; for any other result set every slot stays
				// null and the break key comes out empty.
				if (rs instanceof OracleResultSet) {
					try {
						// A SQL NULL is stored as m_null rather than as a Java null, so it still
						// takes part in the break key.
						Datum data = ((OracleResultSet) rs).getOracleObject(i);
						if (data == null || (data != null && data.isNull()))
							objArray[i] = this.m_null;
						else
							objArray[i] = data;
					} catch (Exception e) {
						// If reading the Oracle object throws, the plain JDBC value of the column
						// is used instead.
						objArray[i] = rs.getObject(i);
					}

				}
			}
			// The leading result columns are read as the break columns and their string values are
			// joined into one key, e.g. 10 and SALES give "10SALES".
			int size = filterList(m_brkcmptcolumns,"report").size();
			// construct break string
			String breakValStr = "";
			for(int i = 0; i < size; i++)
			{
				String val_str = "";
				if(objArray[i+1] != null)
				{
					val_str = DataTypesUtil.stringValue(objArray[i+1],m_conn);
					breakValStr = breakValStr + val_str;
				}
			}
			// A row with no break values is filed under "report" when a report break exists; the
			// report query selects NULL for every break column.
			if(breakValStr.length() == 0 && findString(m_brkcmptcolumns, "report"))
			{
				breakValStr = "report";
			}
			//populate result for the current break string
			Object[][] breakArray = cmds.get(breakValStr);
			Object[][] mainArray = null;
			// Rows sharing a break key accumulate in one array, in the order the query returns
			// them.
			if(breakArray != null)
			{
				mainArray = addRow(breakArray, objArray);
				cmds.put(breakValStr, mainArray);
			}
			else
			{
				mainArray = new Object[1][];
				mainArray[0] = objArray;
				cmds.put(breakValStr, mainArray);
			}
		}
		// Each lookup map is built only while it is still empty, so later calls keep the maps
		// filled the first time.
		if(cmds.size() > 0)
		{
			if(m_column_to_brkcmptcol.size() == 0)
			{
				this.mapSelColstoBreakColumns();
			}
			if(m_column_to_cmpcol.size() == 0)
			{
				this.mapSelColstoComputeColumns();
			}
			if(m_brkcol_to_cmplbl.size() == 0)
			{
				this.populateBreakColumnsToComputeLabel();
			}
		}
	}
    /**
     * adds another row to the resultset array adjusting capacity 
     * @param rows
     * @param newRow
     * @return
     */
    private Object[][] addRow(Object[][] rows, Object[] newRow)
    {
    	// A new array one longer is always allocated; a null input counts as empty, so the result
    	// then holds only newRow.
    	int size = rows != null ? rows.length : 0;
    	Object[][] arr = new Object[size+1][];
    	if(rows != null)
    		System.arraycopy(rows, 0, arr, 0, rows.length);
    	arr[size] = newRow;
    	return arr;
    }
    /**
     * removes the row based on index
     * @param rows
     * @param index
     * @return
     */
    private Object[][] removeRow(Object[][] rows, int index)
    {
    	Object[][] arr = null;
    	// With one row or none the result is null, not an empty array. Example: 3 rows and index 1
    	// keep row 0 and move row 2 into slot 1.
    	if(rows.length > 1)
    	{
    		arr = new Object[rows.length-1][];
    		System.arraycopy(rows, 0, arr, 0, Math.min(index, arr.length));
    		if(rows.length != index)
    			System.arraycopy(rows, index+1, arr, index, rows.length-index-1);
    	}
    	return arr;
    }
    
    /**
     * Generates the SQL based on input parameter provided
     * @param reportcmds
     * @param cmpcmds
     * @return
     */
    private String generateComputeSQL(ArrayList<String> reportcmds, ArrayList<String> cmpcmds)
    {
    	String sql = "";
    	
    	//number of functions a column is present e.g: avg(sal), max(sal) for empno, ename and sal
    	int numfun = this.numfunctionsUsedOnComputeCol(reportcmds, cmpcmds);
    	
    	ArrayList<String> brk_cols = this.filterList(reportcmds, "report");
    	// This if guards the whole for loop, so without break columns other than "report" only the
    	// report part can be produced.
    	if(brk_cols.size() >0)

    	for(int fno=0;fno<numfun;fno++)
    	{
    		// When the orders match, one query with cumulative grouping sets yields every subtotal
    		// level; otherwise one query per break column is joined with UNION ALL.
    		if(this.breakColandSelColOrderMatch())
    		{
    				sql += "SELECT " + m_lineSeparator;
    				for(String col : brk_cols)
    				{
    					sql += col + ", ";
    				}
    				
    				sql += this.generateSQLCaseExpressions(brk_cols, cmpcmds, "Expression",fno) + ", ";
    				
    				sql += this.generateSQLCaseExpressions(brk_cols, cmpcmds, "Function",fno) + ", ";
    				sql += "COUNT(*) AS ROW_CNT " + m_lineSeparator;

    				sql += "FROM ";
    				ArrayList<String> tables = new ArrayList<String>();
    				tables.addAll(SqlRecognizer.getTables(this.m_sql));
    				sql += join(", ", tables) + m_lineSeparator;

    				List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    				if(predicates != null && predicates.size() > 0)
    				{
    					sql += "WHERE ";
    					ArrayList<String> where = new ArrayList<String>();
    					where.addAll(predicates);
    					if(where.size() == 1)
    					{
    						sql += where.get(0) + m_lineSeparator;
    					}
    				}

    				sql += generateSQLGroupby(brk_cols);
    			}
    			else
    			{
    				for(int brk_no = 0; brk_no < brk_cols.size(); brk_no++)
    				{
    					sql += "SELECT " + m_lineSeparator;
    					for(String col : brk_cols)
    					{
    						sql += col + ", ";
    					}

    					sql += this.generateSQLCaseExpressions(brk_cols.get(brk_no), brk_cols, cmpcmds, "Expression",fno) + ", ";

    					sql += this.generateSQLCaseExpressions(brk_cols.get(brk_no), brk_cols, cmpcmds, "Function",fno) + ", ";
    					sql += "COUNT(*) AS ROW_CNT " + m_lineSeparator;

    					sql += "FROM ";

    					ArrayList<String> tables = new ArrayList<String>();
    					tables.addAll(SqlRecognizer.getTables(this.m_sql));
    					sql += join(", ", tables) + m_lineSeparator;
    					List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    					if(predicates != null && predicates.size() > 0)
    					{
    						sql += "WHERE ";
    						ArrayList<String> where = new ArrayList<String>();
    						where.addAll(predicates);
    						if(where.size() == 1)
    						{
    							sql += where.get(0) + m_lineSeparator;
    						}
    					}
    					sql += this.generateSQLGroupby1(brk_cols) + m_lineSeparator;
    					if(brk_no < brk_cols.size() - 1)
    					{
    						sql += "UNION ALL" + m_lineSeparator;
    					}
    				}
    			}
    			if(fno < numfun - 1)
    			{
    				sql+=m_lineSeparator + "UNION ALL" + m_lineSeparator;
    			}
    		}
    		
    			String sql1="";
    			if(findString(reportcmds, "report"))
        		{
    				
    				
    				for(int fno=0;fno<numfun;fno++)
    		    	{ 
    		    		sql1 += "SELECT " + m_lineSeparator;

    		    		for(String col: brk_cols)
    		    		{
    		    			// The report rows carry NULL in every break column, which is how
    		    			// executeComputeSQL files them under "report".
    		    			sql1 += "NULL " + col + ", ";
    		    		}
    		    		
    		    		sql1 += this.generateComputeForColumn(reportcmds, cmpcmds,fno) + ", ";

    		    		sql1 += this.generateSQLForReportExpr(reportcmds, cmpcmds,fno) + ", ";

    		    		sql1 += "COUNT(*) AS ROW_CNT ";
    		    		sql1 += "FROM ";
    		    		ArrayList<String> tab = new ArrayList<String>();
    		    		tab.addAll(SqlRecognizer.getTables(this.m_sql));
    		    		sql1 += join(", ", tab) + m_lineSeparator;
    		    		
    		    		List<String> predicates = SqlRecognizer.getPredicates(this.m_sql);

    					if(predicates != null && predicates.size() > 0)
    					{
    						sql1 += "WHERE ";
    						ArrayList<String> where = new ArrayList<String>();
    						where.addAll(predicates);
    						if(where.size() == 1)
    						{
    							sql1 += where.get(0) + m_lineSeparator;
    						}
    					}
    					if(fno < numfun - 1)
    	    			{
    	    				sql1+="UNION ALL" + m_lineSeparator;
    	    			}
    		    		
    		    	}
    				
    				
        		}
    			// The report part is joined with UNION ALL only when both parts are non-empty;
    			// otherwise whichever part exists is returned alone, or "" if neither.
    			return sql + ((sql1.length() > 0 && sql.length() > 0)? m_lineSeparator + "UNION ALL" + m_lineSeparator + sql1 : ((sql1.length() > 0)? sql1: ""));
    
    }
    
    /**
     * creates the group by clause
     * @param brk_cols
     * @return
     */
    private String generateSQLGroupby(ArrayList<String> brk_cols)
    {
    	String grp_str = "";
    	String str = "";

    	if(brk_cols.size() > 0)
    	{
    		// Each break column with a stored compute adds the set of itself and all earlier break
    		// columns. Example: computes on deptno and job give GROUPING SETS((deptno), (deptno,
    		// job)).
    		grp_str = "GROUP BY GROUPING SETS(";

    		for(int i=0; i < brk_cols.size() ; i++)
    		{
    			String[] lbl = brk_cols.get(i).split("\\s+");
    			String col = "";
    			// The compute lookup uses the second word of the entry, the alias in the "expr
    			// alias" form.
    			if(lbl.length > 1)
    			{
    				col = lbl[1];
    			}
    			else
    			{
    				col = brk_cols.get(i);
    			}
    			ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    			if(computeLst != null)
    			{
    				StrJoin sj = new StrJoin(", ","(",")");
    				if(i == 0)
    				{
    					sj.add(this.getOrigColsStripAlias(brk_cols).get(i));
    				}
    				else
    				{
    					for(int j =0; j <= i; j++)
    					{
    						sj.add(this.getOrigColsStripAlias(brk_cols).get(j));
    					}
    				}
    				if(i+1 < brk_cols.size())
    				{
    					str += sj.toString() + ", ";
    				}
    				else
    				{
    					str += sj.toString();
    				}
    			}
    		}
    		grp_str = grp_str + str + ")";
    	}
    	return grp_str;
    }
    
    /**
     * creates the group by clause
     * @param brk_cols
     * @return
     */
    private String generateSQLGroupby1(ArrayList<String> brk_cols)
    {
    	String grp_str = "";
    	String str = "";

    	if(brk_cols.size() > 0)
    	{
    		grp_str = "GROUP BY GROUPING SETS(";

    		// A single grouping set holds every break column, e.g. GROUPING SETS((deptno, job)).
    		StrJoin sj = new StrJoin(", ","(",")");
    		for(int i=0; i < brk_cols.size() ; i++)
    		{
    			sj.add(this.getOrigColsStripAlias(brk_cols).get(i));
    		}
    		grp_str = grp_str + sj + ")";
    	}
    	return grp_str;
    }
    
    
    
   
    /**
     * finds the number of functions used on a column
     * @param selectcols
     * @param computecols
     * @return
     */
    private int numfunctionsUsedOnComputeCol(ArrayList<String> selectcols, ArrayList<String> computecols)
    {
    	// The result is the largest number of functions stored for a compute column under any
    	// break column, and 0 when nothing matches.
    	int size = 0, csize = 0;
    	
    	ArrayList<String> brk_cols = this.getAliasedOrOrigCols(selectcols);
    	
    	for(int i = 0; i < brk_cols.size(); i++)
    	{
    		String col = brk_cols.get(i);
    		
    		ArrayList computeLst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    		if(computeLst != null)
    		{
    			Iterator<TreeMap> it = computeLst.iterator();
    			while(it.hasNext())
    			{
    				HashMap<String, String> lst = null;
    				TreeMap map = it.next();
    				Iterator<String> cit = computecols.iterator();
    				while(cit.hasNext())
    				{
    					String pred = cit.next();
    					
    					// A compute column is looked up first by its select text, then by its
    					// alias.
    					if(map.get(pred) != null)
    					{
    						lst = (HashMap<String, String>)map.get(pred);
    					}
    					else
    					{
    						lst = (HashMap<String, String>)map.get(getAlias(pred));
    					}
    					if(lst != null)
    					{
    						// Only the first compute column found in each map is counted.
    						break;
    					}
    				}
    				if(lst != null)
    				{
    					csize = lst.size();
    					if(csize > size)
    					{
    						size = csize;
    					}
    				}
    			}
    		}
    	}
    	return size;
    }
    
    private String generateSQLCaseExpressions(ArrayList<String> brk_cols, ArrayList<String> computefns , String str_from, int fno)
    {
   
    	 String casestr = "";

		
		// One CASE is built per compute column; it is named after the column alias, with "_CMPFN"
		// added in the Function form.
		for(int compfn=0;compfn<computefns.size();compfn++)
		{
    	
    	ArrayList<String> caselst = new ArrayList<String>();
    	String str = "";
    	// No CASE branch is built when the break list contains "report"; the report rows come from
    	// other generators.
    	if(brk_cols.size()> 0 && !findString(brk_cols, "report"))
    	{
    		String bv = "BIN_TO_NUM(";

    		// GROUPING_ID over all break columns is compared with BIN_TO_NUM of the bit vector for
    		// break position i, so each WHEN selects one grouping level.
    		str = "WHEN GROUPING_ID(" + join(", ", this.getOrigColsStripAlias(brk_cols)) + ")";

    		for(int i = 0; i < brk_cols.size(); i++)
    		{
    			String[] lbl = brk_cols.get(i).split("\\s+");
    			String col = "";
    			if(lbl.length > 1)
    			{
    				col = lbl[1];
    			}
    			else
    			{
    				col = brk_cols.get(i);
    			}
    			ArrayList computelst = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(col);
    			if(computelst != null )
    			{
    				Iterator<TreeMap> it = computelst.iterator();
    				while(it.hasNext())
    				{
    					TreeMap map = it.next();
    					HashMap<String, String> lst = null;;
    					if(map.get(computefns.get(compfn)) != null)
    					{
    						lst = (HashMap<String, String>)map.get(computefns.get(compfn));
    					}
    					else
    					{
    						lst = (HashMap<String, String>)map.get(this.getAlias(computefns.get(compfn)));
    					}
    					if(lst != null)
    					{
    						ArrayList<String> cols =new ArrayList<String>();
    						cols.addAll(lst.keySet());
    						String col1="";
    						for(int n=fno;n>=0;n--)
    						{
    							col1=cols.get(n);
    							if(col1!=null)
    							{
    								break;
    							}
    						}
    						String str1 = str + " = " + bv;

    						str1 += this.genBitVectorStr(i, brk_cols.size()) + ")";

    						str1 += " THEN ";
    						if(str_from.equalsIgnoreCase("Expression"))
    						{
    							//the "number" function is computed as a count of the values
    							if(col1.equalsIgnoreCase("number"))
    							{
    								// "number" becomes a count over nvl(column, 0), so rows where
    								// the column is null are counted too.
    								str1 += "count(nvl(" + computefns.get(compfn) + ", 0))"+ m_lineSeparator;
    							}
    							else
    							{
    								str1 += col1 + "(" + computefns.get(compfn) + ")"+ m_lineSeparator;
    							}
    						}
    						else if(str_from.equalsIgnoreCase("Function"))
    						{
    							// The Function form emits the value stored for that function name
    							// rather than a call to it.
    							str1 += lst.get(col1)+ m_lineSeparator;	
    						}
    						caselst.add(str1);
    					}
    				}
    			}
    		}
    		if(caselst.size() > 0)
    		{
    			casestr += "CASE " + m_lineSeparator;

    			for(String e: caselst)
    			{
    				casestr += "\t" + e;
    			}
    			casestr += "END AS ";
    			if(str_from.equalsIgnoreCase("Expression"))
    			{
    				casestr += this.getAlias(computefns.get(compfn));
    			}
    			else
    			{
    				casestr += this.getAlias(computefns.get(compfn)) + "_CMPFN" ;
    			}
    		}
    	} 
    	if(compfn<computefns.size()-1&&caselst.size()>0)
    				if(caselst.size()>0)
    					casestr += ", "+ m_lineSeparator;
    			
    		
    		}
    	// Drops the separator left after the last CASE.
    	int i= casestr.lastIndexOf(", "+ m_lineSeparator);
    	if(casestr.endsWith(", "+ m_lineSeparator)&&i>0)
    	{
   
    		casestr = casestr.substring(0, i);
    	}
    	
    	return casestr;
    }
    
}
