/*
 * Menu action that opens an unshared worksheet on the selected object's connection. The worksheet
 * is pre-filled with the bundled profile setup script, with every <PROFILE_NAME> replaced by the
 * object's name. The worksheet is titled with the upper-cased name and added to the task manager;
 * any exception ends the launch without a message.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.migration.translation.util.FileUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.commands.UnsharedWorksheetActionProvider;

public class WorksheetOpenProfileAction extends AbstractMenuAction 
{
  
  @Override
  public void launch() {
    try {
      UnsharedWorksheetActionProvider wap =
        new UnsharedWorksheetActionProvider();
      WorksheetContext wc = new WorksheetContext();
      wc.setConnectionName(getDBObject().getConnectionName());
      // String.replace substitutes every occurrence of the placeholder, not just the first.
      wap.setText(fileToString(
        "oracle/dbtools/migration/gui/babelfish/profile_setup.sql").toString().
        replace("<PROFILE_NAME>", getDBObject().getObjectName()));
      WorksheetTaskWrapper taskWrapper =  wap.doAction("open unshared worksheet",wc,null,getDBObject().getObjectName().toUpperCase());
      RaptorTaskManager.getInstance().addTask(taskWrapper);
    } catch (Exception ex) {
    }
  }// end launch menu action
  @Override
  public void setArgs(String args) {
  }
  /**
   * Reads a classpath resource fully into a StringBuffer and returns null if an IOException
   * occurs.
   */
  private StringBuffer fileToString(final String propfile) {
    StringBuffer sb = null;
    InputStream is = null;
    ClassLoader loader = this.getClass().getClassLoader();
    is = loader.getResourceAsStream(propfile);
    try {
      sb = new StringBuffer(FileUtil.inputStreamToString(is));
    }
    catch(IOException ioe) {
    }
    return sb;
  }
}
