package oracle.dbtools.db;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.format.JSONFormatter;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.util.Service;
import oracle.jdbc.OracleResultSet;

/**
 * Utility class to write the resultset to any bufferedoutputstream
 * 
 */
public class ResultSetFormatter
{
  /**
   * the resultset max records
   */
  protected static int s_maxRows;
  
  protected static int s_maxLines;

  private static FontMetrics s_fm;

  private IRaptorTaskProgressUpdater m_progressUpdater = null;

  private static Logger           m_logger    = Logger.getLogger(ResultSetFormatter.class.getName());  
  protected ScriptRunnerContext m_scriptRunnerContext = null;
  protected ISQLCommand cmd = null;

  public int formatResults(BufferedOutputStream os, ResultSet rset, ISQLCommand cmd) throws IOException, SQLException { 	  
	  this.cmd = cmd;
	  return formatResults(os, rset, cmd.getSql());
  }
  
  public int formatResults(BufferedOutputStream os, ResultSet rset, String sql) throws IOException, SQLException { 
	  int rowsFetched = 0;
	  String formatType = null;
	  List<String> formatList = FormatRegistry.getAllTypes();
	  boolean formatted = false;
	  // Needs the context given to the ScriptRunnerContext constructor. With the no-argument
	  // constructor m_scriptRunnerContext is null here.
	  formatType = (String)m_scriptRunnerContext.getProperty("sql.format");
	  for(String type:formatList){
		  // Within each loop, the registry type found last in the text wins over the sql.format
		  // property. A marker is matched only after index 0, so one at the very start is not
		  // seen.
		  if(sql.indexOf("/*"+type+"*/") > 0){
			  formatType = type;
		  }
	  }
	  // Only results of a PreparedStatement go to a registry formatter. pdf and xls, and any
	  // statement of another kind, use the built-in writers below.
	  // a format SET SQLFORMAT stored that no formatter has prints in the default layout
	  if(rset.getStatement() instanceof PreparedStatement && formatType!=null && FormatRegistry.getFormatter(formatType)!=null){
		  if(formatType.equals("pdf") || formatType.equals("xls")){
			  // pdf and xls fall through to the plain text output below
		  }
		  else{
			  IResultFormatter formatter = FormatRegistry.getFormatter(formatType);  
			  formatter.setDataProvider(new ResultSetFormatterWrapper(rset, null, sql));
			  formatter.isHeader(true);
			  String tableName = getTableName(sql);
			  if(tableName==null){
				  // Used when no table name can be taken from the statement text.
				  tableName = "MYTABLE";
			  }
			  formatter.setTableName(tableName);
			  formatter.setScriptContext(m_scriptRunnerContext);		
			  // The UTF-8 encoding is set for the registry formatter, which writes to os.
			  formatter.setEncode("UTF8");
			  formatter.setOutWriter(null);
			  formatter.setOutputStream(os);
			  
			  rowsFetched = formatter.print();
			  formatted = true;
		  }	  	  
	  }
	  
	  if(!formatted){
		  // The "desc" prefix test is case-sensitive. cmd keeps whatever the ISQLCommand overload
		  // last set, and it stays null if only this overload has been used.
		  if(sql.startsWith("desc") || (cmd!=null && cmd.getStmtSubType().equals(SQLCommand.StmtSubType.G_S_DESCRIBE)) ){	  		
			  rowsFetched = rset2sqlplusShrinkToSize(rset, rset.getStatement().getConnection(), os);  
		  }
		  else{
			  if(sql.indexOf("/*html*/") > 0)
			  {
				  rowsFetched = rset2html(rset, os);
			  }
			  else if(sql.indexOf("/*csv*/") > 0)
			  {
				  rowsFetched = rset2csv(rset, os);
			  }
			  else if(sql.indexOf("/*xml*/") > 0)
			  {
				  rowsFetched = rset2xml(rset, os);
			  }
			  else if(sql.indexOf("/*json*/") > 0)
			  {
				  // there is no built-in JSON writer: the JSON formatter writes the rows
				  IResultFormatter formatter = new JSONFormatter();
				  formatter.setDataProvider(new ResultSetFormatterWrapper(rset, null, sql));
				  formatter.setScriptContext(m_scriptRunnerContext);
				  formatter.setEncode("UTF8");
				  formatter.setOutputStream(os);
				  rowsFetched = formatter.print();
			  }
			  else
			  {
				  rowsFetched = rset2sqlplus(rset, rset.getStatement().getConnection(), os);
			  }
		  }
	  }
	  return rowsFetched;
  }
  
