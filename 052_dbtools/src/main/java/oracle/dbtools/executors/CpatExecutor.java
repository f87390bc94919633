/*
 * Runs the premigration analysis against the session's current connection and stores its exit code
 * on the CpatModel. exec caches the model's option values and context, logs the arguments in debug
 * mode and checks the connection. It then calls run, which sends Premigration one of three
 * requests: a full advise analysis, a fetch of target properties, or a version query. The static
 * converters turn option strings into enum values, and any failure is rethrown as
 * ProcessFailedException. Whether it succeeds or fails, exec has the model rename its user file
 * locations.
 */
package oracle.dbtools.executors;

import com.oracle.premigration.api.Premigration;
import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.commons.enums.TargetCloud;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.CpatResources;
import oracle.dbtools.PostProcessorResources;
import oracle.dbtools.commands.MigrateAdvisorOptions;
import oracle.dbtools.common.CpatArguments;
import oracle.dbtools.common.CpatModel;
import oracle.dbtools.common.CpatOptionValues;
import oracle.dbtools.common.utils.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.exceptions.ProcessFailedException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public class CpatExecutor {
    private CpatModel _model;
    private CpatOptionValues _optionValues;
    private ScriptRunnerContext _ctx;

    public CpatExecutor(CpatModel model){
		_model = model;
    }

    /**
     * Returns the model's validity flag, not the exit code; run clears that flag when the error
     * writer receives any text.
     */
    public boolean exec() throws ProcessFailedException {
		// run and toTargetCloudType read these two fields, so they are refreshed from the model at
		// the start of every call.
		_optionValues = _model.getOptionValues();
		_ctx = _model.getCtx();

    	if (_model.isVerbose() || _model.isDebug()) 
    	    _model.getToolLogger().logProcessStart(CpatResources.getString("CP_EXEC"));

		// Put a blank line after user prompt before printing any output
       	_ctx.write(System.lineSeparator());

       	// Arguments are only printed if debug is turned on
        highLevelDebug();
		_model.getToolLogger().flushLog();

		try {

    		_model.getGenArray();
    		
			// When the connection is dead, only a message is written: run is skipped, the exit
			// code stays as it was, and the current validity is returned.
			if (!DBUtil.isOracleConnectionAlive(_ctx.getCurrentConnection())) {
				_ctx.write("Connection is not alive\n");
			} else {
				
				// Put a blank line after connection alive message before printing any output
	           	_ctx.write(System.lineSeparator());
				
				_model.setExitCode(run());

				// Exit codes 4 and 255 are logged with the fatal report text whether or not debug
				// is on, because doDebugDisplay does not check the flag.
				if (_model.getExitCode() == 4 || _model.getExitCode() == 255) {
					doDebugDisplay(_model.getExitCode()+": "+ PostProcessorResources.get("POST_FATAL_REPORT_DESC"));
				}
			}

    	} catch (Exception e) {
			doDebugDisplay(e.getLocalizedMessage());
			doDebug(e);
			_model.isValid(false);
			throw new ProcessFailedException(e, e.getLocalizedMessage());
		} finally {
			// Runs both after success and after the rethrow, so the rename happens even when the
			// analysis fails.
			_model.renameUserFileLocations();
		}

		if (_model.isVerbose() || _model.isDebug()) 
		    _model.getToolLogger().logProcessEnd();
		_model.getToolLogger().flushLog();

    	return _model.isValid();
    }
     
    /**
     * The StringWriter collects whatever the tool writes to the PrintWriter it is given, and the
     * finally block treats any such text as error output.
     */
    private int run() throws ProcessFailedException {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter( sw );
		try {

			ByteArrayOutputStream byteArrayOutput = new ByteArrayOutputStream(); 
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutput); 
                 
            // With info on, tool output goes straight to the session's output stream; otherwise it
            // goes into an in-memory buffer that nothing here reads back.
            EnvironmentContext environmentContext =   
            		new EnvironmentContext(CommandInvocationMode.RUN_FROM_SQLCL, 
            		                       new PrintStream(((_model.isInfo()? 
            		                    		   _ctx.getOutputStream(): bufferedOutputStream)), true, _ctx.getEncoding()),pw, _ctx.getCurrentConnection());
			if (_model.isAdvise()) {
				TargetCloud cloudType = toTargetCloudType(MigrateAdvisorOptions.Symbol.TARGETTYPE);
				@SuppressWarnings("unused")
				boolean full = _optionValues.getOptionBoolean(MigrateAdvisorOptions.Symbol.FULL);
				List<MigrationMethod> migrationMethods = new ArrayList<>();
				for (String mmString : _optionValues.getOptionStringList(MigrateAdvisorOptions.Symbol.MIGRATIONMETHOD)) {
					migrationMethods.add(toMigrationMethodType(mmString));
				}
				// Formats are deduplicated after conversion, so two entries that differ only in
				// case become one constant and only the first is kept; migration methods are not
				// deduplicated.
				List<ReportFormat> reportFormats = new ArrayList<>();
				for (String format : _optionValues.getOptionStringList(MigrateAdvisorOptions.Symbol.REPORTFORMAT)) {
					ReportFormat reportFormat = toReportFormatType(format);
					if (!reportFormats.contains(reportFormat)) {
						reportFormats.add(reportFormat);
					}
				}
				
				List<String> schemas = _optionValues.getOptionStringList(MigrateAdvisorOptions.Symbol.SCHEMAS);
				List<String> xschemas = _optionValues.getOptionStringList(MigrateAdvisorOptions.Symbol.EXCLUDESCHEMAS);
				

			    List <String> schemasUnquoted = new ArrayList<>();
			    
				// Quotes are stripped from each schema name; a null list stays null here and is
				// replaced by an empty list when it is passed to the builder.
				if(schemas!=null) {
					for (String curSchema : schemas) {
						schemasUnquoted.add(StringUtils.unQuote(curSchema));
					}
					schemas = schemasUnquoted;
				}
				
				if(xschemas!=null) {
					// A fresh list is needed so that excluded names are not appended to the
					// unquoted list already assigned to schemas.
					schemasUnquoted = new ArrayList<>();
					for (String curSchema : xschemas) {
						schemasUnquoted.add(StringUtils.unQuote(curSchema));
					}
					xschemas = schemasUnquoted;
				}
				
				// This return value becomes the exit code that exec stores on the model.
				return Premigration.run(
						 CommandLineArgs.builder().targetCloud(cloudType)
						 .forceFull(_optionValues.getOptionBoolean(MigrateAdvisorOptions.Symbol.FULL))
						 .schemas(schemas!=null?schemas:new ArrayList<>())
						 .excludeSchemas(xschemas!=null?xschemas:new ArrayList<>())
						 .migrationMethods(migrationMethods)
						 .reportFormats(reportFormats)
						 .analysisPropertiesFile(_optionValues.getOptionString(MigrateAdvisorOptions.Symbol.ANALYSISPROPS))
						 .maxTextRows(_optionValues.getOptionInteger(MigrateAdvisorOptions.Symbol.MAXTEXTDATAROWS))
						 .sqlInTextReport(_optionValues.getOptionBoolean(MigrateAdvisorOptions.Symbol.SQLTEXT))
						 .maxRelevantObjects(_optionValues.getOptionInteger(MigrateAdvisorOptions.Symbol.MAXRELEVANTOBJECTS))
						 .analysisPropertiesFile(_optionValues.getOptionString(MigrateAdvisorOptions.Symbol.ANALYSISPROPS))
						 .outFilePrefix(_model.getWorkingPrefix())
						 .outdir(_optionValues.getOptionString(MigrateAdvisorOptions.Symbol.OUTDIR))
						 .loggingLevel(Level.INFO)
						 .resultLevel(ResultLevel.R0)
						 .build(),
						 environmentContext);  
			} 
			else if (_model.isProperties() ) {
				
				return Premigration.run(
						 CommandLineArgs.builder()
						 .outdir(_optionValues.getOptionString(MigrateAdvisorOptions.Symbol.OUTDIR))
						 .outFilePrefix(_model.getWorkingPrefix())
						 .fetchTargetProps(true)
						 .loggingLevel(Level.INFO).build(),
						 environmentContext);   			 
			}
			// With neither advise nor properties set, only the tool version is requested.
			return Premigration.run(CommandLineArgs.builder().version(true).build(), environmentContext);

		} catch (Exception e) {
			// Any failure here, including an invalid option value from a converter, is reported
			// with the single argument-error message, and the original exception is kept as the
			// cause.
			ProcessFailedException pfe = new ProcessFailedException(e,
						CpatResources.getString("CPEXE_CPAT_ARG_ERR"));
					pfe.initCause(e);
			throw pfe;
		} finally {
			pw.flush();
			// Runs even while an exception is propagating; any error text is echoed to the session
			// and marks the model invalid, and the exit code is still returned.
			String errs = sw.toString();
			if ((errs==null)||(errs.isEmpty())) {
			} else {
				_ctx.write(errs);
				pw.close();
				_model.isValid(false);

			}
		}
	}
    
    /**
     * The option text is upper-cased before the enum lookup, so case does not matter; a null or
     * unknown name is reported as an invalid reportformat value.
     */
    private static ReportFormat toReportFormatType(String reportFormat) throws ProcessFailedException {
		try {
			return ReportFormat.valueOf(reportFormat.toUpperCase());
		} catch (Exception e) {
			ProcessFailedException pfException = new ProcessFailedException(e, CpatResources.format("CPPRE_INVALID_VALUE", "reportformat"));
    			pfException.initCause(e);
    			throw pfException;
		}
    }
    
    private static MigrationMethod toMigrationMethodType(String mm) throws ProcessFailedException {
		try {
			return MigrationMethod.valueOf(mm.toUpperCase());
		} catch (Exception e) {
			ProcessFailedException pfException = new ProcessFailedException(e, CpatResources.format("CPPRE_INVALID_VALUE", "migrationmethod"));
    			pfException.initCause(e);
    			throw pfException;
		}
    }

    /**
     * Reads the option named by opt and converts it in the same way; the invalid-value message
     * carries the Id itself.
     */
    private TargetCloud toTargetCloudType(Id opt) throws ProcessFailedException {
		try {
			return TargetCloud.valueOf(_optionValues.getOptionString(opt).toUpperCase());
		} catch (Exception e) {
			ProcessFailedException pfException = new ProcessFailedException(e, CpatResources.format("CPPRE_INVALID_VALUE", opt));
			pfException.initCause(e);
			throw pfException;
		}

    }

	private void doDebug(String msg) {
		if (_model.isDebug())
			_model.getToolLogger().log(msg);
	}

	private void doDebug(Exception e) {

		if (_model.isDebug()) {
			// The stack trace is logged only in debug mode, and a failure while logging it is
			// swallowed so that exec can still rethrow the original exception.
			try {
				StringWriter sw = new StringWriter();
				e.printStackTrace (new PrintWriter(sw));
				_model.getToolLogger().log(sw.toString());
				_model.getToolLogger().flushLog();
			} catch (Exception e1) {
			}
		}
	}
	
	/**
	 * Logs unconditionally, unlike doDebug, and wraps the text in the informational message
	 * format.
	 */
	private void doDebugDisplay(String msg) {
		_model.getToolLogger().log(CpatResources.format("CPEXEC_INFORMATIONAL_MESSAGE",msg));
	}

	/**
	 * Logs the command arguments; output only appears in debug mode.
	 */
	public void highLevelDebug() {
		CpatArguments theargs = _model.getArgs();
		String key;
		// Each argument is logged on a new line as '-key:value', with 'null' for missing values,
		// for example '-outdir:reports'.
		for (Iterator<String> i = theargs.keySet().iterator(); (i!=null) && (i.hasNext()); ) {
			key = i.next();
			Object o = theargs.get(key);
			if (o == null) {
				doDebug( System.lineSeparator() +"-"+key +":"+"null");
			} else {
				doDebug( System.lineSeparator() +"-"+key +":"+o.toString());
			}

		}
	}
}
