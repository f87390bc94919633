/*
 * Exposes one shared MessagesBase instance, built for a fixed bundle name, through static methods
 * that each forward a key to the matching instance method for strings, formatted text, images,
 * icons, integers or the whole ResourceBundle.
 */
package oracle.jdevimpl.db.resource;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A very simple Bundle class. It is responsible for delivering
 * the messages, images and icons of this resource bundle.
 */
public class DBAdapterBundle extends MessagesBase {

  /**
   * Created once during class initialization; every static accessor below delegates to this
   * instance.
   */
  private static final DBAdapterBundle INSTANCE = new DBAdapterBundle();

  /**
   * Each key constant's value is the same text as its name, so callers can pass these instead of
   * literal strings.
   */
  public static final String ERROR_NO_ENCRYPTION = "ERROR_NO_ENCRYPTION";
  public static final String ERROR_INVALID_SUBTYPE = "ERROR_INVALID_SUBTYPE";
  public static final String SSH_NOT_SUPPORTED = "SSH_NOT_SUPPORTED";
  public static final String ERROR_SID_SERVICE_NAME = "ERROR_SID_SERVICE_NAME";
  public static final String SSH_PORT_MISSING = "SSH_PORT_MISSING";
  public static final String SSH_INVALID_PORT = "SSH_INVALID_PORT";
  public static final String SSH_PORT_MULTIPLE = "SSH_PORT_MULTIPLE";
  public static final String ERROR_DRIVER_CLASS_NOT_FOUND =
    "ERROR_DRIVER_CLASS_NOT_FOUND";
  public static final String SSH_HOST_MISSING = "SSH_HOST_MISSING";
  public static final String ERROR_UNSUPPORTED_ORACLE_VERSION =
    "ERROR_UNSUPPORTED_ORACLE_VERSION";
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String SSH_HOST_MULTIPLE = "SSH_HOST_MULTIPLE";
  public static final String SSH_URL_PARSE_FAILED = "SSH_URL_PARSE_FAILED";
  public static final String ERROR_MISSING_PASS = "ERROR_MISSING_PASS";

  /**
   * Equals this class's own fully qualified name and is passed, with this class's loader, to the
   * superclass.
   */
  private static final String BUNDLE_NAME =
    "oracle.jdevimpl.db.resource.DBAdapterBundle";

  private DBAdapterBundle() {
    super(BUNDLE_NAME, DBAdapterBundle.class.getClassLoader());
  }

  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  public static String getString(final String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Alias that returns exactly what getString returns for the same key.
   */
  public static String get(final String key) {
    return getString(key);
  }

  public static Image getImage(final String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * The varargs arrive as one array, which is empty when no params are given.
   */
  public static String format(final String key, final Object... params) {
    return INSTANCE.formatImpl(key, params);
  }

  public static Icon getIcon(final String key) {
    return INSTANCE.getIconImpl(key);
  }

  public static Integer getInteger(final String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
