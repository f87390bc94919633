/*
 * Holds the state of one migrate-advisor run: the connection, context, command, arguments and
 * parsed option values, the operation flags set by the caller, and the output file names. Every
 * output is planned under a working name that starts with "T" plus a millisecond timestamp, paired
 * in _workingFileMap with the name the user will see. renameUserFileLocations then moves each
 * working file to its user name. Paths are derived lazily by initLocations on the first call to
 * getJsonLocation, getHtmlReportDir or getUserFileLocations, so the OUTDIR and OUTFILEPREFIX
 * options must be set before any of these runs.
 */
package oracle.dbtools.common;

import com.oracle.premigration.commons.enums.ReportFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.CpatResources;
import oracle.dbtools.commands.MigrateAdvisorOptions;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.utilities.CpatFileUtils;

public class CpatModel {

  private final static String SPACE = " ";
  private final static String LOG_BASE_NAME = "premigration_advisor.log";
  public final static String REPORT_BASE_NAME = "premigration_advisor_report";
  private final static String PROPS_BASE_NAME = "premigration_advisor_analysis.properties";

  private Connection _conn;
  private String _schema;
  private ScriptRunnerContext _ctx;
  private ISQLCommand _cmd;
  private int _exitCode;
  private CpatArguments _args;
  private CpatOptionValues _optionValues;
  private ToolLogger _tLogger;

  private String _jsonName;
  private String _jsonLocation;

  private String _htmlName;
  private String _htmlLocation;

  private List<String> _userFileLocations     = new ArrayList<>();
  /**
   * Maps working name to user name in insertion order, so renaming handles the reports first, then
   * the properties file, then the log.
   */
  private final LinkedHashMap<String, String> _workingFileMap = new LinkedHashMap<>();

  private String _workingPrefix;
  private String _userLogName;
  private String _userPropsName;
  private String _userReportBase;
  private String _workingLogName;
  private String _workingPropsName;
  private String _workingReportBase;

  /**
   * Filled through appendGen; it is package-private, so code in the same package may also change
   * it directly.
   */
  List<String> _genList     = new ArrayList<>();
  private boolean  _isAdvise  = false;
  private boolean  _isInfo  = false;
  private boolean  _isProperties  = false;
  private boolean  _isValid  = true;
  private boolean  _isDebug = false;
  private boolean _isUserJson = true;
  private boolean _isDoHtml = false;

  public CpatModel(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, CpatArguments args, CpatOptionValues optionValues) {
    _conn        = conn;
    _ctx         = ctx;
    _cmd         = cmd;
    _args        = args;
    _optionValues = optionValues;

    try {
      // If getSchema throws, _schema stays null.
      _schema = _conn.getSchema();
    } catch( Exception e ) {
      // schema stays unknown
    }
    _tLogger = new ToolLogger(ctx.getOutputStream());
  }

  public Connection getConn() {
    return _conn;
  }

  public ScriptRunnerContext getCtx() {
    return _ctx;
  }

  public CpatArguments getArgs() {
    return _args;
  }

  public CpatOptionValues getOptionValues() {
    return _optionValues;
  }
  
  public String getSchema() {
    return _schema;
  }

  public ISQLCommand getSQLCommand() {
    return _cmd;
  }

  public ToolLogger getToolLogger() {
    return _tLogger;
  }

  /**
   * Each item is followed by a space, so ["a","b"] gives "a b " with a trailing space.
   */
  public String getGen() {
    String rtn = "";
    for (String str : _genList) {
      rtn += str + " ";
    }
    return rtn;
  }

  public String [] getGenArray() {
    String[] arr = _genList.toArray(new String[0]);
    return arr;
  }

  public List<String> getGenList() {
    return _genList;
  }
  
  public void appendGen (String gen) {
    _genList.add(gen);
  }

  public void isValid(boolean isValid) {
    _isValid = isValid;
  }

  public boolean isValid() {
    return _isValid;
  }

  public void isAdvise(boolean isAdvise) {
    _isAdvise = isAdvise;
  }

