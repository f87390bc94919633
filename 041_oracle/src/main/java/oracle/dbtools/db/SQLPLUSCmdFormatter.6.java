package oracle.dbtools.db;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.dbtools.raptor.newscriptrunner.commands.Compute;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CHAR;
import oracle.sql.NUMBER;

public class SQLPLUSCmdFormatter extends ResultSetFormatter
{      
	/** Holds the columns of the resultset */
	private String[] m_columns=null;

	/**	Array holds the maximum length to print a column based on column length or heading length */
	private Integer[] m_colsizes = null;
  
	/**
	 * Used to turn database values into strings when building keys and labels.
	 */
	private Connection m_conn=null;	
    
	/** HashMap holding break column name mapped to column name */
	private HashMap<String,String> m_column_to_brkcol=new HashMap<String,String>();
    
	/** List of all the break/report columns */
	private ArrayList<String> m_brkcmptcolumns=null;
    
	/** List of all the columns that are part of the computation */
	private ArrayList<String> m_computecolumns=null;
    
    /**
     * Maps a result column name to its break/compute column name; a null entry means the column
     * takes no part in breaks or computes.
     */
    private HashMap<String,String> m_column_to_brkcmptcol=new HashMap<String,String>();
    
    /** HashMap that holds LABEL of the COMPUTE functions for this break column */
    private HashMap<String,String> m_brkcol_to_cmplbl=new HashMap<String,String>();
    
    /** HashMap that holds column name mapped to function for the break column */
    private HashMap<String,String> m_brkcol_to_cmpfn=new HashMap<String,String>();
    
    /** HashMap that holds Label mapped to function name */
    private HashMap<String,HashMap> m_brkcol_to_cmpfnlbl=new HashMap<String,HashMap>();
    
    /** Maps column name from SQL query to column name used in the COMPUTE functions */
    private TreeMap<String,String> m_column_to_cmpcol=new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
    
