package oracle.dbtools.raptor.newscriptrunner.parameterparser.interfaces;

import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * A command that describes its syntax: its names and either its parameter model (the command
 * parameter framework) or its command parser type ({@code util.parser}).
 */
public interface ICommandSyntax {
    String getCommandLongName();

    String getCommandShortName();

    /** Command long name to its parameters; null for a command declared on the command parser. */
    Map<String, Map<String, StandardParameter>> getCommandModel();

    /** The command parser's type of the command; null when it has none. */
    default Type getParserType() {
        return null;
    }
}
