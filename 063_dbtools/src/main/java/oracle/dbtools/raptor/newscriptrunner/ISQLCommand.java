/*
 * Describes one statement read from a script: its text in several forms (as parsed, original,
 * modified, with terminator), its type, subtype and result type, its lines, binds, timing, nesting
 * depth and batch statements, plus a property map keyed by the PROP_ constants. Setters and
 * getters come in pairs that implementations back with their own state. The three default methods
 * build their text only from getSql and getSQLOrigWithTerminator, so an implementation gets them
 * by supplying those two.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;

public interface ISQLCommand {

  /**
   * Keys for getProperty and setProperty; nothing in this interface reads them, so what each value
   * holds is left to the implementations.
   */
  public static final String PROP_STATUS_BOOLEAN = "prop_status_boolean";
  public static final String PROP_STRING = "prop_file_string";
  public static final String PROP_PRINTED_STRING = "prop_printed_string";
  public static final String PROP_ERROR_STRING = "prop_error_string";
  public static final String PROP_IS_WRAPPED = "prop_is_wrapped";

  public boolean getRunnable();

  public boolean getExecutable();

  public void setRunnable(boolean b);

  public void setExecutable(boolean b);

  public String getSql();

  /** The statement's text, trimmed and in lower case. */
  public default String getLoweredTrimmedSQL() {
    return getSql() == null ? null : getSql().trim().toLowerCase(java.util.Locale.ROOT);
  }

  /** The statement's text in lower case with no white space at all ("set  load" gives "setload"). */
  public default String getLoweredTrimmedNoWhitespaceSQL() {
    // \\s+ matches spaces, tabs and line breaks, so a command split over several lines collapses
    // the same way as one typed on a single line.
    return getSql() == null ? null : getSql().replaceAll("\\s+", "").toLowerCase(java.util.Locale.ROOT);
  }

  public void setSql(String s);

  public SQLCommand.StmtType getStmtClass();

  public void setStmtClass(SQLCommand.StmtType ct);

  public SQLCommand.StmtSubType getStmtId();

  public void setStmtId(SQLCommand.StmtSubType id);

  public int getLines();

  public void setLines(int i);

  public String toString();

  public SQLCommand.StmtResultType getResultsType();

  public void setResultsType(SQLCommand.StmtResultType resultsType);

  public List<Object> getBinds();

  public void setBinds(List<Object> binds);

  public void addBind(Object bind);

  public void setSQLOrig(String sqlOrig);

  public String getSQLOrig();

  public String getSQLOrigWithTerminator();

  /**
   * The original text with the terminator as it ended the command: the terminator the parser
   * took, since the original text leaves it out.
   */
  public default String getSQLOrigWithOrigTerminator() {
    // Falls back to the text with the parsed terminator; implementations that keep the original
    // terminator override this.
    return getSQLOrigWithTerminator();
  }

  public void setModifiedSQL(String sql);

  public String getModifiedSQL();

  public void setStartLine(int x);

  public int getStartLine();

  public void setEndLine(int x);

  public int getEndLine();

  public SQLCommand.StmtSubType getStmtSubType();

  public SQLCommand.StmtType getStmtType();

  public String getStmtProperty();

  public boolean isSqlPlusSetCmd();

  boolean isCreateCmd();

  public Object getProperty(String key);

  public void setProperty(String key, Object value);

  boolean isCreateSQLCmd();

  boolean isCreatePLSQLCmd();

  public String getStatementTerminator();

  public boolean equals(Object o);

  public long getTiming();

  public void setTiming(long l);

  public boolean isTopLevel();

  public void setTopLevel(boolean b);

  public boolean isComplete();

  /**
   * The flag takes no argument, and this interface offers no way to clear it.
   */
  public void setFail();

  public boolean isFail();

  public String getSqlWithTerminator();

  public boolean isSetCompoundCmd();

  public String getCompoundSetcmd();
  
  public String getReadableType();
  
  public int getdepth();
  
  public void setDepth(int depth);
  
  public void setBatchStatements(List<String> statements);
  
  public List<String> getBatchStatements(); 

}
