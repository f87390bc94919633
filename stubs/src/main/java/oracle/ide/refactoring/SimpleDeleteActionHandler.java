/* Stand-in for the IDE platform's SimpleDeleteActionHandler: the texts of a delete confirmation. */
package oracle.ide.refactoring;

public class SimpleDeleteActionHandler {
  public static class DialogTextConfig {
    String title = "Delete";
    String header = "";
    String description = "";
    String confirmTitle = "Confirm Delete";
    String confirmMessage = "Delete?";
    String showDetails = "Show";
    String hideDetails = "Hide";
    String helpTopicId;

    public void title(String s) { title = s; }
    public void header(String s) { header = s; }
    public void description(String s) { description = s; }
    public void confirmTitle(String s) { confirmTitle = s; }
    public void confirmMessage(String s) { confirmMessage = s; }
    public void showDetails(String s) { showDetails = s; }
    public void hideDetails(String s) { hideDetails = s; }
    public void helpTopicId(String s) { helpTopicId = s; }
  }
}
