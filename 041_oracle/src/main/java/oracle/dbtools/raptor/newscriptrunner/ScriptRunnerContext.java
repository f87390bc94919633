/*
 * Holds the per-run state of a script runner: connections, SET-style settings, substitution and
 * bind variables, report formatting commands, prompt text and the output stream, so that each
 * command can read and change them as a script runs. Most settings live in the string-keyed
 * property map _props under the key constants declared below, while a few often-read values are
 * plain fields. deferredReInitClear writes the defaults, and reInitOnExit chooses between that
 * full reset and the lighter deferredReInitNoExit. Output goes through write into a
 * WrapListenBufferOutputStream kept in the property map, and prompts are built by replacing
 * SqlplusVariable names with values cached in the substitution map or fetched over the current
 * connection. clone hands most maps and providers to the new context by reference, and the
 * current-context pointer, output encoding and DDL options are static and so shared by every
 * instance.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOError;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.newscriptrunner.commands.BottomTitle;
import oracle.dbtools.raptor.newscriptrunner.commands.SetSpool;
import oracle.dbtools.raptor.newscriptrunner.commands.TopTitle;
import oracle.dbtools.raptor.newscriptrunner.console.IConsoleReader;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAloneHandlePauseProvider;
import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAloneHandleSetPauseProvider;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedAcceptProvider;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedSubstitutionProvider;
import oracle.dbtools.raptor.proformatter.ICodingStyleSQLOptions;
import oracle.dbtools.raptor.proformatter.ICoreFormatter;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.util.IExceptionHandler;

import org.fusesource.jansi.Ansi;

public class ScriptRunnerContext implements IScriptRunnerContext, Cloneable {

	/**
	 * Key for the JDBC URL that cloneCLIConnection reopens; the value must be a String, and the
	 * value under CLI_CONN_PROPS a Properties object, or the casts there fail.
	 */
	public final static String CLI_CONN_URL = "cli.conn.url";
	public final static String CLI_CONN_PROPS = "cli.conn.props";
	public final static String SQL_FORMAT = "sql.format";
	public final static String PRE_COMMAND = "pre.command";
	public final static String POST_COMMAND = "post.command";
    public final static String TOTAL_CMD_COUNT="total_cmd_count";
    public final static String CURRENT_CMD_COUNT="current_cmd_count";
	public final static String OUT_STREAM_WRAPPER = "output_stream_wrapper";
    /**
     * Negative sentinels, so they sit apart from positive feedback values such as the 6 that
     * deferredReInitClear stores.
     */
    public final static int FEEDBACK_ON=-1;
    public final static int FEEDBACK_OFF=-2;
	public final static String LAST_ERR_TYPE = "sqldev.last.err.type";
	public final static String LAST_ERR_NAME = "sqldev.last.err.name";
	public final static String ERR_ANY_CMDS_IN_SCRIPT = "sqldev.error.any.in";
	public final static String ERR_ENCOUNTERED = "sqldev.error";
	public final static String ERR_MESSAGE = "sqldev.last.err.message";
	public final static String ERR_MESSAGE_SQLCODE = "sqldev.last.err.message.forsqlcode";
	public static final String TOP_BASE_URL = "script.runner.topbase.url";
	public static final String BASE_URL = "script.runner.base.url";
	public static final String NODE_URL = "script.runner.node.url";
	public static final String SYSTEM_OUT = "script.runner.using.systemout";
	public static final String DBCONFIG_GLOGIN = "DBConfig.GLOGIN";
	public static final String DBCONFIG_GLOGIN_FILE = "DBConfig.GLOGIN_FILE";
	public static final String DBCONFIG_DEFAULT_PATH = "DBConfig.DEFAULT_PATH";
	public static final String DBCONFIG_USE_THICK_DRIVER = "DBConfig.USE_THICK_DRIVER";
	public static final String SPOOLOUTBUFFER = "Spool.out.buffer"; 
	public static final String POPUPBINDS = "f9.popup.binds"; 
	public static final String APPINFO = "script.runner.appinfo"; 
	public static final String APPINFOARRAYLIST = "script.runner.appinfo.arraylist"; 
	public static final String ARRAYSIZE = "script.runner.arraysize";
	public static final String AUTOCOMMITCOUNTER = "script.runner.autocommit.counter";
	public static final String AUTOCOMMITSETTING ="script.runner.autocommit.setting";
	    
	public static final String ERR_FOR_AUTOCOMMIT="script.runner.autocommit.errorFlag";
	public static final String COPYCOMMIT="script.runner.copycommit"; 
	public static final String CHECKBOXAUTOCOMMIT="script.runner.autocommit.checkbox";
    public static final String LASTSETSERVEROUTPUT="script.runner.lastsetserveroutput";
    public static final String REINIT_ON_EXIT="script.runner.reinitOnExit";
    public static final String DBMSPUTPUTPANE="script.runner.dbmsouputpane";
    
	/**
	 * Long sentinels kept under AUTOCOMMITSETTING; deferredReInitClear starts that setting at
	 * AUTOCOMMITOFF and AUTOCOMMITCOUNTER at a Long zero.
	 */
	public static final Long AUTOCOMMITON = new Long(-1);
	public static final Long AUTOCOMMITOFF = new Long(-2);
    
    /**
     * More negative sentinels; -5 and -6 are the values held in _autoprint, which starts at
     * AUTOPRINT_OFF.
     */
    public static final int VERIFY_OFF=-3;
    public static final int VERIFY_ON=-4;
    public static final int AUTOPRINT_OFF=-5;
    public static final int AUTOPRINT_ON=-6;
    public static final String DBPROPS = "sqldev.script.runner.connection.properties";
    
    public static final String AUTOTRACE_CTXTRACESTATE = "AUTOTRACE_STATE"; 
    public static final String AUTOTRACE_CTXTRACETYPE = "AUTOTRACE_TYPE"; 
    public static final String AUTOTRACE_AUTO_EXPLAIN = "EXPLAIN"; 
    public static final String AUTOTRACE_AUTO_STAT = "STATISTICS"; 
    public static final String AUTOTRACE_AUTO_ALL = "ALL"; 
    public static final String AUTOTRACE_AUTO_NONE = "NONE"; 
    public static final String SHOWSERVEROUTPUT = "script.runner.context.serveroutput";
    public static final String SHOWTIMING = "script.runner.context.timing";
    public static final String SHOWAUTOPRINT = "script.runner.context.autoprint";
    public static final String SETNULL = "script.runner.setnull";
    public static final String SETNUMWIDTH = "script.runner.setnumwidth";
    public static final String SETNUMFORMAT = "script.runner.setnumformat";
    public static final String SETPAGESIZE = "script.runner.setpagesize";
    public static final String SETLINESIZE = "script.runner.setlinesize";
    public static final String SETLONG = "script.runner.setlong";
    public static final String SETLONGCHUNKSIZE = "script.runner.setlongchunksize";
    public static final String SETCOLSEP = "script.runner.setcolsep";
    public static final String SETHEADING = "script.runner.setheading";
    public static final String SETHEADSEP = "script.runner.setheadsep";
    public static final String SETHEADSEPCHAR = "script.runner.setheadsepchar";
    public static final String SETWRAP = "script.runner.setwrap";
    public static final String SETSOURCEREF = "script.runner.sourceref";
    public static final String SETSCAN = "sql.scan";
    //Top
    public static final String TTITLE_ON = "ON";
    public static final String TTITLE_OFF = "OFF";
    //bottom
    public static final String BTITLE_ON = "ON";
    public static final String BTITLE_OFF = "OFF";
    public static final String JLINE_SETTING = "script.runner.jline";
    public static final String NOTSYSDBA = "NOTSYSDBA";
    public static final String OPTLFLAG = "SqlCli.optlflag";
    public static final String SETTRIMSPOOL = "script.runner.settrimspool";
    public static final String SETTRIMOUT = "script.runner.settrimout";
    public static final String NOLOG = "script.runner.sqlplus.nolog";
    public static final String SILENT = "script.runner.sqlplus.silent";
    /**
     * setExited stores 0 here when the context exits and no code was set before.
     */
    public static final String EXIT_INT = "script.runner.exit_int";//int case exit integer 0 or value to exit with
    public static final String SQLPLUS_CMDLINE_LOGIN = "script.runner.cmdline.login";
    public static final String BASECONNECTIONID = "script.runner.connection.id";
    public static final String SUFFIX = "script.runner.file.suffix";
    public static final String SETCOLOR = "script.runner.color.coding";
    public static final String CDPATH = "script.runner.cd_command";
    public static final String RESTRICTLEVEL = "script.runner.restrict_level";
    public static final String SCRIPT_DEPTH = "script.runner.script_depth";
    public static final String LDAPCON = "script.runner.ldapcon";
    public static final String SETNET = "script.runner.setnet";
    public static final String SETNETOVERWRITE = "script.runner.setnetoverwrite";
    public static final String SQLPROMPTTIME = "script.runner.setsqlplustime";
    public static final String SERVEROUTPUTPENDING = "script.runner.serveroutputpending";
    public static final String SET_PAUSE = "script.runner.set_pause";//is set_pause true or false
    public static final String SET_PAUSE_VALUE = "script.runner.set_pause_value";//value returned when enter pressed
    public static final String LNO = "script.runner.lno";//line number used in ACCEPT command
    public static final String PNO = "script.runner.pno";//page number 
    public static final String PRELIMAUTH = "script.runner.PRELIM_AUTH";

    public static final String OPTIONAL_SHOW_HEADER = "script.runner.optional_show_header";

	private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * reInitOnExit falls back to this connection when the current one is null, and
	 * alwaysCloseCurrentConnection skips the close when the current connection is this same
	 * object.
	 */
	private Connection baseConnection = null;//see startup, if connection /nolog command them base does not get set
	private boolean closeConnection = false;
	private boolean topLevel = false;
	/**
	 * Substitution variables and cached SqlplusVariable values by name; each full reset puts a new
	 * synchronized map here, and clones receive the same map object.
	 */
	private Map<String, String> map = null;
	/**
	 * Upper-case column name to substitution variable name; updateColumn reads it to copy fetched
	 * column values into map.
	 */
	private Map<String, String> columnMap = null;
    private boolean exited = false;
    /**
     * Takes the old value of exited at each full reset, so a caller can still learn that the
     * previous run exited after the reset has cleared exited.
     */
    private boolean returnExited = false;
    private int osError = 0;
    private int sqlError = 0;
    private boolean escape = false;
    private char escapeChar = '\\';
    private char substitutionChar = '&';
    private boolean substitutionOn = true;
    private boolean scanOn = true;
    private char terminateChar = ';';
    /**
     * A Character rather than a char, so it can also hold null; full resets put back '.'.
     */
    private Character substitutionTerminateChar = Character.valueOf('.');
    
    private URL _lastUrl = null;
    /**
     * Holds most settings under the key constants above; a plain HashMap with no locking, replaced
     * wholesale by setProperties and handed to clones by reference.
     */
    private Map<String, Object> _props = new HashMap<String, Object>();
    private boolean supressOutput = false;
    private int feedback = FEEDBACK_ON;
    private Object _outputComp;
    private boolean _verify = true;
    private boolean _echo = false;//if script started by @ set to true else false for lines entered on SQLDev command line
    private int _autoprint=AUTOPRINT_OFF;
    private String _sqlPrompt = "SQL> ";
    private String m_basePrompt="";
    /**
     * Bind variables by name; a new synchronized map is made at each full reset.
     */
    private Map<String,Bind> varMap = null;
	private PrintWriter _errWriter;
	private IRaptorTaskProgressUpdater m_taskProgressUpdater = null;
	private boolean m_isRunScript = true;
	private Connection m_currentConnection = null;
	/**
	 * Encoding used by stringToByteArrayForScriptRunnerNonStatic; starts as the JVM's
	 * file.encoding property.
	 */
	private String m_encoding = System.getProperty("file.encoding"); //$NON-NLS-1$
	/**
	 * Static, so one setOutputEncoding call changes the encoding that write uses in every context.
	 */
	private static String s_outputEncoding = "UTF-8"; //$NON-NLS-1$
	private boolean dbmsOutputEnable = false;
	/**
	 * Null while nothing is pending; pushDbmsOutput makes it on demand and popDbmsOutput hands it
	 * back and drops it.
	 */
	private StringBuffer m_dbmsOutput = null;
	private Map<String, String> m_nlsMap = null;//land = local
	private boolean m_isConsumerRunning = false;
	/**
	 * Made by the first addSavepoint call and keyed by savepoint name; null until then.
	 */
	private HashMap<String, Savepoint> savepoints = null;
    private HashMap<String, ArrayList<String>> m_formatCmdList = new HashMap<String, ArrayList<String>>();
    /**
     * A LinkedHashMap, so break entries come back in the order they were put.
     */
    private LinkedHashMap<String, ArrayList<String>> m_breakCmdList = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * The map compares keys case-insensitively, so names that differ only in case share one entry.
     */
    private TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>> m_computeCmdList = new TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>>(String.CASE_INSENSITIVE_ORDER);//stored computes, cols to sum or some func on, /summary flag etc for each bunch of columns
    private TopTitle m_tTitle = null;
    private BottomTitle m_bTitle = null;
    private String m_tTitleCmd = "";//streamlined rec "ttitle Turf Accounting Report"
    private String m_bTitleCmd = "";//streamlined rec "btitle Bottom Report"   
    private boolean m_tTitleFlag = false;
    private boolean m_bTitleFlag = false;
	
	protected String m_EditorText = ""; //$NON-NLS-1$
	/**
	 * Stand-alone prompt and pause handlers used until a host replaces them through the setters
	 * further down; clones receive the same handler objects.
	 */
	private IGetPromptedFieldProvider m_getPromptedFieldProvider = new StandAlonePromptedAcceptProvider();
	private IGetPromptedFieldProvider m_getSubstitutionFieldProvider = new StandAlonePromptedSubstitutionProvider();
    private IGetPromptedPasswordFieldsProvider m_getPasswordFieldsProvider = new StandAlonePromptedPasswordFieldsProvider();
    private IGetPromptedConnectFieldsProvider m_getConnectFieldsProvider = new StandAlonePromptedConnectFieldsProvider();
	private IGetHandlePauseProvider m_getHandlePauseProvider=new StandAloneHandlePauseProvider();
	private IGetHandlePauseProvider m_getHandleSetPauseProvider=new StandAloneHandleSetPauseProvider();
    /**
     * Feeds _SQLPLUS_RELEASE: doPromptReplaceSqlplusVar turns its parts into two-digit groups.
     */
    private Version cmdlineVersion=new Version("4.1.0");
    ArrayList<ISQLCommand> m_executedCommandList=new ArrayList<ISQLCommand>();

    /**
     * Returns the live list, so a caller that adds to it changes this context's record directly.
     */
    public ArrayList<ISQLCommand> getExecutedCommandList() {
        return m_executedCommandList;
    }
    
    /**
     * Only the start and end offsets are kept here, not the script text itself.
     */
    public void setScriptText(int m_scriptStartIndex, int m_scriptEndIndex) {
        this.m_scriptStartIndex   = m_scriptStartIndex;
        this.m_scriptEndIndex   = m_scriptEndIndex;
    }
    public int m_scriptStartIndex = 0;  // This is to find the start and end position of a script (which has sub commands) that is running in SQLDeveloper
    public int m_scriptEndIndex  = 0;        
    
    //============================================================================
    //shared code only adds in 
    //ISqlplusContext,IsqlplusBindcontext
    //============================================================================

    /*
     * This is for the highlighting of the sub commands the SQL scripts running in undo framework
     */
    public Object node = null;
    private IConsoleReader _sqlplusConsoleReader = null;
	private IBuffer _sqlplusBuffer;
	private ICodingStyleSQLOptions _codingStyleSQLOptions;
	private ICoreFormatter _coreFormatter;

    public boolean isRunScript() {
		return m_isRunScript;
	}

	public void setIsRunScript(boolean isRunScript) {
		m_isRunScript = isRunScript;
	}

	/**
	 * Starts from the defaults of deferredReInitClear; the JLINE_SETTING guard in reInitClear
	 * cannot skip it here, as the property map is still empty when the constructor body runs.
	 */
	public ScriptRunnerContext() {
    	reInitClear();
    }
    
	/**
	 * Picks the reset after a script ends: only a Boolean false under REINIT_ON_EXIT selects the
	 * light reInitNoExit, while null or true gives the full reInitClear; both do nothing while
	 * JLINE_SETTING is set.
	 */
	public void reInitOnExit() {	    
        // Without a console, NOLOG is cleared and a current connection left null by a no-login
        // start is replaced by the base connection before the reset runs.
        if(getProperty(JLINE_SETTING)==null){
	    	//require only if script handled outside of SR if cmdline running it manages this
	    	//config.sql IF any will have been run by this point
	    	putProperty(NOLOG, false);//see base-cmd startup processSQLPlusOption_L, need to reset here for reconnect of SQLDev command line
	    	if(getBaseConnection()!=null && getCurrentConnection()==null) setCurrentConnection(getBaseConnection());//reset to current from nolog
        }
        // The cast expects a Boolean when the property is set; any other type throws
        // ClassCastException.
        Boolean keepCurrentValue=(Boolean)getProperty(REINIT_ON_EXIT);
	    if(keepCurrentValue!=null && keepCurrentValue.equals(false)){
            //set="script.runner.reinitonexit"/@@ for setnet setnetoverwrite setir
	        reInitNoExit();        
	    }else{    
	        //default for anything other than SQLDev command line
	        reInitClear();
	    }
	}

	/**
	 * Guarded form of deferredReInitClear: while JLINE_SETTING is set, settings survive, and only
	 * a direct call to the deferred form resets them.
	 */
	public void reInitClear() {
	    if(getProperty(JLINE_SETTING)==null){//prevents reset of settings
    		deferredReInitClear();
	    }
	}
	
    /**
     * Unconditional full reset: new maps for substitution, bind and column values, exit flags and
     * error codes cleared, a running spool stopped, and the SET defaults written into the property
     * map.
     */
    public void deferredReInitClear() {
		closeConnection = false;
		topLevel = false;
		// New maps rather than cleared ones, so a clone still holding the old map keeps its
		// values.
		map = Collections.synchronizedMap(new HashMap<String, String>());
	    varMap = Collections.synchronizedMap(new HashMap<String, Bind>());
	    columnMap = Collections.synchronizedMap(new HashMap<String, String>());
		// The old exited value has to be copied before exited is cleared, or getReturnExited would
		// always report false.
		returnExited = exited;
		exited = false;
		osError = 0;
		sqlError = 0;
		escape = false;
		substitutionChar = '&';
		substitutionOn = true;
		scanOn = true;
		_errWriter = null;
		// A spool counts as running when SPOOLOUTBUFFER is set; only then is it stopped.
		if(getProperty(SPOOLOUTBUFFER) != null) {
			stopSpool();
		}
        // A plain 6 here, not the FEEDBACK_ON sentinel the field was declared with.
        setFeedback(6);
		putProperty(POPUPBINDS, new HashMap<String, Bind>());
		putProperty(APPINFO, new Boolean(false));
		putProperty(APPINFOARRAYLIST, new ArrayList<Object>());
		
		putProperty(AUTOCOMMITSETTING, ScriptRunnerContext.AUTOCOMMITOFF);//init is set off should check off in property windows by default with following error to type ROLLBACK,COMMIT,EXIT command on cmdline
		putProperty(AUTOCOMMITCOUNTER, new Long(0));//for local script items set to zero so can get counting
		putProperty(COPYCOMMIT, "0");
        putProperty(SETPAGESIZE, new Integer(14));
        putProperty(SETLINESIZE, new Integer(80));
        putProperty(SETLONG, new Integer(80));
        putProperty(SETLONGCHUNKSIZE, new Integer(80));
        putProperty(SETHEADING, "ON");
        putProperty(SETHEADSEP, "ON");
        putProperty(SETTRIMOUT, new Boolean(false));
        putProperty(SETHEADSEPCHAR, "|");
        putProperty(SETWRAP, "ON");
        putProperty(SETCOLSEP, " ");
        putProperty(SETSCAN, "ON");
        putProperty(SET_PAUSE, Boolean.FALSE);
        putProperty(SET_PAUSE_VALUE, "");
        putProperty(SETNUMWIDTH, new Integer(10));
        // this.SUFFIX reads the static key; save appends this 'sql' extension to file names with
        // no dot.
        putProperty(this.SUFFIX, "sql");
        putProperty(SETNUMFORMAT, "");
        putProperty(SETSOURCEREF, "");
        // Editor choice: EDITOR from the environment when set and not empty, else notepad when
        // os.name contains 'win' in any case, else vi; for example, EDITOR unset on a Windows host
        // gives notepad.
        String editor="vi";//sqlplus default vi
        String editorEnv=System.getenv("EDITOR");
        if(editorEnv!=null && !editorEnv.equals("")){
            editor=editorEnv;
        }else if(System.getProperty("os.name").toLowerCase().indexOf("win")>-1){
            editor="notepad";
        }
        
        // _EDITOR lives in map, and doAllNullSqlplusVar leaves it alone when the connection
        // changes.
        getMap().put(ScriptRunnerContext.SqlplusVariable._EDITOR.toString(), editor);
        putProperty(SETCOLOR,"OFF");
        putProperty(SQLPROMPTTIME,"OFF");
        putProperty(LNO,new Integer(0));
        putProperty(PNO,new Integer(0));
        
        // Puts back the '.' default that a caller may have changed with
        // setSubstitutionTerminateChar.
        setSubstitutionTerminateChar('.');
        
        // The DDL options are static, so a full reset of any context resets them for all contexts.
        resetDDLOptions();
    }
    /**
     * Guarded form of deferredReInitNoExit, skipped while JLINE_SETTING is set.
     */
    public void reInitNoExit() {
	    if(getProperty(JLINE_SETTING)==null){
    		deferredReInitNoExit();
	    }
	}
	   
    /**
     * Light reset: clears the exit and close flags, the error writer and the appinfo list and
     * stops a running spool, but keeps variables, settings, error codes and the connection.
     */
    public void deferredReInitNoExit() {
		closeConnection = false;
		topLevel = false;
		_errWriter = null;
		exited = false;
		putProperty(APPINFOARRAYLIST, new ArrayList<Object>());
		if(getProperty(SPOOLOUTBUFFER) != null) {//required spool to cmdline
			stopSpool();//SQLDev command line tests
		}
	}
	/*
	 * ref SqlR4
	 * called as stopping command prohibited if stopping already true
	 */
	public void stopSpool() {
        // A new SetSpool is made for each call and given this context to act on.
        SetSpool setSpool = new SetSpool();
        setSpool.stopSpool(this);//IScriptRunnerContexts	    
	}
	public PrintWriter getErrWriter() {
		return _errWriter;
	}
	public void setErrWriter(PrintWriter writer) {
		_errWriter = writer;
	}
	
	public static String getOutputEncoding() {
		return s_outputEncoding;
	}

	public void setNLSMap(Map<String, String> nlsMap) {
		m_nlsMap = nlsMap;
	}
	
	public Map<String, String> getNLSMap() {
		return m_nlsMap;
	}
	
	public static void setOutputEncoding(String encoding) {
		ScriptRunnerContext.s_outputEncoding = encoding;
	}
	
	/**
	 * Encodes with the static output encoding, UTF-8 unless changed; an unknown encoding name
	 * falls back to the platform default instead of failing.
	 */
	public static byte[] stringToByteArrayForScriptRunner(String s) {
		
		try {
			return(s.getBytes(ScriptRunnerContext.getOutputEncoding()));
		} catch (UnsupportedEncodingException uee) {
			/* Default to platform encoding if unsupported coding is provided */
			return(s.getBytes());
		}

	}

	/** The string in this context's encoding, else (none set, or unsupported) as the static form does. */
	public byte[] stringToByteArrayForScriptRunnerNonStatic(String s) {
		// For example, an encoding named 'bogus' throws inside, the exception is ignored, and the
		// text is then encoded with the static output encoding.
		String enc = getEncoding();
		if (enc != null) {
			try {
				return s.getBytes(enc);
			} catch (UnsupportedEncodingException uee) {
			}
		}
		return stringToByteArrayForScriptRunner(s);
	}

	public Connection getBaseConnection() {
		return baseConnection;
	}

	public void setBaseConnection(Connection baseConnection) {
		this.baseConnection = baseConnection;
	}

	public boolean getExited() {
		return exited;
	}

	public void setExited(boolean exited) {
		this.exited = exited;
        // An exit code set earlier is kept; only a missing one becomes 0, so later readers can
        // count on EXIT_INT being present after an exit.
        if(exited && (Integer)getProperty(EXIT_INT)==null){
            putProperty(EXIT_INT, 0);//my protect against missed clause in test for EXIT_INT!=null
        }
	}

	public boolean getReturnExited() {
		return returnExited;
	}

	public void setReturnExited(boolean returnExited) {
		this.returnExited = returnExited;
	}
	/**
	 * Pre and post commands live in the property map, so clones share them.
	 */
	public String getPreCommand() {
		return (String)_props.get(ScriptRunnerContext.PRE_COMMAND);
	}

	public void setPreCommand(String cmd) {
		_props.put(ScriptRunnerContext.PRE_COMMAND, cmd);
	}

	public String getPostCommand() {
		return (String)_props.get(ScriptRunnerContext.POST_COMMAND);
	}

	public void setPostCommand(String cmd) {
		_props.put(ScriptRunnerContext.POST_COMMAND, cmd);
	}

	public boolean getEscape() {
		return escape;
	}

	public void setEscape(boolean escape) {
		this.escape = escape;
	}

				
	public boolean getCloseConnection() {
		return closeConnection;
	}

	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}

	public boolean getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(boolean topLevel) {
		this.topLevel = topLevel;
	}

	public int getOsError() {
		return osError;
	}

	public void setOsError(int osError) {
		this.osError = osError;
	}

	public int getSqlError() {
		return sqlError;
	}

	public void setSqlError(int sqlError) {
		this.sqlError = sqlError;
	}

	/**
	 * Returns the live map: a value put here shows in the next prompt and in every clone that
	 * shares the map.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
        this.map = map;
	}

	public Map<String, String> getColumnMap() {
		return columnMap;
	}

	public void setColumnMap(Map<String, String> map) {
        this.columnMap = map;
	}

	public char getSubstitutionChar() {
		return this.substitutionChar;		
	}

	public void setSubstitutionChar(char substitutionChar) {
		this.substitutionChar = substitutionChar;
	}

	public boolean getSubstitutionOn() {
		return substitutionOn;
	}

	public void setSubstitutionOn(boolean substitutionOn) {
		this.substitutionOn = substitutionOn;
	}

	public boolean getScanOn() {
		return scanOn;
	}

	public void setScanOn(boolean scanOn) {
		this.scanOn = scanOn;
	}

	public char getEscapeChar() {
		return this.escapeChar;		
	}

	public void setEscapeChar(char escapeChar) {
		this.escapeChar = escapeChar;
	}

	public char getTerminateChar() {
		return this.terminateChar;		
	}

	public void setTerminateChar(char terminateChar) {
		this.terminateChar = terminateChar;
	}

	public Character getSubstitutionTerminateChar() {
		return this.substitutionTerminateChar;
	}
	public void setSubstitutionTerminateChar(Character substitutionTerminateChar) {
		this.substitutionTerminateChar= substitutionTerminateChar;
	}
	/**
	 * Turns a file URL into its directory: a directory path comes back canonical as it is, a path
	 * to an existing file is cut back at its last separator, and anything else throws IOException;
	 * for example, an existing file:/work/scripts/a.sql gives /work/scripts.
	 */
	private String getDirFromFileURL(URL url) throws IOException {
		if(url == null) {
			return null;
		}
		File fd = null;
		String path = null;
	    try {
	    	fd = new File(url.getFile());
			path=fd.getCanonicalPath();		
			if(!fd.isDirectory()) {//means last on list is a filename
			    if (fd.exists() && (path.indexOf(File.separator) != -1)) {
					//strip back to previous part (should be a directory
				    path = path.substring(0, path.lastIndexOf(File.separator));
				} else {
			    	throw new IOException(Messages.getString("ScriptRunnerContext.14") + path); //$NON-NLS-1$
			    }
			}
		} catch (Exception e) {
			// Every failure, including the IOException thrown just above, becomes a new
			// IOException carrying only the message, so the original stack trace is not attached.
			throw new IOException(e.getMessage());	
		}
		return path;
	}
	/**
	 * Directory of the last script URL, or null when none is set or it cannot be resolved; the
	 * IOException is swallowed.
	 */
	public String getLastDirName(){
	    try {
	        if (_lastUrl==null){
	            return null;
	        }
            return getDirFromFileURL(_lastUrl);
        } catch (IOException e) {
            return null;
        }
	}
	/**
	 * Like getLastDirName but for the NODE_URL property, whose value must be a URL or the cast
	 * fails.
	 */
	public String getLastNodeDirName() {
		try {
	        URL url = (URL) getProperty(NODE_URL);//keep in sync with setScriptInputsNode which will have set NODE_URL for base and other scripts
	        if(url == null) {
	        	return null;
	        }
	        return getDirFromFileURL(url);
	    } catch (IOException e) {
			return null;
		}
	}
	/**
	 * Returns the NODE_URL property as it is, without checking that it names a directory or
	 * exists.
	 */
	public URL getLastNodeForDirNameURL() {
        URL url = (URL) getProperty(NODE_URL);//or last local url of a script file
        if(url == null) {
        	return null;
        }
        return url;		
	}

	public URL getLastUrl() {
		return this._lastUrl;
	}
	
	public void setLastUrl(URL url) {
		this._lastUrl = url;		
	}

	
	/**
	 * A null value is stored as a mapping to null: getProperty then returns null, yet the key
	 * stays in the map.
	 */
	public void putProperty(String key, Object value) {
		_props.put(key, value);
	}
	
	public Object removeProperty(String key) {
		return _props.remove(key);
	}

	public Object getProperty(String key) {
		return _props.get(key);
	}

	/** The property's value as text, or the default when it is not set. */
	public String getStringProperty(String key, String defaultValue) {
		Object value = _props.get(key);
		// For example, an Integer 80 under SETLINESIZE comes back as the text "80".
		return value == null ? defaultValue : value.toString();
	}

	/** The first character of the property's value, or the default when it is not set or empty. */
	public char getCharProperty(String key, char defaultValue) {
		Object value = _props.get(key);
		String text = value == null ? "" : value.toString();
		// For example, SETHEADSEPCHAR holding "|" gives '|', while an empty string falls back to
		// the default just as a missing key does.
		return text.isEmpty() ? defaultValue : text.charAt(0);
	}

	/**
	 * Whether the property's value is the true value (a Boolean, or a text equal to trueValue or
	 * falseValue whatever its case); the default for anything else.
	 */
	public boolean getBooleanProperty(String key, String trueValue, String falseValue, boolean defaultValue) {
		Object value = _props.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// The true text is tested first, so it wins when trueValue and falseValue are equal; for
		// example, getBooleanProperty(SETHEADING, "ON", "OFF", false) gives true for "on" and the
		// default false for "maybe".
		if (value != null && value.toString().equalsIgnoreCase(trueValue)) {
			return true;
		}
		if (value != null && value.toString().equalsIgnoreCase(falseValue)) {
			return false;
		}
		return defaultValue;
	}
	
	/**
	 * Returns the live map, so a change made through it is seen by this context and by every clone
	 * that shares it.
	 */
	public Map<String, Object> getProperties() {
		return _props;
	}
	
	public void setProperties(Map<String, Object> props) {
		_props = props;
	}

	/**
	 * Null until setOutputStreamWrapper is first called; the cast fails if the key holds some
	 * other stream type.
	 */
	public WrapListenBufferOutputStream getOutputStream() {
		return (WrapListenBufferOutputStream)_props.get(ScriptRunnerContext.OUT_STREAM_WRAPPER);
	}
	
	/**
	 * The first call stores the stream, wrapping it unless it already is a
	 * WrapListenBufferOutputStream; later calls keep the same wrapper object and only swap its
	 * main stream, so code holding the wrapper goes on writing through it.
	 */
	public void setOutputStreamWrapper(BufferedOutputStream osw) {
		if(getOutputStream() == null) {
			if(osw instanceof WrapListenBufferOutputStream) {
				_props.put(ScriptRunnerContext.OUT_STREAM_WRAPPER, osw);
		 	} else {
		 		_props.put(ScriptRunnerContext.OUT_STREAM_WRAPPER, new WrapListenBufferOutputStream(osw ,this));
		 	}
		} else { //replace
			try {
				// unwrap the osw Buffered Stream
				BufferedOutputStream mainOutputStream = osw;
				// Unwraps wrappers of any depth, so the main stream given to replaceMainStream is
				// never itself a wrapper.
				while(mainOutputStream instanceof WrapListenBufferOutputStream) { //we need to unwrap else may not be flushed when raptor context flush called
					mainOutputStream = ((WrapListenBufferOutputStream)mainOutputStream).getMainStream();	
				}
				getOutputStream().replaceMainStream(mainOutputStream);
			} catch (IOException e) { 
			    // A failed swap is only logged and the call returns normally.
			    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getStackTrace()[0].toString(),e);
			}
		}
	}

    public boolean isOutputSupressed() {
        return supressOutput;
    }
    
    public void setSupressOutput(boolean supressOutput) {
        this.supressOutput = supressOutput;
    }
    public void setFeedback(int feedback) {
    	this.feedback = feedback;
    }
    
    public int getFeedback() {
    	return feedback;
    }
    
	public void setOutputComponenet(Object outputComp) {
		_outputComp = outputComp;
	}
	
	public Object getOutputComponent() {
		return _outputComp;
	}
	
		/**
		 * Encodes with the static output encoding, not this context's own, and writes into the
		 * output wrapper; when no consumer is running, even after the short wait in
		 * isConsumerRunning, the text goes to the log at INFO and not to the output.
		 */
		public void write(String str) {
			if(isConsumerRunning()) {
				try {
					getOutputStream().write(stringToByteArrayForScriptRunner(str));
				} catch (IOException e) {
					// The IO failure is logged here and not passed to the caller.
					logger.log(Level.SEVERE, Messages.getString("ScriptRunnerContext.15"), e);
				}				
			} else {
				Logger.getLogger(this.getClass().getName()).log(Level.INFO,"The following was not written to the Script Runner Result Window as the outputStream was closed:"+str);
			}
		}

		public void setVerify(boolean verifyOn) {
			this._verify = verifyOn;
		}
		/**
		 * Console mode is marked only by JLINE_SETTING being present; several resets and the
		 * connection close are skipped in that mode.
		 */
		public boolean isCommandLine(){
			return _props.get(ScriptRunnerContext.JLINE_SETTING)!=null;//sqldeveloper running cmdline and
		}

		/** Whether this context runs in the command line (it has the console). */
		public boolean isProductNameSQLcl() {
			return isCommandLine();
		}

		/** Whether this context runs in the desktop IDE or a host of its own (it has no console). */
		public boolean isProductNameSQLDeveloper() {
			return !isCommandLine();
		}
		public boolean isVerifyOn() {
			return this._verify;
		}

		public void setEcho(boolean echoOn) {
			this._echo = echoOn;
		}

		public boolean isEchoOn() {
			return this._echo;
		}
		public Map<String, Bind> getVarMap() {
			return varMap;
		}
		public void setVarMap(Map<String, Bind> varMap) {
			this.varMap = varMap;
		}
		
        /**
         * Holds AUTOPRINT_ON or AUTOPRINT_OFF rather than a boolean; it starts as AUTOPRINT_OFF.
         */
        public int get_autoprint() {
            return _autoprint;
        }
        
        public void set_autoprint(int _autoprint) {
            this._autoprint = _autoprint;
        }
		@Override
		public IRaptorTaskProgressUpdater getTaskProgressUpdater() {
			return this.m_taskProgressUpdater;
		}

		public void setTaskProgressUpdater(IRaptorTaskProgressUpdater taskProgressUpdater) {
			this.m_taskProgressUpdater = taskProgressUpdater;
		}
		
		/**
		 * Clears the cached session variables whenever the connection changes, so values such as
		 * _USER and _O_VERSION are fetched again over the new one, then makes this context the
		 * static current one.
		 */
		public void setCurrentConnection(Connection currentCon) {
			// Clears when an old connection differs from the new one or when the new one is null;
			// setting the same connection again keeps the cache, and a first connection on a
			// context with none does not clear it.
			if((m_currentConnection != null && (currentCon == null || !currentCon.equals(m_currentConnection))) || currentCon==null) {
				//connection changed!		
				doAllNullSqlplusVar();
			}
			m_currentConnection = currentCon;
			// Any call, even with null, makes this context the one getCurrentContext returns.
			s_currentContext = this;
		}

		/** The context that was last given a connection: the one whose session messages follow. */
		private static volatile ScriptRunnerContext s_currentContext;

		public static ScriptRunnerContext getCurrentContext() {
			return s_currentContext;
		}

		/**
		 * Runs the work with this context as the current one (the one getCurrentContext returns,
		 * whose connection the messages follow), then puts the previous one back.
		 */
		public void runWithStoredContext(Runnable work) {
			ScriptRunnerContext previous = s_currentContext;
			s_currentContext = this;
			try {
				work.run();
			} finally {
				s_currentContext = previous;
			}
		}

		/** The locale that commands parse and report in, and the directory they take files from. */
		public Environment getEnvironment() {
			return new Environment() {
				@Override
				public Locale getLocale() {
					return Locale.getDefault();
				}

				@Override
				public ScriptRunnerContext getCtx() {
					return ScriptRunnerContext.this;
				}

				/** Relative paths are taken from the script's current directory (CD). */
				@Override
				public java.nio.file.Path getAbsolutePath(String path) {
					// prependCD puts the first CD directory before relative paths only, and the
					// result is made absolute against the JVM working directory; for example, with
					// CD set to /work, "a.sql" becomes /work/a.sql.
					return java.nio.file.Paths.get(prependCD(path)).toAbsolutePath();
				}
			};
		}

		/**
		 * The services of this context (one instance a type), made when first asked for: by the
		 * type's SERVICE ProviderFactory (found by the service loader), else by its constructor.
		 */
		private final Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();

		/**
		 * Synchronized, so two threads asking for the same type get one instance. The lookup goes
		 * cache, then the first SERVICE-role ProviderFactory whose type is exactly this class,
		 * then a constructor taking a ScriptRunnerContext, then a no-argument one; reflective
		 * failures become IllegalStateException named after the type.
		 */
		public synchronized <T> T getService(Class<T> type) {
			Object service = m_services.get(type);
			if (service == null) {
				// The ServiceLoader scan runs again on every cache miss, and types are compared by
				// identity, so a factory for a subclass or interface does not match.
				for (oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory<?> factory : java.util.ServiceLoader.load(oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory.class)) {
					if (factory.getType() == type && factory.getRole() == oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory.Role.SERVICE) {
						service = factory.create(new oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory.CreateContext() {});
						break;
					}
				}
			}
			if (service == null) {
				try {
					try {
						// A constructor taking the context wins; only a NoSuchMethodException
						// leads to the no-argument try, and a factory that returned null also ends
						// up here.
						service = type.getConstructor(ScriptRunnerContext.class).newInstance(this);
					} catch (NoSuchMethodException e) {
						service = type.getDeclaredConstructor().newInstance();
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(type.getName(), e);
				}
			}
			// Cached under the requested type, so every later call returns this same object.
			m_services.put(type, service);
			return type.cast(service);
		}

		/** True while the login file (login.sql) runs. */
		public boolean isLoginSQL() {
			// Only a Boolean TRUE counts; the text "true" under the key does not.
			return Boolean.TRUE.equals(getProperty("sqlcli.login.sql"));
		}

		private RunnerRestrictedLevel.Level m_restrictedLevel = RunnerRestrictedLevel.Level.NONE;

		/** Sets the -R level; the script runner reads it as {@link #RESTRICTLEVEL}. */
		public void setRestrictedLevel(RunnerRestrictedLevel.Level level) {
			// Keeps the enum here and its number as text under RESTRICTLEVEL; a direct putProperty
			// on that key leaves this field unchanged.
			m_restrictedLevel = level;
			putProperty(RESTRICTLEVEL, String.valueOf(level.getLevel()));
		}

		public RunnerRestrictedLevel.Level getRestrictedLevel() {
			return m_restrictedLevel;
		}
		
		public Connection getCurrentConnection() {
			return m_currentConnection;
		}
		
		public String getEncoding() {
			return m_encoding;
		}

		public void setEncoding(String encoding) {
			m_encoding = encoding;
		}

		/**
		 * Copies fetched column values into substitution variables for columns listed in
		 * columnMap, skipping index 0, so names and values must line up from 1. For example,
		 * columnMap {ENAME=V1} and a row [rowid, 'KING'] with names [ROWID, ename] sets V1 to
		 * KING; a null value is stored as an empty string.
		 */
		public void updateColumn(String[] colNames, String[] colVals) {
			Map<String, String> lmap = getColumnMap();
			boolean nullValues = (colVals==null)?true:false;
			// An empty column map means no column is mapped, so there is nothing to copy.
			if(lmap.size() == 0) {//bindmap
				return;
			}
			for (int i = 1; i < colNames.length; i++) {//skip first column as rowid
				String ocol = colNames[i];
				String ncol = null;
				if(!nullValues) ncol = colVals[i];
				if(ncol == null){
					ncol = "";
				}
				// Column names are looked up upper-cased, and the target variable name is
				// upper-cased too before it is stored.
				String val = lmap.get(ocol.toUpperCase());//bindmap
				if(val != null) {
					// When colVals is null, an existing variable keeps its old value and only
					// missing ones are created, as empty strings.
					if((!nullValues || !getMap().keySet().contains(val.toUpperCase()))){
						getMap().put(val.toUpperCase(), ncol);//varmap all to upper(see SetCommand)
					}
					if((nullValues && !getMap().keySet().contains(val.toUpperCase()))){
						getMap().put(val.toUpperCase(), "");//varmap all to upper(see SetCommand)
					}
				}
			}
		}

		public void enableDbmsOutput() {
			dbmsOutputEnable = true;
		}
		public void setdbmsEnable(boolean keepDbmsEnable) {
			dbmsOutputEnable = keepDbmsEnable;
		}
		public boolean isDbmsEnabled() {
			return dbmsOutputEnable;
		}
		public void clearDbmsFlags() {
			dbmsOutputEnable = false;
		}
		/**
		 * Appends to the pending text, making the buffer on first use; nothing is put between
		 * pieces, so callers add their own line ends.
		 */
		public void pushDbmsOutput(String val) {
			if(m_dbmsOutput == null) m_dbmsOutput = new StringBuffer();
			m_dbmsOutput.append(val);		
		}
		/**
		 * Returns everything pushed since the last pop and empties the buffer; null rather than an
		 * empty string when nothing was pushed.
		 */
		public String popDbmsOutput() {
			String retVal= null;
			if(m_dbmsOutput == null) return null;
			retVal = m_dbmsOutput.toString();
			m_dbmsOutput = null;
			return retVal;
		}
		/////////NEEDS flushing before output or if no output like drop on its own schema we become unstable on cmdlines
		public void writeDisconnectWarning(){
		    if(getProperty(JLINE_SETTING)==null){
		        
		        getMap().put(SqlplusVariable._CONNECT_IDENTIFIER.toString(),(String)getProperty(BASECONNECTIONID));
		        putProperty(BASECONNECTIONID, null);//any ACCEPT command will fail as BASECONNECTIONID not set
		        getMap().put(SqlplusVariable._PRIVILEGE.toString(),null);
		        
		    	write(Messages.getString("WRITEDISCONNECTWARNING")+"\n");
		        
		    }
			// The flush also runs in console mode, so output queued before the disconnect reaches
			// the consumer.
			try {
				getOutputStream().flush();//pushes buffer out to buffer.out MUST! not else move DISCONNECT message in BaseScriptrunner
			} catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getStackTrace()[0].toString(),e);
			}
		}
		/**
		 * Skipped while JLINE_SETTING is set; console code calls alwaysCloseCurrentConnection
		 * itself.
		 */
		public void closeCurrentConnection(){
		    if(getProperty(JLINE_SETTING)==null){
    			alwaysCloseCurrentConnection();
		    }
		}
		/**
		 * Closes the current connection only when it is open and is not the base connection (or no
		 * base is set), committing first; the field still refers to the closed connection
		 * afterwards.
		 */
		public void alwaysCloseCurrentConnection(){
            try {
                // Do nothing if connection is baseconn (close out at end...)
                if ((getBaseConnection()==null || getCurrentConnection()!=getBaseConnection()) 
                		&& getCurrentConnection() != null 
                    && !getCurrentConnection().isClosed()) {
                    getCurrentConnection().commit();//must do as work like dropping temsp table if not done cause problem at exit
                    getCurrentConnection().close();
                }
            } catch (SQLException e) {
                // Failures from commit or close are only logged; a failed commit skips the close.
                logger.log(Level.WARNING,e.getStackTrace()[0].toString(),e); 
            }
				
		}
		public void consumerRuning(boolean running) {
			m_isConsumerRunning = running;		
		}
		/**
		 * When the flag is false, waits 250 ms once and reads it again, giving a consumer starting
		 * on another thread time to set it; each false answer therefore costs about a quarter of a
		 * second.
		 */
		public boolean isConsumerRunning() {
			if(!m_isConsumerRunning) { //sleep to let bringup for potential conumerRunning flag to be set
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
				}
			}
			return m_isConsumerRunning;
		}
		/**
		 * Keyed by name, so a savepoint with an existing name replaces the older one; for an
		 * unnamed savepoint getSavepointName throws SQLException, which is logged, and nothing is
		 * stored.
		 */
		public void addSavepoint(Savepoint savepoint) {
			if(savepoints == null) {
				savepoints = new HashMap<String, Savepoint>();
	    	}
            try {
            	savepoints.put(savepoint.getSavepointName(),savepoint);
            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e); 
            }			
		}
		/**
		 * Null until the first addSavepoint; clones share this same map.
		 */
		public HashMap<String,Savepoint> getSavePoints(){
			return savepoints;
		}
		public void setSavepoints(HashMap<String,Savepoint> savepoints){
			this.savepoints = savepoints;
		}
		/**
		 * Null when nothing was added or the name is unknown; names match exactly, case included.
		 */
		public Savepoint getSavepoint(String name) {
		    if(savepoints != null){
		        return savepoints.get(name);
		    }
		    return null;
		}
        
    //////////////////////////////////////////////////////////////
    // format 
    //////////////////////////////////////////////////////////////
        
        public HashMap<String, ArrayList<String>> getStoredFormatCmds(){
            // Returns the live map, which clones share.
            return m_formatCmdList;
        }
        public void setStoredFormatCmds(HashMap<String, ArrayList<String>> map){
            m_formatCmdList= map;
        }
    //////////////////////////////////////////////////////////////
    // break 
    //////////////////////////////////////////////////////////////
        
        public LinkedHashMap<String, ArrayList<String>> getStoredBreakCmds(){
            return m_breakCmdList;
        }
        
        public void setStoredBreakCmds(LinkedHashMap<String, ArrayList<String>> map){
            m_breakCmdList= map;
        }
    //////////////////////////////////////////////////////////////
    //compute
    //////////////////////////////////////////////////////////////
        
        public TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>> getStoredComputeCmds(){
            return m_computeCmdList;
        }
        
        public void setStoredComputeCmds(TreeMap<String, ArrayList<TreeMap<String, HashMap<String, String>>>> m_computeCmdList){
            this.m_computeCmdList= m_computeCmdList;
        }
        
    //////////////////////////////////////////////////////////////
    //ttitle
    //////////////////////////////////////////////////////////////
        
        public String getTTitleCmd(){
        	return m_tTitleCmd;
        }
        
        public void setTTitleCmd(String cmd){
        	m_tTitleCmd= cmd;
        }
    //////////////////////////////////////////////////////////////
    //btitle
    //////////////////////////////////////////////////////////////
        
        public String getBTitleCmd(){
        	return m_bTitleCmd;
        }
        
        public void setBTitleCmd(String cmd){
        	m_bTitleCmd= cmd;
        }
    //////////////////////////////////////////////////////////////
    //btitle    
    //////////////////////////////////////////////////////////////    
        public boolean getBTitleFlag(){
        	return m_bTitleFlag;
        }
        
        public void setBTitleFlag(boolean flag){
        	m_bTitleFlag =flag;
        }
    //////////////////////////////////////////////////////////////
    //ttittle obj    
    //////////////////////////////////////////////////////////////        
        
        public void setTTitle(TopTitle t) {
            m_tTitle = t;        
        }
        
        public TopTitle getTTitle() {
            return m_tTitle;        
        }
    //////////////////////////////////////////////////////////////
    //bttitle obj    
    //////////////////////////////////////////////////////////////        
        
        public void setBTitle(BottomTitle b) {
            m_bTitle = b;        
        }
        
        public BottomTitle getBTitle () {
            return m_bTitle;        
        }
    //////////////////////////////////////////////////////////////
    //tTitleFlag    
    //////////////////////////////////////////////////////////////        
        
        public void setTTitleFlag(boolean setting) {
            m_tTitleFlag = setting;
        }
    
        public boolean getTTitleFlag() {
            return m_tTitleFlag ;
        }
    //////////////////////////////////////////////////////////////
    //gui commands
    //////////////////////////////////////////////////////////////
        public void setPromptedFieldProvider(IGetPromptedFieldProvider gins) {
            m_getPromptedFieldProvider = gins;
        }
        
        public IGetPromptedFieldProvider getPromptedFieldProvider() {
            return m_getPromptedFieldProvider;
        }
        
        public void setSubstitutionFieldProvider(IGetPromptedFieldProvider gins) {
            m_getSubstitutionFieldProvider = gins;
        }
        
        public IGetPromptedFieldProvider getSubstitutionFieldProvider() {
            return m_getSubstitutionFieldProvider;
        }
        
	    public void setPasswordFieldsProvider(IGetPromptedPasswordFieldsProvider gins){
	        m_getPasswordFieldsProvider = gins;
	    }
	    
	    public IGetPromptedPasswordFieldsProvider getPasswordFieldsProvider() {
	        return m_getPasswordFieldsProvider;
	    }
	    
	    public void setConnectFieldsProvider(IGetPromptedConnectFieldsProvider gins){
	        m_getConnectFieldsProvider = gins;
	    }
	    
	    public IGetPromptedConnectFieldsProvider getConnectFieldsProvider() {
	        return m_getConnectFieldsProvider;
	    }
	    
		public void setHandlePauseProvider(IGetHandlePauseProvider gins) {
			m_getHandlePauseProvider= gins;
		}
		
	    public IGetHandlePauseProvider getHandlePauseProvider() {
	        return m_getHandlePauseProvider;
	    }		

		public void setHandleSetPauseProvider(IGetHandlePauseProvider gins) {
			m_getHandleSetPauseProvider= gins;
		}
		
		private IGetSpoolFilterProvider m_spoolFilterProvider;

		/** Filters what SPOOL writes to its files (null: written as it is). */
		public void setSpoolFilterProvider(IGetSpoolFilterProvider provider) {
			m_spoolFilterProvider = provider;
		}

		public IGetSpoolFilterProvider getSpoolFilterProvider() {
			return m_spoolFilterProvider;
		}

		public IGetHandlePauseProvider getHandleSetPauseProvider() {
			return m_getHandleSetPauseProvider;
		}
        
    //////////////////////////////////////////////////////////////
    //placeholder to set sourceref onconnect/select window or file command
    //////////////////////////////////////////////////////////////      
        public void setSourceRef(String str){
            if(str==null || str.equals("")){
                this.putProperty(SETSOURCEREF, str);//allow to unset
                return;
            }
            int pathIndexWin=str.indexOf("/");
            int pathIndexMac=str.indexOf("\\");
            // && binds tighter than ||: a bare name with no slash of either kind, or any text
            // ending in a slash, stores an empty reference.
            if(pathIndexWin==-1 && pathIndexMac==-1 || str.endsWith("/") || str.endsWith("\\")){
               this.putProperty(SETSOURCEREF, ""); 
               return;
            }
            String temp=str.toLowerCase(Locale.US);
            if((!temp.startsWith("http://") && !temp.startsWith("http:\\\\"))&& 
                (!temp.startsWith("ftp:\\\\") && !temp.startsWith("ftp://"))
                ){ 
                // Local paths get this platform's separator; for example, with a '/' separator,
                // "c:\x\a.sql" becomes "c:/x/a.sql", while elsewhere paths starting with // keep
                // their slashes.
                if(File.separator.equals("/")){
                    str=str.replace("\\", "/");
                    
                }else if(!str.startsWith("//")) {//prevent change network paths
                    str=str.replace("/", "\\");//windows replace forward slash with MS back slash
                }
                this.putProperty(SETSOURCEREF, str);          
            }else{
                this.putProperty(SETSOURCEREF, str);//else network path                  
            }
        }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //placeholder to set sourceref onconnect/select window or file command //SHARED //TODO: move to Basscriptrunner 
    //////////////////////////////////////////////////////////////////////////////////////////////////     
    public static  String lineErr(String oracle, String oracleNT, Object lineno, Object sep, Object err, ScriptRunnerContext ctx)  {
        String temp="";
        String str="";
        if(ctx!=null){
            // The cast needs SETSOURCEREF to hold a String or nothing.
            str=(String)ctx.getProperty(ScriptRunnerContext.SETSOURCEREF);
        }
        if(str!=null && !str.equals("")){
            temp=MessageFormat.format(oracleNT, lineno, str, sep, err);
        }else{// like "{0}: {1}"
            temp=MessageFormat.format(oracle, lineno, sep, err);               
        }
        return temp;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    //placeholder to set sourceref onconnect/select window or file command //SHARED  //TODO: move to Basscriptrunner 
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static  String lineColErr(String oracle, String oracleNT, Object lineno, Object colno, Object sep, Object err, Object text, ScriptRunnerContext ctx)  {
        String temp="";
        String str="";
        if(ctx!=null){
            str=(String)ctx.getProperty(ScriptRunnerContext.SETSOURCEREF);
        }
        if(str!=null && !str.equals("")){
            temp=MessageFormat.format(oracleNT, lineno, colno, sep, err, str, text);
        }else{
            temp=MessageFormat.format(oracle, lineno, colno, sep, err, text);
        }
        return temp;
    }
    /**
     * Records a failed command in the error log table (SPERRORLOG) of the current connection, when
     * error logging is on (the property errorlogging.enabled); a failure to record is only logged.
     */
    public void errorLog(String source, String message, String statement) {
        Connection conn = getCurrentConnection();
        // Only a Boolean TRUE switches it on, and nothing is tried without a current connection.
        if (!Boolean.TRUE.equals(getProperty("errorlogging.enabled")) || conn == null) { //$NON-NLS-1$
            return;
        }
        String insert = "insert into sperrorlog (username, timestamp, script, identifier, message, statement)" //$NON-NLS-1$
                + " values (user, systimestamp, ?, ?, ?, ?)"; //$NON-NLS-1$
        // try-with-resources closes the statement on every path; no commit is issued here, so the
        // row follows the connection's own commit mode.
        try (PreparedStatement ps = conn.prepareStatement(insert)) {
            ps.setString(1, source);
            ps.setString(2, (String) getProperty("errorlogging.identifier")); //$NON-NLS-1$
            ps.setString(3, message);
            ps.setString(4, statement);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public String getSourceRef(){
        return (String)this.getProperty(SETSOURCEREF);
    }
    
    /** The new context a clone starts from: one of the same kind as this. */
    protected ScriptRunnerContext newContextForClone() {
        return new ScriptRunnerContext();
    }

    @Override
    public ScriptRunnerContext clone() {
        ScriptRunnerContext clone = newContextForClone();
        clone.set_autoprint(get_autoprint());
        clone.setTTitleFlag(getTTitleFlag());
        clone.setBTitleFlag(getBTitleFlag());
        clone.setBTitle(getBTitle());
        clone.setTTitle(getTTitle());
        clone.setBTitleCmd(getBTitleCmd());
        clone.setTTitleCmd(getTTitleCmd());
        clone.setStoredFormatCmds(getStoredFormatCmds());
        clone.setSavepoints(getSavePoints());
        clone.consumerRuning(false);
        clone.setdbmsEnable(isDbmsEnabled());
        clone.setEncoding(getEncoding());
        // This makes the clone the static current context; since its own fresh map is replaced
        // only later by setMap, any variable clearing inside setCurrentConnection acts on that
        // fresh map, not the shared one.
        clone.setCurrentConnection(getCurrentConnection());
        clone.set_autoprint(get_autoprint());
        clone.setVarMap(getVarMap());
        clone.setVerify(isVerifyOn());
        clone.setEcho(isEchoOn());
        clone.setFeedback(getFeedback());
        clone.setSupressOutput(isOutputSupressed());
        // From here on the clone's properties are this context's map itself, so the defaults its
        // constructor wrote are dropped.
        clone.setProperties(getProperties());
        clone.setLastUrl(getLastUrl());
        clone.setTerminateChar(getTerminateChar());
        clone.setSubstitutionTerminateChar(getSubstitutionTerminateChar());
        clone.setEscapeChar(getEscapeChar());
        clone.setScanOn(getScanOn());
        clone.setSubstitutionChar(getSubstitutionChar());
        clone.setSubstitutionOn(getSubstitutionOn());
        clone.setMap(getMap());
        clone.setColumnMap(getColumnMap());
        clone.setSqlError(getSqlError());
        clone.setOsError(getOsError());
        clone.setCloseConnection(getCloseConnection());
        clone.setEscape(getEscape());
        clone.setReturnExited(getReturnExited());
        clone.setBaseConnection(getBaseConnection());
        clone.setNLSMap(getNLSMap());
        // Runs the path rules of setSourceRef again and writes into the now shared map, so a value
        // stored directly with putProperty may be rewritten for this context too.
        clone.setSourceRef(getSourceRef());
        clone.setPromptedFieldProvider(getPromptedFieldProvider());
        clone.setSubstitutionFieldProvider(getSubstitutionFieldProvider());
        clone.setSpoolFilterProvider(getSpoolFilterProvider());
        clone.setPasswordFieldsProvider(getPasswordFieldsProvider());
        clone.setHandlePauseProvider(getHandlePauseProvider());
        clone.setHandleSetPauseProvider(getHandleSetPauseProvider());
        
        clone.setSQLPlusFormatter(getSQLPlusFormatter());
        clone.setSQLPlusCodingStyleOptions(getSQLPlusCodingStyleOptions());
        return clone;
    }

    /**
     * First of ide.pref.dir, then ide.base.dir, then a hidden folder under user.home; mkdir makes
     * only the last level and its result is not checked, so the path comes back even if it does
     * not exist.
     */
    public String getSettingsDir(){
        String settingsDir=System.getProperty("ide.pref.dir");
        if(settingsDir==null){
            settingsDir=System.getProperty("ide.base.dir");
        }
        if (settingsDir==null){
            settingsDir=System.getProperty("user.home")+
            File.separator+".sqldeveloper";
        }
        try{
            File dir=(new File(settingsDir));
            if(!dir.exists()){
                (new File(settingsDir)).mkdir();
            }
        }catch(Exception e){
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e); 
        }
        return settingsDir;
    }

    /**
     * Always null here.
     */
    public IExceptionHandler getExceptionHandler(){
        return null;
    }

    /**
     * The JVM line.separator, for example \r\n on Windows; write and writeln use a plain \n
     * instead.
     */
    public String getStringTerminator() {
        String stringTerminator=System.getProperty("line.separator");//store whatever system used new line is like in oracle output
        return stringTerminator;
    }
    public boolean hasNode() {
        if(node != null) return true;
            return false;
    }
    
    public Object getNode() {
        return node;
    }
    
    /**
     * Built-in names a prompt may contain; each is matched ignoring case, and the values of all
     * but _DATE and _PRIVILEGE are cached in map under the same name.
     */
    public enum SqlplusVariable {
		_DATE, _CONNECT_IDENTIFIER, _USER, _PRIVILEGE, 
		_SQLPLUS_RELEASE, _EDITOR, _O_VERSION, _O_RELEASE, _PWD; //TODO: _RC, _SQLPROMPT, _V, ???
	    }
    
	/**
	 * Stores the raw text; names in it are replaced only when getPrompt runs, so the shown values
	 * stay current.
	 */
	public void setPrompt(String prompt) {
		_sqlPrompt = prompt;
	}

	/**
	 * Replaces every built-in and substitution variable name, strips quotes, and with
	 * SQLPROMPTTIME ON puts the local time in front; for example, "_USER> " as user HR at 9:05:07
	 * gives "09:05:07 HR> ".
	 */
	public String getPrompt() {
		DateFormat df = new SimpleDateFormat("HH:mm:ss ");
		Calendar calendar = Calendar.getInstance();
		// The property must be set, as full resets ensure, or equals throws NullPointerException.
		boolean time=(getProperty(SQLPROMPTTIME).equals("ON"));    
	    String retVal=doAllReplaceSqlplusVar(_sqlPrompt);
	    // Quotes are removed after replacement, so quotes inside variable values disappear as
	    // well.
	    retVal=retVal.replaceAll("'","");
	    retVal=retVal.replaceAll("\"","");
	    if(time){
	        retVal=df.format(calendar.getTime())+retVal;
	    }
		return retVal;
	}
	
	/**
	 * Each of these three replaces only its own variable and leaves other names in the prompt
	 * untouched.
	 */
	public String getDate(String prompt) {
		return doPromptReplaceSqlplusVar(prompt, SqlplusVariable._DATE);
	}

	public String getPrivilege(String prompt) {
		return doPromptReplaceSqlplusVar(prompt, SqlplusVariable._PRIVILEGE);
	}

	public String getConnectionID(String prompt) {
		return doPromptReplaceSqlplusVar(prompt, SqlplusVariable._CONNECT_IDENTIFIER);
	}

	public String getRawPrompt() {
		return _sqlPrompt;
	}
	
    //===========================================================
    //this is version used by generic jdbc commands
    //===========================================================
    String doAllReplaceSqlplusVar(String prompt) {
		String retPrompt=prompt;
		for(SqlplusVariable var:SqlplusVariable.values()) {
			retPrompt=doPromptReplaceSqlplusVar(retPrompt, var);
		}
		
		for(String key:getMap().keySet()) {//custom user set variable
			// A cheap contains test before a pattern is compiled for each matching key.
			if(retPrompt.toLowerCase().contains(key.toLowerCase())){//quick check
				try{
					// quoteReplacement keeps $ and \ in values literal; a null value, as
					// doAllNullSqlplusVar stores, makes it throw NullPointerException, which is
					// caught below and leaves that name unreplaced.
					retPrompt=Pattern.compile(key,Pattern.CASE_INSENSITIVE|Pattern.LITERAL).matcher(retPrompt).replaceAll(java.util.regex.Matcher.quoteReplacement(getMap().get(key)));
				}catch(NullPointerException npe) {//may caught by SqlR4TestRunner which has ctx but no map yet
					//do nothing just escape and carry no prompt change as NULL IN MAP somehow
				}
			}
		}
		return retPrompt;
	}

    //===========================================================
    //this is version used by generic jdbc commands
    //===========================================================
    void doAllNullSqlplusVar() {
		for(SqlplusVariable var:SqlplusVariable.values()) {
		    if(
                !var.equals(SqlplusVariable._PRIVILEGE) && !var.equals(SqlplusVariable._CONNECT_IDENTIFIER) && 
                !var.equals(ScriptRunnerContext.SqlplusVariable._EDITOR) && !var.equals(SqlplusVariable._PWD)
		    ){
                getMap().put(var.toString(), null);
		    }
		}
	}

    //===========================================================
    //this is version used by generic jdbc commands
    //===========================================================
	public String doPromptReplaceSqlplusVar(String prompt, SqlplusVariable var) {
		return doPromptReplaceSqlplusVar(this.getCurrentConnection(), prompt, var);
	}
    //===========================================================
    //this is version used by generic jdbc commands
    //===========================================================
	String doPromptReplaceSqlplusVar(Connection con, String prompt, SqlplusVariable var) {
		String retPrompt = prompt;
		// The test runs on the upper-cased prompt, so "_user" matches too.
		if(retPrompt.toUpperCase().indexOf(var.toString()) != -1) {//use of SqlplusVariable enum
			if(con == null && !(ScriptRunnerContext.SqlplusVariable._SQLPLUS_RELEASE.equals(var)) && !(ScriptRunnerContext.SqlplusVariable._EDITOR.equals(var))) {
				// The whole prompt becomes empty, not just the variable.
				return "";
			}
			if((con == null && ScriptRunnerContext.SqlplusVariable._SQLPLUS_RELEASE.equals(var))||DBUtil.getConnectionResolver().isOracle(con)){
				// Cached value under the variable's own name; most cases below fetch only when it
				// is null.
				String retValue = getMap().get(var.toString());
			    switch(var) {//TODO: Remember to add new variables support in MainScriptRunner:doSetAll()
			    	case _DATE:
			            if(con == null) {//list of all variables not real date
			            	retValue = ScriptRunnerContext.SqlplusVariable._DATE.toString();//holder of SqlplusVariable name
			            } else {
				    		try
				    		{
			    			if(con != null && !con.isClosed()) {
					    			// _DATE is fetched on every call, never from the cache, as the
					    			// session's current timestamp cast to a date and shown in its
					    			// default date format; a failure leaves the cached value or
					    			// null.
					    			retValue = DBUtil.getInstance(con).executeOracleReturnOneCol(
					                		"select TO_CHAR(cast(current_timestamp as  date)) from dual", new HashMap<String, Integer>()); //$NON-NLS-1$	                     									
			    			}					
				    		}catch (SQLException e) {
					    		}
				    		}
			    		break;
			  			case _USER:
				             	try
				        		{
			            			// _USER is fetched once per connection and kept until
			            			// doAllNullSqlplusVar clears it; a closed connection gives an
			            			// empty string.
			            			if(retValue == null) {
						    			if(con != null && !con.isClosed()) {
							    			retValue = DBUtil.getInstance(con).executeOracleReturnOneCol(
							                		"select USER from dual", new HashMap<String, Integer>());	                     	
						    			} else {
			                     			retValue = "";
						    			}
			            			}
				        		}catch (SQLException e) {
				        			//connection may not have been made
				        		} 
			    		break;
			    		case _PRIVILEGE:
                            // _PRIVILEGE is never fetched: with no stored value or without a
                            // console it shows UNKNOWN, while in console mode the stored NOTSYSDBA
                            // marker shows as empty and any other stored value as itself.
                            if(retValue != null && !retValue.equals("") && getProperty(JLINE_SETTING)!=null){
                                if(retValue.equals(ScriptRunnerContext.NOTSYSDBA)){
                                    retValue="";
                                }
                            }else{
                                retValue="UNKNOWN";
                            }
			    		break;    
			    		case _CONNECT_IDENTIFIER:	
			    			// The lookup runs only when the value is missing or empty and the
			    			// resolver lock is obtained; the lock is released in the finally
			    			// below.
			    			if(retValue == null || retValue=="") {
			    			if(DBUtil.getConnectionResolver().lock(con)) {//ConUtil::lockConnection(connection)
			    				try {			    			    
				                	Statement st = null;
				                	ResultSet rs = null;
				                	retValue = "";
				                    boolean found = false;
				                    try {
				                    	st = con.createStatement();
				                        // First choice is the service name cut at its first dot,
				                        // for example sales.example.com gives sales; a name
				                        // starting with sys$ in any case counts as not found.
				                        rs = st.executeQuery("select sys_context('userenv','service_name') from dual"); //$NON-NLS-1$
				                        if (rs.next()) {
				                            retValue = rs.getString(1);
				                            if(retValue != null && retValue.indexOf(".") != -1) {
				                            	retValue = retValue.substring(0, retValue.indexOf("."));//remove domain endings
				                            }
				                            if (retValue!=null && !retValue.equals("")) {
				                            	 found = true;
				                               if(retValue.toLowerCase().startsWith("sys$")) {
				            					found = false;
				            				}
				                            }
				                        }
				                    } catch (SQLException e) {
			                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e); 
				                    } finally {
				                        if(rs!=null) {
				                        	try {
				                        		rs.close();
				                        	} catch (SQLException s) {
					                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
				                        	}
				                        }
				                        if(st!=null) {
				                        	try {
				                        		st.close();
				                        	} catch (SQLException s) {
					                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
				                        	}
				                        }
				            		}	
				            		
				            		// Second choice is the container name; error 2003, from a
				            		// database without it, is ignored, and any other error is
				            		// logged.
				            		if(!found) {
				            			try {
				            	        	st = con.createStatement();
				            	            rs = st.executeQuery("select sys_context('userenv','con_name') from dual"); //$NON-NLS-1$
				            	            if (rs.next()) {
				            	                retValue = rs.getString(1);
				                                if (retValue!=null && !retValue.equals("")) {
				                                    found = true;
				                                }
				            	            }
				            			} catch(SQLException sqe) {
				            				if(sqe.getErrorCode() == 2003) {
				            					//do nothing - con_name not available in this DB
				            				} else {
				                                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,sqe.getStackTrace()[0].toString(),sqe); 
				            				}
				            			} finally {
					                        if(rs!=null) {
					                        	try {
					                        		rs.close();
					                        	} catch (SQLException s) {
						                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
					                        	}
					                        }
					                        if(st!=null) {
					                        	try {
					                        		st.close();
					                        	} catch (SQLException s) {
						                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
					                        	}
					                        }
				            			}
				            		}
				            		// Last choice is the database name; this block has no catch of
				            		// its own, so its SQLException reaches the outer catch and is
				            		// logged.
				            		if(!found) {
				            			// case where connection done to listener only without service_name
			                            try {
			            	                st = con.createStatement();
			            	                rs = st.executeQuery("select sys_context('userenv','db_name') from dual"); //$NON-NLS-1$
			            	                if (rs.next()) {
				                                retValue = rs.getString(1);
				                                if (retValue!=null && !retValue.equals("")) {
				                                      found = true;
				                                }
			            	                }
			                            } finally {
					                        if(rs!=null) {
					                        	try {
					                        		rs.close();
					                        	} catch (SQLException s) {
						                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
					                        	}
					                        }
					                        if(st!=null) {
					                        	try {
					                        		st.close();
					                        	} catch (Exception s) {
						                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING,s.getStackTrace()[0].toString(),s); 
					                        	}
					                        }
			                            }

				            		} 
				            	} catch (SQLException sqle) {	
			                         Logger.getLogger(this.getClass().getName()).log(Level.WARNING,sqle.getStackTrace()[0].toString(),sqle); 
				            	} finally {
			    					// Runs on every path once the lock was taken.
			    					DBUtil.getConnectionResolver().unlock(con);
				            	}
			    			}
                            // A lookup that finds nothing, or a lock not obtained, leaves the name
                            // replaced by an empty string.
                            if(retValue==null){
                                retValue="";
                            }
			    			}
			    		break;
			    		case _O_RELEASE:
                            if(retValue == null){
				    			//TODO: how do we get this dummy implementation it is grabbed from
				    			//sqldev:Main:getMainLabelText
				    			//Not Connected
				    			if(retValue == null) {
				    				retValue = "";
				    			}
				            	if(DBUtil.getConnectionResolver().lock(con)) {
					    			try {
					    			// Built from JDBC metadata as two digits each for major and
					    			// minor version plus six zeros; for example, major 19 and
					    			// minor 3 give 1903000000. Without the lock the value stays
					    			// empty.
					    			int dbMajor = con.getMetaData().getDatabaseMajorVersion();
					    			int dbMinor = con.getMetaData().getDatabaseMinorVersion();
					    			String s = "";       
					    			if (dbMajor > 9) {
					    				s = s +""+dbMajor;
					    			} else {
					    				s = s + "0"+dbMajor;
					    			}
					    			if (dbMinor>9) {
					    				s = s +dbMinor;
					    			} else {
					    				s = s +"0"+dbMinor;
					    			}
			                        retValue = s + "000000";//anything after second decimal place shown as zeros
					        		} catch (SQLException e) {
				                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e); 
					        		} finally {
					    				DBUtil.getConnectionResolver().unlock(con);
					        		}
					    		}

				            } 
			    		
			    		break;
			    		case _SQLPLUS_RELEASE:
                    	    if(retValue == null){
					    		// Built from the command-line version, not the database: up to
					    		// five parts as two digits each, with missing parts padded by 00.
					    		// If the version gives the parts 4, 1, 0, the counter ends at 4
					    		// and two pads follow, giving 0401000000.
					    		int sqlPlusInts[]=this.getCmdlineVersion().toIntArray();
	                        	int counter=1;
	                        	String s="";
	                        	for(Integer sqlPI:sqlPlusInts){
	                        		// At most five parts are used.
	                        		if(counter>5){
	                        			break;
	                        		}
	                        		if(sqlPI!=null){
	                            		if (sqlPI.intValue() > 9) {
	                            			s = s +""+sqlPI;
	                            		} else {
	                            			s = s + "0"+sqlPI;
	                            		}
	                        		}
	                        		counter++;
	                        	}            			
				    			for(int i=counter;i<6;i++){
				    				s = s + "00";//anything after second decimal place shown as zeros in this case
				    			}
				    			retValue=s;
                            }
				    	break;
			    		case _O_VERSION:
                            if(retValue == null) {
                                try {
                                    // With PRELIMAUTH TRUE the banner row is read from v$version;
                                    // otherwise the JDBC product version is read under the
                                    // resolver lock. A closed connection gives empty, and an
                                    // SQLException leaves the value null, so nothing is replaced
                                    // or cached.
                                    Boolean prelim = (Boolean)getProperty(PRELIMAUTH);
				    				if(prelim!=null && prelim.equals(Boolean.TRUE)) {
				    					if(con != null && !con.isClosed()) {
					                         retValue = DBUtil.getInstance(con).executeOracleReturnOneCol(
					                        		"select * from v$version where upper(banner) like upper('Oracle Database%')", new HashMap<String, Integer>());	                     	
                                            
				    					} else {
		                        			retValue = "";
				    					}
				    				}else {
				    					if(con != null && !con.isClosed()) {
		                            	if(DBUtil.getConnectionResolver().lock(con)) {
	                            			try {
		                            		//Process Connection
		                            		DatabaseMetaData dbMD = con.getMetaData();
		                            		if (dbMD != null) {
		                            			retValue = dbMD.getDatabaseProductVersion();
		                            			if (retValue == null) {
		                            				retValue = "";
		                            			}
		                            		}
	                            		} 
	                            		finally {
	                            			DBUtil.getConnectionResolver().unlock(con);
	                            		}
	                            	}
				    					} else {
				    						retValue = "";
				    					}
				    			}

                                } catch(SQLException sqle) {
                                }
                            }
			    		break;
			    		case _PWD:
	                        // The JVM working directory made absolute; if that fails the value
	                        // stays UNKNOWN and the error is logged. _PWD survives
	                        // doAllNullSqlplusVar, so it is worked out once per map.
	                        if(retValue == null){
				    			retValue = "UNKNOWN";
				    			Throwable t = null;
				    			try {
				    				retValue = Paths.get("").toAbsolutePath().toString();
						    	} catch (IOError | InvalidPathException e) {
						    		t = e;
						    	}
						    	if(t!=null){
			                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING,t.getStackTrace()[0].toString(),t); 
						    	}
				            }
			    			
			    		break;
			    }
			    // _DATE and _PRIVILEGE are worked out again on each call; the other values are
			    // cached under the variable's name.
			    if(retValue != null && !var.equals(SqlplusVariable._DATE) && !var.equals(SqlplusVariable._PRIVILEGE)) {//exception note shared need to add to var list a date
			    	getMap().put(var.toString(), retValue);//store value against sqlplusvariable name read from enum
			    }
			    // Matching ignores case, so "_user" in the prompt is replaced as well.
			    if(retValue != null) retPrompt = caseInsensitiveReplace(retPrompt, var.toString(), retValue);
			}
		}
		return retPrompt;
	}
	
	/**
	 * Replaces every occurrence regardless of case and resumes the search after the inserted text,
	 * so a value containing the name is not replaced again; for example, ("a _user b _USER",
	 * "_USER", "hr") gives "a hr b hr". A null or empty original gives an empty string.
	 */
	private String caseInsensitiveReplace (String originalString,String stringToBeReplaced, String stringToReplace) {
		int i ,k;
		String tempNewString;
		String upperCaseOriginalString;
		i = 0;k=0;    
		if(originalString == null || originalString.equals("")) return "";
		if(stringToBeReplaced == null || stringToBeReplaced.equals("")) return originalString;
		if(stringToReplace == null) stringToReplace = "";
		upperCaseOriginalString = originalString.toUpperCase();
		stringToBeReplaced = stringToBeReplaced.toUpperCase();
		while((i = upperCaseOriginalString.indexOf(stringToBeReplaced, k)) != -1){
		// take the trimmed left substring from the new string.
			originalString= originalString.substring(0, i) +stringToReplace + originalString.substring(i+stringToBeReplaced.length());
	        // carry this on to all the code inside the loop!
			upperCaseOriginalString = originalString.toUpperCase();
		    k = i + stringToReplace.length();                
		}                
		return originalString;
	}

	public URL getLastDirNameURL(){
		return _lastUrl;
	}
    public Version getCmdlineVersion() {
        return cmdlineVersion;
    }
    
    /**
     * The new version shows in _SQLPLUS_RELEASE once the cached value is cleared, which happens on
     * a connection change.
     */
    public void setVersion(Version version){
        this.cmdlineVersion = version;
    }
    /**
     * Stored as the text "true", not as a Boolean.
     */
    public void setSQLPlusCmdLineLogin() {
        Map<String, Object> prop = getProperties();
        prop.put(ScriptRunnerContext.SQLPLUS_CMDLINE_LOGIN, "true"); 
    
    }
    public void setSQLPlusConsoleReader(IConsoleReader scr) {
        _sqlplusConsoleReader = scr;
    }
    public IConsoleReader getSQLPlusConsoleReader() {
        return _sqlplusConsoleReader;
    }
    //at startup
    public void setSQLPlusCodingStyleOptions(ICodingStyleSQLOptions cso) {
        _codingStyleSQLOptions = cso;
    }
    //at startup
    public ICodingStyleSQLOptions getSQLPlusCodingStyleOptions() {
        return _codingStyleSQLOptions;
    }
    
    public void setSQLPlusFormatter(ICoreFormatter fmt) {
        _coreFormatter = fmt;
    }
    
    public ICoreFormatter getSQLPlusFormatter() {
        return _coreFormatter;                
    }
    //startup before output ansi turned
    public void setAnsiColor(boolean ansi) {
        // Ansi.setEnabled is a static switch, so it affects output of every context in the JVM.
        Ansi.setEnabled(ansi);
    }

    public void setSQLPlusBuffer(IBuffer buffer) {
        _sqlplusBuffer = buffer;
    }

    public IBuffer getSQLPlusBuffer() {
        return _sqlplusBuffer;
    }

    /** The console the commands are read from (kept under {@link #JLINE_SETTING}), or null. */
    public Object getConsoleService() {
        return getProperty(JLINE_SETTING);
    }
	public Object getComputes() {//CLI Object
		return Integer.valueOf(1);
	}
	public void clearComputes() {//CLI Object

	}
	public Object getBreaks() {//CLI Object
		return Integer.valueOf(1);
	}
	public void clearBreaks() {//CLI Object

	}
    /**
     * Return a fresh new connection identical to how it was started
     * from the command line.
     * @return a new connection
     * @throws SQLException if the connection cannot be opened
     */
    public Connection cloneCLIConnection() throws SQLException {
        if (getProperty(CLI_CONN_URL)!=null && getProperty(CLI_CONN_PROPS)!=null) {
            return DriverManager.getConnection((String)getProperty(CLI_CONN_URL),(Properties)getProperty(CLI_CONN_PROPS));
        }
        throw new RuntimeException("No CLI connection information");
    }
    
    /**
     * Puts the first CDPATH directory before relative paths. On Windows a path counts as absolute
     * only as c:\... or c:/... or /c:/..., longer than three characters; elsewhere only a leading
     * '/'. For example, with CDPATH "/work:/other", "a.sql" becomes "/work/a.sql" and "/tmp/a.sql"
     * is kept.
     */
    public String prependCD(String dir1) {
        String dir=dir1;
        boolean startWithSep=false;
        if(System.getProperty("os.name").startsWith("Windows")){
           // The length test comes first so the character reads stay in range; "c:\" on its own
           // therefore counts as relative.
           if((dir.length()>3) &&
                   ((dir.charAt(1)==':' && (dir.charAt(2)=='/'||dir.charAt(2)=='\\')) ||
                    (dir.charAt(0)=='/' && dir.charAt(2)==':' && dir.charAt(3)=='/')) ){
               //do nothing as true path
           }else{//not starting with via short path a:\ or long path /a:/ in windows
               startWithSep=true;
           }
        }else{
               if(dir.startsWith("/")){
               //do nothing
               }else{
                   startWithSep=true;
               }
        }
        String cdcommands = (String)getProperty(CDPATH);
        if(startWithSep && cdcommands != null) {
            // Split on File.pathSeparator, and only the first entry is used, and only if it is an
            // existing directory.
            String[] cdarray = cdcommands.split(File.pathSeparator);
            if(cdarray != null && cdarray.length > 0 && cdarray[0] != null) {
                File dirCD = new File(cdarray[0]);
                if(dirCD != null && dirCD.isDirectory()) {
                    // A separator is added only when the CD entry does not already end with one.
                    String sepErr=cdarray[0];
                    if(sepErr.endsWith(File.separator)){
                        dir=sepErr+dir;
                    }else{
                        dir=sepErr+File.separator+dir;
                    }
                }
            }    
        }
        return dir;
    }
    /**
     * Writes the settings from getContextCommands to a file and returns the message to show. Modes
     * 0 and 1 refuse an existing file, 2 appends, and 3 deletes and rewrites; an IO failure while
     * opening, writing or closing becomes an "Error: " message.
     */
    public String save(String filenameStr, int mode) {
        String str = "";
        
        // Any dot counts, even one in a directory name, so "dir.x/settings" gets no extension.
        int dotIndex=filenameStr.indexOf(".");
        String filename = filenameStr;
        BufferedWriter out = null;
        FileWriter fstream = null;

        if(dotIndex==-1 && !getProperty(SUFFIX).equals("")) {
            //alter as SUFFIX only if extension deleted by user
            filename=filenameStr+"."+getProperty(SUFFIX);//make suffix 
        }
        File ofile = new File(filename);
        try {
            switch(mode) {
            case 0://SHAREDCODE: relies on being String not final
            case 1:
                if(ofile.exists()) {
                    // Messages use the name as given, without the added extension; with SUFFIX
                    // sql, "mysettings" is written to mysettings.sql but reported as "Created file
                    // mysettings".
                    str = MessageFormat.format("SP2-0605: File \"{0}\" already exists.\n", filenameStr);
                    str=str+"Use another name or \"STORE {SET} filename[.ext] REPLACE\"\n";
                    return str;
                }
                fstream = new FileWriter(filename, false);
                break;

            case 2:
                fstream = new FileWriter(filename, true);
                break;

            case 3:
                if(ofile.exists()) {
                    // The result of delete is not checked; opening with append false truncates the
                    // file anyway.
                    ofile.delete();
                }
                fstream = new FileWriter(filename, false);
                break;
            }
            out = new BufferedWriter(fstream);
            // Each command goes on its own line ended by \n, whatever the platform separator.
            ArrayList<String> cmds = getContextCommands();
            for(String cmd : cmds) {
                out.write(cmd+"\n");
            }
        } catch (IOException e) {
            // the command's answer: no file was written (it went to standard error and "Created file" followed)
            str = "Error: " + e.getMessage() + "\n";
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
                if(fstream != null) {
                    fstream.close();
                }
            } catch (IOException e) {
                // the command's answer too: the last bytes were not written (it went to standard error and "Appended" followed)
                str = "Error: " + e.getMessage() + "\n";
            }
            // The success text is set only when no message is set yet, so the early "already
            // exists" return and any error message are kept.
            if (str.length() == 0) {
                switch (mode) {
                case 0://SHAREDCODE: relies on being String not final
                case 1:
                    str = MessageFormat.format("Created file {0}\n",filenameStr);
                    break;
                case 2:
                    str = MessageFormat.format("Appended file to {0}\n",filenameStr);// TODO: STRING RES REMOVED HERE
                    break;
                case 3:
                    str = MessageFormat.format("Wrote file {0}\n",filenameStr);
                    break;
                }
            }

        }
        return str;
    }
    
    /** Writes the text and a new line. */
    public void writeln(String str) {
        write(str + "\n");
    }

    /** True when the commands come from a redirected standard input (not a terminal); the start sets script.runner.stdin. */
    public boolean isStdin() {
        return Boolean.TRUE.equals(getProperty("script.runner.stdin"));
    }

    /** True when SET CLASSICMODE ON asked for the classic command line's own behaviour. */
    public boolean isSQLPlusClassic() {
        Object classic = getProperty("classicmode");
        // Any value whose text is "true" in any case counts, whether a Boolean or a string.
        return classic != null && Boolean.parseBoolean(classic.toString());
    }

    /**
     * A missing value counts as off; a value that is not a Boolean makes the cast throw.
     */
    public boolean getTiming() {
        if(getProperty(SHOWTIMING)!=null) {
            return (Boolean)getProperty(SHOWTIMING);
        } else {
            return false;
        }
    }
    
    //returns, store only user set commands as SQLDev nolog will have own for optimise
    private ArrayList<String> getContextCommands() {
        ArrayList<String> cmds = new ArrayList<String>();
        int i = SQLStatementTypes.setCommands.size();
        // These two fixed settings come first, ahead of the stored commands.
        cmds.add("set feedback OFF");//differences else can make issues
        cmds.add("set heading ON");//differences else can make issues
        cmds.addAll(oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry.getStoreCommands(this));

        return cmds;
    }
    
    
    /**
     * Set the raw prompt string on an interactive command line
     * @param prompt
     */
    public void setBasePrompt(String prompt) {
    	m_basePrompt=prompt;	
    }
    /**
     * Get the raw prompt string on an interactive command line
     * @return
     */

    public String getBasePrompt() {
    	return m_basePrompt;
    }
    /**
     * Nothing in this class clears the flag besides setInterrupted(false); resets leave it as it
     * is.
     */
    boolean _interrupted = false;
