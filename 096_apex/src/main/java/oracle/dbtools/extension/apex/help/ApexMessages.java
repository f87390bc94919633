package oracle.dbtools.extension.apex.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/** NLS enabled MessagesBase for
 * APEX extension messages. */
public class ApexMessages extends MessagesBase {

    /**
     * Each constant is a key in the ApexMessages bundle. Lookups use the string value, not the
     * field name, so changing a value needs a matching bundle entry.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION"; // NOI18N
    
    public static final String ApexImportFinalPanel_14 = "ApexImportFinalPanel.14"; // NOI18N
    
    public static final String ApexImportFinalPanel_13 = "ApexImportFinalPanel.13"; // NOI18N
    
    public static final String ApexImporter_0 = "ApexImporter.0"; // NOI18N
    
    public static final String NOT_CONNECTED = "NOT_CONNECTED"; // NOI18N
    
    public static final String ApexDropAction_5 = "ApexDropAction.5"; // NOI18N
    
    public static final String EXT_DESC = "EXT_DESC"; // NOI18N
    
    public static final String PublishQueryToApexApplication_27 = "PublishQueryToApexApplication.27"; // NOI18N
    
    public static final String PublishQueryToApexApplication_26 = "PublishQueryToApexApplication.26"; // NOI18N
    
    public static final String NOT_INSTALLED = "NOT_INSTALLED"; // NOI18N
    
    public static final String PublishQueryToApexApplication_28 = "PublishQueryToApexApplication.28"; // NOI18N
    
    public static final String NO_WORKSPACE = "NO_WORKSPACE"; // NOI18N
    
    public static final String FAILED_REQUEST = "FAILED_REQUEST"; // NOI18N
    
    public static final String ApexImportFinalPanel_3 = "ApexImportFinalPanel.3"; // NOI18N
    
    public static final String ApexDropAction_13 = "ApexDropAction.13"; // NOI18N
    
    public static final String ApexDropAction_12 = "ApexDropAction.12"; // NOI18N
    
    public static final String ApexDropAction_16 = "ApexDropAction.16"; // NOI18N
    
    public static final String HELP_ERROR = "HELP_ERROR"; // NOI18N
    
    public static final String PublishQueryToApexApplication_25 = "PublishQueryToApexApplication.25"; // NOI18N
    
    public static final String PublishQueryToApexApplication_24 = "PublishQueryToApexApplication.24"; // NOI18N
    
    /**
     * Base name of the properties bundle. It matches this class's own name, so the bundle files
     * sit beside this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.help.ApexMessages";
    
    /** Private reference to MessagesBase singleton. */
    private static final ApexMessages INSTANCE = new ApexMessages();
    
    /** Private to hide. */
    private ApexMessages() {
      // The bundle is resolved through this class's loader, so the properties must be reachable
      // from whichever loader loaded ApexMessages.
      super( BUNDLE_NAME, ApexMessages.class.getClassLoader() );
    }
    
    /** Get ResourceBundle wrapper from singleton instance. */
    public static ResourceBundle getBundle() {
      // Every static accessor goes through the single instance created when the class loads.
      return INSTANCE.getResourceBundle();
    }
    
    /** Get NLS String by key from singleton instance. */
    public static String getString( final String key ) {
      return INSTANCE.getStringImpl(key);
    }
    /** Get NLS String by key from singleton instance. */
    public static String get( final String key ) {
      // Alias of getString; both give the same result for the same key.
      return getString(key);
    }
    
    /** Get NLS Image by key from singleton instance. */
    public static Image getImage( final String key ) {
      return INSTANCE.getImageImpl(key);
    }
    
    /** Get NLS formatted message from singleton instance. */
    public static String format( final String key, final Object... arguments ) {
      return INSTANCE.formatImpl(key, arguments);
    }
    
    /** Get NLS Icon by key from singleton instance. */
    public static Icon getIcon( final String key ) {
      return INSTANCE.getIconImpl(key);
    }
    
    /** Get NLS Integer by key from singleton instance. */
    public static Integer getInteger( final String key ) {
      return INSTANCE.getIntegerImpl(key);
    }
    
}
