package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Builds a value of a grammar that is not a fixed word: a variable (one word, its value the word)
 * or a literal (the rest of the command, its value the text as typed).
 */
public final class VarBuilder extends ExpressionBuilder
{
   private final String name;
   private final boolean rest;
   private Optional<String> helpId = Optional.empty();
   private final List<SemanticCompleter> completers = new ArrayList<>();
   private Transformer<String, ?> transformer;

   VarBuilder(String name, boolean rest)
   {
      this.name = Objects.requireNonNull(name);
      this.rest = rest;
   }

   public VarBuilder helpId(String helpId)
   {
      this.helpId = Optional.ofNullable(helpId);
      return this;
   }

   /** The help id is the name. */
   public VarBuilder helpId()
   {
      this.helpId = Optional.of(name);
      return this;
   }

   /** The completers that offer the values (on the console; the grammar offers none). */
   public VarBuilder completer(SemanticCompleter... completers)
   {
      this.completers.addAll(Arrays.asList(completers));
      return this;
   }

   /** The transformer that reads the word as the variable's value. */
   VarBuilder transformer(Transformer<String, ?> transformer)
   {
      this.transformer = transformer;
      return this;
   }

   @Override
   protected Expression build(GrammarBuildContext context)
   {
      Optional<String> varHelpId = helpId;
      Transformer<String, ?> varTransformer = transformer;
      return context.compose(new NamedExpression()
      {
         @Override
         public String getName()
         {
            return name;
         }

         @Override
         public Optional<String> getHelpId()
         {
            return varHelpId;
         }

         @Override
         public Set<String> getSynonyms()
         {
            return Collections.singleton(name.toUpperCase());
         }

         @Override
         public Syntax getSyntax()
         {
            return new Syntax("<" + name.toLowerCase() + ">", false);
         }

         @Override
         public void visitNamedExpressions(NamedExpressionVisitor visitor)
         {
            if (varHelpId.isPresent())
               visitor.accept(this);
         }

         @Override
         public void parse(Node node)
         {
            if (rest)
            {
               // The rest of the command, as typed, from its first word to its last.
               Token first = node.getFirstToken();
               Token last = null;
               while (node.hasMoreTokens())
                  last = node.next();
               node.setValue(first == null ? "" : first.getLine().substring(first.getStart(), last.getEnd()));
               node.setMatched();
               return;
            }
            Token token = node.next();
            if (token == null)
            {
               node.setParseErrorUsing(null);
               return;
            }
            if (varTransformer != null)
            {
               List<String> errors = new ArrayList<>();
               Object value = varTransformer.transform(token.getValue(), new TransformContextImpl(errors::add, null), node.getEnvironment());
               if (!errors.isEmpty())
               {
                  node.setParseError(new Node.ParseError(String.join("\n", errors)));
                  return;
               }
               node.setValue(value);
            }
            else
               node.setValue(token.getValue());
            node.setMatched();
         }

         @Override
         public String toString()
         {
            return rest ? "LITERAL" : "VAR";
         }
      });
   }
}
