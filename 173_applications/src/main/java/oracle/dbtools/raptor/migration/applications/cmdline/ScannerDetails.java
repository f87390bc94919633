/*
 * Wraps a parsed command-line option set (MigrationDetails) for the application scanner and
 * answers presence checks and typed lookups for each option key. Callers pass the options to
 * setOptions and then call isValid. isValid checks option combinations in a fixed order, keeps a
 * readable message for the first failure, marks directory-based runs and fills in type and
 * analysis defaults. The input-directory URI, output directory and output URI are cached in fields
 * and cleared by getMigrationDetails. Project lookup can find or create and save a project through
 * the persistence layer, and it writes the project's ID back into the options.
 */
package oracle.dbtools.raptor.migration.applications.cmdline;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;

import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.command_line.MigrationCmdHelp;
import oracle.dbtools.migration.command_line.MigrationDetails;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.migration.applications.AppScanArb;

public class ScannerDetails {

    /**
     * Created on the first getInstance call; every later call returns this same object, so options
     * set by one caller are seen by all.
     */
    private static ScannerDetails INSTANCE = null;
    public static final  String PROJECT = "project";
    public static final  String RULESDIR = "rulesdir";
    public static final  String INPLACE = "inplace";
    public static final  String IGNORE_LIST = "ignore";
    public static final  String LOG_FILE = "log";
    public static final  String BACKUP_DIR = "backup";
    public static final  String OUTPUT_DIR = "output";
    /**
     * Marks a boolean option as on: repo and inplace are compared to it ignoring case, and it is
     * written as the value of dir_based and analysis.
     */
    private static final  String DEFAULT = "true";
    public static final  String FILES = "files";
    public static final String REPO = "repo";
    public static final String ANALYSIS = "analysis";
    public static final String DBTYPE = "type";
    public static final String INPUT_DIR = "dir";
    public static final String APPDESC = "appdesc";
    public static final String APPNAME = "appname";
    public static final String FILE = "FILE";
    public static final String DIR = "DIR";
    private static final String SYBASE = "SYBASE";
    
    /**
     * Starts empty and is replaced with the text of the first failing check in isValid;
     * getError_message puts "Error:" and a newline in front of it.
     */
    private String error_message = "";

    private MigrationDetails m_details;
    private FilenameFilter m_filter;
    /**
     * Alternation regex built from the ignore list, read by the filter from getIgnoreFilter and
     * returned by getIgnoreExpression.
     */
    private String m_fileIgnoreExpression;

