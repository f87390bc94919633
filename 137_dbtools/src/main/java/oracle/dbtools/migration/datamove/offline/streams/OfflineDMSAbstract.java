package oracle.dbtools.migration.datamove.offline.streams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.datamove.DataMoveDescriptor;
import oracle.dbtools.migration.datamove.online.DataMoveAudience;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;

/**
 * Base for one kind of offline data-move output. Each stream writes a top-level, a per-catalog and
 * a per-schema script, each as a Windows .bat and a Unix .sh pair.
 */
public abstract class OfflineDMSAbstract  implements OfflineDMSInterface, OfflineDBStructure {
	
	
	protected static final String DOT = ".";
	protected static final String UNDERSCORE="_";
	public static final String NIX="sh";
	public static final String WINDOWS="bat";

	/** creates the directory (and missing parents) if it does not exist yet */
	public static final void setWriteDir(String dirpath) {
		// Null or blank paths are ignored. A directory that cannot be created is not reported.
		if (dirpath !=null && dirpath.trim().length() !=0){
			File dir=new File(dirpath);
			if (!dir.exists()){
				dir.mkdirs();
			}
		}
	}
	
	private String basedir=null;
	private String catalogdir=null;
	protected String schemadir=null;
	private String fileType=null;
	private String offlinebase=null;
	protected ScriptFilesContentGenerator scriptGenerator;
	private String prevCatalog=null;
	protected DataMoveAudience m_audience;
	public final Logger LOGGER=Logger.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
	protected MigrationPlugin m_plugin;
	protected PrintWriter topLevelwindows, topLevelnix, catalogWriterWindows, catalogWriterNix,
	schemaWriterWindows, schemaWriterNix,  tableWriter, truncWriter, preWriter,postWriter ;
	protected boolean truncatable;
	protected String m_projectName;
    protected String m_timeStamp;
	protected DataMoveDescriptor m_descriptor;
	protected MdConnection mdConnection;
	protected PersistenceManager m_persistenceManager;

	public OfflineDMSAbstract(String _basedir, String _genType) {
		setBaseDir(_basedir);
		fileType=_genType;
		setGenerator(new ScriptFilesContentGenerator(_genType));
	}

	@Override
	public void endDatabase() {
	   // The tail scripts use the window/unix names that getPrintWiter last computed, so start()
	   // must run first.
	   println(catalogWriterWindows, scriptGenerator.getTailScript(window,true),true);
	   println(catalogWriterNix, scriptGenerator.getTailScript(unix,false),false);
	   flushnclose(catalogWriterNix, catalogWriterWindows);
	}
	@Override
	public void endSchema() {
		println(schemaWriterWindows, scriptGenerator.getStreamBodyFooter(true),true);
		println(schemaWriterNix, scriptGenerator.getStreamBodyFooter(false),false);

		flushnclose(schemaWriterNix, schemaWriterWindows);
	}
	@Override
	public void endTable() {
	}
	@Override
	public void finished() {
		if (prevCatalog!=null){
			println(topLevelwindows, scriptGenerator.getTailScript(window,true),true);
			println(topLevelnix,scriptGenerator.getTailScript(unix,false),false);
		}
		flushnclose(topLevelnix, topLevelwindows);
	}
	protected void flushnclose(PrintWriter writer, PrintWriter winwriter){
		// Either writer may be null (creation failed or the step never ran). Each one is flushed
		// and closed on its own.
		if (winwriter!=null){
			winwriter.flush();
			winwriter.close();
		}
		if (writer!=null){
			writer.flush();
			writer.close();
		}
	}
	
	/**.
	 * @return the basedir*/
	public String getBaseDir() {return basedir;}
	
	public abstract String getBaseFileName();
	
