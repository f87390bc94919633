package oracle.dbtools.raptor.newscriptrunner.util.command;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Grammar;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parameter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * A command whose syntax is a {@link Type}: offered every statement, it takes the statements that
 * start with one of the type's names, reads them with the {@link Parser} and hands the
 * {@link ParsedCommand} on. A command line that does not parse is answered with the parser's
 * errors and the command's syntax.
 */
public abstract class ParsedCommandListener extends CommandListener implements IHelp {
    private Type m_type;

    /** The command's syntax. */
    protected abstract Type createType();

    /** Runs the parsed command. */
    protected abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand);

    @Override
    public synchronized Type getParserType() {
        if (m_type == null) {
            m_type = createType();
        }
        return m_type;
    }

    /** The command text as the parser is to read it (by default as typed). */
    protected String adjustCmdSql(String cmdSql) {
        return cmdSql;
    }

    /** Whether the command needs a connection to run. */
    public boolean needsConnection() {
        return false;
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String sql = cmd.getSQLOrig();
        if (sql == null || !startsWithName(sql)) {
            return false;
        }
        List<String> errors = new ArrayList<String>();
        Optional<ParsedCommand> parsed = new Parser(getParserType(), ctx.getEnvironment()).parse(adjustCmdSql(sql.trim()), errors::add);
        if (!parsed.isPresent()) {
            for (String error : errors) {
                ctx.write(error + "\n");
            }
            ctx.write(usage(sql.trim()) + "\n");
            return true;
        }
        // a statement that starts with the command's name is the command's, whatever it returns
        // (VERSION returns false after a passing check)
        handleEvent(conn, ctx, cmd, parsed.get());
        return true;
    }

    /**
     * The command's syntax, for example {@code VERSION|V [-check|-ch <string>]}; of the subcommand
     * the typed words name where the command has subcommands ({@code MDB LIST -file <string> ...}),
     * else with the subcommands to choose from ({@code MDB {LIST|COPY}}).
     */
    private String usage(String sql) {
        Type type = getParserType();
        StringBuilder sb = new StringBuilder(type.getSyntax().get());
        String[] words = sql.split("\\s+");
        for (int i = 1; i < words.length && !type.getNestedTypes().isEmpty(); i++) {
            Type nested = null;
            for (Type t : type.getNestedTypes()) {
                if (t.getSynonyms().matches(words[i])) {
                    nested = t;
                }
            }
            if (nested == null) {
                break;
            }
            type = nested;
            sb.append(' ').append(type.getName().toUpperCase(Locale.ROOT));
        }
        if (!type.getNestedTypes().isEmpty()) {
            List<String> names = new ArrayList<String>();
            for (Type t : type.getNestedTypes()) {
                names.add(t.getName().toUpperCase(Locale.ROOT));
            }
            sb.append(type.isBase() ? " {" : " [{").append(String.join("|", names)).append(type.isBase() ? "}" : "}]");
        }
        for (Option<?> option : type.getOptions()) {
            sb.append(option.isRequired() ? " " + option.getSyntax().get() : " [" + option.getSyntax().get() + "]");
        }
        for (Parameter<?> parameter : type.getParameters()) {
            sb.append(' ').append(parameter.isRequired() ? parameter.getSyntax().get() : "[" + parameter.getSyntax().get() + "]");
        }
        Grammar<?> grammar = type.getGrammar();
        if (grammar != null) {
            grammar.getSyntax().ifPresent(s -> sb.append(' ').append(grammar.isRequired() ? s.get() : "[" + s.get() + "]"));
        }
        return sb.toString();
    }

    private boolean startsWithName(String sql) {
        String[] words = sql.trim().split("\\s+", 2);
        return getParserType().getSynonyms().matches(words[0]);
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public String getCommand() {
        return getParserType().getName();
    }

    /**
     * The page of the command's help: its usage, options and parameters, with the texts of the
     * command's help bundle (the resource bundle named as the command's class).
     */
    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        return createHelpPages(ctx, getParserType()).get(pagePath);
    }

    /** The help pages of a command of the given type. */
    protected HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        Environment environment = ctx != null ? ctx.getEnvironment() : Locale::getDefault;
        return new HelpPagesBuilder(environment)
                .enableColorCode(ctx != null && ctx.isCommandLine())
                .addHelpContainerFor(this)
                .addPages(new CommandPageAssemblers(type))
                .build();
    }

    /** Whether the command can run only on a connection (as {@link #needsConnection()} says). */
    public boolean requiresDatabase(Connection conn, ScriptRunnerContext ctx) {
        return needsConnection();
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }
}
