package oracle.bali.share.nls;

import java.util.Locale;

/**
 * Maps a requested <code>Locale</code> to the <code>Locale</code> that is
 * to be used for it.
 */
public abstract class LocaleMapper
{
  protected LocaleMapper()
  {
  }

  /**
   * @return the <code>Locale</code> to use for the requested one
   */
  public abstract Locale mapLocale(Locale locale);
}
