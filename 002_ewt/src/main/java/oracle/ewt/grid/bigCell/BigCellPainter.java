package oracle.ewt.grid.bigCell;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.Shape;

import oracle.ewt.UIManager;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.graphics.GraphicsProxy;
import oracle.ewt.grid.Cell;
import oracle.ewt.grid.Grid;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.PaintContextProxy;
import oracle.ewt.painter.Painter;
import oracle.ewt.util.ImmInsets;

/**
 * A painter that paints a cell that "spans" multiple columns or rows.
 * For example, cell (1,1) could be an AbstractBigCell that spans
 * columns 1-5; a column header might be implemented this way.
 * <p>
 * The results are rather wacky if you try to use multiple
 * cells to data-bind to the same cell model.
 * <p>
 * Be careful when you do things like change the preferred sizes of
 * your cells; there is no concept of a cell change invalidating
 * the big cell -- the grid simply asks "who are you" and we return
 * whatever painter we happen to have.  The preferred sizes are
 * determined based on that painter.
 */
public class BigCellPainter extends AbstractPainter
{

  /**
   * Key for the BigCell
   */
  public static final String BIG_CELL_KEY = "BigCell";

  public BigCellPainter()
  {
    this(null);
  }

  public BigCellPainter(Painter  painter,
                        Grid     grid)
  {
    this(painter);    
  }
  
  public BigCellPainter(Painter  painter)
  {
    _painter = painter;
    _horizontalSeparatorsVisible = true;
    _verticalSeparatorsVisible = true;
  }

  public void setGrid(Grid grid)
  {
  }

  public Grid getGrid()
  {
    return null;
  }

  /**
   * Sets the Painter that paints the cells themselves.
   */
  public void setPainter(Painter painter)
  {
    if (_painter != painter)
    {
      _painter = painter;
    }
  }

  /**
   * Returns the Painter used to paint the cells.
   */
  public Painter getPainter()
  {
    // Resolve our default painter here so that constructor ordering
    // is not required between painter and default painter.
    if (_painter == null)
      _painter = (Painter)UIManager.getPainter("DefaultCellPainter");

    return _painter;
  }

  /**
   * Returns true if we paint horizontal separators between each row.
   */
  public boolean getHorizontalSeparatorsVisible()
    { return _horizontalSeparatorsVisible; }

  /**
   * Controls whether or not we paint horizontal separators between each row.
   */
  public void setHorizontalSeparatorsVisible(boolean b)
  {
    // NOTE: we don't do much, although we could notify the Group.
    _horizontalSeparatorsVisible = b;
  }

  /**
   * Returns true if we paint vertical separators between each column.
   */
  public boolean getVerticalSeparatorsVisible()
    { return _verticalSeparatorsVisible; }

  /**
   * Controls whether or not we paint vertical separators between each column.
   */
  public void setVerticalSeparatorsVisible(boolean b)
  {
    // NOTE: we don't do anything here, although we could tell the
    // Group that we need to repaint
    _verticalSeparatorsVisible = b;
  }

  public boolean isCellBorderVisible()
  {
    return _isBorderVisible;
  }

  public void setCellBorderVisible(boolean show)
  {
    _isBorderVisible = show;
  }

