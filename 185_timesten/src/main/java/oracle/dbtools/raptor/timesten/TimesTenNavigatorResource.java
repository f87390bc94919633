/*
 * Gives static access to one localized resource bundle for the TimesTen navigator. A caller passes
 * a key, such as one of the String constants below, and each static accessor forwards it to one
 * shared private instance, which does the lookup through inherited MessagesBase methods. Each
 * constant's value is spelled exactly like its own name, so the name of the constant is also the
 * key the bundle must contain. The instance is created during class initialization, so callers
 * need no setup call before using the accessors.
 */
package oracle.dbtools.raptor.timesten;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * This class adds only key constants, the bundle name and static forwarding methods; all lookup
 * and conversion work happens in the MessagesBase methods that INSTANCE calls.
 */
public class TimesTenNavigatorResource extends MessagesBase 

{
    /** CACHED_TABLE_ICON defn */
    public static final String CACHED_TABLE_ICON = "CACHED_TABLE_ICON";   

    /** SCHEMA_ICON defn */
    public static final String SCHEMA_ICON = "SCHEMA_ICON";   

    /** TABLE_FOLDER_ICON defn */
    public static final String TABLE_FOLDER_ICON = "TABLE_FOLDER_ICON";   

    /** GEAR_FOLDER_ICON defn */
    public static final String GEAR_FOLDER_ICON = "GEAR_FOLDER_ICON";   

    /** INDEX_LABEL defn */
    public static final String INDEX_LABEL = "INDEX_LABEL";   

    /** XMLSCHEMA_LABEL defn */
    public static final String XMLSCHEMA_LABEL = "XMLSCHEMA_LABEL";   

    /** TYPE_NODE_ICON defn */
    public static final String TYPE_NODE_ICON = "TYPE_NODE_ICON";   

    /** INDEX_NODE_ICON defn */
    public static final String INDEX_NODE_ICON = "INDEX_NODE_ICON";   

    /** INDEX_FOLDER_ICON defn */
    public static final String INDEX_FOLDER_ICON = "INDEX_FOLDER_ICON";   

    /** PACKAGE_FOLDER_ICON defn */
    public static final String PACKAGE_FOLDER_ICON = "PACKAGE_FOLDER_ICON";   

    /** TABLE_COLUMN_ICON defn */
    public static final String TABLE_COLUMN_ICON = "TABLE_COLUMN_ICON";   

    /** PUBLIC_SYNONYM_FOLDER_ICON defn */
    public static final String PUBLIC_SYNONYM_FOLDER_ICON = "PUBLIC_SYNONYM_FOLDER_ICON";   

    /** PROCEDURE_NODE_ICON defn */
    public static final String PROCEDURE_NODE_ICON = "PROCEDURE_NODE_ICON";   

    /** DBLINK_NODE_ICON defn */
    public static final String DBLINK_NODE_ICON = "DBLINK_NODE_ICON";   

    /** SYNONYM_LABEL defn */
    public static final String SYNONYM_LABEL = "SYNONYM_LABEL";   

    /** SYSTEM_TABLE_LABEL defn */
    public static final String SYSTEM_TABLE_LABEL = "SYSTEM_TABLE_LABEL";   

    /** FIELD_NODE_ICON defn */
    public static final String FIELD_NODE_ICON = "FIELD_NODE_ICON";   

    /** X10SQLTUNINGADVISOR_ICON defn */
    public static final String X10SQLTUNINGADVISOR_ICON = "X10SQLTUNINGADVISOR_ICON";   
    
    /** TABLE_NODE_ICON defn */
    public static final String TABLE_NODE_ICON = "TABLE_NODE_ICON";   

    /** XMLSCHEMA_FOLDER_ICON defn */
    public static final String XMLSCHEMA_FOLDER_ICON = "XMLSCHEMA_FOLDER_ICON";   

    /** REPLICATION_FOLDER_ICON defn */
    public static final String REPLICATION_FOLDER_ICON = "REPLICATION_FOLDER_ICON";   

    /** DBLINK_FOLDER_ICON defn */
    public static final String DBLINK_FOLDER_ICON = "DBLINK_FOLDER_ICON";   

    /** MV_NODE_ICON defn */
    public static final String MV_NODE_ICON = "MV_NODE_ICON";   

    /** PROFILE_ICON defn */
    public static final String PROFILE_ICON = "PROFILE_ICON";   

    /** TRIGGER_LABEL defn */
    public static final String TRIGGER_LABEL = "TRIGGER_LABEL";   

