/*
 * Builds a dialog for moving a converted model's data. It has three drop-downs (converted model,
 * source connection, target connection) and a truncate check box, laid out in a two-column grid.
 * Showing it with no converted models gives an information message instead. Once the shown dialog
 * returns with OK and all three choices made, setVisible finds the captured model the converted
 * one was derived from. It then packs every choice into a Properties map and queues a data-move
 * FullMigrateTask on the RaptorTaskManager.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.DerivativesIterator;
import oracle.dbtools.metadata.persistence.MdDerivative;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.ConvertedDatabases;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The workbench's Move Data: a converted model of the open repository, the connection its data
 * comes from and the one it goes to, and whether the target's tables are emptied first. OK moves
 * the data online in a background task (the migration's data move step).
 */
public class DataMoveDialog extends JEWTDialog {
    private final JComboBox<MigrationConnectionNode> m_model;
    private final JComboBox<String> m_source = new JComboBox<String>(Connections.getInstance().getConnNames());
    /**
     * Unlike the source list, which uses the no-argument overload, the target list passes the
     * single filter value "oraJDBC" to getConnNames.
     */
    private final JComboBox<String> m_target = new JComboBox<String>(Connections.getInstance().getConnNames(new String[] { "oraJDBC" }));
    private final JCheckBox m_truncate = new JCheckBox(MigrationAddinArb.getString("DATAMOVE_TRUNCATE"));

    public DataMoveDialog() {
        super(Ide.getMainWindow(), MigrationAddinArb.getString("DATAMOVERUNNER_TITLE"), BUTTON_OK | BUTTON_CANCEL);
        ConvertedDatabases converted = ConvertedDatabases.getInstance();
        // A missing ConvertedDatabases instance and a null node array both end as an empty model
        // list, which setVisible treats as nothing to move.
        MigrationConnectionNode[] models = converted == null ? null : converted.getMigrationConnectionNodes();
        m_model = new JComboBox<MigrationConnectionNode>(models == null ? new MigrationConnectionNode[0] : models);
        m_model.setRenderer(new MigrationConnectionNodeRenderer());
        JPanel p = new JPanel(new GridBagLayout());
        row(p, 0, "DATAMOVE_CONVERTED_MODEL", m_model);
        row(p, 1, "DATAMOVE_SOURCE", m_source);
        row(p, 2, "DATAMOVE_TARGET", m_target);
        p.add(m_truncate, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        setContent(p);
        pack();
    }

    /**
     * The label sits in column 0 with no weight, and the box in column 1 has weightx 1.0 and
     * horizontal fill, so widening the dialog widens only the boxes. A bottom inset of 0 keeps
     * rows 0 to 2 close together.
     */
    private static void row(JPanel p, int y, String label, JComboBox<?> box) {
        p.add(new JLabel(MigrationAddinArb.getString(label)), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        p.add(box, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0));
    }

    /** Shows the dialog (it is modal), where there is a converted model; once it is OKed with a model and both connections, the data moves. */
    @Override
    public void setVisible(boolean visible) {
        // Returning before super.setVisible means the dialog is never shown. Hiding it (visible
        // false) skips this check.
        if (visible && m_model.getItemCount() == 0) { // none to move (no repository open, say): said, as Generate Oracle Scripts... says it
            MessageDialog.information(Ide.getMainWindow(), MigrationAddinArb.getString("NO_CONVERTED_MODEL"), getTitle(), null);
            return;
        }
        super.setVisible(visible);
        // The choices are read only after super.setVisible returns, which relies on the modal show
        // blocking until OK or Cancel.
        MigrationConnectionNode model = (MigrationConnectionNode) m_model.getSelectedItem();
        if (visible && isOked() && model != null && m_source.getSelectedItem() != null && m_target.getSelectedItem() != null) {
            Properties params = new Properties();
            params.put(FullMigrateTask.PARAM_CONV_CONVCONN, model.getMdConnection());
            // the captured model it was made from (MD_DERIVATIVES), whose status the move sets
            DBObjectId converted = model.getMdConnection().getKey();
            PersistenceManager pm = MigrationAddin.getPersistenceManager();
            DerivativesIterator made = new DerivativesIterator(pm, converted, null);
            try {
                // The containsKey test stops the scan at the first derivative whose derived id
                // equals the converted id. If none matches, the captured model is simply left out
                // of the parameters.
                while (made.hasNext() && !params.containsKey(FullMigrateTask.PARAM_CONV_CATPCONN)) {
                    MdDerivative derivative = made.next();
                    if (derivative.getDerivedId().getId() == converted.getId()) {
                        params.put(FullMigrateTask.PARAM_CONV_CATPCONN, MdConnection.retrieveExistingInstance(pm, derivative.getSrcId()));
                    }
                }
            } catch (Exception e) {
                // A failed lookup is reported but does not stop the move: the task is still
                // queued, without the captured model if it was not yet found.
                ExceptionHandler.handleException(e);
            } finally {
                // Closing in finally releases the iterator whether the scan ends by a match, by
                // running out or by an exception.
                made.close();
            }
            params.setProperty(FullMigrateTask.PARAM_DM_MODE, FullMigrateTask.CAPTURE_MODE_ONLINE);
            params.setProperty(FullMigrateTask.PARAM_DM_SRCCONN, (String) m_source.getSelectedItem());
            params.setProperty(FullMigrateTask.PARAM_DM_TGTCONN, (String) m_target.getSelectedItem());
            // The truncate flag goes in as a Boolean object through put, since setProperty accepts
            // only strings.
            params.put(FullMigrateTask.PARAM_DM_TRUNC_ENABLED, Boolean.valueOf(m_truncate.isSelected()));
            RaptorTaskManager.getInstance().addTask(new FullMigrateTask(FullMigrateTask.ACTN_DATAMOVE, params));
        }
    }
}
