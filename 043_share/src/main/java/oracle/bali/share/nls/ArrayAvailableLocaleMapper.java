package oracle.bali.share.nls;

import java.util.Locale;

import oracle.bali.share.collection.OptimisticHashMap;

/**
 *
 * A <code>LocaleMapper</code> that can find a mapped locale targeting a list
 * of available Java <code>Locales</code>.  This
 * actually doesn't do much, it's just a convenience to let someone create
 * a fixed AvailableLocaleMapper with an array of Java <code>Locales</code>.
 * <p>
 * It assumes that an array is a pretty small, fixed number of locales, so
 * it isn't too concerned about performance in building an internal representation
 * (index, hashmap, whatever) of the available locales.
 *
 * @see BundleAvailableLocaleMapper
 */
public class ArrayAvailableLocaleMapper extends AvailableLocaleMapper
{

  /**
   * Constructs a new ArrayAvailableLocaleMapper with a new array of available locales.
   * <p>
   * (There is no default.  We must resort to US English when we can't find it)
   *
   * @param availableLocales  the array of locales that are available to localize to
   *
   * @pre availableLocales != null
   */
  public ArrayAvailableLocaleMapper( Locale[] availableLocales)
  {
    this( availableLocales, null);
  }

  /**
   * Constructs a new ArrayAvailableLocaleMapper with a new array of available locales.
   * <p>
   * Returns the default parameter, or US English <code>Locale.US</code> when we can't
   * find it.
   *
   * @param availableLocales  the array of locales that are available to localize to
   * @param defalt  the default to return when we can't find it.
   *
   * @pre availableLocales != null
   */
  public ArrayAvailableLocaleMapper( Locale[] availableLocales,
                                     Locale defalt)
  {
    super( defalt);

    if ( availableLocales == null )
    {
      throw new IllegalArgumentException();
    }

    int n = availableLocales.length;
    // Capacity is sized at 1.5 times the locale count; a null element would be stored with a null
    // key.
    _supportedMap = new OptimisticHashMap( (int)(n * 1.5));

    for ( int i = 0; i < n; i++)
    {
      Locale next = availableLocales[i];
      // Each locale maps to itself, so a non-null lookup other than the marker means supported.
      _supportedMap.put( next, next);
    }
  }

  /**
   * Overrides AvailableLocaleMapper's isSupportedLocale() to
   * cache for efficiency.  Once we've found out if the array supports a locale,
   * keep saved the information so we don't have to check again.
   *
   * @see AvailableLocaleMapper#mapLocale(Locale)
   */
  protected boolean isSupportedLocale( Locale locale)
  {
    Object supportedLocale = _supportedMap.get( locale);

    if ( supportedLocale == null)
    {
      // Unknown locales are cached against the marker, so the map grows with every distinct locale
      // queried.
      _supportedMap.put( locale, _NOT_FOUND);
      return false;
    }
    else
    {
      // Identity comparison is used because the marker is a private unique object.
      return ( _NOT_FOUND != supportedLocale);
    }
  }

  // INSTANCE VARIABLES --------------------------

  /* _supportedMap is our cache of what's in the available array.
   * When we're asked for a locale, that pops into the hashmap or
   * the _NOT_FOUND marker so that we don't have to check again.
   */
  private OptimisticHashMap _supportedMap;

  // STATIC VARIABLES ---------------------------

  // Static variable to indicate the locale is not found in the array
  // But it has been checked
  private static final Object _NOT_FOUND = new Object();

  
}
