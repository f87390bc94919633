package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

/**
 * Holds the options and the positional parameters of a command.
 */
public interface Container
{
   List<Option<?>> getOptions();

   List<Parameter<?>> getParameters();
}
