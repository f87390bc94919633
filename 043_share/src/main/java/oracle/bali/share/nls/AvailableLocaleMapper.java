package oracle.bali.share.nls;

import java.util.Locale;

import oracle.bali.share.collection.OptimisticHashMap;

/**
 *
 * Implementation of {@link LocaleMapper} that can find a mapped locale targeting a set
 * of available Java <code>Locales</code>.  You should probably use {@link ArrayAvailableLocaleMapper}
 * or {@link BundleAvailableLocaleMapper} directly to do this for you.
 * <p>
 * A locale such as "fr_FR_MAC" is mapped to "fr_FR", "fr", and then the default locale.
 */
abstract class AvailableLocaleMapper extends LocaleMapper
{

  /**
   *
   * Constructs a new AvailableLocaleMapper
   * <p>
   * Returns the default parameter, or US English <code>Locale.US</code> when we can't
   * find it.
   *
   * @param defalt  the default to return when we can't find it.
   *
   */
  public AvailableLocaleMapper( Locale defalt)
  {
    super();

    if ( defalt == null)
    {
      // A null default is replaced with US English, so mapLocale never returns null.
      defalt = Locale.US; //if someone asks for a null default, they get US
    }

    _defaultLocale = defalt;
  }

  /**
   * Determines the appropriate <code>Locale</code> mapping
   * for a given requested <code>Locale</code>.
   *
   * @param locale the requested <code>Locale</code>
   *
   * @return the given <code>Locale</code> if appropriate, a
   *         similar mapped <code>Locale</code> if necessary, or the default locale
   *         if nothing found
   */
  public Locale mapLocale(Locale locale)
  {
    if ( locale == null)
    {
      // A null request is not cached and maps straight to the default.
      return _defaultLocale;
    }

    // check for a cached mapping
    Locale mappedLocale = (Locale) _localeMap.get( locale);

    if (  mappedLocale == null)
    {
      // no cached value, so map it.

      mappedLocale = locale;

      boolean isSupported = isSupportedLocale( mappedLocale);

      if (!isSupported)
      {
        String variant = mappedLocale.getVariant();

        String language = mappedLocale.getLanguage();

        isSupported = false;

        // check for a derivation of the locale, in the following order:
        //				1) locale w/o the variant, ie. fr_FR before fr_FR_MAC
        //				2) Language Only
        //				3) Default Locale

        // without a variant, the locale w/o the variant was already tried
        if ( variant.length() != 0 )
        {
          mappedLocale = new Locale( language, mappedLocale.getCountry());

          isSupported = isSupportedLocale( mappedLocale);
        }

        if ( !isSupported )
        {
          mappedLocale = new Locale( language, "");

          isSupported = isSupportedLocale( mappedLocale);

          // use the req. default locale (assumed to be supported)

          if ( !isSupported )
          {
            // The default is returned without checking that it is supported.
            mappedLocale = _defaultLocale;
          }

        }

      }

      // The result is cached under the original requested locale, so later calls skip the search.
      _localeMap.put( locale, mappedLocale);
    }

    return mappedLocale;
  }

  /**
   * True if the locale is supported in the inheritance tree.
   * If the locale is supported exactly, then return true.
   */
  protected abstract boolean isSupportedLocale( Locale mappedLocale);
  // INSTANCE VARIABLES --------------------------

  // localeMap caches locale mappings.  If a user asks for a locale that's
  // not supported, we're going to do a lot of checks until we find the closest
  // supported locale.  Stuff it into the map so we don't have to check.
  private OptimisticHashMap _localeMap = new OptimisticHashMap(13);

  // The default locale to use if none of the above locale lookups succeed.
  private Locale      _defaultLocale;
}
