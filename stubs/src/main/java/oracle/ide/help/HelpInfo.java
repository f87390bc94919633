/* Stand-in for the IDE platform's HelpInfo: names a help topic. */
package oracle.ide.help;

public class HelpInfo {
  private final String topic;

  public HelpInfo(String topic) {
    this.topic = topic;
  }

  public String getTopic() { return topic; }
}
