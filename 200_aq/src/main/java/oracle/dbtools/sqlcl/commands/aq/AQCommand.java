/*
 * Registers the aq command with SQLcl as a script listener and extension service. handleEvent
 * claims a statement, builds a new AQModel from the connection, context and statement, and passes
 * it to AQParser. AQParser parses the text, runs the chosen queue operation and writes results or
 * errors to the context. The begin and end script hooks only log. The per-statement begin and end
 * hooks do nothing.
 */
package oracle.dbtools.sqlcl.commands.aq;

import java.sql.Connection;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HelpMessages;

public class AQCommand extends CommandListener implements IHelp, SQLCLService {

    public static String COMMAND = "aq";
    public static String COMMAND_AQ_ADM = "aq -adm";
    public static String COMMAND_AQ_USER = "aq -user";
    /**
     * Replaced on each handled statement, so it holds only the most recent statement's model.
     */
    private AQModel model;
    protected static final Logger LOGGER = Logger.getLogger(AQCommand.class.getName());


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
    public String getHelp() {
        String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.HelpMessages";
        // Looks up the key AQ, the upper-cased command name, in this package's HelpMessages
        // bundle.
        return HelpMessages.getString(getCommand().toUpperCase(), BUNDLE_NAME);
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
        // The prefix test runs on the lowered, trimmed text, so it ignores case; any other
        // statement is declined with false.
        if (!cmd.getLoweredTrimmedSQL().startsWith(COMMAND)) {
            return false;
        }

        model = new AQModel(sqlConn, ctx, cmd);

        AQParser parser = new AQParser(model);
        parser.parse();

        // True is returned even when parsing fails, because AQParser writes the errors it catches
        // to the context instead of rethrowing them.
        return true;
    }
}
