/*
 * Builds a tree of .sql scripts for a migration project by rendering StringTemplate templates. It
 * writes a main master file shared by every generator instance, directory-level files such as the
 * role, password-definition, drop-all, report and wrapper scripts, and per-schema files under
 * base/schema such as user, enable, disable, post, master and dropobjects. While subclasses walk
 * the schemas through the abstract hooks, they call the store methods that collect statements in
 * per-schema maps, and the write methods later flush those maps to files. Most loops need
 * setAllSchemaNames called first, which also appends an Emulation schema. Each file-level method
 * swaps m_outputStream to a new file, writes the rendered templates, closes it, and wraps any
 * failure in GenerateException.
 */
package oracle.dbtools.migration.generate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import oracle.dbtools.migration.core.util.MigrationUtils;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public abstract class BaseGeneration {
	
	/**
	 * These are at the file granularity One file for dropping, one for user, one
	 * for post..
	 */
	private HashMap<String, ArrayList<String>> m_SchemaMasterSql = new HashMap<String, ArrayList<String>>();
	/**
	 * Per schema, index 0 holds the drop prompt from generatePromptDropObjectsInSchema and later
	 * entries hold drop statements in the order they were generated; writeDropObjectsInSchemaFile
	 * relies on this layout.
	 */
	private HashMap<String, ArrayList<String>> m_dropObjects = new HashMap<String, ArrayList<String>>();
	/**
	 * Per-schema recompile flag, passed to the post template only for schemas that have an entry
	 * here.
	 */
	private HashMap<String, Boolean> m_isViewObjects = new HashMap<String, Boolean>();
	/**
	 * Per schema, the view names to recompile, in the order they were stored; duplicates are kept.
	 */
	private HashMap<String, ArrayList<String>> m_recompileViews = new HashMap<String, ArrayList<String>>();

	private StringTemplateGroup m_templateGroup;
	protected String m_baseDirectory;
	/**
	 * Current per-file stream; every file-level generate method replaces it, so it only ever
	 * points at the most recently opened file.
	 */
	private GenerationOutputStream m_outputStream;
	private String m_projectName;
	private String m_roleName;
	private String m_currentDirectory;
	private GenerateWorker m_generateWorker;
	/**
	 * Selects how output is split: SINGLE writes into one stream, while OBJECTTYPE and OBJECT
	 * resolve a file per child name through getFileLocation.
	 */
	protected enum GenerationType {
		OBJECTTYPE {
			// Returns parent/childName, creating it when absent; only a newly created file is
			// recorded as the object-type location.
			public File getFileLocation( File parent, String childName ) {
				File toReturn = new File( parent, childName );
				// An existing file is returned as is and only raises the shared exists flag, so
				// the recorded location keeps whatever value an earlier call stored.
				if ( toReturn.exists() && toReturn.isFile() ) {
					setIsFileExists(true);
					return toReturn;
				} else {
					try {
						// If creation fails, the error is only logged and the same File is still
						// returned, without being recorded as the location.
						toReturn.createNewFile();
						setObjectTypeFileLocation(toReturn);
					} catch ( IOException e ) {
						Logger.severe( this.getClass(), e );
					}
				}
				return toReturn;
			}
		},
		OBJECT {
			public File getFileLocation( File parent, String childName ) {
				// Same rules as OBJECTTYPE, except that a new file is recorded as the object
				// location instead.
				File toReturn = new File( parent, childName );
				if ( toReturn.exists() && toReturn.isFile() ) {
					setIsFileExists(true);
					return toReturn;
				} else {
					try {
						toReturn.createNewFile();
						setObjectFileLocation(toReturn);
					} catch ( IOException e ) {
						Logger.severe( this.getClass(), e );
					}
				}
				return toReturn;
			}
		},
		/**
		 * SINGLE keeps the default getFileLocation, so callers get null for it.
		 */
		SINGLE {
		};
		
		public File getFileLocation( File parent, String childName ) {
			return null;
		}
		
		public File getObjectFileLocation() {
			return m_ObjectFile;
		}
		
		public void setObjectFileLocation( File file ) {
			this.m_ObjectFile = file;
		}
		
		public File getObjectTypeFileLocation() {
			return m_ObjectTypeFile;
		}
		
		public void setObjectTypeFileLocation( File file ) {
			this.m_ObjectTypeFile = file;
		}
		
		
		public boolean isFileExists() {
			return m_fileExists;
		}
		
		public void setIsFileExists( boolean fileExists ) {
			this.m_fileExists = fileExists;
		}
		
		
		/**
		 * Enum constants are single JVM-wide instances, so these fields are shared by every
		 * generator using the same constant, and the exists flag stays true until something sets
		 * it back to false.
		 */
		private File m_ObjectFile;
		private File m_ObjectTypeFile;
		private boolean m_fileExists = false;
	}
	
	private GenerationType m_generationType;
	
	/**
	 * Output stream of the main master file, shared by all generators
	 */
	private static GenerationOutputStream m_MainMasterOutputStream = null;
	
	/**
	 * The field is static, so setting it here, including from the constructor, redirects
	 * main-master output for every BaseGeneration instance.
	 */
	protected void setMainMasterOutputStream(GenerationOutputStream outputStream){
		m_MainMasterOutputStream = outputStream;
	}
	protected GenerationOutputStream getMainMasterOutputStream(){
		return m_MainMasterOutputStream;
	}
	
	/**
	 * This method create a random passwd containing #, $, digits and letters.
	 */
	public String getRandomPasswd(){
		// Draws 16 characters from a 64-character alphabet (26 upper, 26 lower, 2 specials, 10
		// digits) with SecureRandom.
		int count = 16;
		String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String lower = upper.toLowerCase(Locale.ROOT);
		String numbers = "0123456789";
		String special = "#$";
		String tt = upper + lower + special + numbers;
		SecureRandom rnd = new SecureRandom();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// nextInt(64) yields 0 to 63, and substring(j, j+1) takes exactly one character at
			// that index.
			int j = rnd.nextInt(tt.length());
			String b = tt.substring( j, j + 1);
			sb.append(b);
		}
		//accept only a password containing a # or $ and ending with a digit followed by a lowercase letter
		if(Pattern.matches(".*(#|\\$).*[0-9][a-z]", sb)){
			return sb.toString();
		} else {
			// A rejected draw is retried by recursion; acceptance is roughly 26/64 × 10/64 × (1 −
			// (62/64)^14) ≈ 0.41 × 0.16 × 0.36 ≈ 2.3%, so about 44 draws are needed on average.
			return getRandomPasswd();
		}
	}

	/**
	 * Header statements template will be added in each schema
	 */
	public void getMasterFileHeaderStatements() {
		// Writes to the current m_outputStream, so a caller must have set it to the intended file
		// first.
		StringTemplate header = getTemplateGroup().getInstanceOf(
				"createHeaderStatements");
		getOutputStream().println(header.toString());
		// endObject closes the logical object in the stream before the template is reset for
		// reuse.
		getOutputStream().endObject();
		header.reset();
	}
	
	
	public void generateLogFileStatement() {
		StringTemplate template = getTemplateGroup().getInstanceOf("createLogFile");
		template.setAttribute("projectName", getProjectName());
		getOutputStream().println(template.toString());
		getOutputStream().endObject();
		template.reset();
	}
	
	
	/**
	 * Creates role in the directory level.
	 * The roles will be granted permissions from all the objects in all schemas
	 * hence they will be created in the migration directory level.
	 *
	 */
	protected boolean generateRolesFile() throws GenerateException{
		try{
			// Writes base/role.sql; when the type is not SINGLE, the main master pulls this file
			// in through addRoleFile instead of creating the role inline.
			setOutputStream(createGenerationOutputStream(getBaseDirectory(),"role",false));
			generateRoles();
			getOutputStream().close();
		}catch(Exception e){
			throw new GenerateException(e);
		}
		return true;
	}
	
	/*
	 * Create a role at the directory level.
	 * The roles will be granted permissions from all the objects in all schemas
	 */
	protected void generateRoles(){
		StringTemplate template = getTemplateGroup().getInstanceOf("createRole");
		template.setAttribute("roleName", getRoleName());
		getOutputStream().println(template.toString());
		getOutputStream().endObject();
		template.reset();		
	}	
	
	
	/**
	 * This private method set roleName which is a variable for the
	 * class.
	 */
	private void setRoleName() {
		// Every whitespace character becomes an underscore; for example project "My Proj" gives
		// "ROLE_My_Proj". This needs the project name set, or replaceAll is called on null.
		String roleName = "ROLE_" + getProjectName().replaceAll("\\s","_");
		//if the length of roleName exceeds the maximum identifier length, we truncate it.
		int identifierLength;
		identifierLength = MigrationUtils.getMaxOracleIdentifierLength();
		
		// When the trimmed name exceeds the limit, it is cut to one character below it; with a
		// limit of 30, a 35-character name becomes 29 characters.
		if(roleName.trim().length() > identifierLength) {
			roleName = roleName.trim().substring(0, identifierLength-1);
		}		
		m_roleName = roleName;
	}
	
	/**
	 * This getter method gets roleName which is a variable for the class.
	 */
	private String getRoleName(){
		// Computed lazily on first use and then cached, so a later change to the project name does
		// not change the role name.
		if(m_roleName == null){
			setRoleName();
		}
		return m_roleName;
	}
	
	protected boolean generatePasswordDefinitionSqlFile () throws GenerateException{
		try{
			setOutputStream(createGenerationOutputStream(getBaseDirectory(), "passworddefinition",false));
			StringTemplate temp = getTemplateGroup().getInstanceOf("blindDump");
			// Header text comes from the Messages bundle through the blindDump template, which
			// renders the given text.
			temp.setAttribute("text",Messages.getString("PasswordDefinitionHeader"));
			getOutputStream().println(temp.toString());
			temp.reset();
			// One passwordDefinitionSql block per schema, Emulation included, all in
			// base/passworddefinition.sql with a single endObject at the end.
			for(int i=0;i<m_allSchemaNames.size();i++){
				temp = getTemplateGroup().getInstanceOf("passwordDefinitionSql");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				getOutputStream().println(temp.toString());
				temp.reset();			
			}
			getOutputStream().endObject();
			temp.reset();
			getOutputStream().close();
			return true;
		}catch(Exception e){
			throw new GenerateException(e);
		}		
	}
	
	/**
	 * Started writing the main master file in write
	 */
	public void startWritingMainMasterFile() {
		// Writes the opening of the shared main master in a fixed order: header, log spooling,
		// password definition, then the role. This requires the worker's main master stream, the
		// project name and the generation type to be set first.
		StringTemplate template;

		// write Header statements
		template = getTemplateGroup().getInstanceOf("createHeaderStatements");
		getMainMasterOutputStream().println(template.toString());

		// write log spooling
		template = getTemplateGroup().getInstanceOf("createLogFile");
		template.setAttribute("projectName", getProjectName());
		getMainMasterOutputStream().println(template.toString());
		template.reset();
		
		/*
		 * If the user is lauching the online migriton wizard, the user knows the passwd
		 * otherwhise the user will have to change the content and uncomment
		 */

		if(getGenerateWorker().getOnlineGenerationMode()){
			// In online mode the commented password-definition variant is written;
			// editMainMasterFile later strips the "--" prefix from lines mentioning
			// passworddefinition.
			StringTemplate temp = getTemplateGroup().getInstanceOf("addCommentedPasswordDefinition");
			getMainMasterOutputStream().println(temp.toString());
			temp.reset();
		} else {
			// Offline mode writes the uncommented password-definition entry.
			StringTemplate temp = getTemplateGroup().getInstanceOf("addPasswordDefinition");
			getMainMasterOutputStream().println(temp.toString());
			temp.reset();
		}
		
		//Roles are created at the directory level hence need to write only for single level
		StringTemplate temp;
		// Requires a generation type to be set, since equals is called on it; SINGLE inlines the
		// CREATE ROLE, and any other type references the separate role file.
		if(getGenerationType().equals(GenerationType.SINGLE)){
			temp = getTemplateGroup().getInstanceOf("createRole");
			temp.setAttribute("roleName", getRoleName());
			getMainMasterOutputStream().println(temp.toString());
		} else {
			temp = getTemplateGroup().getInstanceOf("addRoleFile");
			getMainMasterOutputStream().println(temp.toString());
		}
		temp.reset();
		
	}
	
	/**
	 * Ending the Main master file in write
	 */
	public void endWritingMainMasterFile() {

		// Stop Spooling
		StringTemplate template = getTemplateGroup().getInstanceOf("setSpoolOff");
		// Ends spooling, then appends the disconnect text and closes the shared static stream. It
		// is meant to run once, after every generator has written its main-master entries.
		getMainMasterOutputStream().println(template.toString());
		getMainMasterOutputStream().println(generateDisconnectSql(true));
		getMainMasterOutputStream().close();
	}
	

	protected void generateDropAllSchemasFile() throws GenerateException{
		try{
			// A single directory-level file, base/dropallschemas.sql, holds one dropAllSchemas
			// block per schema, Emulation included.
			setOutputStream(createGenerationOutputStream(getBaseDirectory(),"dropallschemas",false));
			for(int i=0;i<m_allSchemaNames.size();i++){
				StringTemplate temp = getTemplateGroup().getInstanceOf("dropAllSchemas");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				getOutputStream().println(temp.toString());
				temp.reset();
			}
			getOutputStream().endObject();
			getOutputStream().close();
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateReportAllStatusFileinMain() throws GenerateException{
		try{
			// The directory-level report script renders one reportAllStatusMain block per schema,
			// with File.separator passed in so the paths match the platform.
			setOutputStream(createGenerationOutputStream(getBaseDirectory(),"reportallstatus",false));
			for(int i=0;i<m_allSchemaNames.size();i++){
				StringTemplate temp = getTemplateGroup().getInstanceOf("reportAllStatusMain");			
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				temp.setAttribute("separator", File.separator);
				getOutputStream().println(temp.toString());
				temp.reset();
			}
			getOutputStream().endObject();
			getOutputStream().close();
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateWrapperFile() throws GenerateException{
		try{
			
			//skip the generation of wrapper files if the genertion mode is offline.
			boolean isOnline = getGenerateWorker().getOnlineGenerationMode();
			// Offline runs produce no wrapper file at all.
			if(!isOnline){
				return;
			}
			
			// The name ".wrapper" yields base/.wrapper.sql, and passing isOnline=true makes
			// createGenerationOutputStream register this file with the worker.
			setOutputStream(createGenerationOutputStream(getBaseDirectory(),".wrapper",isOnline));
			for(int i=0;i<m_allSchemaNames.size();i++){
				String schemaName = m_allSchemaNames.get(i);
				StringTemplate temp = getTemplateGroup().getInstanceOf("wrapper");
				temp.setAttribute("schemaName", schemaName);
				// Each schema gets a fresh random password wrapped in double quotes.
				String passwd = getRandomPasswd();
				passwd = (String)doubleQuote(passwd);
				temp.setAttribute("password",passwd);
				getOutputStream().println(temp.toString());
				temp.reset();			
			}
			StringTemplate temp = getTemplateGroup().getInstanceOf("wrapper_master");
			// After the per-schema blocks, one wrapper_master block pointing at the base directory
			// closes the file.
			temp.setAttribute("dir_path",getBaseDirectory());
			temp.setAttribute("separator", File.separator);
			getOutputStream().println(temp.toString());
			temp.reset();				

			getOutputStream().endObject();
			getOutputStream().close();
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	private Object doubleQuote(String passwd) {
		// Leaves a value that already starts with a quote unchanged and otherwise wraps it; for
		// example abc becomes "abc". Passwords from getRandomPasswd never start with a quote, so
		// they are always wrapped.
		if(passwd.startsWith("\"")){
			return passwd;
		} else {
			return "\"" + passwd + "\"";
		}
	}
	
	protected void generatePostFile()  throws GenerateException {
		try {
			for ( int i = 0; i < m_allSchemaNames.size(); i++ ) {
				String filePath = getBaseDirectory() + File.separator + m_allSchemaNames.get( i );
				// The stream is opened as base/schema/post.sql, and the sibling post subdirectory
				// is created next for the scripts that run from it.
				setOutputStream( createGenerationOutputStream( filePath,"post", false ) );
				createDirectory(filePath,"post");
				StringTemplate temp = getTemplateGroup().getInstanceOf("post");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				// The password attribute is the literal text schema_password, not a real password;
				// for example HR gives HR_password.
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				temp.setAttribute("currentDir", m_allSchemaNames.get(i) + File.separator + "post");
				temp.setAttribute("separator", File.separator);
				// The lookup is by exact, case-sensitive schema name; schemas without a flag leave
				// recompileFlag unset in the template.
				if(m_isViewObjects.containsKey(m_allSchemaNames.get(i))){
					temp.setAttribute("recompileFlag", m_isViewObjects.get(m_allSchemaNames.get(i)));
				}				
				getOutputStream().println( temp.toString() );
				temp.reset();			
				getOutputStream().endObject();
				getOutputStream().close();
			}
		} catch (Exception e) {
			throw new GenerateException(e);
		}
	}
	
	protected void generateUserFile() throws GenerateException{
		try{
			for(int i = 0; i < m_allSchemaNames.size();i++){
				// Each schema gets its own base/schema/user.sql; the stream is closed at the end
				// of every iteration before the next one is opened.
				setOutputStream(createGenerationOutputStream(getBaseDirectory() + File.separator + m_allSchemaNames.get(i),"user",false));
				StringTemplate temp = null;
				// The 12c user template is chosen when the migration preferences target 12c,
				// otherwise the plain user template.
				if (MigrationConfig.getInstance (Preferences.getPreferences()).getTarget12c()){
					temp = getTemplateGroup().getInstanceOf("user12c");
				} else {
					temp = getTemplateGroup().getInstanceOf("user");
				}
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				getOutputStream().println(temp.toString());
				temp.reset();			
				getOutputStream().endObject();
				getOutputStream().close();			
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}

	
	protected void generateEnableFile() throws GenerateException {
		try {
			for ( int i = 0; i < m_allSchemaNames.size(); i++ ) {
				// Same per-schema pattern as the user file, using the enable template;
				// generateDisableFile mirrors it with the disable template.
				setOutputStream( createGenerationOutputStream( getBaseDirectory() + File.separator + m_allSchemaNames.get( i ), "enable", false ) );
				StringTemplate temp = getTemplateGroup().getInstanceOf("enable");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				getOutputStream().println(temp.toString());
				temp.reset();
				getOutputStream().endObject();
				getOutputStream().close();
			}
		} catch ( Exception e ) {
			throw new GenerateException(e);
		}
	}
	
	protected void generateDisableFile() throws GenerateException {
		try {
			for ( int i = 0; i < m_allSchemaNames.size(); i++ ) {
				setOutputStream( createGenerationOutputStream( getBaseDirectory() + File.separator + m_allSchemaNames.get( i ), "disable", false ) );
				StringTemplate temp = getTemplateGroup().getInstanceOf("disable");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				getOutputStream().println(temp.toString());
				temp.reset();
				getOutputStream().endObject();
				getOutputStream().close();
			}
		} catch ( Exception e ) {
			throw new GenerateException(e);
		}
	}	
	
	protected void generateDropObjectTypeFile() throws GenerateException{
		try{
			for(int i = 0; i < m_allSchemaNames.size();i++){
				// Writes base/schema/dropobjecttypes.sql from a template that takes no attributes,
				// so every schema gets the same text.
				setOutputStream(createGenerationOutputStream(getBaseDirectory() + File.separator + m_allSchemaNames.get(i), "dropobjecttypes" , false));
				StringTemplate temp = getTemplateGroup().getInstanceOf("dropObjectTypes");
				getOutputStream().println(temp.toString());
				temp.reset();			
				getOutputStream().endObject();
				getOutputStream().close();
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateReportInvalidStatusFile() throws GenerateException{
		try{
			for(int i = 0; i<m_allSchemaNames.size();i++){								
				setOutputStream(createGenerationOutputStream(getBaseDirectory()+File.separator+m_allSchemaNames.get(i),"reportinvalidstatus", false));
				StringTemplate temp = getTemplateGroup().getInstanceOf("reportInvalidStatus");
				// The schema name is upper-cased for the template, while the password placeholder
				// keeps the original case, for example HR_password from hr → HR? No: from "hr" it
				// renders schemaName HR and password hr_password.
				temp.setAttribute("schemaName", m_allSchemaNames.get(i).toUpperCase());
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				getOutputStream().println(temp.toString());
				temp.reset();
				getOutputStream().endObject();
				getOutputStream().close();
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateReportAllStatusFile() throws GenerateException{
		try{
			for(int i = 0; i<m_allSchemaNames.size();i++){								
				setOutputStream(createGenerationOutputStream(getBaseDirectory()+File.separator+m_allSchemaNames.get(i),"reportallstatus", false));
				StringTemplate temp = getTemplateGroup().getInstanceOf("reportAllStatus");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i).toUpperCase());
				temp.setAttribute("password", m_allSchemaNames.get(i) + "_password");
				getOutputStream().println(temp.toString());
				temp.reset();
				getOutputStream().endObject();
				getOutputStream().close();
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	
	/**
	 * This method will make an user entry in the main master file of the current
	 * output directory
	 * 
	 * @param schema		schemaName
	 */
	protected void generateUserEntryInMainMaster(String schema){
		// Appends to the shared main master rather than to m_outputStream.
		StringTemplate temp = getTemplateGroup().getInstanceOf("createMasterUser");
		temp.setAttribute("schemaName", schema);
		temp.setAttribute("separator", File.separator);
		getMainMasterOutputStream().println(temp.toString());
		temp.reset();
	}
	
	/**
	 * This method will make an entry of the schema master file in the main master file
	 * 
	 * @param schema		schemaName
	 */
	protected void generateMasterEntryInMainMaster(String schema){
		// References the schema's master script from the main master; writeSchemaMasterFile
		// produces that file.
		StringTemplate temp = getTemplateGroup().getInstanceOf("createSchemaMaster");
		temp.setAttribute("schemaName", schema);
		temp.setAttribute("separator", File.separator);
		getMainMasterOutputStream().println(temp.toString());
		temp.reset();		
	}
	
	/**
	 * This method will make an entry of the foreign key scripts of the schema in the main master file
	 */
	protected void generateForignKeyEntryInMainMaster(String schema) {
		StringTemplate temp = getTemplateGroup().getInstanceOf("createForeignKeyMaster");
		temp.setAttribute("schemaName",schema );
		temp.setAttribute("separator", File.separator);
		getMainMasterOutputStream().println(temp.toString());
		temp.reset();		
	}
	
	/**
	 * This method will enter the post scripts of all schemas in the main master file
	 */
	protected void generatePostEntryInMainMaster() {
		// Emits one post entry per schema, Emulation included, in list order.
		for (int i = 0; i < m_allSchemaNames.size(); i++) {
			StringTemplate temp = getTemplateGroup().getInstanceOf("createPostMaster");
			temp.setAttribute("schemaName", m_allSchemaNames.get(i));
			temp.setAttribute("separator", File.separator);
			getMainMasterOutputStream().println(temp.toString());
			temp.reset();
		}
	}
	
	protected void generateConnectionInSchemaMaster(String schemaName)  {
		
		//Generate the alter session command and store it in a list
		StringTemplate temp = getTemplateGroup().getInstanceOf("alterSessionSetCurrentSchema");
		temp.setAttribute("schemaName", schemaName);
		
		//store this template in an arraylist
		ArrayList<String> stringsToAdd = new ArrayList<String>();
		// Starts a new list for the schema with the alter-session statement first; calling it
		// again for the same schema replaces the list and discards any entries already added.
		stringsToAdd.add(temp.toString());
		
		//Add this template for an schemaName 
		m_SchemaMasterSql.put(schemaName,stringsToAdd );
		temp.reset();
	}
	
	
	protected void generatePromptDropObjectsInSchema(String schemaName){
		StringTemplate temp = getTemplateGroup().getInstanceOf("dropObjectsPrompt");
		temp.setAttribute("schemaName", schemaName);
		
		//store this template in an arraylist
		ArrayList<String> stringsToAdd = new ArrayList<String>();
		// Creates or replaces the schema's drop list with the prompt at index 0; this must run
		// before generateDropObjectsInSchema, which appends to the list and would otherwise find
		// none.
		stringsToAdd.add(temp.toString());

		//Add this template for an schemaName 
		m_dropObjects.put(schemaName,stringsToAdd);
		temp.reset();
				
	}
	
	protected void setRecompileViewsFlag(String schemaName, boolean recompile){
		// A later call for the same schema overwrites the earlier flag.
		m_isViewObjects.put( schemaName, new Boolean(recompile) );
	}
	
	/**
	 * This method will store all the views for the current schema
	 * @param schemaName
	 * @param viewName
	 */
	protected void storeRecompileViews(String schemaName,String viewName){
		//store this viewName in an arraylist
		ArrayList<String> stringsToAdd = new ArrayList<String>();
		stringsToAdd.add(viewName);
		
		// The first view for a schema creates its list, and later views append to it.
		if(null==(m_recompileViews.get(schemaName))){			
			m_recompileViews.put(schemaName,stringsToAdd);			
		} else {
			m_recompileViews.get( schemaName ).add( viewName );
		}
	}
	/**
	 * This method will store the drop statement for an object of the current schema, written later to dropobjects.sql.
	 * @param schemaName
	 * @param objectType
	 * @param objectName
	 */
	protected void generateDropObjectsInSchema(String schemaName, String objectType, String objectName){
		StringTemplate temp;
		// The match is exact and case-sensitive, so only "TABLE" uses the table-specific drop
		// template; every other type, including "table", uses the generic one with the type filled
		// in.
		if("TABLE".equals(objectType)){
			temp = getTemplateGroup().getInstanceOf("dropTableObject");
			temp.setAttribute("objectName", objectName);
		} else{
			temp = getTemplateGroup().getInstanceOf("dropObject");
			temp.setAttribute("objectType", objectType);
			temp.setAttribute("objectName", objectName);
		}
		 // Requires generatePromptDropObjectsInSchema to have run for this schema, so that the
		 // list exists and its first entry is the prompt.
		 m_dropObjects.get(schemaName).add(temp.toString());		
		temp.reset();
	}
	
	protected void writeDropObjectsInSchemaFile() throws GenerateException{	
		try {
			// Only schemas that received a drop prompt get a dropobjects.sql; HashMap order
			// decides which file is written first, but each file's content is independent of that
			// order.
			for( String key: m_dropObjects.keySet() ) {
				GenerationOutputStream gos = createGenerationOutputStream( getBaseDirectory() + File.separator + key, "dropobjects", false );
				
				ArrayList<String> value = m_dropObjects.get(key);	
				
				// Index 0 is always the prompt stored by generatePromptDropObjectsInSchema.
				String viewPromt = value.get(0);
				
				gos.println( viewPromt );
				
				//after the prompt, write the drop statements in reverse order of their generation
				for( int i = (value.size() - 1); i > 0; i -- ) {
					gos.println(value.get(i));
				}
				
				gos.close();
			}
		}catch (Exception e){
			throw new GenerateException(e);
		}
	
	}
	
	/**
	 * This method will generate rebuild.sql in the post directory of each schema.
	 */
	protected void generateRebuildSqlFile() throws GenerateException{
		try{
			for(int i=0;i<m_allSchemaNames.size();i++){
				// Writes rebuild.sql into base/schema/post for every schema, and
				// createGenerationOutputStream creates that directory if it is missing.
				GenerationOutputStream currentOS = createGenerationOutputStream(getBaseDirectory() + File.separator + m_allSchemaNames.get(i) + File.separator + "post","rebuild",false);
				StringTemplate temp = getTemplateGroup().getInstanceOf("rebuildSql");
				temp.setAttribute("schemaName", m_allSchemaNames.get(i));
				currentOS.println(temp.toString());
				temp.reset();			
				currentOS.endObject();
				currentOS.close();
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateRecompileViewsSqlFile() throws GenerateException{
		try{
			// Only schemas with at least one stored view get a recompileviews.sql, with one
			// recompileViewsSql block per view in stored order.
			for (String key : m_recompileViews.keySet()) {
			    GenerationOutputStream currentOS = createGenerationOutputStream(getBaseDirectory() + File.separator + key + File.separator + "post","recompileviews",false);
				ArrayList<String> value = m_recompileViews.get(key);			
				for(int i=0;i<value.size();i++){
					StringTemplate temp = getTemplateGroup().getInstanceOf("recompileViewsSql");
					temp.setAttribute("viewName", value.get(i));
					currentOS.println(temp.toString());			
					temp.reset();	
				}
				currentOS.endObject();
				currentOS.close();				
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	protected void generateObjectTypesInSchemaMaster(String schemaName,String objectType) {
		StringTemplate temp = getTemplateGroup().getInstanceOf("createObjectTypeMasterConnection");
		temp.setAttribute("schemaName", schemaName);		
		temp.setAttribute("objectType", objectType);		
		// Requires generateConnectionInSchemaMaster to have run for this schema, so that the list
		// exists and begins with the alter-session statement.
		m_SchemaMasterSql.get(schemaName).add(temp.toString());
		temp.reset();
	}
	
	protected void writeSchemaMasterFile() throws GenerateException{
		try{
			// Writes each collected statement in insertion order into base/schema/master.sql, then
			// appends setDefineOn and disconnect.
			for( String key : m_SchemaMasterSql.keySet() ) {
			    GenerationOutputStream currentOS = createGenerationOutputStream(getBaseDirectory() + File.separator + key,"master",false);
				ArrayList<String> value = m_SchemaMasterSql.get(key);				
				for(int i=0;i<value.size();i++){
					currentOS.println(value.get(i));
				}
				StringTemplate temp = getTemplateGroup().getInstanceOf("setDefineOn");
				currentOS.println(temp.toString());
				temp = getTemplateGroup().getInstanceOf("disconnect");
				currentOS.println(temp.toString());
				currentOS.close();		
			}
		}catch (Exception e){
			throw new GenerateException(e);
		}
	}
	
	
	
	
	/**
	 * This method will print a starting message before you start
	 * printing all objectTypes/objects
	 * 
	 * @param schemaName		Name of the schema
	 * @param objectType		Name of the Object type i.e tables
	 */
	protected String generateStartPromptInObjectTypes(String schemaName,String objectType) {
		// Returns the rendered text instead of writing it, so the caller decides which stream
		// receives it; the object type is lower-cased, for example TABLES becomes tables.
		StringTemplate temp = getTemplateGroup().getInstanceOf("createStartPromptForObjectTypes");
		temp.setAttribute("schemaName", schemaName);
		temp.setAttribute("objectType", objectType.toLowerCase());
		temp.setAttribute("separator", File.separator);
		return temp.toString();
		
	}
	/**
	 * This method will print a string to connect to a sepecific schema
	 * 
	 * @param schemaName		Name of the schema
	 */
	protected String generateConnectString(String schemaName) {
		StringTemplate temp = getTemplateGroup().getInstanceOf("createConnectStringConnection");
		temp.setAttribute("schemaName", schemaName);
		return temp.toString();
	}
	
	/**
	 * This method will call all the objectTypes/objects available
	 * 
	 * @param schemaName		Name of the schema
	 * @param objectType		Name of the Object type i.e tables
	 * @param objectName		Name of the Object to be printed
	 */
	protected String generateObjectsInObjectTypes(String schemaName,String objectType,String objectName) {
		// Also returns text only; lower-casing the type keeps the rendered references consistent
		// with the start and end prompts.
		StringTemplate temp = getTemplateGroup().getInstanceOf("createObjectTypes");
		temp.setAttribute("schemaName",schemaName);		
		temp.setAttribute("objectType",objectType.toLowerCase());
		temp.setAttribute("objectName",objectName);
		temp.setAttribute("separator", File.separator);
		return temp.toString();
	}
	
	/**
	 * This method will print the message to show that the current objectType 
	 * is completly processed.
	 * 
	 * @param schemaName		Name of the schema
	 * @param objectType		Name of the Object type i.e tables
	 */
	protected String generateEndPromptInObjectTypes(String schemaName,String objectType) {
		StringTemplate temp = getTemplateGroup().getInstanceOf("createEndPromptForObjectTypes");
		temp.setAttribute("schemaName", schemaName);
		temp.setAttribute("objectType", objectType.toLowerCase());		
		temp.setAttribute("separator", File.separator);
		return temp.toString();
	}
	
	protected String generateGrantAllRoleToObjects(String objectName,String schemaName){
		StringTemplate temp = getTemplateGroup().getInstanceOf("addAllRoleToObjects");
		temp.setAttribute("objectName",objectName);
		// StringTemplate turns repeated setAttribute calls on the same name into a multi-valued
		// attribute, so targetName collects the role first and then every other schema.
		temp.setAttribute("targetName",getRoleName());
		// Skips EMULATION and the owning schema, both case-insensitively; for example with schemas
		// [HR, SALES, Emulation] and owner HR, the targets are the role and SALES. This needs
		// setAllSchemaNames to have run.
		for(String tmp: getAllSchemaNames()){
			if(!tmp.equalsIgnoreCase("EMULATION") && !tmp.equalsIgnoreCase(schemaName)){
				temp.setAttribute("targetName",tmp);
			}
		}
		return temp.toString();
	}
	
	protected String generateGrantExecuteOnUtilsPkgToAllSchemas(String objectName){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<m_allSchemaNames.size();i++){
			// Concatenates one grant per schema except Emulation, with the owning schema included;
			// the result is empty when Emulation is the only schema.
			if(!m_allSchemaNames.get(i).equalsIgnoreCase("Emulation")){
				StringTemplate temp = getTemplateGroup().getInstanceOf("grantExecuteOnUtilsToSchemas");
				temp.setAttribute("packageName",objectName);
				temp.setAttribute("schemaName",m_allSchemaNames.get(i));
				sb.append(temp.toString());
				temp.reset();
			}
		}
		return sb.toString();
	}
	
	
	protected String createSynonymOnUtilsPkg(String objectName, String schemaName){
		StringTemplate temp = getTemplateGroup().getInstanceOf("createSynonymOnUtilsToSchemas");
		temp.setAttribute("packageName", objectName);
		temp.setAttribute("schemaName", schemaName);
		return temp.toString();
	}
	
	/**
	 * This method returns the String to disconnect from the previous database/schema;
	 * currently it is always empty
	 * 
	 * @param type		Type of disconnection
	 */
	protected String generateDisconnectSql(boolean type) {
		
		// The boolean parameter is not read.
		String toReturn = "";
		return toReturn;
	}

	public BaseGeneration(GenerateWorker generateWorker){
		m_generateWorker = generateWorker;
		// Both come from the worker; because the main master stream is static, every new instance
		// resets it for all instances.
		setTemplateGroup(m_generateWorker.getTemplateGroup());
		setMainMasterOutputStream(generateWorker.getOutputMainMasterStream());
	}
	
	public String getBaseDirectory(){
		return m_baseDirectory;
	}
	
	public void setBaseDirectory(String baseDirectory){
		this.m_baseDirectory = baseDirectory;
	}
	
	public String getProjectName(){
		return m_projectName;
	}
	public void setProjectName(String projectName){
		this.m_projectName = projectName;
	}

	private ArrayList<String> m_allSchemaNames;
	
	public void setAllSchemaNames() {
		this.m_allSchemaNames = getGenerateWorker().getAllSchemaNames();
		// Appends Emulation to the list obtained from the worker, so every per-schema loop also
		// produces Emulation files and scripts.
		m_allSchemaNames.add("Emulation");
	}
	
	public ArrayList<String> getAllSchemaNames() {
		return this.m_allSchemaNames;
	}
	
	protected void createDirectory(String currentDir,String name) throws GenerateException{
		try{
			File base = new File(currentDir,name);
			// mkdir creates only the last level and returns false, without an exception, when the
			// directory already exists, so repeat calls have no effect.
			base.mkdir();
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}	
	
	protected void createSchemaDirectories() throws GenerateException{
		try{
			// Creates one directory per schema under the base directory; mkdir needs the base
			// directory to exist already.
			for(int i=0;i<m_allSchemaNames.size();i++){
				File schema = new File(getBaseDirectory(),m_allSchemaNames.get(i));
				schema.mkdir();
			}
		}catch(Exception e){
			throw new GenerateException(e);
		}
	}
	
	public String generateCreatePrompt(String type,String name, String tertiaryText){
		// Joins the three parts with single spaces; for example ("TABLE", "EMP", "created") gives
		// "TABLE EMP created".
		return type + " " + name + " " + tertiaryText;
	}
	
	protected StringTemplateGroup getTemplateGroup() {
		return m_templateGroup;
	}
	protected void setTemplateGroup(StringTemplateGroup group) {
		this.m_templateGroup = group;
	}
	
	protected GenerateWorker getGenerateWorker(){
		return m_generateWorker;
	}
	
	protected GenerationOutputStream getOutputStream(){
		return m_outputStream;
	}
	
	protected void setOutputStream(GenerationOutputStream outputStream){
		this.m_outputStream = outputStream;
	}
	
	/**
	 * Subclass hooks: startGeneration and endGeneration bracket a run, and the file-writing hooks
	 * receive the GenerationType that tells single-file output apart from per-object-type and
	 * per-object files.
	 */
	protected abstract boolean startGeneration() throws GenerateException;
	protected abstract boolean setGenerationOutputStream(GenerationType type, String name);
	
	protected abstract boolean startFileWriting(String currentDir, String currentType, String primaryText, GenerationType type);
	protected abstract void endFileWriting(GenerationType type);
	protected abstract void endFileWriting(GenerationType type, boolean reset);

	//ProcessFileWriting writes to the current opened file
	protected abstract void processFileWriting(String text, BaseGeneration.GenerationType type) ;
	protected abstract boolean endGeneration() throws GenerateException;
	
	/**
	 * Opens filePath/fileName.sql for writing, truncating any existing file; for example
	 * ("base/HR", "user") opens base/HR/user.sql.
	 */
	protected GenerationOutputStream createGenerationOutputStream( String filePath , String fileName, boolean isOnline ) throws Exception{
		try {
			File base = new File( filePath );
			// mkdirs creates every missing parent, so callers can target nested paths such as
			// schema/post without creating them first.
			if( !base.exists() )
				base.mkdirs();
				
			String path = filePath + File.separator + fileName;
			File file = new File( path + ".sql" );
			
			// Only online wrapper generation registers its file with the worker.
			if(isOnline) {
				getGenerateWorker().setOnlineGenerationFile(file);
			}
			
			GenerationOutputStream os = null;
			// Uses the IDE encoding when one is set, otherwise the platform default; masterCharset
			// resolves the same way, so the master file is read back in the encoding it was
			// written in.
			String encoding = Ide.getEnvironOptions().getEncoding();
			if( encoding == null ) {
				os = new SimpleGenerationOutputStream( new PrintStream( file ) );					
			} else {
				os = new SimpleGenerationOutputStream( new PrintStream( file, encoding ) );
			}
			return os;
		} catch( FileNotFoundException e ) {
			throw new GenerateException(e);
		} catch ( Exception e ) {
			throw new GenerateException(e);
		}
		
	}
	
	/**
	 * Uncomments the passworddefinition line of the main master file by rewriting it
	 * through a temporary file.
	 * 
	 * @throws Exception
	 */
	public void editMainMasterFile() throws Exception {
		BufferedReader br = null;
		try {
			// Rewrites base/master.sql through a temporary file in the default temp directory,
			// because the file cannot be read and overwritten in place.
			String path = getBaseDirectory() + File.separator + "master.sql";
			File file = new File(path);
			br = new BufferedReader(new FileReader(file, masterCharset()));
			File tempFile = File.createTempFile("master", ".sql", null);
			BufferedWriter out = new BufferedWriter(new FileWriter(tempFile, masterCharset()));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Only lines that start with "--" and mention passworddefinition are changed;
				// every other line is copied unchanged, with its ending normalised to "\n".
				if (line.contains("passworddefinition")
						&& line.startsWith("--")) {
					// Keeps the text from the first "@" onward; for example "--
					// @passworddefinition.sql" becomes "@passworddefinition.sql". A matching line
					// with no "@" makes substring throw, which ends up as a GenerateException.
					line = line.substring(line.indexOf("@"), line.length());
				}
				out.write(line + "\n");
			}
			// The original is deleted and the temporary file is closed before its content is
			// copied back to the original path by moveFile.
			if (br != null) {
				br.close();
				file.delete();
				out.close();
				moveFile(tempFile.getCanonicalPath(), path);
			}
		} catch (FileNotFoundException fnfe) {
			throw new GenerateException(fnfe);
		} catch (Exception e) {
			throw new GenerateException(e);
		}
	}
	
	/** The IDE's encoding, which the master file was written in (else the platform's). */
	private static java.nio.charset.Charset masterCharset() {
		String encoding = Ide.getEnvironOptions().getEncoding();
		return encoding == null ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(encoding);
	}

	/**
	 * Copies line by line in the master charset and then deletes the source, so the end result is
	 * a move, with line endings normalised to "\n".
	 */
	private void moveFile(String oldPath, String newPath) throws GenerateException {
		try {
			File file = new File(oldPath);
			BufferedReader br = new BufferedReader(new FileReader(file, masterCharset()));

			File newFile = new File(newPath);
			BufferedWriter out = new BufferedWriter(new FileWriter(newFile, masterCharset()));

			String line = null;
			while ((line = br.readLine()) != null) {
				out.write(line + "\n");
			}

			if (br != null) {
				br.close();
				file.delete();
				out.close();
			}
		} catch (FileNotFoundException fex) {
			throw new GenerateException(fex);
		} catch (Exception ex) {
			throw new GenerateException(ex);
		}
	}
	
	public GenerationType getGenerationType() {
		return m_generationType;
	}
	public void setGenerationType(GenerationType type) {
		this.m_generationType = type;
	}
	
	private File getDirectory() {
		return getOutputDir();
	}
	
	/**
	 * Three stream slots held for subclasses, independent of m_outputStream and of the shared main
	 * master.
	 */
	private GenerationOutputStream m_outputStreamForMaster;
	protected GenerationOutputStream getGenerationOutputStreamForMaster() {
		return m_outputStreamForMaster;
	}
	protected void setGenerationOutputStreamForMaster(GenerationOutputStream outputStream) throws FileNotFoundException, UnsupportedEncodingException {
		m_outputStreamForMaster = outputStream;
	}

	private GenerationOutputStream m_outputStreamForObjectTypes;
	protected GenerationOutputStream getGenerationOutputStreamForObjectTypes() {
		return m_outputStreamForObjectTypes;
	}
	protected void setGenerationOutputStreamForObjectTypes(GenerationOutputStream outputStream) throws FileNotFoundException, UnsupportedEncodingException{
		m_outputStreamForObjectTypes = outputStream;
	}
	
	private GenerationOutputStream m_outputStreamForObjects;
	protected GenerationOutputStream getGenerationOutputStreamForObjects() {
		return m_outputStreamForObjects;
	}
	protected void setGenerationOutputStreamForObjects(GenerationOutputStream outputStream) throws FileNotFoundException, UnsupportedEncodingException {
		m_outputStreamForObjects = outputStream;
	}

	private File m_outputDir;

	public File getOutputDir() {
		return m_outputDir;
	}

	public void setOutputDir(String dir) {
		// Missing directories, parents included, are created immediately when the output directory
		// is set.
		m_outputDir = new File(dir);

		if (!m_outputDir.exists()) {
			m_outputDir.mkdirs();
		}
	}
}