  private static String getTableName(String sql){
	  try {
			Parsed p = new Parsed(sql, SqlEarley.getInstance(),"sql_statement");
			
			for(ParseNode sube:p.getRoot().descendants()){
				// Only parse nodes of at most 4 tokens are tried, and the first such node holding
				// a query_table_expression gives the name. It returns that node's exact source
				// text, from the start of its first token to the end of its last.
				if(sube.to-sube.from>4)continue;
				if(sube.contains(SqlEarley.getInstance().getSymbol("query_table_expression"))){
					List<LexerToken> src = p.getSrc();  				
					LexerToken  fromLexer = src.get(sube.from);
					LexerToken  lastLexer = src.get(sube.to-1);
					// the name as the database keeps it: FRUIT for fruit, "Fruit" for Fruit in quotes
					return   Service.handleMixedCase(sql.substring(fromLexer.begin,lastLexer.end));
				}
			}
		} catch (RuntimeException e) { // a SyntaxError, or a parser without its grammar: no name
		}
	  return null;
  }
  
  public void setProgressUpdater(IRaptorTaskProgressUpdater progressUpdater){
      m_progressUpdater = progressUpdater;
  }

  /**
   * Creates a ResultSetFormatter.
   */
  public ResultSetFormatter()
  {
  }
  
  public ResultSetFormatter(ScriptRunnerContext ctx)
  {
	  this.m_scriptRunnerContext = ctx;
  }

  /**
   * Synchronized lazy creation, so every instance on every thread shares one metrics object. The
   * first call needs the AWT toolkit.
   */
  protected static synchronized FontMetrics getFontMetrics()
  {
    if (s_fm == null)
    {
      Font font = new Font("Monospaced", Font.PLAIN, 12);
      s_fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    }
    return s_fm;
  }

  public static void setMaxRows(int max){
      s_maxRows = max;
  }

  /**
   * Outputs a ResultSet in SQL*Plus style format to the OutputStream specified.
   * @param rs - The ResultSet to be output.
   * @param os - The BufferedOutputStream in which to write the output.
   * @return Returns the number of rows returned in the ResultSet.
   * @exception IOException
   * @exception SQLException
   */
  public int rset2sqlplus(ResultSet rs, Connection connection, BufferedOutputStream os)
    throws IOException, SQLException
  {
    int nrows = rset2sqlplus(rs, connection, (Object) os);
       
    return nrows;
  }
  
  
  public int rset2sqlplusShrinkToSize(ResultSet rs, Connection connection, BufferedOutputStream os)
  throws IOException, SQLException
{
StringBuffer buffer = new StringBuffer();
int nrows = rset2sqlplusShrinkToSize(rs, connection, buffer);    
// The whole table is built in memory and written as UTF-8 in one call.
byte[] barr = buffer.toString().getBytes("UTF-8");
os.write(barr);
return nrows;
}

