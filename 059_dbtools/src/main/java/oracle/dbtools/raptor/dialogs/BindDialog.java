/*
 * Collects the values of a statement's binds from the user with a modal dialog. getBindValues
 * finds each distinct bind name and makes sure ask runs on the event thread, either directly or by
 * handing it over and waiting. ask builds a label and a field for each name, blocks until the
 * dialog closes, and maps the field texts to the names.
 */
package oracle.dbtools.raptor.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.ide.Ide;

/**
 * Asks for the values of a statement's bind variables (":name") before it runs: one field per
 * name; an empty field binds NULL.
 */
public final class BindDialog {
    private BindDialog() {
    }

    /**
     * The values of sql's binds by name (without the colon): empty when it has none, null when
     * the user cancels.
     */
    public static Map<String, Object> getBindValues(final String sql) {
        // The LinkedHashSet drops repeated names but keeps the order of first appearance. For
        // example, ":a, :b, :a" gives [a, b], so each name gets one field.
        final List<String> names = new ArrayList<String>(new LinkedHashSet<String>(DBUtil.getBinds(sql)));
        if (names.isEmpty()) {
            return new LinkedHashMap<String, Object>();
        }
        // Swing components must be built on the event thread. A caller already on it runs ask
        // directly, since invokeAndWait throws when called from the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            return ask(names);
        }
        // Carries the map made on the event thread back to this thread, because the anonymous
        // Runnable cannot assign a local variable.
        final List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    result.add(ask(names));
                }
            });
        } catch (Exception e) {
            // An interrupted wait or a failure inside ask is treated the same as a cancel.
            return null;
        }
        return result.get(0);
    }

    private static Map<String, Object> ask(List<String> names) {
        final JDialog dialog = new JDialog(Ide.getMainWindow(), Messages.getString("BindDialog.title"), true); //$NON-NLS-1$
        JPanel fields = new JPanel(new GridLayout(names.size(), 2, 6, 4));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final List<JTextField> values = new ArrayList<JTextField>();
        for (String name : names) {
            JTextField f = new JTextField(20);
            JLabel l = new JLabel(name);
            l.setLabelFor(f);
            fields.add(l);
            fields.add(f);
            values.add(f);
        }
        // A one-element array, so the OK action can set the flag from its inner class. It stays
        // false when the user presses Cancel or closes the window.
        final boolean[] ok = new boolean[1];
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton apply = new JButton(new AbstractAction("OK") { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                ok[0] = true;
                dialog.dispose();
            }
        });
        buttons.add(apply);
        buttons.add(new JButton(new AbstractAction("Cancel") { //$NON-NLS-1$
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        }));
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(apply);
        dialog.pack();
        dialog.setLocationRelativeTo(Ide.getMainWindow());
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The dialog is modal, so this call blocks until a button or the window's close calls
        // dispose.
        dialog.setVisible(true);
        if (!ok[0]) {
            return null;
        }
        Map<String, Object> binds = new LinkedHashMap<String, Object>();
        // Fields were added in the same order as names, so index i pairs each name with its own
        // field.
        for (int i = 0; i < names.size(); i++) {
            String v = values.get(i).getText();
            binds.put(names.get(i), v.isEmpty() ? null : v);
        }
        return binds;
    }
}
