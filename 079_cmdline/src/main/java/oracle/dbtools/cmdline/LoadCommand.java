/*
 * Runs the LOAD command, which reads delimited (CSV) data from a local file or a cloud storage
 * object into a database table, or only shows or creates the DDL for a new table. handleEvent
 * splits the command into tokens, resolves and checks the table name, the source and the mode
 * keyword, and checks the format and whether the table exists. If every check passes, doLoad
 * builds the load parameters, opens the input, lets LoadAPI scan and then load, and echoes
 * LoadAPI's response, which is collected in a temp file. Per-command state lives in instance
 * fields, which handleEvent resets before parsing. Failed checks and severe load results run the
 * session's WHENEVER handling through ScriptUtils.doWhenever.
 */
package oracle.dbtools.cmdline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.net.commands.CSCommon;
import oracle.dbtools.net.commands.CloudStorageCommand;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadAPI;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.util.LogHandler;

/**
 * LOAD command handler; it needs a connection and supplies its help text from CommandsHelp under
 * the LOAD key.
 */
public class LoadCommand extends CommandListener implements IHelp, Connected {
	
    private final static String CSV = "csv";
    /**
     * Alias keywords for a cloud storage source; like every keyword here, they are matched
     * case-insensitively.
     */
    private final static String CS = "cs";
    private final static String CLOUDSTORAGE = "cloudstorage";
    private final static String CLOUD_STORAGE = "cloud_storage";
    private final static String CREATE = "create";
    private final static String CREATE_DDL = "create_ddl";
    private final static String NEW = "new";
    private final static String SHOW = "show";
    private final static String SHOW_DDL = "show_ddl";
    private final static String TABLE = "table";
    private static final String NL = "\n";
    private static final String SPACE = " ";

    // Generic
    private CloudStorageUrl _cloudStorageUrl;
    /**
     * Token after the cloud storage keyword: a full object URL when no cloud URL is set, otherwise
     * a part added to the configured URL.
     */
    private String _qualifier;
    /**
     * Local source path after prependCD; it is null for cloud storage sources, and
     * getNewInputSteam uses that null to choose the cloud branch.
     */
    private String _fileName;

    // Command handler
    private Connection _conn;
    /**
     * Context of the command being handled; doLoad and the helpers write all their messages
     * through it.
     */
    private ScriptRunnerContext _ctx;

    // CLOUDSTORAGE properties
    private Map<String, Object> _csProps;

    // TABLE values
    private String _schema;
    /**
     * Table name, upper-cased unless quoted; together with _schema it names the target in every
     * message.
     */
    private String _table;

    // FILE values
    private File _loadFile;
    /**
     * Temp file that receives LoadAPI's output; the finally block of doLoad echoes it line by line
     * to the context.
     */
    private File _responseFile;
    private InputStream _input;
    /**
     * Kept open while its entry stream is read, because closing the ZipFile would also close that
     * stream; closeInputStream closes it.
     */
    private ZipFile _zipFile;
    private OutputStream _output;

    /**
     * Cloud storage connection; when set, doLoad's cleanup disconnects it instead of closing
     * _input.
     */
    private Location _location;

    /**
     * The mode flags are set from the optional last keyword: NEW sets _isNew, SHOW/SHOW_DDL sets
     * _isDdlShow, CREATE/CREATE_DDL sets _isDdlCreate; the last two clear _isLoad.
     */
    private boolean _isNew;
    private boolean _isDdlCreate;
    private boolean _isDdlShow;
    private boolean _isLoad;
    
    /**
     * Fallback locale parts used by getLocale when the system properties are missing or blank.
     */
    private static final String DEFAULT_LANG = "en";
    private static final String DEFAULT_COUNTRY = "US";
    
    public String getCommand() {
        return "LOAD";
    }

