/*
 * Presents a repeat-interval string as a text field and an edit button in one row. Each key
 * release in the field notifies the property change listeners. The button opens a modal
 * RepeatIntervalEditorDialog seeded with the current text and the connection, and a confirmed,
 * changed result is written back and announced the same way. getValue wraps the field text, while
 * set and reset change it without notifying anyone.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.SquareIconButton;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class RepeatIntervalActionControl extends ActionControl {

    private JPanel     panel;
    private JTextField _field;
    private JButton    edit;
    /**
     * Text restored by reset, taken from the constructor's default interval.
     */
    private String     defaultValue;

    /**
     * Null-aware equality: two nulls are equal, and a null and a non-null never are.
     */
    protected static boolean areEqual(Object a, Object b) {
        return a == b || (a != null && b != null && a.equals(b));
    }

    public RepeatIntervalActionControl(String name, String prompt, final Connection c,
                                       String defaultInterval) {
        super(name, prompt);

        defaultValue = defaultInterval;
        panel = new JPanel(new GridBagLayout());
        _field = new JTextField();
        _field.setText(defaultInterval);
        // Fires on every key release, so listeners see each edit as it is typed.
        _field.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    firePropertyChangeListeners();
                }
            });

        edit = new SquareIconButton(OracleIcons.getIcon("edit.png"));
        edit.setMargin(new Insets(0, 0, 0, 0));
        edit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    String s = _field.getText();

                    try {
                        // The constructor can throw RepeatIntervalParseException for the current
                        // text; it is caught below and no dialog appears.
                        RepeatIntervalEditorDialog dialog =
                            new RepeatIntervalEditorDialog(Ide.getMainWindow(),
                                                           "f1_TimestampEditor_html", prompt,
                                                           null, c, s);
                        if (dialog.runDialog()) {
                            String result = dialog.getRepeatInterval();
                            // A cancelled dialog or an unchanged result leaves the field untouched
                            // and fires nothing.
                            if (!areEqual(s, result)) {
                                _field.setText(result);
                                firePropertyChangeListeners();
                            }
                        }
                    } catch (RepeatIntervalParseException ria) {
                        // The failure is logged at WARNING and also shown to the user over this
                        // panel.
                        Logger.getLogger(RepeatIntervalActionControl.class.getName()).log(Level.WARNING,
                                                                                          ria.getLocalizedMessage(),
                                                                                          ria);
                        MessageDialog.error(panel, ria.getLocalizedMessage(), UiResources.getString("ERROR_TITLE"), null);
                    }
                }
            });
        // The field in column 0 takes all spare width (weightx 1, HORIZONTAL fill), while the
        // button in column 1 keeps its preferred size.
        panel.add(_field, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                                                 0));
        panel.add(edit, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                                               GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    }

    @Override
    public Value getValue() {
        Value v = new Value();
        v.set(_field.getText());
        return v;
    }

    @Override
    public Component getUI() {
        return panel;
    }

    @Override
    public void setEditable(boolean value) {
        _field.setEditable(value);
    }

    /**
     * A non-empty value equal to the current text is skipped, but null or empty is always written,
     * so set(null) clears the field. No property change is fired here.
     */
    public void set(String value) {
        String s = _field.getText();
        if (value != null && value.length() != 0) {
            if (areEqual(s, value)) {
                return;
            }
        }
        _field.setText(value);
    }

    public void reset() {
        set(defaultValue);
    }

}
