/*
 * Lets one code hook be changed in place. The combo swaps the hook for a new instance of another
 * subtype, and the button opens the hook editor on it. Either change updates the shown name and
 * fires CODE_HOOK, so the owner can store the hook returned by getCodeHook.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.unit_test.codehook.CodeHookLookup;
import oracle.dbtools.unit_test.codehook.ICodeHook;

/**
 * A code hook in a cell of a list: its subtype (a choice of the hook's kind's subtypes), its name
 * and a button that edits it in the hook editor. A change of the hook is told as the "CODE_HOOK"
 * property.
 */
public class CodeHookPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private ICodeHook _codeHook;
    private final JComboBox<String> _subtype = new JComboBox<String>();
    private final JLabel _name = new JLabel();
    private final JButton _edit = new JButton("...");

    public CodeHookPanel(ICodeHook codeHook, final CodeHookLookup lookup) {
        super(new BorderLayout(4, 0));
        _codeHook = codeHook;
        for (String subtype : codeHook.getHookSubtypeNames()) {
            _subtype.addItem(subtype);
        }
        // Selected before the listener is added, so the initial choice swaps nothing.
        _subtype.setSelectedItem(codeHook.getHookName());
        _name.setText(codeHook.getDisplayName());
        _subtype.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String subtype = (String) _subtype.getSelectedItem();
                // Picking the current subtype again keeps the hook and its settings.
                if (subtype != null && !subtype.equals(_codeHook.getHookName())) {
                    setCodeHook(_codeHook.getInstanceFor(subtype));
                }
            }
        });
        _edit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only a confirmed dialog counts; the hook was edited in place, so it is passed
                // back to refresh the name and notify.
                if (new CodeHookEditor(_codeHook, lookup).runDialog()) {
                    setCodeHook(_codeHook);
                }
            }
        });
        add(_subtype, BorderLayout.WEST);
        add(_name, BorderLayout.CENTER);
        add(_edit, BorderLayout.EAST);
    }

    public ICodeHook getCodeHook() {
        return _codeHook;
    }

    private void setCodeHook(ICodeHook codeHook) {
        ICodeHook old = _codeHook;
        _codeHook = codeHook;
        _name.setText(codeHook.getDisplayName());
        // After an edit, old and new are the same object, and firePropertyChange skips equal
        // non-null values, so old is sent as null to make the event fire.
        firePropertyChange("CODE_HOOK", old == codeHook ? null : old, codeHook);
    }

    public void setEditable(boolean editable) {
        _subtype.setEnabled(editable);
        _edit.setEnabled(editable);
    }
}