    /** PROCEDURE_FOLDER_ICON defn */
    public static final String PROCEDURE_FOLDER_ICON = "PROCEDURE_FOLDER_ICON";   

    /** TABLE_LABEL defn */
    public static final String TABLE_LABEL = "TABLE_LABEL";   

    /** VIEW_NODE_ICON defn */
    public static final String VIEW_NODE_ICON = "VIEW_NODE_ICON";   

    /** X10_SQL_TUNING_ADVISOR_ICON defn */
    public static final String X10_SQL_TUNING_ADVISOR_ICON = "X10_SQL_TUNING_ADVISOR_ICON";   

    /** PACKAGE_NODE_ICON defn */
    public static final String PACKAGE_NODE_ICON = "PACKAGE_NODE_ICON";   

    /** VIEW_LABEL defn */
    public static final String VIEW_LABEL = "VIEW_LABEL";   

    /** CACHE_GROUP defn */
    public static final String CACHE_GROUP = "CACHE_GROUP";   

    /** TYPE_LABEL defn */
    public static final String TYPE_LABEL = "TYPE_LABEL";   

    /** TABLE_PARTITION_ICON defn */
    public static final String TABLE_PARTITION_ICON = "TABLE_PARTITION_ICON";   

    /** REPLICATION_LABEL defn */
    public static final String REPLICATION_LABEL = "REPLICATION_LABEL";   

    /** SEQUENCE_FOLDER_ICON defn */
    public static final String SEQUENCE_FOLDER_ICON = "SEQUENCE_FOLDER_ICON";   

    /** TRIGGER_FOLDER_ICON defn */
    public static final String TRIGGER_FOLDER_ICON = "TRIGGER_FOLDER_ICON";   

    /** DBLINK_LABEL defn */
    public static final String DBLINK_LABEL = "DBLINK_LABEL";   

    /** REPLICATION_NODE_ICON defn */
    public static final String REPLICATION_NODE_ICON = "REPLICATION_NODE_ICON";   

    /** SEQUENCE_LABEL defn */
    public static final String SEQUENCE_LABEL = "SEQUENCE_LABEL";   

    /** MV_LABEL defn */
    public static final String MV_LABEL = "MV_LABEL";   

    /** PUBLIC_SYNONYM_NODE_ICON defn */
    public static final String PUBLIC_SYNONYM_NODE_ICON = "PUBLIC_SYNONYM_NODE_ICON";   

    /** MV_FOLDER_ICON defn */
    public static final String MV_FOLDER_ICON = "MV_FOLDER_ICON";   

    /** MV_LOG_NODE_ICON defn */
    public static final String MV_LOG_NODE_ICON = "MV_LOG_NODE_ICON";   

    /** FUNCTION_NODE_ICON defn */
    public static final String FUNCTION_NODE_ICON = "FUNCTION_NODE_ICON";   

    /** PROCEDURE_LABEL defn */
    public static final String PROCEDURE_LABEL = "PROCEDURE_LABEL";   

    /** PROFILE_LABEL defn */
    public static final String PROFILE_LABEL = "PROFILE_LABEL";   

    /** XMLSCHEMA_NODE_ICON defn */
    public static final String XMLSCHEMA_NODE_ICON = "XMLSCHEMA_NODE_ICON";   

    /** PACKAGE_LABEL defn */
    public static final String PACKAGE_LABEL = "PACKAGE_LABEL";   

    /** TIMESTEN_INMEMORY_DATABASE_OVERLAY_ICON defn */
    public static final String TIMESTEN_INMEMORY_DATABASE_OVERLAY_ICON = "TIMESTEN_INMEMORY_DATABASE_OVERLAY_ICON";   

    /** SCHEMAS_LABEL defn */
    public static final String SCHEMAS_LABEL = "SCHEMAS_LABEL";   
 
    /** TIMESTEN_INMEMORY_DATABASE_ICON defn */
    public static final String TIMESTEN_INMEMORY_DATABASE_ICON = "TIMESTEN_INMEMORY_DATABASE_ICON";   

    /** SYNONYM_NODE_ICON defn */
    public static final String SYNONYM_NODE_ICON = "SYNONYM_NODE_ICON";   

    /** SCHEMAS_FOLDER_ICON defn */
    public static final String SCHEMAS_FOLDER_ICON = "SCHEMAS_FOLDER_ICON";   

    /** DIRECTORY_FOLDER_ICON defn */
    public static final String DIRECTORY_FOLDER_ICON = "DIRECTORY_FOLDER_ICON";   

    /** FUNCTION_FOLDER_ICON defn */
    public static final String FUNCTION_FOLDER_ICON = "FUNCTION_FOLDER_ICON";   

