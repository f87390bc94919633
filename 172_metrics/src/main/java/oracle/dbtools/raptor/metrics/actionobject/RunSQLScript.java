package oracle.dbtools.raptor.metrics.actionobject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.GeneratedDataObject;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The SQL script execution action.
 */
public class RunSQLScript extends AbstractConsumerAction<GeneratedDataObject> {

  /**
   * attribute definition for the target connection name
   */
  private String connectionName;
  
  /**
   * The action listener.
   */
  protected class Listener extends AbstractConsumerAction<GeneratedDataObject>.Listener {
    protected Listener() { }
    /**
     * The connection name is resolved from the panel context at load time. Scripts run before
     * loading use a null name.
     */
    @Override
    public void onLoad(oracle.dbtools.raptor.metrics.panel.Context context) { connectionName = ConnectionNameAttribute.get(context); }
  }
  
  /**
   * public class constructor
   */
  public RunSQLScript() {
    init(new Listener());
  }
  
  /**
   * The on complete event handler property.
   */
  private final ObjectProperty<EventHandler<ActionEvent>> onCompleteProperty = new SimpleObjectProperty<EventHandler<ActionEvent>>(this, "onComplete");
  public EventHandler<ActionEvent> getOnComplete() { return onCompleteProperty.get(); }
  public void setOnComplete(EventHandler<ActionEvent> handler) { onCompleteProperty.set(handler); }
  public ObjectProperty<EventHandler<ActionEvent>> onCompleteProperty() { return onCompleteProperty; }
  
  /**
   * The script runs on a background task, so this returns true as soon as it is queued, not when
   * it succeeds.
   */
  @Override
  protected boolean onInvokeAction(GeneratedDataObject source) {
    BackgroundTask task = new BackgroundTask() {
      /**
       * Executes the given script on the targeted connection.
       */
      @Override
      protected void doTask(Context context) {
        // The completion handler runs on the FX thread after processing, whether the script
        // succeeded, failed or was never run.
        processScript(context, source);
        // now execute the on complete control
        Platform.runLater(() -> { EventHandler<ActionEvent> handler = getOnComplete();
          if(handler != null) handler.handle(new ActionEvent());
        });
      }
    };
    task.enqueue();
    return true;
  }
  
  /**
   * Script processing method.
   * @param context
   * @param object
   */
  private void processScript(BackgroundTask.Context context, GeneratedDataObject object) {
    
    // the targeted SQL script
    String script = object.getValue();
    
    // retrieve the target connection
    Connection conn = null;
    // A failed connection lookup only sets a failure status; conn stays null and no script is run.
    try {
      conn = Connections.getInstance().getConnection(connectionName, true);
    }
    catch(DBException dbe) {
      context.setStatus(false, MetricsResources.format("METRICS_SQL_FAILURE", dbe.getLocalizedMessage()));
    }
    
    // if we get a valid connection, process the script
    if(conn != null) {
      // parse the script
      ScriptParser parser = new ScriptParser(script, conn);
      // The script is split into individual statements, which are executed one per prepared
      // statement.
      parser.parse();
      ISQLCommand[] cmds = parser.getSqlStatements();
      
      // obtain a lock on the connection
      if(Connections.getInstance().lock(conn)) {
        // If the lock cannot be obtained, nothing runs and no status is set.
        try {
          // execute each command, one by one
          boolean cancelled = false;
          for(ISQLCommand cmd : cmds) {
            // Cancellation is checked between statements only; a statement already running
            // completes.
            if(context.isCancelled()) { cancelled = true; break; }
            
            // the SQL content
            String sql = cmd.getSql().replace("\r", " ");
            // Carriage returns are replaced with spaces before preparing; each statement's
            // resources are released even if execution throws.
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
              stmt.execute();
              // Success is set only after every statement has run; a cancelled loop reports none.
              Logger.getLogger(getClass().getName()).log(Level.INFO, "processed -> {0}", sql);
            }
          }
          // everything went fine, set the status to success
          if(!cancelled) context.setStatus(true, MetricsResources.getString("METRICS_SQL_SUCCESS"));
        }
        catch(SQLException err) {
          // in a failure scenario, rollback the executed operations
          try {
            // Statements that succeeded before the failing one are rolled back here. Whether
            // earlier work was already committed depends on the connection's auto-commit setting.
            conn.rollback();
          } catch(SQLException err2) { Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to rollback following error", err2); }
          
          // set the task status
          context.setStatus(false, MetricsResources.format("METRICS_SQL_FAILURE", err.getLocalizedMessage()));
        }
        finally {
          // release the lock set on the connection
          Connections.getInstance().unlock(conn);
        }
      }
    }
  }

}
