package oracle.dbtools.extension.apex.help;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/** NLS enabled MessagesBase for
 * APEX extension help messages. */
public class Help extends MessagesBase {

    /**
     * Each constant is a key in the Help bundle. Lookups use the string value, not the field name,
     * so changing a value needs a matching bundle entry. Keys here share no bundle with
     * ApexMessages, so the same key string can hold different text in each.
     */
    public static final String CHANGESBY_P = "CHANGESBY_P"; // NOI18N
    
    public static final String WORKSPACEID_P = "WORKSPACEID_P"; // NOI18N
    
    public static final String LOG_EX = "LOG_EX"; // NOI18N
    
    public static final String NOCHECKSUM_P = "NOCHECKSUM_P"; // NOI18N
    
    public static final String EXPORT = "EXPORT"; // NOI18N
    
    public static final String CHANGESSINCE_P = "CHANGESSINCE_P"; // NOI18N
    
    public static final String EXPORT_APPLICATION = "EXPORT_APPLICATION"; // NOI18N
    
    public static final String INSTANCE_P = "INSTANCE_P"; // NOI18N
    
    public static final String EXPPUBREPORTS_P = "EXPPUBREPORTS_P"; // NOI18N
    
    public static final String EXPFILES_P = "EXPFILES_P"; // NOI18N
    
    public static final String EXPORT_COMPONENTS = "EXPORT_COMPONENTS"; // NOI18N
    
    public static final String EXPORT_FEEDBACK = "EXPORT_FEEDBACK"; // NOI18N
    
    public static final String LIST_EX = "LIST_EX"; // NOI18N
    
    public static final String EXPWORKSPACE_P = "EXPWORKSPACE_P"; // NOI18N
    
    public static final String DEPLOYMENTSYSTEM_P = "DEPLOYMENTSYSTEM_P"; // NOI18N
    
    public static final String EXPORT_ALL_WORKSPACES = "EXPORT_ALL_WORKSPACES"; // NOI18N
    
    public static final String APPLICATIONID_P = "APPLICATIONID_P"; // NOI18N
    
    public static final String EXPCOMPONENTS_P = "EXPCOMPONENTS_P"; // NOI18N
    
    public static final String EXPORT_STATIC_FILES = "EXPORT_STATIC_FILES"; // NOI18N
    
    public static final String EXPFEEDBACKSINCE_P = "EXPFEEDBACKSINCE_P"; // NOI18N
    
    public static final String EXPSUPPORTINGOBJECTS_P = "EXPSUPPORTINGOBJECTS_P"; // NOI18N
    
    public static final String EXPTEAMDEVDATA_P = "EXPTEAMDEVDATA_P"; // NOI18N
    
    public static final String EXPCOMMENTS_P = "EXPCOMMENTS_P"; // NOI18N
    
    public static final String EXPTRANSLATIONS_P = "EXPTRANSLATIONS_P"; // NOI18N
    
    public static final String DIR_P = "DIR_P"; // NOI18N
    
    public static final String APEX_EX = "APEX_EX"; // NOI18N
    
    public static final String EXPFEEDBACK_P = "EXPFEEDBACK_P"; // NOI18N
    
    public static final String EXPORT_INSTANCE = "EXPORT_INSTANCE"; // NOI18N
    
    public static final String EXPORT_ALL_APPLICATIONS = "EXPORT_ALL_APPLICATIONS"; // NOI18N
    
    public static final String EXPMINIMAL_P = "EXPMINIMAL_P"; // NOI18N
    
    public static final String LOG = "LOG"; // NOI18N
    
    public static final String EXPTYPE_P = "EXPTYPE_P"; // NOI18N
    
    public static final String VERSION_EX = "VERSION_EX"; // NOI18N
    
    public static final String DEBUG_P = "DEBUG_P"; // NOI18N
    
    public static final String EXPSAVEDREPORTS_P = "EXPSAVEDREPORTS_P"; // NOI18N
    
    public static final String SPLIT_P = "SPLIT_P"; // NOI18N
    
    public static final String LIST_P = "LIST_P"; // NOI18N
    
    public static final String SKIPEXPORTDATE_P = "SKIPEXPORTDATE_P"; // NOI18N
    
    public static final String EXPIRNOTIF_P = "EXPIRNOTIF_P"; // NOI18N
    
    public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE"; // NOI18N
    
    public static final String EXPNOSUBSCRIPTIONS_P = "EXPNOSUBSCRIPTIONS_P"; // NOI18N
    
    public static final String VERSION = "VERSION"; // NOI18N
    
    public static final String EXPORIGINALIDS_P = "EXPORIGINALIDS_P"; // NOI18N
    
    public static final String EXPACLASSIGNMENTS_P = "EXPACLASSIGNMENTS_P"; // NOI18N
    
    public static final String LIST = "LIST"; // NOI18N
    
    /**
     * Base name of the properties bundle. It matches this class's own name, so the bundle files
     * sit beside this class.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.help.Help";
    
    /** Private reference to MessagesBase singleton. */
    private static final Help INSTANCE = new Help();
    
    /** Private to hide. */
    private Help() {
      // The bundle is resolved through this class's loader, so the properties must be reachable
      // from whichever loader loaded Help.
      super( BUNDLE_NAME, Help.class.getClassLoader() );
    }
    
    /** Get ResourceBundle wrapper from singleton instance. */
    public static ResourceBundle getBundle() {
      // Every static accessor delegates to the one instance created when the class loads, so all
      // callers share one bundle.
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
