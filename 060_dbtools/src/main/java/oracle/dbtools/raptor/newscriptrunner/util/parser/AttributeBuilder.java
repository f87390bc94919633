/*
 * Collects what an option or parameter builder is given and freezes it into an AttributeImpl,
 * whose transformer turns a typed word into a value. buildTransformer either converts straight to
 * the data type or runs the given transformers one after the other. Conversion failures are
 * reported to the transform context and yield null instead of throwing. The AttributeImpl
 * constructor reads the builder's fields once, so a builder changed afterwards does not change an
 * attribute already built.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * What the option and parameter builders share: the name, help id, data type, transformers,
 * default value and whether the value is required. Without a transformer the typed text is read as
 * the data type (String, Boolean, Integer, Long, Double, BigDecimal).
 */
abstract class AttributeBuilder<T>
{
   final Id id;
   final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();
   Class<T> dataType;
   final List<Transformer<?, ?>> transformers = new ArrayList<>();
   T defaultValue;
   boolean required;
   final List<SemanticCompleter> completers = new ArrayList<>();

   @SuppressWarnings("unchecked")
   AttributeBuilder(Id id)
   {
      this.id = id;
      // Until a data type is set, the attribute keeps the raw text; the cast is unchecked because
      // T is not known here.
      this.dataType = (Class<T>)String.class;
   }

   void setTransformers(Transformer<?, ?>... more)
   {
      // Appends rather than replaces: two calls chain both groups, in call order.
      transformers.addAll(Arrays.asList(more));
   }

   void addCompleters(SemanticCompleter... more)
   {
      // Completers also accumulate across calls and are copied into the attribute when it is
      // built.
      completers.addAll(Arrays.asList(more));
   }

   /** The transformer that reads the typed text: the given ones one after the other. */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   Transformer<String, T> buildTransformer()
   {
      // With no transformers, conversion goes by dataType alone; for example, Integer with "42"
      // gives 42.
      if (transformers.isEmpty())
         return (rawValue, context, environment) -> (T)convert(rawValue, dataType, context);
      // The chain is copied when the transformer is built, so transformers added to the builder
      // later are not part of it.
      List<Transformer> chain = new ArrayList<>(transformers);
      return (rawValue, context, environment) -> {
         Object value = rawValue;
         for (Transformer transformer : chain)
         {
            // A null value ends the chain, so later transformers never receive null and the result
            // is null.
            if (value == null)
               break;
            value = transformer.transform(value, context, environment);
         }
         // Unchecked: the last transformer's output is taken to be a T.
         return (T)value;
      };
   }

   private static Object convert(String text, Class<?> dataType, oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext context)
   {
      try
      {
         if (dataType == Boolean.class)
         {
            // Locale.ROOT keeps the lower-casing the same under every default locale.
            String lower = text.toLowerCase(Locale.ROOT);
            // matches tests the whole string, so "YES" gives TRUE but "yess" falls through to the
            // error.
            if (lower.matches("true|on|yes|y"))
               return Boolean.TRUE;
            if (lower.matches("false|off|no|n"))
               return Boolean.FALSE;
            // The error goes to the context and null is returned, which also stops any chain this
            // result feeds.
            context.addError("on|off expected");
            return null;
         }
         if (dataType == Integer.class)
            return Integer.valueOf(text);
         if (dataType == Long.class)
            return Long.valueOf(text);
         if (dataType == Double.class)
            return Double.valueOf(text);
         if (dataType == java.math.BigDecimal.class)
            return new java.math.BigDecimal(text);
      }
      catch (NumberFormatException e)
      {
         context.addError("number expected");
         return null;
      }
      // Any other data type, String included, gets the text unchanged.
      return text;
   }

   /** What an option or a parameter holds once built. */
   abstract static class AttributeImpl<T> implements Attribute<T>
   {
      private final Id id;
      private final String name;
      private final Optional<String> helpId;
      private final Synonyms synonyms;
      private final Class<T> dataType;
      private final Transformer<String, T> transformer;
      private final T defaultValue;
      private final boolean required;
      private final List<SemanticCompleter> completers;
      private final String valueSyntax;

      AttributeImpl(AttributeBuilder<T> builder)
      {
         // The name, help id and synonyms all come from the one NameProperties built from the id.
         NamePropertiesBuilder.NameProperties nameProperties = builder.namePropertiesBuilder.build(builder.id, true);
         id = builder.id;
         name = nameProperties.getName();
         helpId = nameProperties.getHelpId();
         synonyms = nameProperties.getSynonyms();
         dataType = builder.dataType;
         // The transformer is built once here and shared by every later use of the attribute.
         transformer = builder.buildTransformer();
         defaultValue = builder.defaultValue;
         required = builder.required;
         completers = List.copyOf(builder.completers);
         String format = null;
         // Each transformer with a non-null format replaces the earlier one, so the last such
         // format wins.
         for (Transformer<?, ?> transformer : builder.transformers)
            if (transformer.getFormat(Locale.getDefault()) != null)
               format = transformer.getFormat(Locale.getDefault());
         // With no format, the data type names the value: Integer gives "<integer>" and String
         // gives "<string>".
         valueSyntax = format != null ? format : "<" + dataType.getSimpleName().toLowerCase(Locale.ROOT) + ">";
      }

      /** How the value is written: the transformers' format, else the data type. */
      String getValueSyntax()
      {
         return valueSyntax;
      }

      public List<SemanticCompleter> getSemanticCompleters()
      {
         return completers;
      }

      @Override
      public Id getId()
      {
         return id;
      }

      @Override
      public String getName()
      {
         return name;
      }

      @Override
      public Optional<String> getHelpId()
      {
         return helpId;
      }

      @Override
      public Synonyms getSynonyms()
      {
         return synonyms;
      }

      @Override
      public Transformer<String, T> getTransformer()
      {
         return transformer;
      }

      @Override
      public Class<T> getDataType()
      {
         return dataType;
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
      public String toString()
      {
         // getSyntax is left to the subclasses, so an option and a parameter print differently.
         return getSyntax().get();
      }
   }
}