    @Override
    public String getHelp() {
        return CommandsHelp.getString(getCommand());
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    /**
     * Parses LOAD [TABLE] [schema.]table {file | CLOUDSTORAGE|CS|CLOUD_STORAGE [qualifier]}
     * [NEW|SHOW|CREATE] and then runs the load. Most paths return true even on error and signal
     * failure through doWhenever; only the too-many-tokens path returns false.
     */
    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        boolean isValid = true;
        _ctx = ctx;
        String sql = cmd.getSql().trim();
        // Splits on runs of whitespace, so extra spaces between arguments do not produce empty
        // tokens.
        String[] cmds = sql.split("\\s+");
        int length = cmds.length;
        _conn = conn;
        // A bare LOAD or LOAD HELP only prints help.
        if(cmds.length<2 || (cmds.length==2 && cmds[1].equalsIgnoreCase("help"))){
        	ctx.write(getHelp());
            return true;
        }

        if(length == 1) {
            ctx.write(getHelp());
            return true;
        }
        
        // More than seven tokens: prints the incomplete-command message and the help, and returns
        // false without WHENEVER handling.
        if (length>7) {
            ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_INCOMPLETE_CMD")+ NL);
            ctx.write(getHelp());
            return false;
        }

        // No connection: reports it, runs WHENEVER handling and stops before any state is touched.
        if(conn == null) {
            ctx.write(NL + oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_CONN_ERR") + NL);
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
            return true;
        }

        _conn = conn;
        // Reset the per-command state, because this instance can handle several LOAD commands; a
        // _fileName left over from an earlier file load would otherwise send a later cloud load
        // down the local-file branch.
        _cloudStorageUrl = null;
        _fileName = null;
        _qualifier = null;
        _location = null;
        _isLoad = true;
        _isNew = false;
        _isDdlCreate = false;
        _isDdlShow = false;
        
        String process = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_DATA");
        // next indexes the next unread token, and each part that is consumed moves it on. For LOAD
        // TABLE hr.emp data.csv NEW: TABLE moves it 1 to 2, hr.emp to 3, data.csv to 4, NEW to 5.
        int next = 1;
        try {
            if (length>next && cmds[next].equalsIgnoreCase(TABLE)) {
                next++;
            }
            String object = null;
            if (length>next) {
                object = cmds[next];
                // validateTable sets _schema and _table even when it fails, so the error message
                // can show the resolved name.
                if(!validateTable(object)) {
                    isValid = false;
                    ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_ERR"), _schema+"."+_table)+NL);
                }
                next++;
            } else {
                ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_INCOMPLETE_CMD")+SPACE+oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_MISSING")+NL);
                isValid = false;
            }
            // The qualifier is optional; without it handleCloudStorage falls back to the URL
            // stored in the cloud.storage property.
            if (length>next && (cmds[next].equalsIgnoreCase(CLOUDSTORAGE) || cmds[next].equalsIgnoreCase(CS) || cmds[next].equalsIgnoreCase(CLOUD_STORAGE))) {
                if (length>++next) {
                    _qualifier = cmds[next];
                    next++;
                }
                // The cloud storage check is combined with isValid, so a bad table name reported
                // above still stops the command.
                isValid &= handleCloudStorage(_qualifier);
            } else if (length>next) {
                // prependCD resolves a relative path against the session's current directory
                // before the file is checked.
                _fileName = ctx.prependCD(cmds[next]);
                next++;
                if (!validateFile(_fileName)) {
                    isValid = false;
                    ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_FILE_ERR"), _fileName)+NL);
                }
            } else {
                isValid = false;   
                ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_FILE_MISSING")+NL);
            }
            // NEW loads into a table that will be created; SHOW and CREATE only produce DDL, so
            // _isLoad is cleared and doLoad will not reopen the input for a data pass.
            if (length>next && cmds[next].equalsIgnoreCase(NEW)) {
                _isNew = true;
                process = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_NEW");
                next++;
            } else if (length>next && (cmds[next].equalsIgnoreCase(SHOW) || cmds[next].equalsIgnoreCase(SHOW_DDL))) {
                _isDdlShow = true;
                process = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_SHOW_DDL");
                _isLoad = false;
                next++;
            } else if (length>next && (cmds[next].equalsIgnoreCase(CREATE) || cmds[next].equalsIgnoreCase(CREATE_DDL))) {
                _isDdlCreate = true;
                process = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_CREATE_DDL");
                _isLoad = false;
                next++;
            } else if(length>next) {
                ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("UNLOAD_UNKNOWN_OPT"), new Object[] { cmds[next] })+NL);
                return true;
            }
            // The format comes from the load.format property; when it is unset, csv is used and
            // written back so later commands see it.
            String format = (String) ctx.getProperty("load.format");
            if(format == null) {
                format = "csv";
                ctx.putProperty("load.format", "csv");
            }
            // Only supporting CSV for now.
            if (!format.equals(CSV)) {
                isValid = false;
                ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_FORMAT_ERR"), format)+NL);
                return true;
            }
            // NEW and CREATE need the table to be absent, a plain load needs it to exist, and SHOW
            // skips the existence check.
            if (_isNew || _isDdlCreate) {
                if(ExtractReconciler.isExistsObject(_conn, _schema, _table, "TABLE")) {
                   ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_EXISTS"), _schema+"."+_table)+NL);
                   isValid = false;
               }
            } else if (!_isDdlShow && !ExtractReconciler.isExistsObject(_conn, _schema, _table, "TABLE")) {
                ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_TABLE_NOT_EXISTS"), _schema+"."+_table)+NL);
                isValid = false;
            }
            
            ExitCode exitCode = ExitCode.EXIT_SUCCESS;

            if(isValid) {
                // Delimited-read options come from the load.format.options builder in the context;
                // with none set, a default builder with enclosureRightDouble(true) is used.
                ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder)ctx.getProperty("load.format.options");
                ReadParmsDelimitedAPI delimParms = null;
                if (delimParmsBuilder == null) {
                    delimParmsBuilder = new ReadParmsDelimitedAPI.Builder();
                    delimParmsBuilder.enclosureRightDouble(true);
                } 
                delimParms = delimParmsBuilder.build();

                _ctx.write(NL + process + " " + getTableName() + NL);
                SetLoadFormat.showParms(ctx, delimParms);
                // Flush so the header and the parameter listing appear before any output from the
                // load.
                _ctx.getOutputStream().flush();
                long start = System.currentTimeMillis();
                exitCode = doLoad(delimParms);
                if(ctx.getTiming()) {
                    ctx.write(ToolLoggerResources.format("TIMINGELAPSEDTOTAL", new Object[] { ToolLogger.getElapsedTime(start) })+NL);
                }
                // Only EXIT_SEVERE triggers WHENEVER handling; other exit codes end the command
                // quietly.
                if (exitCode == ExitCode.EXIT_SEVERE) {
                    ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
                }
                return true;
            } else {
                ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
                return true;  
            }
        } catch (Exception e) {
            // An unexpected exception during parsing or loading is logged, reported, and treated
            // as a failure for WHENEVER.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
            ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_ERR") + SPACE + e.getLocalizedMessage() + NL);
            ScriptUtils.doWhenever(ctx, cmd, ctx.getCurrentConnection(), false);
            return true;
        }
    }

    /**
     * Records the File in _loadFile and accepts it only if it exists and is not a directory.
     */
    private boolean validateFile(String fileName) {
        _loadFile = new File(fileName);
        if(!_loadFile.exists() || _loadFile.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * Splits the name into schema and table and upper-cases each part unless it is quoted. For
     * example, hr.emp gives HR and EMP; emp gives the connection schema and EMP; a.b.c has no
     * owner and gives the connection schema and A.B.C.
     */
    private boolean validateTable(String table) {
        _schema = getObjectOwner(table);
        // A quoted schema is replaced by the connection's schema. If getSchema throws, the value
        // already in _schema is kept.
        if (_schema == null || _schema.startsWith("\"") || _schema.endsWith("\"")) {
            // No schema, or quoted schema identifier: use the connection's schema
            try {
                _schema = _conn.getSchema();
             } catch (SQLException e) {
                 // Do nothing...
             }
        } else {
            // Schema name needs to be upper case
            _schema = _schema.toUpperCase();
        }
        _table = getObjectName(table);
        // A quoted table name keeps its quotes and its case.
        if (_table == null || _table.startsWith("\"") || _table.endsWith("\"")) {
            // No table, or quoted table identifier
        } else {
            // Table name needs to be upper case
            _table = _table.toUpperCase();
        }
        // Fails only for a null or empty table name.
        return (_table == null || _table.isEmpty()) ? false : true;
    }

    /**
     * Returns the single part, or the second of exactly two parts; with three or more parts it
     * returns the whole input unchanged.
     */
    private String getObjectName(String object) {
        String[] names = object.split("\\.");
        if(names.length == 1) {
            return names[0];
        } else if(names.length == 2) {
            return names[1];
        } else {
            return object;
        }
    }

    /**
     * An owner exists only for exactly two dot-separated parts; one part, or three and more, gives
     * null.
     */
    private String getObjectOwner(String object) {
        String[] names  = object.split("\\.");
        if(names.length == 1) {
            return null;
        } else if(names.length == 2) {
            return names[0];
        } else {
            return null;
        }
    }

    // Locale from the user.language / user.country system properties, defaulting to en_US
    private static Locale getLocale() {
        String lang = DEFAULT_LANG;
        String country = DEFAULT_COUNTRY;
        if (System.getProperty("user.language") != null &&
            !System.getProperty("user.language").trim().equals("")) {
            lang = System.getProperty("user.language");
        }
        if (System.getProperty("user.country") != null &&
            !System.getProperty("user.country").trim().equals("")) {
            country = System.getProperty("user.country");
        }
        // Blank or missing properties fall back separately, so user.language=fr with no country
        // gives fr_US.
        Locale locale = new Locale(lang, country);
        return locale;
    }

    /**
     * Works out the cloud object to read. A qualifier alone is used as the whole URL; a qualifier
     * with a configured URL is added to that URL through qualifiedUrl; no qualifier reuses the
     * configured URL. Returns false if the target is invalid or absent.
     */
    private boolean handleCloudStorage(String qualifier) {
        boolean isValid = true;
        _csProps = (Map<String,Object>) _ctx.getProperty("cloud.storage");
        CloudStorageUrl csUrl = null;
        if (_csProps != null) {
            csUrl = (CloudStorageUrl)_csProps.get("cloud_url");
        }
        try {
            if (qualifier != null) {
                if(csUrl == null) {
                    _cloudStorageUrl = new CloudStorageUrl(qualifier);
                } else {
                    _cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrl());
                    _cloudStorageUrl.qualifiedUrl(qualifier);
                }
                // validateUrlAsObject throws if the URL does not denote an object; the outer catch
                // turns that into an invalid result.
                _cloudStorageUrl.validateUrlAsObject();
            } else if(csUrl != null) {
                // A configured URL that fails validation is still reported and kept as the target,
                // but the result becomes false.
                try {
                    csUrl.validateUrlAsObject();
                } catch (Exception e) {
                    String msg = e.getLocalizedMessage();
                    _ctx.write(NL+MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_INVALID_CS"), msg) + SPACE + csUrl.getFinalUrl() + NL);
                    isValid = false;
                }
                _cloudStorageUrl = csUrl;
            }
            _ctx.write(NL);
            CloudStorageCommand.showParms(_ctx, _csProps);
            // Reads the _qualifier field, which handleEvent set to the same value it passed in as
            // qualifier.
            if (_qualifier != null) {
                _ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_QUALIFIER"), _qualifier) + NL);
            }
            if(_cloudStorageUrl != null) {
                _ctx.write(MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_TARGET"), _cloudStorageUrl.getFinalUrl()) + NL);
            } else {
                // Neither a qualifier nor a configured URL gives no object to read, so the check
                // fails.
                _ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_NO_OBJECT") + NL);
                isValid = false;
            }

        } catch (Exception e) {
            try {
                isValid = false;
                _ctx.write(NL+MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_INVALID_CS"), e.getLocalizedMessage())+NL);
            } catch (Exception e2) {
                _ctx.write(NL+MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_INVALID_CS"), e.getLocalizedMessage())+NL);
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Builds the load parameters, opens the input and the response file, then runs LoadAPI scan
     * and, in load mode, load, then finish. Cleanup always releases the input and echoes the
     * response file. Each exception is mapped to EXIT_SEVERE.
     */
    private ExitCode doLoad(ReadParmsDelimitedAPI readParms) {
        LogHandler handler = null;
        BufferedReader reader = null;
        ExitCode exitCode = ExitCode.EXIT_SUCCESS;
        try {
            // Response file for LoadAPI's report; deleteOnExit removes it when the JVM exits.
            _responseFile = File.createTempFile("sqlcl_load", ".tmp");
            _responseFile.deleteOnExit();
            getNewInputSteam();
            _output = new FileOutputStream(_responseFile);
            String msg = MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_START"), _schema+"."+_table, _fileName);
            Logger.getLogger(this.getClass().getName()).log(Level.INFO, msg);
            LoadParmsAPI.Builder loadParmsBuilder;
            // Parameters set with SET LOAD are kept as a builder in load.method.insert. Locale and
            // clean-names are filled in only when unset, and since the builder object is the one
            // held in the context, these defaults persist for later commands.
            Object obj = _ctx.getProperty("load.method.insert");
            LoadParmsAPI loadParms = null;
            if(obj != null) {  
                loadParmsBuilder = (LoadParmsAPI.Builder)obj;
                loadParms = loadParmsBuilder.build();
				if(loadParms.getLocale() == null) {
					loadParmsBuilder.locale(getLocale());
				}
				if(loadParms.getCleanNames() == null) {
					loadParmsBuilder.cleanNames(LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
				}
				SetLoad.showParms(_ctx,loadParms);
            } else {
                // Without SET LOAD settings: JDBC batch inserts with commit and TRANSFORM name
                // cleaning; the locale is left to LoadAPI.
                loadParmsBuilder = new LoadParmsAPI.Builder(LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH);
                loadParmsBuilder.doCommit(true);
                loadParmsBuilder.cleanNames(LoadParmsAPI.CLEAN_NAMES.TRANSFORM);
            }
            LoadParmsAPI.PROCESS process = LoadParmsAPI.PROCESS.LOAD;
            LoadParmsAPI.DDL_OPTION ddlOpt = LoadParmsAPI.DDL_OPTION.NONE;
            // SHOW gives DDL_ONLY with SHOW, CREATE gives DDL_ONLY with CREATE, NEW gives LOAD
            // with CREATE, and a plain load gives LOAD with NONE.
            if (_isDdlShow) {
                ddlOpt = LoadParmsAPI.DDL_OPTION.SHOW;
                process = LoadParmsAPI.PROCESS.DDL_ONLY;
            } else if (_isDdlCreate) {
                ddlOpt = LoadParmsAPI.DDL_OPTION.CREATE;
                process = LoadParmsAPI.PROCESS.DDL_ONLY;
            } else if (_isNew) {
                ddlOpt = LoadParmsAPI.DDL_OPTION.CREATE;
            } else {
                ddlOpt = LoadParmsAPI.DDL_OPTION.NONE;
            }
            exitCode = ExitCode.EXIT_SUCCESS;
            loadParmsBuilder.process(process).ddlOption(ddlOpt);
            // Rebuild the load parms so they carry the process and DDL option
            loadParms = loadParmsBuilder.build();
           
            LoadAPI loader = new LoadAPI.Builder(_conn, _schema, _table, _input, _output).loadParms(loadParms).
                                                        readParms(readParms).logger(Logger.getLogger(this.getClass().getName())).build();
            // The scan reads the input. If checkScanned reports that it did, the stream is used
            // up, so it is closed and, in load mode only, reopened from the start.
            exitCode = loader.scan();
            boolean isScanned = loader.checkScanned();
            if(isScanned) {
                closeInputStream();
                if(_isLoad){
                    getNewInputSteam();
                }
            }
            // If scanning returns a successful exit code, carry on with load, otherwise exit
            if (exitCode == ExitCode.EXIT_SUCCESS && _isLoad) {
                // Set the processing back to load
                process = LoadParmsAPI.PROCESS.LOAD;
                // isScanned tells load whether scan results are available for this pass.
                exitCode = loader.load(_input, isScanned);
                // Let's get rid of the previous input stream
                closeInputStream();
                // Clearing _input keeps the cleanup from closing the stream a second time.
                _input = null;

            }
            loader.finish();
        } catch (MalformedURLException mue) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, mue.getLocalizedMessage());
            _ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_ERR") + SPACE + mue.getLocalizedMessage() + NL);
            exitCode = ExitCode.EXIT_SEVERE;
        } catch (IllegalStateException ise) {
            _ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_ERR") + SPACE + ise.getLocalizedMessage() + NL);
            exitCode = ExitCode.EXIT_SEVERE;
        } catch (IOException se) {
            String msg = se.getLocalizedMessage();
            // The cause's message is preferred because it is often more specific than the
            // wrapper's.
            if(se.getCause() != null && se.getCause().getLocalizedMessage() != null) {
                msg = se.getCause().getLocalizedMessage();
            }
            _ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_ERR") + SPACE + msg + NL);
            exitCode = ExitCode.EXIT_SEVERE;
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage()+NL);
            _ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_ERR") + SPACE + e.getLocalizedMessage() + NL);
            exitCode = ExitCode.EXIT_SEVERE;
        } finally {
            try {
                // Cloud input is released by disconnecting the location; local input is closed
                // only if it is still open.
                if(_location != null) {
                    _location.disconnect();
                } else if(_input != null) {
                    closeInputStream();
                }
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
            }
            try {
                // The output is closed before the response file is read, so the whole report has
                // been written when it is echoed.
                if(_output != null) {
                    _output.close();
                    reader = new BufferedReader(new FileReader(_responseFile));
                    _ctx.write(NL);
                    String line = null;
                    while((line = reader.readLine()) != null) {
                        _ctx.write(line+NL);
                    }
                } 
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
            }
            try {
                // The end of the load is logged even when the load failed.
                String msg = MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("LOAD_END"), _schema+"."+_table, _fileName);
                Logger.getLogger(this.getClass().getName()).log(Level.INFO, msg);
                if(handler != null) {
                    handler.close();
                }
            } catch (Exception e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
            } finally {
                try {
                    // The reader is closed in its own finally block, so a failure in logging
                    // cannot leave it open.
                    if(reader != null) {
                        reader.close();
                    }
                } catch (Exception e2) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e2.getLocalizedMessage());
                }
            }
        }
        return exitCode;
    }

    /**
     * Needs a non-null _input. The zip file is also closed and set to null, so a later reopen
     * starts fresh.
     */
    private void closeInputStream() throws IOException {
        _input.close();
        if (_zipFile != null) {
            _zipFile.close();
            _zipFile = null;
        }
    }

    /**
     * Opens _input from the source. The extension match is exact and case-sensitive: data.csv.gz
     * is read through gzip, DATA.GZ as plain bytes, and for .zip only the first entry is read (an
     * empty zip makes nextElement throw NoSuchElementException). Without a file name, the input is
     * opened from a cloud storage location.
     */
    private void getNewInputSteam() throws IOException {
        if(_fileName != null) {
            int dot = _fileName.lastIndexOf(".");
            String extension = dot >= 0 ? _fileName.substring(dot) : "";
            switch(extension) {
                case ".gz":
                    _input = new GZIPInputStream(new FileInputStream(new File(_fileName)));
                    break;
                case ".zip":
                    _zipFile = new ZipFile(_fileName);
                    _input = _zipFile.getInputStream(_zipFile.entries().nextElement());
                    break;
                default:
                    _input = new FileInputStream(new File(_fileName));
                    break;
            }          
        } else {
            // Flush pending output before connecting to cloud storage.
            _ctx.getOutputStream().flush();
            // Read from the cloud storage location
            if(_location != null) {
                // A location left open by the scan pass is disconnected before a new one is opened
                // for the load pass.
                try {
                    _location.disconnect();
                } catch (Exception e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
                }
            }
            // Looks up the location for the qualifier; a null result is reported to doLoad as an
            // IOException.
            _location = CSCommon.getLocation(_ctx, _conn, _qualifier);
            if(_location == null) {
                // If there is no location, _input is cleared and the load stops with an error.
                _input = null;
                throw new IOException(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("CS_CONNECT_ERR"));
            } else {
                _location.connect();
                _input = _location.asInputStream(null, 0L, 0L);
            }
        }
    }

    /**
     * Leaves out the schema prefix when the schema is null or empty, for example when getSchema
     * failed.
     */
    private String getTableName(){
        if (_schema != null && _schema.length() > 0) {
            return _schema + "." + _table;
        } else {
            return _table;
        }
    }

    @Override    
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    /**
     * The command declares that it needs a connection; handleEvent still checks for a null
     * connection itself.
     */
    @Override
    public boolean needsConnection() {
        return true;
    }
}
