package oracle.dbtools.raptor.timesten.advisor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicDocument;

/**
 * The IndexAdvisorTask is used to manage the capture of information used to
 * generate index advice in TimesTen.<p>
 * 
 * The process of capturing information about executed SQL statements is done in
 * a series of stages. Each call to the index advisor performs the following steps:
 * <ol>
 * <li>Prepare to run the index advice utility</li>
 * <li>Run the required SQL statements</li>
 * <li>Display the results in the <CODE>WorksheetIndexAdvisorPanel</CODE></li>
 * </ol>
 * <p>
 * 
 * @see oracle.dbtools.raptor.timesten.advisor.WorksheetIndexAdvisorPanel
 */
public class IndexAdvisorTask extends RaptorTask<Boolean>
{
  /** Logger used throughout this class*/
  private static Logger LOGGER =  Logger.getLogger(IndexAdvisorTask.class.getPackage().getName());
  
  /**
   * When true, the hint script is parsed and run after capture starts and before the worksheet
   * SQL.
   */
  private boolean includeHints;

  /**The context for this worksheet*/
  private final WorksheetContext theContext;
  
  /**
   * The default level of information to capture.
   */
  private final int theCaptureLevel;
  
  /**
   * The default mode of information to capture.
   */
  private final int theCaptureMode;

  /**The name for this worksheet*/
  private final String theId;

  /**The Index Advisor output panel*/
  private WorksheetIndexAdvisorPanel theResultPanel;

  /**Cursor position*/
  private int theCursorPosition = 0;
  /**Selection start*/
  private int theCursorStart = 0;
  /**Selection end*/
  private int theCursorEnd = 0;
  
  /**The connection on which the statements are run*/
  private Connection theConnection ;
  
  /**The error raised when the connection lookup failed, if any*/
  private DBException theConnectionError;
  
  private final Connections theConnections = Connections.getInstance();
  
  /**
   * SQL to enable index capture
   */
  static private final String CAPTURE_START_SQL = "call ttIndexAdviceCaptureStart(?,?)";

  
  /**
   * SQL to disable index capture
   */
  static private final String CAPTURE_END_SQL = "call ttIndexAdviceCaptureEnd(?)";
  
  /**
   * Read at the start of doWork and written back in its finally block, so autocommit hints last
   * only for this run.
   */
  private boolean autoCommitValue;
    
  /**
   * Script text that getHints splits into individual commands.
   */
  private String hints;
  
  /**
   * Defaults to capture level 0, capture mode 0 and no hints.
   */
  public IndexAdvisorTask(String id, WorksheetContext theContext) 
  {
    this(id, theContext, 0, 0, false, "");
  }
  
  public IndexAdvisorTask(String id, WorksheetContext theContext, 
                          int theCaptureLevel, int theCaptureMode, 
                          boolean useHints, String hints)
  { 
    super("TimesTen Index Advisor",true,IRaptorTaskRunMode.TASKVIEWER);
    this.includeHints = useHints;
    this.hints = hints;
    this.theCaptureLevel = theCaptureLevel;
    this.theCaptureMode = theCaptureMode;
    this.theContext = theContext;
    this.theId = id;
    try 
    {
      // The connection is looked up once, here. If the lookup fails, the failure is logged and
      // kept, and theConnection stays null.
      this.theConnection  = theConnections.getConnection(theContext.getConnectionName());
    }
    catch (DBException e) 
    {
      LOGGER.log(Level.SEVERE,"Can't get connection",e);
      theConnectionError = e;
    }
  }

