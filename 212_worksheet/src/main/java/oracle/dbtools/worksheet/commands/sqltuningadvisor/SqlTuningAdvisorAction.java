/*
 * Runs the tuning advisor as a worksheet task. Once init succeeds it shows the result panel, finds
 * the session user and extracts the SQL. It passes these and the connection to a new
 * SqlTuningAdvisor attached to the panel, then queues the tree refresh, help topic and result
 * display on the Swing event thread.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.ide.help.HelpSystem;

public class SqlTuningAdvisorAction extends SqlTuningAnalyzeAction {

  public SqlTuningAdvisorAction(String string, WorksheetContext context) {
    super(Messages.getString("WorksheetTaskUI.10"), string, context);
  }

  @Override
  protected Boolean doWork() throws TaskException {
    try {
      if (init()) {
        SqlTuningAdvisorArb.getString("SqlTuningAdvisor_currentUser");
        showResultPanel();

        try {
          String user = getUserName(this.conn.getMetaData().getUserName());
          String[] exSql = extractSql(null);

          // create SQL Tuning Advisor
          SqlTuningAdvisor sta = new SqlTuningAdvisor();
          // The advisor is attached before it runs so that the queued display step can read its
          // stored reports.
          this.sqlTuningAdvisorPanel.setSqlTuningAdvisor(sta);
          
          sta.startSqlTuningAdvisor(this.conn, exSql, user);          
          // end SQL Tuning Advisor
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              SqlTuningAdvisorAction.this.sqlTuningAdvisorPanel.m_jTree.revalidate();          
              HelpSystem.getHelpSystem().registerTopic(SqlTuningAdvisorAction.this.sqlTuningAdvisorPanel,"f1_sqltuningadvisor_html");
              SqlTuningAdvisorAction.this.sqlTuningAdvisorPanel.initializeSummaryData();
              SqlTuningAdvisorAction.this.sqlTuningAdvisorPanel.displayResult(SqlTuningAdvisorPanel.ROOT_NODE);
            }
          });
        } catch (SQLException e) {
          // An SQL failure is logged and reported to the user. The panel stays shown without results, and the cursor
          // is still reset.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);          
          ExceptionHandler.handleException(e);
        }
      }
    } finally {
      // The cursor is reset on every path, including a failed init or an unchecked exception.
      resetCursor();
    }
    return null;
  }

  /**
   * Returns the result of the USER query when it is non-null, else the metadata name; for example,
   * metadata "ab" and query "AB" give "AB".
   */
  private String getUserName(String userName) {
    String stringData = DBUtil.getInstance(this.conn).executeReturnOneCol("select USER from dual");
    if (stringData != null) {
      if (userName.equals(stringData)) {
        return userName;
      }
      return stringData;
    }
    return userName;
  }

}
