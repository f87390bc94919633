package oracle.dbtools.raptor.utils.oerr;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the error message lookup, from the OerrArb bundle of this package.
 */
public class OerrArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.oerr.OerrArb";
  private static final OerrArb INSTANCE = new OerrArb();

  private OerrArb() {
    super(BUNDLE_NAME, OerrArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }
}
