/*
 * Shows the toolbar drag handle only while the mouse is over the toolbar area, using one static
 * flag shared by every ToolbarDragger. The listener from createMouseMotionListener converts each
 * mouse event's screen location into the coordinates of the ToolbarPool component and tests
 * containment. When that result changes, it flips the flag and repaints the toolbars. getIcon then
 * returns either the real icon or a blank one of the same size.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.openide.awt.ToolbarPool;
import org.openide.util.ImageUtilities;

public class ToolbarDragger extends JLabel {
  private static final Icon realIcon = ImageUtilities.loadImageIcon("com/oracle/jdeveloper/nbwindowsystem/plaf/resources/toolbar_dragger.png", true);
  /**
   * Reports the real icon's size but paints nothing, so hiding the handle leaves the label's
   * layout unchanged.
   */
  private static final Icon emptyIcon = new EmptyIcon(realIcon);
  
  /**
   * Written only by the listener and read by every instance's getIcon.
   */
  private static boolean draggerShowing = false;
  
  public ToolbarDragger() {
    setText(null);
    setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
  }
  
  @Override
  public Icon getIcon() {
    return draggerShowing ? realIcon : emptyIcon;
  }
  
  private static class EmptyIcon implements Icon {
    private final Icon realIcon;
    
    public EmptyIcon(final Icon realIcon) {
      this.realIcon = realIcon;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {}

    public int getIconWidth() {
      return realIcon.getIconWidth();
    }

    public int getIconHeight() {
      return realIcon.getIconHeight();
    }
  }
  
  public static AWTEventListener createMouseMotionListener() {
    return new AWTEventListener() {
      public void eventDispatched(AWTEvent event) {
        if (event instanceof MouseEvent) {
          final MouseEvent e = (MouseEvent) event;
          final Point loc = e.getLocationOnScreen();
          final JComponent toolbars = ToolbarPool.getDefault();
          SwingUtilities.convertPointFromScreen(loc, toolbars);
          final boolean showDraggers = toolbars.contains(loc);
          // Repainting only when containment changes means moves inside or outside the area
          // trigger no repaint.
          if (showDraggers != draggerShowing) {
            draggerShowing = showDraggers;
            toolbars.repaint();
          }
        }
      }  
    };
  }
}
