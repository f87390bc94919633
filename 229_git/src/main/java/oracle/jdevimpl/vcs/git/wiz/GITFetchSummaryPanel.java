package oracle.jdevimpl.vcs.git.wiz;

/**
 * The fetch wizard's summary: the remote, the branches fetched and the local repository.
 */
public class GITFetchSummaryPanel extends GITRemoteSummaryPanel {
}
