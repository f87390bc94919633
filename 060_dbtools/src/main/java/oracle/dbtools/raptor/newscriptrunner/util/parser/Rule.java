package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Optional;

/**
 * A named rule of a grammar: {@code <name> = expression}.
 */
final class Rule
{
   private final Id id;
   private final Optional<String> helpId;
   private final Expression expression;
   private final boolean flattened;

   Rule(Id id, Optional<String> helpId, Expression expression, boolean flattened)
   {
      this.id = id;
      this.helpId = helpId;
      this.expression = expression;
      this.flattened = flattened;
   }

   Id getId()
   {
      return id;
   }

   String getName()
   {
      return id.getName();
   }

   Optional<String> getHelpId()
   {
      return helpId;
   }

   Expression getExpression()
   {
      return expression;
   }

   /** Whether references to the rule show the rule's syntax in place of its name. */
   boolean isFlattened()
   {
      return flattened;
   }
}
