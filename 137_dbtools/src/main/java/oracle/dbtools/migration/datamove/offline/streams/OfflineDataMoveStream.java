/*
 * Fans each offline data-move callback out to a list of streams, so one sequence of events writes
 * several script sets at once. The constructor resolves the migration plugin for the connection,
 * reads the project name and takes a single timestamp. It then fills the list with the streams
 * from getSQLLoaderDMStream, getExternalLoaderDMStream and a third-party print stream, and hands
 * each the audience. Each interface method forwards to the streams in list order; startSchema also
 * records the schema afterwards. Any lookup failure during construction is rethrown as
 * IllegalStateException.
 */
package oracle.dbtools.migration.datamove.offline.streams;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

public class OfflineDataMoveStream implements OfflineDMSInterface{

	/**
	 * Holds the delegate streams; their order here is the order in which every forwarded callback
	 * reaches them.
	 */
	ArrayList<OfflineDMSAbstract>list= new ArrayList<OfflineDMSAbstract>();
	String m_basedir=null;
	boolean m_truncate=false;	
	String m_catalog=null;
	String m_schema=null;
	private MigrationPlugin m_plugin;
	private String streamTimestamp;
	private String projectName;
	
	public String getCatalog() {
		return m_catalog;
	}
	/**
	 * Stores the catalog and pushes it to each stream's catalog directory; startDatabase does not
	 * call this, since each stream sets its own directory there.
	 */
	public void setCatalogDir(String _catalog) {
		m_catalog = _catalog;
		for (OfflineDMSAbstract tmp : list) {
			tmp.setCatalogDir(_catalog);
		}
	}
	public String getSchema() {
		return m_schema;
	}
	public void setSchema(String _schema) {
		m_schema = _schema;
		for (OfflineDMSAbstract tmp : list) {
			tmp.setSchemaDir(_schema);
		}
	}
	public OfflineDataMoveStream(String _baseDir, boolean _truncate, MdConnection _connection, DataMoveAudience _audience){
		
		try {
			m_plugin = MigrationUtils.getPluginForConnection(_connection);
			MdProject project = MdProject.retrieveExistingInstance(MigrationAddin.getPersistenceManager(),_connection.getProjectId());
			projectName=project.getProjectName();
			// Every stream gets the same streamTimestamp, read once here.
			setTimeStamp(getTimeStamp());
			list.add(m_plugin.getSQLLoaderDMStream(streamTimestamp, _baseDir));
			list.add(m_plugin.getExternalLoaderDMStream(streamTimestamp, _baseDir));
			

			Offline3rdPartyDMSAbstract tmp = m_plugin.getOffline3rdPartyPrintStream(streamTimestamp, _baseDir);
			if (tmp !=null) 
				list.add(tmp);
			else
				list.add(new ThirdPartyDMStream(_baseDir, m_plugin)); // default print stream when the plugin has none
			// Called only after the list is filled, because setAudience reaches just the streams
			// already in it; calling it earlier would leave some streams without project name and
			// timestamp.
			setAudience(_audience, projectName, streamTimestamp);
			
			m_basedir=_baseDir;
			m_truncate = _truncate;
			setWriteDir(m_basedir);
		} catch (MigrationPluginException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (PersistenceException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		} catch (NoSuchObjectException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		

	}

	@Override
    public void setAudience(DataMoveAudience audience, String projectName, String timestamp) {
		for (OfflineDMSInterface tmp: list){
			tmp.setAudience(audience,projectName,timestamp);
		}
	}

	public String getBaseDir() {
		return m_basedir;
	}

	private final void setWriteDir(String dirpath) {
		if (dirpath !=null && dirpath.trim().length() !=0){
			File dir=new File(dirpath);
			if (!dir.exists()){
				// mkdir creates only the last directory, so the parent of the base dir must
				// already exist; a failed creation is not reported.
				dir.mkdir();
			}
		}
	}

	@Override
	public void println(PrintWriter writer, String text, boolean isWindows) {
		for (OfflineDMSInterface tmp: list){
			tmp.println(writer, text, isWindows);
		}
	}

	@Override
	public void startTable(String _tablename) {
		for (OfflineDMSInterface tmp: list){
			tmp.startTable(_tablename);
		}
	}

	@Override
	public void endTable() {
		for (OfflineDMSInterface tmp: list){
			tmp.endTable();
		}
	}

	@Override
	public void startDatabase(String catalog, String schema) {
		for (OfflineDMSInterface tmp: list){
			tmp.startDatabase(catalog, schema);
		}
	}
	@Override
	public void endDatabase() {
		for (OfflineDMSInterface tmp: list){
			tmp.endDatabase();
		}
	}

	@Override
	public void startSchema(String catalog, String schema) {
		for (OfflineDMSInterface tmp: list){
			tmp.startSchema(catalog, schema);
		}
		// Runs after the loop; each OfflineDMSAbstract has already set this schema dir itself in
		// startSchema, so this mainly records m_schema.
		setSchema(schema);
	}

	@Override
	public void endSchema() {
		for (OfflineDMSInterface tmp: list){
			tmp.endSchema();
		}
	}

	@Override
	public void finished() {
		for (OfflineDMSInterface tmp: list){
			tmp.finished();
		}
	}

	@Override
	public void start(MdConnection _connection, PersistenceManager _manager) {
		// Must come before the event calls: OfflineDMSAbstract.start opens the top-level writers
		// that startDatabase and finished write to.
		for (OfflineDMSInterface tmp: list){
			tmp.start(_connection, _manager);
		}	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			delete(new File("/tmp/dm1"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Drives a sample run in the expected nesting: database, then each schema with its tables
		// started and ended, then endDatabase and finished.
		OfflineDataMoveStream  stream=new OfflineDataMoveStream("/tmp/dm1", true, null, null);
		stream.startDatabase("pubs2", "dbo");
		stream.startSchema("pubs2", "dbo");
		stream.startTable("customers");
		stream.endTable();
		stream.startTable("orders");
		stream.endTable();
		stream.endSchema();
		stream.startSchema("pubs2", "sa");
		stream.startTable("products");
		stream.endTable();
		stream.startTable("invoices");
		stream.endTable();
		stream.endSchema();
		stream.endDatabase();		
		
		stream.finished();
		
	}

   /**
    * Deletes depth first, children before their directory, because a non-empty directory cannot be
    * deleted; a failed delete is only printed, and IOException is declared but not thrown here.
    */
   static void delete(File f) throws IOException {
	  if (f.isDirectory()) {
		for (File c : f.listFiles())
	   		delete(c);
	 }
	 if (!f.delete())
	    System.out.println("Failed to delete file: " + f);
    }

   /**
    * Current time stamp in the format yyyy-MM-dd_HH-mm-ss
    * @return the time stamp
    */
	public static String getTimeStamp() {
		String ts ="";
		Calendar dt = Calendar.getInstance(TimeZone.getDefault());
		final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ts = SDF.format(dt.getTime());
	    // The pattern yyyy-MM-dd HH:mm:ss in the default time zone becomes yyyy-MM-dd_HH-mm-ss:
	    // the one space turns into an underscore and every colon into a hyphen, so the value can
	    // sit in file names.
	    return ts.replaceFirst(" ", "_").replace(":","-");
	}
	
	/**
	 * Only updates the field; the streams received the value in the constructor, so a later call
	 * does not reach them.
	 */
	public final void setTimeStamp(String timeStamp) {
		streamTimestamp = timeStamp;
	}
	@Override
	public void setDescriptor(DataMoveDescriptor desc) {
		for (OfflineDMSAbstract tmp: list){
			tmp.setDescriptor(desc);
		}
	}

}
