package oracle.dbtools.raptor.schemacopy;

import oracle.dbtools.raptor.utils.MessagesBase;

/** The messages of the copy of a schema's objects and data (oracle.dbtools.raptor.schemacopy.CopyPanelArb bundle). */
public class CopyPanelArb extends MessagesBase {
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.schemacopy.CopyPanelArb";
	private static final CopyPanelArb INSTANCE = new CopyPanelArb();

	private CopyPanelArb() {
		super(BUNDLE_NAME, CopyPanelArb.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
}
