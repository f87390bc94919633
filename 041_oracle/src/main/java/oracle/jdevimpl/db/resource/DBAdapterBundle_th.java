/*
 * Supplies the Thai wording of the database adapter's connection and SSH error messages as a
 * ListResourceBundle. Each public constant is a lookup key whose value equals its own name. The
 * contents table pairs every key with its translated message, and getContents hands that table to
 * ListResourceBundle, which builds its key-to-text map from it on the first lookup.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle picks this class by its _th suffix when asked for a Thai locale. Any
 * key missing here falls back to the parent bundle with the same base name.
 */
public class DBAdapterBundle_th extends ListResourceBundle
{

  // message ID's
  public static final String ERROR_INVALID_URL         = "ERROR_INVALID_URL"; 
  public static final String ERROR_MISSING_PASS        = "ERROR_MISSING_PASS";
  public static final String ERROR_SID_SERVICE_NAME    = "ERROR_SID_SERVICE_NAME";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND     = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String ERROR_INVALID_SUBTYPE            = "ERROR_INVALID_SUBTYPE";
  public static final String SSH_HOST_MISSING          = "SSH_HOST_MISSING";
  public static final String SSH_HOST_MULTIPLE         = "SSH_HOST_MULTIPLE";
  public static final String SSH_PORT_MISSING          = "SSH_PORT_MISSING";
  public static final String SSH_PORT_MULTIPLE         = "SSH_PORT_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED      = "SSH_URL_PARSE_FAILED";
  public static final String SSH_NOT_SUPPORTED         = "SSH_NOT_SUPPORTED";
  /**
   * The ERROR_INVALID_SUBTYPE and SSH_INVALID_PORT messages hold a {0} placeholder, which the
   * caller must fill with the offending subtype or port before showing the text.
   */
  public static final String SSH_INVALID_PORT          = "SSH_INVALID_PORT";


  // message contents
  static final Object[][] contents = 
  { 
    { ERROR_INVALID_URL        , "ข้อมูลการเชื่อมต่อที่ระบุไม่ถูกต้อง\nโปรดตรวจสอบรูปแบบ URL ของไดรเวอร์ที่ระบุ" },   
    { ERROR_MISSING_PASS       , "รหัสผ่านต้องไม่เป็นนัลหรือว่างเปล่า" },
    { ERROR_SID_SERVICE_NAME   , "การเชื่อมต่อต้องมี SID หรือชื่อเซอร์วิส" },
    { ERROR_UNSUPPORTED_ORACLE_VERSION, "ไม่รองรับเวอร์ชันฐานข้อมูลของ Oracle" },
    { ERROR_DRIVER_CLASS_NOT_FOUND, 
                              "ไม่พบคลาสของไดรเวอร์ \nตรวจสอบตำแหน่งของไดรเวอร์" },
    { ERROR_INVALID_SUBTYPE    , "ไม่รู้จักประเภทย่อยของการเชื่อมต่อ {0}" },
    { SSH_HOST_MISSING         , "ไม่พบโฮสต์ระยะไกลใน URL การเชื่อมต่อ" },
    { SSH_HOST_MULTIPLE       , "URL การเชื่อมต่อต้องมีชื่อโฮสต์เดียวเท่านั้นสำหรับ SSH" },
    { SSH_PORT_MISSING        , "ไม่พบพอร์ตระยะไกลใน URL การเชื่อมต่อ" },
    { SSH_PORT_MULTIPLE       , "URL การเชื่อมต่อต้องมีพอร์ตเดียวเท่านั้นสำหรับ SSH" },
    { SSH_URL_PARSE_FAILED     , "ไม่รองรับ SSH สำหรับ URL การเชื่อมต่อที่กำหนด" },
    { SSH_NOT_SUPPORTED        , "ไม่รองรับ SSH สำหรับประเภทการเชื่อมต่อที่กำหนด" },
    { SSH_INVALID_PORT        , "{0} ไม่ใช่เลขที่พอร์ตที่ถูกต้อง" }
    
  };


  // locale specific methods
  public Object[][] getContents() 
  { 
    // Returns the static table itself on every call. A null key or value in it would make the
    // first lookup throw NullPointerException.
    return contents;
  } 
}
