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

   /** Whether the parsed command's type has that flag. */
   boolean hasFlag(Id flagId);

   /** The option's value as typed, before its transformers read it; null when not given. */
   String getRawOptionValue(Id optionId);

   /** The last option given on the command (the one a completion of its value is for); null when none. */
   Option<Object> getSelectedOption();

   /** The parameters' values by their ids. */
   Map<String, Object> getParameters();

   /** The command's path, options, parameters and grammar value, as a debugging listing shows them. */
   String getFormattedValues();

   <T> T getOptionValue(Id optionId);

   /** The value of each option of the type, by option id (null where not given). */
   Map<String, Object> getOptions();

   <T> T getParameterValue(Id parameterId);

   <T> T getGrammarValue();
}
