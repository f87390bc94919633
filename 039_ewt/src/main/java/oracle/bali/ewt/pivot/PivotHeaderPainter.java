package oracle.bali.ewt.pivot;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.bigCell.BigCellPainter;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.painter.AbstractPainter;
import oracle.bali.ewt.painter.AbstractWrappingPainter;
import oracle.bali.ewt.painter.BorderPainter;
import oracle.bali.ewt.painter.ImagePainter;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.WrappingTextPainter;
import oracle.bali.ewt.selection.Cell;
import oracle.bali.ewt.util.ImmInsets;

//--------------------------------------------------------------------
// ----    CLASS
//--------------------------------------------------------------------
/**
 * This plaf painter is responsible for rendering the collapsed and
 * drill images and the title of the items.
 */
public class PivotHeaderPainter extends AbstractWrappingPainter
{

  //*********************************************************************
  // ****    PUBLIC
  //*********************************************************************

  //--------------------------------------------------------------------
  // ----    CONSTRUCTORS
  //--------------------------------------------------------------------

  /**
   * Constructor
   */
  public PivotHeaderPainter(PivotHeader header)
  {
    this(header, null);
  }

  /**
   * Constructor
   */
  public PivotHeaderPainter(PivotHeader header,
                                Painter wrappedPainter)
  {
    // The wrapped painter is always a BorderLessBigCellPainter; _getBigCellPainter casts on that.
    super(new BorderLessBigCellPainter());
    _painter = wrappedPainter;
    _header = header;
    // TotalP reads _header and this painter's content painter, so it is installed after both
    // fields are set.
    _getBigCellPainter().setPainter(new TotalP());
  }


  //--------------------------------------------------------------------
  // ----    METHODS
  //--------------------------------------------------------------------


  /**
   * Set a boolean specifying whether the pivot header cells'
   * border painted. 
   * @param vis     <code>true</code> for visible (the default).
   *                <code>false</code> not visible 
   */
  public void setCellBorderVisible(boolean vis)
  {

    // The border and both separator kinds are switched together so a hidden border leaves no grid
    // lines.
    _getBigCellPainter().setCellBorderVisible(vis);
    _getBigCellPainter().setHorizontalSeparatorsVisible(vis);
    _getBigCellPainter().setVerticalSeparatorsVisible(vis);
  }

  /**
   * Returns whether the cell borders are painted.
   * @return <code>true</code> if the cell border is visible, 
   *         <code>false</code> otherwise.
   */
  public boolean isCellBorderVisible()
  {
    return _getBigCellPainter().isCellBorderVisible();
  }
  

  /**
   * Close the painter.
   */
  public void dispose()
  {
    // Once _header is null, dispose returns at once, so calling it twice is harmless.
    if (_header == null)
      return;

    // The cell painter is detached from TotalP, which holds a reference to this outer painter.
    _getBigCellPainter().setPainter(null);

    _painter = null;
    _header = null;
  }

  /**
   * Get the painter used for painting the content of the pivot
   * items.
   */
  public Painter getPainter()
  {
    // A WrappingTextPainter is made the first time it is needed, including after dispose or
    // setPainter(null).
    if (_painter == null)
      _painter = new WrappingTextPainter();
    return _painter;
  }

  /**
   * Set the painter used for painting the content of the header
   * cells.
   * @param painter the new painter.
   */   
  public void setPainter(Painter painter)
  {
    if (_painter != painter)
    {
      _painter = painter;
      // The setters here repaint through _header, so they must not be called after dispose.
      _header.repaint();
    }
  }

  /**
   * Set boolean for whether the header should be drawn outlined when 
   * indented.
   * @param outline - true for outline mode visible cells appearing 
   *                  as nested in file system.
   */
  public void setOutline(boolean outline)
  {
    if(_outline!=outline)
    {
      _outline = outline;
      _header.repaint();
    }
  }

  /** 
   * @return outline
   */
  public boolean isOutline()
  {
    return _outline;
  }

  /**
   * Set the boolean for whether the header cells are kept visible.
   * @param dynamic whether the header cells are kept visible.
   */
  public void setKeepHeaderCellsVisible(boolean dynamic)
  {
    boolean oldDynamic = getKeepHeaderCellsVisible();
    if (oldDynamic!=dynamic)
    {
      _getBigCellPainter().setKeepCellsVisible(dynamic);
      _header.repaint();
    }
  }

  /**
   * @return whether the header cells are kept visible
   */
  public boolean getKeepHeaderCellsVisible()
  {
    return _getBigCellPainter().isKeepCellsVisible();
  }

  //--------------------------------------------------------------------
  // ----    METHODS
  //--------------------------------------------------------------------
  private BorderLessBigCellPainter _getBigCellPainter()
  {
    // The argument is null because this cast holds for the painter set in the constructor whatever
    // the context.
    return (BorderLessBigCellPainter)getWrappedPainter(null);
  }
  
  //--------------------------------------------------------------------
  // ----    CLASS
  //--------------------------------------------------------------------
  /**
   * This class is used to paint the image into the table cells.
   */
  private static class ImageP extends ImagePainter
  {
    public ImageP()
    {
      // The image is held in _image and returned from getImageData rather than passed to the
      // constructor.
      super(0);
    }

    //********************************************************************
    // ****    PUBLIC
    //********************************************************************
    //--------------------------------------------------------------------
    // ----    METHODS
    //--------------------------------------------------------------------
    /**
     * Set the image displayed within the header cell
     */
    public void setImage(Image image)
    {
      _image = image;
    }

