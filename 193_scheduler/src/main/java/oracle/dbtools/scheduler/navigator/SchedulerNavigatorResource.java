/*
 * Gives the scheduler navigator one shared point for looking up localized text, images, icons and
 * integers by key. A single private instance is built once when the class loads and is tied
 * through the MessagesBase constructor to this class's bundle name and class loader. Every public
 * static method forwards its key to that instance's matching Impl method and returns the result
 * unchanged. The string constants are the keys callers pass in, grouped as labels, icons and
 * folder icons for the scheduler object kinds.
 */
package oracle.dbtools.scheduler.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SchedulerNavigatorResource extends MessagesBase {
    /**
     * Each key constant's value is spelled exactly like its field name, so a key found in the
     * bundle file can be traced here by searching for the same text. Lookups use the string value,
     * not the field, so renaming a field alone changes nothing, while editing a value breaks the
     * match with the bundle.
     */
    public static final String SCHDB_DESTINATION_LABEL = "SCHDB_DESTINATION_LABEL";
    public static final String SCHEX_DESTINATION_GROUP_ICON = "SCHEX_DESTINATION_GROUP_ICON";
    public static final String DBA_SCHEDULER_JOBS_ICON = "DBA_SCHEDULER_JOBS_ICON";
    public static final String SCHEDULER_LABEL = "SCHEDULER_LABEL";
    public static final String SCHCREDENTIAL_FOLDER_ICON = "SCHCREDENTIAL_FOLDER_ICON";
    public static final String SCHFILE_WATCHER_FOLDER_ICON = "SCHFILE_WATCHER_FOLDER_ICON";
    public static final String SCHPROGRAM_FOLDER_ICON = "SCHPROGRAM_FOLDER_ICON";
    public static final String SCHEDULERCONFIGURATION_LABEL = "SCHEDULERCONFIGURATION_LABEL";
    public static final String SCHDB_DESTINATION_ICON = "SCHDB_DESTINATION_ICON";
    public static final String DBA_SCHEDULER_JOBS_FOLDER_ICON = "DBA_SCHEDULER_JOBS_FOLDER_ICON";
    public static final String SCHJOB_FOLDER_ICON = "SCHJOB_FOLDER_ICON";
    public static final String SCHEDULERCONFIGURATION_ICON = "SCHEDULERCONFIGURATION_ICON";
    public static final String SCHFILE_WATCHER_LABEL = "SCHFILE_WATCHER_LABEL";
    public static final String SCHCREDENTIAL_ICON = "SCHCREDENTIAL_ICON";
    public static final String SCHEDULERCONFIGURATION_FOLDER_ICON = "SCHEDULERCONFIGURATION_FOLDER_ICON";
    public static final String SCHCHAIN_FOLDER_ICON = "SCHCHAIN_FOLDER_ICON";
    public static final String SCHJOB_LABEL = "SCHJOB_LABEL";
    public static final String SCHPROGRAM_ICON = "SCHPROGRAM_ICON";
    public static final String SCHEX_DESTINATION_GROUP_LABEL = "SCHEX_DESTINATION_GROUP_LABEL";
    public static final String SCHEDULER_ICON = "SCHEDULER_ICON";
    public static final String SCHWINDOW_ICON = "SCHWINDOW_ICON";
    public static final String SCHSCHEDULE_FOLDER_ICON = "SCHSCHEDULE_FOLDER_ICON";
    public static final String SCHWINDOW_GROUP_LABEL = "SCHWINDOW_GROUP_LABEL";
    public static final String SCHDB_DESTINATION_FOLDER_ICON = "SCHDB_DESTINATION_FOLDER_ICON";
    public static final String SCHWINDOW_GROUP_FOLDER_ICON = "SCHWINDOW_GROUP_FOLDER_ICON";
    public static final String SCHEX_DESTINATION_GROUP_FOLDER_ICON = "SCHEX_DESTINATION_GROUP_FOLDER_ICON";
    public static final String SCHDB_DESTINATION_GROUP_ICON = "SCHDB_DESTINATION_GROUP_ICON";
    public static final String SCHSCHEDULE_ICON = "SCHSCHEDULE_ICON";
    public static final String SCHCREDENTIAL_LABEL = "SCHCREDENTIAL_LABEL";
    public static final String SCHEDULER_FOLDER_ICON = "SCHEDULER_FOLDER_ICON";
    public static final String DBA_SCHEDULER_ATTRIBUTES_LABEL = "DBA_SCHEDULER_ATTRIBUTES_LABEL";
    public static final String SCHCHAIN_ICON = "SCHCHAIN_ICON";
    public static final String DBA_SCHEDULER_JOBS_LABEL = "DBA_SCHEDULER_JOBS_LABEL";
    public static final String SCHEX_DESTINATION_ICON = "SCHEX_DESTINATION_ICON";
    public static final String SCHEX_DESTINATION_LABEL = "SCHEX_DESTINATION_LABEL";
    public static final String SCHDB_DESTINATION_GROUP_FOLDER_ICON = "SCHDB_DESTINATION_GROUP_FOLDER_ICON";
    public static final String SCHJOB_CLASS_ICON = "SCHJOB_CLASS_ICON";
    public static final String SCHJOB_CLASS_LABEL = "SCHJOB_CLASS_LABEL";
    public static final String SCHWINDOW_GROUP_ICON = "SCHWINDOW_GROUP_ICON";
    public static final String SCHPROGRAM_LABEL = "SCHPROGRAM_LABEL";
    public static final String SCHNEWJOB_ICON = "SCHNEWJOB_ICON";
    public static final String SCHEX_DESTINATION_FOLDER_ICON = "SCHEX_DESTINATION_FOLDER_ICON";
    public static final String DBA_SCHEDULER_ATTRIBUTES_ICON = "DBA_SCHEDULER_ATTRIBUTES_ICON";
    public static final String SCHNEWJOB_LABEL = "SCHNEWJOB_LABEL";
    public static final String SCHNEWJOB_FOLDER_ICON = "SCHNEWJOB_FOLDER_ICON";
    public static final String SCHSCHEDULE_LABEL = "SCHSCHEDULE_LABEL";
    public static final String SCHFILE_WATCHER_ICON = "SCHFILE_WATCHER_ICON";
    public static final String SCHJOB_CLASS_FOLDER_ICON = "SCHJOB_CLASS_FOLDER_ICON";
    public static final String SCHCHAIN_LABEL = "SCHCHAIN_LABEL";
    public static final String SCHJOB_ICON = "SCHJOB_ICON";
    public static final String SCHWINDOW_LABEL = "SCHWINDOW_LABEL";
    public static final String SCHDB_DESTINATION_GROUP_LABEL = "SCHDB_DESTINATION_GROUP_LABEL";
    public static final String DBA_SCHEDULER_ATTRIBUTES_FOLDER_ICON = "DBA_SCHEDULER_ATTRIBUTES_FOLDER_ICON";
    public static final String SCHWINDOW_FOLDER_ICON = "SCHWINDOW_FOLDER_ICON";
    /**
     * Holds the same fully qualified name that the constructor passes as a literal, which is also
     * this class's own name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.scheduler.navigator.SchedulerNavigatorResource";
    /**
     * Created eagerly during class initialization, so the bundle setup in the constructor finishes
     * before any static accessor can run, and the JVM's class-initialization rules make this
     * creation happen once even when several threads touch the class first.
     */
    private static final SchedulerNavigatorResource INSTANCE =
        new SchedulerNavigatorResource();

    /**
     * Private so that INSTANCE stays the only object of this class; MessagesBase is given this
     * class's own class loader along with the bundle name.
     */
    private SchedulerNavigatorResource() {
        super("oracle.dbtools.scheduler.navigator.SchedulerNavigatorResource",
              SchedulerNavigatorResource.class.getClassLoader());
    }

    /**
     * Returns the whole bundle held by the shared instance, for callers that need it directly
     * rather than one key at a time.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias of getString with the same result for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Image lookup for a key, such as one of the icon constants above, resolved by getImageImpl.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and the varargs array go to formatImpl as given; a call with no extra arguments
     * passes an empty array rather than null, by the rules of Java varargs.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Icon counterpart of getImage: same kind of key, resolved by getIconImpl instead.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * The result is a boxed Integer returned as is, so a caller that assigns it to an int unboxes
     * it at that point.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
