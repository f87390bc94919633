package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  Contains strings that need to be localized
*/
public class UtilBundle_hr extends ListResourceBundle {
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
   * These values double as keys in the contents table. Here they map to identical text, for
   * example "AM" to "AM".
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
      "DVT-2012 Stupac {0} prekora\u010duje granicu {1}."
    },
    { "Row {0} exceeds boundary {1}",
      "DVT-2013 Redak {0} prekora\u010duje granicu {1}."
    },
    { "Slice {0} exceeds boundary {1}",
      "DVT-2015 Odsje\u010dak {0} prekora\u010duje granicu {1}."
    },
    { "Layer {0} exceeds boundary {1}",
      "DVT-2016 Sloj {0} prekora\u010duje granicu {1}."
    },
    { "Series {0} exceeds boundary {1}",
      "DVT-2017 Serija {0} prekora\u010duje granicu {1}."
    },
    { "Edge {0} exceeds boundary {1}",
      "DVT-2018 Rub {0} prekora\u010duje granicu {1}."
    },
    { "Current DataSource does not support required type: {0}.{1}",
      "DVT-2019 Trenutni izvor podataka ne podr\u017eava potrebnu vrstu: {0}.{1}."
    },
    { "DTD cannot be found",
      "DVT-2020 DTD datoteka nije prona\u0111ena."
    },
    //---------------------------------------------------------------------
    // The following string components of the Date/Time localizations
    // DO NOT nominally need to be localized.
    //-------------------------------------------------------------------
    //
//NOTRANS - begin
    { UtilBundle_hr.BASEVIEWFORMAT_SCALE_THOUSANDS,                     "K"},
    { UtilBundle_hr.BASEVIEWFORMAT_SCALE_MILLIONS,                      "M"},
    { UtilBundle_hr.BASEVIEWFORMAT_SCALE_BILLIONS,                      "B"},
    { UtilBundle_hr.BASEVIEWFORMAT_SCALE_TRILLIONS,                     "T"},
    { UtilBundle_hr.BASEVIEWFORMAT_SCALE_QUADRILLIONS,                  "Q"},

    { UtilBundle_hr.AM_UPPERCASE_PERIODS,                               "A.M."},
    { UtilBundle_hr.AM_UPPERCASE,                                       "AM"},
    { UtilBundle_hr.AM_LOWERCASE_PERIODS,                               "a.m."},
    { UtilBundle_hr.AM_LOWERCASE,                                       "am"},

    { UtilBundle_hr.PM_UPPERCASE_PERIODS,                               "P.M."},
    { UtilBundle_hr.PM_UPPERCASE,                                       "PM"},
    { UtilBundle_hr.PM_LOWERCASE_PERIODS,                               "p.m."},
    { UtilBundle_hr.PM_LOWERCASE,                                       "pm"},

    { UtilBundle_hr.BC_UPPERCASE_PERIODS,                               "B.C."},
    { UtilBundle_hr.BC_UPPERCASE,                                       "BC"},
    { UtilBundle_hr.BC_LOWERCASE_PERIODS,                               "b.c."},
    { UtilBundle_hr.BC_LOWERCASE,                                       "bc"},

    { UtilBundle_hr.AD_UPPERCASE_PERIODS,                               "A.D."},
    { UtilBundle_hr.AD_UPPERCASE,                                       "AD"},
    { UtilBundle_hr.AD_LOWERCASE_PERIODS,                               "a.d."},
    { UtilBundle_hr.AD_LOWERCASE,                                       "ad"},

//NOTRANS - end

    { UtilBundle_hr.UTIL_TRUE,                "true"},

    { UtilBundle_hr.UTIL_FALSE,               "false"},

    { UtilBundle_hr.UTIL_NO_DATA,             "Nema podataka za prikaz"},

    { UtilBundle_hr.UTIL_NULL,                "null"},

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
