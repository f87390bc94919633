package oracle.dbtools.raptor.dialogs.security;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the user and role dialogs, from the SecurityArb bundle of this package.
 */
public class SecurityArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.security.SecurityArb";
  private static final SecurityArb INSTANCE = new SecurityArb();

  private SecurityArb() {
    super(BUNDLE_NAME, SecurityArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
