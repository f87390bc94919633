/*
 * Builds one BTEQ unload script per schema, at baseDir/Teradata/<schema>/unload_script.bteq,
 * holding one export command per table. startSchema opens the script writer. Each startTable
 * appends a command that the plugin's BTEQ state generates from the source table, its sorted
 * columns and the data file name. endSchema closes the writer. The descriptor must be set before
 * each startTable, and start should run first so the plugin matches the connection.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdColumn;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.streams.MdColumnComparator;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

import org.antlr.stringtemplate.StringTemplateGroup;

 public class OfflineBTEQScriptTeradataDMStream extends 
 AbstractTeradataOfflineStream {

	 Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	
	
	protected StringTemplateGroup m_templateGroup = null;
	private static final String FILENAME = "bteq1";
	private static final String EXTENSION = "bteq1";
    private static final String TYPE = "bteq1";
    /**
     * Shared by every table of the current schema. It is opened in startSchema and closed in
     * endSchema.
     */
    private PrintWriter bteqPW;
    
	
	public OfflineBTEQScriptTeradataDMStream(String baseDir,
			MigrationPlugin plugin) {
		super(baseDir, TYPE);
		setPlugin(plugin);
	}
	
	
	
	/**
	 * return the extension to use for generation
	 * 
	 * @return
	 */
	public String getExtension() {
		return EXTENSION;
	}

	/**
	 * return the file name to generate into.
	 * 
	 * @return
	 */
	public String getFileName() {    	
		return FILENAME;
	}

	/**
	 * get the type of generation (HTML, SQL, XML etc. Each generation type should have its own type
	 * to represent server and client side code at the database product level.
	 * 
	 * @return
	 */
	public String getGenType() {
		return TYPE;
	}

	public String getDataFileName(String tableName, String sourceTableName) {		
    	// Throws NullPointerException if no plugin has been set.
    	return getPlugin().createDataFileName(tableName, sourceTableName);
	}

	public String getRowDelimiter(){
		return null;
	}
	
	public String getFieldTerminator(){
		return null;
	}
	
	public ArrayList<String> getColumnList(){
		return null;
	}
	
	
	
	 /** Print a string by converting it to either unix or windows format
	    *
	    * @param text
	    * @param windows
	    */
	   public void println(PrintWriter out, String text, boolean windows) {
	       try {
	           // Line endings are converted by the OfflineDMSAbstract helpers, then the line is
	           // ended with CRLF or LF. A null writer causes a NullPointerException that is caught
	           // and printed, so the command is dropped.
	           out.print(windows ? OfflineDMSAbstract.makeWindows(text) : OfflineDMSAbstract.makeUnix(text));
	           out.print(windows ? "\r\n" : "\n");
	       } catch (NullPointerException e) {
	           e.printStackTrace();
	       }
	   }
	   
	 	public void finished() {
			
		}
		public void start(MdConnection mdConnection, PersistenceManager m_persistenceManager) {	
	   		try {
				// If the lookup throws, the constructor's plugin is kept and the failure is only
				// logged.
				this.setPlugin(MigrationUtils.getPluginForConnection(mdConnection));
			} catch (MigrationPluginException e) {
				LOGGER.log(Level.SEVERE, "Migration Plugin cannot be found");
			}

			this.mdConnection = mdConnection;
			
			this.m_persistenceManager = m_persistenceManager;		
			
		}
		public void startDatabase(String databaseName, String schemaName) {
			setCatalogDir("Teradata");
		}
			
		public void endDatabase() {
		
		}
	
		public void startSchema(String databaseName, String schemaDir) {
			setCatalogDir("Teradata");
			this.schemaDir = schemaDir;
			// getSchemaDir creates the catalog and schema directories first, so the PrintWriter
			// can create the script file there. An existing script is truncated.
			String scriptpath = getSchemaDir()
			 + File.separator + "unload_script.bteq" ;
			try {
				bteqPW = new PrintWriter(scriptpath);			
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot create unload script " + scriptpath, e);
				// A failed open leaves the writer null, so every table in this schema loses its
				// command with only a printed stack trace.
				bteqPW = null;
			}

		}
	
		public void endSchema() {
			// The writer is closed but not cleared; the next startSchema replaces it.
			if(bteqPW!=null){
				bteqPW.close();
			}
						
		}
	    
	    public void startTable(String name) {
	    	MdColumn[] columns = m_descriptor.getSourceColumns();
			// Sorts the descriptor's column array in place, so each export command lists columns
			// in MdColumnComparator order.
			Arrays.sort(columns, new MdColumnComparator());
			// The data file name comes from the plugin and combines the target table name, fetched
			// with the true flag, and the source table name.
			String dataFileName = getPlugin().createDataFileName(m_descriptor.getTargetTableName(true), m_descriptor.getSourceTableName());
			
	    	String command = getDataExportCommmand(m_descriptor.getSourceTableName(),columns, dataFileName,  false);
	    	// Appended with Windows CRLF line endings to the schema's shared script.
	    	println(bteqPW, command, true);
	    	
	    
	    }
	    
	    
	    public void endTable() {
	    
		}

	    public String getDataExportCommmand(String sourceTableName, MdColumn[] columns, String outputFileName, boolean brackets) {
			
			 // Throws NullPointerException when the plugin is not a Teradata plugin, because
			 // getTeradataPlugin then returns null.
			 return  (getTeradataPlugin().getBTEQState().getDataExportScript(  getTeradataPlugin(),  sourceTableName,  columns,  outputFileName));

				
		}
    

}
