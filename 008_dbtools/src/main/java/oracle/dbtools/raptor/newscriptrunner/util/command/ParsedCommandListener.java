package oracle.dbtools.raptor.newscriptrunner.util.command;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.SimpleType;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A command whose syntax is a {@link Type}: offered every statement, it takes the statements that
 * start with the type's name, reads their options and hands the {@link ParsedCommand} on. A
 * command line that does not parse is answered with the error and the command's syntax.
 */
public abstract class ParsedCommandListener extends CommandListener implements IHelp {
    private Type m_type;

    /** The command's syntax. */
    protected abstract Type createType();

    /** Runs the parsed command. */
    protected abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand);

    /** One line saying what the command does. */
    public abstract String getDescription();

    public synchronized Type getParserType() {
        if (m_type == null) {
            m_type = createType();
        }
        return m_type;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String sql = cmd.getSQLOrig();
        if (sql == null || !SimpleType.matches(getParserType(), sql)) {
            return false;
        }
        ParsedCommand parsed;
        try {
            parsed = SimpleType.parse(getParserType(), sql);
        } catch (IllegalArgumentException e) {
            ctx.write(e.getMessage() + "\n" + SimpleType.usage(getParserType()) + "\n");
            return true;
        }
        // a statement that starts with the command's name is the command's, whatever it returns
        // (VERSION returns false after a passing check)
        handleEvent(conn, ctx, cmd, parsed);
        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public String getCommand() {
        return getParserType().getId().getName();
    }

    @Override
    public String getHelp() {
        return getDescription() + "\n\n" + SimpleType.usage(getParserType()) + "\n";
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }
}
