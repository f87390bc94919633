/*
 * Builds a Swing combo box, created on first request, that lists the connection names CConnections
 * reports for one connection type, sorted with the default-locale collator. The names are read
 * once, when the combo is first built, and nothing here reloads them, so getComboBox must run
 * before getCurrentConnectionName can report a selection.
 */
package oracle.dbtools.raptor.cloud.controls;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnectionType;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.controls.Bug4199622Fix;
import oracle.ide.controls.SortedComboBoxModel;

public class CloudConnectionComboBox {

    private JComboBox m_combo;
    private DefaultComboBoxModel m_model;
    private CConnectionType m_type;

    public CloudConnectionComboBox() {
        this(CloudConnectionType.getInstance());
    }

    /**
     * The type picks which connection set CConnections.getInstance(type) lists when the model is
     * filled.
     */
    public CloudConnectionComboBox(CConnectionType type) {
        m_type = type;
    }

    /**
     * Model and combo are built together on the first call and the same combo is returned
     * afterwards, so overrides of createModel and createCombo run once per instance.
     */
    public final JComboBox getComboBox() {
        if (m_combo == null) {
            m_model = createModel();
            m_combo = createCombo(m_model);
        }
        return m_combo;
    }

    protected JComboBox createCombo(ComboBoxModel model) {
        JComboBox combo = new JComboBox(model);
        combo.setToolTipText(CloudBrowserResources.getString("SELECTOR_TOOLTIP"));
        combo.addActionListener(Bug4199622Fix.INSTANCE);
        combo.addPopupMenuListener(Bug4199622Fix.INSTANCE);
        return combo;
    }

    protected DefaultComboBoxModel createModel() {
        SortedComboBoxModel model = new SortedComboBoxModel();
        model.setComparator(new Comparator<Object>() {
            public int compare(Object x, Object y) {
                // Collator.compare(Object, Object) casts both arguments to String, which holds
                // here because only connection names are added.
                return Collator.getInstance().compare(x, y);
            }
        });
        String[] list = CConnections.getInstance(m_type).listConnections();
        for (String item : list) {
            model.addElement(item);
        }
        return model;
    }

    public String getCurrentConnectionName() {
        if (m_combo != null) {
            // Null both before getComboBox has been called and when no connections are listed.
            if (m_combo.getItemCount() > 0) {
                return (String) m_combo.getSelectedItem();
            }
        }
        return null;
    }


}