    public static ScannerDetails getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ScannerDetails();
		}
		return INSTANCE;
	}

	public String getError_message() {
        return "Error:\n"+error_message;
    }

    private void setError_message(String error_message) {
        this.error_message = error_message;
    }
    
    public boolean isDirBased(){
    	// The dir_based key is written only by setSourceMode after isValid passes, so this is
    	// false before validation even when -dir was given.
    	return m_details.get("dir_based")!=null;
    }

    public void setOptions(MigrationDetails details) {
        this.m_details = details;
    }

    public boolean isTypeDefined() {
        if (m_details != null) {
            return m_details.contains(DBTYPE);
        }
        return false;
    }

    public String getType() {
        if (isTypeDefined()) {
            // Lowercased, so the SYBASE default that isValid stores reads back as "sybase".
            return m_details.get(DBTYPE).toLowerCase();
        } else {
            return null;
        }
    }

    public boolean isAnalysisRequired() {
        if (m_details != null) {
            return m_details.contains(ANALYSIS);
        } else {
            return false;
        }
    }

    public boolean isRepositorySpecified() {
        if (m_details != null) {
            return m_details.contains(REPO);
        }
        return false;
    }

    public String getRepositorySpecified() {
        if (m_details != null) {
            // The repo value is split at its first slash and the part before it is returned; the
            // value is expected to be present.
            return getNameAndPassword(m_details.get(REPO))[0];
        } else {
            return null;
        }
    }

    public boolean isRepositoryPasswordSpecified() {
        if (m_details != null) {
            return isPasswordSpecified(m_details.get(REPO));
        }
        return false;
    }

    private boolean isPasswordSpecified(String value) {
        // Any slash counts as a password separator, which matches where getNameAndPassword splits.
        return value.indexOf("/")!=-1;
    }

    public String[] getfileList() {
        if (m_details != null){
        String fileList=m_details.get(FILES);
        if (fileList !=null){
            // Split on commas without trimming, so "a.sql, b.sql" gives "a.sql" and " b.sql".
            return fileList.split(",");
        }
        }
        
        return null;
    }

    /**
     * Splits at the first slash only: "scott/tiger/x" gives {"scott", "tiger/x"} and "scott" gives
     * {"scott", null}.
     */
    private String[] getNameAndPassword(String repo) {
        int indexOf = repo.indexOf("/");
        if (indexOf == -1) {
            return new String[]{repo, null};
        } else {
            return new String[]{repo.substring(0, indexOf), repo
                            .substring(indexOf + 1)};
        }

    }

    public String getRepositoryPassword() {
        if (m_details != null) {
            return getNameAndPassword(m_details.get(REPO))[1];
        } else {
            return null;
        }
    }

    public boolean isDefaultRepo() {

        // Only the literal true in any case counts, so -repo=TRUE passes and -repo=myrepo fails;
        // isValid reports the second as wrongly specified.
        if (isRepositorySpecified() && m_details.get(REPO) != null
                        && m_details.get(REPO).toLowerCase().equals(DEFAULT)) {
            return true;
        }

        return false;
    }

    public boolean isOutputSpecified() {

        if (m_details != null) {
            return m_details.contains(OUTPUT_DIR);
        }
        return false;
    }

    public boolean isBackupSpecified() {
        if (m_details != null) {
            return m_details.contains(BACKUP_DIR);
        }
        return false;
    }

    public boolean isLogSpecified() {
        if (m_details != null) {
            return m_details.contains(LOG_FILE);
        }
        return false;
    }

    public String getLog() {
        if (m_details != null) {
            return m_details.get(LOG_FILE);
        }
        return null;
    }

    public MigrationDetails getMigrationDetails() {
        // Clears the cached directory values, so changes made through the returned details show up
        // in the next lookups.
        resetCachedData();
        return m_details;
    }
    
    private void resetCachedData(){
        _outDir=null;
        _dirURI=null;
        _outDirURI=null;
    }

    public String getDir() {
        if (m_details != null) {
            return m_details.get(INPUT_DIR);
        } else {
            return null;
        }
    }
    
    public boolean isDirSpecified(){
        if (m_details!=null)
        return m_details.contains("dir");
        return false;
    }

    private URI _dirURI;
    /**
     * Cached after the first call; File.toURI resolves a relative path against the working
     * directory and ends it with a slash when the directory exists.
     */
    public URI getDirURI() {
        if (getDir() != null) {
            if (null == _dirURI) {
                _dirURI = new File(getDir()).toURI();
            }
            return _dirURI;
        } else {
            return null;
        }
    }

    public String getDirURIPath() {
        URI uri = getDirURI();
        // The raw path keeps percent-encoding, so a space in the path stays as %20.
        return (uri == null ? null : uri.getRawPath()) ;
    }
    
    public boolean isFileSpecified(){
    	return m_details.contains("files");
    }

    /**
     * Each check returns at the first failure. The type default is stored before any check, so
     * even a failed validation leaves DBTYPE set. Only a passing run marks dir_based and applies
     * setDefaults.
     */
    public boolean isValid() {

        if (!isTypeDefined()) {
            // Stored in upper case here, so setDefaults later finds the type defined and skips its
            // lowercase default; getType lowercases it on read.
            m_details.put(DBTYPE, SYBASE);
        }
        if (isRepositorySpecified() && !isDefaultRepo()) {
            setError_message("Repository option not specified correctly. Use -repo=true");
            return false;
        }
        if (isRepositorySpecified() && !isProjectSpecified()) {
            setError_message("Project name is not specified. Use -project=<Project Name>");
            return false;
        }
        if (isLogSpecified() && getLog()==null) {
            setError_message("Log option has been specified without the log file");
            return false;
        }
        if (!(isDirSpecified() || isFileSpecified())){
        	setError_message(AppScanArb.getString("CL_APPSCAN_DIR_OR_FILE"));
            return false;
        }
        // The repository must already hold at least one captured model before its ID is checked
        // below.
        if (isRepositorySpecified() && m_details.getCapturedModelCount()==0){
        	setError_message(AppScanArb.getString("CL_APPSCAN_NO_CAP_MODEL"));
            return false;
        }
        // isCaptureDefined is also satisfied by a last captured model ID when no modelid option
        // was given.
        if (isRepositorySpecified() && !isCaptureDefined()){
            setError_message("Specify a captured model ID, when using a repository");
            return false;
        }
        if (isInPlace() && isOutputSpecified()){
            setError_message("Specify either -inplace or -output, not both"); // it said to specify a captured model ID
            return false;
        }
        // A rules directory given with an empty value is rejected; this check does not test
        // whether the directory exists.
        if(isRulesDirSpecified()){
			String rulesdirpath = m_details.get(RULESDIR);
			if(rulesdirpath==null || rulesdirpath.equals("")){
				setError_message("Rules directory needs to be a valid directory");
				return false;
			}
		}
        // Runs only after every check has passed, so isDirBased is true only for validated
        // directory runs.
        setSourceMode();
        
        setDefaults();
        return true;
    }
    
    public boolean isRulesDirSpecified(){
		if(m_details.contains(RULESDIR)){
			return true;				
		}
		return false;
	}
    
    private void setSourceMode(){
    	if (isDirSpecified()){
    		m_details.put("dir_based", DEFAULT);
    	}
    }


    public void usage(String errorMessage) {
        System.err.println(errorMessage);
        // getMigrationDetails also clears the cached directory values as a side effect.
        MigrationCmdHelp.usage("scan", getMigrationDetails().getOut());
    }

    public void help(){
    	UsageHelp.help();        
    }

    public boolean isProjectSpecified() {
       // More than a lookup: getProjectId may create and save a project, so isValid's project
       // check can write to the repository.
       return (getProjectId() != null);
    }

    public boolean isBackupDirSpecified() {
        if (m_details != null) {
            return m_details.contains("backup");
        }
        return false;
    }
    
    public boolean isVerboseSpecified() {
        if (m_details != null) {
            return m_details.contains("verbose");
        }
        return false;
    }
    
    public String getBackupDir(){
        if (m_details != null) {
            return m_details.get("backup");
        }
        return null;
    }
    
    private String _outDir=null;
    /**
     * Builds the output value, then the last segment of the input dir, then a separator. On Unix,
     * -output=/tmp/out/ -dir=/src/shop/ gives /tmp/out/shop/, and with no -dir it gives /tmp/out/.
     * The result is cached until getMigrationDetails resets it; with no output value nothing is
     * cached and null is returned.
     */
    public String  getOutputDir(){
        if (m_details != null) {
            if (null==_outDir){
                String outputValue=m_details.get(OUTPUT_DIR);
                if (outputValue != null) {
                    if (outputValue.endsWith(File.separator)) {
                        outputValue = outputValue.substring(0, outputValue.length() - 1);
                    }
                    // Add the source directory to the output.
                    String dir = getDir();
                    if (dir == null) {
                        _outDir = outputValue + File.separator;
                        return _outDir;
                    }
                    if (dir.endsWith(File.separator)) {
                        dir = dir.substring(0, dir.length() - 1);
                    }
                    // lastIndexOf keeps the separator in the substring, so dir begins with it and
                    // joins the output value without another separator.
                    int fileIndex = dir.lastIndexOf(File.separatorChar);
                    if (fileIndex>-1) {
                        dir = dir.substring(fileIndex);
                    } else {
                        dir = File.separator + dir; // a folder named without a path (-dir=shop -output=out): its copies went to outshop/
                    }
                    _outDir = outputValue + dir +File.separator;
                }
            }
            return _outDir;
        }
        return null;
    }
    
    private URI _outDirURI;
    public URI getOutputDirURI() {
        // Side effect: on the first call the output directory tree is created when it does not
        // exist, before the URI is cached.
        if (getOutputDir() != null) {
            if (null == _outDirURI) {
                File f= new File(getOutputDir());
                if (!f.exists()){
                    f.mkdirs();
                }
                _outDirURI = f.toURI();
            }
            return _outDirURI;
        } else {
            return null;
        }
    }

    public String getOutputDirURIPath() {
        URI uri = getOutputDirURI();
        return (uri == null ? null : uri.getRawPath()) ;
    }

    public boolean isHelpSpecified() {
        if (m_details != null) {
            return m_details.contains("help");
        }
        return false;
    }
    
    public boolean isIgnoreSpecified() {
        if (m_details != null) {
            return m_details.contains(IGNORE_LIST);
        }
        return false;
    }
    
    public String[] getIgnoreList(){
        if (m_details != null){
            String ignoreList=m_details.get(IGNORE_LIST);
            if (ignoreList !=null){
                return ignoreList.split(",");
            }
        }
        
        return null;
    }
    
    public FilenameFilter getIgnoreFilter(){
        // Built once and kept for the life of the instance; resetCachedData does not clear it, so
        // later changes to the ignore option are not reflected here.
        if (m_filter!=null) {
            return m_filter;
        }
        if (isIgnoreSpecified() && getIgnoreList() != null && getIgnoreList().length>0){
            // Entries are joined with a bar, so ignore=".*\.bak,tmp.*" becomes ".*\.bak|tmp.*";
            // entries are treated as regexes, not wildcards.
            StringBuffer buffer=new StringBuffer();
            for (int i=0;i<(getIgnoreList().length);i++){
                buffer.append(getIgnoreList()[i]+(((i+1)<getIgnoreList().length)?"|":""));
            }
            m_fileIgnoreExpression = buffer.toString();
            m_filter =new FilenameFilter() {                
                @Override
                public boolean accept(File dir, String name) {                    
                    // String.matches needs the whole name to match, so "a.bak" matches ".*\.bak"
                    // but not "bak". The filter accepts only names that match none of the entries.
                    return !(name.matches(m_fileIgnoreExpression.toString()));
                }
            };
            return m_filter;
        }
        return null;
    }
    
    public String getIgnoreExpression(){
        // Rebuilds and stores the expression on each call; without an ignore option it returns
        // whatever was built last, or null.
        if (isIgnoreSpecified() && getIgnoreList() != null && getIgnoreList().length>0){
            StringBuffer buffer=new StringBuffer();
            for (int i=0;i<(getIgnoreList().length);i++){
                buffer.append(getIgnoreList()[i]+(((i+1)<getIgnoreList().length)?"|":""));
            }
            m_fileIgnoreExpression = buffer.toString();
        }
        return m_fileIgnoreExpression;
    }

	public Long getCapture() {
		if (isCaptureDefined()) {
			return getCaptureId();
		} else {
			// Zero stands for no capture source when neither a modelid option nor a last captured
			// model is known.
			return new Long(0);
		}
	}

	/**
	 * Sources are tried in order: modelid ("latest" in any case, trimmed, means the last captured
	 * model; otherwise it is parsed as a number), then capturedmodel, then project, then the last
	 * captured model. The parse does not trim, so " 12" throws NumberFormatException.
	 */
	private Long getCaptureId() {
			if (m_details!=null){
				if (m_details.get("modelid")!=null&&!m_details.get("modelid").equals("")){
					if (m_details.get("modelid").trim().equalsIgnoreCase("latest")){
						return m_details.getLastCapturedModelId();
					} else {
						return Long.parseLong(m_details.get("modelid"));
					}
				} else if (m_details.get("capturedmodel")!=null){
	                return Long.parseLong(m_details.get("capturedmodel"));  
	            } else if (m_details.get("project")!=null){
	                return (Long.parseLong(m_details.get("project")));  
	            } else {
	                return m_details.getLastCapturedModelId();
	            }
		} else {
				return null;
		}
	}

	private boolean isCaptureDefined() {
			if (m_details!=null) {
				// An empty modelid still counts as defined; getCaptureId then moves on to the
				// other keys.
				if (m_details.contains("modelid") || m_details.getLastCapturedModelId() != null){ 
	                return true;
	            } else {
					return false;
				}
			} else {
				return false;
			}
	}

	/**
	 * A numeric current project is returned as the ID directly. Otherwise its text is used as the
	 * name, or when it is missing or empty the name comes from -dir. The named project is then
	 * found or created.
	 */
	public Long getProjectId() {
	    if (this.m_details == null)
	        return null;

	    String projectName = null;
	    if (this.m_details.getCurrentProject() != null) {
	        if (this.m_details.getCurrentProject().matches("\\d+"))	// Project ID specified instead of name
	            return Long.parseLong(this.m_details.getCurrentProject());
	        else
	            projectName = this.m_details.getCurrentProject();
	    }
	        
	    if ((projectName == null || projectName.isEmpty()) && this.m_details.get(INPUT_DIR) != null) {
	        String inputDirectoryForProject = this.m_details.get(INPUT_DIR);
	        File fInputDir = new File(inputDirectoryForProject);
	        // isDirectory is false for a missing path too, so a nonexistent /src/shop falls to its
	        // parent and names the project "src".
	        if (fInputDir.isDirectory())
	            projectName = fInputDir.getName();
	        else if (fInputDir.getParentFile() != null)
	            projectName = fInputDir.getParentFile().getName();
	        else
	            projectName = null;
	    }
	    if (projectName == null || projectName.isEmpty())
	        return null;    // No project name determined from current project setting or from dir name
	    
	    PersistenceManager pm = MigrationAddin.getPersistenceManager();
	    if (pm == null)
	        return null;
	    
	    PersistenceUtility putil = PersistenceUtility.getInstance(pm);
	    try {
	        // A newly created project has no key until it is saved, and getKey().getId() needs the
	        // key.
	        MdProject p = putil.findOrCreateNamedProject(projectName);
	        // If new project, need to save it to get a key (ID)
	        if (p != null && p.getKey() == null)
	            p.save(pm);
	        long pId = p.getKey().getId();
	        // Writes the numeric ID back, so later calls take the numeric branch and skip the
	        // persistence lookup.
	        this.m_details.setCurrentProject(Long.toString(pId));
	        return pId;
	    } catch (PersistenceException e) {
	        // Errors are ignored; no project ID is returned
	        return null;
	    }
	}

	public String getApplicationName() {
	    // Get the application name from the details if specified.
	    if (this.m_details != null) {
    	    // Falls back to the resource-bundle default name when the appname option is absent or
    	    // no options are set.
    	    if (this.m_details.contains(APPNAME))
    	        return this.m_details.get(APPNAME);
    	    else
    	        return AppScanArb.getString("APPSCAN_DEFAULT_APPNAME");
	    } else
	        return AppScanArb.getString("APPSCAN_DEFAULT_APPNAME");
	}

    public String getApplicationDescription() {
        // Get the application description from the details if specified.
        if (this.m_details != null) {
            // Same fallback as the application name, using the default description resource.
            if (this.m_details.contains(APPDESC))
                return this.m_details.get(APPDESC);
            else
                return AppScanArb.getString("APPSCAN_DEFAULT_APPDESC");
        } else
            return AppScanArb.getString("APPSCAN_DEFAULT_APPDESC");
	}
	
	/**
	 * Fills a missing type with lowercase sybase and turns analysis on, so isAnalysisRequired is
	 * true after any passing isValid.
	 */
	public void setDefaults(){
		if(m_details!=null){
			if(!isTypeDefined())
			m_details.put(DBTYPE, SYBASE.toLowerCase());
			if(!isAnalysisRequired())
				m_details.put(ANALYSIS, DEFAULT);
		}
	}

	public boolean isInPlace(){
		if(m_details!=null)
			if(m_details.contains(INPLACE))
				if(m_details.get(INPLACE)!=null&&m_details.get(INPLACE).toLowerCase().equals(DEFAULT))
					return true;
		return false;
	}

	public String getRulesDir() {
		if(m_details!=null){
			if(m_details.contains(RULESDIR))
			return m_details.get(RULESDIR);
		}
		return null;
	}
	
	public void addRulesDir(String rulesDir){
		if(m_details!=null){
			// Does nothing when setOptions has not been called yet.
			m_details.put(RULESDIR, rulesDir);
		}
		
	}

	public void setInplace(String v) {
		// Needs setOptions to have been called first, because it writes straight into the details.
		m_details.put(INPLACE, v);
	}
	
}
