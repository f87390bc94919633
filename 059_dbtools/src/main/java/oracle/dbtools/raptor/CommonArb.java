/*
 * Serves the strings and icons of the CommonArb bundle through one instance, built when the class
 * loads from the bundle name and this class's loader.
 */
package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of this package, from its oracle.dbtools.raptor.CommonArb bundle.
 */
public class CommonArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.CommonArb"; //$NON-NLS-1$
  private static final CommonArb INSTANCE = new CommonArb();

  private CommonArb() {
    super(BUNDLE_NAME, CommonArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static javax.swing.Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
}
