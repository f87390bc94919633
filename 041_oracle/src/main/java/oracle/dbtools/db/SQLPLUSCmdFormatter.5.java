package oracle.dbtools.db;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.raptor.newscriptrunner.commands.Compute;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.NUMBER;

public class SQLPLUSCmdFormatter extends ResultSetFormatter {

  private String[] m_columns = null;
  private Integer[] m_colsizes = null;
  private String m_sql = "";
  private Connection m_conn = null;
  private HashMap<String, String> m_column_to_brkcol = new HashMap<String, String>();
  private HashMap<String, Boolean> m_brkcol_to_nodup = new HashMap<String, Boolean>();
  private HashMap<String, Integer> m_brkcol_to_rank = new HashMap<String, Integer>();
  private boolean m_breakandselorderMatch = true;
  private ArrayList<String> m_brkcmptcolumns = null;
  private HashMap<String, String> m_column_to_brkcmptcol = new HashMap<String, String>();
  private TreeMap<String, String> m_column_to_cmpcol =
    new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private HashMap<String, String> m_brkcmpkey_to_col = new HashMap<String, String>();
  private Object[] m_summaryLines = null;
  private HashMap<String, Object[]> m_column_to_summaryLines = new HashMap<String, Object[]>();
  
  private String formattedNUMBER(Connection conn, NUMBER nb, String format, int cells) throws SQLException {
    String ret = "";
    try {
      ret = nb.toFormattedText(format, null);
    } catch (SQLException se) {
      // Fallbacks are chosen by the exception message text. Roman (two-character R format) and hex
      // formats use the ceiling of the number; lowercase format letters give lowercase output.
      if (se.getMessage().equalsIgnoreCase("Unimplemented method called")) {
        if( format.length()==2 && (format.startsWith("r") || format.startsWith("R"))) {
          ret = RomanUtil.getRomanFmt(nb.ceil().intValue(), cells);
          if (Character.isLowerCase(format.charAt(0))) {
            ret = ret.toLowerCase();
          }
        } else if (format.startsWith("x") || format.startsWith("X")) {
          // A negative hex value prints as '#' signs, one more than the format length.
          if (nb.ceil().intValue() < 0) {
            char[] x = new char[format.length()+1];
            Arrays.fill(x, '#');
            ret = String.copyValueOf(x);
          } else {
            if (Character.isLowerCase(format.charAt(0))) {
              ret = String.format("%x", nb.ceil().bigIntegerValue());
            } else {
              ret = String.format("%X", nb.ceil().bigIntegerValue());
            }
          }
        }
      } else if (se.getMessage().equalsIgnoreCase("Invalid Oracle Number")) {
        // A number that is not a valid Oracle number prints as '#' signs across the formatted
        // width.
        char[] x = new char[formattedNUMBERLength(format)];
        Arrays.fill(x, '#');
        ret = String.copyValueOf(x);
      } else {
        ret = DataTypesUtil.stringValue(nb, conn);
      }
    }
    return ret;
  }

  private boolean isDataCached(ArrayList<StringBuffer> row) {
    boolean ret = false;
    for (int i = 1; i < m_columns.length; i++) {
      StringBuffer sRow = row.get(i);
      // Index 0 is unused; columns start at 1. Any cell that is non-null and not the "<<DONE>>"
      // marker means data is still pending.
      if (sRow != null && !sRow.toString().equals("<<DONE>>")) {
        ret = true;
        break;
      }
    }

    return ret;
  }

  private boolean hasDuplicates(LinkedHashMap<String, ArrayList<String>> allCmds,
    ResultSetMetaData metadata, ArrayList<StringBuffer> row, ArrayDeque<String[]> lastRecord,
    boolean hasLongCol) throws SQLException {
    String[] v = null;
    // A long column clears the history, so no row after it is taken as a duplicate of a row before
    // it.
    if (hasLongCol) {
      lastRecord.clear();
    }
    boolean dup = false;
    ArrayList<String> values = new ArrayList<String>();
    for (int i = 1; i < m_columns.length; i++) {
      if (m_columns[i] != null) {
       String s = m_column_to_brkcol.get(m_columns[i]);
       // Only the presence of a no-duplicate entry for the break column counts; its Boolean value
       // is not read.
       if(s != null && m_brkcol_to_nodup.get(s) != null) {
        values.add(row.get(i).toString());
       }
      }
    }

    int numColVals = values.size();
    if (numColVals > 0) {
      v = new String[numColVals];
      values.toArray(v);
    }

    if (v != null) {
      if (lastRecord.size() == 0) {
        lastRecord.addFirst(v);
      } else {
        // find the column value from the list
        boolean columnValueExist = findBreakColValues(lastRecord, v);
        if (columnValueExist) {
          String[] firstRec = lastRecord.peekFirst();

          if (Arrays.equals(firstRec, v)) {
            dup = true;
          } else {
            // findBreakRow returns the last element when nothing matches, so it is called only
            // after findBreakColValues has confirmed a match.
            String[] fRec = findBreakRow(lastRecord, v);
            if (fRec != null) {
              lastRecord.remove(fRec);
              lastRecord.addFirst(v);
            }
          }
        } else {
          lastRecord.addFirst(v);
        }
      }
    }

    return dup;
  }

