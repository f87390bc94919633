package oracle.jdevimpl.vcs.git.wiz;

/**
 * The pull wizard's remote page: one of the local repository's remotes (or another URL).
 */
public class GITPullRepositoryPanel extends GITRepositoryPanel {
  public GITPullRepositoryPanel() {
    setHelpID("f1_git_pull_wizard_2_html");
  }
}
