package oracle.ewt.dTree;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import oracle.ewt.graphics.ImageUtils;
import oracle.ewt.graphics.SynthesizingImageSet;
import oracle.ewt.painter.FGBGColorChange;
import oracle.ewt.painter.FilledRectPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterStacker;
import oracle.ewt.plaf.TreeUI;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.InputEventUtils;

/**
 * Decorates DTree items with expand/collapse buttons.
 * <p>
 * A DTreeButtonDecoration is composed of two sub-decorations:
 * <ul>
 * <li>
 * the expanded button: this button is displayed when the
 * <code>DTreeItem</code> is expanded.
 * <li>
 * the collapsed button: this button is displayed when the
 * <code>DTreeItem</code> is not expanded.
 * </ul>
 * The two buttons may be set by calling the setExpandedImage() and
 * setCollapsedImage() methods. Alternatively, the corresponding
 * <code>Painter</code>s may be set by calling setExpandedPainter()
 * and setCollapsedPainter() methods. If the button painters are not set,
 * a painter will be determined by calling the
 * {@link TreeUI#getExpansionButtonPainter(DTree, DTreeItem)} method.
 * <p>
 * In order for the expand/collapse button decorations to show, the
 * <code>DTreeItem</code> must return true from
 * {@link DTreeItem#isExpandable isExpandable()}.
 */
