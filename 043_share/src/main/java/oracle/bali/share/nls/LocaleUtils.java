package oracle.bali.share.nls;

import java.awt.Component;
import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleUtils
{
  private LocaleUtils()
  {
  }

  /**
   * Returns the component's locale, or the default locale when there is no
   * component or it has no locale yet (it is not in a window).
   */
  public static Locale getDefaultableLocale(Component component)
  {
    if (component != null)
    {
      try
      {
        Locale locale = component.getLocale();
        if (locale != null)
          return locale;
      }
      catch (java.awt.IllegalComponentStateException e)
      {
        // not in a containment hierarchy with a locale yet
      }
    }

    return Locale.getDefault();
  }
}
