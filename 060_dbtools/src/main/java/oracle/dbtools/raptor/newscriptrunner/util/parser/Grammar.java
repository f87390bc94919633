package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Reads the words of a command that follow its options and parameters.
 */
public interface Grammar<T>
{
   Node parse(List<Token> tokens, Environment environment);

   T getDefaultValue();

   boolean isRequired();

   Class<T> getDataType();

   /** How the words are written, for the command's usage in help. */
   default java.util.Optional<Syntax> getSyntax()
   {
      return java.util.Optional.empty();
   }
}
