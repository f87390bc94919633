/*
 * Maps a wrapper or string class to a transformer. Strings pass through unchanged, and each other
 * listed type is parsed from the trimmed text. A parse failure is reported to the context as a
 * localized message and yields null, which ends a chained transformer.
 */
package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.function.Function;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * The transformers that read text as a number, a boolean or a string.
 */
public final class PrimitiveTransformers
{
   private PrimitiveTransformers()
   {
   }

   /** The transformer for the type (Integer, Long, Short, Byte, Double, Float, BigDecimal, BigInteger, Boolean, String). */
   @SuppressWarnings("unchecked")
   public static <T> Transformer<String, T> get(Class<T> type)
   {
      // A string needs no reading, so the text is returned as given, not trimmed.
      if (type == String.class)
         return (rawValue, context, environment) -> (T)rawValue;
      Function<String, Object> reader;
      if (type == Integer.class)
         reader = Integer::valueOf;
      else if (type == Long.class)
         reader = Long::valueOf;
      else if (type == Short.class)
         reader = Short::valueOf;
      else if (type == Byte.class)
         reader = Byte::valueOf;
      else if (type == Double.class)
         reader = Double::valueOf;
      else if (type == Float.class)
         reader = Float::valueOf;
      else if (type == BigDecimal.class)
         reader = BigDecimal::new;
      else if (type == BigInteger.class)
         reader = BigInteger::new;
      else if (type == Boolean.class)
         reader = text -> {
            String lower = text.toLowerCase(Locale.ROOT);
            // On, yes and y count as true, and off, no and n as false, whatever their case; for
            // example "YES" lowers to "yes" and gives TRUE.
            if (lower.matches("true|on|yes|y"))
               return Boolean.TRUE;
            if (lower.matches("false|off|no|n"))
               return Boolean.FALSE;
            // Any other word throws NumberFormatException so the shared catch below reports it
            // like a bad number.
            throw new NumberFormatException(text);
         };
      else
         throw new IllegalArgumentException("no transformer for " + type.getName());
      // An effectively final copy that the lambda can capture.
      Function<String, Object> read = reader;
      return (rawValue, context, environment) -> {
         try
         {
            return (T)read.apply(rawValue.trim());
         }
         catch (NumberFormatException e)
         {
            // The message's arguments are the text as typed (untrimmed) and the type's simple
            // name, such as Integer.
            context.addError(MessageFormat.format(Messages.getString(Messages.Key.NOT_A_VALUE_OF_TYPE, environment.getLocale()), rawValue, type.getSimpleName()));
            return null;
         }
      };
   }
}
