package oracle.dbtools.raptor.explorer.dt.dialog;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the connection dialog that its connection type panels show, from the
 * ConnectionDialogArb bundle of this package.
 */
public class ConnectionDialogArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb";
  private static final ConnectionDialogArb INSTANCE = new ConnectionDialogArb();

  private ConnectionDialogArb() {
    super(BUNDLE_NAME, ConnectionDialogArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
