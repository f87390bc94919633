package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.ide.ceditor.options.EditorOptions;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.editor.EditorProperties;

/**
 * The Code Editor page of the preferences: the editor's general options. Leaving the page stores
 * them and applies them to the editors.
 */
public class EditorOptionsPanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;
    /** The editor property that holds the tab size. */
    public static final String TAB_SIZE = "tab-size"; //$NON-NLS-1$

    private final JSpinner m_tabSize = new JSpinner(new SpinnerNumberModel(4, 1, 16, 1));

    public EditorOptionsPanel() {
        setLayout(new GridBagLayout());
        JLabel label = new JLabel("Tab Size:"); //$NON-NLS-1$
        label.setLabelFor(m_tabSize);
        add(label, gbc(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5)));
        add(m_tabSize, gbc(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0)));
    }

    @Override
    public void onEntry(TraversableContext context) {
        m_tabSize.setValue(EditorOptions.getInstance(context.getPropertyStorage()).getTabSize());
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        EditorOptions options = EditorOptions.getInstance(context.getPropertyStorage());
        options.setTabSize(((Number) m_tabSize.getValue()).intValue());
        applyOptions(options);
    }

    /**
     * Applies the editor options to the editors.
     */
    public static void applyOptions(EditorOptions options) {
        EditorProperties.getProperties().setProperty(TAB_SIZE, options.getTabSize());
    }
}
