/*
 * After a PL/SQL or SQL statement runs, fetches the page buffered through OWA.GET_PAGE and writes
 * it to the script output. It then resets the session's package state with
 * DBMS_SESSION.reset_package. doEndWatcher drives this sequence, and getDataBlock runs the
 * anonymous block GET_PAGE. Nothing is done when the context's nolog property equals true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetGetPage extends AForAllStmtsCommand
{
  /**
   * Bind 1 is the number of lines asked for. Bind 2 returns those lines joined into one string of
   * at most 32767 characters. Bind 3 returns how many lines OWA.GET_PAGE actually gave back. With
   * no lines the string is null.
   */
  public static final String GET_PAGE =
        "declare nlns number;\n buf_t varchar2(32767);\n lines htp.htbuf_arr;\n" +
        "begin\n" +
        "  nlns := ?;\n" +
        "  OWA.GET_PAGE(lines, nlns);\n" +
        "  if (nlns < 1) then\n   buf_t := null;\n  else \n" +
        "   for i in 1..nlns loop\n" +
        "     buf_t:=buf_t||lines(i);\n" +
        "   end loop;\n  end if;\n" +
        "  ? := buf_t; ? := nlns;\n" +
        "end;";
  /**
   * Clears the state of every package in the session once the page has been read.
   */
  public static final String RESET =
          "begin  DBMS_SESSION.reset_package;  end;";

    private static final SQLCommand.StmtSubType m_cmdStmtSubType =
    SQLCommand.StmtSubType.G_S_SET_GETPAGE;
 
    public SetGetPage()
    {
        super(m_cmdStmtSubType);
    }
    
    /**
     * Work is skipped only when the context holds a nolog property equal to true. An unset
     * property or any other value lets the page be fetched.
     */
    public void doEndWatcher(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
    {  
      if (ctx == null || ctx.getProperty("script.runner.sqlplus.nolog") == null
            || !Boolean.valueOf(ctx.getProperty("script.runner.sqlplus.nolog").equals(true))) 
      {
        if (stmt.getStmtClass() == SQLCommand.StmtType.G_C_PLSQL ||
            stmt.getStmtClass() == SQLCommand.StmtType.G_C_SQL   ) 
        {
          try 
          {
            // The order is read, write, then reset. The reset must come after the read because it
            // discards the session package state the page comes from.
            String csout = getDataBlock(conn);
            ctx.getOutputStream().
              write(ctx.stringToByteArrayForScriptRunner(csout));
          
            if (stmt.getStmtClass() == SQLCommand.StmtType.G_C_PLSQL ||
                stmt.getStmtClass() == SQLCommand.StmtType.G_C_SQL   ) 
            {
              CallableStatement resetstmnt=null;
              try 
              {
                resetstmnt = conn.prepareCall(RESET);
                resetstmnt.execute();
              }
              catch (SQLException e) {
                // A failed reset is reported in the script output text rather than logged. A
                // failure to write that report is ignored.
                try{
                  ctx.getOutputStream().
                    write(ctx.stringToByteArrayForScriptRunner(
                      "Error calling DBMS_SESSION.reset_package;:"+e.getMessage()));
                }
                catch (IOException e1) {
                }
             }
             finally 
             {
                if (resetstmnt != null) 
                {
                  try 
                  {
                    resetstmnt.close();
                  } 
                  catch (SQLException ignored) {
                  }
                }
             }
          } 
        } 
        catch (IOException e) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } 
        catch (SQLException e) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
    }
  }

  private String getDataBlock(Connection conn) throws SQLException
  {
    CallableStatement cstmt = null;
    try
    {
      // One call asks for at most 128 lines. The count returned in bind 3 then decides the result.
      int maxLines = 128;
      int nlines = maxLines; //buffer size
      cstmt =
        conn.prepareCall(GET_PAGE);
      cstmt.setInt(1, nlines);
      cstmt.registerOutParameter(2, Types.VARCHAR);
      cstmt.registerOutParameter(3, Types.BIGINT);
      cstmt.execute();
      nlines = cstmt.getInt(3);
      if (nlines < maxLines)
      {  //finished
        // Fewer than one line returned (for example 0) gives an empty string instead of the null
        // the block sets. Any other count returns the joined text from bind 2.
        if (nlines < 1) {
          return ("");
        }
      }
      String value = cstmt.getString(2);
      return (value);
    }
    finally
    {
      if (cstmt != null)
      {
        try
        {
          cstmt.close();
        }
        catch (Exception ignored)
        {
        }
      }
    } 
  }
}
