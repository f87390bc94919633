/*
 * Menu action that reruns conversion for a model that has already been captured. It resolves the
 * selected object's connection, traces it back to the connection it was copied from, finds that
 * connection's plugin and data type map, and queues a background conversion task whose progress
 * goes to a dialog-style task UI. A missing plugin id or plugin is reported with an error dialog,
 * and other failures are logged.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.Converter;
import oracle.dbtools.migration.convert.ConverterWorker;
import oracle.dbtools.migration.convert.NoCopyFoundException;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.ui.ConvertDailogTaskUI;
import oracle.dbtools.migration.workbench.core.ui.ConvertRunnerTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskUI;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

public class ReConvertInitiator extends ConvertInitiator {
  
  @Override
  public void launch() {
    // Get the context
    Context context = getContext();
    
    // Falls back to the first selected element when the action carries no object; the assert
    // expects a non-empty selection.
    DBObject affectedObject = getDBObject();
    if (null == affectedObject) {
      Element[] selection = context.getSelection();
      assert ((selection != null) && (selection.length > 0));
      Element element = selection[0];
      affectedObject = new DBObject(element);
    }
    
    MdConnection sourceConn = MigrationUtils.getConnforDBObject(affectedObject);
    // Keeps the selected connection, which is passed to the worker along with the original
    // connection found next.
    MdConnection related = sourceConn;
    // look up the original connection this one was copied from
    try {
      // If the lookup fails, the error is logged and sourceConn stays the selected connection.
      sourceConn = ConvertUtils.findOriginalConnection(sourceConn, MigrationAddin.getPersistenceManager(), sourceConn.getKey());
    } catch (PersistenceException e) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,(e.getStackTrace()[0].toString()),e);
    } catch (NoSuchObjectException e) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,(e.getStackTrace()[0].toString()),e);
    } catch (NoCopyFoundException e) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING,(e.getStackTrace()[0].toString()),e);
    }

    try {
      
      MigrationObjectFilterList filterList = MigrationFilterUtil.generateFilters(context); 
      
      String pluginName = "";
      if (sourceConn != null) {
          pluginName = MigrationUtils.getPluginIdForConnection(sourceConn);
      }
      
      // A connection with no stored plugin id stops here with an error dialog.
      if (pluginName.equals( "")) {
        MessageDialog.error(Ide.getMainWindow(),
            MigrationAddinArb.getString("MSG_CANNOT_CONVERT"),
            MigrationAddinArb
            .getString("TITLE_CANNOT_CONVERT"),"help_migr_no_plugin_saved");
        return;
      }
      
      MigrationPlugin mPlugin = MigrationAddin.findPlugin(pluginName);
      
      if (mPlugin == null) {
        MessageDialog.error(Ide.getMainWindow(),
            MigrationAddinArb.getString("MSG_PLUGIN_NO_LONGER_AVAILABLE"),
            MigrationAddinArb
            .getString("TITLE_CANNOT_CONVERT"),"help_migr_plugin_unavailable");
        return;
      }
      
      Converter converter = mPlugin.getConverter();  
      SupportedDataTypesMap dataMap = mPlugin.getSupportedDataTypesMap();

      DBObjectId mapID = getMapId(MigrationAddin.getPersistenceManager(), sourceConn.getKey(), sourceConn.getProjectId(), dataMap);
      // A null map id ends the launch without any further message here.
      if (mapID == null) {
        return;
      }
      
      ConverterWorker worker = new ConverterWorker(MigrationAddin.getPersistenceManager(), sourceConn.getKey(), converter, mapID, filterList, related);

      
      ConvertRunnerTask task = new ConvertRunnerTask(worker,mPlugin.getPlatformMask(),sourceConn.getName());
      
      // One UI instance acts both as the worker's event listener and as the viewer's task UI, so
      // conversion events reach the UI the task manager displays.
      final ConvertDailogTaskUI migrationTaskUI = new ConvertDailogTaskUI(task.getDescriptor());
      
      worker.addEventListener(migrationTaskUI);
      
      attachPostProcessCallback(task, affectedObject);
            
      // The viewer returns the same UI for every descriptor, and add, remove, cancel and pause
      // requests are ignored.
      RaptorTaskManager.getInstance().addTask(task, Collections.singletonList(new ITaskViewer() {   
        
        @Override
        public void addTaskUI(ITaskUI taskUI) {
        }
        
        @Override
        public ITaskUI getTaskUI(RaptorTaskDescriptor descriptor) {        
          return migrationTaskUI;
        }
        
        @Override
        public ITaskUI createTaskUI(RaptorTaskDescriptor descriptor) {
          return getTaskUI(descriptor);
        }
        
        @Override
        public void taskCancelRequested(RaptorTaskDescriptor descriptor) {
        }
        
        @Override
        public void taskPauseRequested(RaptorTaskDescriptor descriptor) {
        }
        
        @Override
        public void removeTaskUI(ITaskUI launchInfo) {
        }
      }));
          
      
    } catch (Exception e) {
      
      // A null exception message is replaced by a fixed log key before logging.
      String msg = e.getMessage();
      if (msg == null) { 
        msg = "MigrationLog.UNKNOWN_ERROR";
      }
      
      MigrationLogUtil.logThrowable(msg, Messages.getString("ConvertInitiator.5"), e);
      Logger.getLogger(getClass().getName()).log(Level.WARNING,(e.getStackTrace()[0].toString()),e);
    }    
  }
  
  // Disabled once the conversion has already been completed
  public boolean isEnabled(Context context)
  {
    // Checks the comments of the first selected element's connection for the completion marker.
    String comment = MigrationUtils.getConnforElement(context.getSelection()[0]).getComments();
    if (comment.indexOf( "/*CONVERTED COMPLETE*/") != -1)
    {
      return false;
    }
    return true;
  }
}