    /** HashMap containing break/compute unique key mapping to column name */
    private HashMap<String,String> m_brkcmpkey_to_col=new HashMap<String,String>();

    
	/**
	 * Extract the column values from the passed in objects[] for the break/compute report cmpkey 
	 */
	private Object[][] getComputedRowsForReport(Object[] row, ArrayList<Object> columns, String cmpkey) {
		Object[][] result = null;
 		// Needs a row and more than one column; otherwise null is returned.
 		if (row!=null && columns.size()>1) {
 			String heading = "";
 			ArrayList stored_cmds = null;
 				if (cmpkey.startsWith("report")) {
 					stored_cmds= (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get("report");
 					// sort the cmds to be in column order
  					Compute.sort(stored_cmds);
 				}	
 			// for each column set to the compute value
 			boolean firstcolcmptcol = firstColumnAComputeColumn(stored_cmds); 
 			int startcol = 0;
 			if (!firstcolcmptcol) {
 			  startcol =  1;
 			}
 			HashMap<String,HashMap> columnToLabelCmd=null;
 			int m_columnslength = m_columns.length;
 			int numrows = 0;
 			ArrayList<String> printed = new ArrayList<String>();
 			for (TreeMap m_col_cmd : (ArrayList<TreeMap>) stored_cmds)  {
 				boolean reuseresultrow = false;
 				String col = (String) m_col_cmd.firstKey();
 				String currentvals = "";
 				Object [] resultrow = new Object[m_columnslength];
 				for (int i=1;i<m_columnslength; i++) {
 					// skip if m_columns value is null
 					if (m_columns[i]==null) continue;
 					
 					String newheader ="";
 					String computcolval = m_column_to_brkcmptcol.get(m_columns[i]);
 					
 					// The column that closes this break key shows the compute label rather than a
 					// value.
 					if (m_columnslength>2 && m_brkcmpkey_to_col.get(cmpkey)!=null &&  m_brkcmpkey_to_col.get(cmpkey).equals(m_columns[i])) {
 						resultrow[i]=m_brkcol_to_cmplbl.get(computcolval);
 						continue;
 					}
 					
 					// Report-level labels are only resolved in column 1, and only when there are
 					// at least two columns after index 0.
 					if (m_columnslength>2 && i==1 && cmpkey.startsWith("report")) { 						
 						columnToLabelCmd = m_brkcol_to_cmpfnlbl.get(cmpkey);
 						int breakcolindex = -1;
 						heading = getHeading(col,m_scriptRunnerContext.getStoredFormatCmds());
 						// find index of column name that has alias in resultset 
						// in the m_column_to_cmpcol find the matching value and return a colindex
						// use this to look up column in output and get value for the current row
 						if (m_column_to_cmpcol.containsKey(col) || (heading.length()>0 && m_column_to_cmpcol.containsKey(heading)) ) {
 							// Compute function values are stored under the column name upper-cased
 							// with the suffix _CMPFN.
 							breakcolindex = columns.indexOf(col.toUpperCase()+"_CMPFN");
 						} else if (m_column_to_cmpcol.containsValue(col)) {
 							String breakaliascol=null;
 							for (String key : m_column_to_cmpcol.keySet()) {
 								if (m_column_to_cmpcol.get(key).equals(col)) {
 									breakaliascol = key;
 									break;
 								}
 							}
 							if (breakaliascol!=null) {
 							    breakcolindex = columns.indexOf(breakaliascol.toUpperCase()+"_CMPFN");
 							}
 						}
 						if (breakcolindex > -1) {
 								currentvals = DataTypesUtil.stringValue(row[breakcolindex+1], m_conn);
 								if (currentvals!=null) {
 									String printstring = null;
 									// Values and labels are cut to the column's print width, e.g.
 									// width 5 turns "ACCOUNTING" into "ACCOU".
 									if (currentvals.length()>m_colsizes[i].intValue()) {
 										printstring = currentvals.substring(0, m_colsizes[i].intValue());
 									} else printstring=currentvals;
 									// A group value already printed marks this command for merging
 									// into the previous row instead of starting a new one.
 									if (printed.contains(printstring)) reuseresultrow = true;
 									if (!reuseresultrow) {
 									HashMap lblhash = (HashMap) m_col_cmd.get(col);
 									if (lblhash!=null && lblhash.containsKey(currentvals)) {
 									// Single quotes are removed from the stored label before it is
 									// printed.
 									String newlabel = ((String) lblhash.get(currentvals)).replaceAll("'", "");
 									if (newlabel.length()>m_colsizes[i].intValue()) {
 										newlabel = newlabel.substring(0, m_colsizes[i].intValue());
 									}
 									// When the first column is itself a compute column, the label
 									// is not written there; the computed value is placed below
 									// instead.
 									if (startcol!=0) resultrow[i]=newlabel;
 									} else {
 										if (currentvals.length()>m_colsizes[i].intValue()) {
 											currentvals = currentvals.substring(0,m_colsizes[i].intValue());
 										}
 										if (startcol!=0) resultrow[i]=currentvals;
 									}
 									if (startcol==0) {
 										for (int j=0;j<columns.size(); j++) {
 											if (((String)columns.get(j)).equalsIgnoreCase(col)) {
 												if (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col)) {
 													if (reuseresultrow) {
 														// Rows in the compute results are shifted one place
 														// against the column list, so column j is read from
 														// row[j+1]; a reused row is merged into the last row
 														// already added.
 														result[result.length-1][i]=row[j+1];
 													} else
 													resultrow[i] = row[j+1];
 													break;
 												}
 											}
 										}
 									}
 									}
 								}
 						} 
 					} else if (col.length()>0 && m_column_to_cmpcol.get(m_columns[i])!=null && (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col) || m_column_to_cmpcol.containsKey(getHeading(col,m_scriptRunnerContext.getStoredFormatCmds())))) {
 						for (int j=0;j<columns.size(); j++) 	{
 							String columnname = (String)columns.get(j);
 							if (columnname.equalsIgnoreCase(col) || columnname.equalsIgnoreCase(m_columns[i])) {
 								if (reuseresultrow) {
 									result[result.length-1][i] = row[j+1];
 								} else 
 								resultrow[i] = row[j+1];
 								break;
 							}
 						}
 					} else {
 						resultrow[i]="";
 					}
 				}
 				if (!reuseresultrow) {
 					printed.add(currentvals);
 					boolean hasnotblanks = false;
  					for (int m=1;m<resultrow.length; m++) {
 						if (resultrow[m]!=null && resultrow[m]!="") {
 							hasnotblanks = true;
 							break;
 						}
 					}
 					// A row is added only if some column from index 1 on is non-null and not "".
 					if (hasnotblanks) {
 						result= addRow(result,resultrow);
 					}
 				}
 			}
 		}    	
		return result;
	}
	
    /**
	 * Checks to see if the first column is part of the COMPUTE list.
	 */
	boolean firstColumnAComputeColumn(ArrayList<TreeMap<String, HashMap<String,String>>> cmds) {
		for (TreeMap m_col_cmd : cmds)  {
			String col = (String) m_col_cmd.firstKey();
			for (int i=1;i<m_columns.length; i++) {
				// skip if m_columns value is null
				if (m_columns[i]==null) continue;
				// Only column 1 can make this true; other columns are checked without effect.
				if (i==1 && m_column_to_cmpcol.get(m_columns[i])!=null && m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(col)) {
					return true;
				}
			}
		}
		return false;	
	}
	
	
	private Object[] getSummaryLines(HashMap<String,Object[][]> rslt, ArrayList<Object> cmpcols, String cmpkey, String type) {
		Object[][] result = rslt.get(cmpkey);
		int m_columnslength = m_columns.length;
		Object [] resultrow = new Object[m_columnslength];
 		if (result!=null  && rslt.size()>0) {
 			if (cmpcols.size()>0) {
				for (int i=1;i<m_columnslength; i++) {
					// skip if m_columns value is null
					if (m_columns[i]==null) continue;
					String resultstring = "";	
						// get first break
						if (m_columnslength>2 && m_brkcmpkey_to_col.get(cmpkey)!=null && m_brkcmpkey_to_col.get(cmpkey).equals(m_columns[i]) && !type.equalsIgnoreCase("report") && !m_column_to_brkcol.get(m_columns[i]).equalsIgnoreCase(m_column_to_cmpcol.get(m_columns[i]))) {
								char[] dashes = new char[m_colsizes[i].intValue()];
								Arrays.fill(dashes, '*');
								resultstring = String.copyValueOf(dashes);
								resultrow[i]=resultstring;
						} else if (m_column_to_cmpcol.get(m_columns[i])!=null) {
							// Compute columns get a '-' underline as wide as the column, e.g.
							// width 4 gives "----".
							char[] dashes = new char[m_colsizes[i].intValue()];
							Arrays.fill(dashes, '-');
							resultstring = String.copyValueOf(dashes);
							resultrow[i]=resultstring;
						} else {
	 						// add spaces to fill column
							resultstring = String.format("%1$-"+(new Integer(m_colsizes[i].intValue()).toString())+"s","");
	 						resultrow[i] =resultstring;
 						}
 					} 				    			
 			}	
		} 
		// Columns stay null when there are no results for the key or no compute columns.
		return resultrow;
	}	
    
    /**
     * Matches a break column by its name, its alias, or its heading, all ignoring case.
     */
    private final boolean isBreakColumn(String column) {
    	boolean found = false;
    	for (int i=0;i<m_brkcmptcolumns.size(); i++) {
    		String colname = m_brkcmptcolumns.get(i);
    		if (colname.equalsIgnoreCase(column)) {
    			found = true;
    			break;
    		} else {
    			// also search aliases
    			String alias = getAlias(colname); 
    			if (alias.length()>0 && alias.equalsIgnoreCase(column)) {
    				found = true;
    				break;
    			} else {
    				// also search headings
    				String heading = getHeading(colname.toLowerCase(),m_scriptRunnerContext.getStoredFormatCmds());
    				if (heading.length()>0 && heading.equalsIgnoreCase(column)) {
    					found = true;
    					break;
    				}
    			}
    		}
    	}
    	return found;
    }
    
	/**
	 * Returns the label key whose stored value matches, ignoring case and quotes; if none matches,
	 * the last key inspected, or "" when none was.
	 */
	private String getFunctionForCmptColumn(String column, String value, ArrayList<String> columns) {
    	String cmd = "";
    	boolean found = false;
		// loop over map columns looking for break column matches
    	ArrayList<String> cols = getAliasedOrOrigCols(columns);
    	for (int i=0; i<cols.size(); i++) {
    		String colname = cols.get(i);
    		ArrayList<TreeMap> cmds = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(colname);
    		for (TreeMap cmd_map : cmds) {
    			Iterator keys = cmd_map.keySet().iterator();
    			while (keys.hasNext()) {
    				String key = (String)keys.next();
    				if (column.equalsIgnoreCase(key)) {
    					// look up value
    					HashMap<String, String> m_label_to_cmd = (HashMap<String, String>) cmd_map.get(key); 
    					Iterator labelKeys = m_label_to_cmd.keySet().iterator();
    					while (labelKeys.hasNext()) {
    						cmd = (String) labelKeys.next();
    						found = value.equalsIgnoreCase((m_label_to_cmd.get(cmd)).replaceAll("'", ""));
    						if (found) break;
    					}
    					// only the first matching key of each map is checked
    					break;
    				}
    			}
    			if (found) break;
    		}
    		if (found) return cmd;
    	}
    	return cmd;
    }
    
    private boolean isComputedColumn(String colname) {
    	boolean found = false;
   		for (String column : m_computecolumns) {
   			if (colname.equalsIgnoreCase(column)) {
   				found = true;
   				break;
   			}
    	}
    	return found;

    }
    
    private int findStringIndex (ArrayList<Object> list, String value) {
    	int index = -1;
    	
    	// if the value occurs more than once, return the index of its second occurrence
    	if (numberofOccurences(list,value)>1) {
    		
    		int count = 0;
    		for (int i=0;i<list.size(); i++) {
    			String string = (String)list.get(i);  
    			if (string!=null && string.equalsIgnoreCase(value)) count++;
    			if (count > 1) {
    				return i;
    			}
    		}	
    	} else {
    		for (int i=0;i<list.size(); i++) {
        		String string = (String)list.get(i);
        		if (string!=null && string.equalsIgnoreCase(value)) {
        			index = i;
        			break;
        		}
        		
        	} 
    	}
		return index;
    
    }
    
    private int numberofOccurences(ArrayList<Object> list, String value) {
    	int count = 0;
      	for (int i=0;i<list.size(); i++) {
      		String string = (String)list.get(i);
      		if (string!=null && string.equalsIgnoreCase(value)) count++;
    	} 
      	return count;
    }
    
    private String getBreakColCmptKey(HashMap<String,Object[][]> computeresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
    	// loop over result set columns and pick up the values from each break column one by one. 
    	// to see if any rows are computed for that grouping.
    	String key = "";
		if (computeresults.size()>0) {
        	ArrayList<String> aliasedbrkcolumns = getAliasedOrOrigCols(m_brkcmptcolumns);
    		ArrayList<String> m_brkcols = filterList(m_brkcmptcolumns,"report");
			int[] brkthenrptcolumnsidx = new int[m_brkcols.size()+1];
		 
	 				// find the columns idxs for breakcolumns
	 				for (int i=1;i<m_columns.length; i++)  {
						 for (int j=0;j<m_brkcols.size(); j++) {
							 String column = m_brkcols.get(j);
							 if (column.equalsIgnoreCase(m_columns[i])) {
								 brkthenrptcolumnsidx[i] = i;
								 break;
							 }
						 }
	 				}		
	
	 				String[] cmpkeys = new String[brkthenrptcolumnsidx.length];
	 				for (int i=1;i<brkthenrptcolumnsidx.length; i++)  {
						 // Result set positions are 1-based, and 0 means the column is not a break
						 // column.
						 if (brkthenrptcolumnsidx[i]>0 && m_resultset instanceof OracleResultSet) {
	 						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]), m_conn);
	 						if (computeresults.get(brkcolval)!=null) key = key + brkcolval;
						 }	
	 				}	
        			
            		for (int i=1;i<brkthenrptcolumnsidx.length; i++) {
            			if (i==1) {
            				key = "";
     						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]), m_conn);
        					if (computeresults.get(brkcolval)!=null) {
        						key = brkcolval;
        						cmpkeys[0]=key;
        					}
            			} else  {
            				key = "";
            				for (int k=0; k<=i; k++) {
         						String brkcolval = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[k+1]), m_conn);
            					// Each level only extends the key if the longer concatenation has
            					// compute results, so key ends as the deepest matching break
            					// prefix.
            					if (computeresults.get(key + brkcolval)!=null) {
            						key = key + brkcolval;
            						cmpkeys[k]=key;
            					}
            				}
            			}
            		}	
            		
            		// if key has no length then we just have a REPORT break at the end of the query output.
            		if (key.length()==0 && aliasedbrkcolumns.contains("report")) {
            			key = "report";
            			for (int i=0;i<columns.size(); i++) {
            				String columnname = (String)columns.get(i);
            				if (!columnname.endsWith("_CMPFN") && !columnname.equals("ROW_CNT")) {
            					key=key+columnname;
            				}
            			}
            		}
 
 		}
		return key;
    }
    
    
    /**
     * Generate our brk compute column cmd keys
     * @param m_cmptresults - HashMap filled with the compute results keyed by a break set of columns
     * @param columns - columns describing the resultset output
     */
    private String[] generateBrkComputeColKeys(HashMap<String,Object[][]> m_cmptresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
    	ArrayList<String> m_brkcols = filterList(m_brkcmptcolumns,"report");
  		String[] cmpkeys = new String[m_brkcmptcolumns.size()];
		int[] brkthenrptcolumnsidx = new int[m_brkcols.size()+1];
		// first we must reset the map. 
		m_brkcmpkey_to_col.clear();
 				// find the column indexes for all break columns and break then report columns 
				for (int i=1;i<m_columns.length; i++)  {
				    // initial check here to see if it is in the compute COL list (set to the numbers array)
					if (m_column_to_brkcmptcol.get(m_columns[i])!=null) {
						// Each slot is filled once; the == 0 test keeps a later duplicate name
						// from replacing the first position found.
						for (int j=1;j<brkthenrptcolumnsidx.length; j++) {
							 String column = (String)columns.get(j-1);
							 if (column!=null && m_columns[i].equalsIgnoreCase(column) && brkthenrptcolumnsidx[j] == 0) {
								 brkthenrptcolumnsidx[j] = i;
								 break;
							 }
						}
					}
				}		
				if (brkthenrptcolumnsidx.length>1) {
					int rcnt=0;
					String keyname = "";
					ArrayList<String> m_keys = new ArrayList<String>();
					for (int j=1;j<brkthenrptcolumnsidx.length; j++) {
						if (brkthenrptcolumnsidx[j]>0) {
							String value = DataTypesUtil.stringValue(((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[j]), m_conn);
							boolean found = false;
							// keyname grows by every break value, matched or not, so a deeper key
							// always carries the values of the breaks before it, e.g. "10" then
							// "10CLERK".
							if (m_cmptresults.get(keyname+value)!=null) {
									keyname = keyname + value;									
									// Records which result column closes each matched key;
									// getComputedRowsForReport and getSummaryLines read it back to
									// place labels and '*' fills.
									m_brkcmpkey_to_col.put(keyname,m_columns[brkthenrptcolumnsidx[j]]);
									found = true;
							} else {
								keyname = keyname+value;
							}
							// Only prefixes that have compute results become keys; unmatched
							// prefixes are carried into keyname but never returned.
							if (keyname!=null && found) m_keys.add(keyname);
						} 
					} 
					if (m_keys.size()>0) {
						cmpkeys = new String[m_keys.size()];
						m_keys.toArray(cmpkeys);
					}
					// now order the ones in m_cmpkeys to be in the order specified in the compute.
					// i.e. in the order the compute list of cmds was entered.	
					Iterator keys = Compute.sort(m_brkcol_to_cmpfn).keySet().iterator();
					String[] ordered_cmpkeys = new String[cmpkeys.length];
					ArrayList<String> m_templist = new ArrayList<String>();
					// for each break column in the order specified by the compute statement
					// loop through the cmpkeys and get the column name and match it.
					while (keys.hasNext()) {
						String keycolname = (String)keys.next();
  						for (int i=0; i<cmpkeys.length; i++) {
							String column = (String) m_brkcmpkey_to_col.get(cmpkeys[i]);
							String cmp_col = m_column_to_brkcmptcol.get(column);
							if (cmp_col!=null && cmp_col.equals(keycolname)) m_templist.add(cmpkeys[i]);
						}
					}
					if (m_templist.size()>0) {
						// If fewer keys match than slots, the tail of ordered_cmpkeys stays null,
						// which leaves room for the report key below.
						m_templist.toArray(ordered_cmpkeys);
						cmpkeys = ordered_cmpkeys;
					}
					
				} 
					// if we have a last report position then if there are compute results add at end
					if (m_brkcmptcolumns.get(m_brkcmptcolumns.size()-1).equalsIgnoreCase("report")) {
						String lastposvalue = "report";
						int lpos = cmpkeys.length;
						// The report key goes only into an empty last slot, so a matched break key
						// there is never overwritten.
						if (lpos>0 && m_cmptresults.get(lastposvalue)!=null && cmpkeys[lpos-1]==null) cmpkeys[lpos-1]=lastposvalue;
				}

		return cmpkeys;
    }
    
    private int getFirstCmptdRowCount( HashMap<String,Object[][]> cmptdresults, ArrayList<Object> cols, String key ) throws SQLException {
    	int rowcntpos = cols.indexOf("ROW_CNT");
    	// Stays -1 when the key has no compute results.
    	int rowcnt = -1;
    	Object[][] firstrow = cmptdresults.get(key);
    	if (firstrow!=null) {
    		// findout how many rows for that break compute group
    		String value = DataTypesUtil.stringValue(firstrow[0][rowcntpos+1], m_conn);
    		rowcnt = (new Integer(value)).intValue();
    	}
    	return rowcnt;
    }
    
    /**
     * Runs the compute SQL for the current break and compute columns, filling cmptdresults.
     * Returns true if any compute results were produced.
     */
    private boolean computedData(HashMap<String,Object[][]> cmptdresults, ArrayList<Object> cols) {
    	if (cmptdresults==null || cols==null) return false;
    	String sql = "";
		// The break and compute lists are rebuilt on every call, so later row handling sees the
		// current settings.
		m_brkcmptcolumns = getReportColumns();
		m_computecolumns = getComputeColumns(m_brkcmptcolumns);
    	if (m_brkcmptcolumns.size()>0 && m_computecolumns.size()>0) {
    	  sql = generateComputeSQL(m_brkcmptcolumns,m_computecolumns);
    	  String noRows = "";
    	  try {
    		  executeComputeSQL(sql, cmptdresults, cols);
    	  } catch (SQLException sqlexc) {
    		  // A failed compute query is logged, and the outcome then depends on whatever results
    		  // were added before the failure.
    		  Logger.getLogger(this.getClass().getName()).log(Level.WARNING, oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("ComputeFailure"), sqlexc);
    	  }
    	  // True only if the compute query left at least one entry in cmptdresults.
    	  return cmptdresults.size() > 0;
    	}
    	return false;
    }
    

	private void computeDataForRow(ArrayList<Object[]> cmptresults, ArrayList<Object> columns, ResultSet m_resultset ) throws SQLException {
		ArrayList<TreeMap> cmds = (ArrayList<TreeMap>) (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get("row");
		for (TreeMap map_col_to_cmd : cmds) {
			
					if (cmptresults!=null && columns!=null && map_col_to_cmd!=null) {
					   boolean computed_rows_exist = findString(m_brkcmptcolumns,"row");
					   int[] brkthenrptcolumnsidx = new int[m_computecolumns.size()+1];
					   
					   // Layout is [unused, compute values 1..n, ROW_CNT, COMPUTE]; with two
					   // compute columns that is [null, v1, v2, 1, cmd], five slots.
					   Object [] values = new Object[m_computecolumns.size()+2+1];				   
		 
					   if (computed_rows_exist &&  m_computecolumns.size()>0) {
						   for (int i=1;i<m_columns.length; i++) {
						       for (int j=0;j<m_computecolumns.size(); j++) {
	                             if (m_computecolumns.get(j).equalsIgnoreCase(m_columns[i])) {
	                            	 brkthenrptcolumnsidx[j+1] = i; // set the index
	                            	 // columns gains these names, plus ROW_CNT and COMPUTE, once
	                            	 // for every stored row command, not once per call.
	                            	 columns.add(m_columns[i]);
	                            	 break;
	                             }
	                        }
						   } 
						   columns.add("ROW_CNT");
						   columns.add("COMPUTE");
				  
						   for (int i=1;i<brkthenrptcolumnsidx.length;i++) {
							   try {
							      values[i]=((OracleResultSet)m_resultset).getOracleObject(brkthenrptcolumnsidx[i]);									 
							   } catch (SQLException sqlexc) {
								  // fall back to the plain JDBC value
								  values[i]=(m_resultset.getObject(brkthenrptcolumnsidx[i]));
							   } 
						   }
						   
						   // Each detail row counts as one row for ROW_CNT.
						   values[m_computecolumns.size()+1]=new NUMBER(1);
						   ArrayList<String> keys = new ArrayList<String>();
						   keys.addAll(map_col_to_cmd.keySet());
						   if (keys.size()>0) {
								// COMPUTE holds the value stored under the first key of this
								// command map.
								values[m_computecolumns.size()+2] = new CHAR(map_col_to_cmd.get(keys.get(0)),CHAR.DEFAULT_CHARSET);
						   }
						   cmptresults.add(values);	
						   
					   }
					}
		}
	}
}
