package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * A value a command takes by position.
 */
public interface Parameter<T> extends Attribute<T>
{
   /** The completers that offer the parameter's values. */
   List<SemanticCompleter> getSemanticCompleters();
}
