/*
 * Rebuilds per-table row counts for a migration. A dialog asks for source and target connections.
 * A background task then empties MD_NUMROW$SOURCE and MD_NUMROW$TARGET in the repository and
 * refills them with a count(*) for each captured table, read on the source, and each converted
 * table, read on the target. Table names and object ids come from mgv_all_tables_details. The
 * repository connection is that of the object the menu action was invoked on.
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

public class TargetDataAction extends AbstractMenuAction {

  @Override
  public void launch() {
        String title = MigrationProjectNavigatorArb.getString("REFRESH_TARGET_DATA_STATISTICS");
        final TargetDataStatsPanel panel = new TargetDataStatsPanel(false);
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

        
        // Names are read only after the dialog is confirmed; both lookups must succeed and return
        // a connection before any repository work starts.
        if(okSelected) {
            String targetName= panel.getTargetConnection();
            String sourceName= panel.getSourceConnection();
          
            Connection targetConn =null;
            Connection sourceConn = null;

            // A failed lookup or a missing connection is reported and the refresh is not started.
            try {
              targetConn = Connections.getInstance().getConnection(targetName);
              sourceConn = Connections.getInstance().getConnection(sourceName);
            } catch (DBException e2) {
              JOptionPane.showMessageDialog(null, e2.getMessage(), title, JOptionPane.ERROR_MESSAGE);
              e2.printStackTrace();              
              return;
            }
            if (targetConn == null || sourceConn == null) {
              JOptionPane.showMessageDialog(null, "No source or target connection is available.", title, JOptionPane.ERROR_MESSAGE);
              return;
            }
            try {
              // Failures getting the repository connection or queuing the task are shown in an
              // error box. Errors raised while the task runs are wrapped by doWork and are not
              // caught here.
              Connection migrationReposConn = getDBObject().getConnection();
              refreshTargetStats(targetConn,sourceConn,migrationReposConn);
            } catch (Exception e1) {
              JOptionPane.showMessageDialog(null, e1.getMessage(), title, JOptionPane.ERROR_MESSAGE);
              e1.printStackTrace();
            }
        }        
    }
  
  public void refreshTargetStats( final Connection targetConnection, final Connection sourceConnection, final Connection repoConn) throws TaskException{
    // The anonymous task captures all three connections as finals and runs in MODAL_OPTIONAL mode
    // under the same title as the dialog.
    final RaptorTask<Void> bjob = new RaptorTask<Void>(MigrationProjectNavigatorArb.getString("REFRESH_TARGET_DATA_STATISTICS"), true,
                                                                               IRaptorTaskRunMode.MODAL_OPTIONAL) {
      
          @Override
          protected Void doWork() throws TaskException {
            try {
              // SQLException is wrapped because doWork may only throw TaskException.
              refreshTargetStatsWork(targetConnection, sourceConnection,repoConn);
            } catch (SQLException e) {
              throw new TaskException(e);
            }
            return null;
          }

          public void refreshTargetStatsWork( Connection targetConnection, Connection sourceConnection, Connection repoConn)
                throws SQLException{
              // Truncation comes first, so a cancelled or failed run leaves the tables empty or
              // partly refilled rather than mixing old and new counts.
              truncateTargetDataStats(repoConn);

              // "CAPTURED" tables are counted on the source connection and "CONVERTED" ones on the
              // target. This order pairs each list with its connection and destination table.
              List<TableDetails> sourceTables = getListOfTables(repoConn, "CAPTURED");
              List<TableDetails> targetTables = getListOfTables(repoConn, "CONVERTED");

              updateDataStats(sourceTables, sourceConnection, repoConn,"MD_NUMROW$SOURCE") ;
              updateDataStats(targetTables, targetConnection, repoConn,"MD_NUMROW$TARGET") ;
          }

          // insertStmt is the destination table name, spliced into an INSERT of count, table name
          // and object id. For a table A.B with id 42 holding 7 rows, the row (7, 'A.B', 42) is
          // inserted.
          private void updateDataStats(List<TableDetails> tables, Connection connection, Connection repoConn, final String insertStmt) throws SQLException{

            Statement stmt = null;
            PreparedStatement insertPrep = null;
            ResultSet targetRs = null;            
            String countStmt = "SELECT count(*) FROM ";      
            String sql = "INSERT INTO " + insertStmt + "(NUMROWS,NAME,OBJID)VALUES(?,?,?)";
 
            for(TableDetails tdet: tables) {   
              // Interruption is checked only between tables, so cancelling stops after the current
              // count and rows already inserted stay.
              if(isInterupted()) {
                break;
              }   

              try {
                  stmt = connection.createStatement();
                  // The qualified name from the repository is appended as-is after FROM.
                  targetRs = stmt.executeQuery(countStmt+" "+tdet.getName());
                  insertPrep = repoConn.prepareStatement(sql);

                  // count(*) yields exactly one row, so the parameters are bound once before the
                  // single executeUpdate.
                  while(targetRs.next()) {
                    insertPrep.setObject(1, targetRs.getObject(1));
                    insertPrep.setString(2,tdet.getName());
                    insertPrep.setLong(3, tdet.getObjectId());
                  }
                insertPrep.executeUpdate();
  
              } catch (Throwable e) {
                // a table that cannot be counted is skipped
              } finally {
                // The variables still hold the previous table's objects. If this iteration fails
                // before reassigning them, the isClosed checks keep those already-closed objects
                // from being closed again.
                if(insertPrep!=null && !insertPrep.isClosed()) {
                  insertPrep.close();
                }
                if(targetRs!=null && !targetRs.isClosed()) {
                  targetRs.close();
                }
                if(stmt!=null && !stmt.isClosed()) {                  
                  stmt.close();
                }                
              }
            }
          }
          
          private boolean isInterupted() {
            return Thread.currentThread().isInterrupted();
          }
    };
   
    RaptorTaskManager.getInstance().addTask(bjob);        
  }
  
  /**
   * Matching is case-insensitive because both the column and the argument are upper-cased. Rows
   * come in query order, since there is no ORDER BY.
   */
  private List<TableDetails> getListOfTables(Connection repoConnection, final String type) throws SQLException {    
   
    PreparedStatement prep = null;
    ResultSet rs = null;
    List<TableDetails> list = new ArrayList<TableDetails>();
    
    try {
     String sql = "select qualifiedname,objid from mgv_all_tables_details where UPPER(capturedorconverted)=UPPER(?)";
     prep = repoConnection.prepareStatement(sql);
     
     prep.setString(1, type);         
     rs = prep.executeQuery();
     while(rs.next()) {
       final String str = rs.getString(1);
       // getLong returns 0 for SQL NULL, so the boxed id is never null and getObjectId can unbox
       // it.
       final Long objid = rs.getLong(2);
       list.add(new TableDetails(str,objid)) ;
      }    
      
    } finally {
      if(rs!=null && !rs.isClosed()) {
        rs.close();
      }
      if(prep!=null && !prep.isClosed()) {
        prep.close();
      } 
    }
    return list;
  }

  class TableDetails {
    private final String name;
    private final Long objectId;
    
    public TableDetails(String name,Long objectId) {
      this.name = name;
      this.objectId = objectId;     
    }
    public String getName() { 
      return name;
    }
    public long getObjectId() {
      return objectId;
    }
  };
 
 /**
  * Both tables are emptied through one Statement; if the first TRUNCATE fails, the second is not
  * attempted.
  */
 private void truncateTargetDataStats(Connection repoConnection) throws SQLException {
     Statement stmt = null;
     
     try {
         String sourceStmt="TRUNCATE TABLE md_numrow$source";
         String targetStmt="TRUNCATE TABLE md_numrow$target";
       
       stmt = repoConnection.createStatement();
       stmt.executeUpdate(sourceStmt);
       stmt.executeUpdate(targetStmt);
       
     } finally {
       if(stmt!=null && !stmt.isClosed()) {
         stmt.close();
       }      
    }
  }
}
