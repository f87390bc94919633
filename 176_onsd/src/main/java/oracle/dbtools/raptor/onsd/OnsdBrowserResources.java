package oracle.dbtools.raptor.onsd;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Key constants and static accessors for the ONSD resource bundle, all delegating to one shared
 * instance.
 */
public class OnsdBrowserResources extends MessagesBase {
   /** 'Version:' label  */
   public static final String VERSION_LABEL = "VERSION_LABEL";
   /** 'Property:' label  */
   public static final String PROPERTY_LABEL = "PROPERTY_LABEL";
   /**
    * Each constant's value equals its own name, because the value is used as the lookup key in the
    * bundle; renaming the value without the bundle entry breaks the lookup.
    */
   public static final String NEW_CONN_MISSING_HOST = "NEW_CONN_MISSING_HOST";
   public static final String NEW_CONN_TEST = "NEW_CONN_TEST";
   /** Connection name  */
   public static final String NEW_CONN_NAME = "NEW_CONN_NAME";
   /**
    * Icon key; read through getIcon or getImage rather than getString.
    */
   public static final String ONSD_OPEN_ICON = "ONSD_OPEN_ICON";
   /** Title for the walletdir dialog  */
   public static final String NEW_CONN_TITLE_WALLET_DIR = "NEW_CONN_TITLE_WALLET_DIR";
   /** Store name  */
   public static final String NEW_CONN_STORE_NAME = "NEW_CONN_STORE_NAME";
   /** Remove messages from tables display  */
   public static final String CLEAR_LOGS = "CLEAR_LOGS";
   /** Message to use if ONS server is not known.  */
   public static final String MESSAGE_UNKNOWN_HOST = "MESSAGE_UNKNOWN_HOST";
   /** Properties file - title -- dialog for selecting prop file  */
   public static final String NEW_CONN_TITLE_PROP_FILE = "NEW_CONN_TITLE_PROP_FILE";
   /** Public: New Connection - advanced dialog -- public connection service  */
   public static final String NEW_PUBLIC_CONN_SERVICE = "NEW_PUBLIC_CONN_SERVICE";
   public static final String ONSD_CONNS_ICON = "ONSD_CONNS_ICON";
   /** Table display - Title of table/iterator display  */
   public static final String TABLE_TITLE = "TABLE_TITLE";
   /** New connection error message -- duplicate connection name  */
   public static final String NEW_CONN_DUPLICATE_NAME = "NEW_CONN_DUPLICATE_NAME";
   /** public general page -- label  */
   public static final String NEW_PUBLIC_CONN_LABEL = "NEW_PUBLIC_CONN_LABEL";
   public static final String NEW_CONN_PASSWORD = "NEW_CONN_PASSWORD";
   /** SSL information  */
   public static final String NEW_CONN_SSL_LABEL = "NEW_CONN_SSL_LABEL";
   /** Public : new conn - security page -- label  */
   public static final String NEW_PUBLIC_SECURITY_LABEL = "NEW_PUBLIC_SECURITY_LABEL";
   /** Full table name including schema  */
   public static final String TABLE_FULL_NAME_LABEL = "TABLE_FULL_NAME_LABEL";
   /** Child table(s)  */
   public static final String CHILD_TABLE_LABEL = "CHILD_TABLE_LABEL";
   /** Parent-Child relationship parent label  */
   public static final String PARENT_LABEL = "PARENT_LABEL";
   /** New connection - public transport page -- label  */
   public static final String NEW_PUBLIC_TRANSPORT_LABEL = "NEW_PUBLIC_TRANSPORT_LABEL";
   /** New connection  */
   public static final String NEW_ONSD_CONNECTION = "NEW_ONSD_CONNECTION";
   /** Password file - title -- dialog for selecting password file  */
   public static final String NEW_CONN_TITLE_PWD_FILE = "NEW_CONN_TITLE_PWD_FILE";
   /** Primary key column  */
   public static final String PK_LABEL = "PK_LABEL";
   /** Label for the parent table (grandparent table dialog)  */
   public static final String PARENT_TABLE_LABEL = "PARENT_TABLE_LABEL";
   /** Edit connection  */
   public static final String EDIT_CONN_TITLE = "EDIT_CONN_TITLE";
   /** Tool tip on status  */
   public static final String NEW_CONN_STATUS = "NEW_CONN_STATUS";
   public static final String DEFAULT_LABEL = "DEFAULT_LABEL";
   /** New onsd connection screen -  Username label string  */
   public static final String NEW_CONN_USERNAME = "NEW_CONN_USERNAME";
   public static final String DELETE_IMPORT = "DELETE_IMPORT";
   /** Table display - Task name for busy dialog  */
   public static final String TASK_ONSD_CONNECT = "TASK_ONSD_CONNECT";
   /** New connection title  */
   public static final String NEW_CONN_TITLE = "NEW_CONN_TITLE";
   /** Version detail page - default value  */
   public static final String DEFAULT_VALUE_LABEL = "DEFAULT_VALUE_LABEL";
   /** Description  */
   public static final String DESCRIPTION_LABEL = "DESCRIPTION_LABEL";
   /** Re-connect node title  */
   public static final String RECONNECT_TITLE = "RECONNECT_TITLE";
   /** Message to use if the portnumber is missing.  */
   public static final String NEW_CONN_MISSING_PORT_NUMBER = "NEW_CONN_MISSING_PORT_NUMBER";
   /** Onsd Connections node  */
   public static final String ONSD_CONNECTIONS_NODE = "ONSD_CONNECTIONS_NODE";
   /** Table display - Result display: Table load timing prefix  */
   public static final String DATA_LABEL = "DATA_LABEL";
   /** Keyfile - title -- dialog for selecting key file  */
   public static final String NEW_CONN_TITLE_KEY_FILE = "NEW_CONN_TITLE_KEY_FILE";
   /** Error message to use if the user name is missing.  */
   public static final String NEW_CONN_MISSING_USERNAME = "NEW_CONN_MISSING_USERNAME";
   /** Details tab  */
   public static final String DETAILS_LABEL = "DETAILS_LABEL";
   /** Nullable column flag  */
   public static final String NULLABLE_LABEL = "NULLABLE_LABEL";
   /** Public - New connection - general page -- database label  */
   public static final String NEW_PUBLIC_DB_LABEL = "NEW_PUBLIC_DB_LABEL";
   /** Id  */
   public static final String COLUMN_ID_LABEL = "COLUMN_ID_LABEL";
   public static final String NEW_PUBLIC_CONN_ADV_DIALOG = "NEW_PUBLIC_CONN_ADV_DIALOG";
   /** Full table name  */
   public static final String FULL_NAME_LABEL = "FULL_NAME_LABEL";
   /** Browse button  */
   public static final String NEW_CONN_BROWSE_BTN = "NEW_CONN_BROWSE_BTN";
   public static final String CONNECTIONS_CBR_CONNECT = "CONNECTIONS_CBR_CONNECT";
   /** Error message to use if the connection name is missing.  */
   public static final String NEW_CONN_MISSING_NAME = "NEW_CONN_MISSING_NAME";
   public static final String EDIT_CONN_OPEN_CONN = "EDIT_CONN_OPEN_CONN";
   /** Error message to use if the ONS server host name is missing.  */
   public static final String NEW_CONN_MISSING_HOST_NAME = "NEW_CONN_MISSING_HOST_NAME";
   /** Data type column header  */
   public static final String DATA_TYPE_LABEL = "DATA_TYPE_LABEL";
   public static final String NEW_CONN_PORT_NUMBER = "NEW_CONN_PORT_NUMBER";
   public static final String NEW_CONN_SAVE = "NEW_CONN_SAVE";
   public static final String NEW_CONN_CONNECT = "NEW_CONN_CONNECT";
   /** Columns  */
   public static final String COLUMNS_LABEL = "COLUMNS_LABEL";
   /** Table Version detail label  */
   public static final String TABLE_VERSION_LABEL = "TABLE_VERSION_LABEL";
   /** Authorization failure title  */
   public static final String AUTHORIZATION_FAILURE_TITLE = "AUTHORIZATION_FAILURE_TITLE";
   /** Column name column header  */
   public static final String COLUMN_LABEL = "COLUMN_LABEL";
   public static final String NEW_CONN_WALLETDIR_LABEL = "NEW_CONN_WALLETDIR_LABEL";
   /** Length column header  */
   public static final String LENGTH_LABEL = "LENGTH_LABEL";
   /** Message to use if the key file is missing.  */
   public static final String NEW_CONN_MISSING_KEY_FILE = "NEW_CONN_MISSING_KEY_FILE";
   public static final String NEW_CONN_PROPFILE_LABEL = "NEW_CONN_PROPFILE_LABEL";
   public static final String NEW_CONN_KEYFILE_LABEL = "NEW_CONN_KEYFILE_LABEL";
   /** Node label for creating a new connection  */
   public static final String NEW_CONN_SUBMENU_TITLE = "NEW_CONN_SUBMENU_TITLE";
   /** Selector tooltip  */
   public static final String SELECTOR_TOOLTIP = "SELECTOR_TOOLTIP";
   /** Base string for names  */
   public static final String BASE_DEFAULT_NAME = "BASE_DEFAULT_NAME";
   public static final String NEW_CONN_HOST_NAME = "NEW_CONN_HOST_NAME";
   /** Connections password tool tip  */
   public static final String AUTHENTICATION_PWD_TOOLTIP = "AUTHENTICATION_PWD_TOOLTIP";
   public static final String ONSD_ICON = "ONSD_ICON";
   /** Name column  */
   public static final String NAME_LABEL = "NAME_LABEL";
   /** Value column  */
   public static final String VALUE_LABEL = "VALUE_LABEL";
   /** Table name column header  */
   public static final String TABLE_NAME_LABEL = "TABLE_NAME_LABEL";
   public static final String NEW_CONN_PWDFILE_LABEL = "NEW_CONN_PWDFILE_LABEL";
   public static final String NEW_CONN_SSL_REQUIRED = "NEW_CONN_SSL_REQUIRED";
   /** Child deployment status  */
   public static final String DEPLOY_STATUS = "DEPLOY_STATUS";
   /** Index column header  */
   public static final String INDEX_LABEL = "INDEX_LABEL";
   public static final String CONNECTIONS_CBR_DISCONNECT = "CONNECTIONS_CBR_DISCONNECT";
   /** Error message to use if the store name is missing.  */
   public static final String NEW_CONN_MISSING_STORE_NAME = "NEW_CONN_MISSING_STORE_NAME";
   /** Column name  */
   public static final String COLUMN_NAME_LABLE = "COLUMN_NAME_LABLE";
   /** Clear table(s) from tables display  */
   public static final String NEW_CONN_CLEAR = "NEW_CONN_CLEAR";
   /** Comment column header  */
   public static final String COMMENT_LABEL = "COMMENT_LABEL";

