/*
 * Base for RCV command workflows: holds the parsed command, connection and script context, plus a
 * logger and log file keyed by workflow name and the connection's database unique name. run calls
 * initState and then the UnitOfWork steps set by the subclass, in list order. It stops at the
 * first FAILED or TIMED_OUT result and returns it; otherwise it returns SUCCESS. A static parser
 * is shared by every instance and built lazily. generateParsedCommand uses it to turn a verb,
 * object, options and flags into a ParsedCommand.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVGrammar;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.controllers.LogManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;

public class Workflow {

    private String name;
    private ParsedCommand command;
    private ScriptRunnerContext ctx;
    private Status status;
    private HashMap<String, Object> state;
    private Logger logger;
    private String logFile;
    private Connection conn;
    private List<UnitOfWork> steps;
    /**
     * Shared by all instances and built from the environment of whichever context first needs it;
     * later contexts reuse it unchanged.
     */
    private static Parser parser;

    public Workflow(
            String name,
            ParsedCommand command,
            Connection conn,
            ScriptRunnerContext ctx) {
        this.name = name;
        this.command = command;
        this.conn = conn;
        this.ctx = ctx;
        this.status = Status.NOT_STARTED;

        // The constructor queries the connection for the database unique name, so it needs a
        // usable connection; logger and log file are named by workflow name plus that value.
        String dbUniqueName = RCVCommand.getDbUniqueName(conn);
        this.logger = LogManager.getLogger(name, dbUniqueName);
        this.logFile = LogManager.getLogFile(name, dbUniqueName);

        this.state = new HashMap<>();
        this.steps = new ArrayList<>();
    }

    /**
     * Builds command text such as RCV, then verb, object, options and flags, and parses it; parser
     * messages are written through ctx.writeln.
     */
    public static Optional<ParsedCommand> generateParsedCommand(
            RCVVerbs verb,
            RCVObjects object,
            Map<String, String> options,
            List<String> flags,
            ScriptRunnerContext ctx) {
        if (parser == null) {
            parser = new Parser(RCVGrammar.createType(), ctx.getEnvironment());
        }

        StringBuilder rcvCommand = new StringBuilder(String.format("%s %s %s",
                RCVGrammar.Base.RCV,
                verb,
                object));
        // Options with null values are dropped. Example: {name=x, id=null} adds only " -name \"x\"".
        // Values are quoted (a quote in one doubled), so a value with spaces stays one token.
        if (options != null) {
            // Options appear in the map's key iteration order.
            for (String optionName : options.keySet()) {
                if (options.get(optionName) != null) {
                    rcvCommand.append(String.format(" -%s \"%s\"", optionName, options.get(optionName).replace("\"", "\"\"")));
                }
            }
        }

        // Flags are appended as bare "-name" tokens after all options; for flags ["force"] the
        // text ends with " -force".
        if (flags != null) {
            for (String optionName : flags) {
                rcvCommand.append(" -");
                rcvCommand.append(optionName);
            }
        }

        return parser.parse(rcvCommand.toString(), ctx::writeln);
    }

    public void setSteps(List<UnitOfWork> steps) {
        this.steps = steps;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getLogFile() {
        return logFile;
    }

    /**
     * Hook run once at the start of run, before any step; the default does nothing.
     */
    public void initState() {
    }

    public String getName() {
        return name;
    }

    public ParsedCommand getCommand() {
        return command;
    }

    public Connection getConnection() {
        return conn;
    }

    public ScriptRunnerContext getContext() {
        return ctx;
    }

    public Parser getParser() {
        if (parser == null) {
            parser = new Parser(RCVGrammar.createType(), ctx.getEnvironment());
        }
        return parser;
    }

    /**
     * Walks the cause chain from the direct cause down. Each cause's first message line is logged
     * at INFO and its stack trace at FINE. Then the top exception's first line is logged with a
     * leading "Error: " removed, so "Error: disk full" is logged as "disk full". Nothing is logged
     * without a logger.
     */
    public void logException(Throwable e) {
        if (e == null) {
            return;
        }

        Throwable cause = e.getCause();
        while (cause != null) {
            if (logger != null) {
                logger.log(Level.INFO, Utils.getFirstString(cause.getMessage()));
                logger.log(Level.FINE, Utils.getStackTrace(cause));
            }
            cause = cause.getCause();
        }

        if (logger != null) {
            logger.log(Level.INFO, Utils.getFirstString(e.getMessage()).replaceFirst("^Error: ", ""));
        }
    }

    /**
     * Logs at WARNING only when the result has a message; the action follows it only when
     * non-empty.
     */
    public void logResult(Result result) {
        if (logger == null) {
            return;
        }

        if (result.getMessage() != null) {
            logger.log(Level.WARNING, Utils.getFirstString(result.getMessage()));

            String action = result.getAction();
            if (!action.isEmpty()) {
                logger.log(Level.WARNING, action);
            }
        }
    }

    /**
     * Default does nothing; run does not call it.
     */
    public void handleFailure() {
    }

    public boolean isApplicable() {
        return true;
    }

    public Result run() {
        int numSteps = steps.size();
        // For three steps, this logs "Start - step 1 of 3" before each step, then the status and a
        // 50-dash separator after it.
        boolean printProgress = (numSteps > 1);

        try {
            initState();
        } catch (Exception e) {
            logException(e);
            return Result.wfInitError("Initialization failed.");
        }

        for (int i = 0; i < numSteps; i++) {
            UnitOfWork step = steps.get(i);

            if (printProgress) {
                String progress = String.format("Start - step %d of %d", i + 1, numSteps);
                logger.log(Level.INFO, progress);
            }

            Result stepResult = step.run();
            Status status = stepResult.getStatus();
            // Statuses other than FAILED and TIMED_OUT let the loop continue, and those step
            // results are not returned.
            if (status.equals(Status.FAILED) || status.equals(Status.TIMED_OUT)) {
                logger.log(Level.INFO, status.toString());
                return stepResult;
            }

            if (printProgress) {
                logger.log(Level.INFO, status.toString());
                logger.log(Level.INFO, String.valueOf('-').repeat(50));
            }
        }

        // A fresh SUCCESS is returned, even when the step list is empty.
        return new Result(Status.SUCCESS);
    }

}
