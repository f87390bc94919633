package oracle.jdevimpl.vcs.git.branchcompare;

import java.net.URL;

import javax.swing.Icon;

import oracle.jdeveloper.vcs.changelist.ChangeListItem;

/**
 * A file that differs between the compared branches: how it changed, in which branch, its icon
 * (a conflict's) and, for a rename or copy, the file it came from.
 */
public class BranchListItem extends ChangeListItem {
  private final String _changeType;
  private final String _branch;
  private URL _original;
  private Icon _icon;

  public BranchListItem(String changeType, URL url, String branch) {
    super(url);
    _changeType = changeType;
    _branch = branch;
  }

  public String getChangeType() {
    return _changeType;
  }

  public String getBranch() {
    return _branch;
  }

  public URL getOrginal() {
    return _original;
  }

  public void setOrginal(URL original) {
    _original = original;
  }

  public Icon getIcon() {
    return _icon;
  }

  public void setIcon(Icon icon) {
    _icon = icon;
  }
}
