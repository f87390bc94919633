package oracle.dbtools.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A message named by a key in the resource bundle of a messages class (the bundle's base name is
 * the class's name), with its arguments, translated when it is shown. Where the bundle or the key
 * is missing, the default text is used: formatted with the arguments when it holds placeholders,
 * else followed by them.
 */
public class TranslatableMessage implements Translatable {

  private final Class<?> type;
  private final String key;
  private final String defaultText;
  private final Object[] arguments;

  /**
   * @param key a message named by its key alone, shown as the key
   */
  public TranslatableMessage(final String key) {
    this(null, key, key);
  }

  public TranslatableMessage(final Class<?> type, final String key, final String defaultText,
      final Object... arguments) {
    this.type = type;
    this.key = key;
    this.defaultText = defaultText;
    this.arguments = arguments == null ? new Object[0] : arguments.clone();
  }

  public Class<?> type() {
    return type;
  }

  public String key() {
    return key;
  }

  public Object[] arguments() {
    return arguments.clone();
  }

  /**
   * @param locale the reader's locale
   * @return the message in the locale's language, as far as the bundle has it
   */
  public String toString(final Locale locale) {
    String pattern = null;
    if (type != null && key != null) {
      try {
        pattern = ResourceBundle.getBundle(type.getName(), locale, type.getClassLoader()).getString(key);
      } catch (final MissingResourceException e) {
        pattern = null;
      }
    }
    if (pattern == null) {
      pattern = defaultText == null ? (key == null ? "" : key) : defaultText;
      if (!pattern.contains("{") && arguments.length > 0) {
        final StringBuilder b = new StringBuilder(pattern);
        for (final Object arg : arguments) {
          b.append(arg);
        }
        return b.toString();
      }
    }
    return arguments.length == 0 ? pattern : new MessageFormat(pattern, locale).format(arguments);
  }

  @Override
  public String toString() {
    return toString(Locale.getDefault());
  }

  /**
   * @return the message in the first of the locales (the default locale when none is given)
   */
  @Override
  public String toString(final Iterable<Locale> localePreference) {
    if (localePreference != null) {
      for (final Locale locale : localePreference) {
        if (locale != null) {
          return toString(locale);
        }
      }
    }
    return toString();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof TranslatableMessage)) {
      return false;
    }
    final TranslatableMessage o = (TranslatableMessage) obj;
    return type == o.type && java.util.Objects.equals(key, o.key) && Arrays.equals(arguments, o.arguments);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(type, key, Arrays.hashCode(arguments));
  }
}
