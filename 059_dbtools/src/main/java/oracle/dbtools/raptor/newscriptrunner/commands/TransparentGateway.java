/*
 * When the context property Auto.DB.Links is true, scans each SQL statement for "@name" references
 * whose name matches a saved connection name. For each match it creates a database link with that
 * name, built from the connection's user, host, port and SID or service name, before the statement
 * runs. endEvent then drops every link created. handleEvent sets the property from "set autodblink
 * on" or "off". The links set lives on the instance, and each beginEvent resets it.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class TransparentGateway extends CommandListener
{
  private static final String AUTO_DB_LINKS = "Auto.DB.Links";
  /**
   * Holds the names of links created for the current statement, so endEvent drops only those.
   */
  private java.util.Set<String> links;

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    links = new HashSet();
    if ((Boolean.TRUE.equals(ctx.getProperty("Auto.DB.Links"))) && (stmt.getStmtType() == SQLCommand.StmtType.G_C_SQL)) {
      String sql = stmt.getSql();
      // Statements without '@' need no scan.
      if (sql.indexOf('@') < 0) {
        return;
      }
      // Delimiters come back as tokens, so '@' stands alone and the next token is the name. For
      // example, "select * from t@prod" gives "t", "@", "prod".
      StringTokenizer tv = new StringTokenizer(sql, "(){}[]^-|!*+./><='\",;:%@? \n\r\t", true);
      Boolean in = Boolean.valueOf(false);
      while (tv.hasMoreTokens())
      {
        String t = tv.nextToken();
        if ("@".equals(t)) {
          in = Boolean.valueOf(true);
        } else if (in.booleanValue())
        {
          in = Boolean.valueOf(false);
          // Every saved connection is checked, and the token must equal its ConnName exactly, case
          // included.
          for (String ac : DBUtil.getConnectionResolver().getConnNames())
          {
            Properties props = DBUtil.getConnectionResolver().getConnectionInfo(ac);
            if (t.equals(props.get("ConnName"))) {
              try (Statement s = conn.createStatement())
              {
                String sidServiceName = "sid";
                Object sid = props.get(sidServiceName);
                // SID is preferred. The service name is the fallback and changes the descriptor
                // keyword to SERVICE_NAME. If neither exists, the return ends the whole scan, so
                // later references in the statement get no link.
                if (sid == null)
                {
                  sid = props.get("serviceName");
                  sidServiceName = "service_name";
                  if (sid == null) {
                    return;
                  }
                }
                Object password = props.get("password");
                // A connection with no stored password prompts for one. Cancel or close also ends
                // the scan.
                if (password == null)
                {
                  JPasswordField pf = new JPasswordField(10);
                  
                  // Option type 2 gives OK and Cancel. Closing the dialog or pressing Cancel stops
                  // the scan.
                  int choice = JOptionPane.showConfirmDialog(null, pf, "Enter Password for " + t, JOptionPane.OK_CANCEL_OPTION);
                  if (choice != JOptionPane.OK_OPTION) {
                    return;
                  }
                  password = new String(pf.getPassword());
                }
                String stmt2 = 
                  "CREATE DATABASE LINK " + t + " \n" + 
                  "CONNECT TO " + props.get("user") + " IDENTIFIED BY " + password + " \n" + 
                  "USING '(DESCRIPTION =(ADDRESS_LIST =(ADDRESS = (PROTOCOL = TCP)(HOST = " + props.get("hostname") + ")(PORT = " + props.get("port") + ")))(CONNECT_DATA = (" + 
                  sidServiceName.toUpperCase() + " = " + sid + "))) '";
                s.execute(stmt2);
                // Only links that were created are recorded, so endEvent never drops a name it did
                // not create.
                links.add(t);
                ctx.write("Temporary Database Link" + t + " created\n");
              }
              catch (Exception e)
              {
                // Failures go to standard output instead of the worksheet, and the scan continues.
                System.out.println("CREATE DATABASE LINK failed: " + e.getMessage());
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    if (links != null) {
      for (String t : links) {
        try (Statement s = conn.createStatement())
        {
          String stmt2 = "DROP DATABASE LINK " + t;
          s.execute(stmt2);
          ctx.write("Temporary Database Link" + t + " dropped\n");
        }
        catch (Exception e)
        {
          // A failed drop is reported to the worksheet, and the remaining links are still
          // attempted.
          ctx.write("DROP DATABASE LINK " + t + " failed: " + e.getMessage() + "\n");
        }
      }
    }
  }

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt)
  {
    String sql = stmt.getSql();
    // Statements of 50 or more characters are passed over without lexing.
    if (sql.length() < 50)
    {
      List<LexerToken> tokens = LexerToken.parse(sql);
      // Needs at least three tokens. The second only has to start with "autodblink", and a value
      // other than on or off leaves the property unchanged but still returns true.
      if ((2 < tokens.size()) && ("set".equals(tokens.get(0).content.toLowerCase())) && (tokens.get(1).content.toLowerCase().startsWith("autodblink")))
      {
        if ("on".equals(tokens.get(2).content.toLowerCase())) {
          ctx.putProperty("Auto.DB.Links", Boolean.TRUE);
        } else if ("off".equals(tokens.get(2).content.toLowerCase())) {
          ctx.putProperty("Auto.DB.Links", Boolean.FALSE);
        }
        return true;
      }
    }
    return false;
  }
}
