/*
 * Builds an offline install bundle for a translator. The constructor asks the user where to save a
 * zip file, and doWork later fills that zip. It first adds each jar returned by getJarFiles for
 * the translator type, then the resources named in the type-specific file array, read from the
 * classpath. If the user cancels the dialog, no file is recorded and doWork writes nothing. I/O
 * failures are logged and rethrown as TaskException, and other failures are wrapped without
 * logging.
 */
package oracle.dbtools.migration.gui.babelfish;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;

/**
 * Performs the interaction with the user to install the Babelfish translators
 */
public class OfflineBabelfishInstallTask extends ABablefishInstallTask
{
  /**
   * The zip file the translator files are written to
   */
  File _outputZipFile = null;

  /**
   * The constructor for this class
   * @param node the node selected by the user
   * @param userName the name of the user who will own the translator package
   * @param translatorType the type of translator being installed
   */
  public OfflineBabelfishInstallTask(DBObject node, String userName, String translatorType)
  {
    super("Offline SQL Translator Install", true, IRaptorTaskRunMode.MODAL_OPTIONAL);
    _node = node;
    _userName = userName;
    _translatorType = translatorType;

    // The file choice happens during construction, so _outputZipFile is already set, or left null,
    // before doWork can run.
    chooseExportFile(Ide.getMainWindow());
  }

  private void chooseExportFile(Component component) {		
    URLFileChooser chooser = new URLFileChooser();
    File dir = new File(Ide.getTrueUserHomeDirectory());
    String fileName = null;
    // A default file name in the user's home directory is suggested only for the three known
    // translator type strings, compared case-insensitively; for any other type fileName stays
    // null.
    if(_translatorType.equalsIgnoreCase("Sybase SQL Translator")) fileName = "sybase_translator.zip";
    else if(_translatorType.equalsIgnoreCase("SQL Server SQL Translator")) fileName = "sqlserver_translator.zip";
    else if(_translatorType.equalsIgnoreCase("DB2 SQL Fingerprinter")) fileName = "db2_fingerpinter.zip";
    File selectedFile = new File(dir.getAbsolutePath() + File.separator + fileName);
    chooser.setSelectedFile(selectedFile);
    // Only CANCEL_OPTION returns early; any other result records whatever file the chooser
    // currently holds.
    if (chooser.showSaveDialog(component) == JFileChooser.CANCEL_OPTION) {
      return;
    }
    _outputZipFile = chooser.getSelectedFile();
  }

  @Override
  protected Void doWork() throws TaskException
  {
    // A null file means the save dialog was cancelled, so the task ends without creating a zip.
    if (_outputZipFile == null)
    {
      return null;
    }
    String jarFiles[] = getJarFiles(_translatorType);
    // One 1 KB buffer is reused for every entry, jars and resources alike, so a 2500-byte file is
    // copied as 1024, 1024, then 452 bytes.
    byte[] buf = new byte[1024];
    ZipOutputStream out = null;
    try 
    {
      out = new ZipOutputStream(new FileOutputStream(_outputZipFile));
      for (int i = 0; i < jarFiles.length; ++i) 
      {
        FileInputStream in = new FileInputStream(jarFiles[i]);
        // The entry name comes from getFileName applied to the jar path, not from the full path
        // itself.
        out.putNextEntry(new ZipEntry(getFileName(jarFiles[i])));
        int len;
        // read returns -1 at end of stream, which ends the copy; closeEntry must run before the
        // next putNextEntry starts a new entry.
        while ((len = in.read(buf)) > 0) 
        {
          out.write(buf, 0, len);
        }
        out.closeEntry();
        in.close();
      }
      String[] filesToAddToZip = null;
      // Resource lookups through the class loader are relative to the classpath root, so the
      // folder path needs its trailing slash to join each listed name.
      String resourceThing = "oracle/dbtools/migration/gui/babelfish/offline/";
      if(_translatorType.equalsIgnoreCase("Sybase SQL Translator")) filesToAddToZip = SYBASEFILES;
      else if(_translatorType.equalsIgnoreCase("SQL Server SQL Translator")) filesToAddToZip = SQLSERVERFILES;
      else if(_translatorType.equalsIgnoreCase("DB2 SQL Fingerprinter")) filesToAddToZip = DB2FILES;
      // Resource entries keep exactly the names listed in the array and sit at the zip root next
      // to the jars.
      for(String s:filesToAddToZip) {
        InputStream in = getClass().getClassLoader().getResourceAsStream(resourceThing+s);
        out.putNextEntry(new ZipEntry(s));
        int len2;
        while ((len2 = in.read(buf)) > 0) 
        {
          out.write(buf, 0, len2);
        }
        out.closeEntry();
        in.close();
      }

    }
    catch(IOException ioe)
    {
      Logger.severe(getClass(), ioe);
      throw new TaskException(ioe);
    }
    catch (Exception e)
    { 
      throw new TaskException(e);
    }
    finally
    {
      // Closing the zip stream writes the archive's central directory and closes the file; a
      // failure here is only printed, so the task still returns normally.
      if(out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
        }
      }     
    }
    return null;
  }
}
