/*
 * Gives the texts of this package's DialogResources bundle by key, either plain or formatted with
 * arguments, through one instance made when the class loads.
 */
package oracle.dbtools.raptor.dialogs;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the shared dialogs, from the DialogResources bundle of this package.
 */
public class DialogResources extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.DialogResources";
  private static final DialogResources INSTANCE = new DialogResources();

  private DialogResources() {
    super(BUNDLE_NAME, DialogResources.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * The arguments are passed as they are to the base class's formatting of the keyed text.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }
}
