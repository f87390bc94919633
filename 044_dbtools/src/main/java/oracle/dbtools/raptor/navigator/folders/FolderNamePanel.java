/*
 * Fills and checks a folder-name page in a traversable dialog: onEntry copies the context's
 * starting name into the text field, and onExit validates the edited text and writes it back under
 * the same key, so that key holds the checked name once the page is left.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.ExtrasMessages;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * The name of a connection folder: shown with {@code FolderName}, it refuses an empty name and the
 * names of {@code OtherFolderNames}, and hands the name back under {@code FolderName}.
 */
public class FolderNamePanel extends DefaultTraversablePanel {
    private final JTextField m_name = new JTextField(25);

    public FolderNamePanel() {
        super();
        setLayout(new GridBagLayout());
        JLabel label = new JLabel(ExtrasMessages.getString("FolderNamePanel.NAME"));
        label.setLabelFor(m_name);
        // The label column keeps its natural width with a 5-pixel gap, while the field's column
        // has weightx 1 and stretches to take all extra width.
        add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 5), 0, 0));
        add(m_name, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                           new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void onEntry(TraversableContext context) {
        String name = (String) context.get("FolderName");
        m_name.setText(name == null ? "" : name);
        // Selecting the whole text lets typing replace a name given in, for example when renaming.
        m_name.selectAll();
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // The text is trimmed first, so "  " counts as empty and " a " is checked and stored as
        // "a".
        String name = m_name.getText().trim();
        if (name.length() == 0) {
            throw new TraversalException(ExtrasMessages.getString("FolderNamePanel.EMPTY"));
        }
        String[] others = (String[]) context.get("OtherFolderNames");
        // A name equal to the starting FolderName passes even if it appears among the others, so
        // keeping a folder's own name is not refused; a null list skips the check.
        if (others != null && Arrays.asList(others).contains(name) && !name.equals(context.get("FolderName"))) {
            throw new TraversalException(ExtrasMessages.format("FolderNamePanel.EXISTS", name));
        }
        context.put("FolderName", name);
    }
}
