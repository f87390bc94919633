/*
 * A thin bar component painted in the look and feel's scroll-bar thumb colors, with a resize
 * cursor that matches its orientation. Its preferred size keeps the current length and sets a
 * thickness of 5 pixels on the other axis.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;

final class Splitter extends JComponent {
    /**
     * A HORIZONTAL bar has a fixed height and a vertical-resize cursor. VERTICAL has a fixed width
     * and a horizontal-resize cursor.
     */
    static final int HORIZONTAL = 0;
    static final int VERTICAL = 1;
    private final int _orientation;
    

    /**
     * Colors are read once from UIManager when the class loads.
     */
    private static final Color thumbColor = UIManager.getColor("ScrollBar.thumb");
    private static final Color thumbHighlightColor = UIManager.getColor("ScrollBar.thumbHighlight");
    private static final Color thumbShadowColor = UIManager.getColor("ScrollBar.thumbShadow");

    
    public Splitter(int orientation) {
      
      this._orientation = orientation;
      
      this.setCursor(Cursor.getPredefinedCursor( 
          orientation == HORIZONTAL ? 
            Cursor.S_RESIZE_CURSOR: 
            Cursor.W_RESIZE_CURSOR));
    }
    
    public Dimension getPreferredSize()
    {
      // The first call stores the current size with the thickness applied. Later calls return that
      // stored value, so the preferred length does not follow later resizes.
      if (!this.isPreferredSizeSet())
      {
        Dimension size = this.getSize();
        if (_orientation == HORIZONTAL)
          size.height     = 5; // thickness
        else
          size.width      = 5;
        this.setPreferredSize(size);
      }
      return super.getPreferredSize();
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Dimension size = this.getSize();
      int height = size.height;
      int width = size.width;
      g.setColor(thumbColor);
      // Fills the bar, outlines it in the shadow color, then draws top and left highlight lines
      // one pixel inside for a raised look.
      g.fillRect(0,0,width-1,height-1);
      g.setColor(thumbShadowColor);
      g.drawRect(0,0,width-1,height -1);

      g.setColor(thumbHighlightColor);
      g.drawLine(1,1,width-2,1);
      g.drawLine(1,1,1,height-2);
    }
}