  public int rset2sqlplus(ResultSet rs, Connection connection,Object writer)
  throws IOException, SQLException
{
return rset2sqlplus(rs,connection, writer, null);
}
  public int rset2sqlplusShrinkToSize(ResultSet rs, Connection connection,StringBuffer writer)
  throws IOException, SQLException 
  {
	  return rset2sqlplusShrinkToSize(rs,connection, writer, null);
  }
/**
 * When lastRow is given, the row-limit message goes there instead of into writer. Headers are
 * written even when no row is fetched, and no "no rows" message is added here.
 */
public int rset2sqlplusShrinkToSize(ResultSet rs, Connection connection,StringBuffer writer, StringBuffer lastRow)
  throws IOException, SQLException
  {
int nrows = 0;

    ResultSetMetaData rsetmdata = rs.getMetaData();
    int ncols = rsetmdata.getColumnCount();

    int[] width = new int[ncols+1];
    StringBuffer headers = new StringBuffer();
    StringBuffer dashes = new StringBuffer();
    String[] columnNames = new String[ncols+1];
    String[] lastValues = null;
    boolean doCache = m_scriptRunnerContext!=null&&m_scriptRunnerContext.getColumnMap()!=null&&m_scriptRunnerContext.getColumnMap().size()>0;

	int[] displaySize = new int[ncols+1];
	int[] columnType = new int[ncols+1];
	String[] colname = new String[ncols+1];
	int[] actualColumnSize = new int[ncols+1];

	// All rows are held in memory first because the column widths below depend on the longest
	// fetched value. That is why headers are written only after the fetch.
	ArrayList<StringBuffer[]> lines = new ArrayList<StringBuffer[]>();
	for(int i=1;i<ncols+1;i++){
		displaySize[i] = rsetmdata.getColumnDisplaySize(i);
		columnType[i] = rsetmdata.getColumnType(i);
		colname[i] = rsetmdata.getColumnName(i);
		actualColumnSize[i] = 0;
	}
	while (nrows<s_maxRows && rs.next()) {
		StringBuffer row[] = new StringBuffer[ncols+1];	  
	  // if we are being run in the background we should be nice and occasionally check if we should abort
	  checkCanProceed();	  
	  nrows++;	  
      
      for (int i=1;i<ncols+1;i++)
      {
    	  Object obj = null;
          if (rs instanceof OracleResultSet)
          {
            try
            {
            	// getOracleObject is tried first, and getObject is used for any column where it
            	// throws SQLException.
            	obj = ((OracleResultSet) rs).getOracleObject(i);
            }
            catch (SQLException e)
            {            	
            	obj = rs.getObject(
            	          i);
            }
          }
          else
          {
        	  obj = rs.getObject(
            	          i);
          }
          
		  // A SQL NULL is shown as the script.runner.setnull property text, but only when that
		  // text is non-empty.
		  if(m_scriptRunnerContext !=null && obj==null){
			  String val = (String)m_scriptRunnerContext.getProperty("script.runner.setnull");
			  if(val!=null && !val.equals(""))obj = val;
		  }
		String val = DataTypesUtil.stringValue(obj, connection);
	    StringBuffer value = new StringBuffer();
	    if (val!=null)
	    {
	        // CRLF is changed to LF so that the line splitting below sees one break per line.
	        value = new StringBuffer(
			DataTypesUtil.stringValue(val, rs.getStatement().getConnection()).replace("\r\n", "\n"));
	    }
		// The longest value seen so far, in characters, becomes the width used for this column.
		if(value.length() > actualColumnSize[i]){
	      actualColumnSize[i] = value.length();
		}
		row[i] = value;
		if (doCache){
			if(lastValues==null){lastValues = new String[ncols+1];}
			lastValues[i] = value.toString();
		}
      }
      lines.add(row);
      
    }
    for (int i=1;i<ncols+1;i++){
      int size;
      // Widths come from the data, capped at 4000 characters. Date and time types always get 25,
      // and any other column is at least as wide as its name.
      if(actualColumnSize[i] > 4000 || actualColumnSize[i] < 0)
      {
        size = 4000;
      }
      else
      {
        size = actualColumnSize[i];
      }
      if(columnType[i] == Types.DATE || columnType[i]==Types.TIME || columnType[i] == Types.TIMESTAMP){
    	  width[i] = 25;
      }else{	  
    	  if(size < colname[i].length()){
    		  width[i] = colname[i].length();
    	  }
    	  else
    	  {
    		  width[i] = size;
    	  }
      }
      columnNames[i] = colname[i];
      headers.append(columnNames[i]);
      int padding = width[i] - colname[i].length();
      for (int ii=0; ii<padding; ii++){
        headers.append(" ");
      }
      for (int ii=0; ii<width[i]; ii++){
        dashes.append("-");
      }
      // Add column padding spaces
      headers.append(" ");
      dashes.append(" ");
    }
    writer.append(headers.toString());
    writer.append("\n");
    writer.append(dashes.toString());
    writer.append("\n");    
    
	for (StringBuffer[] row:lines) {
	    ArrayList<StringBuffer> values = new ArrayList<StringBuffer>();
	    for(int i=0;i<ncols+1;i++)values.add(row[i]);
	    boolean crlf = false;
	    boolean done = false;
	    FontMetrics fm = getFontMetrics();
	    int spaceW = fm.stringWidth(" ");
	    // Same line splitting as in rset2sqlplus. Each column prints up to its first newline per
	    // pass, and passes repeat until no column has a newline left.
	    while (!done)
	    {
	      done = true;
	      for (int i = 1; i < ncols+1; i++)
	      {
	        StringBuffer acolumn = values.get(i);
	        // if we contain line feeds we need to process each line
	        int newlinePos = acolumn.indexOf("\n");
	        if(newlinePos != -1)
	        {
	          crlf = true;
	          StringBuffer orig = acolumn;
	          acolumn = new StringBuffer(acolumn.substring(0,newlinePos));
	          StringBuffer nextValue;
	          if(orig.length() - 1 > newlinePos)
	          {
	            nextValue = new StringBuffer(orig.substring(newlinePos + 1));
	          }
	          else
	          {
	            nextValue = new StringBuffer("");
	          }
	          values.set(i, nextValue);
	          done = false;
	        }
	        else
	        {
	          values.set(i, new StringBuffer(""));
	        }
	        int colw = fm.stringWidth(acolumn.toString());
	        // add some padding onto the value so the columns are a decent width from the Next columns contents
	        // get the width in spaces rather than pixels
	        if(colw < (width[i] * spaceW))
	        {
	          int pixDiff = width[i] * spaceW - colw;
	          int sPixDiff = pixDiff / spaceW;
	          for(int y=0;y < sPixDiff; y++)
	          {
	            acolumn.append(" ");
	          }
	        }
	        acolumn.append(" ");
	        writer.append(acolumn.toString());
	      }
	      writer.append("\n");
	    }
	    // only if we bumped up against newlines should we print the end of row blank line
	    if(crlf)
	    {
            writer.append("\n");
	    }
	}
	// When exactly s_maxRows rows were read, one more row is fetched to learn whether the limit
	// cut the output. That row is consumed and not printed.
	if (nrows == s_maxRows)
	{ // See if there are rows left in the ResultSet
	  if(rs.next()) {
	    if(lastRow==null){
	      logMaxReached(writer);
	    } 	    
	    else{
	      logMaxReached(lastRow);
	    }
	  }
	}
	// An empty result passes null values so that column entries are updated without a row.
	if (doCache){
	  if(nrows>0){
		  m_scriptRunnerContext.updateColumn(columnNames, lastValues);    
	  }
	  else{
		  m_scriptRunnerContext.updateColumn(columnNames, null);
	  }
	}
	
    return nrows;
  }
  public int rset2sqlplus(ResultSet rs, Connection connection,Object writer, StringBuffer lastRow)
    throws IOException, SQLException
  {
    int nrows = 0;
    // The header is only written once the first row has been fetched,
    // so nothing is written if there are no records in the ResultSet

    ResultSetMetaData rsetmdata = rs.getMetaData();
    int ncols = rsetmdata.getColumnCount();

    int[] width = new int[ncols+1];
    StringBuffer headers = new StringBuffer();
    StringBuffer dashes = new StringBuffer();
    String[] columnNames = new String[ncols+1];
    String[] lastValues = null;
    boolean doCache = m_scriptRunnerContext!=null&&m_scriptRunnerContext.getColumnMap()!=null&&m_scriptRunnerContext.getColumnMap().size()>0;
    for (int i=1;i<ncols+1;i++)
    {
      int ncs = rsetmdata.getColumnDisplaySize(i);
      if(rsetmdata.getColumnType(i) == Types.VARBINARY){
    	  // A VARBINARY column is given twice its reported display size.
    	  ncs = ncs *2;
      }
      // treat a zero display size as one character
      if(ncs == 0){
        ncs = 1;
      }
      int size;
      // Display sizes above 4000, or not positive, are capped or replaced with 4000 so that one
      // column cannot make a line unbounded.
      if(ncs > 4000 || ncs <= 0)
      {
        size = 4000;
      }
      else
      {
        size = ncs;
      }
      if(rsetmdata.getColumnType(i) == Types.DATE || rsetmdata.getColumnType(i)==Types.TIME || rsetmdata.getColumnType(i) == Types.TIMESTAMP){
    	  width[i] = 25;
      }else{	  
    	  if(size < rsetmdata.getColumnName(i).length()){
    		  width[i] = rsetmdata.getColumnName(i).length();
    	  }
    	  else
    	  {
    		  width[i] = size;
    	  }
      }
      columnNames[i] = rsetmdata.getColumnName(i);
      headers.append(columnNames[i]);
      int padding = width[i] - rsetmdata.getColumnName(i).length();
      for (int ii=0; ii<padding; ii++){
        headers.append(" ");
      }
      for (int ii=0; ii<width[i]; ii++){
        dashes.append("-");
      }
      // Add column padding spaces
      headers.append(" ");
      dashes.append(" ");
    }   
    List<StringBuffer> values = new ArrayList<StringBuffer>();
    while (nrows<s_maxRows && rs.next()) {

      // Header and dashes are written on the first fetched row, and the value slots are created
      // then too. With zero rows only the message written at the end appears.
      if(nrows == 0){
    	write(writer,headers.toString());
    	write(writer, "\n");
    	write(writer, dashes.toString());
    	write(writer, "\n");
    	for(int i=0;i<ncols+1;i++)values.add(new StringBuffer());
      }
      // if we are being run in the background we should be nice and occasionally check if we should abort
	  checkCanProceed();
	  
	  nrows++;
      
      for (int i=1;i<ncols+1;i++)
      {
    	  Object obj = null;
          if (rs instanceof OracleResultSet)
          {
            try
            {
            	obj = ((OracleResultSet) rs).getOracleObject(i);
            }
            catch (SQLException e)
            {            	
            	obj = rs.getObject(
            	          i);
            }
          }
          else
          {
        	  obj = rs.getObject(
            	          i);
          }
		  if(m_scriptRunnerContext !=null && obj==null){
			  String val = (String)m_scriptRunnerContext.getProperty("script.runner.setnull");
			  if(val!=null && !val.equals(""))obj = val;
		  }
		String val = DataTypesUtil.stringValue(obj, connection);
	    StringBuffer value = new StringBuffer();
	    if (val!=null)
	    {
	        value = new StringBuffer(
			DataTypesUtil.stringValue(val, rs.getStatement().getConnection()).replace("\r\n", "\n"));
	    }
	    // Keeps the full text of each column of the latest row. After the loop it holds the last
	    // fetched row.
	    if(m_scriptRunnerContext !=null && doCache){
	    	if(lastValues==null)lastValues = new String[ncols+1];
	    	lastValues[i] = value.toString();
	    }
	    values.set(i, value);
	    
      }
      
      boolean crlf = false;
      boolean done = false;
      FontMetrics fm = getFontMetrics();
      int spaceW = fm.stringWidth(" ");
      // Each pass prints, for every column, the text before its first newline and keeps the rest
      // for the next pass. It ends only after a pass in which no column held a newline. Example:
      // "a\nb" beside "x" prints "a x" and then "b" beside a blank. A value ending in "\n" leaves
      // an empty remainder, so it costs one more blank pass.
      while (!done)
      {
        done = true;
        for (int i = 1; i < ncols+1; i++)
        {
          StringBuffer acolumn = values.get(i);
          // if we contain line feeds we need to process each line
          int newlinePos = acolumn.indexOf("\n");
          if(newlinePos != -1)
          {
            crlf = true;
            StringBuffer orig = acolumn;
            acolumn = new StringBuffer(acolumn.substring(0,newlinePos));
            StringBuffer nextValue;
            if(orig.length() - 1 > newlinePos)
            {
              nextValue = new StringBuffer(orig.substring(newlinePos + 1));
            }
            else
            {
              nextValue = new StringBuffer("");
            }
            values.set(i, nextValue);
            done = false;
          }
          else
          {
            values.set(i, new StringBuffer(""));
          }
          int colw = fm.stringWidth(acolumn.toString());
          // add some padding onto the value so the columns are a decent width from the Next columns contents
          // get the width in spaces rather than pixels
          if(colw < (width[i] * spaceW))
          {
            int pixDiff = width[i] * spaceW - colw;
            int sPixDiff = pixDiff / spaceW;
            for(int y=0;y < sPixDiff; y++)
            {
              acolumn.append(" ");
            }
          }
          acolumn.append(" ");
          write(writer,acolumn.toString());
        }
        write(writer,"\n");
      }
      // only if we bumped up against newlines should we print the end of row blank line
      if(crlf)
      {
        write(writer,"\n");
      }
      
    }
    if(nrows == 0)
    {
      write(writer,"\n");
      write(writer,Messages.getString("ResultSetFormatter.4"));
    }
    
    if (nrows == s_maxRows)
    { // See if there are rows left in the ResultSet
      if(rs.next()){
    	  if(lastRow==null){
    		  logMaxReached(writer);
    	  }
    	  else{
    		  logMaxReached(lastRow);
    	  }
      }
    }
    if (doCache){
      if(nrows>0){
    	  m_scriptRunnerContext.updateColumn(columnNames, lastValues);    
      }
      else{
    	  m_scriptRunnerContext.updateColumn(columnNames, null);
      }
    }
    
    return nrows;
  }
  
