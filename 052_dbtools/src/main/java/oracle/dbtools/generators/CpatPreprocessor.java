/*
 * Validates and normalises the command-line options before a run: it rejects conflicting options,
 * resolves and checks the output directory and properties file, normalises report formats and
 * migration methods, and prunes boolean arguments. Every check writes its outcome into the shared
 * model's validity flag and logs through the model's logger, so later steps only read that flag.
 * Each handler writes its resolved value both into the argument map and into the option values,
 * which keeps the two stores in step. Database helpers run single-column queries under a
 * connection lock.
 */
package oracle.dbtools.generators;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.CpatResources;
import oracle.dbtools.commands.MigrateAdvisorOptions.Symbol;
import oracle.dbtools.common.CpatArguments;
import oracle.dbtools.common.CpatModel;
import oracle.dbtools.common.CpatOption;
import oracle.dbtools.common.CpatOptionValues;
import oracle.dbtools.common.CpatOptions;
import oracle.dbtools.common.CpatQuery;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.utilities.CpatFileUtils;

public class CpatPreprocessor {
	
	// User input string delimiters
	private static final String DQ					= "\"";				// Double Quote single char string
	private static final String SQ					= "'";				// Single Quote single char string
	private static final String NL					= "\n";				// New Line single char string
		
	/**
	 * Shared state: the model supplies the logger, the validity flag and the context, and the two
	 * stores below are taken from it once in the constructor.
	 */
	private CpatModel _model;
	private CpatArguments _args;
	private CpatOptionValues _optionValues;
	
	public CpatPreprocessor(CpatModel model) {
		_model = model;
		_args = _model.getArgs();
		_optionValues = _model.getOptionValues();
	}
	
	/*==============================================================*
	 * check:
	 *     Checks arguments for conflicts and file access
	 *==============================================================*/
	 public boolean check() {
		// Runs the steps in order: conflicts, then values, then file access, each only if the
		// earlier step left the model valid. The boolean pruning runs in every case, and the
		// return value is the model's final validity flag.
		if (_model.isVerbose() || _model.isDebug()) 
			_model.getToolLogger().logProcessStart(CpatResources.getString("CP_PREPROCESS"));
		
		if (validateConflictingArguments()) {
			if (checkArgumentValues()) {
				checkAccess();
			}
		}
		handleArgConversions();
		return _model.isValid();
	}
	
	/*==============================================================*
	 * validateConflictingArguments:
	 *     Rejects mutually exclusive options
	 *==============================================================*/
	public boolean validateConflictingArguments() {
		
		// A null list means the option was not given, so the conflict is raised only when both
		// options are present, even if either list is empty.
		final List<String> schemasArg = _optionValues.getOptionStringList(Symbol.SCHEMAS);		
		final List<String> xschemasArg = _optionValues.getOptionStringList(Symbol.EXCLUDESCHEMAS);		
		// Verify schemas options

		if (schemasArg != null && xschemasArg != null) {
			_model.getToolLogger().logError(CpatResources.format("CPPRE_OPTS_CONFLICT", "schemas", "excludeschemas"));
			_model.isValid(false);
		}
		
		// Returns the overall flag, so a failure recorded earlier also makes this return false.
		return _model.isValid();
	}
	
	public boolean checkArgumentValues() {
		// Performs no checks and only reports the current validity.
		return _model.isValid();
	}
	
	public boolean checkAccess() {		
		// Check access to files
		if (_model.isAdvise()) {
			handleDir("outdir");
			handlePrefix("outfileprefix");
			handleProperties("analysisprops");
			handleMigrationMethod("migrationmethod");
			handleReportFormat("reportformat");
			handleMaxTextDataRows("maxtextdatarows");
		} else if (_model.isProperties()) {
			handleDir("outdir");
			handlePrefix("outfileprefix");
		}
		if (_model.isValid()) {
			List<String> outputs = _model.getUserFileLocations();
			if (_model.isVerbose() || _model.isDebug()) {
				for (String loc : outputs)
					_model.getToolLogger().log("User File: " + loc);
			}
		}
		return _model.isValid();
	}
	
