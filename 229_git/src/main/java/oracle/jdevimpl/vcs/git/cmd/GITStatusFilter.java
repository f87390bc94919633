package oracle.jdevimpl.vcs.git.cmd;

import org.netbeans.libs.git.GitStatus;

/**
 * Which files of a status scan an operation takes.
 */
public interface GITStatusFilter {
  boolean accept(GitStatus status);

  /** Whether the files of the global ignore list are left out as well. */
  default boolean useGlobalIgnore() {
    return true;
  }
}
