package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_ru extends ListResourceBundle {

  /**
   * Hands back the static contents array itself, with no copy. ListResourceBundle only reads it
   * while building its table, and rejects a null key or value with NullPointerException.
   */
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents =
  {
    {
      "ERROR_INVALID_URL",
      "\u0417\u0430\u0434\u0430\u043d\u0430 \u043d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u0430\u044f " +
      "\u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e " +
      "\u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0438.\n" +
      "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u0444\u043e\u0440\u043c\u0430\u0442 " +
      "URL \u0434\u043b\u044f \u0443\u043a\u0430\u0437\u0430\u043d\u043d\u043e\u0433\u043e \u0434\u0440\u0430\u0439\u0432\u0435\u0440\u0430."
    },
    {
      "ERROR_MISSING_PASS",
      "\u041f\u0430\u0440\u043e\u043b\u044c \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0431\u044b\u0442\u044c \u043d\u0435\u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043d\u044b\u043c \u0438\u043b\u0438 \u043f\u0443\u0441\u0442\u044b\u043c."
    },
    {
      "ERROR_SID_SERVICE_NAME",
      "\u0414\u043b\u044f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f SID \u0438\u043b\u0438 \u0438\u043c\u044f \u0441\u043b\u0443\u0436\u0431\u044b"
    },
    {
      "ERROR_UNSUPPORTED_ORACLE_VERSION",
      "\u041d\u0435\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u043c\u0430\u044f " +
      "\u0432\u0435\u0440\u0441\u0438\u044f \u0431\u0430\u0437\u044b \u0434\u0430\u043d\u043d\u044b\u0445 Oracle"
    },
 {
      "ERROR_DRIVER_CLASS_NOT_FOUND",
      "\u041a\u043b\u0430\u0441\u0441 \u0434\u0440\u0430\u0439\u0432\u0435\u0440\u0430 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d. \n" +
      "\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435 " +
      "\u0434\u0440\u0430\u0439\u0432\u0435\u0440\u0430"
    },
{
      "ERROR_INVALID_SUBTYPE",
      "\u041f\u043e\u0434\u0442\u0438\u043f \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f {0} \u043d\u0435 \u0440\u0430\u0441\u043f\u043e\u0437\u043d\u0430\u043d."
    },
    {
      "SSH_HOST_MISSING",
      "\u0412 URL-\u0430\u0434\u0440\u0435\u0441\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0443\u0434\u0430\u043b\u0435\u043d\u043d\u044b\u0439 \u0445\u043e\u0441\u0442."
    },
        {
      "SSH_HOST_MULTIPLE",
      "URL-\u0430\u0434\u0440\u0435\u0441 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u044c\u0020\u0442\u043e\u043b\u044c\u043a\u043e\u0020\u043e\u0434\u043d\u043e\u0020\u0438\u043c\u044f\u0020\u0445\u043e\u0441\u0442\u0430\u0020\u0434\u043b\u044f\u0020SSH."
    },
    {
      "SSH_PORT_MISSING",
      "\u0412 URL-\u0430\u0434\u0440\u0435\u0441\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0443\u0434\u0430\u043b\u0435\u043d\u043d\u044b\u0439 \u043f\u043e\u0440\u0442."
    },
           {
      "SSH_PORT_MULTIPLE",
      "URL-\u0430\u0434\u0440\u0435\u0441 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0434\u043e\u043b\u0436\u0435\u043d \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u044c\u0020\u0442\u043e\u043b\u044c\u043a\u043e\u0020\u043e\u0434\u0438\u043d\u0020\u043f\u043e\u0440\u0442\u0020\u0434\u043b\u044f\u0020SSH."
    },
       {
      "SSH_URL_PARSE_FAILED",
      "\u0412 \u0434\u0430\u043d\u043d\u043e\u043c\u0020URL\u002d\u0430\u0434\u0440\u0435\u0441\u0435\u0020\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f\u0020\u043d\u0435\u0020\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f\u0020SSH."
    },
     {
      "SSH_NOT_SUPPORTED",
      "\u0414\u043b\u044f\u0020\u0434\u0430\u043d\u043d\u043e\u0433\u043e\u0020\u0442\u0438\u043f\u0430\u0020\u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f\u0020\u043d\u0435\u0020\u043f\u043e\u0434\u0434\u0435\u0440\u0436\u0438\u0432\u0430\u0435\u0442\u0441\u044f\u0020SSH."
    },
         {
      "SSH_INVALID_PORT",
      "{0} \u043d\u0435 \u044f\u0432\u043b\u044f\u0435\u0442\u0441\u044f\u0020\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u043c\u0020\u043d\u043e\u043c\u0435\u0440\u043e\u043c\u0020\u043f\u043e\u0440\u0442\u0430."
    }
  };

  /**
   * Key names as constants whose values equal their names, matching the row keys in contents.
   * Because they are compile-time constants, calling classes embed their values when compiled.
   */
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
