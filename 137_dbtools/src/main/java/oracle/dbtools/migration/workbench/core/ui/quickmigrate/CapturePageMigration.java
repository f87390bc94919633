package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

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
 * Capture step of the migration wizard: the databases of the source chosen on the source page (a
 * connection, or an offline capture's files) and which of them to capture; the databases chosen
 * in the navigator are chosen first, else all. Commit hands them to the wizard finisher to
 * capture.
 */
public class CapturePageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.CapturePageOverview));
    private final JLabel _lblAvailable = new JLabel();
    private final DefaultListModel<String> _databases = new DefaultListModel<String>();
    private final JList<String> _lstDatabases = new JList<String>(_databases);
    private final JCheckBox _chkGoSummary = new JCheckBox();

    public CapturePageMigration() {
        ResourceUtils.resLabel(_lblAvailable, _lstDatabases, QMWizardArb.getString(QMWizardArb.AvailableDB));
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
        putClientProperty(QMWizard.PAGE_TITLE_KEY, QMWizard.CAPT_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.CAPT_PAGE_ID, this);
        JPanel list = new JPanel(new BorderLayout(0, 6));
        list.add(_lblAvailable, BorderLayout.NORTH);
        list.add(new JScrollPane(_lstDatabases), BorderLayout.CENTER);
        setLayout(new BorderLayout(0, 10));
        add(_lblOverview, BorderLayout.NORTH);
        add(list, BorderLayout.CENTER);
        add(_chkGoSummary, BorderLayout.SOUTH);
    }

    @SuppressWarnings("unchecked")
    public void onEntry(TraversableContext context) {
        // opened on a later step of a captured model (Converted, Translation, ...), as the source page is: its capture is done
        m_captured = QMWizard.ContextHelper.isMigrationAction() && QMWizard.ContextHelper.getActionName() != null
                && QMWizard.ContextHelper.getCapturedConnectionObject() != null;
        if (m_captured) {
            context.getWizardCallbacks().wizardSkipCurrentStep();
            return;
        }
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
        Collection<String> available = (Collection<String>) context.get(QMWizard.AVAILABLE_DB_LIST);
        if (available == null) {
            available = listDatabases((String) context.get(QMWizard.SOURCE_CONN), (String) context.get(QMWizard.OFF_CAPTURE_CONTROL));
            context.put(QMWizard.AVAILABLE_DB_LIST, available);
        }
        Collection<String> selected = (Collection<String>) context.get(QMWizard.SELECTED_DB_LIST);
        if (selected == null) {
            selected = QMWizard.ContextHelper.getMultiCatalogListFromNavSelection(m_platform);
        }
        _databases.clear();
        List<Integer> chosen = new ArrayList<Integer>();
        for (String db : available) {
            if (selected == null || selected.isEmpty() || selected.contains(db)) { // none of the selection's nodes a database: all
                chosen.add(_databases.size());
            }
            _databases.addElement(db);
        }
        int[] indices = new int[chosen.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = chosen.get(i);
        }
        _lstDatabases.setSelectedIndices(indices);
    }

    private String m_platform;
    private boolean m_captured;
    /** Why the source cannot be captured (an offline capture's files unread, no plug-in for the connection), said in place of "no database". */
    private String m_failure;

    /** The source's databases, by its plug-in's platform (none known: all but the usual system databases). */
    private Collection<String> listDatabases(String sourceConn, String controlFile) {
        m_platform = null;
        m_failure = null;
        try {
            m_platform = (controlFile != null ? QMWizard.ContextHelper.getMigrationPluginOffline(controlFile)
                    : QMWizard.ContextHelper.getMigrationPluginOnline(sourceConn)).getPlatformName();
        } catch (Exception e) {
            if (controlFile == null && sourceConn != null) {
                // no plug-in takes this connection: nothing can capture it (Finish failed on the task's missing plug-in)
                m_failure = e.getMessage();
                return Collections.<String>emptyList();
            }
            // an offline capture's files are read all the same, and why they cannot be is said
        }
        if (controlFile != null) {
            Collection<String> names = QMWizard.ContextHelper.getAvailableDBListOffline(m_platform, controlFile);
            String failure = oracle.dbtools.migration.capture.DatabaseProviderRegistry.getOfflineFailure();
            m_failure = failure == null ? null : oracle.dbtools.migration.workbench.core.MigrationAddinArb.format("READ_OFFLINE_OUTPUT_FAILED", //$NON-NLS-1$
                    new java.io.File(controlFile).getName(), failure);
            return names;
        }
        return sourceConn == null ? Collections.<String>emptyList()
                : QMWizard.ContextHelper.getAvailableDBListOnline(m_platform, sourceConn);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        if (m_captured) {
            return;
        }
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            if (_lstDatabases.getSelectedValuesList().isEmpty()) {
                throw new TraversalException(_databases.isEmpty() && m_failure != null ? m_failure : QMWizardArb.getString(
                        _databases.isEmpty() ? QMWizardArb.EmptyDbList : QMWizardArb.InvalidSelDBList));
            }
            context.put(QMWizard.SELECTED_DB_LIST, Collections.unmodifiableList(_lstDatabases.getSelectedValuesList()));
            QMWizard.ContextHelper.addCommitPage(QMWizard.CAPT_PAGE_ID);
        } else {
            QMWizard.ContextHelper.removeCommitPage(QMWizard.CAPT_PAGE_ID);
        }
    }

    public Object getExitTransition() {
        return _chkGoSummary.isSelected() ? QMWizard.TRANSITION_TO_SUMMARY : null;
    }

    public SummaryItem getSummary(SummaryCategory sc) {
        SummaryCategory category = sc != null ? sc : new SummaryCategory(QMWizardArb.getString(QMWizardArb.STEP4), null);
        category.addChild(new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString(QMWizardArb.SelectedDB)),
                String.join(", ", _lstDatabases.getSelectedValuesList())));
        return category;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException {
    }

    public void commit(ApplyEvent e) throws TraversalException {
        if (QMWizard.ContextHelper.isActiveCommitPage((String) getClientProperty(QMWizard.PAGE_TITLE_KEY))) {
            Properties params = new Properties();
            params.put(FullMigrateTask.PARAM_CAPT_DBLIST, Collections.unmodifiableCollection(_lstDatabases.getSelectedValuesList()));
            if (QMWizard.ContextHelper.getProject() != null) { // the project the wizard was opened on (New Capture...), as the translate page hands it
                params.put(FullMigrateTask.PARAM_PROJ, QMWizard.ContextHelper.getProject());
            }
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, FullMigrateTask.ACTN_CAPTURE);
        }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
}
