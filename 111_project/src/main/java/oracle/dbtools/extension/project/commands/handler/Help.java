/*
 * Provides the project commands' help and message text through static lookups that all go to one
 * shared Help instance bound to the Help resource bundle. Each static method forwards to the
 * matching lookup inherited from MessagesBase on that instance, so callers never build or hold
 * one. The string constants are the keys passed to these lookups, and ProjectOptions also passes
 * some of them as option help ids. Keys come in families that share a stem: a plain command key,
 * an _EX key and _SH keys.
 */
package oracle.dbtools.extension.project.commands.handler;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Help extends MessagesBase {
    /**
     * Every key's value is the same text as its constant name, so renaming a key's value also
     * means renaming the matching entry in the bundle.
     */
    public static final String EXPORT = "EXPORT"; //$NON-NLS-1$
    public static final String TYPE_SH = "TYPE_SH"; //$NON-NLS-1$
    public static final String BRANCH_NAME_SH = "BRANCH_NAME_SH"; //$NON-NLS-1$
    public static final String OBJECTS_SH = "OBJECTS_SH"; //$NON-NLS-1$
    public static final String FORMAT_SH = "FORMAT_SH"; //$NON-NLS-1$
    public static final String DEPLOY_EX = "DEPLOY_EX"; //$NON-NLS-1$
    public static final String CONFIG = "CONFIG"; //$NON-NLS-1$
    public static final String FORCE_SH = "FORCE_SH"; //$NON-NLS-1$
    public static final String GEN_ARTIFACT = "GEN_ARTIFACT"; //$NON-NLS-1$
    public static final String ADD_CUSTOM_EX = "ADD_CUSTOM_EX"; //$NON-NLS-1$
    public static final String RELEASE_NAME_SH = "RELEASE_NAME_SH"; //$NON-NLS-1$
    public static final String VALUE_SH = "VALUE_SH"; //$NON-NLS-1$
    public static final String THREADS_SH = "THREADS_SH"; //$NON-NLS-1$
    public static final String DEPLOY = "DEPLOY"; //$NON-NLS-1$
    public static final String MAKEROOT_SH = "MAKEROOT_SH"; //$NON-NLS-1$
    public static final String TEST_SH = "TEST_SH"; //$NON-NLS-1$
    public static final String GEN_ARTIFACT_SH = "GEN_ARTIFACT_SH"; //$NON-NLS-1$
    public static final String PROJECT = "PROJECT"; //$NON-NLS-1$
    public static final String SERVICE_SH = "SERVICE_SH"; //$NON-NLS-1$
    public static final String DEPLOY_SH = "DEPLOY_SH"; //$NON-NLS-1$
    public static final String RELEASE = "RELEASE"; //$NON-NLS-1$
    public static final String DEBUG_SH = "DEBUG_SH"; //$NON-NLS-1$
    public static final String FILE_SH = "FILE_SH"; //$NON-NLS-1$
    public static final String VERIFY_STAGE_EX = "VERIFY_STAGE_EX"; //$NON-NLS-1$
    public static final String INIT_EX = "INIT_EX"; //$NON-NLS-1$
    public static final String INIT = "INIT"; //$NON-NLS-1$
    public static final String LIST_SH = "LIST_SH"; //$NON-NLS-1$
    public static final String STAGE_EX = "STAGE_EX"; //$NON-NLS-1$
    public static final String VERIFY_EX = "VERIFY_EX"; //$NON-NLS-1$
    public static final String SQL_SH = "SQL_SH"; //$NON-NLS-1$
    public static final String ADD_CUSTOM_SH = "ADD_CUSTOM_SH"; //$NON-NLS-1$
    public static final String NAME_CFG_SH = "NAME_CFG_SH"; //$NON-NLS-1$
    public static final String ARTIFACT_VERSION_SH = "ARTIFACT_VERSION_SH"; //$NON-NLS-1$
    /**
     * The value is NAME_CFG_SH with a further _SH suffix, and NAME_CFG_SH is the help id that
     * ProjectOptions.NAME_CFG_0 uses.
     */
    public static final String NAME_CFG_SH_SH = "NAME_CFG_SH_SH"; //$NON-NLS-1$
    public static final String GEN_ARTIFACT_EX = "GEN_ARTIFACT_EX"; //$NON-NLS-1$
    public static final String SET = "SET"; //$NON-NLS-1$
    public static final String PROJECT_EX = "PROJECT_EX"; //$NON-NLS-1$
    public static final String SET_EX = "SET_EX"; //$NON-NLS-1$
    public static final String VERBOSE_SH = "VERBOSE_SH"; //$NON-NLS-1$
    public static final String SNAPSHOT_EX = "SNAPSHOT_EX"; //$NON-NLS-1$
    public static final String VERIFY = "VERIFY"; //$NON-NLS-1$
    public static final String FILE_NAME_SH = "FILE_NAME_SH"; //$NON-NLS-1$
    public static final String VERSION_SH = "VERSION_SH"; //$NON-NLS-1$
    public static final String DIRECTORY_SH = "DIRECTORY_SH"; //$NON-NLS-1$
    public static final String CONNECTION_NAME_SH = "CONNECTION_NAME_SH"; //$NON-NLS-1$
    public static final String ADD_CUSTOM = "ADD_CUSTOM"; //$NON-NLS-1$
    /**
     * The value is the same text as ProjectOptions.VERIFY_STAGE.
     */
    public static final String VERIFY_STAGE = "VERIFY_STAGE"; //$NON-NLS-1$
    public static final String STAGE_SH = "STAGE_SH"; //$NON-NLS-1$
    public static final String CONFIG_SH = "CONFIG_SH"; //$NON-NLS-1$
    public static final String VERIFY_SH = "VERIFY_SH"; //$NON-NLS-1$
    public static final String LIST_TESTS_SH = "LIST_TESTS_SH"; //$NON-NLS-1$
    public static final String LIST_CFG_SH = "LIST_CFG_SH"; //$NON-NLS-1$
    public static final String SCHEMAS_SH = "SCHEMAS_SH"; //$NON-NLS-1$
    /**
     * The value is the same text as the help id given to ProjectOptions.ARTIFACT_NAME_O.
     */
    public static final String ARTIFACT_NAME = "ARTIFACT_NAME"; //$NON-NLS-1$
    public static final String EXPORT_EX = "EXPORT_EX"; //$NON-NLS-1$
    /**
     * The value is LIST_CFG_SH with a further _SH suffix, and LIST_CFG_SH is the help id that
     * ProjectOptions.LIST_CFG_0 uses.
     */
    public static final String LIST_CFG_SH_SH = "LIST_CFG_SH_SH"; //$NON-NLS-1$
    public static final String DELETE_SH = "DELETE_SH"; //$NON-NLS-1$
    public static final String GROUP_SH = "GROUP_SH"; //$NON-NLS-1$
    public static final String SNAPSHOT = "SNAPSHOT"; //$NON-NLS-1$
    public static final String SET_SH = "SET_SH"; //$NON-NLS-1$
    public static final String LIST_GROUPS_SH = "LIST_GROUPS_SH"; //$NON-NLS-1$
    public static final String STAGE = "STAGE"; //$NON-NLS-1$
    public static final String NAME_SH = "NAME_SH"; //$NON-NLS-1$
    public static final String VERSION_EX = "VERSION_EX"; //$NON-NLS-1$
    public static final String CONNECTION_SH = "CONNECTION_SH"; //$NON-NLS-1$
    public static final String FILTER_SH = "FILTER_SH"; //$NON-NLS-1$
    /**
     * The spelling REL_VERION shares its stem with the help id "REL_VERION" that
     * ProjectOptions.REL_VERSION passes, so the two must change together.
     */
    public static final String REL_VERION_SH = "REL_VERION_SH"; //$NON-NLS-1$
    public static final String CONFIG_EX = "CONFIG_EX"; //$NON-NLS-1$
    public static final String RELEASE_EX = "RELEASE_EX"; //$NON-NLS-1$
    public static final String LOG_SH = "LOG_SH"; //$NON-NLS-1$

    /**
     * The bundle name is this class's own fully qualified name, so the message file sits beside
     * Help in the same package.
     */
    private static final String	BUNDLE_NAME	= "oracle.dbtools.extension.project.commands.handler.Help"; //$NON-NLS-1$

    // The instance
    private static final Help INSTANCE = new Help();

    // Private constructor
    private Help() {
	// Help's own class loader is passed so that the bundle is looked up through the loader that
	// loaded this class, not through the caller's loader.
	super(BUNDLE_NAME, Help.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        // Returns the bundle held by the shared instance, for callers that need to iterate keys or
        // read it directly.
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        // Every string lookup funnels through this method, including get below.
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
	// get is a shorter alias with exactly the same result as getString.
	return Help.getString(key);
    }

    public static Image getImage(String key) {
        // Resolves the key through the same shared instance as the string lookups.
        return INSTANCE.getImageImpl(key);
    }

    public static String format(String key, Object... arguments) {
        // The varargs arguments arrive here as an array and are passed on unchanged to fill the
        // placeholders in the text stored under key.
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String name) {
        // The parameter is a key like the others, even though it is called name here.
        return INSTANCE.getIconImpl(name);
    }

    public static Integer getInteger(String name) {
        // Like getIcon, takes a key under the name name and delegates it to the shared instance.
        return INSTANCE.getIntegerImpl(name);
    }
}