  /**
   * Writers other than BufferedOutputStream or StringBuffer are ignored without error.
   */
  protected void write(Object writer,String s) throws IOException{    
	  if(writer instanceof BufferedOutputStream){
		  write((BufferedOutputStream)writer, s);
	  }
	  else if(writer instanceof StringBuffer){
		  write((StringBuffer)writer, s);
	  }
  }
  protected void write(BufferedOutputStream writer,String s) throws IOException{
	  try{
		  writer.write(s.getBytes("UTF-8"));
	  }
	  catch(java.io.UnsupportedEncodingException e){
		  e.printStackTrace();
	  }
  }
  protected void write(StringBuffer writer,String s){
		writer.append(s);
  }
  
  /**
   * Without an updater no check is made. An ExecutionException from the updater is ignored and
   * formatting goes on.
   */
  protected void checkCanProceed(){
	  if(m_progressUpdater != null)
	  {
	      try
	      {
	        m_progressUpdater.checkCanProceed();
	      }
	      catch (ExecutionException e)
	      {
	      }
	  }
  }
  
  /**
   * Converts the ResultSet to comma delimited format, outputting the values to the 
   * BufferedOutputStream specified.
   * @param rs - The ResultSet to be output
   * @param os - The BufferedOutputStream where the output will be written
   * @return Returns the number of rows output.
   * @exception IOException
   * @exception SQLException
   */
  public int rset2csv(ResultSet rs, BufferedOutputStream os) 
    throws IOException, SQLException 
  {
    int nrows = 0;
    int ncols = rs.getMetaData().getColumnCount();
    int i;
    
    while (nrows<s_maxRows && rs.next())
    {
      nrows++;
      for (i=0;i<ncols;i++)
      {
        // getString is used only to test for SQL NULL. A null value writes nothing between commas,
        // and a non-null one is wrapped in double quotes.
        if (rs.getString(i+1) != null) 
        {
          os.write('"');
          os.write(DataTypesUtil.stringValue(rs.getObject(i+1), rs.getStatement().getConnection()).getBytes("UTF-8"));
          os.write('"');
        }
        if (i != ncols - 1)
        {
          os.write(',');
        }
      }
      os.write('\n');
    }
    
    if (nrows == s_maxRows)
    { // See if there are rows left in the ResultSet
      if(rs.next()) {
        logMaxReached(os);
      }
      
    }
    
    return nrows;
  }
  
