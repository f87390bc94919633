/*
 * Parses command-line arguments of the form -key or -key=value into a property map with lower-case
 * keys, and offers accessors over it for the current captured and converted model, project, output
 * directory and prefs flags. Action names come from the "actions" value, or failing that from
 * "help" or "h", and are filtered and reordered against the fixed execution order kept in
 * actionMap. getOut lazily builds one shared CMDOut that also appends to log files under the
 * output directory when one is given. Model lookups run the registered lscaptured command with
 * this object as its details.
 */
package oracle.dbtools.migration.command_line;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.dbtools.migration.capture.ListCapturedModelsCmd;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;

/**
 * A wrapper class around the command-line arguments of a migration run.
 *
 */
public class MigrationDetails {
    
    /**
     * Only set and returned here; no method in this class reads it.
     */
    private RaptorTaskDescriptor            m_descriptor = null;
    /**
     * Keys are lower case whenever they come through processArgs or put; a bare flag such as
     * -silent is stored with a null value.
     */
    private final HashMap<String, String>   m_properties = new HashMap<String, String>();;
    /**
     * Cache filled by getAllActionNames; it is only recomputed while it is null or empty.
     */
    private String[]                    m_actionNames = null;

    /**
     * With these markers, "-output=/tmp/x" yields the key "output" and the value "/tmp/x".
     */
    static final String KEYMARKER = "-";
    static final String KEYVALUESEP = "=";
    protected CMDOut cmdout = null;
    /**
     * Rebuilt by resetMap on each use, with every action set to false.
     */
    private LinkedHashMap<String, Boolean> actionMap = null;
    
    public MigrationDetails(){

    }

    public MigrationDetails(String[] argv){
        // A parse failure prints its message and the help text instead of throwing, so the object
        // keeps whatever properties were stored before the failure.
        try{
            processArgs(argv);
        }catch(Exception exe){
            usage(exe.getLocalizedMessage());
        }
    }

    public void setDescriptor(RaptorTaskDescriptor descriptor){
        m_descriptor = descriptor;
    }

    public RaptorTaskDescriptor getDescriptor(){
        return m_descriptor;
    }

    private void processArgs(String[] argv){
        if (argv != null){
            int length = argv.length;
            for (int i = 0; i < length; i++){
                // For example, "-Actions=capture,convert" gives the key "Actions" and the value
                // "capture,convert"; the key is lower-cased on the next line.
                String key = getKey(argv[i]);
                String value = getValue(argv[i]);
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                m_properties.put(key.toLowerCase(), value);
            }
        }
    }

    // the insertion order is the execution order of the actions
    private void resetMap(){
        // sortInExecutionOrder flips the chosen entries to true and then reads them back in this
        // insertion order.
        actionMap = new LinkedHashMap<String, Boolean>();
        actionMap.put("driver", false); //account for driver
        actionMap.put("guide",false); //account for guide command
        actionMap.put("info",false); // info
        actionMap.put(MkConnCmd.CMDNAME, false);
        actionMap.put("init", false); // init
        actionMap.put("lscaptured",false); //lscaptured
        actionMap.put("lsconverted",false);
        actionMap.put("lsconn",false);
        actionMap.put("delcaptured",false);// delcaptured
        actionMap.put("delconverted",false);// delconverted
        actionMap.put("delconn", false);// delconn
        actionMap.put("qm", false);// qm
        actionMap.put("capture", false); // capture
        actionMap.put("idmap", false); //idmap
        actionMap.put("convert", false); // convert
        actionMap.put("generate",false); // generate
        actionMap.put("runsql",false); // runsql
        actionMap.put("datamove", false); // datamove
        actionMap.put("scan", false); //scan
        actionMap.put("translate", false); //translate
    }

    public String[] getAllActionNames(){
        String actionStr = null;
        // A call that finds no actions leaves the cache null, so each later call retries the
        // lookup.
        if ((m_actionNames == null) || (m_actionNames.length == 0)){
            actionStr = m_properties.get("actions");
            // A bare "-help" has a null value, so the check falls through to "h"; "-help=capture"
            // yields the action list "capture".
            if ((actionStr == null) || (actionStr.equals(""))) actionStr = m_properties.get("help") != null ? m_properties.get("help") : m_properties.get("h");
            if ((actionStr != null) && (actionStr.trim().length()>0)){
                // For example, "convert,Capture,bogus" becomes ["capture","convert"]: names are
                // lower-cased, unknown names are dropped and the execution order is applied.
                m_actionNames = sortInExecutionOrder(actionStr.split(","));
            }
        }
        // Null when no action list was given; an empty array when every given name was unknown.
        return m_actionNames;
    }

