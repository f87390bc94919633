package oracle.dbtools.migrateadvisor.help;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The migrate advisor command's messages (its extension's description and version, the
 * connection error), in the bundle of the same name.
 */
public class Messages extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.migrateadvisor.help.Messages"; //$NON-NLS-1$
  private static final Messages INSTANCE = new Messages();

  private Messages() {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