  public boolean isAdvise() {
    return _isAdvise;
  }

  public void isInfo(boolean isInfo) {
    _isInfo = isInfo;
  }

  public boolean isInfo() {
    return _isInfo;
  }
  
  public void isProperties(boolean isProperties) {
    _isProperties = isProperties;
  }

  public boolean isProperties() {
    return _isProperties;
  }  

  /**
   * Checks the flags in the order advise, info, properties, so if several are set the first one
   * wins; if none is set the result is an empty string.
   */
  public String getOperationName() {
    if (isAdvise()) {
      return "advise";
    }
    if (isInfo()) {
      return "info";
    }
    if (isProperties()) {
      return "properties";
    }
    return "";
  }
  
  public boolean isDebug() {
    return isArgTrue(MigrateAdvisorOptions.DEBUG);
  }

  public boolean isVerbose() {
    return isArgTrue(MigrateAdvisorOptions.VERBOSE);
  }

  public int getExitCode() {
    return _exitCode;
  }

  public void setExitCode(int exitCode) {
    _exitCode = exitCode;
  }

  /**
   * Reads the map value first, then the parsed parameter. A present option with no value counts as
   * true; otherwise only "TRUE", "T" (in any case) or an empty string are true, so "yes" or "1"
   * read as false.
   */
  public boolean isArgTrue(String arg) {
    String value = _args.getString(arg);
    if (value == null) {
      if (_args.has(arg)) {
        // Switch w/o argument - true
        return true;
      } else {
        return false;
      }
    }
    else {
      return (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("T") || value.isEmpty() ? true : false);
    }
  }

  public boolean isDoHtml() {
    return _isDoHtml;
  }

  public void isDoHtml(boolean isDoHtml) {
    this._isDoHtml = isDoHtml;
  }

  public String getWorkingPrefix() {
    return _workingPrefix;
  }

  public boolean isUserJson() {
    return _isUserJson;
  }

  public void isUserJson(boolean isUser) {
    this._isUserJson = isUser;

  }

  /**
   * Computed once and cached, so every caller gets the same file name, including the JSON branch
   * of getUserFileLocations.
   */
  public String getJsonLocation() {

    if (_jsonLocation == null) {
      initLocations();

      _jsonLocation = CpatFileUtils.getUniqueFileName(_userReportBase + ".json");
    }
    return _jsonLocation;
  }

  public Path getHtmlReportDir() {

    if (_htmlLocation == null) {
      initLocations();
      // Cached like the JSON name; the HTML report path is built inside this directory.
      _htmlLocation = CpatFileUtils.getUniqueDirName(_userReportBase);
    }

    return Path.of(_htmlLocation);
  }

  public File getJsonFile() {
    return new File(getJsonLocation());
  }

  public void deleteJsonFile() throws IOException {

    // Deletes only during advise, and only when isUserJson has been set to false.
    if (isAdvise() && !isUserJson()) {
      File jsonFile = getJsonFile();
      if (jsonFile.exists()) {
        getJsonFile().delete();
      }
    }
  }

