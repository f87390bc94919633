/*
 * Serves the object browser's texts through one shared instance made at class load. Lookups go to
 * MessagesBase with this bundle name and this class's loader.
 */
package oracle.dbtools.raptor.oviewer;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The object browser's texts (OBResourcesArb.properties), read by key.
 */
public class OBResourcesArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.oviewer.OBResourcesArb"; //$NON-NLS-1$
    private static final OBResourcesArb INSTANCE = new OBResourcesArb();

    private OBResourcesArb() {
        super(BUNDLE_NAME, OBResourcesArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
