/*
 * Lets the user choose online or offline data move and whether to truncate first, then passes
 * those choices to the shared wizard finisher. Each entry reads the source connection, target
 * connection and output directory from the wizard context, and disables online mode when either
 * connection is absent. Leaving forward registers the page as a commit page; leaving backward
 * withdraws it, so only pages on the path taken commit. At commit, a page that is still registered
 * packs its choices into properties tagged with the data-move action bit, and getSummary reports
 * the mode and the truncate choice.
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
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Data move step of the migration wizard: the data is moved online, from the source connection
 * into the target connection (the target's tables emptied first, if asked), or offline, as scripts
 * in the project's output directory. Commit hands the choice to the wizard finisher.
 */
public class MoveDataPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.MoveDataOnlineOverview));
    private final JRadioButton _rbtnOnline = new JRadioButton("", true);
    private final JRadioButton _rbtnOffline = new JRadioButton();
    private final JCheckBox _chkTrunc = new JCheckBox();
    private final JCheckBox _chkGoSummary = new JCheckBox();
    /**
     * These are copied from the wizard context on every entry, and commit reads them, so they hold
     * the values from the latest visit.
     */
    private String m_sourceConn, m_targetConn, m_outputDir;

    public MoveDataPageMigration() {
        ResourceUtils.resButton(_rbtnOnline, QMWizardArb.getString(QMWizardArb.OnlineCapture));
        ResourceUtils.resButton(_rbtnOffline, QMWizardArb.getString(QMWizardArb.OfflineCapture));
        ResourceUtils.resButton(_chkTrunc, QMWizardArb.getString(QMWizardArb.TruncData));
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
        putClientProperty(QMWizard.PAGE_TITLE_KEY, QMWizard.MVDAT_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.MVDAT_PAGE_ID, this);
        ButtonGroup mode = new ButtonGroup();
        mode.add(_rbtnOnline);
        mode.add(_rbtnOffline);
        // Only the online button has a listener. Because both buttons share a group, choosing
        // offline also deselects online and fires this listener, so one listener covers both
        // changes.
        _rbtnOnline.addItemListener(e -> _lblOverview.setText(QMWizardArb.getString(
                _rbtnOnline.isSelected() ? QMWizardArb.MoveDataOnlineOverview : QMWizardArb.MoveDataOfflineOverview)));
        JPanel inner = new JPanel(new GridBagLayout());
        inner.add(_rbtnOnline, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
        inner.add(_rbtnOffline, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        inner.add(_chkTrunc, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        setLayout(new BorderLayout());
        add(_lblOverview, BorderLayout.NORTH);
        add(inner, BorderLayout.CENTER);
        add(_chkGoSummary, BorderLayout.SOUTH);
    }

    public void onEntry(TraversableContext context) {
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        m_sourceConn = (String) context.get(QMWizard.SOURCE_CONN);
        m_targetConn = (String) context.get(QMWizard.TARGET_CONN);
        m_outputDir = (String) context.get(QMWizard.OUTPUT_DIR);
        // an offline capture or an offline generation leaves no connection to move the data between
        if (m_sourceConn == null || m_targetConn == null) {
            _rbtnOffline.setSelected(true);
        }
        // Online stays disabled unless both connections exist. A later visit that has both
        // re-enables it, but offline stays selected until the user changes it.
        _rbtnOnline.setEnabled(m_sourceConn != null && m_targetConn != null);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        // Forward registration is what lets commit act. Going back removes it, so a step the user
        // backed out of adds nothing.
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            QMWizard.ContextHelper.addCommitPage(QMWizard.MVDAT_PAGE_ID);
        } else {
            QMWizard.ContextHelper.removeCommitPage(QMWizard.MVDAT_PAGE_ID);
        }
    }

    public Object getExitTransition() {
        // A ticked box asks the wizard to jump straight to the summary; null keeps the normal next
        // page.
        return _chkGoSummary.isSelected() ? QMWizard.TRANSITION_TO_SUMMARY : null;
    }

    public SummaryItem getSummary(SummaryCategory sc) {
        // With no category handed in, a new one is made under this step's heading. In either case
        // the mode and truncate rows are appended to it.
        SummaryCategory category = sc != null ? sc : new SummaryCategory(QMWizardArb.getString(QMWizardArb.STEP9), null);
        category.addChild(new SummaryItem(QMWizardArb.getString(QMWizardArb.Mode),
                StringUtils.stripMnemonic((_rbtnOnline.isSelected() ? _rbtnOnline : _rbtnOffline).getText())));
        category.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.TruncData)),
                QMWizardArb.getString(_chkTrunc.isSelected() ? QMWizardArb.Yes : QMWizardArb.No)));
        return category;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException {
    }

    public void commit(ApplyEvent e) throws TraversalException {
        // Pages that are no longer on the chosen path do nothing. The page id was stored as a
        // client property in the constructor.
        if (QMWizard.ContextHelper.isActiveCommitPage((String) getClientProperty(QMWizard.PAGE_TITLE_KEY))) {
            Properties params = new Properties();
            params.setProperty(FullMigrateTask.PARAM_DM_MODE, _rbtnOnline.isSelected()
                    ? FullMigrateTask.CAPTURE_MODE_ONLINE : FullMigrateTask.CAPTURE_MODE_OFFLINE);
            // Connections are sent only in online mode. The script directory below is sent
            // whenever it is known.
            if (_rbtnOnline.isSelected()) {
                params.setProperty(FullMigrateTask.PARAM_DM_SRCCONN, m_sourceConn);
                params.setProperty(FullMigrateTask.PARAM_DM_TGTCONN, m_targetConn);
            }
            if (m_outputDir != null) {
                params.setProperty(FullMigrateTask.PARAM_DM_SCRIPTDIR, m_outputDir);
            }
            // This is stored as a Boolean object through put, because Properties.setProperty takes
            // only strings.
            params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.valueOf(_chkTrunc.isSelected()));
            // The finisher ORs in ACTN_DATAMOVE and counts this commit. The task starts only after
            // the last expected page has committed.
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, FullMigrateTask.ACTN_DATAMOVE);
        }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
}
