package oracle.ewt.grid;

import java.awt.Color;

import oracle.ewt.graphics.Appearance;
import oracle.ewt.plaf.GridUI;

//-----------------------------------------------------------------------------
    /**
     * The AppearanceManager that is used to provide banded row background
     * colors for a Grid.
     *
     * <p>
     *
     * In order to "band" the row backgounds (i.e., so that every 'N' rows
     * has the background color set to another color), setColor() and
     * setRows() are used; every 'N' rows, the row background will be the
     * specified color, while the rest of the rows will just be the Grid's
     * background color.
     ***/
//-----------------------------------------------------------------------------
public class RowGroupingAppearance implements AppearanceManager
{

//-----------------------------------------------------------------------------
//  Public
//-----------------------------------------------------------------------------

    /**
     * Constructs a RowGroupingAppearance with Color = (255, 255, 200), Rows = 1
     ***/
    public RowGroupingAppearance()
    {
        this(new Color(255, 255, 200),1);
    }

    public RowGroupingAppearance(Color color, int rows)
    {
         setColor(color);
         setRows(rows);
    }

    /**
     * Sets the Color of the RowGroupingAppearance.
     ***/
    public void setColor(
        Color color)
    {
        // An identity check, so an equal but separate Color object still updates and repaints.
        if (getColor() != color)
        {
            _color = color;
            if (_colorAppearance != null)
            {
                // Updates the cached appearance in place, so rows already using it take the new
                // color.
                _colorAppearance.setBackground(color);
            }
            if (_grid != null)
            {
                _grid.repaint();
            }
        }
    }

    /**
     * Returns the color of the RowGroupingAppearance
     ***/
    public Color getColor()
    {
        return _color;
    }

    /**
     * Set the number of rows to group together.  For example, setting this
     * value to 2 will result in the Appearance Manager alternating the colors
     * of the rows between the main color of the grid and the color specified,
     * in a group of 2.  Setting this value to 1 will result in a 'striped'
     * Grid.
     ***/
    public void setRows(
        int rows)
    {
        if (getRows() != rows)
        {
            _rows = rows;
            if (_grid != null)
            {
                _grid.repaint();
            }
        }
    }

    /**
     * Returns the Rows of the RowGroupingAppearance
     ***/
    public int getRows()
    {
        return _rows;
    }

//-----------------------------------------------------------------------------
//  Package
//-----------------------------------------------------------------------------

    public void setParent(
        Grid grid)
    {
        _grid = grid;
    }

    public Appearance getCellPaintingAppearance(int column, int row)
    {
        // Bands follow visible positions, so hidden rows do not break the pattern.
        int visibleRow = _grid.getRowVisibleIndex(row);
        return _getAppearance(visibleRow);
    }

    public void rowsAdded(int startingRow, int count) {}

    public void rowsRemoved(int startingRow, int count) {}

    public void columnsAdded(int startingColumn, int count) {}

    public void columnsRemoved(int startingColumn, int count) {}

//-----------------------------------------------------------------------------
//  Private
//-----------------------------------------------------------------------------

    private Appearance _getAppearance(int visibleRow)
    {
        int rows = getRows();

        Appearance appearance;
        // With rows = 2 the colored band covers visible rows 0 and 1, the plain band rows 2 and 3,
        // and so on. rows must be positive or the modulus fails or misbehaves.
        if (visibleRow % (rows * 2) < rows)
        {
            if (_colorAppearance == null)
            {
                _colorAppearance = _createAppearance(getColor());
            }
            appearance = _colorAppearance;
        }
        else
        {
            if (_backgroundAppearance == null)
            {
                // Cached once, so a later change to the grid background is not picked up by this
                // appearance.
                _backgroundAppearance = _createAppearance(_grid.getBackground());
            }
            appearance = _backgroundAppearance;
        }
        return appearance;
     }

     private Appearance _createAppearance(Color color)
     {
        // Each call gets a new default appearance from the grid's UI, which is then given its own
        // background.
        Appearance appearance =
                   ((GridUI)_grid.getUI()).getDefaultAppearance(_grid);
        appearance.setBackground(color);
        return appearance;
     }

//-----------------------------------------------------------------------------
//  Data
//-----------------------------------------------------------------------------

    private Grid                  _grid;
    private int                     _rows;
    private Color                 _color;
    private Appearance            _backgroundAppearance;
    private Appearance            _colorAppearance;

}
