package oracle.dbtools.raptor.newscriptrunner.util.transformer.basic;

import java.util.Locale;

/**
 * A value that is one of the strings given (in any case when the enum ignores case; the value is
 * then the string as given).
 */
public class StringEnum extends TypedEnum<String>
{
   private final boolean ignoreCase;

   public StringEnum(final String... items)
   {
      this(false, items);
   }

   public StringEnum(final boolean ignoreCase, final String... items)
   {
      super((rawValue, context, environment) -> rawValue, ignoreCase ? String.CASE_INSENSITIVE_ORDER : null, items);
      this.ignoreCase = ignoreCase;
   }

   /** An item starting with the text typed is offered as a completion. */
   @Override
   protected boolean isPartialMatchFor(final String item, final String rawValue)
   {
      return ignoreCase ? item.toUpperCase(Locale.ROOT).startsWith(rawValue.toUpperCase(Locale.ROOT)) : item.startsWith(rawValue);
   }
}
