/*
 * Captures MS Access metadata offline from an XML file written by the Access exporter, and stores
 * it through a MigrationStorer. getAvailableDatabases reads the DBNAME elements of a file
 * directly. captureInitializeImpl keeps the file path in m_xmlfile and queues the selected
 * databases. On its first call, captureObjects builds one MSAccessXMLExporterFileParser over that
 * path and loads the file into the repository, so captureInitializeImpl has to run first. The
 * script methods return null and cleanUp does nothing.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.capture.AbstractOfflineCapturer;
import oracle.dbtools.migration.capture.CaptureContext;
import oracle.dbtools.migration.capture.CaptureException;
import oracle.dbtools.migration.capture.offline.OfflineCaptureException;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationObjectFilter;
import oracle.dbtools.migration.workbench.core.MigrationStorer;
import oracle.dbtools.migration.workbench.core.navigator.CapturedDatabases;

public class MSAccessOfflineCapturer extends AbstractOfflineCapturer
{
  /**
   * Set once in the constructor, then handed to the parser and used by updateStatistics.
   */
  private MigrationStorer           m_storer;
  private String                    m_xmlfile;
  /**
   * Null until the first captureObjects call; once it is set, later calls skip parsing, so the
   * file is loaded once for all queued databases.
   */
  private MSAccessXMLExporterFileParser m_parser;

  public MSAccessOfflineCapturer(MigrationStorer storer)
  {
    m_storer = storer;
  }

  @SuppressWarnings("unchecked")
  protected String captureInitializeImpl(String szConnectionName, Properties rtParams) throws OfflineCaptureException
  {
    // The connection name is taken as the exporter file's path, which captureObjects parses later.
    m_xmlfile = szConnectionName;
    
    ArrayList<String> databases = getSelectedDatabaseList();
    
    for (String database: databases)
    {
      addDatabaseToCapture(database);
    }
    
    // The capture name is the prefix followed by the path, so /data/db.xml gives
    // MSAccess/data/db.xml.
    return "MSAccess"+szConnectionName;
  }

  /** The databases the exporter's file holds (each database's DBNAME). */
  public List<String> getAvailableDatabases(String xmlFile, Properties rtParams) throws OfflineCaptureException
  {
    List<String> databases = new ArrayList<String>();
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Turns off fetching of a DTD named in a DOCTYPE; a parser that does not recognise this
      // feature throws here, and that is wrapped below like any other failure.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Each DBNAME element anywhere in the document adds one trimmed entry, in document order; a
      // file with none gives an empty list.
      NodeList names = factory.newDocumentBuilder().parse(new File(xmlFile)).getElementsByTagName("DBNAME");
      for (int i = 0; i < names.getLength(); i++)
      {
        databases.add(names.item(i).getTextContent().trim());
      }
    }
    catch (Exception e)
    {
      // A missing file, a parse error and an unsupported parser feature all reach the caller as
      // OfflineCaptureException.
      throw new OfflineCaptureException(e);
    }
    return databases;
  }

  public void cleanUp() throws OfflineCaptureException
  {
    
  }

  public String[] generateScripts(String szSourceDir, int iSequence) throws OfflineCaptureException
  {
    return null;
  }

  public String[] getScriptFiles(int iSequence) throws OfflineCaptureException
  {
    return null;
  }

  /**
   * Parses the XML file only while m_parser is null, so later calls for other databases do
   * nothing. A connection id with no stored connection is reported to the caller.
   */
  public void captureObjects(String szDBName, CaptureContext captureContext, MigrationObjectFilter filter) throws PersistenceException, CaptureException
  {
    MdConnection conn = null;
    // The connection's repository id is read from the context under CONNECTIONID; the cast throws
    // ClassCastException if another type is stored there.
    DBObjectId connId = (DBObjectId)captureContext.getContextVariable("CONNECTIONID"); 
    
    try
    {
      
      conn = MdConnection.retrieveExistingInstance(MigrationAddin.getPersistenceManager(), connId);
      if (m_parser == null)
      {  
        // The connection is registered with CapturedDatabases before the file is parsed.
        CapturedDatabases.getInstance().addMdConnection(conn);
        m_parser = new MSAccessXMLExporterFileParser(m_xmlfile, m_storer, captureContext);
  
        // A file that could not be loaded and stored is a failed capture, not an empty one.
        if (!m_parser.loadFile())
          throw new CaptureException(m_xmlfile);
        
        // The UA value read from the file goes into the migration config, and then the
        // connection's statistics are updated through the storer.
        int ua = m_parser.getUAValue();
        MigrationAddin.getMigrationConfig().updateUACode(ua);
        updateStatistics(conn);
      }        
    }
    catch (NoSuchObjectException e)
    {
      throw new PersistenceException(e);
    }
  }

  public void captureStarting()
  {
    // Calls the inherited getNextDatabase once and ignores what it returns.
    getNextDatabase();
  }

  public String getModelName() throws CaptureException
  {
    return "MSAccess";
  }

  public String getSourceURL() throws CaptureException
  {
    return "/tmp/MSAccess";
  }

  private void updateStatistics(MdConnection mdconn) throws PersistenceException
  {
    m_storer.getPersistenceUtility().updateConnectionStatistics( mdconn );
  }
}
