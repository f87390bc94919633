/*
 * Builds a report tree container for the migration workbench. getReports loads every .xml report
 * definition found under the migration reports resource folder on the given class loader into this
 * container. It then adds a user reports folder node and fills it from the user report file. The
 * whole load runs while holding the lock on the inherited child list, so other code synchronizing
 * on that list does not see a half-built tree. Each of the three stages catches and logs its own
 * exceptions, so a failure in one still lets the later stages run.
 */
package oracle.dbtools.migration.workbench.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.report.navigatorV2.Folder;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.dbtools.util.Resource;
import oracle.ide.model.DefaultContainer;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilenameFilter;

public class MigrationReportManager
  extends DefaultContainer
{
  private static final Logger LOGGER = Logger.getLogger(MigrationReportManager.class.getName());
  private ReportXMLUtil m_xmlUtil;
  /**
   * Points at the most recently created user reports folder node; getReports may assign it twice.
   */
  private FolderNode m_migrationReports;
  
  public MigrationReportManager()
  {
    this.m_xmlUtil = new ReportXMLUtil();
  }
  
  public void getReports(final ClassLoader loader)
  {
    synchronized (this._children)
    {
      try
      {
        final String reportFolder = "oracle/dbtools/migration/reports";
        final URL[] dirs = Resource.getPath(reportFolder, loader);
        InputStreamReader _stream;
        // All directories and files share one try block, so an exception on any file is logged
        // once and ends the scan of the remaining files.
        if (dirs != null) {
          for (URL u : dirs)
          {
            URL[] files = URLFileSystem.list(u, new URLFilenameFilter()
            {
              public boolean accept(URL dir, String name)
              {
                return name.endsWith(".xml");
              }
            });
            for (URL f : files)
            {
              _stream = null;
              try
              {
                InputStream stream = URLFileSystem.openInputStream(f);
                
                // Bundled definitions are read as UTF-8 and parsed straight into this container.
                _stream = new InputStreamReader(stream, "UTF-8");
                this.m_xmlUtil.parseXML(this, _stream, false, "oracle/dbtools/migration/reports", loader);
              }
              finally
              {
                if (_stream != null) {
                  try
                  {
                    _stream.close();
                  }
                  catch (Exception e) {}
                }
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      String user_report_folderName = Messages.getString("MigrationReportManager.12");
      try
      {
        Folder f = new Folder(user_report_folderName,user_report_folderName);
        
        URL folderURL = new URL(getURL().toString() + "/" + 
          user_report_folderName);
        
        this.m_migrationReports = new FolderNode(folderURL, f);
        add(this.m_migrationReports);
        
        File reportxml = new File(ReportAddin.USER_REPORT_FILE);
        // Unlike the bundled files, the user report file is read with the platform default
        // charset. A missing file lands in the catch below and leaves the empty folder node in
        // place.
        InputStreamReader rdr = new InputStreamReader(new FileInputStream(reportxml));
        try
        {
          this.m_xmlUtil.parseXML(this.m_migrationReports, rdr, true, loader);
        }
        finally
        {
          try
          {
            rdr.close();
          }
          catch (Exception e) {}
        }
      }
      catch (Exception e)
      {
        LOGGER.log(
          Level.WARNING, 
          Messages.getString("MigrationReportManager.8") + File.separator + e
          .getStackTrace()[0].toString(), e);
      }
      try
      {
        // When registered reports exist, a further folder node with the same name is built and
        // added, and the field then refers to that new node.
        if (ReportAddin.getRegisterReport().size() > 0)
        {
          Folder f = new Folder(user_report_folderName,user_report_folderName);
          
          URL folderURL = new URL(getURL().toString() + "/" + Messages.getString("MigrationReportManager.12"));
          
          this.m_migrationReports = new FolderNode(folderURL, f);
          add(this.m_migrationReports);
        }
      }
      catch (MalformedURLException e)
      {
        LOGGER.log(Level.WARNING, Messages.getString("MigrationReportManager.15") + File.separator + e.getStackTrace()[0].toString(), e);
      }
    }
  }
}
