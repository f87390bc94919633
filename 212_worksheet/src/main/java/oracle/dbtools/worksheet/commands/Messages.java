/*
 * Supplies the localized texts of the commands package. A single instance, made when the class
 * loads, reads this bundle through this class's loader, and getString looks keys up there.
 */
package oracle.dbtools.worksheet.commands;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of this package, from its oracle.dbtools.worksheet.commands.Messages bundle.
 */
public class Messages extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.worksheet.commands.Messages"; //$NON-NLS-1$
  private static final Messages INSTANCE = new Messages();

  private Messages() {
    super(BUNDLE_NAME, Messages.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
