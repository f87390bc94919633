/*
 * Builds the composed grammar expressions: each builder first builds its parts with the same
 * context and then hands its expression to context.compose. When parsing, every attempt at a part
 * runs in a fresh child node of the current node. A child's completions are always merged, while
 * its semantic errors are merged only when it is kept, except in a sequence, which merges them
 * before checking the match. A node ends either matched with a value or holding a parse error.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The builders of the composed grammar expressions: a sequence, alternatives, and repeats
 * (optional, any number, at least one).
 */
final class Expressions
{
   private Expressions()
   {
   }

   /**
    * Parts are built in list order with the same context.
    */
   private static List<Expression> buildAll(List<ExpressionBuilder> builders, GrammarBuildContext context)
   {
      List<Expression> expressions = new ArrayList<>();
      for (ExpressionBuilder builder : builders)
         expressions.add(builder.build(context));
      return expressions;
   }

   private static void visitAll(List<Expression> expressions, NamedExpressionVisitor visitor)
   {
      for (Expression expression : expressions)
         expression.visitNamedExpressions(visitor);
   }

   /** Parts that follow each other; the value is the transformer's, or the list of part values. */
   static final class SeqBuilder<T> extends ExpressionBuilder
   {
      private final NodeTransformer<T> transformer;
      private final List<ExpressionBuilder> parts;

      SeqBuilder(NodeTransformer<T> transformer, ExpressionBuilder... parts)
      {
         this.transformer = transformer;
         // Arrays.asList wraps the varargs array, so the list has a fixed size.
         this.parts = Arrays.asList(parts);
      }

      @Override
      protected Expression build(GrammarBuildContext context)
      {
         List<Expression> expressions = buildAll(parts, context);
         NodeTransformer<T> seqTransformer = transformer;
         return context.compose(new Expression()
         {
            @Override
            public Syntax getSyntax()
            {
               // Parts are joined by spaces; the flag is set only when there is more than one
               // part.
               return new Syntax(expressions.stream().map(e -> e.getSyntax().nested()).collect(Collectors.joining(" ")), expressions.size() > 1);
            }

            @Override
            public void visitNamedExpressions(NamedExpressionVisitor visitor)
            {
               visitAll(expressions, visitor);
            }

            @Override
            public void parse(Node node)
            {
               List<Node> childNodes = new ArrayList<>();
               for (Expression expression : expressions)
               {
                  // Parts are parsed in order, each in its own child node.
                  Node child = node.createChildContext(expression);
                  expression.parse(child);
                  // Completions and semantic errors are merged even from a part that fails, since
                  // this happens before the match check.
                  node.mergeCompletions(child.getCompletions());
                  node.mergeSemanticErrors(child.getSemanticErrors());
                  if (!child.isMatched())
                  {
                     // The first failing part's error becomes the sequence's error, the node stays
                     // unmatched and later parts are not tried.
                     node.setParseError(child.getParseError());
                     return;
                  }
                  node.addChildNode(child);
                  childNodes.add(child);
               }
               if (seqTransformer != null)
               {
                  List<String> errors = new ArrayList<>();
                  // The transformer gets all child nodes, and every error it reports is collected
                  // into the list.
                  Object value = seqTransformer.transform(childNodes, new TransformContextImpl(errors::add, null), node.getEnvironment());
                  if (!errors.isEmpty())
                  {
                     errors.forEach(node::addSemanticError);
                     // Transformer errors are recorded as semantic errors and also joined with
                     // newlines into the parse error, so the node stays unmatched.
                     node.setParseError(new Node.ParseError(String.join("\n", errors)));
                     return;
                  }
                  node.setValue(value);
               }
               else
               {
                  List<Object> values = new ArrayList<>();
                  for (Node child : childNodes)
                     values.add(child.getValue());
                  // A single part's value is unwrapped; two parts with the values A and B give the
                  // list [A, B].
                  node.setValue(values.size() == 1 ? values.get(0) : values);
               }
               node.setMatched();
            }

            @Override
            public String toString()
            {
               return "SEQ";
            }
         });
      }
   }

   /** The first alternative that matches. */
   static final class ChoiceBuilder extends ExpressionBuilder
   {
      private final List<ExpressionBuilder> alternatives;

