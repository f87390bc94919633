/*
 * Resolves connection texts by key through one shared instance over this package's
 * ConnectionMessages bundle, loaded with this class's own class loader.
 */
package oracle.dbtools.raptor.utils;

/**
 * Texts about connections, from the ConnectionMessages bundle of this package.
 */
public class ConnectionMessages extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.ConnectionMessages";
  private static final ConnectionMessages INSTANCE = new ConnectionMessages();

  private ConnectionMessages() {
    super(BUNDLE_NAME, ConnectionMessages.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Same lookup as getString, under a shorter name.
   */
  public static String get(String key) {
    return getString(key);
  }
}
