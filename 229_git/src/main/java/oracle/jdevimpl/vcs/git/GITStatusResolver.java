package oracle.jdevimpl.vcs.git;

import org.netbeans.libs.git.GitStatus;

/**
 * What a file's Git status (HEAD against index, index against working tree) amounts to: the
 * status texts of the bundle (STATUS_...).
 */
public final class GITStatusResolver {
  private GITStatusResolver() {
  }

  /** Ignored by the repository's ignore rules. */
  public static boolean isIgnored(GitStatus stat) {
    return stat.getStatusIndexWC() == GitStatus.Status.STATUS_IGNORED || stat.getStatusHeadWC() == GitStatus.Status.STATUS_IGNORED;
  }

  /** Staged: removed from the index (a file only deleted in the working tree is not, as a commit takes the index). */
  public static boolean isDeleted(GitStatus stat) {
    return stat.getStatusHeadIndex() == GitStatus.Status.STATUS_REMOVED;
  }

  /** Staged: added to or modified in the index. */
  public static boolean isAddedModified(GitStatus stat) {
    return stat.getStatusHeadIndex() == GitStatus.Status.STATUS_ADDED
      || stat.getStatusHeadIndex() == GitStatus.Status.STATUS_MODIFIED;
  }

  /** The bundle key of the status's text. */
  public static String getStatusKey(GitStatus stat) {
    if (GITStatusResolver.isIgnored(stat)) {
      return "STATUS_IGNORED";
    }
    if (!stat.isTracked()) {
      return "STATUS_UNVERSIONED";
    }
    if (stat.isConflict()) {
      return "STATUS_CONFLICT";
    }
    boolean wcModified = stat.getStatusIndexWC() == GitStatus.Status.STATUS_MODIFIED;
    if (stat.isRenamed()) {
      return wcModified ? "STATUS_RENAME_MODIFIED" : "STATUS_RENAME";
    }
    if (stat.getStatusHeadIndex() == GitStatus.Status.STATUS_ADDED) {
      return wcModified ? "STATUS_ADDED_MODIFIED" : "STATUS_ADDED";
    }
    if (isDeleted(stat) || stat.getStatusHeadWC() == GitStatus.Status.STATUS_REMOVED) {
      return "STATUS_DELETED";
    }
    if (stat.getStatusHeadIndex() == GitStatus.Status.STATUS_MODIFIED) {
      return wcModified ? "STATUS_PENDINGMODIFIED" : "STATUS_PENDING";
    }
    if (wcModified) {
      return "STATUS_MODIFIED";
    }
    return "STATUS_UNCHANGED";
  }
}
