package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * Holds the help texts of a command, a type or a namespace by their help ids.
 */
public interface HelpContainer
{
   /** The text for the help id in the environment's locale, when this container has one. */
   Optional<String> get(String helpId, Environment environment);
}