    //********************************************************************
    // ****    PROTECTED
    //********************************************************************
    //--------------------------------------------------------------------
    // ----    METHODS
    //--------------------------------------------------------------------
    /**
     * @return The image to paint
     */
    protected Image getImageData(PaintContext pContext)
    {
      return _image;
    }

  //********************************************************************
  // ****    PRIVATE
  //********************************************************************

    private Image _image;

  }

  /**
   * This paints an optional drill image at the left, then the content painter in the remaining
   * width.
   */
  private class TotalP extends AbstractPainter
  {
    public TotalP()
    {
      _insets = new ImmInsets(0, 1, 0, 1);
    }

    public Dimension getMinimumSize(PaintContext pContext)
    {
      Painter p = getPainter();
      Dimension d = p.getMinimumSize(pContext);
      return d;
    }

    /**
     * Paints the drill image, if any, followed by the cell content.
     */
    public void paint(PaintContext pContext, 
                      Graphics graphics, 
                      int x, int y, 
                      int width, int height)
    {
      // The Cell, Model and Grid paint data are taken to be supplied by the grid; a missing Cell
      // fails here.
      Cell cell = (Cell)pContext.getPaintData("Cell");

      Image image = _header.getDrillImage(cell.column, 
                                          cell.row);
      if (image != null && _header.getDrillImagesDisplayed())
      {
        _imagePainter.setImage(image);
        Dimension d = _imagePainter.getPreferredSize(pContext);

        // position the image within the header item
        int savedY = y;
        float align = pContext.getInteriorAlignmentY(); 
        Font f = pContext.getPaintFont();

        int fontSize = 0;
        if (f == null)
          f = _header.getFont();
        if (f != null)
        {
          FontMetrics metrics = pContext.getFontMetrics(f);
          if (metrics != null)
            fontSize = metrics.getHeight();
        }
        // The text line is aligned within at least one font height. For height 30, fontSize 16,
        // align 0.5 and a 12 pixel image, y moves by 14*0.5 + 2 = 9.
        int temp = height;
        if (height < fontSize)
          temp = fontSize;

        y = (int) (y + (temp - fontSize) * align
                      + (fontSize - d.height) / 2);
        
        _imagePainter.paint(pContext, graphics, x, y, d.width, height);
        // y is restored so the image offset does not shift the content; only x and width give up
        // the image width.
        y = savedY;
        x += d.width;
        width -= d.width;
      }

      // The one pixel left and right insets are applied after the image, so they pad the content
      // only.
      x += _insets.left;
      y += _insets.top;
      width -= (_insets.left + _insets.right);
      height -= (_insets.top + _insets.bottom);

      if(isOutline())
      {
        // offset the content by the widths of the indent columns
        TwoDModel ds = 
          (TwoDModel) pContext.getPaintData("Model");
        Object data = ds.getData(cell.column, cell.row);
        if (data instanceof AbstractPivotHeaderCell)
        {
          AbstractPivotHeaderCell phCell = (AbstractPivotHeaderCell)data;
          // assume this object is only called from columnHeaders
          Grid grid = (Grid) pContext.getPaintData("Grid");
          int indent = phCell.getIndent();
          // In outline mode the content starts past the first indent grid columns, at their
          // current widths, so nested items line up under their parent's indent.
          for(int i=0;i<indent;i++)
          {
            int cWidth = grid.getColumnWidth(i);
            x += cWidth;
            width -=cWidth;
          }
        }
      }

      Painter p = getPainter();
      p.paint(pContext, graphics, x, y, width, height);
    }

    private ImmInsets _insets;
    private ImageP _imagePainter = new ImageP();
  }

  
  //--------------------------------------------------------------------
  // ----    CLASS
  //--------------------------------------------------------------------

  /**
   * The header uses a grid with a big cell painter. The common
   * parent for the header. However, we do not want the header
   * to look like a grid so need to remove the cells borders.
   * Unfortunately, the big cell painter does not handle the
   * removal on the border. So this painter looks up the painted
   * data in the paint method and removes the border from the
   * plaf appearance object.
   */
  private static class BorderLessBigCellPainter extends BigCellPainter
  {
     // paints the appearance object without borders
    public void paint(PaintContext pContext, 
                          Graphics graphics, 
                          int x, int y, 
                          int width, int height)
    {
      if(!_borderVisible)
      {
        // get the appearance on the plaf and put a null
        // border painter
        Appearance appearance = (Appearance)pContext.getPaintData("Appearance");
        // The appearance is shared paint data, so the original border painter is put back after
        // painting; an exception in super.paint would leave it null.
        BorderPainter bp = appearance.getBorderPainter();
        appearance.setBorderPainter(null);
        super.paint(pContext, graphics, x, y, width, height);
        appearance.setBorderPainter(bp);
      }
      else
      {
        super.paint(pContext, graphics, x, y, width, height);
      }
    }
     
    /**
      * Set a boolean specifying whether the cell borders are
      * painted. 
      * @param vis     <code>true</code> for visible (the default).
      *                <code>false</code> not visible 
      */
     public void setCellBorderVisible(boolean vis)
     {
       _borderVisible = vis;
     }
    
     /**
      * Returns whether the cell borders are painted.
      * @return <code>true</code> if the cell border is visible, 
      *         <code>false</code> otherwise.
      */
     public boolean isCellBorderVisible()
     {
       return _borderVisible;
     } 
     
  
    private boolean _borderVisible = true;     
  }



  //*********************************************************************
  // ****    PRIVATE
  //*********************************************************************

  PivotHeader _header;
  private Painter _painter;
  private boolean _outline;

}
