/*
 * Picks the migration repository connection and, when that connection already holds a repository,
 * whether to truncate it. Each entry reloads the connection list, proposes the open repository's
 * connection or the wizard's default, and checks again for an existing repository; every new combo
 * selection repeats that check, and the truncate box shows only when one exists. Leaving forward
 * requires a non-blank connection, records the truncate choice under "TRUNCATE" and registers the
 * page to commit. Commit sends the connection and the truncate flag to the finisher under the
 * repository-create action bit.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Repository step of the migration wizard: the connection the migration repository is in (the
 * current repository's connection is chosen first) and, where that connection holds a repository
 * already, whether to empty it. Leaving forward puts the choice in the context (TRUNCATE, read by
 * the project page); commit hands the connection to the wizard finisher to create or open the
 * repository.
 */
public class RepoPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.RepoOverview));
    protected final ConnectionPanelUI connPanel = new ConnectionPanelUI(new String[] { "oraJDBC" }, false);
    protected final JCheckBox _chkTrunc = new JCheckBox();
    protected final JCheckBox _chkGoSummary = new JCheckBox();

    public RepoPageMigration() {
        connPanel.setConnectionPrompt(QMWizardArb.getString(QMWizardArb.RepoConnName));
        ResourceUtils.resButton(_chkTrunc, QMWizardArb.getString(QMWizardArb.TruncateRepos));
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
        putClientProperty(QMWizard.PAGE_TITLE_KEY, QMWizard.REPO_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.REPO_PAGE_ID, this);
        // Each newly selected connection reruns the repository check. Deselection events are
        // ignored, so one combo change triggers one check.
        connPanel.addComboListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                hideTruncIfNoRepository(connPanel.getConnectionName());
            }
        });
        JPanel inner = new JPanel(new GridBagLayout());
        inner.add(connPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
        inner.add(_chkTrunc, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 10, 0), 0, 0));
        setLayout(new BorderLayout());
        add(_lblOverview, BorderLayout.NORTH);
        add(inner, BorderLayout.CENTER);
        add(_chkGoSummary, BorderLayout.SOUTH);
    }

    public void onEntry(TraversableContext context) {
        initPageWithData(context);
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    /** Reads the connections again and chooses the repository's connection (or the default repository's). */
    protected void initPageWithData(TraversableContext ctx) {
        // The connection list is rebuilt on every entry, before any item in it is selected.
        connPanel.resetConnections();
        // An open repository takes priority. Otherwise the wizard's default repository is
        // proposed, and that may be null.
        String repoConn = MigrationAddin.isRepositoryOpen() ? MigrationAddin.getRepositoryConnectionName()
                : QMWizard.ContextHelper.getDefaultRepository();
        if (repoConn != null && repoConn.trim().length() > 0 && ctx.get("TRUNCATE") == null) { // once left forward, the user's choice stays
            // A null or blank name such as "  " selects nothing and leaves the panel's current
            // choice.
            connPanel.setSelectedItem(repoConn);
        }
        // This runs even when nothing was selected above, so the checkbox matches whatever
        // connection the panel currently shows.
        hideTruncIfNoRepository(connPanel.getConnectionName());
    }

    /** The choice to empty the repository shows only where the connection holds one. */
    protected void hideTruncIfNoRepository(String connName) {
        boolean exists = false;
        try {
            // A null name counts as having no repository, without any lookup. Any exception from
            // getting the connection or from the check leaves exists false.
            exists = connName != null && RepositoryManager.doesRepositoryExist(Connections.getInstance().getConnection(connName));
        } catch (Exception e) {
            // a connection that cannot be opened holds no repository we can use
        }
        // The box is cleared before it is hidden, so a hidden box never carries a stale tick into
        // onExit or commit.
        if (!exists) {
            _chkTrunc.setSelected(false);
        }
        _chkTrunc.setVisible(exists);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            String connName = connPanel.getConnectionName();
            // A null or blank name blocks forward traversal with the RepoConnBad message. Going
            // back skips this check.
            if (connName == null || connName.trim().length() == 0) {
                throw new TraversalException(QMWizardArb.getString(QMWizardArb.RepoConnBad));
            }
            // This also marks that the page was left forward, so later entries keep the user's
            // selection instead of proposing the repository again.
            context.put("TRUNCATE", Boolean.valueOf(_chkTrunc.isSelected()));
            QMWizard.ContextHelper.addCommitPage(QMWizard.REPO_PAGE_ID);
        } else {
            QMWizard.ContextHelper.removeCommitPage(QMWizard.REPO_PAGE_ID);
        }
    }

    public Object getExitTransition() {
        return _chkGoSummary.isSelected() ? QMWizard.TRANSITION_TO_SUMMARY : null;
    }

    /** The repository's connection (a new category); in the actions, what is done to it. */
    public SummaryItem getSummary(SummaryCategory sc) {
        // Null means the summary wants the repository's own category, which holds the connection's
        // display name.
        if (sc == null) {
            SummaryCategory repo = new SummaryCategory(QMWizardArb.getString(QMWizardArb.Repository), null);
            repo.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.RepoConnName)),
                    Connections.getDisplayName(connPanel.getConnectionName())));
            return repo;
        }
        // When a category is given, one action row is appended with a null value: truncate if the
        // box is ticked, otherwise create.
        sc.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(
                _chkTrunc.isSelected() ? QMWizardArb.TruncateRepos : QMWizardArb.CreateRepo)), null));
        return sc;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException {
    }

    public void commit(ApplyEvent e) throws TraversalException {
        // Pages that have been withdrawn from the commit list send nothing.
        if (QMWizard.ContextHelper.isActiveCommitPage((String) getClientProperty(QMWizard.PAGE_TITLE_KEY))) {
            Properties params = new Properties();
            params.setProperty(FullMigrateTask.PARAM_REPO_CONN, connPanel.getConnectionName());
            // This is a Boolean object added through put, because setProperty takes only strings.
            params.put(FullMigrateTask.PARAM_REPO_TRUNC, Boolean.valueOf(_chkTrunc.isSelected()));
            // This adds ACTN_REPO_CREATE to the finisher's mask. The task waits until the
            // remaining expected commit pages have committed.
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, FullMigrateTask.ACTN_REPO_CREATE);
        }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
}
