package oracle.dbtools.raptor.ui;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts shared by the dialogs and controls (buttons, titles, object type names), read from the
 * UiResources bundle beside this class.
 */
public class UiResources extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ui.UiResources"; //$NON-NLS-1$
  private static final UiResources INSTANCE = new UiResources();

  private UiResources() {
    super(BUNDLE_NAME, UiResources.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String get(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String format(String key, Object... arguments) {
    return INSTANCE.formatImpl(key, arguments);
  }
}
