/*
 * Writes one small file per table, holding CSV command text that the Teradata plugin's BTEQ state
 * generates from the source table and its sorted columns. The caller drives it through start, then
 * startDatabase or startSchema, then startTable. startTable reads columns from the descriptor, so
 * setDescriptor must have been called before it. Each file goes under
 * baseDir/Teradata/<schema>/data and is named after the table, with spaces, slashes and dollar
 * signs replaced by underscores, plus ".csv". The end hooks are empty and the row-format getters
 * return null.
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

 public class OfflineBTEQCSVTeradataDMStream extends 
 AbstractTeradataOfflineStream {
	public static final String REPLACEALLSTRING = "[ \\\\/$]";

	 /**
	  * The logger is named after MigrationUtils, so messages appear under that logger rather than
	  * under this class.
	  */
	 Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	
	
	protected StringTemplateGroup m_templateGroup = null;
	private static final String FILENAME = "csv";
	private static final String EXTENSION = "csv";
	private static final String TYPE = "csv";
	private PrintWriter csvPW;
	
	public OfflineBTEQCSVTeradataDMStream(String baseDir,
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
	       // Line endings inside the text are converted by the OfflineDMSAbstract helpers, then
	       // the line is ended with CRLF or LF. A null writer causes a NullPointerException that
	       // is caught and printed, so the text is dropped without stopping the run.
	       try {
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
				// Replaces the constructor's plugin with the one matched to the connection. If the
				// lookup throws, setPlugin is skipped, the earlier plugin stays, and only a log
				// entry records the failure.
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
			// The catalog is always "Teradata". The schema name is assigned directly, so
			// getSchemaDir yields baseDir/Teradata/<schemaDir>.
			setCatalogDir("Teradata");
			this.schemaDir = schemaDir;

		}
	
		public void endSchema() {
		
		}
	    
	    public void startTable(String name) {
	    	
	    	// getSchemaDir creates the catalog and schema directories, and setWriteDir then adds
	    	// the data directory, so the PrintWriter can create its file. For table "A B", the
	    	// result is .../data/A_B.csv.
	    	String dataDir = getSchemaDir() + File.separator + "data";
			setWriteDir(dataDir);
			String filepath = dataDir + File.separator + name.replaceAll(REPLACEALLSTRING, "_")
			 + "." + getExtension();
			try {
				csvPW = new PrintWriter(filepath);
				
				MdColumn[] columns = m_descriptor.getSourceColumns();
				// Sorts the array returned by the descriptor in place, so the generated command
				// lists columns in MdColumnComparator order.
				Arrays.sort(columns, new MdColumnComparator());
				String command = generateCSV(m_descriptor.getSourceTableName(), columns,  false);
				// Written with Windows CRLF line endings.
				println(csvPW, command, true);
				
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot write CSV command file " + filepath, e);
				// After a failure the writer is closed and nulled here, so the finally block skips
				// it. On success the finally block closes it, so each table's file is complete
				// once startTable returns.
				if(csvPW!=null){
		    		csvPW.close();
		    		csvPW = null;
		    	}
			}finally{
				if(csvPW!=null){
		    		csvPW.close();
		    		csvPW = null;
		    	}
			}
	    }
	    
	    
	    public void endTable() {
		}

	    public String generateCSV(String sourceTableName, MdColumn[] columns,
				boolean brackets) {
			
			 // Throws NullPointerException when the plugin is not a Teradata plugin, because
			 // getTeradataPlugin then returns null.
			 return  (getTeradataPlugin().getBTEQState().generateCSV(getTeradataPlugin(), sourceTableName, columns));

				
		}

}
