/*
 * On IDE shutdown, strips existing MWB_ tokens from the user agent extras option and adds one
 * built from the MigrationConfig UA code; canShutdown never vetoes.
 */
package oracle.dbtools.migration.workbench.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.ide.cmd.ShutdownHook;

public class MigrationShutdownHook
  implements ShutdownHook
{
  public boolean canShutdown()
  {
    return true;
  }
  
  public void shutdown()
  {
    updateUserAgentString();
  }
  
  private void updateUserAgentString()
  {
    MigrationConfig migrationConfig = MigrationAddin.getMigrationConfig();
    
    String existUserAgent = NonUserConfigOptions.get("raptor.user.agent.extras");
    if (existUserAgent != null) {
      Pattern pattern = Pattern.compile("MWB_[0-9]+");
      // After each removal the option is re-read and matched from the start. For A MWB_12 MWB_7
      // the loop asks to remove MWB_12, then MWB_7, and stops when no token matches or the option
      // becomes null.
      for (Matcher matcher = pattern.matcher(existUserAgent); matcher.find(); matcher = pattern.matcher(existUserAgent))
      {
        NonUserConfigOptions.removeUserAgent(matcher.group());
        existUserAgent = NonUserConfigOptions.get("raptor.user.agent.extras");
        if (existUserAgent == null) {
          break;
        }
      }
    }
    NonUserConfigOptions.addUserAgent("MWB_" + migrationConfig.getUACode());
  }
}
