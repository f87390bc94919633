package oracle.dbtools.raptor.metrics.viewer;

import java.awt.LayoutManager;
import java.util.Map;

import javafx.application.Platform;

import javax.swing.JPanel;

/**
 * abstract base class (adapter) for panels that display FMDE data
 */
public abstract class AbstractPanelAdapter extends JPanel
{
    /**
     * Base panel for FX content hosted in Swing; with no argument, no layout manager is passed to
     * the superclass.
     */
    protected AbstractPanelAdapter()
    {
        this(null);
    }
    
    protected AbstractPanelAdapter(final LayoutManager layoutManager)
    {
        super(layoutManager);
        // keep the FX runtime alive when the last FX panel is closed
        Platform.setImplicitExit(false);
    }

    /**
     * Shows the panel's content for the given values; a panel without such content does nothing.
     */
    public void open(Map<String, Object> objectMap)
    {
    }

    /**
     * Releases the panel's content; a panel without such content does nothing.
     */
    public void close()
    {
    }
}
