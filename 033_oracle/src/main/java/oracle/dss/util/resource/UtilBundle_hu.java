package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  Contains strings that need to be localized
*/
public class UtilBundle_hu extends ListResourceBundle {
  /**
    Common Base View Format notation for number scale - one thousand
  */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS =         "K";

  /**
    Common Base View Format notation for number scale - one million
  */
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS =         "M";

  /**
    Common Base View Format notation for number scale - one billion
  */
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS =          "B";

  /**
    Common Base View Format notation for number scale - one trillion
  */
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS =         "T";

  /**
    Common Base View Format notation for number scale - one quadrillion
  */
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS =      "Q";


  /**
    Common format notation for Ante Meridien alphabeticals
  */
  public static final String  AM_UPPERCASE_PERIODS =                  "A.M.";
  /**
   * These values double as keys in the contents table. The "periods" keys map to full Hungarian
   * words, and the plain keys map to abbreviations, for example "AM" to "De.".
   */
  public static final String  AM_UPPERCASE =                          "AM";

  public static final String  AM_LOWERCASE_PERIODS =                  "a.m.";
  public static final String  AM_LOWERCASE =                          "am";


  /**
    Common format notation for Post Meridien alphabeticals
  */
  public static final String  PM_UPPERCASE_PERIODS =                  "P.M.";
  public static final String  PM_UPPERCASE =                          "PM";

  public static final String  PM_LOWERCASE_PERIODS =                  "p.m.";
  public static final String  PM_LOWERCASE =                          "pm";



  /**
    Common format notation for Before Christ alphabeticals
  */
  public static final String  BC_UPPERCASE_PERIODS =                  "B.C.";
  public static final String  BC_UPPERCASE =                          "BC";

  public static final String  BC_LOWERCASE_PERIODS =                  "b.c.";
  public static final String  BC_LOWERCASE =                          "bc";



  /**
    Common format notation for Anno Domini alphabeticals
  */
  public static final String  AD_UPPERCASE_PERIODS =                  "A.D.";
  public static final String  AD_UPPERCASE =                          "AD";

  public static final String  AD_LOWERCASE_PERIODS =                  "a.d.";
  public static final String  AD_LOWERCASE =                          "ad";

  
  /**
    A basic message that indicates to the user that there is no data to view.
  */
  public static final String UTIL_NO_DATA = "af_dvt_util.NO_DATA";

  /**
    "null" needs to be localized
  */
  public static final String UTIL_NULL = "af_dvt_util.NULL";

  /**
    "true" needs to be localized
  */
  public static final String UTIL_TRUE = "true";

  /**
    "false" needs to be localized
  */
  public static final String UTIL_FALSE = "false";



  /**
    Contents for this resource bundle.
  */
  static final Object[][] resources =
  {
    { "Column {0} exceeds boundary {1}",
      "DVT-2012 A(z) {0}. oszlop t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Row {0} exceeds boundary {1}",
      "DVT-2013 A(z) {0}. sor t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Slice {0} exceeds boundary {1}",
      "DVT-2015 A(z) {0}. szelet t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Layer {0} exceeds boundary {1}",
      "DVT-2016 A(z) {0}. r\u00E9teg t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Series {0} exceeds boundary {1}",
      "DVT-2017 A(z) {0} adatsor t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Edge {0} exceeds boundary {1}",
      "DVT-2018 A(z) {0}. t\u00fall\u00e9pte a korl\u00e1tot: {1}."
    },
    { "Current DataSource does not support required type: {0}.{1}",
      "DVT-2019 A jelenlegi DataSource nem t\u00E1mogatja a k\u00F6vetkez\u0151 k\u00F6telez\u0151 t\u00EDpust: {0}.{1}"
    },
    { "DTD cannot be found",
      "DVT-2020 A DTD-f\u00E1jl nem tal\u00e1lhat\u00f3."
    },
    //---------------------------------------------------------------------
    // The following string components of the Date/Time localizations
    // DO NOT nominally need to be localized.
    //-------------------------------------------------------------------
    //
//NOTRANS - begin
    { UtilBundle_hu.BASEVIEWFORMAT_SCALE_THOUSANDS,                     "K"},
    { UtilBundle_hu.BASEVIEWFORMAT_SCALE_MILLIONS,                      "M"},
    { UtilBundle_hu.BASEVIEWFORMAT_SCALE_BILLIONS,                      "B"},
    { UtilBundle_hu.BASEVIEWFORMAT_SCALE_TRILLIONS,                     "T"},
    { UtilBundle_hu.BASEVIEWFORMAT_SCALE_QUADRILLIONS,                  "Q"},

    { UtilBundle_hu.AM_UPPERCASE_PERIODS,                               "D\u00E9lel\u0151tt"},
    { UtilBundle_hu.AM_UPPERCASE,                                       "De."},
    { UtilBundle_hu.AM_LOWERCASE_PERIODS,                               "d\u00E9lel\u0151tt"},
    { UtilBundle_hu.AM_LOWERCASE,                                       "de."},

    { UtilBundle_hu.PM_UPPERCASE_PERIODS,                               "D\u00E9lut\u00E1n"},
    { UtilBundle_hu.PM_UPPERCASE,                                       "Du."},
    { UtilBundle_hu.PM_LOWERCASE_PERIODS,                               "d\u00E9lut\u00E1n"},
    { UtilBundle_hu.PM_LOWERCASE,                                       "du."},

    { UtilBundle_hu.BC_UPPERCASE_PERIODS,                               "Id\u0151sz\u00E1m\u00EDt\u00E1sunk el\u0151tt"},
    { UtilBundle_hu.BC_UPPERCASE,                                       "I. e."},
    { UtilBundle_hu.BC_LOWERCASE_PERIODS,                               "id\u0151sz\u00E1m\u00EDt\u00E1sunk el\u0151tt"},
    { UtilBundle_hu.BC_LOWERCASE,                                       "i. e."},

    { UtilBundle_hu.AD_UPPERCASE_PERIODS,                               "Id\u0151sz\u00E1m\u00EDt\u00E1sunk szerint"},
    { UtilBundle_hu.AD_UPPERCASE,                                       "I. sz."},
    { UtilBundle_hu.AD_LOWERCASE_PERIODS,                               "id\u0151sz\u00E1m\u00EDt\u00E1sunk szerint"},
    { UtilBundle_hu.AD_LOWERCASE,                                       "i. sz."},

//NOTRANS - end

    { UtilBundle_hu.UTIL_TRUE,                "igaz"},

    { UtilBundle_hu.UTIL_FALSE,               "hamis"},

    { UtilBundle_hu.UTIL_NO_DATA,             "Nincs megjelen\u00edthet\u0151 adat."},

    { UtilBundle_hu.UTIL_NULL,                "null"},

  };

  /**
    Get the lookup table for this bundle.
  */
  protected Object[][] getContents() {
    // Returns the shared static array without copying, so callers must not modify it.
    return resources;
  }
  
  /**
   * Returns the localized string for the key, or the key itself when there is no bundle or no
   * entry.
   */
  public static String getResourceString(String key, ResourceBundle rBundle)
  {
    // With no bundle, the key is returned unchanged.
    if(rBundle == null)
    { return key; }
    
    // The key is preset as the result, so a failed lookup returns the key.
    String strTemp = key;
    
    try
    {
      // ResourceBundle.getString also searches parent bundles before failing.
      strTemp = rBundle.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key is only logged, and the caller receives the key text.
      e.printStackTrace();  
    }
    
    return strTemp;
    
  }

}