  /**
   * Paints stuff.  <code>x</code> and <code>y</code> are real,
   * cell-relative coordinates (ie: they might be negative, so
   * you shouldn't change them before using them).
   * <p>
   * We assume that the BigCellPainter is used on the top-left cell
   * of all the cells it spans, so we paint following the same LTR vs.
   * RTL rules.  Again for example, if the cell at (1,1) spans columns 1-3
   * and the language is LTR, then we paint in columns 1-3.
   * If the language is RTL, we paint in columns 3-1.
   *
   */
  @Override
  public void paint(PaintContext pCtx,
                    Graphics     g,
                    int          x,
                    int          y,
                    int          width,
                    int          height)
  {
    Grid grid = (Grid) pCtx.getPaintData("Grid");
    if (grid == null)  return;

    // Insets exist to be applied to the x, y, width, height
    // passed to us.  Remove any insets that might exist.
    Appearance a = ((Appearance)pCtx.getPaintData("Appearance"));
    // The Appearance insets were already taken off the cell rectangle by the caller; adding them
    // back gives the full cell area, which is painted here.
    ImmInsets gridInsets = a.getInsets();
    x      -= gridInsets.left;
    y      -= gridInsets.top;
    width  += (gridInsets.left + gridInsets.right);
    height += (gridInsets.top + gridInsets.bottom);

    // A reading direction of 1 is treated as right-to-left.
    boolean rtl = (pCtx.getReadingDirection() == 1);

    Shape   origClip = g.getClip();
    int     paintX = x;
    int     paintY = y;
    int     paintWidth = width;
    int     paintHeight = height;
    Painter painter;

    Appearance       cellApp = null;
    BorderPainter    bp = null;
    ImmInsets        borderInsets;

    // See if we are a big cell.

    // If we are, then adjust our x and y offsets by
    // our big cell's starting row and column.

    Object obj = pCtx.getPaintData(null);
    // A big cell stored as the paint data is painted over its whole span from its own top-left
    // cell, not only over the cell being asked to paint.
    if (obj instanceof AbstractBigCell)
    {
      AbstractBigCell bc = (AbstractBigCell)obj;

      // Get the top left corner of the big cell; behind the scenes,
      // this will walk before the start of the row/column.
      int col = bc.getColumn();
      int row = bc.getRow();
      paintX = grid.getColumnPosition(col);
      paintY = grid.getRowPosition(row);

      // If you're a RTL-language, then you need to calculate the painter's
      // paint position from the right column.
      // (paintWidth is always the same; we just change
      // the left position we paint since we know how wide we are).
      int ncols = bc.getColumnCount();
      int nrows = bc.getRowCount();
      // When not RTL the left edge is taken from the last spanned column's position, so column
      // positions are expected to run right to left in that case.
      if (!rtl)
      {
        paintX = grid.getColumnPosition(col+ncols-1);
      }
      
      //Here background, foreground and font should be determined directly
      //from the grid and not use pCtc to paint.
      //If using printGraphics, paint context for the print should be used
      if( !(g instanceof PrintGraphics))
      {
        // The big cell's own paint context replaces the incoming one so colours and font come from
        // its anchor cell, not from whichever spanned cell triggered the paint.
        pCtx = grid.getCellPaintContext(col, row);
      }
      else
      {
        pCtx = grid.getCellPrintPaintContext( g, col, row );
      }
      
       
      pCtx = new Proxy(grid, pCtx,bc, bc.getData());
      
      paintWidth = 0;
      // Size is the sum of the spanned cells, e.g. widths 40, 60 and 50 for three columns give
      // 150.
      for (int i=0;i<ncols;i++)
        paintWidth += grid.getColumnWidth(col+i);

      paintHeight = 0;
      for (int i=0;i<nrows;i++)
        paintHeight += grid.getRowHeight(row+i);
      Rectangle rect=null;
      
      if(!(g instanceof PrintGraphics))
      {
        // The span may reach outside the visible area, so the rectangle is clipped against the
        // grid's parents in outer coordinates, then converted back to canvas coordinates.
        Point pt=grid.convertCanvasToOuter(paintX,paintY);
      
        rect=new Rectangle(pt.x,pt.y,paintWidth,paintHeight);

        grid.clipToParents(rect);

        pt=grid.convertOuterToCanvas(rect.x,rect.y);

        rect.x=pt.x;rect.y=pt.y;g.setClip(rect);
      }
      else
      {
        rect=new Rectangle(paintX,paintY,paintWidth,paintHeight);
        
        if(g instanceof GraphicsProxy)
        {
          // When printing, the print clip rectangle, if one is stored on the graphics proxy,
          // limits painting.
          Object rectObj = ((GraphicsProxy)g).get("grid.clipRect");
          
          if(rectObj instanceof Rectangle)
          {
              Rectangle printClipRect = (Rectangle) rectObj;

              rect =  rect.intersection(printClipRect);

              g.setClip(rect);
          }
        }
      }

      // If cells are kept visible, paint only within the clipped rectangle
      if (isKeepCellsVisible())
      {
        // With keep-visible on, the content is laid out in the clipped rectangle so it stays on
        // screen while the big cell is partly scrolled away.
        paintX = rect.x;
        paintY = rect.y;
        paintWidth = rect.width;
        paintHeight = rect.height;
      }

      // Whatever we paint, we need to get and apply this cell's Appearance.

      cellApp = (Appearance)grid.getAppearanceManager().getCellPaintingAppearance(col,row);

      // Big cells draw a border only if enabled here; ordinary cells always use their appearance's
      // border painter.
      if (isCellBorderVisible())
        bp = cellApp.getBorderPainter();

      borderInsets = cellApp.getInsets();

    }
    else
    {
      // In the default case, we will just use our painter exactly the same

      Cell c = (Cell)pCtx.getPaintData("Cell");
      cellApp = (Appearance)grid.getAppearanceManager().getCellPaintingAppearance(c.column,c.row);
      bp = cellApp.getBorderPainter();
      borderInsets = cellApp.getInsets();
    }
    
    g.setColor(pCtx.getPaintBackground());

    // not performed automatically since no component painter
    g.fillRect(paintX, paintY, paintWidth, paintHeight);

    g.setColor(pCtx.getPaintForeground());
    g.setFont( pCtx.getPaintFont());

    painter = getPainter();

    if (bp != null)
    {
      // Width and height are reduced by one so the border's right and bottom edges fall inside the
      // area.
      bp.paint(pCtx, g, paintX, paintY, paintWidth - 1, paintHeight - 1);

      ImmInsets borderInsets2 = bp.getInsets(pCtx);

      // See if we should paint the cell background
      if (painter != null)
      {
        // Content is inset by both the border's insets and the cell appearance's insets.
        painter.paint(pCtx, g,
                      paintX + borderInsets2.left + borderInsets.left,
                      paintY + borderInsets2.top + borderInsets.top,
                      paintWidth - (borderInsets2.left + borderInsets2.right)
                      - (borderInsets.left + borderInsets.right),
                      paintHeight - (borderInsets2.top + borderInsets2.bottom)
                      - (borderInsets.top + borderInsets.bottom));
      }
    }
    else
    {
      // See if we should paint the cell background
      if (painter != null)
      {
        painter.paint(pCtx, g,
                      paintX + borderInsets.left,
                      paintY + borderInsets.top,
                      paintWidth - (borderInsets.left + borderInsets.right),
                      paintHeight - (borderInsets.top + borderInsets.bottom));
      }
    }
    
    if ((getHorizontalSeparatorsVisible()))
    {
      Painter hsp = grid.getHorizontalSeparatorPainter();
      int     yPos = paintY + paintHeight - ((Painter)hsp).getPreferredSize(pCtx).height;
      // The post-decrement passes the original yPos, so the separator is drawn as a single
      // horizontal line at yPos.
      hsp.paint(pCtx, g, paintX, yPos, paintX + paintWidth, yPos --);
    }

    if ((getVerticalSeparatorsVisible()))
    {
      Painter vsp = grid.getVerticalSeparatorPainter();
      int     xPos = paintX + paintWidth - ((Painter)vsp).getPreferredSize(pCtx).width;
      vsp.paint(pCtx, g, xPos, paintY, xPos++, paintY + paintHeight);
    }

    // restore the shape
    g.setClip(origClip);
  }

