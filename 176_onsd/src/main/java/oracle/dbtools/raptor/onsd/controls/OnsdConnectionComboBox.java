/*
 * Wraps a lazily built Swing combo box that lists connection names from the default NSConnections
 * instance, sorted by locale with a Collator. getComboBox builds the model and then the combo on
 * its first call. getCurrentConnectionName reads the selection back and returns null until that
 * first call, or while the list is empty.
 */
package oracle.dbtools.raptor.onsd.controls;

import java.text.Collator;
import java.util.Comparator;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import oracle.dbtools.raptor.controls.Bug4199622Fix;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.ide.controls.SortedComboBoxModel;

/**
 * A simple JComboBox to handle Connection data for the Controls.
 */
public class OnsdConnectionComboBox {

    /**
     * Both stay null until getComboBox first runs, and getCurrentConnectionName relies on m_combo
     * being null before then.
     */
    private JComboBox m_combo;
    private DefaultComboBoxModel m_model;

    /**
     * Return the JComboBox handler held by this Object. The JComboBox will
     * be created if necessary so never returns null.
     * 
     * @return the JComboBox instance
     */
    public final JComboBox getComboBox()
    {
        if (null == m_combo)
        {
            // The model is built before the combo because createCombo takes it; both are protected
            // factory methods that a subclass can replace.
            m_model = createModel();
            m_combo = createCombo(m_model);
        }

        return m_combo;
    }

    protected JComboBox createCombo (ComboBoxModel model)
    {
        JComboBox combo = new JComboBox(model);
        combo.setToolTipText(OnsdBrowserResources.getString("SELECTOR_TOOLTIP"));
        // The same shared Bug4199622Fix instance is registered as both the action listener and the
        // popup-menu listener.
        combo.addActionListener(Bug4199622Fix.INSTANCE);
        combo.addPopupMenuListener(Bug4199622Fix.INSTANCE);
        return combo;
    }

    protected DefaultComboBoxModel createModel()
    {
        SortedComboBoxModel model = new SortedComboBoxModel();
        // The Collator orders names by locale rules rather than by raw char codes; its
        // compare(Object, Object) casts both items to String.
        model.setComparator(new Comparator<Object>() {
           public int compare( Object o1, Object o2 ) {
               return Collator.getInstance().compare(o1, o2);
           }});
           
        // The model is filled once, when it is created, from the default NSConnections instance's
        // name list.
        String[] connNames = NSConnections.getInstance().listConnections();
        for (int i = 0; i < connNames.length; i++)
        {
            model.addElement(connNames[i]);
        }
        
        return model;
    }

    public String getCurrentConnectionName()
    {
        // Returns null before getComboBox has built the combo, or while the combo holds no names.
        if (null != m_combo && m_combo.getItemCount() > 0)
        {
            return (String)m_combo.getSelectedItem();
        
        }
        
        return null;
    }
}
