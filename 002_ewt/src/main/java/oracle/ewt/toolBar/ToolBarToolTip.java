package oracle.ewt.toolBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipManager;
import oracle.ewt.popup.ToolTipSite;

/**
 * A listener which implements ToolTipClient and uses the
 * ToolTipManager to display tooltips for a ToolBar.
 * @internal
 */
public class ToolBarToolTip implements ToolTipClient, ToolBarMouseListener
{
    /**
     * Constructor
     * @param toolbar a ToolBar.
     */
    public ToolBarToolTip(ToolBar toolbar)
    {
        // Keep the toolbar before registering as its mouse listener, because callbacks read
        // _toolbar.
        _toolbar = toolbar;
        // The constructor registers this object with the toolbar, so creating one is enough to
        // enable tooltips.
        toolbar.addToolBarMouseListener(this);
    }

    /**
     * Determine what tooltip to display when the mouse lingers at
     * the given location in the given component.
     * @param component the canvas of the ToolBar or one of its items.
     * @param x         x-position of mouse.
     * @param y         y-position of mouse.
     * @return a site-object for the item's tip, or null if there is none.
     */
    public ToolTipSite getToolTipSite(java.awt.Component component, int x, int y)
    {
        ToolBarItem item = _getItem(component, x, y);
        if (item == null) return null;

        // For toolbar buttons, get its label
        // if the toolbar isn't showing labels.
        String tip = null;
        // A button's label is used as the tip only when labels are hidden; an empty label counts
        // as no label, so help text is tried next.
        if (!_toolbar.getLabelsDisplayed() && (item instanceof ToolBarButton))
        {
            tip = ((ToolBarButton) item).getLabel();
            if ((tip != null) && (tip.length() == 0)) tip = null;
        }

        // For all toolbar items, get the help text
        if (tip == null)
        {
            tip = item.getHelpText();
            // With no label and no help text there is no tooltip, so null tells the manager to
            // show nothing.
            if ((tip == null) || (tip.length() == 0)) return null;
        }

        // Get the item's rectangle relative to the toolbar (outer)
        Rectangle bounds = null;
        // Bounds are computed only when the mouse is over the toolbar's own canvas; for a child
        // component they stay null.
        if (component == _toolbar)
        {
            Point point = item.getLocation();
            // Item locations are in canvas coordinates and are converted to the toolbar's outer
            // coordinates for the tip site.
            java.awt.Point outer = _toolbar.convertCanvasToOuter(point.x, point.y);
            Dimension size = item.getSize();
            bounds = new Rectangle(outer.x, outer.y, size.width, size.height);
        }

        // The alignment list depends on orientation, so a vertical toolbar gets a different
        // preference order.
        return new ToolTipSite(tip, bounds,
                               _toolbar.isHorizontal() ? _sHorizAlignments : _sVertAlignments,
                               null);
    }


    public void toolBarItemMouseEntered(ToolBarEvent event)
    {
        java.awt.Component comp = event.getItem().getComponent();
        // Only heavyweight (non-LWComponent) item components are registered with the manager;
        // lightweight ones are reached through the toolbar canvas.
        if ((comp != null) && !(comp instanceof LWComponent))
        {
            ToolTipManager.getToolTipManager().registerComponent(comp, this);
            // Enter right after registering, since the mouse is already inside the component.
            ToolTipManager.getToolTipManager().enter(comp);
        }
    }

    public void toolBarItemMouseExited(ToolBarEvent event)
    {
        java.awt.Component comp = event.getItem().getComponent();
        // Lightweight components are never registered, so skip them.
        if ((comp != null) && !(comp instanceof LWComponent))
        {
            ToolTipManager.getToolTipManager().unregisterComponent(comp);
        }
    }

    private ToolBarItem _getItem(java.awt.Component component, int x, int y)
    {
        ToolBarItem item;
        // Over the canvas, look up the item by position; otherwise map the child component back to
        // its item.
        if (component == _toolbar)
        {
            item = _toolbar.getItemAt(x, y);
        }
        else
        {
            item = _toolbar.findComponent(component);
        }

        return item;
    }

    private ToolBar _toolbar;

    // Tooltip placement alignments, in order of preference
    private static final int[] _sHorizAlignments = new int[]
    {2, 17, 22, 1, 16, 21, 10, 5};

    /**
     * Same alignment codes as the horizontal list, in a different preference order.
     */
    private static final int[] _sVertAlignments = new int[]
    {10, 5, 2, 17, 22, 1, 16, 21};
}
