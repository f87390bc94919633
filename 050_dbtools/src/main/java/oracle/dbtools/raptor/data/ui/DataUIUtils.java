package oracle.dbtools.raptor.data.ui;

import java.sql.Connection;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import oracle.dbtools.raptor.models.SQLComboxModel;

/**
 * Controls shared by the data import and deploy pages.
 */
public class DataUIUtils {

    /**
     * Combo whose SQL-backed model loads when its popup opens, so no query runs while the page is
     * built.
     */
    public static JComboBox<String> getSQLCombo(JLabel label) {
        JComboBox<String> combo = new JComboBox<String>();
        label.setLabelFor(combo);
        combo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                Object model = ((JComboBox<?>) e.getSource()).getModel();
                if (model instanceof SQLComboxModel && ((SQLComboxModel) model).isLoaded() == null) {
                    ((SQLComboxModel) model).load();
                }
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        return combo;
    }

    /**
     * The connection's credentials (USER_CREDENTIALS), after the given entry that stands for none,
     * which is chosen at first. With load the query waits for the popup.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setCredentialModel(JComboBox<String> combo, Connection conn, boolean load, final String noCredential) {
        if (conn == null || combo == null) {
            return;
        }
        SQLComboxModel model = new SQLComboxModel(conn, "select credential_name from user_credentials order by credential_name", null, null) { //$NON-NLS-1$
            @Override
            public void load() {
                super.load();
                if (noCredential != null) {
                    insertElementAt(noCredential, 0);
                    if (getSelectedItem() == null) {
                        setSelectedItem(noCredential);
                    }
                }
            }
        };
        model.setDelayed(load);
        combo.setModel((ComboBoxModel) model);
    }
}
