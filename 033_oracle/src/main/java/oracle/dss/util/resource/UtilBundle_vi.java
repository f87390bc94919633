package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * oracle.dss.util.resource.UtilBundle.vi.
 * Client-side resource bundle in Vietnamese for the oracle.dss.util
 */
public class UtilBundle_vi extends ListResourceBundle
{
  /**
   * Key for a string indicating  thousand to be used as a viewFormat value
   */
  public static final String BASEVIEWFORMAT_SCALE_THOUSANDS             = "K";

  /**
   * Key for a string indicating  million to be used as a viewFormat value
   */
  public static final String BASEVIEWFORMAT_SCALE_MILLIONS              = "M";

  /**
   * Key for a string indicating  billion to be used as a viewFormat value
   */
  public static final String BASEVIEWFORMAT_SCALE_BILLIONS              = "B";
  /**
   * Key for a string indicating  trillion to be used as a viewFormat value
   */
  public static final String BASEVIEWFORMAT_SCALE_TRILLIONS             = "T";

  /**
   * Key for a string indicating  quadrillion to be used as a viewFormat value
   */
  public static final String BASEVIEWFORMAT_SCALE_QUADRILLIONS          = "Q";

  /**
   * Key for a string showing o'clock time
   */


  public static final String AM_UPPERCASE_PERIODS             = "A.M.";

  /**
   * Key for a string showing o'clock time
   */
  public static final String AM_UPPERCASE             = "AM";

  /**
   * Key for a string showing o'clock time
   */
  public static final String AM_LOWERCASE_PERIODS             = "a.m.";
  /**
   * The AM and PM keys map to SA and CH here, while BC and AD keys map to themselves.
   */
  public static final String AM_LOWERCASE             = "am";

  /**
   * Key for a string showing o'clock time
   */
  public static final String PM_UPPERCASE_PERIODS             = "P.M.";
  public static final String PM_UPPERCASE             = "PM";

  /**
   * Key for a string showing o'clock time
   */
  public static final String PM_LOWERCASE_PERIODS             = "p.m.";
  public static final String PM_LOWERCASE             = "pm";

  /**
   * Era markers are not translated, so each key maps to its own text below.
   */
  public static final String BC_UPPERCASE_PERIODS             = "B.C.";
  public static final String BC_UPPERCASE             = "BC";
  public static final String BC_LOWERCASE_PERIODS             = "b.c.";
  public static final String BC_LOWERCASE             = "bc";
  public static final String AD_UPPERCASE_PERIODS             = "A.D.";
  public static final String AD_UPPERCASE             = "AD";
  public static final String AD_LOWERCASE_PERIODS             = "a.d.";
  public static final String AD_LOWERCASE             = "ad";
  /**
   * Key for a string showing No Data message.
   */
  public static final String UTIL_NO_DATA  = "af_dvt_util.NO_DATA";
  /**
   * The null key maps to a Vietnamese word, while true and false map to themselves.
   */
  public static final String UTIL_NULL   = "af_dvt_util.NULL";
  public static final String UTIL_TRUE   = "true";
  public static final String UTIL_FALSE  = "false";

  /**
   * Each row pairs a lookup key with its Vietnamese text, which is written with Unicode escapes
   * and combining marks.
   */
  static final Object[][] resources =
  {
    { "Column {0} exceeds boundary {1}",
      "DVT-2012 Cô\u0323t {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Row {0} exceeds boundary {1}",
      "DVT-2013 Ha\u0300ng {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Slice {0} exceeds boundary {1}",
      "DVT-2015 La\u0301t că\u0301t {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Layer {0} exceeds boundary {1}" ,
      "DVT-2016 Lơ\u0301p {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Series {0} exceeds boundary {1}" ,
      "DVT-2017 Sê-ri {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Edge {0} exceeds boundary {1}" ,
      "DVT-2018 Ca\u0323nh {0} vươ\u0323t qua\u0301 ranh gi\u01a1\u0301i {1}." },
    { "Current DataSource does not support required type: {0}.{1}",
      "DVT-2019 DataSource hiê\u0323n ta\u0323i không hô\u0303 trơ\u0323 loa\u0323i bă\u0301t buô\u0323c: {0}.{1}." },
    { "DTD cannot be found",
      "Không thê\u0309 ti\u0300m thâ\u0301y tâ\u0323p tin DVT-2020 DTD." },

    { BASEVIEWFORMAT_SCALE_THOUSANDS,             "K"                           },
    { BASEVIEWFORMAT_SCALE_MILLIONS,              "M"                            },
    { BASEVIEWFORMAT_SCALE_BILLIONS,              "B",                          },
    { BASEVIEWFORMAT_SCALE_TRILLIONS,      "T"        },
    { BASEVIEWFORMAT_SCALE_QUADRILLIONS,       "Q"         },
    { AM_UPPERCASE_PERIODS,    "SA"},
    { AM_UPPERCASE,    "SA"},
    { AM_LOWERCASE_PERIODS,    "sa"},
    { AM_LOWERCASE,    "sa"},
    { PM_UPPERCASE_PERIODS,    "CH"},
    { PM_UPPERCASE,    "CH"},
    { PM_LOWERCASE_PERIODS,    "ch"},
    { PM_LOWERCASE,    "ch"},
    { BC_UPPERCASE_PERIODS, BC_UPPERCASE_PERIODS},
    { BC_UPPERCASE, BC_UPPERCASE},
    { BC_LOWERCASE_PERIODS, BC_LOWERCASE_PERIODS},
    { BC_LOWERCASE, BC_LOWERCASE},
    { AD_UPPERCASE_PERIODS, AD_UPPERCASE_PERIODS},
    { AD_UPPERCASE, AD_UPPERCASE},
    { AD_LOWERCASE_PERIODS, AD_LOWERCASE_PERIODS},
    { AD_LOWERCASE, AD_LOWERCASE},

    { UTIL_TRUE, UTIL_TRUE},
    { UTIL_FALSE, UTIL_FALSE},

    { UTIL_NO_DATA, "Không co\u0301 dư\u0303 liê\u0323u đê\u0309 hiê\u0309n thi\u0323"},
    { UTIL_NULL, "rô\u0303ng"}

  };

  /**
   * Hands back the shared static array itself, so entries are fixed once the class loads.
   */
  protected Object[][] getContents()
  {
    return resources;
  }
  
   /**
   * Fetches the resource string using the specified key, 
   * from the specified ResourceBundle.
   * @param key a String representing the desired resource.
   * @param rBundle the resource bundle from which the resource is determined.
   * @return a String representing the resource determined at Runtime.
   */
  public static String getResourceString(String key, ResourceBundle rBundle)
  {
    // With no bundle the key comes back unchanged, so callers still get a displayable string.
    if (rBundle == null)
          return key;
    else
    {
       try
       {
          // Besides a missing key, getString also throws when the key is null or the value is not
          // a String, and those are not caught here.
          String strTemp = rBundle.getString(key);
          return strTemp;
      }
      catch (MissingResourceException e)
      {
          // A missing key is printed and then the key itself is returned, so the exception never
          // reaches the caller.
          e.printStackTrace();
          return key;
       }
    }
  }


}
