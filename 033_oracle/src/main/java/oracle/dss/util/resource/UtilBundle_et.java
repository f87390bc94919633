package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**

  Contains strings that need to be localized

*/
public class UtilBundle_et extends ListResourceBundle {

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
   * These values double as keys in the contents table. For example, "AM" maps to the Estonian
   * "EL".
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

      "DVT-2012 Veerg {0} \u00fcletab piiri {1}."

    },

    { "Row {0} exceeds boundary {1}",

      "DVT-2013 Rida {0} \u00fcletab piiri {1}."

    },

    { "Slice {0} exceeds boundary {1}",

      "DVT-2015 L\u00f5ik {0} \u00fcletab piiri {1}."

    },

    { "Layer {0} exceeds boundary {1}",

      "DVT-2016 Kiht {0} \u00fcletab piiri {1}."

    },

    { "Series {0} exceeds boundary {1}",

      "DVT-2017 Sari {0} \u00fcletab piiri {1}."

    },

    { "Edge {0} exceeds boundary {1}",

      "DVT-2018 Serv {0} \u00fcletab piiri {1}."

    },

    { "Current DataSource does not support required type: {0}.{1}",

      "DVT-2019 Praegune DataSource ei toeta n\u00f5utavat t\u00fc\u00fcpi: {0}.{1}."

    },
    { "DTD cannot be found",

      "DVT-2020 DTD-faili ei leitud."

    },

    //---------------------------------------------------------------------
    // The following string components of the Date/Time localizations
    // DO NOT nominally need to be localized.
    //-------------------------------------------------------------------
    //

//NOTRANS - begin
    { UtilBundle_et.BASEVIEWFORMAT_SCALE_THOUSANDS,                     "K"},
    { UtilBundle_et.BASEVIEWFORMAT_SCALE_MILLIONS,                      "M"},
    { UtilBundle_et.BASEVIEWFORMAT_SCALE_BILLIONS,                      "B"},
    { UtilBundle_et.BASEVIEWFORMAT_SCALE_TRILLIONS,                     "T"},
    { UtilBundle_et.BASEVIEWFORMAT_SCALE_QUADRILLIONS,                  "Q"},


    { UtilBundle_et.AM_UPPERCASE_PERIODS,                               "E.L."},
    { UtilBundle_et.AM_UPPERCASE,                                       "EL"},

    { UtilBundle_et.AM_LOWERCASE_PERIODS,                               "e.l."},
    { UtilBundle_et.AM_LOWERCASE,                                       "el"},




    { UtilBundle_et.PM_UPPERCASE_PERIODS,                               "P.L."},
    { UtilBundle_et.PM_UPPERCASE,                                       "PL"},

    { UtilBundle_et.PM_LOWERCASE_PERIODS,                               "p.l."},
    { UtilBundle_et.PM_LOWERCASE,                                       "pl"},






    { UtilBundle_et.BC_UPPERCASE_PERIODS,                               "e.Kr."},
    { UtilBundle_et.BC_UPPERCASE,                                       "eKr"},

    { UtilBundle_et.BC_LOWERCASE_PERIODS,                               "e.kr."},
    { UtilBundle_et.BC_LOWERCASE,                                       "ekr"},






    { UtilBundle_et.AD_UPPERCASE_PERIODS,                               "A.D."},
    { UtilBundle_et.AD_UPPERCASE,                                       "AD"},

    { UtilBundle_et.AD_LOWERCASE_PERIODS,                               "a.d."},
    { UtilBundle_et.AD_LOWERCASE,                                       "ad"},

//NOTRANS - end



    { UtilBundle_et.UTIL_TRUE,                "T\u00f5ene"},

    { UtilBundle_et.UTIL_FALSE,               "v\u00e4\u00e4r"},




    { UtilBundle_et.UTIL_NO_DATA,             "Kuvatavaid andmeid pole"},

    { UtilBundle_et.UTIL_NULL,                "t\u00fchiv\u00e4\u00e4rtusega"},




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
    // With no bundle, the key is returned unchanged, so callers always get non-null text for a
    // non-null key.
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
