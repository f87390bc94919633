/* Stand-in for the IDE platform's HelpSystem: remembers which help topic belongs to a component.
   No help content ships here, so showing a topic only names it. */
package oracle.ide.help;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

public class HelpSystem {
  private static final HelpSystem INSTANCE = new HelpSystem();
  private final Map<Component, String> topics = new WeakHashMap<>();

  public static HelpSystem getHelpSystem() {
    return INSTANCE;
  }

  public void registerTopic(Component c, String topic) {
    topics.put(c, topic);
  }

  public String getTopic(Component c) {
    return topics.get(c);
  }

  /** Shows the topic registered for the component (or the nearest parent that has one); the host hands the
      dialogs' and wizards' Help buttons here. */
  public void showHelp(Component c) {
    for (Component k = c; k != null; k = k.getParent()) {
      String t = topics.get(k);
      if (t != null) {
        showHelp(new HelpInfo(t));
        return;
      }
    }
    String id = oracle.bali.ewt.help.HelpUtils.getHelpID(c); // else the help id set on it or a parent (a wizard's page)
    if (id != null) {
      showHelp(new HelpInfo(id));
    }
  }

  public void showHelp(HelpInfo info) {
    System.out.println("help: " + info.getTopic());
  }
}
