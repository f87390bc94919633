package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The texts of the PL/SQL editor's extension (the labels of its tabs).
 */
public class DBDevExtensionResource extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.DBDevExtensionResource"; //$NON-NLS-1$

    private static final DBDevExtensionResource INSTANCE = new DBDevExtensionResource();

    private DBDevExtensionResource() {
        super(BUNDLE_NAME, DBDevExtensionResource.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
