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

  public void showHelp(HelpInfo info) {
    System.out.println("help: " + info.getTopic());
  }
}
