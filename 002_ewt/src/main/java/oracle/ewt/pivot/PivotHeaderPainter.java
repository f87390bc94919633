package oracle.ewt.pivot;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import oracle.ewt.dataSource.TwoDDataSource;
import oracle.ewt.grid.Cell;
import oracle.ewt.grid.Grid;
import oracle.ewt.grid.bigCell.BigCellPainter;
import oracle.ewt.painter.AbstractPainter;
import oracle.ewt.painter.AbstractWrappingPainter;
import oracle.ewt.painter.ImagePainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.WrappingTextPainter;
import oracle.ewt.util.ImmInsets;

/**
 * Bridges between the grid and a painter
 * supplied by the looknfeel. Handles the drill image and the
 * indented drawing of cells if any.
 * This gets used by PivotHeader to paint.
 */
//
// This painter colludes with data sources and big cells to achieve
// its effect.
//
public class PivotHeaderPainter
  extends AbstractWrappingPainter
  {
  /**
   * Used internally.
   **/
  public PivotHeaderPainter( PivotHeader header )
    {
    // A null inner painter is replaced on first use by getPainter with a WrappingTextPainter.
    this( header, null );
    }

  /**
   * Used internally.
   **/
  public PivotHeaderPainter( PivotHeader header, Painter painter )
    {
    // our bigcellpainter is our wrapped painter
    super( new BigCellPainter() );
    // Stored directly, not via setPainter, because setPainter would call repaint on a header that
    // is not assigned yet.
    _painter = painter;

    _header = header;

    // the total painter is our bigcell painter's painter
    _getBigCellPainter().setPainter( new TotalP(  ) );
    }

  /**
   * Get the inner painter.
   */
  public Painter getPainter(  )
    {
    if( _painter == null )
      _painter = new WrappingTextPainter( );
    return _painter;
    }

  /**
   * Set the inner painter.
   */
  public void setPainter( Painter painter )
    {
    // Repaints only when the painter actually changes, so setting the same value again costs
    // nothing.
    if( _painter != painter )
      {
      _painter = painter;
      _header.repaint();
      }
    }

  /**
   * Set whether it's an outline... whether there's indenting going on.
   */
  public void setOutline( boolean enabled )
    {
    if( _outline != enabled )
      {
      _outline = enabled;
      _header.repaint();
      }
    }

  /**
   * Return whether it's an outline... whether there's indenting going on.
   */
  public boolean isOutline(  )
    {
    return _outline;
    }

  public void setKeepHeaderCellsVisible( boolean keepCellsVisible )
    {
    if( getKeepHeaderCellsVisible() != keepCellsVisible )
      {
      _getBigCellPainter().setKeepCellsVisible( keepCellsVisible );
      _header.repaint();
      }
    }

  public boolean getKeepHeaderCellsVisible()
    {
    return _getBigCellPainter().isKeepCellsVisible();
    }

  /**
   * Set whether borders should be painted inside the header
   */
  public void setCellBorderVisible( boolean visible )
    {
    _getBigCellPainter().setCellBorderVisible( visible );
    }

  /**
   * @return whether borders should be painted inside the header.
   */
  public boolean isCellBorderVisible()
    {
    return _getBigCellPainter().isCellBorderVisible();
    }

  /**
   * @return true if horizontal separators should be painted
   */
  public boolean isHorizontalSeparatorsVisible()
    {
    return _getBigCellPainter().getHorizontalSeparatorsVisible();
    }

  /**
   * Used internally.
   */
  public void setHorizontalSeparatorsVisible( boolean bool )
    {
    _getBigCellPainter().setHorizontalSeparatorsVisible( bool );
    }

  /**
   * @return true if vertical separators should be painted
   */
  public boolean isVerticalSeparatorsVisible()
    {
    return _getBigCellPainter().getVerticalSeparatorsVisible();
    }

  /**
   * Used internally.
   */
  public void setVerticalSeparatorsVisible( boolean bool )
    {
    _getBigCellPainter().setVerticalSeparatorsVisible( bool );
    }

  /**
   * The cast is sound because the constructor always passes a BigCellPainter to super.
   */
  private BigCellPainter _getBigCellPainter(  )
    {
    // since I pass bigcellpainter to my super() I know it won't be null
    return (BigCellPainter) getWrappedPainter( null );
    }

  private static class ImageP extends ImagePainter
    {
    private Image _image;

    public ImageP(  )
      {
      // The image comes from setImage through getImageData, not from the constructor argument.
      super(0);
      }

    public void setImage( Image i )
      {
      _image = i;
      }

    protected Image getImageData( PaintContext ctx )
      {
      return _image;
      }
    }

  //
  // Does all painting, except for the lines painted by the grid
  //
  private class TotalP
    extends AbstractPainter
    {
    public TotalP(  )
      {
      _imagePainter = new ImageP(  );

      _insets = new ImmInsets( 1, 1, 1, 1 );
      }

    /**
     * The minimum size comes only from the text painter; the drill image and insets are not added.
     */
    public Dimension getMinimumSize( PaintContext ctx )
      {
      Dimension dim = PivotHeaderPainter.this.getPainter(  ).getMinimumSize( ctx );

      return dim;
      }

    public void paint( PaintContext ctx, Graphics g,
		       int x, int y, int width, int height )
      {
      // We know that the Grid puts a cell whenever
      // creating something to paint
      Cell c = (Cell) ctx.getPaintData( "Cell" );

      // Reading direction 1 is right-to-left. In that case the drill image is drawn at the left
      // edge and the text area starts after it; otherwise the image takes the right edge.
      Image drillImage = _header.getDrillImage( c.column, c.row );
      // reading direction 1: the drill image goes on the left
      boolean isRTL = ( ctx.getReadingDirection() == 1 );

      if( drillImage != null && _header.getDrillImagesDisplayed() )
	{
	_imagePainter.setImage( drillImage );

        Dimension dim = _imagePainter.getPreferredSize( ctx );

	if( isRTL )
	  {
	  _imagePainter.paint( ctx, g, x, y, dim.width, height );
	  x += dim.width;
	  width -= dim.width;
	  }
	else
	  {
	  _imagePainter.paint( ctx, g,
			       x + width - dim.width, y, dim.width, height );
	  width -= dim.width;
	  }
	}

      //
      // Do the indenting and stuff
      //
      x += _insets.left;
      y += _insets.top;
      width -= _insets.left + _insets.right;
      height -= _insets.top + _insets.bottom;

      if( PivotHeaderPainter.this.isOutline() )
        {
        TwoDDataSource dataSource =
          (TwoDDataSource) ctx.getPaintData( "DataSource" );
        // Indenting applies only to data that is an AbstractPivotHeaderCell; any other object is
        // painted without an indent.
        Object o = dataSource.getData( c.column, c.row );
        if( o instanceof AbstractPivotHeaderCell )
          {
          AbstractPivotHeaderCell pc = (AbstractPivotHeaderCell) o;

          Grid grid = (Grid) ( ctx.getPaintData( "Grid" ) );

          int indent = pc.getIndent();
          if( isRTL )
            {
            // Right-to-left: the start moves past the widths of the first indent columns. With
            // indent 2 and widths 30 and 40, x grows by 70 and width shrinks by 70.
            for( int i = 0; i < indent; i++ )
              {
              int w = grid.getColumnWidth( i );
              x += w;
              width -= w;
              }
            }
          else
            {
            // Left-to-right: the text is clipped so it ends at the right edge of grid column
            // indent.
            int gridX = grid.getColumnPosition( indent );
            int gridWidth = grid.getColumnWidth( indent );

            int gridRightMarker = gridX + gridWidth;
            width = Math.min( width, gridRightMarker - x );
            }
          }
        }
      // The inner painter always paints last, inside whatever area is left after the image, insets
      // and indent are taken out.
      PivotHeaderPainter.this.getPainter().paint( ctx, g, x, y, width, height );
      }

    private ImmInsets _insets;
    private ImageP _imagePainter;
    }

  private boolean _outline;
  private Painter _painter;
  PivotHeader _header;
  }
