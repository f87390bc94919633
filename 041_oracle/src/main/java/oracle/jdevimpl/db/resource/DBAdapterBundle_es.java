/*
 * Supplies Spanish text for the same thirteen error keys, which ResourceBundle.getBundle picks by
 * the _es suffix. The lookup table and the key constants below have to stay in step, because the
 * constants are only names for the keys and hold no message text.
 */
package oracle.jdevimpl.db.resource;

import java.util.ListResourceBundle;

public class DBAdapterBundle_es extends ListResourceBundle
{
  /**
   * The same array object is returned on every call. ListResourceBundle reads it once, when it
   * builds its lookup map.
   */
  public Object[][] getContents()
  {
    return contents;
  }
  /**
   * ERROR_INVALID_SUBTYPE and SSH_INVALID_PORT carry a {0} slot that is filled with the offending
   * subtype or port when formatted. Both trailing commas, after the last row and after the blank
   * line, are legal and leave the row count at thirteen.
   */
  static final Object[][] contents =
  {
    {"ERROR_INVALID_URL", "Se ha especificado información de conexión no válida.\n" +
          "Verifique el formato de dirección URL para el controlador especificado."},
    {"ERROR_MISSING_PASS", "La contraseña no puede estar ser nula ni estar vacía."},
    {"ERROR_SID_SERVICE_NAME","La conexión necesita un SID o nombre de servicio"},
    {"ERROR_UNSUPPORTED_ORACLE_VERSION",
                       "Versión de Oracle Database No Soportada"},
    {"ERROR_DRIVER_CLASS_NOT_FOUND","No se ha encontrado la clase de controlador. \n" +
          "Verifique la ubicación del controlador"},
    {"ERROR_INVALID_SUBTYPE", "No se ha reconocido el subtipo de conexión {0}."},
    {"SSH_HOST_MISSING", "No se ha encontrado ningún host remoto en la URL de conexión."},
    {"SSH_HOST_MULTIPLE", "Una URL de conexión solo debe contener un nombre de host para SSH."},
    {"SSH_PORT_MISSING", "No se ha encontrado ningún puerto remoto en la URL de conexión."},
    {"SSH_PORT_MULTIPLE", "Una URL de conexión solo debe contener un puerto para SSH."},
    {"SSH_URL_PARSE_FAILED", "SSH no está soportado para la URL de conexión proporcionada."},
    {"SSH_NOT_SUPPORTED", "SSH no está soportado para el tipo de conexión proporcionado."},
    {"SSH_INVALID_PORT", "{0} no es un número de puerto válido."},

  };
  
  /**
   * These constants repeat the key strings, so a renamed key has to change both here and in
   * contents, or lookups through the constant fail with MissingResourceException.
   */
  public final static String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public final static String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";
  public final static String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public final static String ERROR_UNSUPPORTED_ORACLE_VERSION = "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public final static String ERROR_DRIVER_CLASS_NOT_FOUND = "ERROR_DRIVER_CLASS_NOT_FOUND";
  public final static String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public final static String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public final static String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public final static String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public final static String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public final static String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public final static String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public final static String SSH_INVALID_PORT = "SSH_INVALID_PORT";
}
