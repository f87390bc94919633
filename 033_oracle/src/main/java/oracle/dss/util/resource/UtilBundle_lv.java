/*
 * Holds one locale's translations for a fixed key set as a ListResourceBundle table. getContents
 * returns the table for the superclass to index, and getResourceString looks a key up in a
 * caller-supplied bundle, returning the key itself when there is no bundle or no entry. Many keys
 * in this table map to themselves, so lookups of them return the key text.
 */
package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Messages used by DVT Utility classes
*/
public class UtilBundle_lv extends ListResourceBundle
{
  /**
   * The thousands through trillions keys map to themselves. The quadrillions key "Q" maps to "P",
   * so getResourceString("Q", bundle) returns "P".
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS   = "K";
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS    = "M";
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS    = "B";
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS   = "T";
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS= "Q";

  /**
   * All eight AM and PM keys map to themselves. The four BC spellings share one value, and the
   * four AD spellings share another, so case and periods in the requested form do not change the
   * output.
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
   * Namespaced keys; in this table NULL maps to "Null", with a capital N.
   */
  public static final String UTIL_NO_DATA   = "af_dvt_util.NO_DATA";
  public static final String UTIL_NULL =      "af_dvt_util.NULL";

  /**
   * The keys match Boolean.toString output, and both map to themselves here, so "true" looks up to
   * "true".
   */
  public static final String UTIL_TRUE      = "true";
  public static final String UTIL_FALSE     = "false";

/**
 * Rows are {key, value} pairs. Message values keep both {0} and {1} from their keys so that
 * callers filling the placeholders get consistent text. Values must be Strings for getString to
 * return them without a ClassCastException.
 */
static final Object[][] resources =
{
  {
    "Column {0} exceeds boundary {1}",
    "DVT-2012 Kolonna {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Row {0} exceeds boundary {1}",
    "DVT-2013 Rinda {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Slice {0} exceeds boundary {1}",
    "DVT-2015 Segments {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Layer {0} exceeds boundary {1}",
    "DVT-2016 Sl\u0101nis {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Series {0} exceeds boundary {1}",
    "DVT-2017 S\u0113rija {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Edge {0} exceeds boundary {1}",
    "DVT-2018 \u0160\u0137autne {0} p\u0101rsniedz robe\u017eu {1}."
  },

  {
    "Current DataSource does not support required type: {0}.{1}",
    "DVT-2019 Pa\u0161reiz\u0113jais datu avots neatbalsta oblig\u0101to tipu: {0}.{1}."
  },

  {
    "DTD cannot be found",
    "DVT-2020 Nevar atrast DTD failu."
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
    "P"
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
    "p.m.\u0113."
  },

  {
    BC_UPPERCASE,
    "p.m.\u0113."
  },

  {
    BC_LOWERCASE_PERIODS,
    "p.m.\u0113."
  },

  {
    BC_LOWERCASE,
    "p.m.\u0113."
  },

  {
    AD_UPPERCASE_PERIODS,
    "m.\u0113."
  },

  {
    AD_UPPERCASE,
    "m.\u0113."
  },

  {
    AD_LOWERCASE_PERIODS,
    "m.\u0113."
  },

  {
    AD_LOWERCASE,
    "m.\u0113."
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
    "Nav par\u0101d\u0101mu datu"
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
    // Returns the static table itself; ListResourceBundle builds its lookup map from this table
    // once, on first access.
    return resources;
  }

  /**
   * Static method for getting the resource string.
   */
  public static String getResourceString( String key,
                                          ResourceBundle rBundle )
  {
    // Receives the looked-up value, or the key when lookup fails.
    String strTemp;

    // A null bundle short-circuits to the key, so no lookup or stack trace happens.
    if (rBundle == null )
    {
      return key;
    }

    try
    {
      // Consults this bundle and its parents. A null key throws NullPointerException out of this
      // method.
      strTemp = rBundle.getString(key);      
    }
    catch (MissingResourceException mre)
    {
      // Missing entries are reported on standard error but not rethrown; the key becomes the
      // result, for example "Edge {0} exceeds boundary {1}".
      mre.printStackTrace();
      strTemp = key;
      
    }
    return strTemp;
  }

}
