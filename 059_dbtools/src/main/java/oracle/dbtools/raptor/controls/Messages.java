package oracle.dbtools.raptor.controls;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the shared controls, from the Messages bundle of this package.
 */
public class Messages extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.Messages";
  private static final Messages INSTANCE = new Messages();

  private Messages() {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
