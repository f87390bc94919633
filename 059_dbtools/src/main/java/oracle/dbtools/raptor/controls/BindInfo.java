package oracle.dbtools.raptor.controls;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

/**
 * The binds of a query, one row each (its prompt, or its name, and its value): what the user types
 * becomes the bind's value, which the query then runs with.
 */
public class BindInfo extends JPanel {
    private static final long serialVersionUID = 1L;

    public BindInfo(Query query) {
        super(new GridBagLayout());
        int row = 0;
        for (final Bind bind : query.getBinds()) {
            String prompt = bind.getPrompt() != null && bind.getPrompt().length() > 0 ? bind.getPrompt() : bind.getName();
            add(new JLabel(prompt), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
            // NULL_VALUE is the query's marker of no value (Query.getBindValues): the field shows it empty
            final JTextField value = new JTextField("NULL_VALUE".equals(bind.getValue()) ? null : bind.getValue(), 20);
            value.setName(bind.getName());
            value.setToolTipText(bind.getTooltip());
            value.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    bind.setValue(value.getText());
                }

                public void removeUpdate(DocumentEvent e) {
                    bind.setValue(value.getText());
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });
            add(value, new GridBagConstraints(1, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
        }
    }
}
