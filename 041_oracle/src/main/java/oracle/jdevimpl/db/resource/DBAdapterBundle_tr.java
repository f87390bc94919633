/*
 * Holds the Turkish texts for the same connection and SSH error keys, as a ListResourceBundle.
 * Callers ask for a message by one of the public key constants, whose string values equal their
 * names. ListResourceBundle reads the contents pairs through getContents once and answers later
 * getString calls from the map it built. Lines joined by \n in a message display as two lines, as
 * in the invalid URL and driver class messages.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

/**
 * Chosen for a Turkish locale by the _tr suffix under the shared base name. A key left out of
 * contents is looked up in the parent bundle instead.
 */
public class DBAdapterBundle_tr extends ListResourceBundle
{

  // message ID's
  public static final String ERROR_INVALID_URL         = "ERROR_INVALID_URL"; 
  /**
   * These key strings must match, letter for letter, the keys in the other locale classes. A
   * misspelled key would make the lookup miss here and fall back to another language, or fail when
   * no parent has it.
   */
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
  public static final String SSH_INVALID_PORT          = "SSH_INVALID_PORT";


  // message contents
  static final Object[][] contents = 
  { 
    { ERROR_INVALID_URL        , "Geçersiz bağlantı bilgileri belirtildi.\nAşağıdaki sürücü için URL formatını doğrulayın." },   
    { ERROR_MISSING_PASS       , "Parola null veya boş olamaz." },
    { ERROR_SID_SERVICE_NAME   , "Bağlantı için bir SID veya Hizmet Adı gereklidir" },
    { ERROR_UNSUPPORTED_ORACLE_VERSION, "Desteklenmeyen Oracle veritabanı sürümü" },
    { ERROR_DRIVER_CLASS_NOT_FOUND, 
                              "Sürücü sınıfı bulunamadı. \nSürücü konumunu doğrulayın" },
    { ERROR_INVALID_SUBTYPE    , "Bağlantı alt türü {0} tanınmıyor." },
    { SSH_HOST_MISSING         , "Bağlantı url'sinde hiçbir uzak ana bilgisayar bulunamadı." },
    { SSH_HOST_MULTIPLE       , "Bağlantı url'si, SSH için sadece bir ana bilgisayar adı içermelidir." },
    { SSH_PORT_MISSING        , "Bağlantı url'sinde hiçbir uzak bağlantı noktası bulunamadı." },
    { SSH_PORT_MULTIPLE       , "Bağlantı url'si, SSH için sadece bir bağlantı noktası içermelidir." },
    { SSH_URL_PARSE_FAILED     , "SSH, belirtilen bağlantı url'si için desteklenmiyor." },
    { SSH_NOT_SUPPORTED        , "SSH, belirtilen bağlantı türü için desteklenmiyor." },
    { SSH_INVALID_PORT        , "{0} geçerli bir port numarası değil." }
    
  };


  // locale specific methods
  public Object[][] getContents() 
  { 
    // Gives back the same static array each time. The order of the pairs does not affect lookups,
    // because ListResourceBundle finds entries by key.
    return contents;
  } 
}
