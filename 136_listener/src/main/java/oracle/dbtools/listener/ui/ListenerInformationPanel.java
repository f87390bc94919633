/*
 * Shows a read-only explanatory text chosen by the node type and holds no editable settings. init
 * picks the text for the "Listener", "GlobalSettings" or "DBSettings" types and leaves it empty
 * for any other value, then lays it out above a glue filler. assignSettings only stores a model,
 * getSettings returns it unchanged, and resetSettings reports false.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JTextPane;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;

public class ListenerInformationPanel extends ListenerSettings {

    public ListenerInformationPanel(String nodeType) {
        init(nodeType);
    }

    private void init(String nodeType) {
        setLayout(new GridBagLayout());

        StringBuilder info = new StringBuilder();
        if (nodeType.equals("Listener")) {
            info.append(ListenerArb.getString("LISTENER_SETTINGS_INFO"));
        } else if (nodeType.equals("GlobalSettings")) {
            info.append(ListenerArb.getString("GLOBAL_SETTINGS_INFO"));
        } else if (nodeType.equals("DBSettings")) {
            info.append(ListenerArb.getString("DATABASE_SETTINGS_INFO")); // NOI18N
            // Two line separators leave a blank line between the database text and the upload
            // text.
            info.append(System.getProperty("line.separator"))
                    .append(System.getProperty("line.separator"))
                    .append(ListenerArb.getString("UPLOAD_SETTINGS_INFO")); // NOI18N
        }

        JTextPane textPane = new JTextPane();

        textPane.setPreferredSize(new Dimension(200, 200));
        textPane.setText(info.toString()); // NOI18N
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setRequestFocusEnabled(false);
        textPane.setFocusable(false);

        int row = 0;
        // The text pane takes weight 0.2 against 1.0 for the glue below, so most spare space goes
        // to the filler while the text starts from a 200 by 200 preferred size.
        add(textPane, new GridBagConstraints(0, row, 1, 1, 0.2, 0.2, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(3, 8, 0, 8), 0, 0));
        Component filler = Box.createGlue();
        add(filler, new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void assignSettings(ListenerModel parentModel, ListenerModel model) {
        // Falls back to the parent model when no own model is given, so getSettings then returns
        // the parent.
        this._model = model == null ? parentModel : model;
    }

    @Override
    public ListenerModel getSettings() {
        return this._model;
    }

    @Override
    public boolean resetSettings() {
        return false;
    }
}
