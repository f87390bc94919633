package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Objects;
import java.util.Optional;

/**
 * Builds a rule of a grammar: {@code Factory.rule(id).eq(expression)}.
 */
public final class RuleBuilder
{
   private final Id id;
   private ExpressionBuilder expression;
   private Optional<String> helpId = Optional.empty();
   private boolean flattened;

   RuleBuilder(Id id)
   {
      this.id = Objects.requireNonNull(id);
   }

   /** The expression the rule stands for. */
   public RuleBuilder eq(ExpressionBuilder expression)
   {
      this.expression = expression;
      return this;
   }

   public RuleBuilder helpId(String helpId)
   {
      this.helpId = Optional.ofNullable(helpId);
      return this;
   }

   /** The help id is the id's. */
   public RuleBuilder helpId()
   {
      this.helpId = Optional.of(id.getHelpId());
      return this;
   }

   /** References to the rule show its syntax in place of its name. */
   public RuleBuilder flatten()
   {
      this.flattened = true;
      return this;
   }

   Rule build(GrammarBuildContext context)
   {
      if (expression == null)
         throw new IllegalArgumentException("rule without expression: " + id.getName());
      return new Rule(id, helpId, expression.build(context), flattened);
   }
}
