package oracle.jdevimpl.vcs.git;

/**
 * A revision of a repository (a commit id), as the repository navigator's nodes hold it.
 */
public class GITRevision {
  private final String _revision;

  public GITRevision(String revision) {
    _revision = revision;
  }

  public String getRevision() {
    return _revision;
  }
}