      ChoiceBuilder(ExpressionBuilder... alternatives)
      {
         this.alternatives = Arrays.asList(alternatives);
      }

      @Override
      protected Expression build(GrammarBuildContext context)
      {
         List<Expression> expressions = buildAll(alternatives, context);
         return context.compose(new Expression()
         {
            @Override
            public Syntax getSyntax()
            {
               return new Syntax(expressions.stream().map(e -> e.getSyntax().nested()).collect(Collectors.joining("|")), expressions.size() > 1);
            }

            @Override
            public void visitNamedExpressions(NamedExpressionVisitor visitor)
            {
               visitAll(expressions, visitor);
            }

            @Override
            public void parse(Node node)
            {
               Node.ParseError firstError = null;
               for (Expression expression : expressions)
               {
                  Node child = node.createChildContext(expression);
                  expression.parse(child);
                  node.mergeCompletions(child.getCompletions());
                  // Alternatives that fail add only their completions; semantic errors come only
                  // from the one that matches.
                  if (child.isMatched())
                  {
                     node.mergeSemanticErrors(child.getSemanticErrors());
                     node.addChildNode(child);
                     node.setValueFrom(child, null);
                     node.setMatched();
                     return;
                  }
                  // the error of the first alternative that read words before it failed
                  if (firstError == null && !child.isEmpty() && !child.getChildNodes().isEmpty())
                     firstError = child.getParseError();
               }
               // Otherwise the error is built by setParseErrorUsing from next() on a child context
               // that has no expression.
               if (firstError != null)
               {
                  node.setParseError(firstError);
                  return;
               }
               Node probe = node.createChildContext(null);
               node.setParseErrorUsing(probe.next());
            }

            @Override
            public String toString()
            {
               return "CHOICE";
            }
         });
      }
   }

   /** The part repeated from min times to (max &lt; 0: any number of) max times. */
   static final class RepeatBuilder extends ExpressionBuilder
   {
      private final ExpressionBuilder part;
      private final int min;
      private final int max;

      RepeatBuilder(ExpressionBuilder part, int min, int max)
      {
         this.part = part;
         this.min = min;
         this.max = max;
      }

      @Override
      protected Expression build(GrammarBuildContext context)
      {
         Expression expression = part.build(context);
         return context.compose(new Expression()
         {
            @Override
            public Syntax getSyntax()
            {
               String one = expression.getSyntax().nested();
               // max 1 gives "[x]", min 0 gives "[x ...]", and min 1 or more gives "x [x ...]".
               if (max == 1)
                  return new Syntax("[" + one + "]", false);
               return new Syntax(min == 0 ? "[" + one + " ...]" : one + " [" + one + " ...]", false);
            }

            @Override
            public void visitNamedExpressions(NamedExpressionVisitor visitor)
            {
               expression.visitNamedExpressions(visitor);
            }

            @Override
            public void parse(Node node)
            {
               List<Object> values = new ArrayList<>();
               // A negative max means there is no upper limit.
               while (max < 0 || values.size() < max)
               {
                  Node child = node.createChildContext(expression);
                  expression.parse(child);
                  node.mergeCompletions(child.getCompletions());
                  // A child that matched but is empty also ends the loop and is not counted.
                  if (!child.isMatched() || child.isEmpty())
                  {
                     // Fewer than min repetitions fails with the last child's error; for example,
                     // PLUS with no match at all.
                     if (values.size() < min)
                     {
                        node.setParseError(child.getParseError());
                        return;
                     }
                     break;
                  }
                  // Semantic errors come only from the repetitions that are counted.
                  node.mergeSemanticErrors(child.getSemanticErrors());
                  node.addChildNode(child);
                  values.add(child.getValue());
               }
               // QMARK gives a single value or null; STAR and PLUS give a list, which for STAR may
               // be empty.
               node.setValue(max == 1 ? (values.isEmpty() ? null : values.get(0)) : values);
               node.setMatched();
            }

            @Override
            public String toString()
            {
               return max == 1 ? "QMARK" : min == 0 ? "STAR" : "PLUS";
            }
         });
      }
   }
}
