/*
 * Recognises Git-format patches and extracts, from patch lines fed to it one at a time, the source
 * and target file names and whether the file is new. isRecognised resets that state and process
 * updates it line by line. fixUpFilenames then replaces a null-device side with a name derived
 * from the other side.
 */
package oracle.jdevimpl.vcs.git;

import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.javatools.patch.PatchAssistance;
import oracle.jdeveloper.vcs.generic.VCSProfileRegistry;
import oracle.jdeveloper.vcs.spi.VCSFileEventSender;

public class GITPatchAssistance extends PatchAssistance {

  //diff --git a/path/to/file/filename.txt b/path/to/file/filename.txt
  /** to identify a git patch **/
  private static Pattern pattern = Pattern.compile("(?i)diff --git");
  /**
   * Matches a ---/+++ header line; group 3 is the path up to the first tab, so "---
   * a/src/x.txt\t..." gives "a/src/x.txt".
   */
  private static Pattern filepattern = Pattern.compile("(---|\\+\\+\\+)([\\s]+)([^\\t]+)");
  /** to identify if it is a new file being patched **/
  private static Pattern newFilepattern = Pattern.compile("(?i)new file mode");
  private String _toFile;
  private String _fromFile;
  private boolean _newFile = false;
  
  public GITPatchAssistance() {
    super();
  }
  
  public boolean isRecognised(byte[] source) {
    Matcher matcher = pattern.matcher(new String(source));
    boolean rec =  matcher.find();
    if (rec) {
      clearDetails();
    }
    return rec;
  }

  public Date getFromModificationTime() {
    return null;
  }

  public String getFromRevision() {
    return null;
  }

  public String toFile() {
    return _toFile;
  }

  public String fromFile() {
    return _fromFile;
  }

  public Date getToModificationTime() {
    return null;
  }

  public String getToRevision() {
    return null;
  }

  public void process(String line) {
    String sLine = line.trim();
    Matcher newFileMatcher = newFilepattern.matcher(sLine);
    Matcher matcher = pattern.matcher(sLine);
    // A later "diff --git" line starts the next file, so it clears the new-file flag set by the
    // previous section.
    if (newFileMatcher.find()) {
      _newFile = true;
    } else if (matcher.find()) {
      _newFile = false;
    } else {
      extractFileName(line);
    }
  }
  
  public boolean isNew() {
    return _newFile;
  }

  /**
   * Null is ignored; otherwise listeners are told the files changed, and the Git profile's cached
   * status for those files is cleared.
   */
  public void updated(final URL[] urls) {
    if (urls != null) {
      VCSFileEventSender.fireFileStructureChanged(urls);
      VCSProfileRegistry.getInstance().getProfile("oracle.jdeveloper.git").getPolicyStatusCache().clear(urls);
    }
  }

  /**
   * Expects both names to have been read already. With from "/dev/null" and to "b/src/x.txt", from
   * becomes "a/src/x.txt".
   */
  public void fixUpFilenames() {
    if (isNewFile(_fromFile)) {
      _fromFile = newFilename(_toFile);
    } else if (isNewFile(_toFile)) {
      _toFile = newFilename(_fromFile);
    }
  }

  private void extractFileName(String line) {
    Matcher matcher = filepattern.matcher(line.trim());
    if (matcher.lookingAt()) {
      String fileName = matcher.group(3);
      if (matcher.group(1).startsWith("-")) { // From 
        _fromFile = fileName;
      } else {
        _toFile = fileName;
      }
    }
  }

  /* builds a usable "a/..." name from the other side's path when
     one side of the patch is the null device.
   */
  private String newFilename(String fromFile) {
    // A path with no slash just gets the "a/" prefix; otherwise its first segment is replaced by
    // "a".
    int pos = fromFile.indexOf('/');
    if (pos == -1) {
      return "a/" + fromFile;
    }
    return "a" + fromFile.substring(pos);
  }

  private boolean isNewFile(String fileName) {
    return fileName.equals("nul") || fileName.equals("/dev/null");
  }

  private void clearDetails() {
    _toFile = null;
    _fromFile = null;
    _newFile = false;
  }
}
