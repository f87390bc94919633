/*
 * WAR file wizard page that only passes its description text and flags to the base panel.
 */
package oracle.dbtools.rest.install.wizard;

import oracle.dbtools.rest.RestArb;

public class InstallWizWarFilePanel extends WizBaseWarFilePanel
{
  public InstallWizWarFilePanel() {
    super(RestArb.getString("WIZ_WAR_FILE_DESCRIP"), null, true);
  }
}
