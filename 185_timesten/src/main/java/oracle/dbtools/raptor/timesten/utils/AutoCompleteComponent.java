package oracle.dbtools.raptor.timesten.utils;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that completes what is typed from its suggestions (values entered before): when the
 * text typed so far begins a suggestion, the rest of the first such suggestion is added, selected,
 * so that typing on replaces it.
 */
public class AutoCompleteComponent extends JTextField {
    private final List<String> _suggestions;
    private boolean _completing;

    public AutoCompleteComponent(int columns, List<String> suggestions) {
        super(columns);
        _suggestions = suggestions == null ? new ArrayList<String>() : suggestions;
        getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (!_completing && e.getOffset() + e.getLength() == e.getDocument().getLength()) {
                    SwingUtilities.invokeLater(AutoCompleteComponent.this::complete);
                }
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /** Names the field (the suggestions have no component of their own here, so the second name is not used). */
    public void setName(String fieldName, String suggestionsName) {
        setName(fieldName);
    }

    /** The field's Enter runs the action listener; its keys go to the key listener too. */
    public void addTxtFieldListeners(ActionListener actionListener, KeyListener keyListener) {
        addActionListener(actionListener);
        addKeyListener(keyListener);
    }

    private void complete() {
        String typed = getText();
        if (typed.isEmpty() || !hasFocus()) {
            return;
        }
        for (String s : _suggestions) {
            if (s != null && s.length() > typed.length() && s.startsWith(typed)) {
                _completing = true;
                try {
                    setText(s);
                    select(typed.length(), s.length());
                } finally {
                    _completing = false;
                }
                return;
            }
        }
    }
}
