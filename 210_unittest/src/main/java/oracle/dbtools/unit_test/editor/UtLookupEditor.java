package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupNode;
import oracle.dbtools.unit_test.testObjects.UtLookupItem;
import oracle.dbtools.unit_test.utils.UtUtils;

/**
 * The editor of a data type of a lookup category: the lookup values the category offers for the
 * type (name, value, whether it is the default).
 */
public class UtLookupEditor extends UtEditor {
    private Details _details;

    @Override
    protected void init() {
        _details = new Details();
        JPanel editorPanel = getEditorPanel();
        editorPanel.setLayout(new BorderLayout());
        editorPanel.add(_details, BorderLayout.CENTER);
    }

    public Details getDetails() {
        return _details;
    }

    @Override
    protected void commit() {
    }

    @Override
    protected void rollback() {
    }

    @Override
    protected void updateContent(boolean reload) {
        _details.updateUI((UtLookupNode) getElementNode());
    }

    /** The category and data type shown, and the values. */
    public static class Details extends JPanel {
        private static final long serialVersionUID = 1L;

        private PairElement _category;
        private PairElement _datatype;
        private final JLabel _title = new JLabel();
        private final DefaultTableModel _values = new DefaultTableModel(new Object[] {
            UiArb.get("PARAMETER_NAME"), UiArb.get("PARAMETER_INPUT"), UtAddinArb.getString("DEFAULT") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        Details() {
            super(new BorderLayout());
            add(_title, BorderLayout.NORTH);
            add(new JScrollPane(new JTable(_values)), BorderLayout.CENTER);
        }

        void updateUI(UtLookupNode node) {
            _category = new PairElement(node.getCatId(), node.getCategory());
            _datatype = new PairElement(node.getId(), node.getDatatype());
            _title.setText(node.getCategory() + " - " + node.getDatatype()); //$NON-NLS-1$
            _values.setRowCount(0);
            for (UtLookupItem item : UtUtils.getLookupValues(node.getCategory(), node.getDatatype())) {
                _values.addRow(new Object[] { item.getName(),
                                              item.getValue() == null ? "" : String.valueOf(item.getValue().getStringValue()), //$NON-NLS-1$
                                              item.isDefault() });
            }
        }

        public PairElement getCategory() {
            return _category;
        }

        public PairElement getDatatype() {
            return _datatype;
        }
    }
}
