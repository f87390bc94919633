package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPluginException;
import oracle.dbtools.migration.workbench.core.ui.FullMigrateTask;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Convert step of the migration wizard: the captured model is converted with the data type map of
 * the source's plug-in (the map the plug-in supports, as the migration command line takes it).
 * Commit hands the map to the wizard finisher to convert.
 */
public class ConvertPageMigration extends DefaultTraversablePanel implements CommitListener, SummaryProvider {
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.ConvertOverview));
    private final JCheckBox _chkGoSummary = new JCheckBox();
    private MigrationPlugin m_plugin;

    public ConvertPageMigration() {
        ResourceUtils.resButton(_chkGoSummary, QMWizardArb.getString(QMWizardArb.GoToSummary));
        putClientProperty(QMWizard.PAGE_TITLE_KEY, QMWizard.CONV_PAGE_ID);
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.CONV_PAGE_ID, this);
        setLayout(new BorderLayout());
        add(_lblOverview, BorderLayout.NORTH);
        add(_chkGoSummary, BorderLayout.SOUTH);
    }

    public void onEntry(TraversableContext context) {
        // opened on a converted model (its Translation, Generation or Data Move): the steps go on with that model,
        // it is not converted again (a second converted model was made each time)
        m_converted = QMWizard.ContextHelper.isMigrationAction() && QMWizard.ContextHelper.getConvertedConnectionObject() != null;
        if (m_converted) {
            context.getWizardCallbacks().wizardSkipCurrentStep();
        }
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    private boolean m_converted;

    public void onExit(TraversableContext context) throws TraversalException {
        if (m_converted) {
            return;
        }
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
            m_plugin = plugin(context);
            QMWizard.ContextHelper.addCommitPage(QMWizard.CONV_PAGE_ID);
        } else {
            QMWizard.ContextHelper.removeCommitPage(QMWizard.CONV_PAGE_ID);
        }
    }

    /** The plug-in of the captured model, else of the source chosen; null when none takes it. */
    private static MigrationPlugin plugin(TraversableContext context) {
        MigrationPlugin plugin = QMWizard.ContextHelper.getPlugin();
        try {
            if (plugin == null && context.get(QMWizard.OFF_CAPTURE_CONTROL) != null) {
                plugin = QMWizard.ContextHelper.getMigrationPluginOffline((String) context.get(QMWizard.OFF_CAPTURE_CONTROL));
            } else if (plugin == null && context.get(QMWizard.SOURCE_CONN) != null) {
                plugin = QMWizard.ContextHelper.getMigrationPluginOnline((String) context.get(QMWizard.SOURCE_CONN));
            }
        } catch (Exception e) {
            // no plug-in: the conversion keeps the repository's map
        }
        return plugin;
    }

    public Object getExitTransition() {
        return _chkGoSummary.isSelected() ? QMWizard.TRANSITION_TO_SUMMARY : null;
    }

    public SummaryItem getSummary(SummaryCategory sc) {
        SummaryCategory category = sc != null ? sc : new SummaryCategory(QMWizardArb.getString(QMWizardArb.STEP5), null);
        category.addChild(new SummaryItem(QMWizardArb.getString(QMWizardArb.DatatypeMapping),
                m_plugin != null ? m_plugin.getPlatformName() : QMWizardArb.getString(QMWizardArb.NoInfomationAvailable)));
        return category;
    }

    public void checkCommit(ApplyEvent e) throws TraversalException {
    }

    public void commit(ApplyEvent e) throws TraversalException {
        if (QMWizard.ContextHelper.isActiveCommitPage((String) getClientProperty(QMWizard.PAGE_TITLE_KEY))) {
            Properties params = new Properties();
            try {
                if (m_plugin != null && m_plugin.getSupportedDataTypesMap() != null) {
                    params.put(FullMigrateTask.PARAM_CONV_DTMAP,
                            ConvertUtils.getDefaultMapFromSupportedMap(m_plugin.getSupportedDataTypesMap()));
                }
            } catch (MigrationPluginException ex) {
                throw new TraversalException(ex.getMessage());
            }
            if (QMWizard.ContextHelper.getCapturedConnectionObject() != null) { // the model the wizard was opened on, as the translate page hands it
                params.put(FullMigrateTask.PARAM_PROJ, QMWizard.ContextHelper.getProject());
                params.put(FullMigrateTask.PARAM_CONV_CATPCONN, QMWizard.ContextHelper.getCapturedConnectionObject());
            }
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(params, FullMigrateTask.ACTN_CONVERT);
        }
    }

    public void rollback(ApplyEvent e) {
    }

    public void cancel(ApplyEvent e) {
    }
}