  private boolean hasDuplicates(LinkedHashMap<String, ArrayList<String>> allCmds,
    ResultSetMetaData metadata, ArrayList<StringBuffer> row, ArrayDeque<String[]> lastRecord, int rank,
    boolean hasLongCol) throws SQLException {
    boolean dup = false;
    String[] v = null;
    String orderby = metadata.getColumnName(rank);
    Integer breakRank = m_brkcol_to_rank.get(orderby);
    // The rank passed in is replaced by the break rank of the column at that position, or -1 when
    // that column has no break.
    rank = breakRank != null ? m_brkcol_to_rank.get(orderby).intValue() : -1;
    if (!hasLongCol) {
      String[] lastRec = null;
      // The comparison uses the second entry of lastRecord; with fewer than two entries there is
      // no duplicate.
      if (lastRecord.toArray().length > 1) {
        lastRec = (String[]) lastRecord.toArray()[1];
      }
      if (rank != -1 && lastRec != null) {
        int start = 1;
        // When break order matches select order, lastRec is indexed by break position; otherwise
        // it is indexed by select position minus one.
        if (m_breakandselorderMatch) {
          for (int i = start; i < rank + 1; i++) {
            int index = i - 1;
            int selid = getSelColIdFromBreakColId(index);
            if (selid >= 1 && index < lastRec.length) {
              String value = (String) lastRec[index];
              if (row.get(selid).toString().equals(value)) {
                // The first break column sets dup and each later one can only clear it. A row is
                // therefore a duplicate only when every break column up to this rank matches; if
                // the first one is skipped, dup stays false.
                if (index == 0) {
                  dup = true;
                } else {
                  dup = dup & true;
                }
              } else {
                if (index == 0) {
                  dup = false;
                } else {
                  dup = dup & false;
                }
              }
            }
          }
        } else {
          for (int i = start; i < rank + 1; i++) {
            int index = i - 1;
            int selid = getSelColIdFromBreakColId(index);
            if (selid >= 1 && lastRec.length >= selid) {
              String value = (String) lastRec[selid - 1];
              if (row.get(selid).toString().equals(value)) {
                if (index == 0) {
                  dup = true;
                } else {
                  dup = dup & true;
                }
              } else {
                if (index == 0) {
                  dup = false;
                } else {
                  dup = dup & false;
                }
              }
            }
          }
        }
      }
    }
    return dup;
  }

  /**
   * Arrays.equals compares contents, so separate arrays with equal values match.
   */
  private boolean findBreakColValues(ArrayDeque<String[]> queue, String[] values) {
    boolean ret = false;
    for (String[] v : queue) {
      ret = Arrays.equals(v, values);
      if (ret) {
        break;
      }
    }

    return ret;
  }

  private String[] findBreakRow(ArrayDeque<String[]> queue, String[] values) {
    String[] ret = null;
    Iterator iter = queue.iterator();
    while (iter.hasNext()) {
      ret = (String[]) iter.next();
      if (Arrays.equals(ret, values)) {
          break;
      }
    }

    return ret;
  }

  private String getBreakColumn(LinkedHashMap<String, ArrayList<String>> allCmds,
    String columnName) {
    String ret = null;
    // An exact key match wins; otherwise the first key that matches ignoring case, in insertion
    // order.
    if (allCmds.containsKey(columnName)) {
      ret = columnName;
    }
    if (ret == null) {
      Iterator it = allCmds.keySet().iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        if (key.equalsIgnoreCase(columnName)) {
          ret = key;
          break;
        }
      }
    }

