/*
 * Collects rule builders and the grammar's settings, then build() turns each builder into a Rule
 * within one shared GrammarBuildContext. References are resolved only after every rule is
 * registered. The first rule becomes the start of the returned grammar. Its parse runs that rule's
 * expression from the first token and succeeds only when the match uses up every token.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Builds the {@link Grammar} that reads the words following a command's options and parameters.
 * The first rule added is where reading starts.
 */
public final class GrammarBuilder<T>
{
   private final List<RuleBuilder> rules = new ArrayList<>();
   private Class<T> dataType;
   private T defaultValue;
   private boolean required;

   @SuppressWarnings("unchecked")
   GrammarBuilder()
   {
      // Object stays the data type until dataType(Class) is called.
      dataType = (Class<T>)Object.class;
   }

   @SuppressWarnings("unchecked")
   public <X> GrammarBuilder<X> dataType(Class<X> dataType)
   {
      // This is the same builder under a new type parameter, so any defaultValue set earlier is
      // kept without a type check.
      GrammarBuilder<X> builder = (GrammarBuilder<X>)this;
      builder.dataType = dataType;
      return builder;
   }

   public GrammarBuilder<T> defaultValue(T defaultValue)
   {
      this.defaultValue = defaultValue;
      return this;
   }

   public GrammarBuilder<T> required()
   {
      this.required = true;
      return this;
   }

   public GrammarBuilder<T> add(RuleBuilder rule)
   {
      rules.add(rule);
      return this;
   }

   public Grammar<T> build()
   {
      // An empty list would leave no start rule for built.get(0) below.
      if (rules.isEmpty())
         throw new IllegalArgumentException("grammar without rules");
      GrammarBuildContext context = new GrammarBuildContext();
      List<Rule> built = new ArrayList<>();
      for (RuleBuilder rule : rules)
      {
         Rule r = rule.build(context);
         // A duplicate rule id throws here, before any reference is resolved.
         context.addRule(r);
         built.add(r);
      }
      // This runs after the loop, so a rule can refer to a rule added after it; an id with no rule
      // throws here.
      context.resolve();
      return new GrammarImpl<>(built.get(0), dataType, defaultValue, required);
   }

   private static final class GrammarImpl<T> implements Grammar<T>
   {
      private final Rule start;
      private final Class<T> dataType;
      private final T defaultValue;
      private final boolean required;

      GrammarImpl(Rule start, Class<T> dataType, T defaultValue, boolean required)
      {
         this.start = start;
         this.dataType = dataType;
         this.defaultValue = defaultValue;
         this.required = required;
      }

      @Override
      public Node parse(List<Token> tokens, Environment environment)
      {
         // With no tokens the command counts as ending in white space.
         boolean trailingWhiteSpace = true;
         if (!tokens.isEmpty())
         {
            Token last = tokens.get(tokens.size() - 1);
            String line = last.getLine();
            // This checks the character at the last token's end offset in its line; for example,
            // in a line of length 7 whose last token ends at 6, it is true when index 6 is white
            // space, and false when the end is 7.
            trailingWhiteSpace = line != null && line.length() > last.getEnd() && Character.isWhitespace(line.charAt(last.getEnd()));
         }
         Expression expression = start.getExpression();
         Node root = new Node(tokens, 0, trailingWhiteSpace, environment, expression);
         Node child = root.createChildContext(expression);
         expression.parse(child);
         if (child.isMatched() && !child.hasMoreTokens())
         {
            root.addChildNode(child);
            root.setMatched();
         }
         else if (child.isMatched())
         {
            // The child matched but left words over; a fresh context at the child's position
            // yields the first unread token, which is non-null because hasMoreTokens() was true.
            Node rest = child.createChildContext(null);
            Token token = rest.next();
            root.setParseError(new Node.ParseError("unexpected \"" + token.getRawValue() + "\" at " + token.getStart()));
         }
         else
         {
            root.setParseError(child.getParseError());
         }
         // Completions and semantic errors are copied on success and on failure alike, so help and
         // completion still work for unfinished input.
         root.mergeCompletions(child.getCompletions());
         root.mergeSemanticErrors(child.getSemanticErrors());
         return root;
      }

      @Override
      public T getDefaultValue()
      {
         return defaultValue;
      }

      @Override
      public boolean isRequired()
      {
         return required;
      }

      @Override
      public Class<T> getDataType()
      {
         return dataType;
      }

      @Override
      public java.util.Optional<Syntax> getSyntax()
      {
         return java.util.Optional.of(start.getExpression().getSyntax());
      }
   }
}
