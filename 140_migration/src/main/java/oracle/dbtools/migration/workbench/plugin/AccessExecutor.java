/*
 * Runs an Access-side program as a separate operating-system process on its own thread. One
 * constructor sets up a standalone launch through the Windows shell. The other launches a given
 * msaccess executable with export options for an mdb file, and it records the XML file the export
 * is expected to write into the user temp directory, which callers read through getMonitorFile.
 * run() writes files out through MSAccessController, builds the command array, prints it with the
 * password masked, starts the process and drains both of its output streams until the process
 * ends.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.util.Resource;

public class AccessExecutor extends Thread {
  private String m_mdeFile = null;
  private boolean m_standalone;
  private String m_mdbFile;
  private String m_msaccessExe;
  private String m_password;
  private boolean m_includeSchemaInformation;
  private boolean m_includeApplicationInformation;
  private boolean m_includeData;
  private String m_tempDir;
  private String m_fileToMonitor;

  /**
   * Standalone mode keeps only the file to launch and computes no monitor file, so getMonitorFile
   * returns null.
   */
  public AccessExecutor(String mdeFile) {
    m_mdeFile = mdeFile;
    m_standalone = true;
  }
  
  public AccessExecutor(String msaccessExe, String mdeFile, String mdbFile, String password,
                        boolean includeSchemaInformation, boolean includeApplicationInformation,
                        boolean includeData) {
    m_msaccessExe = msaccessExe;
    m_mdeFile = mdeFile;
    m_standalone = false;
    m_mdbFile = mdbFile;
    m_password = password;
    m_includeApplicationInformation = includeApplicationInformation;
    m_includeSchemaInformation = includeSchemaInformation;
    m_includeData = includeData;
      m_tempDir=Resource.RAPTOR_USER_TEMP.getAbsolutePath();
      // Specifically check for directory separator since there are two for windows
      if (!m_tempDir.endsWith("/") && !m_tempDir.endsWith("\\"))
          m_tempDir= m_tempDir+System.getProperty("file.separator");
    // Must come after m_tempDir is set, since the monitor path is built on it.
    storeFileToMonitor();
  }

  public void run() {
      try {
          //Make sure there is an omwb directory
          MSAccessController.writeFile("omwb", true);
          // write the file out to a temp location
          String tempRunFileLocation = MSAccessController.writeFile(m_mdeFile, false);
          String[] commands = generateCommandArray(tempRunFileLocation);
          // All options share one array element, so replacing the /p= substring masks the password
          // inside it; a null or empty password is printed unchanged.
          for (String s : commands) 
            System.out.print((m_password == null || m_password.isEmpty() ? s
                              : s.replace("/p=" + m_password, "/p=****")) + " ");
          System.out.println();
          // The working directory is the folder part of the temp path up to its last backslash;
          // the standalone command depends on it because it passes only the bare file name.
          Process p =
            Runtime.getRuntime().exec(commands, null,
                                      new File(tempRunFileLocation.substring(0,
                                                                             tempRunFileLocation.lastIndexOf('\\'))));
          // Stderr is drained on a separate thread while stdout is read here, so the child cannot
          // stall on a full pipe; run returns once stdout reaches end of stream.
          new EatMe(p.getErrorStream()).start();
          BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
          while (b.readLine() != null);
          b.close();
          
      } catch (Exception e) {
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
  }

  private String[] generateCommandArray(String tempRunFileLocation) {
    ArrayList<String> cmds = new ArrayList<String>();
    ArrayList<String> options = new ArrayList<String>();
    if (m_standalone) {
      cmds.add("cmd.exe");
      cmds.add("/C");
      cmds.add("start");
      // Only the file name after the last backslash; the directory comes from the working
      // directory set in run.
      cmds.add(tempRunFileLocation.substring(tempRunFileLocation.lastIndexOf('\\') + 1));
    } else {
      cmds.add(m_msaccessExe);
      cmds.add(tempRunFileLocation);
      cmds.add("/cmd");
    }
    
    // Example: mdb C:\db\sales.mdb, null password, schema true, application false and data true
    // give the single argument "/n=C:\db\sales.mdb /o=<temp dir> /p= /d=0 /a=1 /t=0 /x " with a
    // trailing space.
    if (!m_standalone) {
      options.add("/n="+m_mdbFile);
      options.add("/o="+m_tempDir);
      if (m_password == null)
        options.add("/p=");
      else
        options.add("/p="+m_password);
      options.add("/d="+booleanToHilaryVal(m_includeSchemaInformation));
      options.add("/a="+booleanToHilaryVal(m_includeApplicationInformation));
      options.add("/t="+booleanToHilaryVal(m_includeData));
      options.add("/x");
    }
    
    // Standalone mode has no options, so nothing extra is appended.
    if (options.size()>0) {
      StringBuffer b = new StringBuffer();
      for (String op : options) {
        b.append(op);
        b.append(' ');
      }
      cmds.add(b.toString());
    }
    return cmds.toArray(new String[cmds.size()]);
  }
  
  public String getMonitorFile() {
    return m_fileToMonitor;
  }

  /**
   * Takes the file name after the last backslash and keeps the text before its first dot:
   * C:\db\sales.mdb gives <temp dir>sales.XML, and my.sales.mdb gives my.XML.
   */
  private void storeFileToMonitor() {
    String[] splitName = m_mdbFile.split("\\\\");
    splitName = splitName[splitName.length-1].split("\\.");
    m_fileToMonitor=m_tempDir+splitName[0]+".XML";
  }
  
  /**
   * The mapping is inverted: true becomes "0" and false becomes "1".
   */
  private static String booleanToHilaryVal(boolean selected) {
    return selected?"0":"1";
  }

  /**
   * Reads a stream to its end, discards the bytes and then closes it; the buffer keeps the
   * byte-at-a-time reads cheap.
   */
  final static class EatMe extends Thread {
    InputStream m_theInputStream = null;

    public EatMe(InputStream anInpustStream) {
      m_theInputStream = new BufferedInputStream(anInpustStream);
    }

    public void run() {
      try {
        while (m_theInputStream.read() != -1);
        m_theInputStream.close();
      } catch (IOException ioe) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
      }
    }
  }  

}
