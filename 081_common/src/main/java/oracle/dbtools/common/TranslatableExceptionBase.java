package oracle.dbtools.common;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The base of unchecked exceptions whose message can be shown in the reader's language; the
 * exception's own message is the text in the default locale.
 */
public abstract class TranslatableExceptionBase extends RuntimeException implements TranslatableException {

  private static final long serialVersionUID = 1L;

  private final transient Translatable msg;

  protected TranslatableExceptionBase(final Translatable msg) {
    this(msg, null);
  }

  protected TranslatableExceptionBase(final Translatable msg, final Throwable cause) {
    super(msg == null ? null : msg.toString(), cause);
    this.msg = msg;
  }

  @Override
  public Translatable getTranslatableMessage() {
    return msg;
  }

  /**
   * @return the message in the first of the locales it is translated to
   */
  public String getMessage(final Iterable<Locale> localePreference) {
    return msg == null ? getMessage() : msg.toString(localePreference);
  }
}
