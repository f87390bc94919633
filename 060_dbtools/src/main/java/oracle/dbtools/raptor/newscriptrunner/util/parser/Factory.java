package oracle.dbtools.raptor.newscriptrunner.util.parser;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.PrimitiveTransformers;

/**
 * Starts the builders of a command's syntax: its {@link Type}s, {@link Option}s,
 * {@link Parameter}s and {@link Share}s, and the {@link Grammar} of the words that follow them
 * (rules made of words, variables, literals, references, sequences, alternatives and repeats).
 */
public final class Factory
{
   private Factory()
   {
   }

   public static TypeBuilder type(Id id)
   {
      return new TypeBuilder(id);
   }

   /** An option, typed "-name value" (a String unless {@link OptionBuilder#dataType} says). */
   public static <T> OptionBuilder<T> option(Id id)
   {
      return new OptionBuilder<>(id);
   }

   /** A parameter, typed by position (a String unless {@link ParameterBuilder#dataType} says). */
   public static <T> ParameterBuilder<T> parameter(Id id)
   {
      return new ParameterBuilder<>(id);
   }

   /** Options and parameters several types hold. */
   public static ShareBuilder share()
   {
      return new ShareBuilder();
   }

   public static GrammarBuilder<Object> grammar()
   {
      return new GrammarBuilder<>();
   }

   public static RuleBuilder rule(Id id)
   {
      return new RuleBuilder(id);
   }

   /** A fixed word (any case; the abbreviations too); its value is the name. */
   public static WordBuilder word(String name)
   {
      return new WordBuilder(name);
   }

   /** Any one word; its value is the word. */
   public static VarBuilder var(String name)
   {
      return new VarBuilder(name, false);
   }

   /** Any one word, read as the type (see {@link PrimitiveTransformers#get}). */
   public static <T> VarBuilder var(String name, Class<T> dataType)
   {
      return new VarBuilder(name, false).transformer(PrimitiveTransformers.get(dataType));
   }

   /** The rest of the command as typed (maybe nothing); its value is that text. */
   public static VarBuilder literal(String name)
   {
      return new VarBuilder(name, true);
   }

   /** The rule of the id. */
   public static RefBuilder ref(Id ruleId)
   {
      return new RefBuilder(ruleId);
   }

   /** The rule of the id; the transformer makes the value from the rule's matched node. */
   public static <T> RefBuilder ref(Transformer<Node, T> transformer, Id ruleId)
   {
      return new RefBuilder(ruleId, transformer);
   }

   /** Options (referred to by their ids) of which a command may give at most one. */
   public static ChooseOneBuilder chooseOne(RefBuilder... choices)
   {
      return new ChooseOneBuilder(choices);
   }

   /** The parts one after the other; the value is the list of their values (one: its value). */
   public static ExpressionBuilder seq(ExpressionBuilder... parts)
   {
      return new Expressions.SeqBuilder<Object>(null, parts);
   }

   /** The parts one after the other; the transformer makes the value from the parts read. */
   public static <T> ExpressionBuilder seq(NodeTransformer<T> transformer, ExpressionBuilder... parts)
   {
      return new Expressions.SeqBuilder<>(transformer, parts);
   }

   /** The first of the alternatives that matches. */
   public static ExpressionBuilder choice(ExpressionBuilder... alternatives)
   {
      return new Expressions.ChoiceBuilder(alternatives);
   }

   /** The part or nothing. */
   public static ExpressionBuilder qmark(ExpressionBuilder part)
   {
      return new Expressions.RepeatBuilder(part, 0, 1);
   }

   /** The part any number of times; the value is the list of values. */
   public static ExpressionBuilder star(ExpressionBuilder part)
   {
      return new Expressions.RepeatBuilder(part, 0, -1);
   }

   /** The part once or more; the value is the list of values. */
   public static ExpressionBuilder plus(ExpressionBuilder part)
   {
      return new Expressions.RepeatBuilder(part, 1, -1);
   }
}
