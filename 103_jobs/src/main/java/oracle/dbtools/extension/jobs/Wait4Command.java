/*
 * Adds the WAIT4 command (abbreviation W4) to the script runner as a parsed-command listener and
 * extension service. createType declares its grammar: a parameter listing task names, converted by
 * StringList, and an integer DELAY option (abbreviation D) that defaults to 0. handleEvent passes
 * both values to JobsProcessor.wait4, which sleeps for the delay and then waits for the named
 * tasks. beginEvent calls JobsProcessor.init, which installs the jobs tracker.
 */
package oracle.dbtools.extension.jobs;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Factory;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringList;

public class Wait4Command extends ParsedCommandListener implements SQLCLService {

    @Override
    protected boolean handleEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd, ParsedCommand parsedCommand) {
        Id command = parsedCommand.getType().getId();
        // Other command ids are ignored, yet the method still returns true.
        if (command == Symbol.WAIT4) {
            JobsProcessor.wait4((List<String>)parsedCommand.getParameterValue(Symbol.TASKNAMES), (Integer)parsedCommand.getOptionValue(Symbol.DELAY));
        }
        return true;
    }

    @Override
    public void beginEvent(final Connection conn, final ScriptRunnerContext ctx, final ISQLCommand cmd) {
        JobsProcessor.init(ctx);
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Reports its own runtime class as the listener.
        return (Class<? extends CommandListener>)this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return "Wait4 command";
    }

    @Override
    public String getExtensionName() {
        return "Wait4 command";
    }

    @Override
    public String getExtensionVersion() {
        // The version text comes from the message bundle, not from a constant.
        return JobsMessages.getString("SQLclVersion.VERSION");
    }

    public enum Symbol implements Id {
        WAIT4,
        TASKNAMES,
        DELAY
    }
    
    @Override
    protected Type createType() {
        return Factory.type(Symbol.WAIT4)
            .abbrevs("W4")
            .add(Factory.parameter(Symbol.TASKNAMES).dataType(List.class)
                .transformer(new StringList()).build())
            .add(Factory.option(Symbol.DELAY).abbrevs("D").dataType(Integer.class)
                .defaultValue(0).build())
            .build();
    }

}
