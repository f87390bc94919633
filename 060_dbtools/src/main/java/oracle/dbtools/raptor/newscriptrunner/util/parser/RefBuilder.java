/*
 * Builds Ref expressions that stand for a named grammar rule, looked up by its Id. build creates a
 * Ref, registers a resolver that later binds it to the rule returned for that id, and returns the
 * composed expression. When parsed, a Ref runs the rule's expression in a child node. It then
 * applies an optional transformer to a match and copies the value, errors and completions onto its
 * own node.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * An builder for {@link Expression} instances representing references.
 *
 */
public final class RefBuilder extends ExpressionBuilder
{
   private final Id ruleId;
   private final Transformer<Node, ?> transformer;

   protected RefBuilder(Id ruleId)
   {
      this(ruleId, null);
   }

   RefBuilder(Id ruleId, Transformer<Node, ?> transformer)
   {
      this.ruleId = ruleId;
      this.transformer = transformer;
   }

   Id getRuleId()
   {
      return ruleId;
   }

   @Override
   protected Expression build(GrammarBuildContext context)
   {
      Ref ref = new Ref(context, this);

      // The rule is bound only when the context runs its resolvers, so getSyntax and parse depend
      // on that having happened first.
      context.addResolver(lookup -> ref.setRule(lookup.apply(ruleId)));

      return context.compose(ref);
   }

   private static class Ref implements Expression {
      private String refName;
      private Expression expression;
      private boolean flattened;
      private final Transformer<Node, ?> transformer;

      Ref(GrammarBuildContext context, RefBuilder builder)
      {
         this.transformer = builder.transformer;
      }

      void setRule(Rule rule)
      {
         this.refName = rule.getName().toLowerCase();
         this.expression = rule.getExpression();
         this.flattened = rule.isFlattened();
      }

      @Override
      public Syntax getSyntax()
      {
         // A flattened rule shows its expression's syntax inline; otherwise the rule's lower-cased
         // name is shown in angle brackets, for example "<column>".
         if (flattened)
            return expression.getSyntax();

         StringBuilder buff = new StringBuilder();
         buff.append('<');
         buff.append(refName);
         buff.append('>');
         return new Syntax(buff.toString(), false);
      }

      @Override
      public void visitNamedExpressions(NamedExpressionVisitor visitor)
      {
         // The referenced rule is not traversed.
      }

      @Override
      public void parse(Node node)
      {
         Node childNode = node.createChildContext(expression);
         expression.parse(childNode);
         // Any transformer error turns a match into a failure: each message becomes a semantic
         // error, and all of them are joined by newlines into the parse error.
         if (childNode.isMatched() && transformer != null)
         {
            List<String> errors = new ArrayList<>();
            Object value = transformer.transform(childNode, new TransformContextImpl(errors::add, null), node.getEnvironment());
            if (!errors.isEmpty())
            {
               errors.forEach(node::addSemanticError);
               node.setParseError(new Node.ParseError(String.join("\n", errors)));
            }
            else
            {
               node.addChildNode(childNode);
               node.setValue(value);
               node.setMatched();
            }
         }
         else if (childNode.isMatched())
         {
            node.addChildNode(childNode);
            node.setValueFrom(childNode, null);
            node.setMatched();
         }
         else
         {
            node.setParseError(childNode.getParseError());
         }

         // Child completions and semantic errors are merged whether or not the match succeeded.
         node.mergeCompletions(childNode.getCompletions());
         node.mergeSemanticErrors(childNode.getSemanticErrors());
      }

      @Override
      public String toString()
      {
         return "REF";
      }
   }
}