    public boolean isActionSpecified(String action){
        String[] actions = getAllActionNames();
        // Matching is case-insensitive against the sorted, lower-cased list.
        for (String act:actions) if (act.equalsIgnoreCase(action)) return true;
        return false;
    }

    public void put(String name, String value){
        m_properties.put(name.toLowerCase(), value);
    }
    
    public String get(String name) {
        // put all names in lower case
        return m_properties.get(name.toLowerCase());
    }

    public boolean contains(String name){
    	// Unlike get, the name is not lower-cased, so callers must pass the stored lower-case
    	// form, such as "silent".
    	return m_properties.containsKey(name);
    }

    public void setCurrentCaptureModel(String capturedmodel){
        put("capturedmodel", capturedmodel);
    }
    public String getCurrentCapturedModel(){
        return get("capturedmodel");
    }

    public void setCurrentConvertedModel(String s){
        put("convertedmodel", s);
    }
    public String getCurrentConvertedModel(){
        return get("convertedmodel");
    }

    public void setCurrentProject(String project){
        put("project", project);
    }
    public String getCurrentProject(){
        return get("project");
    }

    public Long getLastCapturedModelId(){
        ListCapturedModelsCmd list = null;
        try{
            // Runs the lscaptured command against these details and then reads its latest model;
            // any failure is printed and null is returned.
            list = (ListCapturedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lscaptured", this, getOut(), true);
            list.execute();
            return list.getLatestCapturedModel();
        }catch(Exception e){
        	getOut().printError(e.getLocalizedMessage());
            return null;
        }
    }

    public int getCapturedModelCount(){
        ListCapturedModelsCmd list = null;
        int modelCount =0;
        try{
            list = (ListCapturedModelsCmd)MigrationCmdRegistry.getMigrationCmd("lscaptured", this, getOut(), true);
            list.execute();
            // The count stays 0 if the command fails.
            modelCount =list.getModelCount();
        }catch(Exception e){
        	getOut().printError(e.getLocalizedMessage());
        }
        return modelCount;
    }
    
    void printRegisteredActions(){
    	String names = ""; //$NON-NLS-1$
    	resetMap();
    	// The names come from the action map and are sorted alphabetically, not in execution
    	// order.
    	Iterator i = actionMap.keySet().iterator();
    	java.util.List<String> tmp = new java.util.ArrayList<String>();
    	while(i.hasNext()){
    		tmp.add((String)i.next());
    	}
    	Collections.sort(tmp);
    	// Joins the names as a list ending in "and", for example [a, b, c] becomes "a, b and c";
    	// the comma is skipped before the last name.
    	for(int l=0;l<tmp.size();l++){
    		if(l==tmp.size()-1){
    			names= names + " and "; //$NON-NLS-1$
    			names= names +tmp.get(l);
    		}else{
    			names= names +tmp.get(l);
    			if(l!=tmp.size()-2){
    				names = names + ", "; //$NON-NLS-1$
    			}
    		}
    	}
    	getOut().printError(names);
    }

    private String getKey(String arg){
        // The key is the text after the first "-", up to the first "=" when there is one;
        // "-output=/a-b" still gives "output".
        int marker = arg.indexOf(KEYMARKER);
        int equals = arg.indexOf(KEYVALUESEP);
        if (marker == -1){
            // usage only prints a message, so an argument without a "-" is returned whole and used
            // as its own key.
            usage("Missing \"" + KEYMARKER + "\" marker"); //$NON-NLS-1$ //$NON-NLS-2$
        }else if (equals == -1){
            arg = arg.substring(marker +1);
        }else{
            // If an "=" comes before the first "-", as in "a=b-c", the end index is smaller than
            // the start, substring throws, and the constructor's catch reports it.
            arg = arg.substring(marker + 1, equals);
        }
        return arg;
    }

    private String getValue(String arg){
        int equals = arg.indexOf(KEYVALUESEP);
        // The value is everything after the first "=", so "-p=a=b" gives "a=b".
        if (equals == -1) return null;
        return arg.substring(equals + 1);
    }

    private String[] sortInExecutionOrder(String[] list){
    	ArrayList<String> tempList = new ArrayList<String>();
    	resetMap();
        //storing the users selection
        for (int i = 0; ((list != null) && (i < list.length)); i++){
            String str = list[i].toLowerCase();
            // Only known names that are not yet marked are set, so duplicates collapse and unknown
            // names are dropped silently.
            if((actionMap.get(str)!=null) && (actionMap.get(str) == false)){
            	actionMap.put(str,true);
            }
        }
        Iterator keys = actionMap.keySet().iterator();
        // Iterating in insertion order emits the chosen actions in the fixed execution order,
        // whatever order the user typed them in.
        while(keys.hasNext()){
        	Object obj = keys.next();
        	if(actionMap.get(obj) == true){
        		tempList.add((String)obj);
        	}
        }
        String[] arr = tempList.toArray(new String[tempList.size()]);
        return arr;
    }

    private void usage(String msg){
        System.out.println(msg);
        MigrationCmdHelp.usage("help", getOut()); //$NON-NLS-1$
    }

    public String[] getConnList(){
    	String list = m_properties.get("conn");
    	// The "conn" value is a comma-separated list of connection names.
    	return list.split(","); //$NON-NLS-1$
    }

    public CMDOut getOut(){
        // Built only on the first call; if the log setup fails, the console fallback below is
        // used.
        if(cmdout == null && isOutputSpecified()){
        	FileOutputStream fostream =null;
        	FileOutputStream efostream =null;
        	try {
        		// The logs go to <output>/log/log.txt and <output>/log/error.txt, opened for
        		// appending so that successive runs accumulate.
        		String logDir = getOutputDir() + File.separator + "log";
        		String fullLogFileName = logDir + File.separator + "log.txt"; //$NON-NLS-1$
        		String fullErrorLogFileName = logDir + File.separator + "error.txt"; //$NON-NLS-1$
        		if(this.createDir(logDir)){
        			fostream = new FileOutputStream(fullLogFileName,true); 
        			PrintStream out = null;
        			if(fostream !=null){
                    	out = new PrintStream(fostream);
        			}
                    
                    
                    efostream = new FileOutputStream(fullErrorLogFileName,true);
                    PrintStream errOut = null;
                    if(efostream !=null){
                    	errOut = new PrintStream(efostream);
        			}
                    if(out!=null && errOut !=null){
                    	PrintStream[] outs = {System.out,out};
                    	PrintStream[] errs = {System.err,errOut};
                    	// The silent flag applies only to the console stream; the file stream is
                    	// always written.
                    	boolean[] silent = {this.isSilent(),false};
                    	cmdout = new CMDOut(silent,outs,errs);
                    }
        		}
            }catch (Exception e) {
            	System.err.println("Error:problem creating logs:"+e.getLocalizedMessage());
    		}
        }
        if(cmdout==null){
        	// Console only and never silent; this also covers a log directory that could not be
        	// created.
        	cmdout = new CMDOut(false,System.out,System.err);
        }
        return cmdout;
    }
    
    private boolean createDir(String logDir) {
    	boolean success = false;
    	// mkdirs creates any missing parents; if it returns false, file logging is skipped.
    	if(!(new File(logDir)).exists()){ 
    		success = (new File(logDir)).mkdirs();
    	} else { // already exists, no action
    		success = true;
    	}
    	return success;
    }

	private boolean isSilent() {
    	// Only the presence of the -silent key matters, not its value.
    	if(contains("silent")){
    		return true;
    	}
    	return false;
	}

	protected String getOutputDir(){
    	return get("output");
    }
    protected String getPrefs(){
    	return get("prefs");
    }
    protected boolean is12c(){
    	// Prefs are matched by case-insensitive substring, so "-prefs=12C:TRUE,fpo:false" makes
    	// is12c true and isGenerationSingleFile false.
    	if(getPrefs()!=null && getPrefs().toLowerCase().indexOf("12c:true")!=-1){
    		return true;
    	}
    	return false;
    }
    protected boolean isGenerationSingleFile(){
    	if(getPrefs()!=null && getPrefs().toLowerCase().indexOf("fpo:true")!=-1){
    		return true;
    	}
    	return false;
    }
    private boolean isOutputSpecified(){
    	boolean truth = true;
    	if(get("output")==null){
    		truth = false;
    	}
    	return truth;
    }

	public boolean isValid() {
		// True whenever an actions, help or h value was supplied, even when none of its names is
		// known, because that case yields an empty array rather than null.
		if(getAllActionNames()!=null){
			return true;
		}
		return false;
	}

	public String getConnDetails() {
		// get lower-cases the name, so this reads the parsed key "conndetails".
		return get("connDetails");
	}

	public void setGenerationScript(String scriptFile) {
		// Stored under the "sql" key.
		put("sql", scriptFile);

	}
}
