/*
 * Refreshes the repository copy of object status and compile errors for converted schemas. After a
 * dialog picks a target connection, MD_TARGET_ALL_OBJECTS and MD_TARGET_ALL_ERRORS are truncated
 * and the converted schema names are read, both on the calling thread. A background task then
 * queries all_objects and sys.all_errors on the target for those schemas and batch-inserts the
 * rows into the repository. The repository connection is that of the object the menu action was
 * invoked on.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class TargetStatsAction extends AbstractMenuAction {

  @Override
  public void launch() {
        String title = MigrationProjectNavigatorArb.getString("REFRESH_TARGET_STATISTICS");
        final TargetStatsPanel panel = new TargetStatsPanel(false);
        boolean okSelected = UIUtils.showPanelAsDialog(panel, title, new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent actionEvent) {
                 if (actionEvent.getActionCommand() == "apply") {
                     ((JEWTDialog) actionEvent.getSource()).closeDialog(false);
                 } else {
                     ((JEWTDialog) actionEvent.getSource()).closeDialog(true);
                 }
               }
           });

        
        // The target name is read only after confirmation. A failed lookup or a null connection
        // ends the action with an error box before the repository is touched.
        if(okSelected) {
            String targetName= panel.getTargetConnection();
          
            Connection targetConn =null;

            try {
              targetConn = Connections.getInstance().getConnection(targetName);
            } catch (DBException e2) {
              JOptionPane.showMessageDialog(null, e2.getMessage(), title, JOptionPane.ERROR_MESSAGE);
              e2.printStackTrace();              
              return;
            }
            if (targetConn == null) {
              JOptionPane.showMessageDialog(null, "No target connection is available.", title, JOptionPane.ERROR_MESSAGE);
              return;
            }
            // Only SQLException is caught here, and it is printed without a message box, unlike
            // the lookup failure above.
            try {
              Connection migrationReposConn = getDBObject().getConnection();
              refreshTargetStats(targetConn,migrationReposConn);
            } catch (SQLException e1) {
              e1.printStackTrace();
            }
        }        
    }

    /**
     * Truncation and the schema query run synchronously and only the copy is queued, so the tables
     * are already empty when the task starts.
     */
    public void refreshTargetStats( Connection targetConnection, Connection repoConnection) throws SQLException{
          //Clean up repository for target schemas info
          truncateTargetStats(repoConnection);
          //copy from target schemas to repository
        updateTargetStats(getListOfTargetSchemas(repoConnection),targetConnection,repoConnection);
        return;
    }

  private void updateTargetStats(final List<String> targetSchemas,final Connection targetConnection,final Connection migrationRepoConnection) throws SQLException{
    // The task captures the connections and the schema list as finals for doWork, and its title
    // uses the REFRESH_TARGET_DATA_STATISTICS string.
    final RaptorTask<Void> bjob = new RaptorTask<Void>(MigrationProjectNavigatorArb.getString("REFRESH_TARGET_DATA_STATISTICS"), true,
                                                                         IRaptorTaskRunMode.MODAL_OPTIONAL) {

            @Override
            protected Void doWork() throws TaskException {
              try {
                updateTargetStatsTask(targetSchemas,targetConnection, migrationRepoConnection);
              } catch (SQLException e) {
                throw new TaskException(e);
              }
              return null;
            }

        };

    RaptorTaskManager.getInstance().addTask(bjob);
}

  private void updateTargetStatsTask(List<String> targetSchemas, Connection targetConnection, Connection migrationRepoConnection) throws SQLException{
    ResultSet rs = null;
    // With no converted schemas the method returns at once. This also keeps getList from running
    // on an empty list, where removing the trailing comma would fail.
    if (targetSchemas.isEmpty()) {
      return;
    }
   
    // Both queries filter on the same quoted IN list. The SELECT column order must match the
    // INSERT column order, because values are copied by position.
    String allObjects = "select status,owner,object_name from all_objects where UPPER(owner) in (" + getList(targetSchemas) +")";
    String allErrors = "select OWNER,NAME,TYPE,SEQUENCE,LINE,POSITION,TEXT,ATTRIBUTE,MESSAGE_NUMBER " + 
    " from sys.all_errors where UPPER(owner) in  (" + getList(targetSchemas)+")";    
    String allObjectsInsert = "INSERT INTO MD_TARGET_ALL_OBJECTS(STATUS,OWNER,OBJECT_NAME) " + 
    "VALUES(?,?,?)";
    String allErrorsInsert = "INSERT INTO MD_TARGET_ALL_ERRORS(OWNER,NAME,TYPE,SEQUENCE,LINE,POSITION,TEXT,ATTRIBUTE,MESSAGE_NUMBER) " + 
    "VALUES(?,?,?,?,?,?,?,?,?)";    
         
    // colCount is the number of columns copied per row: 3 for objects and 9 for errors, matching
    // the placeholders in each INSERT. Objects are copied first; a failure there skips the errors
    // copy.
    saveTargetInfoToRepo(allObjects,"MD_TARGET_ALL_OBJECTS",targetConnection,migrationRepoConnection,allObjectsInsert,3);
    saveTargetInfoToRepo(allErrors,"MD_TARGET_ALL_ERRORS",targetConnection,migrationRepoConnection,allErrorsInsert,9);
    
    return;
  }

  private void saveTargetInfoToRepo(String sql, String tableName, Connection targetConnection,
      Connection migrationRepoConnection, String insertStmt, int colCount) throws SQLException {
    Statement stmt = null;
    PreparedStatement insertPrep = null;
    ResultSet targetRs = null;
    // Rows are sent in batches of this size. For 250 rows, executeBatch runs after rows 100 and
    // 200 in the loop and once more after it for the last 50. No commit is issued here.
    int commiteCount = 100;
  
    try {

      stmt = targetConnection.createStatement();      
        
      targetRs=stmt.executeQuery(sql);     

      insertPrep =
          migrationRepoConnection.prepareStatement(insertStmt);

      int count = 1;

      while (targetRs.next()) {
        for (int i = 1; i <=colCount; i++) {
          insertPrep.setObject(i, targetRs.getObject(i));
        }
        insertPrep.addBatch();
        if(count%commiteCount==0) insertPrep.executeBatch();      
        count++;
      }
      // Sends the rows left after the last full batch; there are none when the row count is a
      // multiple of 100.
      insertPrep.executeBatch();
      
    } finally {
      if (insertPrep!=null && !insertPrep.isClosed()) {
        insertPrep.close();
      }
      if (targetRs!=null && !targetRs.isClosed()) {        
        targetRs.close();
      }
      if (stmt!=null && !stmt.isClosed()) {
        stmt.close();
      }
    }
  }

  public void copy(final String name, Connection targetConnection, Connection migrationRepoConnection) throws SQLException{
    
  }

  /**
   * Builds a comma-separated list of single-quoted names for an IN clause: for [HR, O'X] it yields
   * 'HR','O''X'. A null element becomes the text 'null'.
   */
  private String getList(List<String> targetSchemas) {
    StringBuffer stringBuffer = new StringBuffer();
    Iterator<String> i = targetSchemas.iterator();
    int c=0;
      while(i.hasNext()) {
        String schema = i.next();
        // quotes inside a name are doubled so the literal stays closed
        stringBuffer.append("'"+(schema == null ? null : schema.replace("'", "''"))+"'");
        stringBuffer.append(",");
      }
      // Drops the comma after the last name; the caller ensures the list has at least one entry.
      stringBuffer.deleteCharAt(stringBuffer.length() - 1);
    return stringBuffer.toString();
  }

  /**
   * Names come back upper-cased and distinct, matching the UPPER(owner) filter in the target
   * queries.
   */
  private List<String> getListOfTargetSchemas(Connection repoConnection) throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    List<String> list = new ArrayList<String>();

    try {
      String sql =
          "select distinct UPPER(schemaname) name from mgv_all_schema_details where capturedorconverted='CONVERTED'";
      stmt = repoConnection.createStatement();
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        list.add(rs.getString(1));
      }

    } finally {
      if (rs!=null && !rs.isClosed()) {
        rs.close();
      }
      if (stmt!=null && !stmt.isClosed()) {
        stmt.close();
      }
    }
    return list;
  }

  /**
   * Both tables are emptied through one Statement; if the first TRUNCATE fails, the second is not
   * attempted.
   */
  private void truncateTargetStats(Connection repoConnection) throws SQLException {
         Statement stmt = null;
         
         try {
             String allObjects="TRUNCATE TABLE MD_TARGET_ALL_OBJECTS";
             String allErrors="TRUNCATE TABLE MD_TARGET_ALL_ERRORS";
             
           stmt = repoConnection.createStatement();
           stmt.executeUpdate(allObjects);
           stmt.executeUpdate(allErrors);         
         } finally {
           if(stmt!=null && !stmt.isClosed()) {
             stmt.close();
           }      
        }
  }
}
