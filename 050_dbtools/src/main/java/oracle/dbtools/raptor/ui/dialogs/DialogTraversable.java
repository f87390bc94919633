package oracle.dbtools.raptor.ui.dialogs;

import java.awt.Component;

import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * A page of a dialog: the subclass makes its component (once, when first asked for) and reads and
 * writes its values on entry and exit.
 */
public abstract class DialogTraversable implements Traversable {
    private Component component;

    protected DialogTraversable() {
    }

    protected abstract Component createComponent();

    @Override
    public Component getComponent() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    /** The component that has the focus when the dialog opens; none by default. */
    public Component getInitialFocusComponent() {
        return null;
    }

    @Override
    public void onEntry(TraversableContext context) {
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
    }
}
