/*
 * Lists an HDFS directory by running `hadoop fs -ls` over an SSH client session, then sorts the
 * listed paths into a directory list, a file list and a combined list. The lists are loaded
 * lazily: each getter and isDir loads them first while the loaded flag is false. Changing the
 * session or the root to an unequal value clears that flag, so the next call lists again.
 */
package oracle.dbtools.raptor.hadoop.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import oracle.dbtools.raptor.hadoop.ui.HadoopWizArb;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.transfer.utility.ScriptOutput;

import org.apache.sshd.client.session.ClientSession;

public class HadoopFileHelper
{
  private String _rootDir;
  private ClientSession _clientSession;
  private Vector<String> _dirs;
  private Vector<String> _files;
  private Vector<String> _dirsAndFiles;
  private boolean _isLoaded = false;

  public HadoopFileHelper(ClientSession clientSession, String rootDir)
  {
    _clientSession = clientSession;
    _rootDir = rootDir;
  }

  public Vector<String> getDirs()
  {
    if (!_isLoaded)
      loadHadoopFiles();
    return _dirs;
  }

  public Vector<String> getFiles()
  {
    if (!_isLoaded)
      loadHadoopFiles();
    return _files;
  }

  public Vector<String> getDirsAndFiles()
  {
    if (!_isLoaded)
      loadHadoopFiles();
    return _dirsAndFiles;
  }

  public ClientSession getClientSession()
  {
    return _clientSession;
  }

  public void setClientSession(ClientSession clientSession)
  {
    // Only the flag is cleared here; the new listing runs on the next getter call, not now.
    if (!_clientSession.equals(clientSession))
      _isLoaded = false;
    _clientSession = clientSession;
  }

  public String getRootDir()
  {
    return _rootDir;
  }

  public void setRootDir(String rootDir)
  {
    if (!_rootDir.equals(rootDir))
      _isLoaded = false;
    _rootDir = rootDir;
  }

  public boolean isLoaded()
  {
    return _isLoaded;
  }

  public boolean isDir(String dir)
  {
    if (!_isLoaded)
      loadHadoopFiles();

    // The root counts as a directory even though `-ls` does not list it; other paths must exactly
    // match a listed entry.
    if (_rootDir.equals(dir))
      return true;
    else
    {
      for (String tmpDir : _dirs)
      {
        if (tmpDir.equals(dir))
          return true;
      }
    }

    return false;
  }

  /*
   * Lists the HDFS directories and files under the root directory.
   * On failure, shows an error dialog with STDOUT and STDERR and returns false.
   */
  public boolean loadHadoopFiles()
  {
    ScriptOutput scriptOutput;
    // Each ' becomes '\'' inside single quotes so the root stays one shell argument, e.g. a'b
    // becomes 'a'\''b'.
    String command = "hadoop fs -ls '" + _rootDir.replace("'", "'\\''") + "'";
    scriptOutput = HadoopUtils.executeCommand(_clientSession, command);

    // Wipe out previous results
    _dirs = new Vector<String>();
    _files = new Vector<String>();
    _dirsAndFiles = new Vector<String>();

    // On a nonzero exit code the lists stay empty and the flag stays false, so the next getter
    // runs the command again.
    if (scriptOutput.rc != 0)
    {
      String stdOut = "STDOUT: " + scriptOutput.stdout +
                       HadoopUtils.getTerm() + "STDERR: " +
                       scriptOutput.stderr + HadoopUtils.getTerm();
      MessageDetailsDialog errorDialog = new MessageDetailsDialog();
      errorDialog.showErrorDialog(HadoopWizArb.getString("ROOT_DIR_ERROR"), stdOut);
      return false;
    }

    // Parse the listing line by line
    StringReader stringReader = new StringReader(scriptOutput.stdout);
    BufferedReader bufferedReader = new BufferedReader(stringReader);
    String line = null;
    try
    {
      line = bufferedReader.readLine();

      while (line != null)
      {
        // With a limit of 8, the path stays whole in the last field even if it has spaces. Lines
        // with fewer fields, such as the "Found N items" header, are skipped.
        String[] splitline = line.split("\\s+", 8); // Split on runs of white space characters
        try // Ignore the errors
        {
          if (splitline.length == 8)
          {
            // An entry is a directory only if its permissions field starts with "d" and its size
            // field (index 4) is "0".
            if (splitline[0].startsWith("d") && splitline[4].equals("0"))
              _dirs.add(splitline[splitline.length - 1]);
            else
              _files.add(splitline[splitline.length - 1]);

            _dirsAndFiles.add(splitline[splitline.length - 1]);
          }
        }
        catch (Exception e)
        {
        }

        line = bufferedReader.readLine();
      }
    }
    catch (IOException e)
    {
      // The lists may hold a partial result here, and the flag stays false.
      return false;
    }

    _isLoaded = true;
    return true;
  }

  public Vector<String> getFileChildren(String filename)
  {
    if (!_isLoaded)
      loadHadoopFiles();
    // The filename argument is not used; this returns the same list as getFiles.
    return _files;
  }
}
