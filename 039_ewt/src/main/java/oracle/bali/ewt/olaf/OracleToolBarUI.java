package oracle.bali.ewt.olaf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicToolBarUI;

import oracle.bali.ewt.painter.AlignmentPainter;
import oracle.bali.ewt.painter.FixedBorderPainter;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.plaf.BorderAdapter;
import oracle.bali.ewt.util.FocusUtils;

/**
 * Toolbar UI that strips delegate borders from JButton and JToggleButton children, makes them
 * non-focusable and removes their focused keystrokes, and shares button painters through a static
 * cache.
 */
public class OracleToolBarUI extends BasicToolBarUI
                             implements ContainerListener,
                                        PropertyChangeListener
{
    public static ComponentUI createUI(JComponent c)
    {
        return new OracleToolBarUI();
    }

    /**
     * UIDefaults factory hook: only the "ToolBar.border" key yields a value, a fresh BorderAdapter
     * each call; every other key yields null and the discriminant is ignored.
     */
    public static Object instantiate(UIDefaults defaults,
                                     Object     key,
                                     String     discriminant)
    {
        if ( key.equals("ToolBar.border") )
        {
            return new BorderAdapter(new OracleToolBarPainter(null, false));

        }
        else
        {
            return null;
        }
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);

        // Children added before this UI was installed fire no componentAdded, so they are fixed
        // here. Buttons also get the property listener that uninstallUI removes from every
        // button.
        Component[] children = c.getComponents();
        for (int i = 0 ; i < children.length ; i++)
        {
            _fixChild(children[i]);
            if ( _isButton(children[i]) )
                ((JComponent)children[i]).addPropertyChangeListener(this);
        }

        // Set after the children are fixed; update() fills the background itself before painting.
        c.setOpaque(false);
    }

    public void uninstallUI(JComponent c)
    {
        super.uninstallUI(c);

        Component[]  children = c.getComponents();
        int          count = children.length;
        for (int i = 0; i < count; i++)
        {
            Component  currChild = children[i];
            if ( _isButton(currChild) )
                ((JComponent)currChild).removePropertyChangeListener(this);
        }
    }

    public void update(Graphics g, JComponent c)
    {
        OracleUIUtils.fillBackground(g, c);
        paint(g, c);
    }

   // XXX; For now we don't support JToolbar floating at run time
   public boolean isFloating()
   {
       return false;
   }

   // XXX; For now we don't support JToolbar floating at run time
    public void setFloating(boolean b, Point p)
   {
   }

    ///////////////////////////////////////////////////////////////////////////
    //
    // ContainerListener implementation

    protected void installListeners()
    {
        super.installListeners();
        // Added after the superclass listeners so button children are fixed and watched as they
        // arrive.
        toolBar.addContainerListener(this);
    }

    protected void uninstallListeners()
    {
        super.uninstallListeners();
        toolBar.removeContainerListener(this);
    }

    public void componentAdded(ContainerEvent e)
    {
        Component child = e.getChild();
        if ( _isButton(child) )
        {
            AbstractButton buttonChild = (AbstractButton)child;

            _fixChild(buttonChild);
            // The listener drives propertyChange: a tooltip change or a new toolbar ancestor
            // triggers keystroke removal again.
            buttonChild.addPropertyChangeListener(this);
        }
    }

    public void componentRemoved(ContainerEvent e)
    {
        Component  child = e.getChild();
        if (_isButton(child))
            ((JComponent)child).removePropertyChangeListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // PropertyChangeListener implementation
    //
    // When the tooltip text of a displayable button changes, its keystrokes
    // are unregistered again later on the event thread.  When a button is
    // added to a toolbar, its keystrokes are unregistered right away.

    public void propertyChange(PropertyChangeEvent event)
    {
        String propName = event.getPropertyName();

        // Deferred because the keystrokes can be registered again once the tooltip change is
        // handled; the runnable checks that the button is still in a toolbar when it runs.
        if ("ToolTipText".equals(propName))
        {
            AbstractButton  b = (AbstractButton)event.getSource();
            if ( b.isDisplayable() )
                SwingUtilities.invokeLater(new KeyStrokeUnregisterer(b));
        }
        else if ("ancestor".equals(propName) &&
                 event.getNewValue() instanceof JToolBar )
        {
            _resetFocusableKeyboardActions((AbstractButton)event.getSource());
        }
    }

    /**
     * Runs on the event thread later; a button removed from its toolbar meanwhile is left alone.
     */
    private static class KeyStrokeUnregisterer implements Runnable
    {
        KeyStrokeUnregisterer(AbstractButton buttonChild)
        {
            _buttonChild = buttonChild;
        }

        public void run()
        {
            Container  parent = _buttonChild.getParent();
            if ( parent != null && parent instanceof JToolBar )
                _resetFocusableKeyboardActions(_buttonChild);
        }

        private AbstractButton  _buttonChild;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Docking and border handling

    protected MouseInputListener createDockingListener()
    {
        // Null disables dragging, so the toolbar can never start floating.
        return null;
    }

    protected Border createRolloverBorder()
    {
        return null;
    }

    protected Border createNonRolloverBorder()
    {
        return null;
    }

    // Save away the creator's borders.  Null is acceptable
    protected void setBorderToRollover(Component c)
    {
        if (c instanceof AbstractButton)
        {
            AbstractButton  b = (AbstractButton)c;

            // If this is a result of JToolBarUI creating one of our buttons,
            // we don't want to register the parent's border as the "saved"
            // border
            Border  border = (Border)borderTable.get(b);
            if (border == null ||
                border instanceof UIResource)
            {
                if (b.getBorder() != null)
                    borderTable.put(b, b.getBorder());
            }

            b.setBorder(null);
        }
    }

    protected void setBorderToNonRollover(Component c)
    {
        if (c instanceof AbstractButton) {
            AbstractButton  b = (AbstractButton)c;

            // If this is a result of JToolBarUI creating one of our buttons,
            // we don't want to register the parent's border as the "saved"
            // border
            Border  border = (Border)borderTable.get(b);
            if (border == null ||
                border instanceof UIResource)
            {
                if (b.getBorder() != null)
                    borderTable.put(b, b.getBorder());
            }

            b.setBorder(null);
        }
    }

    // Restore the creator's borders and put the stored border back on the
    // component.
    protected void setBorderToNormal(Component c)
    {
        // Restores whatever was saved, or null if nothing was, and drops the entry so the table
        // does not keep the button.
        if (c instanceof AbstractButton)
        {
            AbstractButton  b = (AbstractButton)c;
            Border  border = (Border)borderTable.remove(b);

            b.setBorder(border);
        }
    }

    /**
     * Prepares one button child. Components other than JButton and JToggleButton are left
     * unchanged.
     */
    private void _fixChild(Component child)
    {
        if ( _isButton(child) )
        {
            AbstractButton  buttonChild = (AbstractButton)child;

            // We don't want to have any UIResource delegate borders on
            // AbstractButtons, rather we want to have a null border, so that
            // the button uses our border instead.
            if (buttonChild.getBorder() instanceof UIResource)
                buttonChild.setBorder(null);

            buttonChild.setRolloverEnabled(true);
            buttonChild.setOpaque(false);
            // A null background makes the button inherit the toolbar's; with opaque off, the
            // toolbar's painter shows through.
            buttonChild.setBackground(null);

            // Keystrokes are removed only once the button is displayable; before that, the
            // ancestor property change does it.
            if ( child.isDisplayable() )
                _resetFocusableKeyboardActions(buttonChild);
        }
    }

    private static boolean _isButton(Component child)
    {
        return child instanceof JButton || child instanceof JToggleButton;
    }

    private static void _resetFocusableKeyboardActions(Component child)
    {
        if ( _isButton(child) )
        {
            JComponent  button = (JComponent)child;

            // Focus is turned off first. Each focused keystroke is then unregistered so keyboard
            // actions cannot fire from the button. A null key array means there is nothing to
            // remove.
            FocusUtils.setFocusable(button, false);
            KeyStroke[]  keyStrokes = button.getInputMap(
                                                 JComponent.WHEN_FOCUSED).allKeys();
            if (keyStrokes == null)
                return;

            for (int i = 0; i < keyStrokes.length; i++)
            {
                button.unregisterKeyboardAction(keyStrokes[i]);
            }
        }
    }

    //// Painter caching api ////

    public static Painter getButtonPainter(
        JToolBar        toolbar,
        AbstractButton  button)
    {
        // A simple int is used as a bit field.  The bits have the
        // following meanings:
        //
        //    bit position:    meaning when set:
        //    -------------    ----------------
        //         0x01        The toolbar is horizontal (else vertical).
        //         0x02        The button contains text (else it doesn't).
        //         0x04        The button contains an icon (else it doesn't).
        //         0x08        The button has a rollover icon (else it doesn't).

        int  contentIndex = 0;

        // First, determine orientation

        toolbar.getSize();
        if ( toolbar.getOrientation() == SwingConstants.HORIZONTAL )
            contentIndex |= _HORIZONTAL_BIT;

        // Now, if there is text in the button, set the appropriate bit

        String  text = button.getText();
        if ( text != null && text.length() > 0 )
            contentIndex |= _TEXT_BIT;

        // Check to see if the button has a normal icon

        if ( button.getIcon() != null )
            contentIndex |= _ICON_BIT;

        // Check to see if the button has a rollover icon

        if ( button.getRolloverIcon() != null )
            contentIndex |= _ROLLOVER_ICON_BIT;

        // Look up this painter in our cache, or build it if we have to.

        int  cacheIndex = contentIndex;
        if ( button instanceof JToggleButton )
            cacheIndex |= _TOGGLE_BIT;

        Painter  contentPainter = _sPainterCache[cacheIndex];
        // The cache is not synchronized and is filled on first use. Toggle buttons use their own
        // slots, so a JButton and a JToggleButton with the same flags get separate painters.
        if (contentPainter == null)
        {
            // We have to account for the content painter border: 4 points
            // of space along the toolbar's orientation.  Note that we're
            // figuring out the space based on the *orientation* of the
            // toolbar.

            final int  top;
            final int  left;

            int  bottom;
            int  right;
            // Example: horizontal gives insets 0,4,0,4 (top, left, bottom, right); vertical gives
            // 4,0,4,0.
            if ( (contentIndex & _HORIZONTAL_BIT) != 0 )
            {
                top = 0;
                left = 4;
                bottom = 0;
                right = 4;
            }
            else
            {
                top = 4;
                left = 0;
                bottom = 4;
                right = 0;
            }

            // If the button has an icon and an explicit rollover icon, the
            // button painter draws no mouse-over border.

            final boolean hasMouseOverBorder = (contentIndex & _ICON_BIT) != 0
                                               ? (contentIndex & _ROLLOVER_ICON_BIT) == 0
                                               : true;

            final boolean isToggleButton = button instanceof JToggleButton;
            // We have everything we need.  Put the painter together.
            contentPainter =
                new OracleButtonPainter(
                    new AlignmentPainter(
                        new FixedBorderPainter(
                            _createContentPainter(contentIndex),
                                    top, left, bottom, right)),
                    true, true, hasMouseOverBorder, isToggleButton);

            _sPainterCache[cacheIndex] = contentPainter;
        }

        return contentPainter;
    }

    /**
     * Returns null when neither text nor icon is set (index 0), so an empty button gets a content
     * painter that is null.
     */
    private static Painter _createContentPainter(int contentIndex)
    {
        Painter  p     = null;

        final boolean isHorizontal = ((contentIndex & _HORIZONTAL_BIT) != 0);
        final boolean hasRollover  = ((contentIndex & _ROLLOVER_ICON_BIT) != 0);

        // Don't worry about rollover icons here

        contentIndex &= ~(_ROLLOVER_ICON_BIT | _HORIZONTAL_BIT);

        switch (contentIndex)
        {
          case _TEXT_BIT:
            // No icon: just the text with a small border.
            p = new FixedBorderPainter(_createContentTextPainter(true), 1, 2, 1, 2);
            break;

          case _ICON_BIT:
            // if there's no text at all, all we need (or want) is the icon,
            // with a little space below it.
            p = new FixedBorderPainter(
                            OracleUIUtils.getIconPainter(),
                                    0, 0,
                            1,
                            0);
            break;

          case _TEXT_BIT | _ICON_BIT:
            p = new AlignedPainterJoiner(OracleUIUtils.getIconPainter(),
                                        _createContentTextPainter(false));
            break;
        }

        return p;
    }

   private static Painter _createContentTextPainter(boolean textOnly)
   {
      // The icon-to-text gap is added only when an icon precedes the text.
      if (textOnly)
      {
          // don't add gap.
          return OracleUIUtils.getHTMLTextPainter();
      }
      else
         return new IconTextGapPainter(OracleUIUtils.getHTMLTextPainter());
   }

    /**
     * There are 32 slots, one for each combination of the four flag bits and the toggle bit,
     * 0 to 31.
     */
    private static Painter[] _sPainterCache = new Painter[32];

    private static final int _TOGGLE_BIT        = 0x10;

    private static final int _HORIZONTAL_BIT    = 0x01;
    private static final int _TEXT_BIT          = 0x02;
    private static final int _ICON_BIT          = 0x04;
    private static final int _ROLLOVER_ICON_BIT = 0x08;

    private Hashtable borderTable = new Hashtable();
}
