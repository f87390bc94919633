package oracle.jdevimpl.vcs.git.wiz;

/**
 * A branch or tag chosen for a push: the local branch and the remote branch it is pushed to, or a
 * tag (pushed under its own name).
 */
public class GITBranchTag {
  private final String _local;
  private final String _remote;
  private final boolean _tag;

  public GITBranchTag(String local, String remote, boolean tag) {
    _local = local;
    _remote = remote;
    _tag = tag;
  }

  public String getLocal() {
    return _local;
  }

  public String getRemote() {
    return _remote;
  }

  public boolean isTag() {
    return _tag;
  }

  public String getTagName() {
    return _local;
  }
}
