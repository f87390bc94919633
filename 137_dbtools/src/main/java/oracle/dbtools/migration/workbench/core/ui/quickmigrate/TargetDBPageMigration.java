/*
 * Lets the user choose online generation into a target connection or offline script output, and
 * whether to drop existing target objects. Each entry first checks whether the wizard was opened
 * for a converted model's Data Move action. If so, the step is skipped and onExit does nothing, so
 * the page does not register to commit. Otherwise leaving forward validates the choice, writes the
 * target connection (null when offline) and the drop flag into the wizard context for later pages,
 * and registers the page. Commit then sends the generation settings to the shared finisher under
 * the generate action bit.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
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
 * Target step of the migration wizard: the converted model is generated online, into a target
 * connection (its objects dropped first, if asked), or offline, as scripts in the project's output
 * directory. Commit hands the choice to the wizard finisher to generate.
 */
public class TargetDBPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.TargetDBSelectionOnlineOverview));
    private final JRadioButton _rbtnOnline = new JRadioButton("", true);
    private final JRadioButton _rbtnOffline = new JRadioButton();
    /**
     * updateMode disables this panel whenever offline mode is chosen.
     */
    private final ConnectionPanelUI _connPanel = new ConnectionPanelUI(new String[] { "oraJDBC" }, true);
    private final JCheckBox _chkDrop = new JCheckBox();
    private final JCheckBox _chkGoSummary = new JCheckBox();
    /**
     * This is copied from the context when the page is left forward, and both the summary and
     * commit use it.
     */
    private String m_outputDir;
    /**
     * This is set on every entry. When true, onExit does nothing, so a skipped page never
     * registers as a commit page.
     */
    private boolean m_skipped;

    public TargetDBPageMigration() {
        ResourceUtils.resButton(_rbtnOnline, QMWizardArb.getString(QMWizardArb.OnlineCapture));
        ResourceUtils.resButton(_rbtnOffline, QMWizardArb.getString(QMWizardArb.OfflineCapture));
        ResourceUtils.resButton(_chkDrop, QMWizardArb.getString(QMWizardArb.DropDB));
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
        _connPanel.setConnectionPrompt(QMWizardArb.getString(QMWizardArb.TargetConnection));
        putClientProperty(QMWizard.PAGE_TITLE_KEY, QMWizard.TGTDB_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.TGTDB_PAGE_ID, this);
        ButtonGroup mode = new ButtonGroup();
        mode.add(_rbtnOnline);
        mode.add(_rbtnOffline);
        // Both radios share a group, so switching either way fires this listener on the online
        // button and keeps the label and the connection panel in step.
        _rbtnOnline.addItemListener(e -> updateMode());
        JPanel inner = new JPanel(new GridBagLayout());
        inner.add(_rbtnOnline, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
        inner.add(_rbtnOffline, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        inner.add(_connPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 10, 0), 0, 0));
        inner.add(_chkDrop, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        setLayout(new BorderLayout());
        add(_lblOverview, BorderLayout.NORTH);
        add(inner, BorderLayout.CENTER);
        add(_chkGoSummary, BorderLayout.SOUTH);
    }

    private void updateMode() {
        boolean online = _rbtnOnline.isSelected();
        _lblOverview.setText(QMWizardArb.getString(online ? QMWizardArb.TargetDBSelectionOnlineOverview
                : QMWizardArb.TargetDBSelectionOfflineOverview));
        // Offline mode greys out the connection chooser. The chosen name is kept but is not sent.
        _connPanel.setEnabled(online);
    }

    public void onEntry(TraversableContext context) {
        // opened for a converted model's Data Move, which the translate page skips as it does Generation: the model's
        // objects are generated already, only its data is moved (Finish generated them again)
        m_skipped = QMWizard.ContextHelper.isMigrationAction()
                && MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim().equals(QMWizard.ContextHelper.getActionName());
        // A skipped step returns before enabling buttons or loading connections.
        if (m_skipped) {
            context.getWizardCallbacks().wizardSkipCurrentStep();
            return;
        }
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        // Connections are reloaded on every entry, and then the wizard's target, if it has one, is
        // preselected.
        _connPanel.resetConnections();
        String target = QMWizard.ContextHelper.getTargetConnectionName();
        if (target != null) {
            _connPanel.setConnectionName(target);
        }
    }

    public void onExit(TraversableContext context) throws TraversalException {
        // A skipped page neither validates nor touches the context or the commit list.
        if (m_skipped) {
            return;
        }
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            String target = _connPanel.getConnectionName();
            // Only online mode needs a connection. A blank name blocks going forward with the
            // InvalidTgtConnection message.
            if (_rbtnOnline.isSelected() && (target == null || target.trim().length() == 0)) {
                throw new TraversalException(QMWizardArb.getString(QMWizardArb.InvalidTgtConnection));
            }
            // Offline writes null here. The data move page reads this value and forces its own
            // offline mode when there is no target.
            context.put(QMWizard.TARGET_CONN, _rbtnOnline.isSelected() ? target : null);
            context.put(QMWizard.DROP_TARGET_OBJECTS, Boolean.valueOf(_chkDrop.isSelected()));
            // This is read on forward exit, so it holds the context's value at the time this page
            // is left.
            m_outputDir = (String) context.get(QMWizard.OUTPUT_DIR);
            QMWizard.ContextHelper.addCommitPage(QMWizard.TGTDB_PAGE_ID);
        } else {
            QMWizard.ContextHelper.removeCommitPage(QMWizard.TGTDB_PAGE_ID);
        }
    }

    public Object getExitTransition() {
        return _chkGoSummary.isSelected() ? QMWizard.TRANSITION_TO_SUMMARY : null;
    }

    public SummaryItem getSummary(SummaryCategory sc) {
        // With no category handed in, a new one is made under the step's heading. Rows are
        // appended in either case.
        SummaryCategory category = sc != null ? sc : new SummaryCategory(QMWizardArb.getString(QMWizardArb.STEP8), null);
        category.addChild(new SummaryItem(QMWizardArb.getString(QMWizardArb.Mode),
                StringUtils.stripMnemonic((_rbtnOnline.isSelected() ? _rbtnOnline : _rbtnOffline).getText())));
        // Online mode lists the target's display name. Offline mode lists the script directory
        // instead, which is null if the context had none.
        if (_rbtnOnline.isSelected()) {
            category.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.TargetConnection)),
                    Connections.getDisplayName(_connPanel.getConnectionName())));
        } else {
            category.addChild(new SummaryItem(QMWizardArb.getString(QMWizardArb.GenDir), m_outputDir));
        }
        return category;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException {
    }

    public void commit(ApplyEvent e) throws TraversalException {
        // Pages that have been withdrawn from the commit list send nothing.
        if (QMWizard.ContextHelper.isActiveCommitPage((String) getClientProperty(QMWizard.PAGE_TITLE_KEY))) {
            Properties params = new Properties();
            params.setProperty(FullMigrateTask.PARAM_GEN_MODE, _rbtnOnline.isSelected()
                    ? FullMigrateTask.CAPTURE_MODE_ONLINE : FullMigrateTask.CAPTURE_MODE_OFFLINE);
            if (_rbtnOnline.isSelected()) {
                // The connection is sent only in online mode. The drop flag below is sent in both
                // modes, as a Boolean through put.
                params.setProperty(FullMigrateTask.PARAM_GEN_TGTCONN, _connPanel.getConnectionName());
            }
            if (m_outputDir != null) {
                params.setProperty(FullMigrateTask.PARAM_GEN_SCRIPTDIR, m_outputDir);
            }
            params.put(FullMigrateTask.PARAM_GEN_DROP_ENABLED, Boolean.valueOf(_chkDrop.isSelected()));
            // ACTN_GENERATE joins the finisher's mask. Generation then runs in one task with the
            // other committed steps once every expected page has committed.
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, FullMigrateTask.ACTN_GENERATE);
        }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
}
