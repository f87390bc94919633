package oracle.dbtools.raptor.newscriptrunner.parameterparser;

/**
 * The names under which {@link parser.CommandParser} stores what it reads besides the command's
 * own parameters, in the command's parameter set.
 */
public final class CommandParserConstants {
    /** The first word as typed ("lb", "liquibase", "set", ...). */
    public static final String BASE_COMMAND = "basecommand";
    /** The command (long name, aliases resolved); null when only the base command was given. */
    public static final String COMMAND = "command";
    /** True when help was asked for ("help" as the command, or -help). */
    public static final String HELP = "help";
    /** True when only the command's syntax was asked for (-syntax). */
    public static final String SYNTAX = "syntax";
    /** True when only the command's example was asked for (-example). */
    public static final String EXAMPLE = "example";

    private CommandParserConstants() {
    }
}
