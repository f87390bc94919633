/*
 * Runs a complete quick migration from the command line. The constructor parses the qm options
 * into a QMDetails holder, which also writes shared migration preferences, and attaches a file log
 * handler at the output path. executeImpl then turns those options into a Properties map through
 * getProperties and hands it to a FullMigrateTask, which runs synchronously on the calling thread.
 * QMDetails supplies defaults where an option is missing. Its capture mode depends on whether an
 * ocp path was given, and it decides whether a source connection or an offline capture file drives
 * plugin lookup and database listing. Task failures are logged and rethrown as CMDLineError.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.logging.MigrationFileHandler;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.migration.workbench.core.preferences.ConfigurationData;
import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizard;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.config.Preferences;

/**
 * This class represents the QuickMigrate command in the migrate command
 * line UI
 */
public class QMCmd extends MigrationCmd {
	/** The name of this command */
	public static final String CMDNAME = "qm";

	/**
	 * Built once in the constructor and read by getProperties; it holds the parsed options and
	 * computes some defaults on demand.
	 */
	private QMDetails m_qmDetails = null;

	/**
	 * Constructor
	 * 
	 * @param cmdDetails - parsed information relating to the command
	 * @param outputHandler - the output handler for the created <code>MigrationCmd</code>
	 * @param showHelp - true if help should be output when this command is output
	 */
	public QMCmd(MigrationDetails cmdDetails, CMDOut outputHandler, boolean showHelp) {
		super(QMCmd.CMDNAME, cmdDetails, outputHandler, showHelp);
		m_qmDetails=new QMDetails(cmdDetails);
		// set the logger handler
		Logger logger = Logger
				.getLogger("oracle.dbtools.migration.workbench.core.MigrationLogResourceBundle");
		try {

			// The handler writes to the output option's path. If it cannot be created, the stack
			// trace is printed and the command is still built without file logging.
			MigrationFileHandler mfh = new MigrationFileHandler(m_qmDetails.getOutputPath());
			logger.addHandler(mfh);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	@Override
	protected void executeImpl() throws CMDLineError {
		int contextId = 126;
		// Points the thread's context class loader at this class's loader, so code that loads
		// classes through the context loader during the task resolves them from here.
		Thread.currentThread().setContextClassLoader(QMCmd.class.getClassLoader());
		MigrationCmdRunner.setupSQLDeveloper();
		// Built after the environment setup call, since getProperties queries Connections and
		// plugins through MigrationAddin.
		Properties props = getProperties();

		FullMigrateTask fmt=new FullMigrateTask(contextId, props);
		try {
			// The task result is cast to Boolean, and any exception it throws is logged below
			// and rethrown as a CMDLineError.
			Boolean success = fmt.call();
			System.out.println("sucess:"+ success.toString());
		} catch (Exception e) {
			MigrationLogUtil.logThrowable(e.getLocalizedMessage(),
					oracle.dbtools.migration.workbench.core.ui.quickmigrate.Messages.getString("QMSummary.13"), e);
			throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
		}		
	}
	
	
	/**
	 * Maps each QMDetails value to a key for FullMigrateTask. CAPT_SRCCONN is put only in Online
	 * mode and CAPT_OCPPATH only when an ocp path exists. The object group list is fixed to
	 * ALL_OBJECTS, and both collections are wrapped unmodifiable, so any attempt to change them
	 * throws.
	 */
	private Properties getProperties(){
		Properties props = new Properties();
		props.put("PROJ_NAME",getQMDetails().getProjectName());
		props.put("CAPT_ENCODING", getQMDetails().getEncoding());
		if(getQMDetails().getCaptureMode()=="Online"){
			props.put("CAPT_SRCCONN",getQMDetails().getSourceConnIdentifier());
		}
		props.put("GEN_DROP_ENABLED",getQMDetails().isGenDropEnabled());
		props.put("PROJ_DESC",getQMDetails().getProjectDesc());
		props.put("CAPT_MODE",getQMDetails().getCaptureMode());
		props.put("GEN_TGTCONN",getQMDetails().getTargetConnIdentifier());
		props.put("REPO_CONN",getQMDetails().getRepoConnIdentifier());
		props.put("GEN_SCRIPTDIR",getQMDetails().getScriptDir());
		props.put("REPO_TRUNC",getQMDetails().isRepoTrunc());
		props.put("GEN_MODE",getQMDetails().getGenMode());
		if(getQMDetails().getOCPPath()!=null){
			props.put("CAPT_OCPPATH", getQMDetails().getOCPPath());
		}
		props.put("PROJ_OUTDIR", getQMDetails().getOutputPath());
		Collection<String> groupList=new ArrayList<String>();
		groupList.add("ALL_OBJECTS");
		props.put("PARAM_TRNSL_SELOBJGROUPS",
				Collections.unmodifiableCollection(groupList));
		Collection<String> selectedDbs=new ArrayList<String>();
		// getDatabaseList may compute the list from the capture file on its first call. If it
		// still returns null, CAPT_DBLIST is put as an empty collection rather than left absent.
		ArrayList<String> dbList=getQMDetails().getDatabaseList();
		if(dbList!=null){
			selectedDbs.addAll(dbList);
		}
		props.put("CAPT_DBLIST",Collections.unmodifiableCollection(selectedDbs));			
		// The plugin is chosen by capture mode. Online mode resolves it from the named source
		// connection; offline mode uses the capture file path already stored under CAPT_OCPPATH.
		// Its supported type map yields the default data type mapping CONV_DTMAP. If any step
		// throws, the trace is printed and props is returned without CONV_DTMAP.
		MigrationPlugin plugin=null;
		try {
			if(getQMDetails().getCaptureMode()=="Online"){
				plugin=MigrationAddin.getPluginForConnection(Connections.getInstance().getConnection(getQMDetails().getSourceConnIdentifier()));
			}
			else{
				plugin=FullMigrateTask.getOffinePlugin(props.getProperty("CAPT_OCPPATH"));
			}
			props.put("CONV_DTMAP", ConvertUtils
					.getDefaultMapFromSupportedMap(plugin.getSupportedDataTypesMap()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;		
	}
	
	private QMDetails getQMDetails() {
		return m_qmDetails;
	}	
	
	/**
	 * Holds the parsed options of the qm command
	 */
	private class QMDetails {

		/**
		 * getGenMode returns these values when the genmode option is absent.
		 */
		public static final String ONLINEGEN = "ONLINEGEN";
		public static final String OFFLINEGEN = "OFFLINEGEN";

		MigrationDetails m_migrationDetails = null;
		String m_targetconnName=null;
		String m_sourceconnName=null;
		String m_output=null;
		String m_projectName=null;
		String m_encoding=null;
		Boolean m_isDropGen=false;
		String m_desc=null;
		String m_repoConnName=null;
		String m_scriptDir=null;
		Boolean m_repoTrunc=false;
		String m_genMode=null;
		String m_ocpPath=null;
		
		ArrayList<String> m_dbList=null;

		/**
		 * Reads every option once. The conn option is a comma list; an entry starting with source
		 * or target, ignoring case, becomes that connection and is kept whole. For
		 * conn=source1,target1 the source is source1 and the target is target1. A later entry of
		 * the same kind replaces an earlier one, and entries matching neither are ignored.
		 */
		QMDetails(MigrationDetails migrationDetails) {
			m_migrationDetails = migrationDetails;
			String unparsedconns = m_migrationDetails.get("conn");
			if(unparsedconns!=null){
			String [] conns=unparsedconns.split(",");
			for(String conn:conns){
				if(conn.toLowerCase().startsWith("source")){
					
					this.m_sourceconnName=conn;
				}
				else if(conn.toLowerCase().startsWith("target")){
					
					this.m_targetconnName=conn;
				}
			}
			}
			this.m_output=m_migrationDetails.get("output");
			this.m_projectName=m_migrationDetails.get("project");
			String genDrops=m_migrationDetails.get("dropgen");
			// Only a case-insensitive true enables drop generation; a missing or other value
			// leaves it false. The repotrunc option below follows the same rule.
			if (genDrops != null && genDrops.equalsIgnoreCase("true")) {
				this.m_isDropGen=true;
			}
			else{
				this.m_isDropGen=false;
			}
			this.m_desc=m_migrationDetails.get("desc");
			String repoTrunc=m_migrationDetails.get("repotrunc");
			if(repoTrunc!=null&& repoTrunc.equalsIgnoreCase("true")) {
				this.m_repoTrunc=true;
			}
			else{
				this.m_repoTrunc=false;
			}
			this.m_genMode=m_migrationDetails.get("genmode");
			if(m_migrationDetails.get("dblist")!=null){
				// The dblist value is split on commas without trimming, so dblist=a, b yields a
				// and " b".
				m_dbList=new ArrayList<String>(Arrays.asList(m_migrationDetails.get("dblist").split(",")));
			}
			this.m_ocpPath=m_migrationDetails.get("ocp");			
			// Constructing the details also writes the shared preference singletons, so these
			// settings are in place before the task runs. It sets the 12c target flag in both
			// MigrationConfig and ConfigurationData, and sets the file output option when
			// single-file generation is requested.
			Preferences prefs = Preferences.getPreferences();
			MigrationConfig migConfig = MigrationConfig.getInstance(prefs);
			migConfig.setTarget12c(m_migrationDetails.is12c());
			if (m_migrationDetails.isGenerationSingleFile()) {
				migConfig.setFileOutputOption(MigrationConfig.FILE_OUTPUT_PER_OBJECT);
			}
			ConfigurationData cd=ConfigurationData.getInstance(prefs);
			cd.setAll12c(m_migrationDetails.is12c());
		}
		
		/**
		 * Fills m_dbList on demand when no dblist option was given. It finds the offline plugin
		 * from the ocp path, takes its platform name, then lists the databases available in that
		 * capture. On failure the trace is printed and null is returned, and the next call tries
		 * again.
		 */
		public ArrayList<String> getDatabaseList(){
			if(m_dbList==null){
				MigrationPlugin plugin=null;
				try {
					plugin = FullMigrateTask.getOffinePlugin(getOCPPath());
					String sanitizedPlatform=plugin.getPlatformName();
					m_dbList= new ArrayList<String>(QMWizard.ContextHelper.getAvailableDBListOffline(sanitizedPlatform, getOCPPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			return m_dbList;
		}
		
		public String getOutputPath() {
			return m_output;
		}
		public String getOCPPath(){
			return this.m_ocpPath;
		}
		/**
		 * With no genmode option, the mode falls back on whether a target connection was named: no
		 * target gives OFFLINEGEN, a target gives ONLINEGEN.
		 */
		public String getGenMode(){
			if(this.m_genMode!=null){
				return this.m_genMode;
			}
			else if(getTargetConnName()==null){
				return QMDetails.OFFLINEGEN;
			}else{
				return QMDetails.ONLINEGEN;
			}
		}
		
		public Boolean isRepoTrunc() {
			return this.m_repoTrunc;
		}
		
		/**
		 * The constructor assigns no option to m_scriptDir, so the result is normally the output
		 * path, project name and a fresh timestamp folder joined by the file separator, such as
		 * out/proj/project_dd_MM_yyyy_HH_mm_ss with the fields filled in.
		 */
		public String getScriptDir() {
			if(this.m_scriptDir!=null){
				return this.m_scriptDir;
			}
			else{
				return getOutputPath()+File.separator+getProjectName()+File.separator+getDateTimeStr();
			}
		}
		
		/**
		 * A named repository connection is qualified through CMDUtil; otherwise the add-in's
		 * repository connection name is used.
		 */
		public String getRepoConnIdentifier() {
			if(getRepoConnName()!=null){
				return CMDUtil.getQualifiedName(getRepoConnName());
			}
			else{
				return MigrationAddin.getRepositoryConnectionName();
			}
				
		}
		private String getRepoConnName() {
			return this.m_repoConnName;
		}
		
		public String getTargetConnIdentifier() {
			return CMDUtil.getQualifiedName(getTargetConnName());
		}
		
		public String getSourceConnIdentifier() {
			return CMDUtil.getQualifiedName(getSourceConnName());
		}
		
		/**
		 * The ocp option alone decides the mode: any non-null path means Offline. getProperties
		 * then leaves out the source connection and picks the offline plugin.
		 */
		public String getCaptureMode() {
			if(getOCPPath()!=null){
				return "Offline";
			}else{
				return "Online";
			}
		}
		
		public Object getProjectDesc() {
			if(this.m_desc!=null){
				return this.m_desc;
			}else{
				return "";
			}
		}
		
		public Boolean isGenDropEnabled() {
			return this.m_isDropGen;
		}
		
		/**
		 * Cp1252 is the capture encoding whenever m_encoding is null.
		 */
		public String getEncoding() {
			if(this.m_encoding!=null){
				return this.m_encoding;
			}
			else{
				return "Cp1252";
			}
			
		}
		
		/**
		 * Without a project option the name is a timestamp string in the form
		 * project_dd_MM_yyyy_HH_mm_ss, filled from the current time.
		 */
		public String getProjectName() {
			if(this.m_projectName!=null){
				return this.m_projectName;
			}
			else{
				return getDateTimeStr();
				
			}
		}
		
		/**
		 * Formats the current time on every call, so separate calls can give different strings
		 * once the second changes.
		 */
		private String getDateTimeStr(){
		return "project_"+new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date());
		}
		
		public String getTargetConnName() {
			return this.m_targetconnName;
		}
		
		public String getSourceConnName() {
			return this.m_sourceconnName;
		}
						
	}

}
