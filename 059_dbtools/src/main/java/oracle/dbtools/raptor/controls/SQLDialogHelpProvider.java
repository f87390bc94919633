package oracle.dbtools.raptor.controls;

import java.awt.Component;

import oracle.bali.ewt.help.HelpProvider;
import oracle.bali.ewt.help.HelpUnavailableException;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.HelpSystem;

/**
 * The help of a dialog: shows the help topic it was made with.
 */
public class SQLDialogHelpProvider implements HelpProvider {
  private final String topic;

  public SQLDialogHelpProvider(String topic) {
    this.topic = topic;
  }

  public void showHelp(Component component) throws HelpUnavailableException {
    if (topic == null) {
      throw new HelpUnavailableException(component, topic);
    }
    HelpSystem.getHelpSystem().showHelp(new HelpInfo(topic));
  }
}