  /**
   * Converts the ResultSet to XML format, outputting to the BufferedOutputStream specified.
   * @param rs - The ResultSet to be output
   * @param os - The BufferedOutputStream where output will be written.
   * @return Returns the number of rows output.
   * @exception IOException
   * @exception SQLException
   */
  public int rset2xml(ResultSet rs, BufferedOutputStream os) 
    throws IOException, SQLException 
  {
    int nrows = 0;
    int ncols = rs.getMetaData().getColumnCount();
    int i;
    
    os.write("<results>".getBytes());
    
    while (nrows<s_maxRows && rs.next())
    {
      nrows++;
      for (i=0;i<ncols;i++)
      {
        // Every value, null or not, gets its own CDATA section, and null gives an empty section.
        os.write("<![CDATA[".getBytes());
        if (rs.getBytes(i+1) != null) 
        {
          os.write(escapeCdata(DataTypesUtil.stringValue(rs.getObject(i+1), rs.getStatement().getConnection())).getBytes("UTF-8"));
        }
        os.write("]]>".getBytes());
      }
    }
    
    os.write("</results>".getBytes());
    
    if (nrows == s_maxRows)
    { // See if there are rows left in the ResultSet
      if(rs.next()) {
        logMaxReached(os);
      }
    }
    
    return nrows;
    
  }