/**
 * Interrupt execution of the current statement
 * @return
 */
	public boolean isInterrupted() {
		return _interrupted;    
	}
	
	public void setInterrupted(boolean _interrupted) {
		this._interrupted = _interrupted;
	}

	/**
	 * One per context and not copied by clone, so a clone starts with no parameter sets.
	 */
	private final Parameters _parameters = new Parameters();

	/**
	 * The named parameter sets of this context (an extension's parsed command options, the DDL
	 * settings, ...).
	 */
	public Parameters getParameterInstance() {
		return _parameters;
	}

	/**
	 * Parameter sets by name; each set maps a parameter name to its value.
	 */
	public class Parameters {
		private final Map<String, HashMap<String, Object>> _sets = new HashMap<>();

		/** True when the set is there and holds a parameter. */
		public boolean parametersContains(String set) {
			HashMap<String, Object> params = _sets.get(set);
			return params != null && !params.isEmpty();
		}

		/** Writes the set's parameters on one line, name=value, in name order. */
		public void printParametersAsRow(String set) {
			StringBuilder sb = new StringBuilder();
			// A sorted copy, so output follows name order, and a missing set prints an empty line;
			// for example, {b=2, a=1} prints "a=1, b=2".
			new java.util.TreeMap<String, Object>(_sets.getOrDefault(set, new HashMap<>()))
					.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : ", ").append(k).append('=').append(v));
			write(sb.append('\n').toString());
		}

		/** Writes the set's parameters one a line, names in a column, in name order. */
		public void printParametersAsTable(String set) {
			java.util.TreeMap<String, Object> params = new java.util.TreeMap<>(_sets.getOrDefault(set, new HashMap<>()));
			// Names are padded to the longest name, and the width is kept at least 1 so an empty
			// name still gives a valid format; for example, {a=1, bcd=2} gives "a    1" and "bcd
			// 2", each ended by the platform line separator.
			int width = params.keySet().stream().mapToInt(String::length).max().orElse(0);
			StringBuilder sb = new StringBuilder();
			params.forEach((k, v) -> sb.append(String.format("%-" + Math.max(1, width) + "s  %s%n", k, v)));
			write(sb.toString());
		}

		/** The set of that name, or null when none was put. */
		public HashMap<String, Object> getParameters(String set) {
			return _sets.get(set);
		}

		/** The value, or null when the set or the parameter is not there. */
		public Object getParameter(String set, String name) {
			HashMap<String, Object> params = _sets.get(set);
			return params == null ? null : params.get(name);
		}

		/** The value as a string, or null when not there. */
		public String getParameterAsString(String set, String name) {
			Object value = getParameter(set, name);
			return value == null ? null : value.toString();
		}

		/** The value as a flag ("true"/"on"/"yes" are true), or null when not there. */
		public Boolean getParameterAsBoolean(String set, String name) {
			// Any other text, such as "1" or "enabled", gives false, never null once a value
			// exists.
			Object value = getParameter(set, name);
			if (value == null || value instanceof Boolean) {
				return (Boolean) value;
			}
			String s = value.toString().trim();
			return "true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
		}

		/** The value as a list of strings (a list's items, or a comma-separated value's), or null when not there. */
		@SuppressWarnings("unchecked")
		public java.util.List<String> getParameterAsList(String set, String name) {
			// A stored List is returned as it is, without a check of its item types; other values
			// are split on commas and trimmed, so " a, b ,c" gives [a, b, c].
			Object value = getParameter(set, name);
			if (value == null || value instanceof java.util.List) {
				return (java.util.List<String>) value;
			}
			java.util.List<String> list = new ArrayList<String>();
			for (String item : value.toString().split(",")) {
				list.add(item.trim());
			}
			return list;
		}

		/** The value as a number, 0 when not there. */
		public int getParameterAsInt(String set, String name) {
			Object value = getParameter(set, name);
			if (value == null) {
				return 0;
			}
			// Numbers are cut by intValue, so 2.9 gives 2; text is trimmed and parsed, and
			// non-numeric text throws NumberFormatException. A missing value and a stored 0 both
			// give 0.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		}

		/** Sets one parameter, making the set when it is not there. */
		public void putParameter(String set, String name, Object value) {
			_sets.computeIfAbsent(set, k -> new HashMap<>()).put(name, value);
		}

		/** Replaces a whole set by (a copy of) the given values. */
		public void putParameterSet(String set, Map<String, ?> values) {
			// Copying means later changes to the caller's map are not seen here.
			_sets.put(set, new HashMap<>(values));
		}

		/** Empties a set (it is there afterwards, with no parameters). */
		public void resetParameters(String set) {
			_sets.put(set, new HashMap<>());
		}
	}

	/**
	 * Static: shared by every context, so setDDLOptions in one changes DDL settings for all, and
	 * any context's full reset restores the defaults for all.
	 */
	private static HashMap<String, String> _ddlOptions = new HashMap<>();
    /**
     * Turns every listed option ON, then DEFAULT OFF; DEFAULT is listed only so that it exists as
     * a key.
     */
    private static void resetDDLOptions() { // Reset to default values
    	_ddlOptions.clear();
        String [] options={"PRETTY","SQLTERMINATOR",
        	                "CONSTRAINTS","REF_CONSTRAINTS","CONSTRAINTS_AS_ALTER",
        	                "OID","SIZE_BYTE_KEYWORD",
        	                "PARTITIONING","SEGMENT_ATTRIBUTES","STORAGE","TABLESPACE",
        	                "SPECIFICATION","BODY","FORCE","INSERT","DEFAULT","INHERIT"
        	                };
        for(String option:options) {
        	_ddlOptions.put(option, "ON");
        }
        _ddlOptions.put("DEFAULT","OFF");
    }
    
    /**
     * Returns the live static map, so a caller's changes affect every context.
     */
    public Map<String, String> getDDLOptions() {
    	if(_ddlOptions != null)
    		return _ddlOptions;
    	
    	return null;
    }
    /**
     * Set DDL extraction options
     * @param option
     * @param value
     */
    public void setDDLOptions(String option, String value) {
    	// RESET with ON in any case restores the defaults; RESET with any other value changes
    	// nothing.
    	if(option.toUpperCase().equals("RESET")) {  //reset options
    		if(value.toUpperCase().equals("ON")) {
    			resetDDLOptions();
    		}
    		//only reset for now 
    		//	This might need to be extended to add warnings for invalid settings
    		return;
    	}
    	
    	//Check if the option is in the list and update
    	//else ignore
    	if(_ddlOptions.keySet().contains(option)) {
			_ddlOptions.replace(option, value);
		} else {
			return;
		}
    	
    	//set DEFAULT
    	//check if every option is true then DEFAULT is true
    	//else set DEFAULT to false
    	boolean isDefault=true;
    	for(String key : _ddlOptions.keySet()) {
    		if (!key.toUpperCase().equals("RESET") && !(key.toUpperCase().equals("DEFAULT") && !option.toUpperCase().equals("DEFAULT")) && _ddlOptions.get(key.toUpperCase()).equals("OFF")) {
    			isDefault=false;
    		}
    	}
    	_ddlOptions.replace("DEFAULT", isDefault?"ON":"OFF");    	
    }
}
