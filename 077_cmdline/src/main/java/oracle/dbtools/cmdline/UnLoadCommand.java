/*
 * Runs the UNLOAD command of the script runner: it reads the words after UNLOAD to choose a table,
 * a schema, a local directory or a cloud storage target, then builds export parameters and runs an
 * export of table data in the current load format. handleEvent splits the original line with split
 * and walks the words in a switch that consumes one option and its value per pass through
 * nextBits. Its results go into instance fields, which setTable, validateSchema and validateFile
 * also read and write. Formatting settings come from the context properties "load.format",
 * "load.format.options", "load.method.insert" and "cloud.storage", with defaults filled in when
 * they are absent.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.ddl.DDLFormat;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.common.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.utils.ToolLogger;

/**
 * Per-command state lives in instance fields, so handleEvent resets the ones it depends on before
 * parsing each command.
 */
public class UnLoadCommand extends CommandListener implements IHelp, IShowCommand, Connected {
	/**
	 * Option keywords are matched against lowercased words, so "$$schema" must be typed with its
	 * leading dollar signs.
	 */
	private static final String LIST = "list";
	private static final String SCHEMA = "$$schema";
	private static final String TABLE = "table";

	/**
	 * CS, CLOUDSTORAGE and CLOUD_STORAGE are three spellings of the same cloud storage option;
	 * CLOUD_URL is the key of the default URL inside the "cloud.storage" property map.
	 */
	private static final String CLOUD_STORAGE = "cloud_storage";
	private static final String CLOUDSTORAGE = "cloudstorage";
	private static final String CLOUD_URL = "cloud_url";
	/**
	 * A context property that must be non-empty before a cloud storage target is accepted; its
	 * value becomes the storage auth.
	 */
	private final static String OCI_PROFILE_NAME = "oci.profile.name";
	private static final String CS = "cs";

