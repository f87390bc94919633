/*
 * Looks up this package's texts by key through one shared instance built on MessagesBase, which is
 * given the bundle's name and this class's class loader to find it with.
 */
package oracle.dbtools.raptor.controls;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of this package, from its oracle.dbtools.raptor.controls.ControlsArb bundle.
 */
public class ControlsArb extends MessagesBase {
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.ControlsArb"; //$NON-NLS-1$
  private static final ControlsArb INSTANCE = new ControlsArb();

  private ControlsArb() {
    super(BUNDLE_NAME, ControlsArb.class.getClassLoader());
  }

  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
}