       /**
        * Bundle base name; the properties files must sit under this package path.
        */
       private static final String BUNDLE_NAME = "oracle.dbtools.raptor.onsd.OnsdBrowserResources";
    /**
     * Created eagerly at class load, so every static accessor shares one loaded bundle.
     */
    private static final OnsdBrowserResources INSTANCE = new OnsdBrowserResources();

    private OnsdBrowserResources() {
        // Uses this class's own loader so the bundle resolves from the extension's classpath
        // rather than the caller's.
        super(BUNDLE_NAME, OnsdBrowserResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String aKey) {
        return (INSTANCE.getStringImpl(aKey));
    }

    /**
     * Short alias for getString with identical behavior.
     */
    public static String get(String aKey) {
        return (getString(aKey));
    }

    public static Image getImage(String aKey) {
        return (INSTANCE.getImageImpl(aKey));
    }

    /**
     * Fills the keyed message pattern with args; the argument count should match the placeholders
     * in the pattern.
     */
    public static String format(String aKey, Object... args) {
        return (INSTANCE.formatImpl(aKey, args));
    }

    public static Icon getIcon(String aKey) {
        return (INSTANCE.getIconImpl(aKey));
    }

    /**
     * Reads the keyed value as an Integer.
     */
    public static Integer getInteger(String aKey) {
        return (INSTANCE.getIntegerImpl(aKey));
    }
}