	/**
	 * DIR and DIRECTORY are two spellings of the local output directory option.
	 */
	private static final String DIRECTORY = "directory";
	private static final String DIR = "dir";
	private static final String DQUOTE = "\"";
	private static final String NL = "\n";
	private static final String SPACE = " ";
	private static final String SQUOTE = "'";

	
	/**
	 * Resolved cloud target, set only by the cloud storage or list options and otherwise left
	 * null, which keeps the unload local.
	 */
	private CloudStorageUrl _cloudStorageUrl;
	/**
	 * Local output directory; it starts as the working directory and is replaced by the dir
	 * option's value.
	 */
	private String _filename;
	private String _responseName;
	private Connection _conn;
	private ScriptRunnerContext _ctx;
	private String _schema;
	private String _table;
	/**
	 * Destination handed to the export: multiple files in the working directory until the dir or
	 * cloud storage options change it.
	 */
	private TargetFormat _targetFormat;
	/**
	 * Fallback language and country that getLocale uses when the matching system properties are
	 * blank.
	 */
	private static final String DEFAULT_LANG = "en";
	private static final String DEFAULT_COUNTRY = "US";
	

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return false;
	}

	@Override
	public String getCommand() {
		return "UNLOAD";
	}

	@Override
	public String getHelp() {
		return CommandsHelp.getString(getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		return false;
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// isValid collects failures so the parse keeps going and reports each bad option; the
		// export runs only if nothing failed.
		boolean isValid = true;
		boolean isSchemaUnload = false;
		boolean isTableUnload = false;
		boolean isListUnload = false;
		// Cleared on every call because the object keeps them between commands; a table left over
		// from an earlier UNLOAD would make the default branch reject the new name as a second
		// table.
		_cloudStorageUrl = null;
		_ctx = ctx;
		_table = null;
		_schema = null;
		// 0 'UNLOAD'
		String sql = cmd.getSql().trim();
		String[] cmds = sql.split(SPACE);
		try {
			if (conn == null) {
				// not connected
				return false;
			}
			_conn = conn;
			// get working directory as default
			_filename = ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
			// default output to current working directory
			_targetFormat = new TargetFormat();
			_targetFormat.isCloudStorage(false);
			_targetFormat.setSaveAs(_filename);
			_targetFormat.setSaveAsType(TargetFormat.MULTIPLE_FILES);
			String connNameQuoted = ("\"" + ctx.getProperty("cli.conn.name") + "\"");
			String connName = DBUtil.getConnectionResolver().getConnectionName(_conn);
			int length = cmds.length;
			// default load format
			String format = (String) ctx.getProperty("load.format");
			if (format == null) {
				format = ExtractDataFormat.CSV;
				ctx.putProperty("load.format", ExtractDataFormat.CSV);
			}
			// The original line is preferred, and split keeps quoted names together with their
			// quotes.
			String line = (String) cmd.getProperty("ORIG_LINE");
			String[] bits = split(line != null ? line : cmd.getSQLOrig());
			if (bits.length < 2) {
				// UNLOAD alone: its usage, as LOAD alone gives (it read past the words: Index 1 out of bounds)
				ctx.write(getHelp());
				return true;
			}
			// default
			ExtractReconciler.ReconcileType reconcilerType = ExtractReconciler.ReconcileType.NONE;
			// skip UNLOAD
			int skip = 1;
			// Ends when nextBits returns null after every word is used. For example, "UNLOAD
			// hr.emp dir /tmp" gives [UNLOAD, hr.emp, dir, /tmp]; the default branch takes hr.emp
			// and leaves [dir, /tmp]; dir then takes /tmp and nextBits(bits, 2) returns null.
			while (bits != null && bits.length > 0) {
				// TODO use options for different unload behavior
				String word = "";
				int index = skip;
				// Only the option word is lowercased; values such as names and paths keep the case
				// they were typed in.
				String option = bits[skip].toLowerCase();
				try {
					switch (option) {
					case SCHEMA:
						// TODO resconcile schema
						reconcilerType = ExtractReconciler.ReconcileType.TYPES_AND_OBJECTS;
						isSchemaUnload = true;
						// The next word is the schema name unless it is absent or is itself an
						// option keyword, in which case the connection's schema is used.
						if (bits.length >= skip + 2 && !isOption(bits[skip + 1])) {
							// use schema
							if (!validateSchema(bits[skip + 1])) {
								isValid = false;
								writeValueBad(ctx, bits[skip] + SPACE + bits[skip + 1]);
							}
							bits = nextBits(bits, skip + 2);
						} else {
							// default to connection schema
							_schema = DBUtil.getConnectionResolver().getConnection(connName).getSchema();
							bits = nextBits(bits, skip + 1);
						}
						break;
					case TABLE:
						// The table option needs a following word that is not another option
						// keyword.
						if (!(bits.length >= skip + 2 && !isOption(bits[skip + 1]))) {
							// assume command was "table"
							writeValueMissing(ctx, bits[skip]);
							return false;
						}
						// assume it is a table name
						if (!setTable(bits[skip + 1])) {
							isValid = false;
							ctx.write(NL + MessageFormat.format(Messages.getString("LOAD_TABLE_ERR"),
									_schema + "." + _table) + NL);
						}
						;
						// A bare table name leaves an empty owner, which is replaced with the
						// connection's schema.
						if (_schema == null || _schema.trim().isEmpty()) {
							_schema = DBUtil.getConnectionResolver().getConnection(connName).getSchema();
						}
						isTableUnload = true;
						bits = nextBits(bits, skip + 2);
						break;
					case LIST:
						// TODO need one option (table name if not schema
						bits = nextBits(bits, skip);
						skip = 0;
						// falls through to the cloud storage handling
					case CS:
					case CLOUDSTORAGE:
					case CLOUD_STORAGE:
						// The loader format cannot be sent to cloud storage, so the command stops
						// after printing the message.
						if (format.equals("loader")) {
							ctx.write(MessageFormat.format(Messages.getString("CS_FORMAT_NS"), format) + NL);
							return true;
						}
					    // When the context holds a default URL, the word given here qualifies that
					    // base instead of replacing it.
					    Map<String, Object> props = (Map<String, Object>) ctx.getProperty("cloud.storage");
						CloudStorageUrl csUrl = null;
						if (props != null) {
							csUrl = (CloudStorageUrl) props.get(CLOUD_URL);
						}
						// The following word is taken as a URL or qualifier without checking
						// whether it is an option keyword.
						if (bits.length > skip + 1) {
							try {
								if (csUrl == null) {
									// no defaults
									_cloudStorageUrl = new CloudStorageUrl(bits[skip + 1]);
									// display target
									ctx.write(MessageFormat.format(Messages.getString("CS_TARGET"),
											_cloudStorageUrl.getFinalUrlAsOCI()) + NL);
								} else {
									// use defaults as base
									_cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrl());
									// display base
									ctx.write(MessageFormat.format(Messages.getString("CS_SET"),
											_cloudStorageUrl.getFinalUrl()) + NL);
									// display qualifier
									ctx.write(MessageFormat.format(Messages.getString("CS_QUALIFIER"), bits[skip + 1]) + NL);
									// resolve final url
									_cloudStorageUrl.qualifiedUrl(bits[skip + 1]);
									// display target
									ctx.write(MessageFormat.format(Messages.getString("CS_TARGET"),
											_cloudStorageUrl.getFinalUrlAsOCI()) + NL);
								}
							} catch (Exception e) {
								String msg = e.getLocalizedMessage();
								ctx.write(MessageFormat.format(Messages.getString("CS_INVALID_CS"), msg) + NL);
								isValid = false;
							}
							bits = nextBits(bits, skip + 2);
						} else {
							// With no value after the option, only a stored default can supply the
							// target.
							if (csUrl != null) {
								// display defaults
								_cloudStorageUrl = new CloudStorageUrl(csUrl.getFinalUrlAsOCI());
								ctx.write(
										MessageFormat.format(Messages.getString("CS_SET"), csUrl.getFinalUrl()) + NL);
								// display target
								ctx.write(MessageFormat.format(Messages.getString("CS_TARGET"),
										_cloudStorageUrl.getFinalUrlAsOCI()) + NL);
							}
							bits = nextBits(bits, skip + 1);
						}
						// This message is printed only when no earlier step has already failed.
						if (_cloudStorageUrl == null && isValid) {
							// null meaning inherit all
						    ctx.write(Messages.getString("CS_NO_OBJECT") + NL);
						    isValid = false;
						} 
						String profile = (String) _ctx.getProperty(OCI_PROFILE_NAME);
						if (profile != null && !profile.isEmpty()) {
							// display profile
							_ctx.write(MessageFormat.format(Messages.getString("CS_PROFILE"), profile) + NL + NL);
						} else {
							// profile required
							_ctx.write(Messages.getString("CS_PROFILE_REQ") + NL + NL);
							isValid = false;
						}
						// The target switches to cloud storage only when both the URL and the
						// profile are present; the profile becomes the storage auth and the OCI
						// form of the URL becomes the save-as path.
						if (isValid) {
							// validate
							try {
								_cloudStorageUrl.validateUrlAsBucket();
							} catch (Exception e) {
								String msg = e.getLocalizedMessage();
								ctx.write(MessageFormat.format(Messages.getString("CS_INVALID_CS"), msg) + NL);
								isValid = false;
							}
							
							_targetFormat.isCloudStorage(true);
							_targetFormat.setCloudStorageAuth(profile);
							_targetFormat.setSaveAs(_cloudStorageUrl.getFinalUrlAsOCI().toString());
						}
						break;
					case DIR:
					case DIRECTORY:
						// A dir option without a value prints a message and returns true without
						// exporting.
						if (bits.length < skip + 2) {
							writeValueMissing(ctx, bits[skip]);
							return true;
						}
						_filename = bits[skip + 1];
						_targetFormat.setSaveAs(_filename);
						if (!validateFile()) {
							isValid = false;
						}
						bits = nextBits(bits, skip + 2);
						break;
					default:
						// assume it is a table name
						if (_table != null) {
							// unexpected - already have a table
							writeValueBad(ctx, (bits.length > skip) ? bits[skip] : "");
							return true;
						}
						if (!setTable(bits[skip])) {
							isValid = false;
							ctx.write(NL + MessageFormat.format(Messages.getString("LOAD_TABLE_ERR"),
									_schema + "." + _table) + NL);
						}
						;
						if (_schema == null || _schema.trim().isEmpty()) {
							_schema = DBUtil.getConnectionResolver().getConnection(connName).getSchema();
						}
						isTableUnload = true;
						bits = nextBits(bits, skip + 1);
					}
				} catch (Exception e) {
					// Any exception while handling an option ends the command with a bad-value
					// message that names the word being processed.
					writeValueBad(ctx, (bits.length > skip) ? bits[skip] : "");
					return true;
				}
				skip = 0;

			}
			// When isValid is false the reasons have already been written, so nothing is exported.
			if (isValid) {
				// update delimited parms
				ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder) ctx
						.getProperty("load.format.options");
				ReadParmsDelimitedAPI delimParms = null;
				if (delimParmsBuilder != null) {
					delimParms = delimParmsBuilder.build();
					SetLoadFormat.showParmsUnload(ctx, delimParms);
				} else {
					// default unload parms
					delimParms = new ReadParmsDelimitedAPI.Builder().build();
					SetLoadFormat.showParmsUnload(ctx, delimParms);
				}
				// Get builder
			    LoadParmsAPI.Builder loadParmsBuilder =
			        (LoadParmsAPI.Builder)ctx.getProperty("load.method.insert");
			    // Build parms
			    LoadParmsAPI loadParms = null;
			    if (loadParmsBuilder != null) {
			    	loadParms = loadParmsBuilder.build();
			    	// The locale is filled in from getLocale only when an insert builder exists
			    	// and has no locale of its own.
			    	if (loadParms.getLocale() == null) {
			    		loadParmsBuilder.locale(getLocale());
			    		loadParms = loadParmsBuilder.build();
			    	}
			    }

			    // build export objects
				ExtractDataFormat dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
				// apply defaults
				dataFormat.setFormat(format);
				dataFormat.setDelimiter(delimParms.getDelimiter());
				dataFormat.setEnclosureLeft(delimParms.getEnclosureLeft());
				dataFormat.setEnclosureRight(delimParms.getEnclosureRight());
				dataFormat.setEncoding(delimParms.getEncoding());
				// The encoding is also copied to the target format, so the written files use the
				// same encoding as the data format.
				_targetFormat.setEncoding(dataFormat.getEncoding());
				dataFormat.isHeader(delimParms.isHeader());
				// A null terminator leaves the data format's own record terminator in place.
				if (delimParms.getTerminator() != null) {
					dataFormat.setRecordTerminator(delimParms.getTerminator());
				}
			    // Supplying a handler lets java.net.URL accept the nonstandard "sqldev.nav"
			    // protocol, which the URL constructor would otherwise reject as unknown.
			    URLStreamHandler sh = new URLStreamHandler() {
			        @Override
			        protected URLConnection openConnection(URL u) throws IOException {
			            return null;
			        }
			    };
			    // list model
				ExtractListModel listModel = new ExtractListModel();
				listModel.setSourceConnName(connName);
				listModel.setReconcileType(reconcilerType);
				DDLFormat ddlFormat = new DDLFormat();
				// DDL options are all turned off and only the table type is flagged, and the data
				// format set above carries the settings for the table data.
				ddlFormat.setAllOptionsEnabled(false);
				listModel.setDDLFormat(ddlFormat);
				DDLTypes types = new DDLTypes();
				types.setEnable(false);
				types.setTable(true);
				listModel.setDDLTypes(types);
				listModel.setDataFormat(dataFormat);
				boolean doUnload = true;
				if (isTableUnload) {
					// For example, connection "dev", schema HR and table EMP give the path
					// "dev//HR/TABLE/EMP".
					String path = connName + "//" + _schema + "/TABLE/" + _table;
					URL url = new URL("sqldev.nav", null, 0, path, sh);
					BasicDBObject dbo = new BasicDBObject(url);
					dbo.setConnection(_conn);
					listModel.getOrAddExtractObject(dbo);
					// Each listed object is checked against the database; a missing table prints a
					// message and cancels the export.
					for (ExtractObject eo : listModel.getList(0)) {
						if (ExtractReconciler.reconcileExistence(eo)) {
							eo.isExtractData(true);
						} else {
							ctx.write(MessageFormat.format(Messages.getString("UNLOAD_TABLE_NOT_EXISTS"),dbo.getObjectType(),_schema + "." + _table) + NL);
							doUnload = false;
						}
					}
				} else if (isSchemaUnload) {
					// A schema unload passes only the schema name; its reconcile type was set to
					// types and objects while parsing.
					listModel.setSchemas(new String[] { _schema} );
				}
				if (!doUnload) {
					return true;
				}
				// parms
				ExportParms eParms = new ExportParms();
				eParms.setDataFormat(dataFormat);
				eParms.setDDLFormat(ddlFormat);
				eParms.setDestConnName("");
				eParms.setDestSchema(_schema);
				eParms.setListModel(listModel);
				eParms.setName("UNLOAD");
				eParms.setTargetFormat(_targetFormat);
				eParms.setSaveAs(_filename);
				eParms.setSaveAsType(1);
				eParms.setServiceType(ExportServiceType.STANDARD);
				eParms.isLogTimings(ctx.getTiming());
				// The export runs without a GUI and writes its log to the context's output stream,
				// using the context's encoding and the platform line separator.
				IToolRunMode tRunMode = new ExportToolRunModeCL();
				tRunMode.setRunMode(IToolRunMode.RunMode.NO_GUI);
				tRunMode.setParms(eParms);
				tRunMode.setEncoding(ctx.getEncoding());
				tRunMode.setLineTerminator(System.getProperty("line.separator"));
				tRunMode.isShowELog(false);
				tRunMode.setToolLogger(new ToolLogger(ctx.getOutputStream()));
				eParms.setToolRunMode(tRunMode);
				ExportCL export = new ExportCL();
				ExitCode exitCode = export.run(eParms);
				// Success adds no output; the warning, error and severe exit codes each print
				// their own message, and all paths return true.
				if (exitCode == ExitCode.EXIT_WARNING) {
					ctx.write(ExportResources.get("EXIT_WARNING_UNLOAD") + NL);
					return true;
				} else if (exitCode == ExitCode.EXIT_ERROR) {
					ctx.write(ExportResources.get("EXIT_ERROR_UNLOAD") + NL);
					return true;
				} else if (exitCode == ExitCode.EXIT_SEVERE) {
					ctx.write(ExportResources.get("EXIT_SEVERE_UNLOAD") + NL);
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			// Any other failure is written to the context and logged at SEVERE level, and the
			// method still returns true.
			String msg = e.getLocalizedMessage();
			ctx.write(msg + NL);
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, msg);
		}
		return true;
	}

	/**
	 * Splits the line into words. For example, UNLOAD "My Tab" gives [UNLOAD, "My Tab"], with the
	 * quotes kept in the word.
	 */
	private String[] split(String cmd) {
		// Without any quotes, runs of any whitespace separate the words.
		if (!cmd.contains(SQUOTE) && !cmd.contains(DQUOTE)) {
			return cmd.split("\\s+");
		}
		String c = null;
		String word = "";
		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < cmd.length(); i++) {
			word = "";
			c = cmd.substring(i,i + 1);
			// A quote needs at least one character after it; a quote at the very end of the line
			// is handled by the plain-word branch instead.
			if (c.equals(DQUOTE) && i + 1 < cmd.length()) {
				int end = cmd.indexOf(DQUOTE, i + 1);
				// An unmatched quote starts a word that runs up to the next space, just like a
				// plain word.
				if (end == -1) {
					// no matching quote - capture till space
					word = word + c;
					for (;;) {
						i++;
						if (i >= cmd.length() || cmd.substring(i,i + 1).equals(SPACE)) {
							break;
						}
						word = word + cmd.substring(i,i + 1);
					}
					words.add(word);
				} else {
					// Text right after the closing quote, up to the next space, stays in the same
					// word, so "HR".emp is one word.
					word = cmd.substring(i, end + 1);
					for (i = end + 1; i < cmd.length() && !cmd.substring(i,i + 1).equals(SPACE); i++) {
						word = word + cmd.substring(i,i + 1);
					}
					words.add(word);
				}
			} else if (c.equals(SQUOTE) && i + 1 < cmd.length()) {
				int end = cmd.indexOf(SQUOTE, i + 1);
				if (end == -1) {
					// no matching quote - capture till space
					word = word + c;
					for (;;) {
						i++;
						if (i >= cmd.length() || cmd.substring(i,i + 1).equals(SPACE)) {
							break;
						}
						word = word + cmd.substring(i,i + 1);
					}
					words.add(word);
				} else {
					word = cmd.substring(i, end + 1);
					for (i = end + 1; i < cmd.length() && !cmd.substring(i,i + 1).equals(SPACE); i++) {
						word = word + cmd.substring(i,i + 1);
					}
					words.add(word);
				}
			} else if (!c.equals(SPACE)) {
				word = word + c;
				for (;;) {
					i++;
					if (i >= cmd.length() || cmd.substring(i,i + 1).equals(SPACE)) {
						break;
					}
					word = word + cmd.substring(i,i + 1);
				}
				words.add(word);
			}
		}
		// copy
		return words.toArray(new String[words.size()]);
	}

	/**
	 * Matches exact lowercase keywords only. The word is not lowercased here, so an uppercase DIR
	 * after SCHEMA is taken as a value; a null word throws inside the switch, is caught, and gives
	 * false.
	 */
	private boolean isOption(String word) {
		try {
			switch (word) {
			case DIR:
			case DIRECTORY:
			case LIST:
			case SCHEMA:
			case TABLE:
				return true;
			}
		} catch (Exception e) {
		} 
		return false;
	}

	/**
	 * Returns the words from index skip onward. For example, [a, b, c] with skip 2 gives [c], and
	 * with skip 3 gives null, which ends the parsing loop.
	 */
	private String[] nextBits(String[] bits, int skip) {
		if (bits.length > skip) {
			String[] rtn = new String[bits.length - skip];
			for (int j = 0; rtn.length > j; j++) {
				rtn[j] = bits[j + skip];
			}
			return rtn;
		}
		return null;
	}

	/**
	 * Validates the current save-as directory of _targetFormat; any rejection message is written
	 * to the context.
	 */
	private boolean validateFile() {
		int valResult = _targetFormat.validateSaveAsDir(null, true);
		// results 1 and 2 reject the target directory
		switch (valResult) {
		case 1:
		case 2:
			_ctx.write(_targetFormat.getValidationMessage() + NL);
			return false;
		default:
			return true;
		}
	}

	/**
	 * An unquoted name is uppercased, while a name starting or ending with a double quote is kept
	 * as typed; the result is then checked for existence on the stored connection.
	 */
	private boolean validateSchema(String schema) {
		_schema = schema;
		if (_schema != null && !(_schema.startsWith("\"") || _schema.endsWith("\""))) {
			_schema = _schema.toUpperCase();
		}
		return ExtractReconciler.isExistsSchema(_conn, _schema);

	}
	
	/**
	 * For example, hr.emp sets schema HR and table EMP; "Hr".emp keeps "Hr" with its quotes and
	 * sets table EMP.
	 */
	private boolean setTable(String table) {
		_schema = getObjectOwner(table);
		if (_schema != null && !(_schema.startsWith("\"") || _schema.endsWith("\""))) {
			_schema = _schema.toUpperCase();
		}
		_table = getObjectName(table);
		if (_table != null && !(_table.startsWith("\"") || _table.endsWith("\""))) {
			_table = _table.toUpperCase();
		}
		return true;
	}

	/**
	 * One part is the whole name and two parts give the second; with three or more dot-separated
	 * parts the whole input is returned.
	 */
	private String getObjectName(String object) {
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return names[0];
		} else
			if (names.length == 2) {
				return names[1];
			}
		return object;
	}

	/**
	 * The owner is set only for exactly two dot-separated parts; every other count gives an empty
	 * string, which handleEvent replaces with the connection's schema.
	 */
	private String getObjectOwner(String object) {
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return "";
		} else
			if (names.length == 2) {
				return names[0];
			}
		return "";
	}

	/**
	 * Builds the locale from the user.language and user.country system properties, falling back to
	 * en and US for each one that is missing or blank.
	 */
	private static java.util.Locale getLocale() {
		String lang = DEFAULT_LANG;
		String country = DEFAULT_COUNTRY;
		if (System.getProperty("user.language") != null && !System.getProperty("user.language").trim().equals("")) {
			lang = System.getProperty("user.language");
		}
		if (System.getProperty("user.country") != null && !System.getProperty("user.country").trim().equals("")) {
			country = System.getProperty("user.country");
		}
		return new Locale(lang, country);
	}

	/**
	 * Writes a localized message that names the rejected word, with a blank line before it.
	 */
	private void writeValueBad(ScriptRunnerContext ctx, String option) {
		ctx.write(NL + MessageFormat.format(Messages.getString("LOADBADVALUE"), option) + NL);
	}

	/**
	 * Writes a localized message that names the option whose value is missing, with a blank line
	 * before it.
	 */
	private void writeValueMissing(ScriptRunnerContext ctx, String option) {
		ctx.write(NL + MessageFormat.format(Messages.getString("LOADMISSINGVALUE"), option) + NL);
	}

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public String[] getShowAliases() {
		return new String[] { getCommand() };
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	@Override
	public boolean needsConnection() {
		return true;
	}

}
