package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

/**
 * Holds the options and the positional parameters of a command, and the help texts for them.
 */
public interface Container
{
   List<Option<?>> getOptions();

   List<Parameter<?>> getParameters();

   List<HelpContainer> getHelpContainers();
}
