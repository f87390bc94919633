/*
 * Renders every grid column header as a left-aligned label that takes the table header's colours
 * and font and the look-and-feel's header border. When the table is a RaptorGridTable, it also
 * shows a sort-state icon. Because the single shared INSTANCE is reused for all headers, each call
 * resets the alignment, text, colours, border and icon from scratch. The sort icon is read from
 * the GridColumn that matches the view column in the grid model.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import oracle.dbtools.raptor.controls.NumberOverlayIcon;
import oracle.dbtools.raptor.images.BaseRaptorImages;

/**
 *   Create a special table cell to render the column headers of a grid.
 */
public class ColumnHeaderCellRenderer extends DefaultTableCellRenderer
{

    private static final long serialVersionUID = 1L;
    /**
     * A shared instance, so no state may be assumed to carry over between headers; every property
     * shown must be set on each call.
     */
    public static final ColumnHeaderCellRenderer INSTANCE = new ColumnHeaderCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        setHorizontalAlignment(SwingConstants.LEFT);

        // With a null table, or a table without a header, the colours and font keep whatever the
        // previous call left.
        if (table != null)
        {
            JTableHeader header = table.getTableHeader();
            if (header != null)
            {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
        }

        if (value == null)
        {
            // A null header value shows as an empty caption rather than the text "null".
            setText(""); //$NON-NLS-1$
        }
        else
        {
            setText(value.toString());
        }

        setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$

        if (table instanceof RaptorGridTable)
        {
            // Any exception here is swallowed. If it is thrown before setIcon, the header keeps
            // the icon left by the previous header rendered with this instance.
            try
            {
                final RaptorGridTable t = (RaptorGridTable)table;
                final IRaptorGridModel model = t.getGridModel();
                if (model != null)
                {
                    final List<GridColumn> modelColumns = model.getGridColumns();
                    if (modelColumns != null && modelColumns.size() > 0)
                    {
                        // The grid columns list is in model order, while column is a view index,
                        // so it must be converted; reordered columns would otherwise show another
                        // column's sort state.
                        int i = table.convertColumnIndexToModel(column);
                        // -1 means the view column has no model column

                        if (i != -1)
                        {
                            final GridColumn col = modelColumns.get(i);
                            Icon columnSortIcon = null;
                            if (col.isSortable())
                            {
                                final GridColumnSortParameter param = col.getSortParameter();
                                if (param != null)
                                {
                                    final Icon i2 = getSortIcon(param.getSortDir(), col);
                                    // The direction arrow is overlaid with the column's position
                                    // in a multi-column sort, e.g. 2 for the second sort key.
                                    columnSortIcon = NumberOverlayIcon.getIcon(i2, param.getSortOrder());
                                }
                                else
                                {
                                    columnSortIcon = getSortIcon(null, col);
                                }
                            }
                            // Unsortable columns reach here with a null icon, which clears any
                            // arrow left from an earlier header.
                            setIcon(columnSortIcon);
                            revalidate();
                            paintAll(getGraphics());
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // no icon 
            }
        }

        return this;
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
    }

    /**
     * A null direction falls through to the "no sort" icon, which is what sortable but unsorted
     * columns show.
     */
    protected Icon getSortIcon(GridColumnSortParameter.SortDir order, GridColumn grid)
    {
        Icon i = null;
        if (order == GridColumnSortParameter.SortDir.ASCENDING)
        {
            i = BaseRaptorImages.getIcon("SORTASCENDING_ENA"); //$NON-NLS-1$
        }
        else if (order == GridColumnSortParameter.SortDir.DESCENDING)
        {
            i = BaseRaptorImages.getIcon("SORTDESCENDING_ENA"); //$NON-NLS-1$
        }
        else
            i = BaseRaptorImages.getIcon("SORTNONE_ENA"); //$NON-NLS-1$
        return i;
    }

}
