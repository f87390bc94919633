/* Stand-in for the IDE platform's versioning API: the details of one commit, its id, message and
   the files it changed (path, kind of change, lines added and removed). */
package oracle.jdeveloper.vcs.commithistory;

import java.util.ArrayList;
import java.util.List;

public class CommitHistoryDetail {
  private String revId;
  private String message;
  private final List<String[]> files = new ArrayList<>();

  public void setRevId(String revId) {
    this.revId = revId;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void addFile(String path, String type, String added, String removed) {
    files.add(new String[] { path, type, added, removed });
  }

  public List<String[]> getFiles() {
    return files;
  }
}
