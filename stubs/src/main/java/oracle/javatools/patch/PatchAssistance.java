/* Stand-in for the IDE platform's patch support: what a version control system tells the patch
   applier about its patches (whether a text is one, the files and revisions of each part, and the
   files it changed). The platform's patch applier is not in the tree. */
package oracle.javatools.patch;

import java.net.URL;
import java.util.Date;

public abstract class PatchAssistance {
  protected PatchAssistance() {
  }

  public abstract boolean isRecognised(byte[] source);

  /** Reads one line of the patch's header. */
  public abstract void process(String line);

  public abstract String fromFile();

  public abstract String toFile();

  public abstract Date getFromModificationTime();

  public abstract Date getToModificationTime();

  public abstract String getFromRevision();

  public abstract String getToRevision();

  public abstract boolean isNew();

  public abstract void fixUpFilenames();

  /** Told of the files the patch changed. */
  public abstract void updated(URL[] urls);
}
