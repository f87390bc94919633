/*
 * Turns a Verb into an OS process. It picks the verb's exec or postExec string and substitutes
 * each ':name' bind with a validated, quoted request value or a default. When enabled, it appends
 * a tee to a log file, then runs the command through /bin/sh -c, or on Windows as a single
 * command-array element. Standard output and error are drained concurrently, and the exit code
 * decides which one is returned wrapped in an OSStream. Missing required values and invalid values
 * throw before anything runs. Null is returned when there is nothing to run or the process fails
 * with an I/O or interrupt error.
 */
package oracle.dbtools.os;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.os.model.Verb;
import oracle.dbtools.os.model.parameters.ConnectionParameter;
import oracle.dbtools.os.model.parameters.CustomDoubleQuotedParameter;
import oracle.dbtools.os.model.parameters.CustomSingleQuotedParameter;
import oracle.dbtools.os.model.parameters.OSParameter;
import oracle.dbtools.os.model.parameters.OSParameters;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class CommandExecutorProvider implements CommandExecutorI {

    private final Log LOG;
    private final OSDirsI osDirs;
    private final OSPropertiesI osProperties;
    private final OSParameters osParameters;

    /**
     * Passed to buildLinuxCall: true writes the command into a script file, false passes it to sh
     * -c.
     */
    public static final boolean CREATE_TEMP_SCRIPT = false;

    @Inject
    public CommandExecutorProvider(final Log log, final OSDirsI osDirs, final OSPropertiesI osProperties, final OSParameters osParameters) {
        this.LOG = log;
        this.osDirs = osDirs;
        this.osProperties = osProperties;
        this.osParameters = osParameters;

    }
    /**
     * Binds the parameters into the verb's command and executes it.
     *
     * @param safeVerb The verb to execute
     * @param executeType Whether to run the main or the post execution command
     * @param invoker The requesting user, may be null
     * @param form The parameters to use.
     *
     * @return The command output, or null if nothing was executed
     */
    @Override
    public OSStream execute(Verb safeVerb, TYPE executeType, String invoker, Map<String, String> form) {

    	// Used in the log file name; requests without a remote user are recorded as PUBLIC.
    	String user = "PUBLIC";
    	if(invoker != null){
    		user = invoker;
    	}
    	
        StringBuilder safeCall = new StringBuilder("");

        // check if OS
        final Boolean isWindows = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0;
        String safeLogPath = "";
        String fileName = "";

        LOG.fine("[OSC] Execute Invoker: " + invoker);

        String exec = null;
        String stream = "";
        if (null != safeVerb) {
            stream = safeVerb.stream;
            // EXEC takes the verb's exec string and POST_EXEC its postExec; for any other value
            // exec stays null.
            switch (executeType) {
                case EXEC:
                    exec = safeVerb.exec;
                    break;
                case POST_EXEC:
                    exec = safeVerb.postExec;
                    break;

                default:
                    break;
            }
            if (null == stream) {
                stream = "";
            }
            LOG.fine("[OSC] To execute: " + exec);
            LOG.fine("[OSC] Extracted stream: " + stream);

            for (OSParameter param : safeVerb.parameters) {

                // Restricted names are never bound here, so their ':name' tokens remain in the
                // command exactly as declared.
                if (osParameters.isRestrictedParameter(param.getName())) {
                    continue;
                }

                final String paramBindName = ":" + param.getName();
                String paramValue = form.get(param.getName());

                // An empty value is rejected only for required parameters. An optional empty value
                // is kept and validated as given.
                if ((paramValue == null || "".equals(paramValue))
                        && param.isRequired()) {
                    throw new BadRequestException(new RuntimeException(
                            "Missing parameter: " + param.getName()));
                }

                // Only an absent value, not an empty one, falls back to the declared default
                // before validation.
                if (paramValue == null) {
                    paramValue = param.getDefaultValue();
                }

                if (param != null && param.isValid(paramValue)) {
                    if (param instanceof CustomSingleQuotedParameter) {

                        // On Unix, a value such as it's becomes 'it'"'"'s'. On Windows, the value
                        // is wrapped in quotes unchanged.
                        final String quoted = isWindows ? "'" + paramValue + "'" : singleQuoted(paramValue);
                        exec = exec.replace(paramBindName, quoted);
                        stream = stream.replace(paramBindName, quoted);

                    } else if (param instanceof CustomDoubleQuotedParameter) {
                        final String quoted = isWindows ? "\"" + paramValue + "\"" : doubleQuoted(paramValue);
                        exec = exec.replace(paramBindName, quoted);
                        stream = stream.replace(paramBindName, quoted);
                    } else if (param instanceof ConnectionParameter) {
                    	// Connection values are substituted into exec only, never into stream. A
                    	// null or empty result from validateAndGetSafeValue rejects the request.
                    	ConnectionParameter cp = (ConnectionParameter) param;
                    	String safeValue = cp.validateAndGetSafeValue(paramValue);
                         if (safeValue != null && !"".equals(safeValue)) {
                             exec = exec.replace(paramBindName, safeValue);
                         }else{
                        	 throw new  RuntimeException("Invalid parameter value for " + param.getName());
                         }
                    } else {
                        exec = exec.replace(paramBindName, paramValue);
                        stream = stream.replace(paramBindName, paramValue);
                    }
                } else {

                    // Any non-null value that failed isValid aborts the call, including a default
                    // taken from the declaration above.
                    if(paramValue != null) {
                        throw new RuntimeException("Invalid parameter value for " + param.getName());
                    }

                    // Only a null value reaches this point. An optional parameter then gets its
                    // default or an empty text, but the quoted kinds always get '' or "" so the
                    // shell still receives an empty argument.
                    if (!param.isRequired()) {
                        String defaultValue = param != null
                                && param.getDefaultValue().length() > 0 ? param
                                .getDefaultValue() : "";
                                if (param instanceof CustomSingleQuotedParameter) {
                                    defaultValue = "''";
                                } else if (param instanceof CustomDoubleQuotedParameter) {
                                    defaultValue = "\"\"";
                                }

                                exec = exec.replace(paramBindName, defaultValue);
                                stream = stream.replace(paramBindName, defaultValue);
                    } else {
                        throw new RuntimeException("The parameter " + param.getName() + " is required.");
                    }

                }

            }

            safeCall.append(exec);

            // Logging needs both the global OS logging property and the verb's own loggable flag.
            // On Windows nothing is added.
            if (osProperties.osLoggingEnabled() && safeVerb.isLoggable()) {

                // Directory for the OS logs
                safeLogPath = osDirs.getSafeLogPath();

                // command for saving the logs...
                if (!isWindows) {
                    /*
                     * With "sh -c" $0 holds the first argument after the
                     * command, which is the log file name in format
                     * ORDS_OS_timestamp_user_commandname_verbname
                     */
                    safeCall.append(" | tee  $0");
                    // The log directory is concatenated without a separator, so the path from
                    // getSafeLogPath must already end with one.
                    fileName = safeLogPath + "ORDS_OS_" + System.currentTimeMillis()
                    + "_" + user + "_" + safeVerb.parent.commandName + "_" + safeVerb.name + ".log";

                }
            }

        }
        LOG.finest("[OSC] safeCall : " + safeCall);

        // Stays empty when no verb was given, in which case no process starts and null is
        // returned.
        if (!"".equals(safeCall.toString())) {

            Runtime rt = Runtime.getRuntime();
            Process p = null;
            String tentativeTempFile = "";

            try {

                // Execute command
                final String[] windowsCall = { safeCall.toString() };
                LOG.finest("[OSC] isWindows " + isWindows);

                if (isWindows) {
                    // The whole command line is passed as one array element, so Runtime.exec
                    // treats it as the program to launch.
                    p = rt.exec(windowsCall);
                } else {
                    String[] genericCall = buildLinuxCall(safeCall.toString(), fileName, CREATE_TEMP_SCRIPT);
                    tentativeTempFile = genericCall[1];
                    p = rt.exec(genericCall);
                    LOG.finest("[OSC] Command executed");
                }

                // Both outputs are read while the command runs: a command that fills a pipe (some
                // 64 kB) waits until it is read, and waitFor alone would not return.
                final InputStream errors = p.getErrorStream();
                final ByteArrayOutputStream error = new ByteArrayOutputStream();
                final Thread readsErrors = new Thread(() -> {
                    try {
                        errors.transferTo(error);
                    } catch (IOException e) {
                        LOG.severe(e);
                    }
                });
                readsErrors.start();
                // Reading standard output blocks until the process closes it. The join then
                // guarantees the error buffer is complete before it is used.
                final byte[] output = p.getInputStream().readAllBytes();
                readsErrors.join();
                p.waitFor();
                LOG.fine("[OSC] Command waitFor");

                // code different from 0 means error
                LOG.fine("[OSC] exit value from command:" + p.exitValue());
                // Exit code 0 returns standard output.
                if (p.exitValue() == 0) {
                    return new OSStream(new ByteArrayInputStream(output));
                }

                // Any non-zero exit code returns only what was written to standard error; standard
                // output is discarded.
                return new OSStream(new ByteArrayInputStream(error.toByteArray()));

            } catch (IOException e) {
                // Both failure kinds are only logged, and control falls through to the null
                // return.
                LOG.severe(e);
            } catch (InterruptedException e) {
                LOG.severe(e);
            }

        }
        LOG.warning("[OSC] Returning null");
        return null;
    }

    /**
     * Wraps the value in single quotes for /bin/sh, keeping embedded single
     * quotes as literal characters.
     */
    private static String singleQuoted(String value) {
        return "'" + value.replace("'", "'\"'\"'") + "'";
    }

    /**
     * Wraps the value in double quotes for /bin/sh, keeping embedded
     * characters that are special inside double quotes as literal characters.
     */
    private static String doubleQuoted(String value) {
        // Backslashes are doubled first so the backslashes added by the later replacements are not
        // doubled again. For example, a"$b becomes "a\"\$b".
        return "\"" + value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("$", "\\$")
                .replace("`", "\\`") + "\"";
    }

    /**
     * With writeScript false, the result is {"/bin/sh", "-c", content, logFile}, and logFile
     * becomes $0 inside the command, which is what the tee target relies on. logFile is empty when
     * logging is off.
     */
    private String[] buildLinuxCall(String content, String logFile, boolean writeScript) {
        if (writeScript) {
            String tempFilePath = createTempScript(content.toString(), osDirs.getSafeLogPath());
            String[] genericCall = {"/bin/sh", tempFilePath};
            return genericCall;
        } else {
            String[] genericCall = { "/bin/sh", "-c", content, logFile };
            return genericCall;
        }
    }

    private String createTempScript(String content, String directory) {
        String tempFilePath = null;
        File tempFileOut = null;
        OutputStream tempOutStream = null;

        // The script goes into the log directory under a millisecond-stamped name, and a '/' is
        // added only if the directory lacks a trailing one.
        String scriptName = "ORDS_OS_TMP_" + System.currentTimeMillis() + ".sh";
        String pathSeparator = directory.endsWith("/") ? "" : "/";
        String scriptPath = directory + pathSeparator;

        /* create temp file for script and store it*/

        tempFilePath = scriptPath + scriptName;

        String output = "#!bin/bash +x \n " + content;

        tempFileOut = Files.file(tempFilePath);

        // Write failures are only logged; the path is returned whether or not the file was
        // written.
        try {
            tempOutStream = Files.outputStream(tempFileOut);
            StreamCopy.drain(StreamCopy.toInputStream(output), tempOutStream);

        } catch (IOException ioe) {
            LOG.severe(ioe);
        } finally {
			Closeables.close(tempOutStream);
        }

        return tempFilePath;

    }

	/**
	 * Selects which of the verb's command strings execute runs: exec or postExec.
	 */
	public static enum TYPE {
		EXEC, 
		POST_EXEC
	}
}
