package oracle.dbtools.scheduler.panels.common.repeatinterval.component;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.clause.RepeatIntervalClause;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UnaryClauseModel;

/**
 * The panel of one clause: a drop-down of the given choices, which sets the clause's model, or
 * else a field with the clause's values as typed (comma separated), read by the clause.
 */
public class ClausePanel extends PropertyBasedPanel {
    protected final RepeatIntervalClause clause;
    protected JComboBox<Object> choiceBox;
    protected JTextField textField;

    public ClausePanel(Properties pageProperties, RepeatIntervalClause clause, Object[] choices) {
        super(pageProperties);
        this.clause = clause;
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        if (choices != null) {
            choiceBox = new JComboBox<>(choices);
            choiceBox.setSelectedItem(null);
            choiceBox.addActionListener(e -> {
                Object choice = choiceBox.getSelectedItem();
                if (choice != null && clause.getClauseModel() instanceof UnaryClauseModel) {
                    ((UnaryClauseModel) clause.getClauseModel()).set(choice);
                }
            });
            add(choiceBox);
        } else {
            textField = new JTextField(16);
            textField.addActionListener(e -> readText());
            // typed values count once the field is left too, or its dialog closed (OK); not as its card is
            // hidden, where the model's change would lay the cards out in the midst of the switch
            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    readText();
                }
            });
            textField.addHierarchyListener(e -> {
                if (textField.getTopLevelAncestor() != null && !textField.getTopLevelAncestor().isShowing()) {
                    readText();
                }
            });
            add(textField);
        }
        clause.getClauseModel().getRepeatIntervalModel().addRepeatIntervalModelListener(e -> {
            if (e.getClauseType() == clause.getClauseType()) {
                refresh();
            }
        });
        refresh();
    }

    public ClauseModel getClauseModel() {
        return clause.getClauseModel();
    }

    /** The choice made in the drop-down, or null. */
    public Object getSelectedClauseElement() {
        return choiceBox != null ? choiceBox.getSelectedItem() : null;
    }

    /** Reads the typed values into the clause; a wrong value leaves the model as it was. */
    protected void readText() {
        String text = textField.getText().trim();
        try {
            if (text.length() == 0) {
                clause.getClauseModel().clear();
            } else {
                clause.getSyntaxHandler().initialise(text);
            }
        } catch (RepeatIntervalParseException ex) {
            refresh();
        }
    }

    /** Shows the model's values. */
    protected void refresh() {
        Object[] all = clause.getClauseModel().getAll();
        if (choiceBox != null) {
            if (all != null && all.length > 0 && all[0] != null && !all[0].equals(choiceBox.getSelectedItem())) {
                choiceBox.setSelectedItem(all[0]);
            }
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; all != null && i < all.length; i++) {
                if (all[i] != null) {
                    sb.append(sb.length() > 0 ? "," : "").append(all[i]);
                }
            }
            textField.setText(sb.toString());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        (choiceBox != null ? choiceBox : textField).setEnabled(enabled);
    }
}
