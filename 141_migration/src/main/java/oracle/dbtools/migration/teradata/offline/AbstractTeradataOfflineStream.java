/*
 * Holds the shared state of the Teradata offline data-move streams: base directory, plugin,
 * descriptor, connection, audience details, and the catalog and schema subdirectory names. Paths
 * are built as baseDir/catalogDir/schemaDir. Each getter for a derived directory also creates that
 * directory on disk. Subclasses must set the catalog and schema names before asking for these
 * paths; otherwise string concatenation puts the text "null" into the path.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDBStructure;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSInterface;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public abstract class AbstractTeradataOfflineStream implements
		OfflineDMSInterface, OfflineDBStructure {
	/**
	 * Regex character class that matches a space, a backslash, a forward slash or a dollar sign.
	 * makeFileName turns each match into an underscore, so "my table$1" becomes "my_table_1".
	 */
	public static final String REPLACEALLSTRING = "[ \\\\/$]";
	 protected String dmScriptDir;
	 protected String type;
	 protected String baseDir;
	 protected String fileType;
	 protected MigrationPlugin m_plugin;
	protected DataMoveDescriptor m_descriptor;
	protected PersistenceManager m_persistenceManager;
	protected MdConnection mdConnection;
	protected String timestamp;
	protected DataMoveAudience audience;
	protected String projectName;
	protected String schemaDir;
	protected String catalogDir;

	public AbstractTeradataOfflineStream(String baseDir, String fileType) {
		setBaseDir(baseDir);
		this.fileType = fileType;
			
	}

	public void setDescriptor(DataMoveDescriptor m_descriptor) {
		this.m_descriptor = m_descriptor;
	}

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	/**
	 * Yields null when the plugin is unset or is not a Teradata plugin.
	 */
	public AbstractTeradataPlugin getTeradataPlugin() {
    	if(m_plugin instanceof AbstractTeradataPlugin) {
    		return (AbstractTeradataPlugin)m_plugin;
    	}
    	return null;
    }
	
	public void setPlugin(MigrationPlugin m_plugin) {
		this.m_plugin = m_plugin;
	}

	public MigrationPlugin getPlugin() {
		return m_plugin;
	}


	/**
	 * Stores the audience, project name and timestamp together, overwriting any earlier values.
	 */
	public void setAudience(DataMoveAudience audience, String projectName,
			String timestamp) {
		this.audience = audience;
		this.projectName = projectName;
		this.timestamp = timestamp;
		
	}
	
	public String getBaseDir() {
		return baseDir;
	}
	public String getOfflineBaseDir() {
		return baseDir;
	}
	/**
	 * Joins the base and catalog names and creates the result if it is missing. For example, base
	 * "/out" and catalog "Teradata" give "/out/Teradata" on Unix.
	 */
	public String getCatalogDir() {
		
		String dir = getOfflineBaseDir()
				+ File.separator + catalogDir;
		setWriteDir(dir);
		return dir;
	}


	public void setCatalogDir(String catalogDir) {
		this.catalogDir = catalogDir ;
	}


	/**
	 * Calls getCatalogDir, so one call creates both the catalog directory and the schema
	 * directory.
	 */
	public String getSchemaDir() {

		String dir =  getCatalogDir()
		+ File.separator + schemaDir ;
		setWriteDir(dir);
		return dir;
	}
	
	public void setSchemaDir(String schemaDir) {
		this.schemaDir = schemaDir;
		
	}
		
	
	
	public static String makeFileName(String name) {
		return name.replaceAll(REPLACEALLSTRING, "_");
	}

	
	/**
	 * Does nothing for a null or blank path. Otherwise it creates the directory and any missing
	 * parents. The result of mkdirs is not checked, so a failure only shows when something is
	 * later written there.
	 */
	public final static void setWriteDir(String toWriteDir) {
		if(toWriteDir==null || toWriteDir.trim().length()==0){
			return;
		}
		File aFile = new File(toWriteDir);
		if (!aFile.exists()) {
			aFile.mkdirs();
		}

	}
	
}
