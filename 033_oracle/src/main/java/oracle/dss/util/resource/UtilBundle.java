package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**

  Contains strings that need to be localized

*/
public class UtilBundle extends ListResourceBundle {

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
   * Each constant value is also the lookup key in the contents table below. Changing a value
   * orphans its entry.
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
      "Column {0} exceeds boundary {1}"
    },
    { "Row {0} exceeds boundary {1}",
      "Row {0} exceeds boundary {1}"
    },
    { "Slice {0} exceeds boundary {1}",
      "Slice {0} exceeds boundary {1}"
    },
    { "Layer {0} exceeds boundary {1}",
      "Layer {0} exceeds boundary {1}"
    },
    { "Series {0} exceeds boundary {1}",
      "Series {0} exceeds boundary {1}"
    },
    { "Edge {0} exceeds boundary {1}",
      "Edge {0} exceeds boundary {1}"
    },
    { "Current DataSource does not support required type: {0}.{1}",
      "Current DataSource does not support required type: {0}.{1}"
    },
    { "DTD cannot be found",
      "DTD cannot be found"
    },
//NOTRANS - begin
    { UtilBundle.BASEVIEWFORMAT_SCALE_THOUSANDS,                     "K"},
    { UtilBundle.BASEVIEWFORMAT_SCALE_MILLIONS,                      "M"},
    { UtilBundle.BASEVIEWFORMAT_SCALE_BILLIONS,                      "B"},
    { UtilBundle.BASEVIEWFORMAT_SCALE_TRILLIONS,                     "T"},
    { UtilBundle.BASEVIEWFORMAT_SCALE_QUADRILLIONS,                  "Q"},
    { UtilBundle.AM_UPPERCASE_PERIODS, "A.M."},
    { UtilBundle.AM_UPPERCASE, "AM"},
    { UtilBundle.AM_LOWERCASE_PERIODS, "a.m."},
    { UtilBundle.AM_LOWERCASE, "am"},
    { UtilBundle.PM_UPPERCASE_PERIODS, "P.M."},
    { UtilBundle.PM_UPPERCASE, "PM"},
    { UtilBundle.PM_LOWERCASE_PERIODS, "p.m."},
    { UtilBundle.PM_LOWERCASE, "pm"},
    { UtilBundle.BC_UPPERCASE_PERIODS, "B.C."},
    { UtilBundle.BC_UPPERCASE, "BC"},
    { UtilBundle.BC_LOWERCASE_PERIODS, "b.c."},
    { UtilBundle.BC_LOWERCASE, "bc"},
    { UtilBundle.AD_UPPERCASE_PERIODS, "A.D."},
    { UtilBundle.AD_UPPERCASE, "AD"},
    { UtilBundle.AD_LOWERCASE_PERIODS, "a.d."},
    { UtilBundle.AD_LOWERCASE, "ad"},
//NOTRANS - end
    { UtilBundle.UTIL_TRUE,                "True"},
    { UtilBundle.UTIL_FALSE,               "False"},
    { UtilBundle.UTIL_NO_DATA,             "No data to display"},
    { UtilBundle.UTIL_NULL,                "Null"},
};

  /**

    Get the lookup table for this bundle.

  */

  protected Object[][] getContents() {

    // Returns the shared static array without copying, so callers must not modify it.
    return resources;

  }

  /**
   * Looks up a localized string but never throws for a missing entry. The key itself is the
   * fallback.
   */
  public static String getResourceString(String key, ResourceBundle rBundle)
  {
    // With no bundle, the key is returned unchanged. For UTIL_TRUE this yields "true".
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