	/** ** gets the current Catalog Dir (on call *
	 * @return the catalogdir */
	public String getCatalogDir() {
		// The catalog path is rebuilt and its directory created on every call, so callers always
		// get an existing directory.
		String catalogdir2=getOfflineBaseDir()+File.separator+catalogdir;
		setWriteDir(catalogdir2);
		return catalogdir2;
	}
	@Override
	public abstract String getExtension();
	@Override
	public abstract String getFileName();
	public String getGenType() {return fileType;}
	 /** ** gets the offline base directory, set from the base dir on start<br>
	 * @return the offlinebase (OffLine base), so one can locate outside this class
	 * other directories */
	public  String getOfflineBaseDir() {return offlinebase;}
		 /**
		  * File names the last call to getPrintWiter computed; the head, body and tail script
		  * calls use them.
		  */
		 String window=null;
		 String unix=null;
		/**
		 * Opens <dir>/<baseFileName formatted with genType and bat|sh>, replacing any existing
		 * file. Returns null if the file cannot be opened.
		 */
		private PrintWriter getPrintWiter(String catalog, boolean isWindows){
			window=  MessageFormat.format(getBaseFileName(), new Object[]{getGenType(), OfflineDMSAbstract.WINDOWS});
			unix=  MessageFormat.format(getBaseFileName(), new Object[]{getGenType(), OfflineDMSAbstract.NIX});
			
			String w0=catalog+File.separator+window;
			String n0=catalog+File.separator+unix;
			PrintWriter printwriter=null;
			try {
			if (isWindows) {
				File file = new File(w0);
				if (file.exists()) {
					System.out.println(w0 + " exists already, overwriting");
				}
				printwriter= new PrintWriter(file);
			}else {
				File file = new File(n0);
				if (file.exists()) {
					System.out.println(n0 + " exists already, overwriting");
				}
				printwriter= new PrintWriter(file);
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return printwriter;
		}
		/**
		 * Creates the directory if needed and opens innername inside it, replacing any existing
		 * file. Returns null on failure.
		 */
		protected PrintWriter getPrintWriter(String innername, String _catalogDir){
			PrintWriter printwriter=null;
			String w0=_catalogDir+File.separator+innername;
			setWriteDir(_catalogDir);
			
			File file = new File(w0);
			if (file.exists()) {
				System.out.println(w0 + " exists already, overwriting");
			}
			try {
				printwriter= new PrintWriter(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return printwriter;
		}		
		
	@Override
	/** ** gets the current Schema Dir (on call *
	 * @return the schemadir *
	 
	 */
	public String getSchemaDir() {
		// Relies on getCatalogDir(), so both directory levels exist after this call.
		String schemadir2=getCatalogDir()+File.separator+schemadir;
		setWriteDir(schemadir2);
		return schemadir2;
	}
	
	

	public ScriptFilesContentGenerator getScriptGenerator() {
		return scriptGenerator;
	}
	 @Override
	 public void println(PrintWriter stream,
	 String arg, boolean isWindows){
			try {
				// Line endings are normalised for the target platform first, and then one more
				// line ending is added.
				stream.print(isWindows?   makeWindows(arg) : makeUnix(arg));
				stream.print(isWindows?"\r\n":"\n");
			
	     }catch (NullPointerException npe){
	    	 npe.printStackTrace();
	     }
	  }
	
	@Override
	public void setAudience(DataMoveAudience audience, String projectName,
	String timestamp) {
		m_audience = audience;
		// Spaces and file separators in the project name become underscores so it can be used in a
		// path. The separator is replaced literally, not as a regex.
		m_projectName = projectName.replaceAll(" ", "_").replace(File.separator, "_");
		m_timeStamp = timestamp;
	}
	
	/**
	 * @param basedir the basedir to set
	 */
	public void setBaseDir(String basedir) {this.basedir = basedir;}
	
	
	/** sets the current catalog name 
	 * @param catalogdir the catalogdir to set*/
	public void setCatalogDir(String catalogdir) {this.catalogdir = catalogdir;}
	
	
	
	
    /** 
     * @param descriptor
     */
    public void setDescriptor(DataMoveDescriptor descriptor) {
            m_descriptor = descriptor;
    }
	public void setGenerator(ScriptFilesContentGenerator generator) {
		scriptGenerator=generator;
	}
	/** sets the current schema name 
	 * @param schemadir the schemadir to set*/
	public void setSchemaDir(String schemadir) {this.schemadir = schemadir;}
	@Override
    public  void start(MdConnection _connection, PersistenceManager _manager) {
		try {
	        m_plugin = MigrationUtils.getPluginForConnection(
			_connection);
		} catch (MigrationPluginException e) {
			LOGGER.log(Level.SEVERE, "Migration Plugin cannot be found");
		}
        mdConnection = _connection;
        m_persistenceManager = _manager;
    	 // The offline base is frozen from basedir at start; later setBaseDir calls do not move
    	 // it.
    	 offlinebase=getBaseDir();
    	 setWriteDir(offlinebase);
    	 topLevelwindows = getPrintWiter(getOfflineBaseDir(), true);
    	 topLevelnix= getPrintWiter(getOfflineBaseDir(), false);
    	 prevCatalog=null;
		 scriptGenerator.start(_connection, _manager);
	}
	
	@Override
	public void startDatabase(String catalog, String schema) {
		 setCatalogDir(catalog);
		 setSchemaDir(schema);
		 setWriteDir(getCatalogDir());
		 
		 // Catalog writers are opened on every call with a non-null catalog.
		 if (catalog!=null){
			 catalogWriterWindows=getPrintWiter(getCatalogDir(),true);
			 catalogWriterNix=getPrintWiter(getCatalogDir(),false);
		 }
		 

		 // Adds this catalog to the top-level script. The head is written for the first catalog;
		 // the tail is written and the script closed by finished().
		 if (catalog !=null && !catalog.equals(prevCatalog)){ 
			     if (prevCatalog==null){
				 println(topLevelwindows, scriptGenerator.getHeadScript(window,true),true);
				 println(topLevelnix, scriptGenerator.getHeadScript(unix,false),false);
			     }
				 
				 println(topLevelwindows, scriptGenerator.getBody(catalog,window,true),true);
				 println(topLevelnix,  scriptGenerator.getBody(catalog,unix,false),false);
				 
				 prevCatalog=catalog;
		 }
		 
		println(catalogWriterWindows, scriptGenerator.getHeadScript(window,true),true);
		println(catalogWriterNix, scriptGenerator.getHeadScript(unix,false),false);
		
	 }
	
	@Override
	public void startSchema(String catalog, String schema) {
		 setCatalogDir(catalog);
		 setSchemaDir(schema);
		 
		 setWriteDir(getSchemaDir());
         /*Now its time to create the file(s) */
         schemaWriterWindows=getPrintWiter(getSchemaDir(),true);
         schemaWriterNix=getPrintWiter(getSchemaDir(),false);
         if (scriptGenerator !=null){
        	 // The text is normalised here, and println normalises it again; both passes give the
        	 // same result.
        	 println(schemaWriterWindows, makeWindows(scriptGenerator.getStreamBodyHeader(true)),true);
 			 println(schemaWriterNix, makeUnix(scriptGenerator.getStreamBodyHeader(false)),false);
         }
		 println(catalogWriterWindows, makeWindows(scriptGenerator.getBody(schema,window,true)),true);
		 println(catalogWriterNix, makeUnix(scriptGenerator.getBody(schema,unix,false)),false);
		 
		 
		 
		 // The generator is told the current schema only after this schema's headers and bodies
		 // are written.
		 scriptGenerator.setSchema(catalog, schema);
	}
	
	/** * * @param the seq to make sure end is windows
	 * @return the base string in windows *
	 */
	public static String makeWindows(CharSequence charsequence) {
		StringBuffer retstring = new StringBuffer();
		boolean wasR = false;
		for (int i = 0; i < charsequence.length(); i++) {
			char c = charsequence.charAt(i);
			if (c == '\r') {
				if (wasR) 	{
					retstring.append("\r\n");
				}
				// won't write an R. we will add \r\n later
				wasR = true;
			} else {
				if (c == '\n') {
					retstring.append("\r\n");
					wasR = false;
				} else {
					if (wasR) {
						retstring.append("\r\n");
						wasR = false;
					}
					retstring.append(c);
				}
			}
		}
		if (wasR) {
			retstring.append("\r\n");
		}
		return retstring.toString();
	}

	/** * * @param the seq to make sure end is unix
	 * @return the base string in unix *
	 */
	public static String makeUnix(CharSequence charsequence) {
		StringBuffer retstring = new StringBuffer();
		boolean wasR = false;
		for (int i = 0; i < charsequence.length(); i++) {
			char c = charsequence.charAt(i);
			if (c == '\r') {
				if (wasR) 	{retstring.append("\n");
				};
				// won't write an R. we will add \n later
				wasR = true;
			} else {
				if (c == '\n') {
					retstring.append("\n");
					wasR = false;
				} else {
					if (wasR) {
						retstring.append("\n");
						wasR = false;
					}
					retstring.append(c);
				}
			}

		}
		if (wasR) {
			retstring.append("\n");
		}
		return retstring.toString();
	}

	

	
}
