/*
 * Maps fixed lookup keys to localized strings for one locale: English message patterns with {0}
 * and {1} placeholders, number-scale letters, AM/PM and era markers in four spellings each,
 * boolean words, and two namespaced util keys. The public constants hold the keys. The resources
 * table pairs each key with its value, and getContents hands that table to ListResourceBundle,
 * which builds its lookup map from it on first use. getResourceString is a static helper that
 * reads a key from whatever bundle the caller passes, and falls back to returning the key itself
 * when the bundle or the entry is absent.
 */
package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
*  Messages used by DVT Utility classes
*/
public class UtilBundle_iw extends ListResourceBundle
{
  /**
   * Scale keys are single letters, and in this table each maps to itself, so looking up "M" in
   * this bundle returns "M" unchanged.
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS   = "K";
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS    = "M";
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS    = "B";
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS   = "T";
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS= "Q";

  /**
   * Sixteen keys cover every case and period spelling of the day-half and era markers. Here the
   * two unpunctuated AM keys and the two unpunctuated PM keys map to plain Latin text, while the
   * period forms get localized text. All four BC forms share one value, and so do all four AD
   * forms.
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
   * These two keys are namespaced, unlike the other keys, which reuse their English text or a
   * short token; the NULL entry's value in this table is the plain word null.
   */
  public static final String UTIL_NO_DATA   = "af_dvt_util.NO_DATA";
  public static final String UTIL_NULL =      "af_dvt_util.NULL";

  /**
   * These keys equal the strings Boolean.toString produces, so String.valueOf of a boolean can be
   * used directly as the key.
   */
  public static final String UTIL_TRUE      = "true";
  public static final String UTIL_FALSE     = "false";

  /**
  * List of messages for the utility classes.
  * The first object in each array is the message's "key".
  * The key is what's used to retrieve the value.
  */
  static final Object[][] resources =
  {

    {
      "Column {0} exceeds boundary {1}",
      "DVT-2012 \u05e2\u05de\u05d5\u05d3\u05d4 {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Row {0} exceeds boundary {1}",
      "DVT-2013 \u05e9\u05d5\u05e8\u05d4 {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Slice {0} exceeds boundary {1}",
      "DVT-2015 \u05e4\u05e8\u05d5\u05e1\u05d4 {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Layer {0} exceeds boundary {1}",
      "DVT-2016 \u05e9\u05db\u05d1\u05d4 {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Series {0} exceeds boundary {1}",
      "DVT-2017 \u05e1\u05d3\u05e8\u05d4 {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Edge {0} exceeds boundary {1}",
      "DVT-2018 \u05e7\u05e9\u05ea {0} \u05d7\u05d5\u05e8\u05d2\u05ea \u05de\u05d4\u05ea\u05d7\u05d5\u05dd {1}."
    },

    {
      "Current DataSource does not support required type: {0}.{1}",
      "DVT-2019 \u05de\u05e7\u05d5\u05e8 \u05d4\u05e0\u05ea\u05d5\u05e0\u05d9\u05dd \u05d4\u05e0\u05d5\u05db\u05d7\u05d9 \u05d0\u05d9\u05e0\u05d5 \u05ea\u05d5\u05de\u05da \u05d1\u05e1\u05d5\u05d2 \u05d4\u05e0\u05d3\u05e8\u05e9: {0}.{1}."
    },

    {
      "DTD cannot be found",
      "DVT-2020 \u05dc\u05d0 \u05e0\u05d9\u05ea\u05df \u05dc\u05de\u05e6\u05d5\u05d0 \u05d0\u05ea \u05e7\u05d5\u05d1\u05e5 \u05d4-DTD."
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
      "\u05dc\u05e4\u05e0\u05d4\"\u05e6"
    },

    {
      AM_UPPERCASE,
      "AM"
    },

    {
      AM_LOWERCASE_PERIODS,
      "\u05dc\u05e4\u05e0\u05d4\"\u05e6"
    },

    {
      AM_LOWERCASE,
      "am"
    },

    {
      PM_UPPERCASE_PERIODS,
      "\u05d0\u05d7\u05d4\"\u05e6"
    },

    {
      PM_UPPERCASE,
      "PM"
    },

    {
      PM_LOWERCASE_PERIODS,
      "\u05d0\u05d7\u05d4\"\u05e6"
    },

    {
      PM_LOWERCASE,
      "pm"
    },

    {
      BC_UPPERCASE_PERIODS,
      "\u05dc\u05e4\u05e0\u05d4\"\u05e1"
    },

    {
      BC_UPPERCASE,
      "\u05dc\u05e4\u05e0\u05d4\"\u05e1"
    },

    {
      BC_LOWERCASE_PERIODS,
      "\u05dc\u05e4\u05e0\u05d4\"\u05e1"
    },

    {
      BC_LOWERCASE,
      "\u05dc\u05e4\u05e0\u05d4\"\u05e1"
    },

    {
      AD_UPPERCASE_PERIODS,
      "\u05dc\u05e1\u05e4\u05d9\u05e8\u05d4"
    },

    {
      AD_UPPERCASE,
      "\u05dc\u05e1\u05e4\u05d9\u05e8\u05d4"
    },

    {
      AD_LOWERCASE_PERIODS,
      "\u05dc\u05e1\u05e4\u05d9\u05e8\u05d4"
    },

    {
      AD_LOWERCASE,
      "\u05dc\u05e1\u05e4\u05d9\u05e8\u05d4"
    },

    {
      UTIL_TRUE,
      "\u05d0\u05de\u05ea"
    },

    {
      UTIL_FALSE,
      "\u05e9\u05e7\u05e8"
    },

    {
      UTIL_NO_DATA,
      "\u05d0\u05d9\u05df \u05e0\u05ea\u05d5\u05e0\u05d9\u05dd \u05dc\u05d4\u05e6\u05d2\u05d4"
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
    // Returns the shared static array itself, not a copy. ListResourceBundle reads it once to
    // build its map, so editing an entry after a bundle's first lookup does not change what that
    // loaded bundle returns.
    return resources;
  }

  /**
   * Static method for getting the resource string.
   */
  public static String getResourceString( String key,
                                          ResourceBundle rBundle )
  {
    // Ends up holding either the looked-up text or, on a missing entry, the key itself.
    String strTemp;

    // A null bundle means no localization is available, so the key is used as the display text; a
    // null key with a null bundle therefore yields null.
    if (rBundle == null )
    {
      return key;
    }

    try
    {
      // getString searches this bundle and then its parent chain. It throws NullPointerException
      // for a null key and ClassCastException for a non-String value, and neither is caught here.
      strTemp = rBundle.getString(key);      
    }
    catch (MissingResourceException mre)
    {
      // A trace goes to standard error on every miss, and then the key stands in as the result.
      // For example, "Row {0} exceeds boundary {1}" looked up in a bundle without that entry comes
      // back as that same text with its placeholders intact.
      mre.printStackTrace();
      strTemp = key;
      
    }
    return strTemp;
  }

}