	private void handleDir(String optName) {
		// The optName parameter only keys the argument map; the option read and written here is
		// always OUTDIR.
		String dir = unquote(_optionValues.getOptionString(Symbol.OUTDIR));
		String cdDir = (String) _model.getCtx().getProperty("script.runner.cd_command");
		Path path = null;

		// With no OUTDIR given, the session's cd directory is used if it exists, is a directory
		// and is writable. If there is no cd directory, the process working directory is used with
		// no checks.
		if (dir == null) {
			dir = cdDir;
			if (dir != null) {
				path = Paths.get(dir);
				// Path doesn't exist
				if (!Files.exists(path)) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_CD_NOT_EXIST", path.toString()));
					_model.isValid(false);
				// Path isn't a directory
				} else if (!Files.isDirectory(path)) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_CD_NOT_DIRECTORY", path.toString()));
					_model.isValid(false);
				// Directory isn't writable
				} else if (!Files.isWritable(path)) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_CD_NOT_WRITABLE", path.toString()));
					_model.isValid(false);
				} else {
					// Passed checks, set as OUTDIR option
					_args.put(optName, dir);
					_optionValues.setOptionString(Symbol.OUTDIR, dir);
				}
			// wasn't cd and no outdir
			} else {
				_args.put(optName, new File("").getAbsolutePath());
				_optionValues.setOptionString(Symbol.OUTDIR, new File("").getAbsolutePath());
			}
		// OUTDIR was specified
		} else {
			path = Paths.get(dir);
			// Relative outdir, concat with 'cd path' or session working directory
			if (!path.isAbsolute()) {
				if (cdDir != null) {
					path = CpatFileUtils.concatDir(cdDir, dir);
				} else {
					path = CpatFileUtils.concatDir(new File("").getAbsolutePath(), dir);
				}
			}
			// Check an existing path
			if (Files.exists(path)) {
				// Ensure that the existing path is a directory
				if (!Files.isDirectory(path)) {
					// The directory and writable checks are independent, so one path can log two
					// errors.
					_model.getToolLogger().logError(CpatResources.format("CPPRE_OUTDIR_NOT_DIRECTORY", path.toString()));
					_model.isValid(false);
				}
				// Ensure that the directory is writable
				if (!Files.isWritable(path)) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_OUTDIR_NOT_WRITABLE", path.toString()));
					_model.isValid(false);
				}
			// Try to create directories
			} else {
				try {
				    // Missing parents are created as well. An IOException from the creation is
				    // reported as "cannot create".
				    Files.createDirectories(path);
				    if (!Files.isWritable(path)) {
						_model.getToolLogger().logError(CpatResources.format("CPPRE_OUTDIR_NOT_WRITABLE", path.toString()));
						_model.isValid(false);
					}
				} catch (IOException e) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_OUTDIR_NOT_CREATE", path.toString()));
					_model.isValid(false);
				}
			}
			// Store the resolved OUTDIR
			_args.put(optName, path.toString());
			_optionValues.setOptionString(Symbol.OUTDIR, path.toString());
		}
	}
	
	private void handleMaxTextDataRows(String optName) {
		List<String> reports = _optionValues.getOptionStringList(Symbol.REPORTFORMAT);
		Integer maxText = _optionValues.getOptionInteger(Symbol.MAXTEXTDATAROWS);
		Integer maxRel = _optionValues.getOptionInteger(Symbol.MAXRELEVANTOBJECTS);
		
		if (maxText != null) {
			// A maximum text row count is accepted only when TEXT is among the report formats,
			// compared without regard to case.
			if (!reports.stream().anyMatch(r -> r.equalsIgnoreCase(ReportFormat.TEXT.toString()))) {
				_model.getToolLogger().logError(CpatResources.getString("CPPRE_CPAT1009"));
				_model.isValid(false);
			}
			// The limit is capped at the relevant-objects limit with a warning. For example, a
			// text limit of 50 with a relevant limit of 20 stores 20.
			if (maxRel != null && maxText.intValue() > maxRel.intValue()) {
				_model.getToolLogger().logWarning(CpatResources.getString("CPPRE_CPAT1012"));
				_args.put(optName, maxRel);
				_optionValues.setOptionInteger(Symbol.MAXTEXTDATAROWS, maxRel);
			}
		}
	}

	private void handleMigrationMethod(String optName) {
		// This copies the list so that removing an entry does not change the list held by the
		// option values. A null option list gives an empty copy.
		List<String> optList = _optionValues.getOptionStringList(Symbol.MIGRATIONMETHOD);
		ArrayList<String> listArg = optList == null ? new ArrayList<String>() : new ArrayList<String>(optList);
		boolean dp = false;
		boolean dplink = false;

		// An absent or empty option leaves the stored value unchanged.
		if (listHasValues(listArg)) {
			for (String value: listArg) {
				if (value.equalsIgnoreCase(MigrationMethod.DATAPUMP.toString())) {
					dp = true;
				}
				if (value.equalsIgnoreCase(MigrationMethod.DATAPUMP_DBLINK.toString())) {
					dplink = true;
				}
			}
			// When both DATAPUMP and DATAPUMP_DBLINK are requested, only the DBLINK variant and
			// any other methods survive.
			if (dp && dplink) {
				_model.getToolLogger().logWarning(CpatResources.getString("CPPRE_CPAT1010"));
				// The list is rebuilt from user input, so DATAPUMP entries are removed in any case,
				// matching the case-insensitive scan above.
				listArg.removeIf(v -> v.equalsIgnoreCase(MigrationMethod.DATAPUMP.toString()));
				_args.put(optName, listArg);
				_optionValues.setOptionStringList(Symbol.MIGRATIONMETHOD, listArg);
			}
		}
	}
	
	private void handlePrefix(String optName) {
		String prefix = unquote(_optionValues.getOptionString(Symbol.OUTFILEPREFIX));

		if (prefix != null) {
			// The prefix must contain only letters, digits, '-', '_' or '.', and must start with a
			// letter. For example, "run_1" passes and "1run" fails. Surrounding double quotes are
			// removed first by unquote.
			if (!Pattern.matches("^[-_\\.A-Za-z0-9]+$", prefix) || prefix.equals("") || !Character.isAlphabetic(prefix.charAt(0))) {
				_model.getToolLogger().logError(CpatResources.getString("CPPRE_CPAT1011"));
				_model.isValid(false);
			}
		}
		// The prefix is always written back, including null, so the stored value loses its quotes.
		_args.put(optName, prefix);
		_optionValues.setOptionString(Symbol.OUTFILEPREFIX, prefix);
	}
	
	private void handleProperties(String optName) {
		String propFileStr = unquote(_optionValues.getOptionString(Symbol.ANALYSISPROPS));

		if (propFileStr != null) {
			Path path = null;
			File propFile = null;
			
			// If the path string cannot be parsed, an error is reported and validation fails.
			try {
				path = Paths.get(propFileStr);
				propFile = path.toFile();
			} catch (Exception e) {
				_model.getToolLogger().logError(CpatResources.format("CPPRE_PROPS_FILE_NOT_VALID", propFileStr));
				_model.isValid(false);
				return;
			}
		
			// A relative path is resolved through the context's cd directory when one is set.
			// Otherwise File resolves it against the process working directory.
			if (path != null && !path.isAbsolute()) {
				String cdDir = (String) _model.getCtx().getProperty("script.runner.cd_command");
				if (cdDir != null) {
					String prepend = _model.getCtx().prependCD(propFileStr);
					if (prepend == null) {
						_model.getToolLogger().logError(CpatResources.format("CPPRE_PROPS_FILE_NOT_VALID", propFileStr));
						_model.isValid(false);
						return;
					} else {
						propFile = new File(prepend);
					}
				}
			}
			
			if (propFile != null) {
				if (!propFile.exists()) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_PROP_FILE_NOT_EXIST", propFile.getAbsolutePath()));
					_model.isValid(false);
				} else if (!propFile.isFile()) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_PROP_FILE_NOT_FILE", propFile.getAbsolutePath()));
					_model.isValid(false);
				} else if (!propFile.canRead()) {
					_model.getToolLogger().logError(CpatResources.format("CPPRE_PROP_FILE_NOT_READABLE", propFile.getAbsolutePath()));
					_model.isValid(false);
				} else {
					// The path is stored only after the exists, is-file and readable checks pass.
					// It can remain relative when no cd directory applied.
					_args.put(optName, propFile.getPath());
					_optionValues.setOptionString(Symbol.ANALYSISPROPS, propFile.getPath());
				}
			}
		}
	}

	private void handleReportFormat(String optName) {
		List<String> listArg = _optionValues.getOptionStringList(Symbol.REPORTFORMAT);
		List<String> newListArg = new ArrayList<String>();
		boolean json = false;
		
		// Example: with "html" and "text" given, the list becomes text plus JSON, HTML generation
		// is switched on and userJson is set to false. JSON is always present afterwards, and
		// "html" is never kept in the list.
		if (listHasValues(listArg)) {
			for (String value: listArg) {
				if (value.equalsIgnoreCase(ReportFormat.JSON.toString())) {
					json = true;
					newListArg.add(ReportFormat.JSON.toString());
				} else if (value.equalsIgnoreCase("html")) {
					_model.isDoHtml(true); 
				} else {
					newListArg.add(value);
				}
			}
			if (!json) {
				newListArg.add(ReportFormat.JSON.toString());
				_model.isUserJson(false);
			}
		} else {	// No arguments - set default values
			newListArg.add(ReportFormat.JSON.toString());
			_model.isUserJson(false);
			_model.isDoHtml(true);
		}
		_args.put(optName, newListArg);
		_optionValues.setOptionStringList(Symbol.REPORTFORMAT, newListArg);
	}
		
	private boolean listHasValues(List<String> list) {
		if (list == null)
			return false;
		else if (list.isEmpty())
			return false;
		else
			return true;
	}

	private boolean canCreateIn(File dir) {
		File tmpFile = null;
		try {
			// Probes the directory by creating a temp file prefixed "cpat", writing one byte and
			// deleting it. Any exception on the way yields false.
			tmpFile = File.createTempFile("cpat", ".tmp", dir);
			FileOutputStream tmpStream = new FileOutputStream(tmpFile);
			tmpStream.write(1);
			tmpStream.close();
			tmpFile.delete();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	private void handleArgConversions() {
		
		// Options whose generated boolean is "t" are kept only when their argument is true. All
		// other options are kept only when their argument is not true.
		Map<String, CpatOption> options = CpatOptions.getGenBooleanOptions();
		for (Map.Entry<String, CpatOption> entry : options.entrySet()) {
			CpatOption opt = entry.getValue();
			String key = entry.getKey();
			if (opt.getGenBoolean().equals("t")) {
				if (!_model.isArgTrue(key)) 
					_args.remove(key);
			} else {
				if (_model.isArgTrue(key)) 
					_args.remove(key);
			}
		}
	}
	
	/***********************************************************
	 * cleanName
	 *     Remove surrounding double quotes from the name
	 *     or make uppercase
	 ***********************************************************/
	private String cleanName(String name) {
		// A double-quoted name keeps its case inside the quotes, and an unquoted name is
		// upper-cased. For example, "\"MyTab\"" gives MyTab and mytab gives MYTAB.
		if (name == null || name.isEmpty()) {
			return name;
		} else if (name.startsWith(DQ) && name.endsWith(DQ)) {
			return name.substring(1, name.length()-1);
		} else
			return name.toUpperCase();
	}
	
	/***********************************************************
	 * cleanObjectType
	 * 		Remove surrounding quotes from the object type name
	 ************************************************************/
	private String cleanObjectType(String type) {
		// Unlike cleanName, this upper-cases the text inside the quotes and leaves an unquoted
		// type as given.
		if (type.startsWith(DQ) && type.endsWith(DQ) && type.length() > 1) {
			return type.substring(1, type.length() - 1).toUpperCase();
		} else
			return type;
	}
	
	/***************************************************************
	 * unquote:
	 * 		Strip quotes from a string and return the inner value
	 ***************************************************************/
	private String unquote(String string) {
		if (string == null || string.isEmpty()) {
			return string;
		} else if (string.startsWith(DQ) && string.endsWith(DQ) && string.length() > 1) {
			return string.substring(1, string.length() - 1);
		} else
			return string;
	}
	
	/***********************************************************
	 * existsSchema:
	 *     Checks whether schema exists in the database
	 ***********************************************************/
	private boolean existsSchema(String name) {
		// Returns true only when the query returns exactly "1". A missing query, a failed lock, an
		// SQLException or any other value all give false.
		String value = null;
		try {
			String query = CpatQuery.getQuery("cpatExistsSchema", _model.getConn());
			if (query != null) {
				Map<String, Object> binds = new HashMap<>();
				binds.put("SCHEMA", name);
				value = (String) executeOneCol(query, binds);
			}
		} catch (SQLException ignore) {}
		
		if (value == null || !value.equals("1")) 
			return false;
		else
			return true;
	}
	
	/***********************************************************
	 * assertName:
	 *     Checks the name against the database and returns
	 *     whether a value came back.
	 ***********************************************************/
	private boolean assertName(String name) {
		String value = null;
		try {
			String query = CpatQuery.getQuery("cpatAssertName", _model.getConn());
			if (query != null) {
				Map<String, Object> binds = new HashMap<>();
				binds.put("NAME", name);
				value = (String) executeOneCol(query, binds);
			}
		} catch (SQLException ignore) {}
		
		// Any non-null result counts as success, whatever its value.
		if (value == null) 
			return false;
		else
			return true;
	}
	
	private Object executeOneCol(String query) throws SQLException {
		return executeOneCol(query, null);
	}
	
	private Object executeOneCol(String query, Map<String, Object> binds) throws SQLException {
		String rtn = null;
		// If the connection lock is not obtained, no query runs and null is returned.
		if (LockManager.lock(_model.getConn())) {
			try {
				DBUtil dbUtil = DBUtil.getInstance(_model.getConn());
				rtn = dbUtil.executeReturnOneCol(query, binds);
				// DBUtil records its failure rather than throwing, so the recorded exception is
				// rethrown here. The finally block still releases the lock.
				SQLException e = dbUtil.getLastException();
				if (e != null)
					throw e;
				
			} finally {
				LockManager.unlock(_model.getConn());
			}
		}
		return rtn;
	}

	/***********************************************************
	 * utilSplit
	 * 	Splits the string on the separator; logs an error and
	 * returns null if any part is empty
	 ***********************************************************/
	private String [] utilSplit(String baseString, String separator) {
	    String [] retVal = null;
	    // These copies only feed the error message, with null replaced by an empty string.
	    String nullBase = baseString;
	    String nullSeparator = separator;
	    if (baseString == null) {
	    	nullBase = "";
	    }
	    if (separator == null) {
	    	nullSeparator = "";
	    }
	    if (baseString == null || separator == null) {
		retVal = null;
	    } else {
		// String.split treats the separator as a regular expression. The -1 limit keeps trailing
		// empty parts, so "A,B" gives two parts while "A," or "A,,B" contains an empty part and is
		// rejected.
		retVal = baseString.split(separator, -1);
		boolean isNull = false;
		for (String val: retVal) {
		    if (val.isEmpty()) {
			isNull = true;
		    }
		}
		if (retVal == null || retVal.length == 0) {
		    isNull = true;
		}
		if (isNull) {
		    retVal = null;
		}
	    }
	    // Every rejection, including null input, logs the invalid-list error and marks the model
	    // invalid.
	    if (retVal == null) {
	    	_model.getToolLogger().logError(CpatResources.format("CPPRE_INVALID_LIST", nullBase, nullSeparator));
	    	_model.isValid(false);
	    }
	    return retVal;
	}
}