  public List<String> getUserFileLocations() {

    // The list is rebuilt whenever it is empty, so an operation that produces no names, such as
    // info alone, recomputes it on every call.
    if (_userFileLocations.isEmpty()) {
      initLocations();

      _userFileLocations = new ArrayList<>();
      String fileName = null;
      String ext = null;

      if (isAdvise()) {
        // Each requested format maps the working report name plus extension to a unique user name.
        // json reuses getJsonLocation, text uses ".txt", and any other format uses its lower-cased
        // name as the extension. With prefix run and formats json,text, the working name
        // "T123_premigration_advisor_report.json" pairs with the unique name derived from
        // "run_premigration_advisor_report.json".
        List<String> reports = _optionValues.getOptionStringList(MigrateAdvisorOptions.Symbol.REPORTFORMAT);
        for (String report : reports) {
          fileName = null;
          if (report.equalsIgnoreCase(ReportFormat.JSON.toString())) {
            fileName = getJsonLocation();
            ext = ".json";
            _userFileLocations.add(fileName);
          }
          else if (report.equalsIgnoreCase(ReportFormat.TEXT.toString())) {
            ext = ".txt";
            fileName = CpatFileUtils.getUniqueFileName(_userReportBase + ext);
            _userFileLocations.add(fileName);
          }
          else {
            ext = "." + report.toLowerCase();
            fileName = CpatFileUtils.getUniqueFileName(_userReportBase + ext);
            _userFileLocations.add(fileName);
          }
          _workingFileMap.put(_workingReportBase + ext, fileName);
        }
        
        if (isDoHtml()) {          
                   
          // The HTML file is listed for the user but gets no working-map entry, so
          // renameUserFileLocations never touches it.
          fileName = getHtmlReportDir() + File.separator + REPORT_BASE_NAME + ".html";
          _userFileLocations.add(fileName);

        }
      }
      else if (isProperties()) {
        String report = "PROPS";
        fileName = CpatFileUtils.getUniqueFileName(_userPropsName);
        _userFileLocations.add(fileName);
        _workingFileMap.put(_workingPropsName, fileName);
      }
      // Every operation except info gets a log file, including a run with none of the flags set.
      if (isInfo()) {
        // info writes no log file
      }
      else {
        fileName = CpatFileUtils.getUniqueFileName(_userLogName);
        _userFileLocations.add(fileName);
        _workingFileMap.put(_workingLogName, fileName);         
      }
    }

    return _userFileLocations;
  }


  public void renameUserFileLocations() {
    // Calling getUserFileLocations first fills _workingFileMap if it is still empty.
    if (!getUserFileLocations().isEmpty()) {
      for (Map.Entry<String,String> entry : _workingFileMap.entrySet()) {
        try {
          // renameTo signals failure by returning false or by throwing; both are logged (a working
          // file the run did not write is not there to rename).
          if (!new File(entry.getKey()).renameTo(new File (entry.getValue())) && new File(entry.getKey()).exists()) {
            _tLogger.logError(CpatResources.format("CPMOD_FILE_NOT_RENAME", entry.getKey(), entry.getValue()));
          }
        }
        catch (Exception e) {
          _tLogger.logError(CpatResources.format("CPMOD_FILE_NOT_RENAME", entry.getKey(), entry.getValue()));
        }
      }
    }
  }

  private void initLocations() {

    // The body runs only once; later calls keep the first timestamp, so working and user names
    // stay paired.
    if (_workingPrefix == null) {

      _workingPrefix = "T" + System.currentTimeMillis();

      String prefix = _optionValues.getOptionString(MigrateAdvisorOptions.Symbol.OUTFILEPREFIX);
      if (prefix == null) {
        prefix = "";
      }
      else {
        // Prefix "run" becomes "run_"; with no prefix the names stay unprefixed.
        prefix += "_";
      }

      String dir = _optionValues.getOptionString(MigrateAdvisorOptions.Symbol.OUTDIR);
      if (dir != null) {
        // OUTDIR "/tmp" becomes "/tmp/" where the separator is "/"; with no OUTDIR the names are
        // relative and resolve against the process working directory.
        dir = dir.endsWith(File.separator) ? dir : dir + File.separator;
      }
      else {
        dir = "";
      }

      _userLogName = dir + prefix + LOG_BASE_NAME;
      _userPropsName = dir + prefix + PROPS_BASE_NAME;
      _userReportBase = dir + prefix + REPORT_BASE_NAME;

      // Working names use the timestamp in place of the user prefix, e.g.
      // "/tmp/T123_premigration_advisor.log" against the user's
      // "/tmp/run_premigration_advisor.log".
      _workingLogName = dir + _workingPrefix + "_" + LOG_BASE_NAME;
      _workingPropsName = dir + _workingPrefix + "_" + PROPS_BASE_NAME;
      _workingReportBase = dir + _workingPrefix + "_" + REPORT_BASE_NAME;
    }
  }
}
