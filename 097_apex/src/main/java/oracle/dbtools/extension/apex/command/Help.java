/*
 * Gives static access to localized text for the APEX command's help and messages, backed by the
 * resource bundle named oracle.dbtools.extension.apex.command.Help. A single instance, created
 * eagerly, extends MessagesBase. Every static accessor forwards its key to the matching Impl
 * method on that instance. The public constants list the bundle keys, and each constant's value is
 * the same text as its name, so Help.LIST and the literal "LIST" are interchangeable as keys.
 */
package oracle.dbtools.extension.apex.command;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Help extends MessagesBase
{
  /**
   * Each value equals its constant's name and is used as a lookup key in the bundle. Lookups go by
   * the string, not the field name, so a key renamed in the bundle needs its value changed here
   * too.
   */
  public static final String EXITWHENDONE_SH = "EXITWHENDONE_SH";
  public static final String EXPSAVEDREPORTS_SH = "EXPSAVEDREPORTS_SH";
  public static final String EXPORT_FEEDBACK_EX = "EXPORT_FEEDBACK_EX";
  public static final String LOG_EX = "LOG_EX";
  public static final String EXPORT = "EXPORT";
  public static final String EXPORT_COMPONENTS_EX = "EXPORT_COMPONENTS_EX";
  public static final String EXPORT_FEEDBACK = "EXPORT_FEEDBACK";
  public static final String EXPIRNOTIF_SH = "EXPIRNOTIF_SH";
  public static final String CHANGESSINCE_SH = "CHANGESSINCE_SH";
  public static final String EXPORT_INSTANCE_EX = "EXPORT_INSTANCE_EX";
  public static final String EXPORT_APPLICATION_EX = "EXPORT_APPLICATION_EX";
  public static final String OVERRIDE_APP_ID_SH = "OVERRIDE_APP_ID_SH";
  public static final String EXPORT_ALL_WORKSPACES = "EXPORT_ALL_WORKSPACES";
  public static final String EXPSUPPORTINGOBJECTS_SH = "EXPSUPPORTINGOBJECTS_SH";
  public static final String EXPFILES_SH = "EXPFILES_SH";
  public static final String WORKSPACEID_SH = "WORKSPACEID_SH";
  public static final String APEX_EX = "APEX_EX";
  public static final String APPLICATIONID_SH = "APPLICATIONID_SH";
  public static final String LOG = "LOG";
  public static final String EXPORT_ALL_WORKSPACES_EX = "EXPORT_ALL_WORKSPACES_EX";
  public static final String EXPTEAMDEVDATA_SH = "EXPTEAMDEVDATA_SH";
  public static final String DEBUG_SH = "DEBUG_SH";
  public static final String EXPACLASSIGNMENTS_SH = "EXPACLASSIGNMENTS_SH";
  public static final String EXPPUBREPORTS_SH = "EXPPUBREPORTS_SH";
  public static final String INSTANCE_SH = "INSTANCE_SH";
  public static final String LIST_API_SH = "LIST_API_SH";
  public static final String EXPFEEDBACK_SH = "EXPFEEDBACK_SH";
  public static final String AUDITTYPE_SH = "AUDITTYPE_SH";
  public static final String APEX = "APEX";
  public static final String LIST = "LIST";
  public static final String EXPMINIMAL_SH = "EXPMINIMAL_SH";
  public static final String CHANGESBY_SH = "CHANGESBY_SH";
  public static final String OLIST_SH = "OLIST_SH";
  public static final String EXPORT_STATIC_FILES_EX = "EXPORT_STATIC_FILES_EX";
  public static final String EXPORT_APPLICATION = "EXPORT_APPLICATION";
  public static final String EXPORT_COMPONENTS = "EXPORT_COMPONENTS";
  public static final String EXPCOMPONENTS_SH = "EXPCOMPONENTS_SH";
  public static final String LIST_EX = "LIST_EX";
  public static final String OVERRIDE_APP_WORKSPACE_SH = "OVERRIDE_APP_WORKSPACE_SH";
  public static final String DIR_SH = "DIR_SH";
  public static final String EXPWORKSPACE_SH = "EXPWORKSPACE_SH";
  public static final String EXPORT_STATIC_FILES = "EXPORT_STATIC_FILES";
  public static final String OVERWRITE_FILES_SH = "OVERWRITE_FILES_SH";
  public static final String EXPORT_EX = "EXPORT_EX";
  public static final String EXPORT_INSTANCE = "EXPORT_INSTANCE";
  public static final String EXPORT_ALL_APPLICATIONS = "EXPORT_ALL_APPLICATIONS";
  public static final String EXPFEEDBACKSINCE_SH = "EXPFEEDBACKSINCE_SH";
  public static final String EXPORT_WORKSPACE_EX = "EXPORT_WORKSPACE_EX";
  public static final String SKIPEXPORTDATE_SH = "SKIPEXPORTDATE_SH";
  public static final String VERSION_EX = "VERSION_EX";
  public static final String SPLIT_SH = "SPLIT_SH";
  public static final String EXPTRANSLATIONS_SH = "EXPTRANSLATIONS_SH";
  public static final String OVERRIDE_APP_SCHEMA_SH = "OVERRIDE_APP_SCHEMA_SH";
  public static final String LIST_WOI_SH = "LIST_WOI_SH";
  public static final String EXPORIGINALIDS_SH = "EXPORIGINALIDS_SH";
  public static final String OVERRIDE_APP_ALIAS_SH = "OVERRIDE_APP_ALIAS_SH";
  public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE";
  public static final String VERSION = "VERSION";
  public static final String EXPNOSUBSCRIPTIONS_SH = "EXPNOSUBSCRIPTIONS_SH";
  public static final String EXPCOMMENTS_SH = "EXPCOMMENTS_SH";
  public static final String EXPORT_ALL_APPLICATIONS_EX = "EXPORT_ALL_APPLICATIONS_EX";
  public static final String DEPLOYMENTSYSTEM_SH = "DEPLOYMENTSYSTEM_SH";
  public static final String EXPTYPE_SH = "EXPTYPE_SH";

  private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.command.Help";
  /**
   * Created when the class initializes, so the bundle wrapper exists before any static accessor
   * runs and is shared by all callers.
   */
  private static final Help INSTANCE = new Help();

  /**
   * Private so INSTANCE is the only object. It passes the bundle name and Help's own class loader
   * to MessagesBase.
   */
  private Help()
  {
    super("oracle.dbtools.extension.apex.command.Help", Help.class.getClassLoader());
  }

  /**
   * Exposes the underlying ResourceBundle for callers that need to read or enumerate keys directly
   * instead of going through getString.
   */
  public static ResourceBundle getBundle()
  {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Looks up the text for key through MessagesBase.getStringImpl on the shared instance.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias that forwards to getString, so both return the same text for a given key.
   */
  public static String get(String key)
  {
    return getString(key);
  }

  /**
   * Forwards the key to MessagesBase.getImageImpl, using the same bundle as the text accessors.
   */
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Passes the key and the varargs array unchanged to formatImpl, which combines the bundle entry
   * with the arguments.
   */
  public static String format(String key, Object... arguments)
  {
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Forwards the key to MessagesBase.getIconImpl, using the same bundle as the text accessors.
   */
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Returns the bundle entry for key as an Integer through getIntegerImpl.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
