/*
 * Reads and writes start page settings in the IDE's DTCache, keying each value by a fixed prefix
 * plus the active role id, so each role keeps its own show-on-startup flag and last selected tab.
 */
package oracle.dbtools.raptor.startpage;

import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.config.DTCache;

public final class Options
{
  public static final String SELECTED_TAB = "oracle.help.StartPageEditor:SelectedTab:";

  /**
   * Defaults to true when no value is stored for the current role.
   */
  static boolean getShowOnStartup()
  {
    String checkboxStateKeyByRole = TAB_CHECKBOX_STATE + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    return DTCache.getBoolean(checkboxStateKeyByRole, true);
  }
  
  public static boolean isShowOnStartup()
  {
    String checkboxStateKeyByRole = TAB_CHECKBOX_STATE + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    return DTCache.getBoolean(checkboxStateKeyByRole, true);
  }
  
  static void setShowOnStartup(boolean onStartup)
  {
    String checkboxStateKeyByRole = TAB_CHECKBOX_STATE + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    DTCache.putBoolean(checkboxStateKeyByRole, onStartup);
  }

  public static void setLastActiveTab(int tabIndex)
  {
    String tabKeyByRole = SELECTED_TAB + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    DTCache.putInteger(tabKeyByRole, tabIndex);
  }

  public static int getLastActiveTab()
  {
    String tabKeyByRole = SELECTED_TAB + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    // Returns -1 when no tab index is stored for the role.
    return DTCache.getInteger(tabKeyByRole, -1);
  }

  public static final String TAB_CHECKBOX_STATE = "oracle.help.StartPageEditor:TabCheckboxState:";

  /**
   * Check if this is a second start.
   * 
   * @return true if it was already started.
   */
  public static boolean isSecondStart()
  {
    // Any stored checkbox value, true or false, counts as a previous start, because only the key's
    // presence is tested.
    String checkboxStateKeyByRole = TAB_CHECKBOX_STATE + getCurrentRoleId();
    final DTCache DTCache = Ide.getDTCache();
    return DTCache.getData(checkboxStateKeyByRole) != null;
  }

  /**
   * Id of the active role from the extension registry's role manager, which is appended to every
   * key.
   */
  private static String getCurrentRoleId()
  {
    ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
    return registry.getRoleManager().getActiveRole().getId();
  }
}
