/*
 * Shows a modal dialog with two tabs that grant or revoke the repository's user role and
 * administrator role on an administrator's connection. Each RolePanel lists the accounts without
 * the role on the left and those with it on the right. Its buttons apply the change to the
 * selected accounts at once and then query both lists again. loadDialog builds and shows the
 * dialog on the event thread and blocks the caller until it is closed.
 */
package oracle.dbtools.unit_test.manage_user;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.ide.Ide;

/**
 * The repository's users and administrators, managed on an administrator's connection: each tab
 * lists who holds the role and who does not; the buttons grant and revoke it at once.
 */
public class UserDialog {
    /**
     * Every query, grant and revoke of the dialog runs on this connection.
     */
    private final Connection _conn;
    private final String _account;

    public UserDialog(Connection adminConnection, String adminAccount) {
        _conn = adminConnection;
        _account = adminAccount;
    }

    /** Shows the dialog and returns when it is closed (waits for the event thread). */
    public void loadDialog() {
        // The tabs are built inside the Runnable, so that both the Swing components and their
        // first queries are made on the event thread.
        Runnable show = new Runnable() {
            public void run() {
                JTabbedPane tabs = new JTabbedPane();
                tabs.addTab(UserStrings.getString("USERS_TAB"), new RolePanel(false));
                tabs.addTab(UserStrings.getString("ADMINS_TAB"), new RolePanel(true));
                JOptionPane.showMessageDialog(Ide.getMainWindow(), tabs, UserStrings.getString("DIALOG_TITLE") + " - " + _account,
                                              JOptionPane.PLAIN_MESSAGE);
            }
        };
        // Already on the event thread, the dialog runs directly; from any other thread,
        // invokeAndWait blocks until the modal dialog closes.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(show);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; loadDialog then returns without waiting for the
                // dialog.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                // A failure inside the dialog is rethrown unchecked, with its own cause.
                throw new IllegalStateException(e.getCause());
            }
        }
    }

    /** Those without the role (left), those with it (right), and the buttons between. */
    private class RolePanel extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Picks which role the panel manages: true for administrators, false for users.
         */
        private final boolean _admin;
        private final DefaultListModel<String> _without = new DefaultListModel<String>();
        private final DefaultListModel<String> _with = new DefaultListModel<String>();

        RolePanel(boolean admin) {
            super(new BorderLayout());
            _admin = admin;
            final JList<String> without = new JList<String>(_without);
            final JList<String> with = new JList<String>(_with);
            JButton grant = new JButton(">");
            JButton revoke = new JButton("<");
            // Grants the role to each selected account in the left list, then reloads, so those
            // accounts move to the right.
            grant.addActionListener(e -> {
                for (String user : without.getSelectedValuesList()) {
                    if (_admin) {
                        UserUtils.grantAdmin(_conn, user, false);
                    } else {
                        UserUtils.grantUser(_conn, user, false);
                    }
                }
                load();
            });
            // Revokes the role from each selected account in the right list, then reloads both
            // lists.
            revoke.addActionListener(e -> {
                for (String user : with.getSelectedValuesList()) {
                    if (_admin) {
                        UserUtils.revokeAdmin(_conn, user);
                    } else {
                        UserUtils.revokeUser(_conn, user);
                    }
                }
                load();
            });
            JPanel buttons = new JPanel(new GridLayout(2, 1));
            buttons.add(grant);
            buttons.add(revoke);
            JPanel lists = new JPanel(new GridLayout(1, 2));
            lists.add(new JScrollPane(without));
            lists.add(new JScrollPane(with));
            add(lists, BorderLayout.CENTER);
            add(buttons, BorderLayout.EAST);
            load();
        }

        /**
         * Queries both lists fresh on every load, so they show the repository's state after each
         * grant or revoke.
         */
        private void load() {
            fill(_without, _admin ? UserUtils.getNonAdmins(_conn) : UserUtils.getNonUsers(_conn));
            fill(_with, _admin ? UserUtils.getAdmins(_conn) : UserUtils.getUsers(_conn));
        }

        /**
         * Clears the model first, so a reload replaces the entries rather than adding to them.
         */
        private void fill(DefaultListModel<String> model, List<String> users) {
            model.clear();
            for (String user : users) {
                model.addElement(user);
            }
        }
    }
}
