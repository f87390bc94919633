/*
 * A Teradata offline data-move stream whose file name, extension and type identify a convertdata
 * jar. Its table hooks do nothing; its real work is writeFile, which copies a classpath resource
 * into a directory only if it is not already there. It shares the lifecycle of the other BTEQ
 * streams. start picks the plugin for the connection. startDatabase and startSchema fix the
 * catalog name to "Teradata" and record the schema name, which the inherited getSchemaDir uses to
 * build paths.
 */
package oracle.dbtools.migration.teradata.offline;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.offline.streams.OfflineDMSAbstract;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

import org.antlr.stringtemplate.StringTemplateGroup;

 public class OfflineBTEQConvertDataJarTeradataDMStream extends 
 AbstractTeradataOfflineStream {

	 Logger LOGGER = Logger.getLogger(MigrationUtils.class.getName());
	
	
	protected StringTemplateGroup m_templateGroup = null;
	private static final String FILENAME = "convertdata";
	private static final String EXTENSION = "jar";
	private static final String TYPE = "ConvertDataJar";
	
	public OfflineBTEQConvertDataJarTeradataDMStream(String baseDir,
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
	       // Line endings are converted by the OfflineDMSAbstract helpers, then the line is ended
	       // with CRLF or LF. A NullPointerException, such as from a null writer, is caught and
	       // printed.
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
				// If the plugin lookup throws, the constructor's plugin is kept and the failure is
				// only logged.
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
			// The catalog name is always "Teradata". The schema name is stored for getSchemaDir to
			// append.
			setCatalogDir("Teradata");
			this.schemaDir = schemaDir;		
		}
	
		public void endSchema() {
		
		}
		
		/**
		 * Copies the classpath resource sourceFile, resolved relative to this class, to
		 * dir/destFile and returns that path. An existing destination is left untouched and its
		 * path is still returned. A FileNotFoundException or other IOException makes it return
		 * null.
		 */
		public String writeFile(final String dir, final String sourceFile, final String destFile)  {
			InputStream input = null;
			BufferedOutputStream output = null;
			File partial = null;
			 try {
				input = new BufferedInputStream(this.getClass().getResourceAsStream(sourceFile));
				
				String fullname = null;
				// See if the file exists.
		        final File file = new File(dir+File.separator + destFile);
		        // The copy is skipped whenever the file already exists, so an old copy is never
		        // refreshed unless it is deleted first.
		        if (!file.exists()) {
		            output = new BufferedOutputStream(new FileOutputStream(file));
		            // partial marks the file as incomplete until the copy finishes, so the finally
		            // block deletes a half-written file after an exception.
		            partial = file;
		            // Copies in 10000-byte chunks until read returns -1 at end of stream. For
		            // example, a 25000-byte resource takes writes of 10000, 10000 and 5000 bytes.
		            final byte[] buffer = new byte[10000];
		            int bytesRead = 0;
		            bytesRead = input.read(buffer);
		            while (bytesRead > -1) {
		                output.write(buffer, 0, bytesRead);
		                bytesRead = input.read(buffer);
		            }
		            output.flush();
		            // Cleared only after a successful flush, so a complete copy is kept.
		            partial = null;
		            input.close();
		        }

		        fullname = file.getPath();
		        return fullname;
	    } catch (final FileNotFoundException e) {
	        return null;
	    } catch (final IOException e) {
	        return null;
	    } finally {
	        // Both streams are closed, ignoring close errors, before any partial file is deleted,
	        // since an open file may not be deletable on some platforms.
	        if (input != null) {
	            try {
	                input.close();
	            } catch (final IOException ignore) {
	            }
	        }
	        if (output != null) {
	            try {
	                output.close();
	            } catch (final IOException ignore) {
	            }
	        }
	        if (partial != null) {
	            partial.delete();
	        }
	    }
		}
		
	    /**
	     * No per-table output is produced by this stream.
	     */
	    public void startTable(String name) {
	    	   	
	    
	    }
	    
	    
	    public void endTable() {
		
		}

	   
}
