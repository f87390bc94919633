package oracle.dbtools.raptor.images;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The shared icons of the database tools, named by key in the RaptorImagesArb bundle.
 */
public class RaptorImagesArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.images.RaptorImagesArb";
  private static final RaptorImagesArb INSTANCE = new RaptorImagesArb();

  private RaptorImagesArb() {
    super(BUNDLE_NAME, RaptorImagesArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
}
