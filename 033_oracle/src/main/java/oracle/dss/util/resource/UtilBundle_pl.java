/*
 * Gives one locale's strings for a shared key set, stored as a ListResourceBundle contents table.
 * Callers resolve keys through getResourceString, which takes the bundle as a parameter and
 * returns the key itself when the bundle is null or the key is missing. Number-scale keys get
 * localized abbreviations here, while the marker keys map to themselves.
 */
package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Messages used by DVT Utility classes
*/
public class UtilBundle_pl extends ListResourceBundle
{
  /**
   * Scale letters get localized abbreviations in this table; for example, "K" looks up to "tys."
   * and "M" to "mln.".
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS   = "K";
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS    = "M";
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS    = "B";
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS   = "T";
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS= "Q";

  /**
   * All sixteen AM, PM, BC and AD keys map to themselves in this table, so each lookup returns the
   * same text that was passed in.
   */
  public static final String AM_UPPERCASE_PERIODS = "A.M.";
  public static final String AM_UPPERCASE = "AM";
  public static final String AM_LOWERCASE_PERIODS = "a.m.";
  public static final String AM_LOWERCASE = "am";
  public static final String PM_UPPERCASE_PERIODS = "P.M.";
  public static final String PM_UPPERCASE = "PM";
  public static final String PM_LOWERCASE_PERIODS = "p.m.";
  public static final String PM_LOWERCASE = "pm";
  public static final String BC_UPPERCASE_PERIODS = "B.C.";
  public static final String BC_UPPERCASE = "BC";
  public static final String BC_LOWERCASE_PERIODS = "b.c.";
  public static final String BC_LOWERCASE = "bc";
  public static final String AD_UPPERCASE_PERIODS = "A.D.";
  public static final String AD_UPPERCASE = "AD";
  public static final String AD_LOWERCASE_PERIODS = "a.d.";
  public static final String AD_LOWERCASE = "ad";

  /**
   * The no-data key has a localized sentence, and the NULL key maps to "Null".
   */
  public static final String UTIL_NO_DATA   = "af_dvt_util.NO_DATA";
  public static final String UTIL_NULL =      "af_dvt_util.NULL";

  /**
   * These keys equal Boolean.toString output, and here each maps to itself.
   */
  public static final String UTIL_TRUE      = "true";
  public static final String UTIL_FALSE     = "false";

/**
 * Each inner array is {key, value}. Message values keep the key's {0} and {1} placeholders, so any
 * later substitution of arguments works on either text. A repeated key would overwrite the earlier
 * row's value when the map is built.
 */
static final Object[][] resources =
{
  {
    "Column {0} exceeds boundary {1}",
    "DVT-2012 Kolumna {0} przekracza granic\u0119 {1}."
  },

  {
    "Row {0} exceeds boundary {1}",
    "DVT-2013 Wiersz {0} przekracza granic\u0119 {1}."
  },

  {
    "Slice {0} exceeds boundary {1}",
    "DVT-2015 Wycinek {0} przekracza granic\u0119 {1}."
  },

  {
    "Layer {0} exceeds boundary {1}",
    "DVT-2016 Warstwa {0} przekracza granic\u0119 {1}."
  },

  {
    "Series {0} exceeds boundary {1}",
    "DVT-2017 Seria {0} przekracza granic\u0119 {1}."
  },

  {
    "Edge {0} exceeds boundary {1}",
    "DVT-2018 Kraw\u0119d\u017a {0} przekracza granic\u0119 {1}."
  },

  {
    "Current DataSource does not support required type: {0}.{1}",
    "DVT-2019 Bie\u017c\u0105ce \u017ar\u00f3d\u0142o danych nie obs\u0142uguje wymaganego typu: {0}.{1}."
  },

  {
    "DTD cannot be found",
    "DVT-2020 Nie znaleziono pliku DTD."
  },

  {
    BASEVIEWFORMAT_SCALE_THOUSANDS,
    "tys."
  },

  {
    BASEVIEWFORMAT_SCALE_MILLIONS,
    "mln."
  },

  {
    BASEVIEWFORMAT_SCALE_BILLIONS,
    "mld."
  },

  {
    BASEVIEWFORMAT_SCALE_TRILLIONS,
    "bln."
  },

  {
    BASEVIEWFORMAT_SCALE_QUADRILLIONS,
    "bld."
  },

  {
    AM_UPPERCASE_PERIODS,
    AM_UPPERCASE_PERIODS
  },

  {
    AM_UPPERCASE,
    AM_UPPERCASE
  },

  {
    AM_LOWERCASE_PERIODS,
    AM_LOWERCASE_PERIODS
  },

  {
    AM_LOWERCASE,
    AM_LOWERCASE
  },

  {
    PM_UPPERCASE_PERIODS,
    PM_UPPERCASE_PERIODS
  },

  {
    PM_UPPERCASE,
    PM_UPPERCASE
  },

  {
    PM_LOWERCASE_PERIODS,
    PM_LOWERCASE_PERIODS
  },

  {
    PM_LOWERCASE,
    PM_LOWERCASE
  },

  {
    BC_UPPERCASE_PERIODS,
    BC_UPPERCASE_PERIODS
  },

  {
    BC_UPPERCASE,
    BC_UPPERCASE
  },

  {
    BC_LOWERCASE_PERIODS,
    BC_LOWERCASE_PERIODS
  },

  {
    BC_LOWERCASE,
    BC_LOWERCASE
  },

  {
    AD_UPPERCASE_PERIODS,
    AD_UPPERCASE_PERIODS
  },

  {
    AD_UPPERCASE,
    AD_UPPERCASE
  },

  {
    AD_LOWERCASE_PERIODS,
    AD_LOWERCASE_PERIODS
  },

  {
    AD_LOWERCASE,
    AD_LOWERCASE
  },

  {
    UTIL_TRUE,
    UTIL_TRUE
  },

  {
    UTIL_FALSE,
    UTIL_FALSE
  },

  {
    UTIL_NO_DATA,
    "Brak danych do wy\u015bwietlenia"
  },

  {
    UTIL_NULL,
    "Null"
  }
};

  /**
   * Implementation of ListResourceBundle abstract method. Answers the 2D
   * array that maps keys to values.
   *
   * @return the 2D array of keys and values
   */
  @Override
  protected Object[][] getContents()
  {
    // Exposes the static table directly; the superclass indexes it on first lookup and does not
    // reread it afterwards.
    return resources;
  }

  /**
   * Static method for getting the resource string.
   */
  public static String getResourceString( String key,
                                          ResourceBundle rBundle )
  {
    // Set to the bundle's value, or to the key when the entry is missing.
    String strTemp;

    // Without a bundle the key is the answer; a null key is then returned as null.
    if (rBundle == null )
    {
      return key;
    }

    try
    {
      // Searches this bundle and then its parent chain. A null key throws NullPointerException,
      // which is not caught here.
      strTemp = rBundle.getString(key);      
    }
    catch (MissingResourceException mre)
    {
      // Prints the miss on standard error and falls back to the key, so "Slice {0} exceeds
      // boundary {1}" is shown untranslated rather than failing.
      mre.printStackTrace();
      strTemp = key;
      
    }
    return strTemp;
  }

}
