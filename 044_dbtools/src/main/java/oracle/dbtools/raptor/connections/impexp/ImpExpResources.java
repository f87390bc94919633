package oracle.dbtools.raptor.connections.impexp;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle of the connection import/export screens; each public constant is a key whose
 * value matches its own name.
 */
public class ImpExpResources extends MessagesBase {

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.connections.impexp.ImpExpResources"; //$NON-NLS-1$
    private static final ImpExpResources INSTANCE = new ImpExpResources();

    public static final String BROWSE_BUTTON = "BROWSE_BUTTON";
    public static final String LABEL_DUPLICATION_MODE_RENAME = "LABEL_DUPLICATION_MODE_RENAME";

    private ImpExpResources() {
        super(BUNDLE_NAME, ImpExpResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
