/*
 * Runs the LOAD command, which loads a table from a local delimited file or from an OCI cloud
 * storage object. handleEvent splits the command text into tokens and checks the source, the OCI
 * profile and the format, reporting every failed check before deciding. It then builds the read
 * and load parameters from context properties and calls doLoad. doLoad opens the input stream, has
 * LoadAPI write its response into a temp file, and echoes that file back to the context. The
 * fields carry state from handleEvent into doLoad, so doLoad depends on handleEvent having set
 * them first.
 */
package oracle.dbtools.cmdline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.loadservice.LoadAPI;
import oracle.dbtools.data.loadservice.LoadParmsAPI;
import oracle.dbtools.data.readservice.ReadParmsDelimitedAPI;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.CommandsHelp;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoad;
import oracle.dbtools.raptor.newscriptrunner.commands.SetLoadFormat;
import oracle.dbtools.raptor.utils.ToolLogger;
import oracle.dbtools.raptor.utils.ToolLoggerResources;
import oracle.dbtools.transfer.location.OracleOciStorageLocation;
import oracle.dbtools.util.LogHandler;

/**
 * Load Service.
 * 
 *          <p>
 *          Entry point:
 *          {@link #handleEvent(java.sql.Connection, ScriptRunnerContext, ISQLCommand)}
 *          .
 */
@SuppressWarnings("deprecation")
public class LoadCommand extends CommandListener implements IHelp, Connected {
	/**
	 * Context property key for the OCI profile name; a cloud load goes ahead only when this value
	 * is non-empty.
	 */
	private static final String OCI_PROFILE_NAME = "oci.profile.name";
	private static final String CSV = "csv";
	/**
	 * CS, CLOUDSTORAGE and CLOUD_STORAGE are accepted, ignoring case, as the keyword that selects
	 * a cloud source instead of a file.
	 */
	private static final String CS = "cs";
	private static final String CLOUDSTORAGE = "cloudstorage";
	private static final String CLOUD_STORAGE = "cloud_storage";
	private static final String CLOUD_URL = "cloud_url";
	private static final String TABLE = "table";
	private static final String NL = "\n";
	/**
	 * Set during handleEvent and read by doLoad; the source, table and stream fields only hold
	 * meaning for the current invocation.
	 */
	private URL _cloudUrl;
	private CloudStorageUrl _cloudStorageUrl;
	private String _fileName;
	private Connection _conn;
	private ScriptRunnerContext _ctx;
	private String _schema;
	private String _table;
	private File _loadFile;
	private File _responseFile;
	private InputStream _input;
	private OutputStream _output;
	private OracleOciStorageLocation _ociLocation;
	private final static String DEFAULT_LANG = "en";
	private final static String DEFAULT_COUNTRY = "US";

	/**
	 * The keyword is also the key used to look up this command's help text.
	 */
	public String getCommand() {
		return "LOAD";
	}

	public String getHelp() {
		return CommandsHelp.getString(getCommand());
	}