    /** DIRECTORY_NODE_ICON defn */
    public static final String DIRECTORY_NODE_ICON = "DIRECTORY_NODE_ICON";   

    /** SEQUENCE_NODE_ICON defn */
    public static final String SEQUENCE_NODE_ICON = "SEQUENCE_NODE_ICON";   

    /** RECYCLE_FOLDER_ICON defn */
    public static final String RECYCLE_FOLDER_ICON = "RECYCLE_FOLDER_ICON";   

    /** DIRECTORY_LABEL defn */
    public static final String DIRECTORY_LABEL = "DIRECTORY_LABEL";   

    /** X10SQLTUNINGADVISOR_MENUITEM defn */
    public static final String X10SQLTUNINGADVISOR_MENUITEM = "X10SQLTUNINGADVISOR_MENUITEM";   

    /** FUNCTION_LABEL defn */
    public static final String FUNCTION_LABEL = "FUNCTION_LABEL";   

    /** CACHE_GROUP_FOLDER_ICON defn */
    public static final String CACHE_GROUP_FOLDER_ICON = "CACHE_GROUP_FOLDER_ICON";   

    /** VIEW_FOLDER_ICON defn */
    public static final String VIEW_FOLDER_ICON = "VIEW_FOLDER_ICON";   

    /** PROFILE_FOLDER_ICON defn */
    public static final String PROFILE_FOLDER_ICON = "PROFILE_FOLDER_ICON";   

    /** MV_LOG_FOLDER_ICON defn */
    public static final String MV_LOG_FOLDER_ICON = "MV_LOG_FOLDER_ICON";   

    /** TRIGGER_NODE_ICON defn */
    public static final String TRIGGER_NODE_ICON = "TRIGGER_NODE_ICON";   

    /** X10_SQL_TUNING_ADVISOR defn */
    public static final String X10_SQL_TUNING_ADVISOR = "X10_SQL_TUNING_ADVISOR";   

    /** MV_LOG_LABEL defn */
    public static final String MV_LOG_LABEL = "MV_LOG_LABEL";   

    /** CACHE_GROUP_ICON defn */
    public static final String CACHE_GROUP_ICON = "CACHE_GROUP_ICON";   

    /** SYNONYM_FOLDER_ICON defn */
    public static final String SYNONYM_FOLDER_ICON = "SYNONYM_FOLDER_ICON";   

    /** TYPE_FOLDER_ICON defn */
    public static final String TYPE_FOLDER_ICON = "TYPE_FOLDER_ICON";   

    /** PUBLIC_SYNONYM_LABEL defn */
    public static final String PUBLIC_SYNONYM_LABEL = "PUBLIC_SYNONYM_LABEL";   

    /** X10SQLTUNINGADVISOR defn */
    public static final String X10SQLTUNINGADVISOR = "X10SQLTUNINGADVISOR";   
    
    /** RECYCLE_LABEL defn */
    public static final String RECYCLE_LABEL = "RECYCLE_LABEL";   

   

    /**
     * Equals this class's fully qualified name, so the bundle is found under the same dotted name
     * as the class; moving or renaming the class does not change this string.
     */
    private final static String BUNDLE_NAME = "oracle.dbtools.raptor.timesten.TimesTenNavigatorResource";

    /**
     * Private, so INSTANCE stays the only object. The superclass receives the bundle name together
     * with the class loader that loaded this class.
     */
    private TimesTenNavigatorResource() {
        super(BUNDLE_NAME, TimesTenNavigatorResource.class.getClassLoader());
    }
    
    /**
     * For callers that need the whole ResourceBundle instead of one converted entry.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Whatever comes back for a key the bundle lacks is decided by getStringImpl, not here.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Shorter alias that goes through getString, so both names always return the same text for a
     * key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Image lookup is left entirely to getImageImpl on the shared instance.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
    
    /**
     * The key and the parameters go to formatImpl unchanged; calling with no parameters passes an
     * empty array, not null.
     */
    public static String format(String key, Object... parameters) {
        return INSTANCE.formatImpl(key, parameters);
    }
    
    /**
     * Icon lookup is left entirely to getIconImpl on the shared instance.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    /**
     * The result is a boxed Integer produced by getIntegerImpl, so unboxing it needs the same care
     * as any other object reference.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
    
    
    /**
     * Declared last but ready before any accessor runs, because a static method can only execute
     * after class initialization has run this initializer. The String fields above are
     * compile-time constants and do not depend on this order.
     */
    private static final TimesTenNavigatorResource INSTANCE = new TimesTenNavigatorResource();

}
