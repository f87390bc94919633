/*
 * Translates a fixed key set for one locale through a ListResourceBundle table returned by
 * getContents. getResourceString resolves a key against a caller-given bundle and returns the key
 * itself when the bundle is null or lacks the entry. In this table the scale and marker values
 * often differ from their keys, sometimes colliding with other keys' text.
 */
package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Messages used by DVT Utility classes
*/
public class UtilBundle_sv extends ListResourceBundle
{
  /**
   * The scale keys are remapped: "K" gives "T", "B" gives "Md", "T" gives "B", and "Q" gives "K".
   * A returned value therefore cannot be fed back in as a key without picking up a different
   * scale.
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS   = "K";
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS    = "M";
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS    = "B";
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS   = "T";
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS= "Q";

  /**
   * AM_UPPERCASE_PERIODS gives "FM" and the other three AM keys give "fm"; PM follows the same
   * pattern with "EM" and "em". BC_LOWERCASE alone drops the periods, and AD_UPPERCASE_PERIODS
   * alone is fully uppercase.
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
   * Namespaced keys; NULL maps to lowercase "null" in this table.
   */
  public static final String UTIL_NO_DATA   = "af_dvt_util.NO_DATA";
  public static final String UTIL_NULL =      "af_dvt_util.NULL";

  /**
   * The keys are the Boolean.toString strings, and both get localized words here.
   */
  public static final String UTIL_TRUE      = "true";
  public static final String UTIL_FALSE     = "false";

/**
 * Rows are {key, value}. The message values preserve both placeholders from their keys so that the
 * argument substitution stays aligned.
 */
static final Object[][] resources =
{
  {
    "Column {0} exceeds boundary {1}",
    "DVT-2012 Kolumnen {0} \u00f6verskrider gr\u00e4nsen {1}."
  },

  {
    "Row {0} exceeds boundary {1}",
    "DVT-2013 Raden {0} \u00f6verskrider gr\u00e4nsen {1}."
  },

  {
    "Slice {0} exceeds boundary {1}",
    "DVT-2015 Sektorn {0} \u00f6verskrider gr\u00e4nsen {1}."
  },

  {
    "Layer {0} exceeds boundary {1}",
    "DVT-2016 Skiktet {0} \u00f6verskrider gr\u00e4nsen {1}"
  },

  {
    "Series {0} exceeds boundary {1}",
    "DVT-2017 Serien {0} \u00f6verskrider gr\u00e4nsen {1}."
  },

  {
    "Edge {0} exceeds boundary {1}",
    "DVT-2018 Kanten {0} \u00f6verskrider gr\u00e4nsen {1}."
  },

  {
    "Current DataSource does not support required type: {0}.{1}",
    "DVT-2019 Aktuell DataSource st\u00f6der inte den obligatoriska typen: {0}.{1}."
  },

  {
    "DTD cannot be found",
    "DVT-2020 Hittar inte DTD-filen."
  },

  {
    BASEVIEWFORMAT_SCALE_THOUSANDS,
    "T"
  },

  {
    BASEVIEWFORMAT_SCALE_MILLIONS,
    "M"
  },

  {
    BASEVIEWFORMAT_SCALE_BILLIONS,
    "Md"
  },

  {
    BASEVIEWFORMAT_SCALE_TRILLIONS,
    "B"
  },

  {
    BASEVIEWFORMAT_SCALE_QUADRILLIONS,
    "K"
  },

  {
    AM_UPPERCASE_PERIODS,
    "FM"
  },

  {
    AM_UPPERCASE,
    "fm"
  },

  {
    AM_LOWERCASE_PERIODS,
    "fm"
  },

  {
    AM_LOWERCASE,
    "fm"
  },

  {
    PM_UPPERCASE_PERIODS,
    "EM"
  },

  {
    PM_UPPERCASE,
    "em"
  },

  {
    PM_LOWERCASE_PERIODS,
    "em"
  },

  {
    PM_LOWERCASE,
    "em"
  },

  {
    BC_UPPERCASE_PERIODS,
    "f.Kr."
  },

  {
    BC_UPPERCASE,
    "f.Kr."
  },

  {
    BC_LOWERCASE_PERIODS,
    "f.Kr."
  },

  {
    BC_LOWERCASE,
    "f Kr"
  },

  {
    AD_UPPERCASE_PERIODS,
    "E.KR."
  },

  {
    AD_UPPERCASE,
    "e.Kr."
  },

  {
    AD_LOWERCASE_PERIODS,
    "e.Kr."
  },

  {
    AD_LOWERCASE,
    "e Kr"
  },

  {
    UTIL_TRUE,
    "sant"
  },

  {
    UTIL_FALSE,
    "falskt"
  },

  {
    UTIL_NO_DATA,
    "Inga data att visa"
  },

  {
    UTIL_NULL,
    "null"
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
    // Returns the static array itself, which the superclass reads once to build its lookup map.
    return resources;
  }

  /**
   * Static method for getting the resource string.
   */
  public static String getResourceString( String key,
                                          ResourceBundle rBundle )
  {
    // Holds the bundle's value, or the key on a miss.
    String strTemp;

    // A null bundle returns the key immediately.
    if (rBundle == null )
    {
      return key;
    }

    try
    {
      // Searches this bundle and its parents. A null key throws NullPointerException out of this
      // method.
      strTemp = rBundle.getString(key);      
    }
    catch (MissingResourceException mre)
    {
      // Each miss prints a trace on standard error, then the key text is returned in place of a
      // translation.
      mre.printStackTrace();
      strTemp = key;
      
    }
    return strTemp;
  }

}
