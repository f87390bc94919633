package oracle.dbtools.raptor.config;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * A Preferences page: the subclass makes its content (once, when first shown), reads the settings
 * into it on entry and stores them on exit.
 */
public abstract class ConfigTraversable implements Traversable {
    private JPanel panel;

    protected abstract JPanel createContentPanel();

    @Override
    public Component getComponent() {
        if (panel == null) {
            panel = new JPanel(new BorderLayout());
            panel.add(createContentPanel(), BorderLayout.NORTH);
        }
        return panel;
    }

    @Override
    public void onEntry(TraversableContext context) {
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
    }
}
