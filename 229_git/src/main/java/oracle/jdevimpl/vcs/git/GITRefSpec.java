package oracle.jdevimpl.vcs.git;

/**
 * The reference specifications of fetch and push: which refs of one repository update which refs
 * of the other.
 */
public final class GITRefSpec {
  private GITRefSpec() {
  }

  /** A forced update of the remote-tracking ref, e.g. main and origin/main give +refs/heads/main:refs/remotes/origin/main. */
  public static String getFetchSpec(String branch, String remoteBranch) {
    return "+refs/heads/" + branch + ":refs/remotes/" + remoteBranch;
  }

  /** The local branch pushed to the remote branch: refs/heads/local:refs/heads/remote. */
  public static String getPushSpec(String localBranch, String remoteBranch) {
    return "refs/heads/" + localBranch + ":refs/heads/" + remoteBranch;
  }

  public static String getPushTagSpec(String tag) {
    return "refs/tags/" + tag + ":refs/tags/" + tag;
  }
}
