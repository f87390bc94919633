package oracle.dbtools.extension.mdb.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

@SuppressWarnings("javadoc")
public class MDBMessages extends MessagesBase {

    /**
     * Keys into the MDBMessages bundle; renaming one without changing the bundle makes lookups
     * fail.
     */
    public static final String MDB_EXT_NAME = "MDB_EXT_NAME";
    public static final String MDB_SUCCESS_COPY = "MDB_SUCCESS_COPY";
    public static final String MDB_EXT_VER = "MDB_EXT_VER";
    public static final String MDB_COPY_SKIPPED = "MDB_COPY_SKIPPED";
    public static final String MDB_NO_TABLES_AVAILABLE = "MDB_NO_TABLES_AVAILABLE";
    public static final String MDB_EXT_DESC = "MDB_EXT_DESC";
    public static final String MDB_NO_DATA_AVAILABLE = "MDB_NO_DATA_AVAILABLE";
    public static final String MDB_SUCCESS_TABLE_COPY = "MDB_SUCCESS_TABLE_COPY";
    public static final String MDB_VIEW_INSERTED = "MDB_VIEW_INSERTED";
    public static final String MDB_NO_VIEWS_AVAILABLE = "MDB_NO_VIEWS_AVAILABLE";

    private static final String BUNDLE_NAME = "oracle.dbtools.extension.mdb.command.MDBMessages";
    /**
     * Eagerly built singleton; the private constructor keeps it the only instance.
     */
    private static final MDBMessages INSTANCE = new MDBMessages();

    private MDBMessages() {
        // Loads the bundle through this class's loader so it resolves within the module.
        super(BUNDLE_NAME, MDBMessages.class.getClassLoader());
    }

    /**
     * Returns the resource bundle from this class instance.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Returns the bundle string for the given key.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Returns the bundle string for the given key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Formats the bundle string Ex: MDBMessages.format("GEN_GREETING", name);
     */
    public static String format(String key, Object... arguments) {
        // The arguments fill the placeholders of the looked-up pattern, in order.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Returns the bundle string and converts it to an Integer.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
