/*
 * Handles the Access migration menu actions. The capture action opens the capture dialog, five
 * exporter actions each launch an AccessExecutor for one Access version, and the change action
 * opens AccessChangeMdbDialog. handleEvent resolves each command id to its name and compares it
 * with the action constants; runmde and addThread pass the version's base name to a new executor.
 * writeFile copies a bundled .mde or .chm resource into the user temp folder and returns the path
 * of the copy.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.util.Resource;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class MSAccessController implements Controller 
{
  /**
   * Each constant is the command name an action must be registered under; handleEvent compares the
   * name looked up for the action id against these strings.
   */
  static public final String ACTION_CAPTURE_ACCESS = "ACTION_CAPTURE_ACCESS";
  static public final String ACTION_RUN_ACCESS_97 = "ACTION_RUN_ACCESS_97";
  static public final String ACTION_RUN_ACCESS_2000 = "ACTION_RUN_ACCESS_2000";
  static public final String ACTION_RUN_ACCESS_2002 = "ACTION_RUN_ACCESS_2002";
  static public final String ACTION_RUN_ACCESS_2003 = "ACTION_RUN_ACCESS_2003";
  static public final String ACTION_RUN_ACCESS_2007 = "ACTION_RUN_ACCESS_2007";
  static public final String ACTION_CHANGE_MDB = "ACTION_CHANGE_MDB";
  
  
  public MSAccessController() 
  {
    super();
  }

  public boolean handleEvent(IdeAction action, Context context) 
  {
    // The command name is looked up again in each branch. A command matching none of the seven
    // constants still returns true, so every action that reaches this controller counts as
    // handled.
    if (Ide.findCmdName(action.getCommandId()).equals(ACTION_CAPTURE_ACCESS)) 
    {
      MSAccessCaptureDialog dlg = new MSAccessCaptureDialog();
      dlg.setVisible(true);
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_RUN_ACCESS_97)) 
    {
      // Each version action passes its own base name, from omwb97 to omwb2007, unchanged to the
      // executor.
      runmde("omwb97");
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_RUN_ACCESS_2000)) 
    {
      runmde("omwb2000");
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_RUN_ACCESS_2002)) 
    {
      runmde("omwb2002");
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_RUN_ACCESS_2003)) 
    {
      runmde("omwb2003");
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_RUN_ACCESS_2007)) 
    {
      runmde("omwb2007");
      return true;
    } 
    else if (Ide.findCmdName(action.getCommandId()).equals(ACTION_CHANGE_MDB)) 
    {
      AccessChangeMdbDialog mdbDialog = new AccessChangeMdbDialog();
      mdbDialog.setVisible(true);
      return true;
    }  
    else 
    {
      return true;
    }
  }
  /*
   * Runs the exporter for the given Access version on a separate thread.
   */
  private void runmde(String Access_Version) 
  {
    addThread(Access_Version);
  }
  /*
   * Starts an executor thread for the given Access version.
   */    
  public void addThread(String Access_Version) 
  {
    // Nothing here waits for or tracks the executor; each request creates and starts a fresh one.
    AccessExecutor exe = new AccessExecutor(Access_Version);
    exe.start();
  }
  /*
   * Make the menu items enabled 
   */  
  public boolean update(IdeAction action, Context context) 
  {
    // Returning true for every action keeps all these menu items enabled in any context.
    return true;
  }

  /*
   * Writes the file to a temp location from where it can be executed.
   */  
  static synchronized String writeFile(String fileName, boolean helpFile) 
  {
    // Calls are serialized on the class lock, so concurrent calls never write the temp file at the
    // same time. For writeFile("omwb2003", false), the resource omwb2003.mde beside this class is
    // copied to RAPTOR_USER_TEMP/omwb2003.mde and that path is returned; with helpFile true, the
    // .chm is used instead.
    InputStream is = null;
    BufferedOutputStream os = null;
    File exe = null;
    String temp1 = null;

    try 
    {
      if(!helpFile)
        is = new BufferedInputStream(Resource.getResourceAsStream(new MSAccessController().getClass(), fileName + ".mde"));
      else
        is = new BufferedInputStream(Resource.getResourceAsStream(new MSAccessController().getClass(), fileName + ".chm"));
      
      exe = null;
      if(helpFile)
        exe = new File(Resource.RAPTOR_USER_TEMP + File.separator + fileName + ".chm");
      else
        exe = new File(Resource.RAPTOR_USER_TEMP + File.separator + fileName + ".mde");

      // An older copy is deleted so the bundled one replaces it; if the delete fails, the copy
      // below is skipped and the old file's path is still returned.
      if (exe.exists()) 
      {
        exe.delete();
      }
      if (!exe.exists()) 
      {
        os = new BufferedOutputStream(new FileOutputStream(exe));
        byte[] input = new byte[10000];
        int ca = 0;
        // read returns -1 only at end of stream, so the loop copies every byte in chunks of up to
        // 10000.
        while ((ca = is.read(input)) > -1) 
        {
          os.write(input, 0, ca);
        }
        os.flush();
        is.close();
      }
      // The path is set only after the copy step has run without error; after an IOException it
      // stays null, and null is what the caller receives.
      temp1 = exe.getPath();
    } 
    catch (FileNotFoundException e) 
    {
      // This log goes to the MSAccessController logger.
      Logger.getLogger(MSAccessController.class.getName()).log(Level.WARNING, 
                                                                          e.getStackTrace()[0].toString(), e);
    } 
    catch (IOException e) 
    {
      Logger.getLogger(MSAccessController.class.getName()).log(Level.WARNING, 
                                                                          e.getStackTrace()[0].toString(), e);
    } finally 
    {
      // Both streams are closed here on every path, including after an exception part way through
      // the copy.
      if (is != null) 
      {
        try 
        {
          is.close();
        } 
        catch (IOException e1) 
        {
        // ignore.
        }
      }
      if (os != null) 
      {
        try 
        {
          os.close();
        } 
        catch (IOException e1) 
        {
        // ignore
        }
      }
    }
    return temp1;
  }
}