	@Override
	public boolean isSqlPlus() {
		// Returning false marks LOAD as a command that is not SQL*Plus.
		return false;
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
			ISQLCommand cmd) {
		// Collects validation failures so that every error is written before the load is skipped;
		// only the format check returns immediately.
		boolean isValid = true;
		_ctx = ctx;
		// sanity check
		String sql = cmd.getSql().trim();
		// Consecutive spaces produce empty tokens, and those count toward the token limits below.
		String[] cmds = sql.split(" ");

		// Cleared on each call so that a source from an earlier LOAD cannot drive this one.
		_cloudStorageUrl = null;
		_fileName = null;
		_ociLocation = null;
		
		try{
		if (conn == null) {
			return false;
		}
		_conn = conn;
		// The longest accepted form, LOAD TABLE obj CS qualifier, has five tokens; anything longer
		// returns false.
		if (cmds.length > 5) {
			// syntax error
			return false;
		}

		int next = 1;
		// Example: "LOAD TABLE hr.emp data.csv" has four tokens, TABLE is skipped, object is
		// hr.emp and next reaches 3, which is the file token.
		if (cmds.length >= 3) {
			if (cmds[next].equalsIgnoreCase(TABLE)) {
				next++;
			}
			String object = cmds[next];
			next++;
			// Reached for "LOAD TABLE emp", where no source token follows the object, so help is
			// shown instead.
			if (next >= cmds.length) {
				ctx.write(getHelp());
				return true;
			}
			if (cmds[next].equalsIgnoreCase(CLOUDSTORAGE)
					|| cmds[next].equalsIgnoreCase(CS)
					|| cmds[next].equalsIgnoreCase(CLOUD_STORAGE)) {
				next++;
				// A CloudStorageUrl may already be stored under CLOUD_URL in the "cloud.storage"
				// property map.
				@SuppressWarnings("unchecked")
				Map<String, Object> props = (Map<String, Object>) ctx
						.getProperty("cloud.storage");
				CloudStorageUrl csUrl = null;
				if (props != null) {
					csUrl = (CloudStorageUrl) props.get(CLOUD_URL);
				}
				// A token after the keyword is a full URL when nothing is stored; otherwise it is
				// a qualifier applied to the stored URL.
				if (cmds.length > next) {
					try {
						if (csUrl == null) {
							_cloudStorageUrl = new CloudStorageUrl(cmds[next]);
							ctx.write(NL
									+ MessageFormat
											.format(Messages.getString("CS_TARGET"), _cloudStorageUrl.getFinalUrlAsOCI())
									+ NL);
						} else {
							// A new CloudStorageUrl is built from the stored final URL and
							// qualified, so csUrl itself is not passed to qualifiedUrl.
							_cloudStorageUrl = new CloudStorageUrl(
									csUrl.getFinalUrl());
							ctx.write(NL
									+ MessageFormat.format(
											Messages.getString("CS_SET"),
											_cloudStorageUrl.getFinalUrl())
									+ NL);
							ctx.write(MessageFormat.format(Messages.getString("CS_QUALIFIER"), cmds[next]) + NL);
							_cloudStorageUrl.qualifiedUrl(cmds[next]);
							ctx.write(MessageFormat
									.format(Messages.getString("CS_TARGET"), _cloudStorageUrl.getFinalUrlAsOCI())
									+ NL);
						}
						// Throws when the URL does not name an object; the handler below reports
						// the problem and marks the command invalid.
						_cloudStorageUrl.validateUrlAsObject();
					} catch (Exception e) {
						// If the constructor threw, _cloudStorageUrl is null and printing the
						// target fails too, so the inner handler writes only the original message.
						try {
							isValid = false;
							ctx.write(NL
									+ MessageFormat
											.format(Messages.getString("CS_INVALID_CS"),
													e.getLocalizedMessage()));
							ctx.write(NL
									+ MessageFormat
											.format(Messages.getString("CS_TARGET"),
													_cloudStorageUrl
															.getFinalUrlAsOCI())
									+ NL);
						} catch (Exception ioe) {
							ctx.write(NL
									+ MessageFormat
											.format(Messages.getString("CS_INVALID_CS"),
													e.getLocalizedMessage())
									+ NL);
							isValid = false;
						}
					}
				} else if (csUrl != null){
					try {
						ctx.write(NL
								+ MessageFormat.format(
										Messages.getString("CS_SET"),
										csUrl.getFinalUrl())
								+ NL);
						ctx.write(MessageFormat
								.format(Messages.getString("CS_TARGET"), csUrl
										.getFinalUrlAsOCI()) + NL);
						csUrl.validateUrlAsObject();
					} catch (Exception e) {
						String msg = e.getLocalizedMessage();
							ctx.write(NL
									+ MessageFormat
											.format(Messages.getString("CS_INVALID_CS"), msg) + " " + csUrl.getFinalUrlAsOCI() + NL);
							isValid = false;
					}
					_cloudStorageUrl = csUrl;
				}
				// There is neither a token nor a stored URL, so no object is available to load.
				if (_cloudStorageUrl == null) {
					ctx.write(Messages.getString("CS_NO_OBJECT") + NL);
					isValid = false;
				}
				// The profile is checked on every cloud load, even when the URL checks above have
				// already failed.
				String profile = (String)_ctx.getProperty(OCI_PROFILE_NAME);
				if (profile != null && !profile.isEmpty()) {
					_ctx.write(MessageFormat
							.format(Messages.getString("CS_PROFILE"), profile) + NL + NL);
				} else {
					_ctx.write(Messages.getString("CS_PROFILE_REQ") + NL + NL);
					isValid = false;
				}
			} else {
				// The path is resolved against the script's current directory before its existence
				// is checked.
				_fileName = ctx.prependCD(cmds[next]);
				if (!validateFile(_fileName)) {
					isValid = false;
					ctx.write(MessageFormat.format(
							Messages.getString("LOAD_FILE_ERR"), _fileName)
							+ NL);
				}

			}

			// Sets _schema and _table, which doLoad passes to LoadAPI and which appear in the log
			// messages.
			if (!validateTable(object)) {
				isValid = false;
				ctx.write(MessageFormat.format(
						Messages.getString("LOAD_TABLE_ERR"), _schema + "."
								+ _table) + NL);
			}
			
			// A missing format defaults to csv and is stored back into the context; any other
			// value stops the command with false.
			String format = (String) ctx.getProperty("load.format");
			if (format == null) {
				format = CSV;
				ctx.putProperty("load.format", CSV);
			}
			if (!format.equals(CSV)) {
				isValid = false;
				ctx.write(MessageFormat.format(
						Messages.getString("LOAD_FORMAT_ERR"), format) + NL);
				return false;
			}

			if (isValid) {

				// get csv parms.(if any)
				ReadParmsDelimitedAPI.Builder delimParmsBuilder = (ReadParmsDelimitedAPI.Builder) ctx
						.getProperty("load.format.options");
				ReadParmsDelimitedAPI delimParms = null;
				if (delimParmsBuilder != null) {
					delimParms = delimParmsBuilder.build();
				} else {
					delimParms = new ReadParmsDelimitedAPI.Builder().build();
				}
				
				SetLoadFormat.showParms(ctx,  delimParms);
				
				// get jdbc (load) parms. (if any)
				LoadParmsAPI.Builder loadParmsBuilder = (LoadParmsAPI.Builder) ctx
						.getProperty("load.method.insert");
				// loadParms stays null when no builder is stored, and doLoad then substitutes its
				// own defaults.
				LoadParmsAPI loadParms = null;
				if (loadParmsBuilder != null) {
					loadParms = loadParmsBuilder.build();
					// A missing locale is filled from the JVM's user locale, and the parameters
					// are rebuilt so the locale takes effect.
					if(loadParms.getLocale() == null) {
						loadParmsBuilder.locale(getLocale());
						loadParms = loadParmsBuilder.build();
					}
					SetLoad.showParms(ctx, loadParms);
				}
				
				
				// Start time for the elapsed-time line, which is printed only when timing is on.
				long start = System.currentTimeMillis();
				
				doLoad(delimParms, loadParms);
				
				if (ctx.getTiming()) {
					ctx.write(ToolLoggerResources.format("TIMINGELAPSEDTOTAL",
							new Object[] { ToolLogger.getElapsedTime(start) })
							+ NL);
				}
			}
		} else if (cmds.length == 2) {
			ctx.write(getHelp());
		} else if (cmds.length == 1) {
			ctx.write(getHelp());
		}
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
		}
		return true;
	}