  /**
   * Converts the ResultSet to an HTML table, writing the output to the BufferedOutputStream
   * specified.
   * @param rs - The ResultSet to be output.
   * @param os - The BufferedOutputStream where output will be written.
   * @return Returns the number of rows output.
   * @exception IOException
   * @exception SQLException
   */
  public int rset2html(ResultSet rs, BufferedOutputStream os) 
    throws IOException, SQLException 
  {
    int nrows = 0;
    int ncols = rs.getMetaData().getColumnCount();
    int i;
    
    os.write("<html>\n<body>\n<table>\n".getBytes());
    
    while (nrows<s_maxRows && rs.next())
    {
      os.write("<tr>\n".getBytes());
      nrows++;
      for (i=0;i<ncols;i++)
      {
        os.write("<td>".getBytes());
        if (rs.getBytes(i+1) != null) 
        {
          // stringValue is called only for non-null columns, which escapeHtml also requires to
          // return non-null text.
          os.write(escapeHtml(DataTypesUtil.stringValue(rs.getObject(i+1), rs.getStatement().getConnection()).toString()).getBytes("UTF-8"));
        }
        os.write("</td>".getBytes());
      }
      os.write("</tr>\n".getBytes());
    }
    
    os.write("</table></body></html>".getBytes());
    
    if (nrows == s_maxRows)
    { // See if there are rows left in the ResultSet
      if(rs.next()) {
        logMaxReached(os);
      }
    }
    
    return nrows;
  }
  
