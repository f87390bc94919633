package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * A command read by a {@link Parser}: the type it matched and the values of its options,
 * parameters and grammar.
 */
public interface ParsedCommand
{
   String getCommand();

   Type getType();

   /** The words of the command. */
   List<Token> getTokens();

   /** The names of the nested types matched, each followed by '/'. */
   String getPath();

   boolean isFlagSet(Id flagId);

   <T> T getOptionValue(Id optionId);

   /** The value of each option of the type, by option id (null where not given). */
   Map<String, Object> getOptions();

   <T> T getParameterValue(Id parameterId);

   <T> T getGrammarValue();
}
