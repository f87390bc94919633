package oracle.bali.share.nls;

import java.util.Locale;

import oracle.bali.share.collection.OptimisticHashMap;
import oracle.bali.share.util.ClassLoaderUtils;

/**
 *
 * A <code>LocaleMapper</code> that can find a mapped locale targeting a list
 * of available Java <code>Locales</code>.  When asked
 * for a locale, it determines if the locale is known by loading
 * the bundle class from the fully qualified classname resource bundle package.
 * <p>
 * It assumes that a bundle is a pretty small, fixed number of locales, so
 * it isn't too concerned about performance.  It just remembers what has already
 * been looked up and how, so it doesn't have to recheck.
 *
 * @see AvailableLocaleMapper
 */
public class BundleAvailableLocaleMapper extends AvailableLocaleMapper
{

  /**
   * Constructs a new BundleAvailableLocaleMapper with a resourcebundle basename
   * to test for available locales
   * <p>
   * (There is no default.  We must resort to US English when we can't find it)
   *
   * @param bundleName  the full package name of the bundle
   *
   * @pre bundleName != null
   */
  public BundleAvailableLocaleMapper( String bundleName)
  {
    this( bundleName, null);
  }

  /**
   * Constructs a new BundleAvailableLocaleMapper with a resourcebundle basename
   * to test for available locales.  Returns the default parameter, or US English
   * <code>Locale.US</code> when we can't find it.
   *
   * @param bundleName  the full package name of the bundle
   * @param defalt  the default to return when we can't find it.
   *
   * @pre bundleName != null
   */
  public BundleAvailableLocaleMapper( String bundleName,
                                      Locale defalt)
  {
    super( defalt);

    if ( bundleName == null)
    {
      throw new IllegalArgumentException();
    }

    _bundleName = bundleName;
  }

  /**
   * Overrides AvailableLocaleMapper's isSupportedLocale() to
   * cache for efficiency.  Once we've found out if the bundle name
   * is found for the locale, keep saved the information so we don't
   * have to check again.
   *
   * @see AvailableLocaleMapper#mapLocale(Locale)
   */
  protected boolean isSupportedLocale( Locale locale)
  {
    Object supportedLocale = _supportedMap.get( locale);

    if ( supportedLocale == null)
    {
      try
      {
        // The class name is the base name, '_', then Locale.toString(), e.g. base "Res" and Locale
        // fr_FR gives "Res_fr_FR".
        ClassLoaderUtils.loadClass( _bundleName + '_' + locale);

        supportedLocale = locale;
      }
      catch ( ClassNotFoundException e)
      {
        // Only ClassNotFoundException counts as unsupported; any other error from loading
        // propagates and nothing is cached.
        supportedLocale = _NOT_FOUND;
      }

      _supportedMap.put( locale, supportedLocale);
    }

    // The marker is compared by identity.
    return ( _NOT_FOUND != supportedLocale);
  }

  // INSTANCE VARIABLES --------------------------

  // bundleName is the base name of the resource bundle classes being checked.
  private String _bundleName;

  /* _supportedMap is our cache of which locales have a bundle class.
   * When we're asked for a locale, that pops into the hashmap or
   * the _NOT_FOUND marker so that we don't have to check again.
   */
  private OptimisticHashMap _supportedMap = new OptimisticHashMap(13);

  // STATIC VARIABLES ---------------------------

  // Static variable to indicate this resource bundle doesn't exist.
  private static final Object _NOT_FOUND = new Object();

}