	/**
	 * Records the File in _loadFile and accepts only an existing path that is not a directory.
	 */
	private boolean validateFile(String fileName) {
		_loadFile = new File(fileName);
		if (_loadFile.exists() && !_loadFile.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * Unquoted parts are upper-cased, and a quote at either end keeps the original case, e.g.
	 * hr."Emp" gives HR and "Emp". The method always returns true.
	 */
	private boolean validateTable(String table) {
		_schema = getObjectOwner(table);
		if (_schema != null && !_schema.startsWith("\"") && !_schema.endsWith("\"")) {
			_schema = _schema.toUpperCase();
		}
		_table = getObjectName(table);
		if (_table != null && !_table.startsWith("\"") && !_table.endsWith("\"")) {
			_table = _table.toUpperCase();
		}
		return true;
	}
	
	/**
	 * Splits on every dot: "emp" gives emp, "hr.emp" gives emp, and "a.b.c" returns the whole
	 * string.
	 */
	private String getObjectName(String object) {
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return names[0];
		} else if (names.length == 2) {
			return names[1];
		}
		return object;
	}

	/**
	 * An owner exists only when there are exactly two parts; otherwise _schema is null and the
	 * messages print "null.EMP".
	 */
	private String getObjectOwner(String object) {
		String[] names = object.split("\\.");
		if (names.length == 1) {
			return null;
		} else if (names.length == 2) {
			return names[0];
		}
		return null;
	}
	
	/**
	 * Missing or blank user.language or user.country values fall back to en and US separately.
	 */
	private static Locale getLocale() {
		String lang = DEFAULT_LANG;
		String country = DEFAULT_COUNTRY;
		if (System.getProperty("user.language") != null
				&& !System.getProperty("user.language").trim().equals("")) {
			lang = System.getProperty("user.language");
		}

		if (System.getProperty("user.country") != null
				&& !System.getProperty("user.country").trim().equals("")) {
			country = System.getProperty("user.country");
		}

		Locale locale = new Locale(lang, country);
		return locale;
	}

	/**
	 * Returns the loader's ExitCode, or EXIT_SEVERE when setup or the load throws; the finally
	 * block always releases the input and echoes the response.
	 */
	private ExitCode doLoad(ReadParmsDelimitedAPI readParms, LoadParmsAPI loadParms) {
		LogHandler handler = null;
		try {
			// This is where we want to put the results.
			_responseFile = File.createTempFile("sqlcl_load", ".tmp");
			_responseFile.deleteOnExit();

			// A null _fileName means handleEvent chose the cloud path.
			if (_fileName != null) {
				_input = new FileInputStream(new File(_fileName));
			} else {
				// setup cloud stream.
				_cloudUrl = _cloudStorageUrl.getFinalUrlAsOCI();
				String rForName = _cloudUrl.getHost();
				String oForName = _cloudUrl.getPath();
				String profile = (String) _ctx.getProperty(OCI_PROFILE_NAME);
				// Flushes pending console output before the OCI connection is opened.
				_ctx.getOutputStream().flush();
				_ociLocation = new OracleOciStorageLocation(_cloudStorageUrl, profile);
				_ociLocation.connect();
				_input = _ociLocation.asInputStream(null, 0l, 0l);
			}
			// Link up the response.
			_output = new FileOutputStream(_responseFile);
			// For cloud loads _fileName is null, so the message shows null for the source.
			String msg = MessageFormat.format(Messages.getString("LOAD_START"), _schema + "." + _table, _fileName);
			Logger.getLogger(this.getClass().getName()).log(Level.INFO, msg);

			LoadParmsAPI effectiveParms = null;
			
			// If user did not pre-build the load parms, use the default
			if(loadParms == null) {
				// Defaults are JDBC batch inserts, SQL-style responses and committing the loaded
				// rows.
				effectiveParms = new LoadParmsAPI.Builder(
						LoadParmsAPI.SERVICE_METHOD.JDBC_BATCH)
						.responseFormat(LoadParmsAPI.RESPONSE_FORMAT.RESPONSE_SQL)
						.doCommit(true).build();
			} else {
				effectiveParms = loadParms;
			}

			// Attempt the load.
			LoadAPI loader = new LoadAPI.Builder(_conn, _schema, _table, _input,
					_output)
					.loadParms(effectiveParms)
					.readParms(readParms)
					.logger(Logger.getLogger(this.getClass().getName()))
					.build();
			// LoadAPI reads from _input and writes its response into _output, which is the temp
			// file.
			ExitCode exitCode = loader.load();
			return exitCode;

		} catch (MalformedURLException mue) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, mue.getLocalizedMessage());
			_ctx.write(mue.getLocalizedMessage());
			return ExitCode.EXIT_SEVERE;
		} catch (IllegalStateException ise) {
			_ctx.write(ise.getLocalizedMessage());
			return ExitCode.EXIT_SEVERE;
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage());
			_ctx.write(e.getLocalizedMessage());
			return ExitCode.EXIT_SEVERE;
		} finally {

			// Close the input, then echo the response file to the output.
			try {
				// A cloud source is released by disconnecting the OCI location; a file source
				// closes its stream.
				if (_ociLocation != null) {
					_ociLocation.disconnect();
				} else if (_input != null) {
					_input.close();
				}
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
			}
			BufferedReader reader = null;
			try {
				if (_output != null) {
					// The output is closed first so that the whole response is in the temp file
					// before it is read back line by line.
					_output.close();

					reader = new BufferedReader(new FileReader(
							_responseFile));
					String line;
					_ctx.write(NL);
					while ((line = reader.readLine()) != null) {
						_ctx.write(line + NL);
					}
				}
			} catch (Exception e2) {
				Logger.getLogger(this.getClass().getName()).log(
						Level.WARNING, e2.getLocalizedMessage());
			} finally {
				try {
					String msg = MessageFormat.format(Messages.getString("LOAD_END"), _schema + "." + _table, _fileName);
					Logger.getLogger(this.getClass().getName()).log(Level.INFO, msg);
					if (handler != null) {
						handler.close();
					}
				} catch (Exception e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
				} finally {
					try {
						// The reader is closed last, after the end-of-load message is logged, even
						// if echoing failed.
						if (reader != null) {
							reader.close();
						}
					} catch (Exception e) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * LOAD needs no work before or after the event; everything happens in handleEvent.
	 */
	@Override
	public void beginEvent(Connection connection,
			ScriptRunnerContext scriptRunnerContext, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection connection,
			ScriptRunnerContext scriptRunnerContext, ISQLCommand cmd) {

	}

	@Override
	public boolean needsConnection() {
		// Tells the runner a connection is needed; handleEvent also returns false when conn is
		// null.
		return true;
	}
}