  /**
   * Escapes the five markup-significant characters. Example: "a<b & 'c'" becomes "a&lt;b &amp;
   * &#39;c&#39;".
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeCdata(String s) {
    if (s == null) {
      return null;
    }
    // A "]]>" inside the value would end the section early, so it is split across two sections.
    // Example: "a]]>b" becomes "a]]]]><![CDATA[>b".
    return s.replace("]]>", "]]]]><![CDATA[>");
  }

  /**
   * Chooses the overload by runtime type, and other types get no message. The stream and buffer
   * variants use different message keys.
   */
  public void logMaxReached(Object outputstream) throws IOException {
	  if(outputstream instanceof BufferedOutputStream)
		  logMaxReached((BufferedOutputStream)outputstream);
	  else if(outputstream instanceof StringBuffer)
		  logMaxReached((StringBuffer)outputstream);
  }
  public void logMaxReached(BufferedOutputStream os)throws IOException {
      os.write(MessageFormat.format(Messages.getString("ResultSetFormatter.30"), new Object[] {Integer.valueOf(s_maxRows)}).getBytes("UTF-8")); //$NON-NLS-1$
    }
  public void logMaxReached(StringBuffer os)throws IOException {
	  os.append(MessageFormat.format(Messages.getString("ResultSetFormatter.31"), new Object[] {Integer.valueOf(s_maxRows)})); //$NON-NLS-1$
    }

  /**
   * Sets the maximum number of output lines.
   * @param size - The maximum number of lines.
   */
  public static void setMaxLines(int size) {
    s_maxLines = size;
  }
  
  /**
   * Gets the maximum number of output lines.
   * @return Returns the maximum number of lines.
   */
  public static int getMaxLines() {
    return s_maxLines;
  }

public static void main(String []args){
	System.out.println(getTableName( "select * from (select * from emp) e"));
}

}
