/*
 * Supplies one locale's values for a shared key set through ListResourceBundle: getContents
 * exposes the key/value table, and the static getResourceString reads a key from any given bundle.
 * When the bundle is null or lacks the key, getResourceString returns the key instead of failing.
 * The constants define the keys that callers and the table both use.
 */
package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Messages used by DVT Utility classes
*/
public class UtilBundle_lt extends ListResourceBundle
{
  /**
   * Scale letters map to themselves here; for example, the key "B" looks up to "B".
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS   = "K";
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS    = "M";
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS    = "B";
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS   = "T";
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS= "Q";

  /**
   * Only AM_UPPERCASE and PM_UPPERCASE receive localized words. The other fourteen AM, PM, BC and
   * AD keys map to their own text, so a lookup returns the English marker unchanged.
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
   * Namespaced keys with localized values in this table; the NULL key gets a phrase rather than
   * the literal word null.
   */
  public static final String UTIL_NO_DATA   = "af_dvt_util.NO_DATA";
  public static final String UTIL_NULL =      "af_dvt_util.NULL";

  /**
   * The keys are the Boolean.toString strings, and both have localized values in this table.
   */
  public static final String UTIL_TRUE      = "true";
  public static final String UTIL_FALSE     = "false";

/**
 * Each row is {key, value}. Message values keep the key's {0} and {1} placeholders, though at
 * different places in the sentence, so whatever fills the placeholders supplies the same arguments
 * to both. A repeated key would replace the earlier row's value when the lookup map is built.
 */
static final Object[][] resources =
{
  {
    "Column {0} exceeds boundary {1}",
    "DVT-2012 {0} stulpelyje vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Row {0} exceeds boundary {1}",
    "DVT-2013 {0} eilut\u0117je vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Slice {0} exceeds boundary {1}",
    "DVT-2015 {0} i\u0161pjovoje vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Layer {0} exceeds boundary {1}",
    "DVT-2016 {0} sluoksnyje vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Series {0} exceeds boundary {1}",
    "DVT-2017 {0} serijoje vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Edge {0} exceeds boundary {1}",
    "DVT-2018 {0} kra\u0161te vir\u0161ijamas apribojimas ({1})."
  },

  {
    "Current DataSource does not support required type: {0}.{1}",
    "DVT-2019 Dabartiniame DataSource nepalaikomas reikiamas tipas: {0}.{1}."
  },

  {
    "DTD cannot be found",
    "DVT-2020 Nepavyksta rasti DTD failo."
  },

  {
    BASEVIEWFORMAT_SCALE_THOUSANDS,
    BASEVIEWFORMAT_SCALE_THOUSANDS
  },

  {
    BASEVIEWFORMAT_SCALE_MILLIONS,
    BASEVIEWFORMAT_SCALE_MILLIONS
  },

  {
    BASEVIEWFORMAT_SCALE_BILLIONS,
    BASEVIEWFORMAT_SCALE_BILLIONS
  },

  {
    BASEVIEWFORMAT_SCALE_TRILLIONS,
    BASEVIEWFORMAT_SCALE_TRILLIONS
  },

  {
    BASEVIEWFORMAT_SCALE_QUADRILLIONS,
    BASEVIEWFORMAT_SCALE_QUADRILLIONS
  },

  {
    AM_UPPERCASE_PERIODS,
    AM_UPPERCASE_PERIODS
  },

  {
    AM_UPPERCASE,
    "Prie\u0161piet"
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
    "Popiet"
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
    "teisinga"
  },

  {
    UTIL_FALSE,
    "klaidinga"
  },

  {
    UTIL_NO_DATA,
    "N\u0117ra rodytin\u0173 duomen\u0173"
  },

  {
    UTIL_NULL,
    "tu\u0161\u010dia reik\u0161m\u0117"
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
    // Hands over the static array directly; the superclass builds its map from it lazily, once per
    // bundle instance.
    return resources;
  }

  /**
   * Static method for getting the resource string.
   */
  public static String getResourceString( String key,
                                          ResourceBundle rBundle )
  {
    // Result holder: either the bundle's text or the key as a fallback.
    String strTemp;

    // Without a bundle, the key is returned unchanged, so a null key here yields null.
    if (rBundle == null )
    {
      return key;
    }

    try
    {
      // Looks in this bundle and then its parent chain. A null key throws NullPointerException,
      // which is not caught.
      strTemp = rBundle.getString(key);      
    }
    catch (MissingResourceException mre)
    {
      // Every miss prints a trace to standard error and then returns the key, so a missing "DTD
      // cannot be found" entry displays that English text.
      mre.printStackTrace();
      strTemp = key;
      
    }
    return strTemp;
  }

}
