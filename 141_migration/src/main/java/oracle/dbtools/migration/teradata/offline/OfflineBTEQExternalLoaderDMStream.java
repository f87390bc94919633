/*
 * An Oracle-side offline data-move stream that, for each table, writes a file with the bteq.sql
 * extension into the external directory. Before each table it switches a Teradata plugin to its
 * BTEQ external SQL loader state. When that state reports post-load SQL, endTable appends an
 * UPDATE of the current table with that SET text, followed by a COMMIT, to the inherited post-load
 * writer. It then hands off to the parent.
 */
package oracle.dbtools.migration.teradata.offline;

import oracle.dbtools.migration.datamove.offline.streams.OfflineOracleDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.plugin.AbstractTeradataPlugin;

public class OfflineBTEQExternalLoaderDMStream extends
		OfflineOracleDMSAbstract {
	private String CONTROL_NAME = "external";

	private String EXTENSION = "bteq.sql";
	private String currentTableName;
	private String currentSchemaName;
	private static String TYPE = "externalbteq";

	public OfflineBTEQExternalLoaderDMStream(String baseDir, MigrationPlugin m_plugin) {
		super(baseDir, TYPE);
		this.m_plugin = m_plugin;

	}

	public String getExtension() {
		return EXTENSION;
	}

	public String getFileName() {
		return "";
	}

	protected String getDir() {
		return CONTROL_NAME;
	}
   
    
	/*** Called at the end of table generation */
	public void endTable() {
		if (m_plugin instanceof AbstractTeradataPlugin) {
			AbstractTeradataPlugin plugin = (AbstractTeradataPlugin) m_plugin;
			plugin.setState(plugin.getBTEQExternalSQLLoaderState());
		    String  postLoad = plugin.getBTEQExternalSQLLoaderState().getPostLoadSQL();
		    if(postLoad!=null && postLoad.length()>0){
		    	// For table EMP and post-load text "C1 = TRIM(C1)", this emits four lines: "UPDATE
		    	// EMP", "SET ", "C1 = TRIM(C1) ;" and "COMMIT ; ".
		    	postWriter.println("UPDATE " + this.currentTableName);
				postWriter.println("SET ");
				postWriter.println(postLoad + " ;");
				postWriter.println("COMMIT ; ");
		    	
		    }
		}
		// The parent's endTable runs only after the post-load lines are appended.
		super.endTable();
    
	}
	/*** Called at the start of table generation */
	public void startTable(String name) {
		if (m_plugin instanceof AbstractTeradataPlugin) {
			AbstractTeradataPlugin plugin = (AbstractTeradataPlugin) m_plugin;
			plugin.setState(plugin.getBTEQExternalSQLLoaderState());
		}		
		// Recorded before the parent starts the table, because endTable needs the name for the
		// UPDATE statement.
		this.currentTableName = name;
		super.startTable(name);
	}
	
	public void startSchema(String databaseName, String schemaDir) {
		this.currentSchemaName = schemaDir;
		super.startSchema(databaseName, schemaDir);
	}
}
