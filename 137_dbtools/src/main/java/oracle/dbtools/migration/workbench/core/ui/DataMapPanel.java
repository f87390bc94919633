package oracle.dbtools.migration.workbench.core.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.migration.convert.ConvertUtils;
import oracle.dbtools.migration.convert.DataTypeConversionMap;
import oracle.dbtools.migration.convert.DataTypeMappingRule;
import oracle.dbtools.migration.convert.DataTypeSpecification;
import oracle.dbtools.migration.convert.SupportedDataTypesMap;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationConnectionNode;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The data type map of a captured model: one rule a row (a source data type with its precision
 * and scale, and the Oracle data type it converts to). The rows start from the plug-in's map, a
 * rule for each data type the model uses (its first rule, the default), and are replaced by the
 * rules stored for the model where there are some; Add, Edit and Remove change them
 * (NewFieldTypePanel), and save stores them as the map of the model's project.
 */
public class DataMapPanel extends JPanel {
    public static final String SOURCE_DATA_TYPE_AMP = MigrationAddinArb.getString("SOURCE_DATA_TYPE_AMP"); //$NON-NLS-1$
    public static final String TARGET_DATA_TYPE_AMP = MigrationAddinArb.getString("TARGET_DATA_TYPE_AMP"); //$NON-NLS-1$
    public static final String PRECISION = MigrationAddinArb.getString("DATAMAP_PRECISION"); //$NON-NLS-1$
    public static final String SCALE = MigrationAddinArb.getString("DATAMAP_SCALE"); //$NON-NLS-1$
    public static final String PRECISION_ORACLE = MigrationAddinArb.getString("DATAMAP_PRECISION_ORACLE"); //$NON-NLS-1$
    public static final String SCALE_ORACLE = MigrationAddinArb.getString("DATAMAP_SCALE_ORACLE"); //$NON-NLS-1$

    private static final Logger LOGGER = Logger.getLogger(DataMapPanel.class.getName());

    private final List<DataTypeMappingRule> m_rules = new ArrayList<DataTypeMappingRule>();
    private final Set<DataTypeSpecification> m_sources = new LinkedHashSet<DataTypeSpecification>();
    private final Set<DataTypeSpecification> m_targets = new LinkedHashSet<DataTypeSpecification>();
    private final RulesModel m_model = new RulesModel();
    private final JTable m_table = new JTable(m_model);

    /**
     * @param supportedMap the plug-in's map (null: none)
     * @param dataTypesInUse the data types of the captured model (null: the map's)
     */
    public DataMapPanel(SupportedDataTypesMap supportedMap, DataTypeSpecification[] dataTypesInUse) {
        super(new BorderLayout(5, 5));
        DataTypeSpecification[] types = dataTypesInUse != null ? dataTypesInUse
                : supportedMap != null ? supportedMap.getSourceDataTypes() : new DataTypeSpecification[0];
        if (supportedMap != null) {
            for (DataTypeSpecification source : supportedMap.getSourceDataTypes()) {
                m_sources.add(new DataTypeSpecification(source.getName()));
                for (DataTypeMappingRule rule : supportedMap.getRulesForDataType(source)) {
                    m_targets.add(new DataTypeSpecification(rule.getTargetDataType().getName()));
                }
            }
        }
        for (DataTypeSpecification type : types) {
            m_sources.add(new DataTypeSpecification(type.getName()));
            DataTypeMappingRule[] rules = supportedMap == null ? null : supportedMap.getRulesForDataType(type);
            if (rules != null && rules.length > 0) {
                m_rules.add(rules[0]);
            }
        }
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        add(new JScrollPane(m_table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(button("DATAMAP_ADD", () -> edit(-1))); //$NON-NLS-1$
        buttons.add(button("DATAMAP_EDIT", () -> { //$NON-NLS-1$
            int row = m_table.getSelectedRow();
            if (row >= 0) {
                edit(row);
            }
        }));
        buttons.add(button("DATAMAP_REMOVE", () -> { //$NON-NLS-1$
            int row = m_table.getSelectedRow();
            if (row >= 0) {
                m_rules.remove(row);
                m_model.fireTableDataChanged();
            }
        }));
        add(buttons, BorderLayout.SOUTH);
    }

    private static JButton button(String key, Runnable action) {
        JButton button = new JButton(StringUtils.stripMnemonic(MigrationAddinArb.getString(key)));
        button.addActionListener(e -> action.run());
        return button;
    }

    /** Replaces the rows by the rules stored for the model, where there are some. */
    public void setPersistedRules(DataTypeMappingRule[] rules) {
        if (rules != null && rules.length > 0) {
            m_rules.clear();
            m_rules.addAll(Arrays.asList(rules));
            for (DataTypeMappingRule rule : rules) {
                m_sources.add(new DataTypeSpecification(rule.getSourceDataType().getName()));
                m_targets.add(new DataTypeSpecification(rule.getTargetDataType().getName()));
            }
            m_model.fireTableDataChanged();
        }
    }

    /** Adds a rule (row -1) or changes the target of the row's rule, as NewFieldTypePanel is filled. */
    private void edit(int row) {
        if (row < -1 || row >= m_rules.size() || m_sources.isEmpty() || m_targets.isEmpty()) {
            return;
        }
        DataTypeMappingRule rule = row < 0 ? null : m_rules.get(row);
        NewFieldTypePanel panel = new NewFieldTypePanel(m_sources, m_targets, rule == null ? null : rule.getSourceDataType(),
                rule == null ? null : rule.getTargetDataType());
        panel.setSourceEditable(rule == null);
        if (JOptionPane.showConfirmDialog(this, panel, MigrationAddinArb.getString("DATA_MAPPING_TAB"), //$NON-NLS-1$
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            DataTypeMappingRule changed = new DataTypeMappingRule(panel.getSourceSpecification(), panel.getTargetSpecification());
            if (row < 0) {
                m_rules.add(changed);
            } else {
                m_rules.set(row, changed);
            }
            m_model.fireTableDataChanged();
        }
    }

    /**
     * Stores the rules as the map of the project of the captured model (the data object's
     * element); the map's key, or null where it could not be stored (logged).
     */
    public DBObjectId save(DBObject dbObject) {
        try {
            MdConnection model = ((MigrationConnectionNode) dbObject.getElement()).getMdConnection();
            DataTypeConversionMap map = new DataTypeConversionMap();
            for (DataTypeMappingRule rule : m_rules) {
                map.addOrReplaceRule(rule);
            }
            return ConvertUtils.persistMap(MigrationAddin.getPersistenceManager(), model.getProjectId(), model.getName(), map);
        } catch (PersistenceException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    private class RulesModel extends AbstractTableModel {
        private final String[] m_columns = { SOURCE_DATA_TYPE_AMP, PRECISION, SCALE, TARGET_DATA_TYPE_AMP, PRECISION_ORACLE, SCALE_ORACLE };

        public int getRowCount() {
            return m_rules.size();
        }

        public int getColumnCount() {
            return m_columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return StringUtils.stripMnemonic(m_columns[column]);
        }

        public Object getValueAt(int row, int column) {
            DataTypeMappingRule rule = m_rules.get(row);
            DataTypeSpecification spec = column < 3 ? rule.getSourceDataType() : rule.getTargetDataType();
            switch (column % 3) {
            case 0:
                return spec.getName();
            case 1:
                return spec.getPrecision();
            default:
                return spec.getScale();
            }
        }
    }
}