  /**
   * Turns on/off painting the whole paint thing.
   * @see #setKeepCellsVisible
   */
  public void setVisiblePaintRect(boolean paint)
  {
    setKeepCellsVisible(paint);
  }

  /**
   * Returns TRUE if we paint the actual bounding-box of the cell.
   */
  public boolean isVisiblePaintRect()
  {
    return isKeepCellsVisible();
  }




  /**
   * Turns on/off painting cell background but not grid painting
   */
  public void setKeepCellsVisible(boolean paint)
  {
    _keepCellsVisible = paint;
  }

  /**
   * Returns TRUE if we paint the actual bounding-box of the cell.
   */
  public boolean isKeepCellsVisible()
  {
    return _keepCellsVisible;
  }


  @Override
  public int getRepaintFlags(PaintContext pCtx)
  {
    return 0;
  }

  @Override
  public Dimension getMinimumSize(PaintContext pCtx)
  {
    if (getPainter() != null)
      return ((Painter)getPainter()).getMinimumSize(pCtx);

    return new Dimension(0,0);
  }

  // =======================================================================
  // Private stuff
  // =======================================================================

  private Painter  _painter;

  private boolean _horizontalSeparatorsVisible;
  private boolean _verticalSeparatorsVisible;
  private boolean _keepCellsVisible = false;
  private boolean  _isBorderVisible = true;

  // =======================================================================
  // Nested class: Proxy
  // =======================================================================
  private class Proxy extends PaintContextProxy
  {

    public Proxy(Grid grid, PaintContext toProxy, AbstractBigCell bc, Object realData)
    {
      this._grid = grid;
      this._toProxy = toProxy;
      _bigCell = bc;
      _realData = realData;
    }

    @Override
    public Object getPaintData(Object role)
    {
      // Lets content painters find the big cell via BIG_CELL_KEY while the null role gives the
      // cell's real data.
      if(BIG_CELL_KEY.equals(role))
        return _bigCell;
      if("Cell".equals(role))
      	return super.getPaintData(role);
      if("Appearance".equals(role))
        return super.getPaintData(role);
      if("Grid".equals(role))
        return super.getPaintData(role);   
      if("DataSource".equals(role)) 
      	return super.getPaintData(role);
      // Any other role answered by the wrapped context is passed through unless it returns the big
      // cell itself, which is replaced by the real data.
      if (role != null)
      {
        Object o = super.getPaintData(role);
        if (o != _bigCell) return o;
      }
  
      return _realData;
    }
    
    @Override
    protected PaintContext  getPaintContext()
    {
      return _toProxy;
    }
    private Grid _grid;
    private PaintContext    _toProxy;
    private Object          _realData;
    private Object          _bigCell;
  }
}
