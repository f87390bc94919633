package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of labelled values placed in a dialog.
 */
public class PropertyPanel extends JPanel {
    public PropertyPanel() {
        super(new GridBagLayout());
    }

    /** Adds a value on a row of its own, across the panel (text is shown as a label). */
    public void addSingleComp(Object value) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = GridBagConstraints.RELATIVE;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 4, 4, 4);
        add(value instanceof Component ? (Component) value : new JLabel(String.valueOf(value)), c);
    }
}
