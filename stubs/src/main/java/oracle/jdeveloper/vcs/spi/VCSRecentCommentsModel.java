/* Stand-in for the IDE platform's versioning API: the comments given to recent operations, newest first. */
package oracle.jdeveloper.vcs.spi;

import java.util.ArrayList;
import java.util.List;

public class VCSRecentCommentsModel {
  private final List<String> comments = new ArrayList<>();

  public synchronized void addComment(String comment) {
    if (comment != null && !comment.isEmpty()) {
      comments.remove(comment);
      comments.add(0, comment);
    }
  }

  public synchronized List<String> getComments() {
    return new ArrayList<>(comments);
  }
}
