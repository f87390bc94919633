package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collection;
import java.util.List;

/**
 * The result of reading words against a grammar: whether they matched, the value read (on the
 * first child of a match), the errors, and the words that could follow.
 */
public interface Node
{
   /** Why the words did not match. */
   final class ParseError
   {
      private final String message;

      public ParseError(String message)
      {
         this.message = message;
      }

      public String getMessage()
      {
         return message;
      }
   }

   boolean isMatched();

   Node getFirstChild();

   Object getValue();

   ParseError getParseError();

   List<SemanticError> getSemanticErrors();

   Collection<String> getCompletions();
}
