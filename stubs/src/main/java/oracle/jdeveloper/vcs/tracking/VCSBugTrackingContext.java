/* Stand-in for the IDE platform's bug tracking of commits: the bug a commit is for (this host
   tracks none, so there is no message to add to a commit's comment). */
package oracle.jdeveloper.vcs.tracking;

import java.net.URL;

public class VCSBugTrackingContext {
  private final String system;
  private URL url;
  private String message;
  private boolean below;

  public VCSBugTrackingContext(String system) {
    this.system = system;
  }

  public String getSystem() { return system; }
  public URL getURL() { return url; }
  public void setURL(URL url) { this.url = url; }
  /** The bug's text to add to the commit's comment, or null. */
  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }
  public boolean isMessageBelow() { return below; }
}
