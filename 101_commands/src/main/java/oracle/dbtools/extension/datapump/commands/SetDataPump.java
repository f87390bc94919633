/*
 * Implements the "set datapump" (or "set dp") command, which parses Data Pump options into the
 * context parameter store under "setdatapump.parms", and "show datapump", which prints that store
 * as a table. handleEvent merges each new command into any settings already stored, checks the
 * optional bare word after the command, and wipes the store on "default". getStoreCommand turns
 * the same stored map back into replayable set commands. That map is the state shared by all three
 * paths, and handleEvent removes its positional entry when settings already existed, so that entry
 * is not replayed.
 */
package oracle.dbtools.extension.datapump.commands;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.datapump.DataPumpResources;
import oracle.dbtools.extension.datapump.common.DataPumpArguments;
import oracle.dbtools.extension.datapump.common.DataPumpModel;
import oracle.dbtools.extension.datapump.help.Messages;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowPrefixNameNewline;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.CommandParserConstants;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.Help.CommandHelp;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandHelpClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.CommandOptionsClassException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidCommandException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser;

public class SetDataPump extends CommandListener implements SQLCLService, IStoreCommand, IShowCommand, IShowPrefixNameNewline {

    /**
     * The only bare word handleEvent accepts after the command, compared case-sensitively with
     * equals.
     */
    private static final String DEFAULT = "default";
    /**
     * Platform line separator that ends each replayed command line and each error message.
     */
    private static final String NL = System.lineSeparator();
    public static ScriptRunnerContext ctx;
    /**
     * Rebuilt from SetDataPumpOptions on every handled command and written out when -help is
     * given.
     */
    private CommandHelp help;
    /**
     * Rebuilt on every handled command and used only inside handleEvent.
     */
    private DataPumpModel _model;

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return null;
    }

    @Override
    public String getExtensionName() {
        return null;
    }

    @Override
    public String getExtensionVersion() {
        return null;
    }

    @Override
    public String[] getShowAliases() {
        return new String[] { "datapump" };
    }

    /**
     * Emits one "set datapump -key value" line per stored setting, skipping the parsed command
     * word and masking encryptionpassword with asterisks. For example, schemas=HR becomes "set
     * datapump -schemas HR". Lines follow HashMap iteration order, which is unspecified, and an
     * empty string comes back when nothing is stored.
     */
    @Override
    public String getStoreCommand(ScriptRunnerContext ctx) {
        StringBuilder sb = new StringBuilder();
        ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        HashMap<String, Object> parms = parameters.getParameters("setdatapump.parms");
        if(parms!=null) {
        	for(String key : parms.keySet()) {
        		if(key.equals(CommandParserConstants.COMMAND)) continue;
        		if(key.equals("encryptionpassword")) {
        			sb.append("set datapump -" + key + " " + "********" +  NL);
        		} else {
	        		sb.append("set datapump -" + key + " " + parms.get(key) +  NL);
        		}
        	}
        }
        return sb.toString();
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The prefix test is case-sensitive on the raw SQL. Any other text returns false, leaving
        // the command unhandled here.
        if (!cmd.getSql().startsWith("set datapump") && !cmd.getSql().startsWith("set dp")) {
            return false;
        }
        ScriptRunnerContext.Parameters parameters = ctx.getParameterInstance();
        boolean haveParameters = false;
        try {
            DataPumpArguments args = new DataPumpArguments(ctx);
            // A fresh model is flagged as a set command, and its logger is flushed before any
            // parsing starts.
            _model = new DataPumpModel(conn, ctx, cmd, args);
            _model.isSetCommand(true);
            _model.getToolLogger().flushLog();
            help = new CommandHelp(ctx, SetDataPumpOptions.class);

            // When settings already exist, they are copied into args and the parse runs with its
            // last flag false. On first use, the parse runs with that flag true instead.
            if(parameters.parametersContains("setdatapump.parms")) {
                haveParameters = true;
                if(parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
                    ctx.write("Current Set");
                    ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
                }
                parameters.getParameters("setdatapump.parms").forEach((key, value) -> args.put(key, value));
            	CommandParser.loadParams("setdatapump.parms", cmd.getSql(), ctx, SetDataPumpOptions.class, true, true, false);
            } else {
	        	CommandParser.loadParams("setdatapump.parms", cmd.getSql(), ctx, SetDataPumpOptions.class, true, true, true);
            }
            if(parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
	            ctx.write("New Set");
	            ctx.getParameterInstance().printParametersAsRow("setdatapump.parms");
            }
            String _command = parameters.getParameterAsString("setdatapump.parms", CommandParserConstants.COMMAND);
            boolean _help = parameters.getParameterAsBoolean("setdatapump.parms", CommandParserConstants.HELP);
            // Help and the connection check come after parsing, so the new options are already
            // stored when either returns early.
            if (_help) {
                ctx.write(help.getCommandHelp());
                return true;
            }
            if (conn == null) {
                _model.getToolLogger().logError(DataPumpResources.format("DPCMPD_CONN", "set datapump"));
                _model.getToolLogger().flushLog();
                return true;
            }

            switch (_command) {
            case "datapump":
                // pos1 holds a bare word typed after the command. Any word other than "default"
                // throws and is reported by the catch below.
                String defPos = parameters.getParameterAsString("setdatapump.parms", "pos1");
                if(defPos!=null && !defPos.equals(DEFAULT)) { 
                    throw new ParameterFailedValidationException(DataPumpResources.format("DPSETINVALIDPARM", defPos));
                }
                // Either -default or the bare word "default" clears the store. The store is then
                // reparsed from a fixed command, so the default flag is kept as false rather than
                // left true.
                if(parameters.getParameterAsBoolean("setdatapump.parms", "default")||
                        (defPos!=null&&defPos.equals(DEFAULT))) {
                    // reset all stored settings back to their defaults
                    parameters.resetParameters("setdatapump.parms");
                    CommandParser.loadParams("setdatapump.parms", "set datapump -default false", ctx , SetDataPumpOptions.class);
                }
                break;
            default:
                help.getCommandHelp();
            }
        } catch (ParameterFailedValidationException | CommandOptionsClassException | InvalidCommandException
                | CommandHelpClassException | MissingRequiredParameterException | ConnectionNotValidException | ExtraParameterException
                e) {
            // With debug set, the full stack trace is written. Otherwise the message, a failure
            // notice and the current settings table are shown.
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            if(parameters.getParameterAsBoolean("setdatapump.parms", "debug")) {
                e.printStackTrace(pw);
                pw.flush();
                ctx.write(sw.toString());
            } else {
                ctx.write(e.getLocalizedMessage() + NL);
                ctx.write(Messages.getString("FAILED_REQUEST"));
                parameters.printParametersAsTable("setdatapump.parms");
            }
            // Runs only when no settings were stored before this call, resetting the store through
            // initParametersNull after a failed first command.
            if (!haveParameters) {
                parameters.initParametersNull("setdatapump.parms");
            }
        }
        // Without this removal, getStoreCommand would replay the bare word as "-pos1 default". It
        // runs only when settings existed before the call.
        if(haveParameters) {
            parameters.getParameters("setdatapump.parms").remove("pos1");
        }
        return true;
    }

    /**
     * Reached through the "datapump" show alias, and prints the same map that getStoreCommand
     * reads.
     */
    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        ctx.getParameterInstance().printParametersAsTable("setdatapump.parms");
        return true;
    }

    /**
     * Returning false keeps these settings out of the combined show listing.
     */
    @Override
    public boolean inShowAll() {
        return false;
    }

    /**
     * No database is demanded up front, but handleEvent still rejects a null connection once
     * parsing and help are done.
     */
    @Override
    public boolean needsDatabase() {
        return false;
    }

}
