/*
 * A second listener for the aq command that parses statements through the parameter-parser
 * framework, with AQOptionsV2 describing the accepted options. handleEvent takes any statement
 * whose lowered, trimmed text starts with aq, parses it into the context's aq.params parameter set
 * and reads the HELP flag from it. It writes output only when that flag is set, and then only the
 * generated command help. Parser exceptions are written to the script output instead. getHelp
 * builds the same help text against a throwaway context, so the caller's parameters are left as
 * they were. Every path past the prefix check returns true.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces.ICommandSyntax;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

public class AQCommandV2 extends CommandListener implements IHelp, SQLCLService, ICommandSyntax {

    /**
     * handleEvent's ctx parameter shadows this field, so that method reads and writes only the
     * context it is given.
     */
    public static ScriptRunnerContext ctx;
    /**
     * Rebuilt on each getHelp and handleEvent call: handleEvent binds it to the live context,
     * getHelp to a newly created one.
     */
    private CommandHelp help;
    public static String COMMAND = "aq";
    public static String COMMAND_AQ_ADM = "aq -adm";
    public static String COMMAND_AQ_USER = "aq -user";
    protected static final Logger LOGGER = Logger.getLogger(AQCommandV2.class.getName());

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void beginScript(Connection conn, ScriptRunnerContext ctx) {
        LOGGER.info("aqcommand - begin");
    }

    @Override
    public void endScript(Connection conn, ScriptRunnerContext ctx) {
        LOGGER.info("aqcommand - end");
    }

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @Override
    public String getCommandLongName() {
        return null;
    }

    @Override
    public String getCommandShortName() {
        return null;
    }

    @Override
    public String getHelp() {
        try {
            help = new CommandHelp(new ScriptRunnerContext(), AQOptionsV2.class);
            // Parsing the fixed statement aq help into this new context fills its aq.params set
            // without touching any running script's parameters.
            ScriptRunnerContext theCtx = new ScriptRunnerContext();
            help = new CommandHelp(theCtx, AQOptionsV2.class);
            CommandParser.loadParams("aq.params", "aq help", theCtx, AQOptionsV2.class);
            return help.getCommandHelp();
        } catch (CommandHelpClassException | CommandOptionsClassException | InvalidCommandException | ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException e) {
            return "No Help";
        }
    }

    @Override
    public boolean isSqlPlus() { return false; }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        String desc = Messages.getString("AQCMD.EXTENSIONDESCRIPTION").trim();
        return desc;

    }

    @Override
    public String getExtensionName() {
        String name = "Advanced Queue";
        return "Advanced Queue";
    }

    @Override
    public String getExtensionVersion() {
        String version = Messages.getString("SQLclVersion.VERSION");
        return version;
    }

    @Override
    public boolean handleEvent(Connection sqlConn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A case-insensitive prefix test on the trimmed text; statements that do not match are
        // declined with false.
        if (!cmd.getLoweredTrimmedSQL().startsWith(COMMAND)) {
            return false;
        }
        try {
            help = new CommandHelp(ctx, AQOptionsV2.class);
            // Parses the full statement text into ctx under aq.params against AQOptionsV2;
            // malformed input surfaces as one of the exceptions caught below.
            CommandParser.loadParams("aq.params", cmd.getSql(), ctx, AQOptionsV2.class, true,true);
            ctx.getParameterInstance().getParameterAsString("aq.params", CommandParserConstants.COMMAND);
            // HELP is read as a boolean from the parameter set that loadParams has just filled.
            boolean _help = ctx.getParameterInstance().getParameterAsBoolean("aq.params", CommandParserConstants.HELP);
            // Without the help flag the method stops here: the statement counts as handled and
            // nothing further is run or written.
            if (!_help) {
                return true;
            } else {
                ctx.write(help.getCommandHelp());
            }
        } catch (CommandOptionsClassException | InvalidCommandException | ParameterFailedValidationException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException | CommandHelpClassException e) {
            // Parser errors are written to the script output, and the statement is still
            // reported as handled.
            ctx.write((e.getMessage() != null ? e.getMessage() : e.toString()) + "\n");
            return true;
        }
        // Reached after the help text has been written.
        return true;
    }

    @Override
    public Map<String, Map<String, StandardParameter>> getCommandModel() {
        return null;
    }
}
