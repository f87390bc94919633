/*
 * Holds the Arabic translations of the message keys, which ResourceBundle returns when the
 * resolved locale's language is ar. ResourceBundle reads only getContents from this class, and any
 * key missing here is served by the DBAdapterBundle base class acting as parent. The texts keep
 * the {0} placeholders and embedded line breaks of the English texts, so DBAdapterBundle.format
 * and multi-line display behave the same in every language.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_ar extends ListResourceBundle {

  /**
   * Must stay public and take no arguments so that ResourceBundle.getBundle can create the class
   * by name.
   */
  public DBAdapterBundle_ar() {
  }

  public Object[][] getContents() 
  {
    return contents;
  }


  /**
   * Keys in the first column must match the base class spelling exactly, because a key that
   * differs silently falls back to the English text.
   */
  static final Object [][] contents = 
  {
    {"ERROR_INVALID_URL", "تم تحديد معلومات اتصال غير صالحة.\n"
				+ "تحقق من صيغة عنوان URL لبرنامج التشغيل المحدد."},
    {"ERROR_MISSING_PASS", "لا يمكن أن تكون كلمة السر خالية أو فارغة."},
    {"ERROR_SID_SERVICE_NAME", "يتطلب إجراء الاتصال وجود معرف مؤمن SID أو اسم خدمة"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION", "إصدار قاعدة بيانات Oracle غير مدعوم"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND", "لم يتم العثور على طبقة برنامج التشغيل. " + "\n" 
                                + "تحقق من موقع برنامج التشغيل"},
    {"ERROR_INVALID_SUBTYPE", "لم يتم التعرف على النوع الفرعي للاتصال {0}."},
    {"SSH_HOST_MISSING", "لم يتم العثور على مضيف بعيد في عنوان url للاتصال."},
    {"SSH_HOST_MULTIPLE", "عنوان url للاتصال يجب أن يشتمل فقط على اسم مضيف واحد لـ SSH."},
    {"SSH_PORT_MISSING", "لم يتم العثور على منفذ بعيد في عنوان url للاتصال."},
    {"SSH_PORT_MULTIPLE", "عنوان url للاتصال يجب أن يشتمل فقط على منفذ واحد لـ SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH غير مدعوم بعنوان url المحدد للاتصال."},
    {"SSH_NOT_SUPPORTED", "SSH غير مدعوم لنوع الاتصال المحدد."},
    {"SSH_INVALID_PORT", "{0} ليس رقم منفذ صالحًا."}
  };
  
  /**
   * DBAdapterBundle.get takes plain key strings, so these constants can be used in place of the
   * base class ones.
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
