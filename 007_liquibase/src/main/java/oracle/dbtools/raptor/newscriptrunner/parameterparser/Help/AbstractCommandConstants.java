package oracle.dbtools.raptor.newscriptrunner.parameterparser.Help;

import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;

/**
 * A command's model for the command parameter framework, one subclass per command family: the
 * base command's names, the commands (long names, their aliases), each command's parameters
 * (long names, their aliases), the parameter set the parsed values go into, and the help bundles.
 * {@link oracle.dbtools.raptor.newscriptrunner.parameterparser.parser.CommandParser} parses a
 * command line against it and {@link CommandHelp} describes it; both create it with its
 * constructor without arguments.
 */
public abstract class AbstractCommandConstants {

    public abstract String getBaseCommandName();

    public abstract String getBaseCommandShortName();

    /** Alias to command long name. */
    public abstract Map<String, String> getCommandAliases();

    /** Command long name to its parameters, by parameter long name. */
    public abstract Map<String, Map<String, StandardParameter>> getCommandModel();

    /** Alias to parameter long name. */
    public abstract Map<String, String> getParameterAliases();

    /** The help bundle's base name. */
    public abstract String getHelpPropertiesFilename();

    /** A second help bundle read for the keys the first lacks; null when there is none. */
    public abstract String getBackupHelpPropertiesFilename();

    /** The name of the context's parameter set that the parsed values go into. */
    public abstract String getParameterSetName();

    /**
     * The help key (and constant name) of a command or parameter: the name in upper case, with
     * '_' for '-' ("rollback-count" is ROLLBACK_COUNT).
     */
    public String getConstantName(String name) {
        return name.toUpperCase(Locale.ROOT).replace('-', '_');
    }
}