public class DTreeButtonDecoration
  implements DTreeDecoration, ImageObserver
{ 
  /**
   * Get the Insets appropriate for DTree/Item
   */
  public ImmInsets getDecorationInsets(
    DTree             tree
    )
  {
    // The button occupies one indent width to the left of the item; no top, bottom or right inset
    // is reserved.
    return new ImmInsets(0, tree.getIndentWidth(), 0, 0);
  }

  /**
   * Returns the collapsed image.
   */
  public final Image getCollapsedImage()
  {
    return _collapsedImage;
  } 

  /**
   * Returns the painter used to paint the collapsed button.
   * Returns <CODE>null</CODE> if no painter has been set.
   */
  public Painter getCollapsedPainter()
  {
    return _collapsedPainter;
  } 
  
  /**
   * Returns the expanded image.
   */
  public final Image getExpandedImage()
  {
    return _expandedImage;
  }

  /**
   * Returns the painter used to paint the expanded button.
   * Returns <CODE>null</CODE> if no painter has been set.
   */
  public Painter getExpandedPainter()
  {
    return _expandedPainter;
  } 
  
  /**
   * ImageObserver method
   */
  public boolean imageUpdate(
    Image   image,
    int     infoflags,
    int     x,
    int     y,
    int     width,
    int     height
    )
  {
    // Returning false once the image is fully loaded or loading aborted tells AWT to stop sending
    // updates for it.
    return ((infoflags & (ALLBITS | ABORT)) == 0);
  }

  /**
   * Process mouse events
   */
  public void processMouseEvent(
    MouseEvent        mouseEvent,
    DTreeItem         item
    )
  {
    // Only a left-button press on an expandable item can toggle it; other events pass through
    // unconsumed.
    if (mouseEvent.getID() ==
                  MouseEvent.MOUSE_PRESSED &&
        InputEventUtils.isLeftMouseButton(mouseEvent) &&
        item.isExpandable())
    {
      DTree tree       = item.getTree();
      int   x          = item.getX();
      int   indentSize = tree.getIndentWidth();
      int   mouseX     = mouseEvent.getX();
      
      boolean mouseInButton = false;
      // Right-to-left: the button sits after the item
      if (tree.getActualReadingDirection() == 2)
      {
        Dimension size = item.getSize();
        // Both bounds are exclusive, so a click exactly on the item edge or on the far edge of the
        // indent does not toggle.
        if (mouseX > x + size.width && 
            mouseX < x + size.width + indentSize)
        {
          mouseInButton = true;
        }
      }
      else
      {
        // Left-to-right zone is the indent strip ending at the item's x, e.g. x=40 and indent 16
        // accept 24 < mouseX < 40.
        if (mouseX > x - indentSize && 
            mouseX < x)
        {
          mouseInButton = true;
        }
      }
      
      if (mouseInButton)
      {
        item.setExpanded(!item.isExpanded());
        // Consumed so later handlers do not also treat this press as an item selection or edit.
        mouseEvent.consume();
      }
    }
  }

  /** 
   * Paint fold button for item at (0,0)
   */
  public void paintDecoration(
    PaintContext      ci,
    Graphics          g,
    DTreeItem         item,
    int               x,
    int               height
    )
  {
    if (getHasButton(item))
    {
      DTree   tree = item.getTree();

      // Get either expanded or collapsed painter
      Painter painter = item.isExpanded() ? getExpandedPainter() :
                                            getCollapsedPainter();

      // If we didn't find a painter, get a painter from the L&F
      if (painter == null)
      {
        // Used when no painter or image was set for the current state; assumes the tree's UI is a
        // TreeUI.
        TreeUI treeUI = (TreeUI) tree.getUI();
        painter = 
          treeUI.getExpansionButtonPainter(tree, item);
      }
      
      Dimension size       = painter.getMinimumSize(ci);
      int       indentSize = tree.getIndentWidth();
      // Centres the button vertically; an odd leftover rounds toward the top.
      int       buttonY    = (height - size.height) / 2;
      int       buttonX;
      
      // Right-to-left: position from the right edge of the canvas
      if (tree.getActualReadingDirection() == 2)
      {
        // In right-to-left the position is mirrored from the canvas width rather than taken from x
        // directly.
        buttonX    = tree.getCanvasSize().width - x + 
                                (indentSize - size.width) / 2;
      }
      else
      {    
        // Centres the button within the indent strip, e.g. x=40, indent 16, width 9 gives 24 + 3 =
        // 27.
        buttonX    = x - indentSize +  (indentSize - size.width) / 2;
      }
                        
      // Odd slack is nudged one pixel right, e.g. slack 7 centres at 3 then bumps to 4; negative
      // slack gives -1 and is not nudged.
      if (((indentSize - size.width) % 2) == 1)
        buttonX++;
        
      painter.paint(ci, g, buttonX, buttonY, size.width, size.height);
    }
  }

  /**
   * Set the image to use when an item is collapsed.
   * The image will use colors in a FGBGColorChange, so it must be a
   * 1-bit mask.
   */
  public final void setCollapsedImage(
    Image           image
    )
  {
    // Make sure the image is loaded before we apply it
    if (image != null)
    {
      // Loaded up front so size and pixels are ready when the synthesized image set first paints.
      ImageUtils.loadImage(image);
    }

    _collapsedImage = image;
    // Setting an image always replaces any custom collapsed painter, even when image is null.
    setCollapsedPainter(_createImagePainter(image));
  }

  /**
   * Set the painter to use when an item is collapsed.
   */
  public void setCollapsedPainter(
    Painter         painter
    )
  {
    _collapsedPainter = painter;
  }

  /**
   * Set the image to use when an item is expanded
   */
  public final void setExpandedImage(
    Image           image
    )
  {
    // Make sure the image is loaded before we apply it
    if (image != null)
    {
      ImageUtils.loadImage(image);
    }

    _expandedImage = image;
    // Setting an image always replaces any custom expanded painter, even when image is null.
    setExpandedPainter(_createImagePainter(image));
  }

  /**
   * Set the painter to use when an item is expanded.
   */
  public void setExpandedPainter(
    Painter         painter
    )
  {
    _expandedPainter = painter;
  }


  /**
   * Returns true if the item has a button, that is, if the
   * item is expandable.
   */
  protected boolean getHasButton(
    DTreeItem   item
  )
  {
    return item.isExpandable();
  }

  // Create the painter for the item image
  private Painter _createImagePainter(
    Image           image
    )
  {
    if (image == null)
      return null;

    // The image is drawn as a 1-bit mask, so the filled rect's foreground and background colours
    // give it its colours.
    return new PainterStacker(
                  new FGBGColorChange(
                        FilledRectPainter.getPainter(), false),
                  new ImageSetPainter(
                        new SynthesizingImageSet(image, 1)));
  }
  
  private Image   _expandedImage;
  private Image   _collapsedImage;
  
  private Painter _expandedPainter;
  private Painter _collapsedPainter;

}
