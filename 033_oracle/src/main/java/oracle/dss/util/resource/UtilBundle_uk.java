package oracle.dss.util.resource;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * oracle.dss.util.resource.UtilBundle.uk.
 * Client-side resource bundle in Ukrainian for the oracle.dss.util
 */
public class UtilBundle_uk extends ListResourceBundle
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
   * The AM, PM, BC and AD keys all map to themselves in this bundle, so lookups give back the
   * English marker.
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
   * These keys are mapped below as well, so a lookup never falls back to the key text.
   */
  public static final String UTIL_NULL   = "af_dvt_util.NULL";
  /**
   * True and false map to themselves, so they are not translated here.
   */
  public static final String UTIL_TRUE   = "true";
  public static final String UTIL_FALSE  = "false";

  /**
   * Each row pairs a lookup key with its Ukrainian text; ListResourceBundle rejects a null key or
   * value, so every entry needs both.
   */
  static final Object[][] resources =
  {
    { "Column {0} exceeds boundary {1}",
      "DVT-2012. Стовпець {0} виходить за межу {1}." },
    { "Row {0} exceeds boundary {1}",
      "DVT-2013. Рядок {0} виходить за межу {1}." },
    { "Slice {0} exceeds boundary {1}",
      "DVT-2015. Зріз {0} виходить за межу {1}." },
    { "Layer {0} exceeds boundary {1}" ,
      "DVT-2016. Рівень {0} виходить за межу {1}." },
    { "Series {0} exceeds boundary {1}" ,
      "DVT-2017. Ряд {0} виходить за межу {1}." },
    { "Edge {0} exceeds boundary {1}" ,
      "DVT-2018. Границя {0} виходить за межу {1}." },
    { "Current DataSource does not support required type: {0}.{1}",
      "DVT-2019. Поточне джерело даних не підтримує потрібний тип: {0}.{1}." },
    { "DTD cannot be found",
      "DVT-2020. Не вдалося знайти DTD-файл." },

    { BASEVIEWFORMAT_SCALE_THOUSANDS,             "тис."                           },
    { BASEVIEWFORMAT_SCALE_MILLIONS,              "млн"                            },
    { BASEVIEWFORMAT_SCALE_BILLIONS,              "млрд",                          },
    { BASEVIEWFORMAT_SCALE_TRILLIONS,      "трлн"        },
    { BASEVIEWFORMAT_SCALE_QUADRILLIONS,       "квдрлн"         },
    { AM_UPPERCASE_PERIODS, AM_UPPERCASE_PERIODS},
    { AM_UPPERCASE, AM_UPPERCASE},
    { AM_LOWERCASE_PERIODS, AM_LOWERCASE_PERIODS},
    { AM_LOWERCASE, AM_LOWERCASE},
    { PM_UPPERCASE_PERIODS, PM_UPPERCASE_PERIODS},
    { PM_UPPERCASE, PM_UPPERCASE},
    { PM_LOWERCASE_PERIODS, PM_LOWERCASE_PERIODS},
    { PM_LOWERCASE, PM_LOWERCASE},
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

    { UTIL_NO_DATA, "Немає даних для відображення"},
    { UTIL_NULL, "Null"}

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