    return ret;
  }

  private int getBreakOrder(LinkedHashMap<String, ArrayList<String>> allBreakCmds, String breakCol) {
    int order = -1;
    ArrayList breakCols = new ArrayList();
    breakCols.addAll(allBreakCmds.keySet());
    for (int i = 0; i < breakCols.size(); i++) {
      if ( ((String) breakCols.get(i)).equalsIgnoreCase(breakCol)) {
        // The position is 1-based, in the insertion order of the break commands, and -1 when the
        // column is absent.
        order = i + 1;
        break;
      }
    }

    return order;
  }

  // Maps the position of a break column to the 1-based position of the matching select column, or -1.
  private int getSelColIdFromBreakColId(int brkColId) {
    int selColId = -1;
    ArrayList ordercols = new ArrayList();
    ArrayList breakcols = new ArrayList();

    // Counting starts at 0, so the result is 1-based. If no select column matches, the position of
    // the last column comes back; -1 comes only when there are no stored breaks or no columns.
    selColId = 0;
    if (m_scriptRunnerContext.getStoredBreakCmds().size() > 0) {
      breakcols.addAll(m_scriptRunnerContext.getStoredBreakCmds().keySet());
      ordercols.addAll(filterList(breakcols, "report"));
      ArrayList cols = new ArrayList();
      cols.addAll(SqlRecognizer.getColumns(m_sql));
      for (Iterator it = cols.iterator(); it.hasNext(); ) {
        String c = (String) it.next();
        selColId++;
        String order = (ordercols.size() > brkColId) ?
          (String) ordercols.get(brkColId) :
          null;
        // The alias is the third token ("expr AS alias"), else the second ("expr alias"), else the
        // whole item.
        String[] items = c.split("\\s+");
        String alias = null;
        if (items.length > 2) {
          alias = items[2];
        } else if (items.length > 1) {
          alias = items[1];
        } else {
          alias = c;
        }
        if (order != null && (order.equalsIgnoreCase(c) || order.equalsIgnoreCase(alias))) {
          break;
        }
      }
    }

    if (selColId == 0) {
      selColId = -1;
    }
    return selColId;
  }

  private int skippedLines(LinkedHashMap<String, ArrayList<String>> allCmds,
    String columnName) {
    int ret = 0;
    // Matches the whole command "SKI n" or "SKIP n" in any case; for example "skip 2" gives 2.
    // More digits than an int holds throws NumberFormatException.
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = allCmds.get(columnName);
    if (skipCmds != null) {
      for (int i = 0; i < skipCmds.size(); i++) {
        String command = (String) skipCmds.get(i);
        if (command.matches(pattern)) {
          command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
          ret = new Integer(command).intValue();
          break;
        }
      }
    }
    return ret;
  }

  private int skippedLines(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      // Only the first key equal to "row", ignoring case, is read; its first matching skip command
      // wins.
      if (key.equalsIgnoreCase("row")) {
        skipCmds = allCmds.get(key);
        for (int i = 0; i < skipCmds.size(); i++) {
          String command = (String) skipCmds.get(i);
          if (command.matches(pattern)) {
            command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
            ret = new Integer(command).intValue();
            break;
          }
        }

        break;
      }
    }
    return ret;
  }

  private int skipLinesForReport(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "(?i:\\bski(?:|p)\\b)\\s+\\d+";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase("report") || key.equalsIgnoreCase("row")) {
        skipCmds = (ArrayList) allCmds.get(key);
        // only the first command of the first report or row break is checked
        if (skipCmds.size() > 0) {
          String command = (String) skipCmds.get(0);
          if (command.matches(pattern)) {
            command = command.replaceAll("(?i:\\bski(?:|p)\\b)\\s+", "");
            ret = new Integer(command).intValue();
          }
        }
        break;
      }
    }
    return ret;
  }   
  private int skippedPage(LinkedHashMap<String, ArrayList<String>> allCmds, String columnName) {
    int ret = 0;
    // Matches "PAGE", "SKI PAGE" or "SKIP PAGE"; the result is a 0/1 flag.
    String pattern = "((?i:\\bski(?:|p)\\b)\\s+)?(?i:\\bpage\\b)";
    ArrayList skipCmds = allCmds.get(columnName);
    if (skipCmds != null) {
      for (int i = 0; i < skipCmds.size(); i++) {
        String command = (String) skipCmds.get(i);
        if (command.matches(pattern)) {
          ret = 1;
          break;
        }
      }
    }
    return ret;
  }

  private int skippedPage(LinkedHashMap<String, ArrayList<String>> allCmds) {
    int ret = 0;
    String pattern = "((?i:\\bski(?:|p)\\b)\\s+)?(?i:\\bpage\\b)";
    ArrayList skipCmds = null;
    for (Iterator it = allCmds.keySet().iterator(); it.hasNext(); ) {
      String key = (String) it.next();
      if (key.equalsIgnoreCase("row")) {
        skipCmds = (ArrayList) allCmds.get(key);
        for (int i = 0; i < skipCmds.size(); i++) {
          String command = (String) skipCmds.get(i);
          if (command.matches(pattern)) {
            ret = 1;
            break;
          }
        }

        break;
      }
    }
    return ret;
  }

  public void setSQL(String aSQL) {
    m_sql = aSQL;
  }
  
  private Object[][] getComputedRowsForGroup(HashMap<String, Object[][]> computedRows,
                    ArrayList<Object> row, ResultSet rs, String[] groupkeys) throws SQLException {
    Object[][] reportRows = null;
    Object[][] groupRows = null;
    if (filterList(m_brkcmptcolumns, "report").size() > 0) {
      int brkcmptColSize = 0;
      for (int j = 0; j < groupkeys.length; j++) {
        if (groupkeys[j] == null || !groupkeys[j].equals("report")) {
          Object[][] cmptrows = computedRows.get(groupkeys[j]);
          if (cmptrows != null) {
            String columnName = m_brkcmpkey_to_col.get(groupkeys[j]);
            if (columnName != null) {
              // Summary lines are built once per column and then reused from the cache. When no
              // column maps to the key, m_summaryLines still holds the previous group's lines.
              if( m_column_to_summaryLines.get(columnName) == null) { 
                  m_summaryLines = getSummaryLines(computedRows, row, groupkeys[j], "");    
                  m_column_to_summaryLines.put(columnName, m_summaryLines);              
              } else {
                  m_summaryLines = m_column_to_summaryLines.get(columnName);              
              }
            }

            groupRows = addRow(groupRows, m_summaryLines);

            for (int i = 0; i < cmptrows.length; i++) {
              Object[][] rows =
                getComputedRowsForGroup(cmptrows[i], row, groupkeys[j]);
              for (int k = 0; k < rows.length; k++) {
                groupRows = addRow(groupRows, rows[k]);
              }
            }
          } 
          // The group is removed even when it has no rows, so it cannot be emitted again.
          computedRows.remove(groupkeys[j]);
        }
      }
    }
    // This throws if m_brkcmptcolumns is empty. Report totals are emitted only when report is the
    // last break compute column and its entry is the only one left in computedRows.
    if (m_brkcmptcolumns.get(m_brkcmptcolumns.size() - 1).equalsIgnoreCase("report") &&
      computedRows.size() == 1) {
      for (int j = 0; j < groupkeys.length; j++) {
        String groupkey = groupkeys[j];
          if (groupkey != null && groupkey.startsWith("report")) {
            Object[][] cmptrows = computedRows.get(groupkey);
            groupRows = addRow(groupRows, getSummaryLines(computedRows, row, groupkey, "report"));

            for (int i = 0; i < cmptrows.length; i++) {
              Object[][] rows =
                getComputedRowsForReport(cmptrows[i], row, groupkey);
              if (rows != null) {
                for (int k = 0; k < rows.length; k++) {
                  groupRows = addRow(groupRows, rows[k]);
                }
              }
            }
          } 
      }
      // because the report is the last one in the group, we can remove directly
      computedRows.remove("report");
    }

    return groupRows;
  }

  private Object[][] getComputedRowsForGroup(Object[] row, ArrayList<Object> colNames,
    String groupkey) {
    Object[][] cmptrows = null;
    String columnName = m_brkcmpkey_to_col.get(groupkey);
    // Nothing is computed unless colNames has at least two entries.
    if (row != null && colNames.size() > 1 && columnName != null) {
      String op = "";
      ArrayList keys = new ArrayList();
      HashMap groupMap = null;
      int colSize = m_columns.length;

      int j = 0;
      ArrayList firstCols = new ArrayList();
      // Compute commands are looked up under the column first, then under its break column.
      ArrayList copyCmps = (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(columnName);
      if (copyCmps == null && m_column_to_brkcol.get(columnName) != null) {
        copyCmps =
            (ArrayList) m_scriptRunnerContext.getStoredComputeCmds().get(m_column_to_brkcol.get(columnName));
      }
      if (copyCmps != null) {
        Compute.sort(copyCmps);
        Object[] temprow = null;
        for (Iterator it = copyCmps.iterator(); it.hasNext(); ) {
          TreeMap ctrl = (TreeMap) it.next();
          String firstCol = (String) ctrl.firstKey();
          String keyStr = "";
          boolean duplicate = false;
          Object[] lines = new Object[colSize];
          for (int i = 1; i < colSize; i++) {
            if (m_columns[i] != null) {
              String cmptcol = m_column_to_brkcmptcol.get(m_columns[i]);
              // The label column is the break column of this key, and only when its break column
              // differs from its compute column.
              if (colSize > 2 && m_brkcmpkey_to_col.get(groupkey) != null && m_brkcmpkey_to_col.get(groupkey).equals(m_columns[i]) && 
                   !m_column_to_brkcol.get(m_columns[i]).equalsIgnoreCase(m_column_to_cmpcol.get(m_columns[i]))) {
                int k = -1;
                if (m_column_to_cmpcol.containsKey(firstCol) || 
                   m_column_to_cmpcol.containsKey(getHeading(firstCol, m_scriptRunnerContext.getStoredFormatCmds()))) {
                  // The label comes from the generated "<COLUMN>_CMPFN" column of the compute's
                  // first column, or of the column whose compute column is that first column.
                  k = colNames.indexOf(firstCol.toUpperCase() + "_CMPFN");
                } else if (m_column_to_cmpcol.containsValue(firstCol)) {
                  for (Iterator cit = m_column_to_cmpcol.keySet().iterator(); cit.hasNext(); ) {
                    String col = (String) cit.next();
                    if (m_column_to_cmpcol.get(col).equals(firstCol)) {
                      k = colNames.indexOf(col.toUpperCase() + "_CMPFN");
                      break;
                    }
                  }
                }

                if (k > -1) {
                  // Values in row are shifted by one from colNames: colNames index k reads row[k +
                  // 1].
                  keyStr = DataTypesUtil.stringValue(row[k + 1], m_conn);
                  String strippedStr = keyStr;
                  if (keyStr.length() > m_colsizes[i].intValue()) {
                    strippedStr = keyStr.substring(0, m_colsizes[i].intValue());
                  }

                  // Labels are compared after cutting them to the column width. For example, with
                  // width 3, "TOTAL" and "TOTALS" both become "TOT" and count as the same label.
                  if (keys.contains(strippedStr)) {
                    duplicate = true;
                  }

                  if (!duplicate) {
                    groupMap = (HashMap) ctrl.get(firstCol);
                    if (groupMap != null && groupMap.containsKey(keyStr)) {
                      op = (String) groupMap.get(keyStr);
                      // Quotes are removed from the operation label, and it is cut to the column
                      // width.
                      op = op.replaceAll("'", "");
                      if (op.length() > m_colsizes[i].intValue()) {
                        op = op.substring(0, m_colsizes[i].intValue());
                      }
                      lines[i] = op;
                    } else {
                      if (keyStr.length() > m_colsizes[i].intValue()) {
                        keyStr = keyStr.substring(0, m_colsizes[i].intValue());
                      }
                      lines[i] = keyStr;
                    }
                  }
                } 
              } else if (firstCol.length() > 0 && 
                        (m_column_to_cmpcol.get(m_columns[i]) != null && 
                        (m_column_to_cmpcol.get(m_columns[i]).equalsIgnoreCase(firstCol) || 
                         m_column_to_cmpcol.containsKey(getHeading(firstCol, m_scriptRunnerContext.getStoredFormatCmds()))))) {
                for (int k = 0; k < colNames.size(); k++) {
                  String colName = (String) colNames.get(k);
                  if (colName.equalsIgnoreCase(firstCol) || 
                      colName.equalsIgnoreCase(m_columns[i])) {
                        // With a duplicate label, the value is written into the last computed row
                        // rather than starting a new one.
                        if (duplicate) {
                          cmptrows[cmptrows.length - 1][i] = row[k + 1];
                          break;
                        } else {
                          lines[i] = row[k + 1];
                          break;
                        }
                   }
                }
              } else {
                // Columns that are neither the label nor a computed column print blank.
                lines[i] = "";
              }
            }
          }

          if (!duplicate) {
            keys.add(keyStr);
            cmptrows = addRow(cmptrows, lines);
          }
        }
      } 
    }

    return cmptrows;
  }

}