  /**
   * Creates and returns a connection for the specified context. 
   * 
   * @param context context 
   * @return connection 
   */
  public static Connection getConnection(WorksheetContext context)
  {
    try 
    {
      Connection connection = Connections.getInstance().getConnection(context.getConnectionName());
     
      return connection;
    }
    catch (DBException e)
    {
      e.printStackTrace();
      return null;
    }
    
  }
  /**
   * The order matters. Capture is started before any hint or worksheet statement runs, so those
   * statements are captured. Capture is ended before the statements are closed and autocommit is
   * restored. Advice is displayed even if a statement failed, because the SQLException is caught
   * and only logged.
   */
  @Override
  protected Boolean doWork() throws TaskException 
  {
    if (theConnection == null)
    {
      throw new TaskException("Can't get connection", theConnectionError);
    }
    // Show the panel
    showResultPanel();
    
    // Extract the SQL statement(s)
    String[] sqls = extractSql(null);    
    
    // Execute the SQL statement(s)
    Statement statement = null;    
    // Index 0 holds the capture start call and index 1 the capture end call. The finally block
    // closes whichever of the two was created.
    PreparedStatement[] statements = new PreparedStatement[2];    
    // The end call is made only if the start call succeeded.
    boolean captureStarted = false;
    try
    {
      /* Retrieve and store the current value of autocommit*/
      autoCommitValue = theConnection.getAutoCommit();
      statement = theConnection.createStatement();
      statements[0] = theConnection.prepareStatement(CAPTURE_START_SQL);
      statements[0].setInt(1,theCaptureLevel);
      statements[0].setInt(2,theCaptureMode);
      statements[0].execute();
      captureStarted = true;
      
      if(includeHints)
      {
        String[]hints = getHints();
        
        for(String hint:hints)
        {
          // getHints leaves null entries for commands that start with "--".
          if(hint != null)
          {
            // Autocommit hints are never sent to the database; they switch autocommit on the JDBC
            // connection instead.
            if(hint.toLowerCase().contains("autocommit"))
            {
              /* --------------------------------------------------------------------
               * An autocommit hint containing "0" turns off autocommit, any other
               * autocommit hint turns it on. The original value is restored
               * once the capture has finished.
               * --------------------------------------------------------------------*/
              if(hint.toLowerCase().replace("autocommit", "").trim().contains("0"))
              {
                theConnection.setAutoCommit(false);
              }
              else
              {
                theConnection.setAutoCommit(true);
              }
              
            }
            else
            {
              // Other hints run on the same statement and connection, inside the capture and
              // before the worksheet SQL.
              statement.execute(hint);
            }
          }
        }
      }
      // The first failing statement skips the rest, but capture is still ended in the finally
      // block.
      for(String sql : sqls)
      {
        statement.execute(sql);
      }
    }
    catch (SQLException e) 
    {
      LOGGER.log(Level.SEVERE,"Can't execute statement ",e);
    }
    finally
    {
      if (captureStarted)
      {
        try
        {
          // The end call is given the same level as the start call.
          statements[1] = theConnection.prepareStatement(CAPTURE_END_SQL);
          statements[1].setInt(1,theCaptureLevel);
          statements[1].execute();          
        }
        catch(SQLException e)
        {
          LOGGER.log(Level.SEVERE,"Can't execute statement ",e);
        }        
      }
        if(statement != null)
        {
          try
          {
          statement.close();
          }
          catch (SQLException e) 
          {
            LOGGER.log(Level.SEVERE,"Can't close statement",e);
          }
        }
        for(PreparedStatement s : statements)
        {
          if(s != null)
          {
            try
            {
            s.close();
            }
            catch (SQLException e)
            {
              LOGGER.log(Level.SEVERE,"Can't close statement",e);
            }
          }
        }
        try
        {
          LOGGER.log(Level.INFO,"Autocommit last value:"+theConnection.getAutoCommit());
          // Puts back the value read when doWork began, undoing any autocommit hint.
          theConnection.setAutoCommit(autoCommitValue);
          LOGGER.log(Level.INFO,"Autocommit new value: "+theConnection.getAutoCommit());
        } 
        catch (SQLException e)
        {   
          LOGGER.log(Level.SEVERE,"Can't set back autocommit",e);
        }
    }

    // Receives the same statement array that was executed, whether or not execution succeeded.
    theResultPanel.displayAdvice(sqls,theConnection);
    return true;
  }
  
  /**
   * Prepares SQL statements for execution. The following logic is applied:
   * <ul>
   * <li>If text is highlighted, the highlighted text is used</li>
   * <li>Otherwise, the whole text of the editor window is used.</li>
   * </ul>
   * 
   * @param options not used
   * @return the individual SQL statements
   */
  public final String[] extractSql(String options)
  {
    String sqlStatement;    
    
      sqlStatement = getSqlStatement();
      // Caret and selection positions are recorded on every extraction.
      theCursorPosition = theContext.getEditor().getCaretPosition();
      theCursorStart = theContext.getEditor().getSelectionStart();
      theCursorEnd = theContext.getEditor().getSelectionEnd();
      int caretLine = ((BasicDocument)theContext.getEditor().getDocument()).
                                  getLineMap().getLineFromOffset(theCursorPosition);

    // The parser splits the script text into separate commands; each command's SQL becomes one
    // array element.
    ScriptParser parser = new ScriptParser(sqlStatement, theConnection);
    parser.parse();

    /*
     * Break out any SQL statments' into their individual commands
     */
    ISQLCommand[] sqlStatements = parser.getSqlStatements();
    String[] result = new String[sqlStatements.length];
    for(int i = 0; i < sqlStatements.length; i++)
    {
      result[i] = sqlStatements[i].getSql();      
    }
    return result;

  }
  
  /**
   * The result has one slot per parsed command. A comment command leaves its slot null, so callers
   * must skip nulls.
   */
  private final String[] getHints()
  {
    ScriptParser parser = new ScriptParser(hints, theConnection);
    parser.parse();

    ISQLCommand[] hints = parser.getSqlStatements();
    String[] result = new String[hints.length];
    for(int i = 0; i < hints.length; i++)
    {
      if(!hints[i].getSql().startsWith("--"))
      {
        result[i] = hints[i].getSql();
      }
    }
    return result;
  }
  
  /**
   * Selected text takes precedence. A null selection means the whole editor text is used.
   */
  private String getSqlStatement()
  {
    String sqlStatement;
    // From content editor
    sqlStatement = theContext.getEditor().getSelectedText();

      // No statement is marked, so take everything on the page
    if (sqlStatement == null) 
    {
      sqlStatement = theContext.getEditor().getText();
    }
    return sqlStatement;
  }
  /**
   * doWork calls displayAdvice on this panel, so it must be set before the task runs.
   */
  public void setIndexAdvisorPanel(WorksheetIndexAdvisorPanel panel)
  {
    theResultPanel = panel;
  }
  
  
  /**
   * Does nothing when there is no worksheet context.
   */
  protected void showResultPanel()
  {
    if (theContext != null) 
    {
      theContext.getCallback().showResultPanel(this.theResultPanel);
    }
  }    
  
    
}
