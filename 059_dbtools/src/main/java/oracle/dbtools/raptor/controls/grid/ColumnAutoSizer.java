package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Header mouse listener that auto-sizes a column on a double click near a column border. Also
 * offers static helpers that size one, the selected, or all columns of any JTable.
 */
public class ColumnAutoSizer
  extends MouseAdapter
{
  private static final int DEFAULT_COLUMN_PADDING = 5;
  private static final int DEFAULT_COLUMN_WIDTH = 200;

  // The options for auto resizing

  public static String AUTO_FIT_ALL = Messages.getString("ColumnAutoSize.0");
  /**
   * The mode values are localized strings, and the methods compare them with equals. Callers must
   * pass these very fields, not literal text.
   */
  public static String AUTO_FIT_SELECTED = Messages.getString("ColumnAutoSize.1");
  public static String AUTO_FIT_ON_DATA = Messages.getString("ColumnAutoSize.2");
  public static String AUTO_FIT_ON_HEADER = Messages.getString("ColumnAutoSize.3");
  public static String AUTO_FIT_DEFAULT = Messages.getString("ColumnAutoSize.4");
  public static String AUTO_FIT_OPTIMUM = Messages.getString("ColumnAutoSize.5");
  public static String AUTO_FIT_SCREEN = Messages.getString("ColumnAutoSize.6");
  
  
  public ColumnAutoSizer()
  {
  }

  @Override
  public void mouseClicked(MouseEvent event)
  {
    // for now only double clicking events are handled
    if (event.getClickCount() == 2)
    {
      // The cast assumes the listener is registered only on a JTableHeader. On any other source it
      // throws ClassCastException.
      JTableHeader header = (JTableHeader)event.getSource();
      JTable table = header.getTable();

      // Null unless the click lies within 3 pixels of a column edge.
      TableColumn column = getResizingColumn(header, event.getPoint());

      if (column != null)
      {
        autoResizeTableColumn(table, column, ColumnAutoSizer.AUTO_FIT_OPTIMUM, DEFAULT_COLUMN_PADDING);
        // Marks the sized column as the one being resized so the header treats it as the active
        // resize target.
        header.setResizingColumn(column);
        // Without revalidating the parent, the new preferred width would not be laid out until
        // some later layout pass.
        table.getParent().validate();
      }
    }
  }

  /*
   *  Auto resize all columns in the table using the given auto fitting mode.
   */
  public static int autoResizeTable(JTable table, String autofitMode)
  {
    return autoResizeTable(table, autofitMode, DEFAULT_COLUMN_PADDING);
  }


  public static int autoResizeSelectedColumns(JTable table, String autofitMode)
  {
    int width = 0;
    int[] selectedColumns = table.getSelectedColumns();
    for (int icol = 0; icol < selectedColumns.length; icol++)
    {
      // Selected indexes are view indexes, and getColumn on the column model also takes view
      // indexes, so they match. The result stays 0 because autoResizeTableColumn always returns 0.
      width += autoResizeTableColumn(table, table.getColumnModel().getColumn(selectedColumns[icol]), autofitMode, DEFAULT_COLUMN_PADDING);
    }
    return width;
  }


  /**
   *  Adjust the width of all columns in the table
   *  @param table
   *  @param autofitMode one of the AUTO_FIT_* modes
   *  @param columnPadding specify the amount of space added to the resulting
   *         column width.
   *  @return int - AUTO_FIT_SCREEN mode returns the whole table width,
   *         other resize modes return the sum of the new column widths
   *         including the intercell spacing.
   */
  public static int autoResizeTable(JTable table, String autofitMode, int columnPadding)
  {
    // set column sizing mode on the JTable
    if (autofitMode.equals(AUTO_FIT_SCREEN))
    {
      // In screen mode JTable spreads all columns over the available width, so no measuring is
      // done and the current table width is returned.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      return table.getWidth();
    }
    else
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    // The result is ignored, so this call has no effect.
    table.getWidth();
    int totalMax = 0;

    // use available table methods / getter, no need to access model and columns directly if possible...
    TableColumnModel columnModel = table.getColumnModel();
    
    Dimension intercellSpaces = table.getIntercellSpacing();
    int nSelectedColumns = table.getSelectedColumns().length;
    int nColumns = table.getColumnCount();

    // calculate the width of the columns
    int[] idxs = new int[nColumns];

    for (int iColumn = 0; iColumn < nColumns; iColumn++)
    {
      idxs[iColumn] = iColumn;
    }

    int[] maxColWidths = new int[nColumns];
    // calculate column width for all columns using the given autofitMode
    for (int iColumn = 0; iColumn < nColumns; iColumn++)
    {
      maxColWidths[iColumn] = getMaxColumnWidth(table, columnModel.getColumn(idxs[iColumn]),
        autofitMode, columnPadding);
      totalMax += maxColWidths[iColumn];
    }
    // Spacing counts only between columns: 3 columns of 100 with spacing 1 give 300 + 2 = 302.
    // With zero columns the total is minus the spacing.
    int totalWidth = totalMax + (nColumns - 1) * intercellSpaces.width;

    // update the actual JTable model
    for (int iColumn = 0; iColumn < nColumns; iColumn++)
    {
      // Widths are applied only after all are measured, so that measuring is not affected by
      // widths changed part way through.
      columnModel.getColumn(idxs[iColumn]).
        setPreferredWidth(maxColWidths[iColumn]);
    }

    repaint(table);
    return totalWidth;
  }

  public static int autoResizeTableColumn(JTable table, TableColumn column,
    String autofitMode, int columnPadding)
  {
    int returnValue = 0;
    // Sets only the preferred width. Minimum and maximum bounds of the column can still limit the
    // width actually shown.
    column.setPreferredWidth(getMaxColumnWidth(table, column, autofitMode, columnPadding));

    repaint(table);
    // Always 0. Callers must not rely on this as the new width.
    return returnValue;
  }

  /**
   * Does nothing. Repainting is left to Swing's own handling of the width change.
   */
  private static void repaint(JTable table)
  {
  }

  /**
   *  Returns the size of a column based on the selected auto fitting mode.
   *        AUTO_FIT_OPTIMUM -  the maximum of the cellDataWidth and the header
   *        column width.
   *        AUTO_FIT_ON_DATA - the maximum cell data width
   *        AUTO_FIT_ON_HEADER - column header width only, this is a fast method
   *        but if the data has long fields the results can be unattractive,
   *        returns headerWidth
   *        AUTO_FIT_DEFAULT - the header width, but at least DEFAULT_COLUMN_WIDTH
   */
  public static int getMaxColumnWidth(JTable table, TableColumn column,
    String autofitMode, int columnPadding)
  {
    int width = 0;
    if (autofitMode.equals(AUTO_FIT_ON_HEADER) || autofitMode.equals(AUTO_FIT_DEFAULT))
    {
      // find max size of the header only, this can make for a very small column
      // or cuttoffs if data columns
      width = getHeaderWidth(table, column);
    }
    else if (autofitMode.equals(AUTO_FIT_ON_DATA))
    {
      // find max size of the data, will show all the data columns nicely but
      // can
      // be very wide for large columns
      width = getMaxCellDataWidth(table, column);
    }
    else if (autofitMode.equals(AUTO_FIT_OPTIMUM))
    {
      // find the max size of the header and data, can produce 2x width columns
      width = Math.max(getHeaderWidth(table, column), getMaxCellDataWidth(table,
        column));
    }

    // check to see if we have a default width so we can use that
    if (autofitMode.equals(AUTO_FIT_DEFAULT))
    {
      // Default mode measures the header, then enforces a floor: a 40 px header becomes 200, plus
      // padding gives 205.
      width = Math.max(width, DEFAULT_COLUMN_WIDTH);
    }

    // add in padding
    return width + columnPadding;
  }

  /*
   *   Calculate the width based on the column name
   */
  private static int getHeaderWidth(JTable table, TableColumn col)
  {
    // The renderer gets a view column index, so the model index is mapped back to the view.
    int mcol = table.convertColumnIndexToView(col.getModelIndex());
    Component comp = null;
    // intialize with the column header renderer width
    TableCellRenderer rend = col.getHeaderRenderer();
    if (rend != null)
    {
      comp = rend.getTableCellRendererComponent(table, col.getHeaderValue(),
        false, false, -1, mcol);
      return getComponentWidth(comp);
    }
    else
    {
      // Without a header renderer the header value must be a String or null, otherwise this cast
      // throws.
      String colHeader = (String)col.getHeaderValue();
      comp = new JLabel(colHeader);
      return getComponentWidth(comp);
    }
  }

  /*
   * Look at the cell renderers for each loaded cell to get the width for the
   * column.
   */
  private static int getMaxCellDataWidth(JTable table, TableColumn col)
  {
    int maxwidth = 0;
    int mcol = table.convertColumnIndexToView(col.getModelIndex());
    int rcount;
    if (table.getModel() instanceof IRaptorGridModel)
    {
      // For grid models only rows already fetched are measured, so rows not yet loaded never widen
      // the column.
      rcount = ((IRaptorGridModel)table.getModel()).getLoadedRowCount();
    }
    else
    {
      rcount = table.getRowCount();
    }

    for (int row = 0; row < rcount; row++)
    {
      TableCellRenderer rend = table.getCellRenderer(row, mcol);
      Object val = table.getValueAt(row, mcol);
      Component comp = rend.getTableCellRendererComponent(table, val, false, false, row,
        mcol);
      maxwidth = Math.max(maxwidth, getComponentWidth(comp));
    }
    return maxwidth;
  }

  private static int getComponentWidth(Component comp)
  {
    String textValue = null;
    FontMetrics fontMetrics = null;
    // Checked before JLabel, which it extends as a DefaultTableCellRenderer, so header cells
    // include their sort icon and border.
    if (comp instanceof ColumnHeaderCellRenderer)
      return comp.getPreferredSize().width;
    else if (comp instanceof AbstractButton)
    {
      AbstractButton a = (AbstractButton)comp;
      textValue = a.getText();
      fontMetrics = a.getFontMetrics(a.getFont());
      // Text-based components are measured by string width alone, so their icons, insets and
      // borders are not counted.
      return SwingUtilities.computeStringWidth(fontMetrics, textValue);
    }
    else if (comp instanceof JTextComponent)
    {
      JTextComponent jc = (JTextComponent)comp;
      textValue = jc.getText();
      fontMetrics = jc.getFontMetrics(jc.getFont());
      return SwingUtilities.computeStringWidth(fontMetrics, textValue);
    }

    else if ( comp instanceof JLabel)
    {
        JLabel label = (JLabel)comp;
        fontMetrics = label.getFontMetrics(comp.getFont());
        return SwingUtilities.computeStringWidth(fontMetrics, label.getText());
    }
    else
    {
      
      return comp.getPreferredSize().width;
    }
  }

  /*
   *  Find the column that is to be resized based on the real mouse position.
   *  JDK logic assumes can always go from table to model index
   *  but we do not use the model (too many problems)
   */
  private TableColumn getResizingColumn(JTableHeader header, Point p)
  {
    return getResizingColumn(header, p, header.columnAtPoint(p));
  }

  private TableColumn getResizingColumn(JTableHeader header, Point p,
    int column)
  {
    if (column == -1)
    {
      return null;
    }

    Rectangle r = header.getHeaderRect(column);
    // Shrinks the rect by 3 px on each side. A click in the middle returns null; only the outer 3
    // px count as a border.
    r.grow(-3, 0);

    if (r.contains(p))
    {
      return null;
    }

    int midPoint = r.x + r.width / 2;
    int columnIndex;

    if (header.getComponentOrientation().isLeftToRight())
    {
      // Left to right, a hit on the left edge resizes the previous column; right to left, this
      // mirrors.
      columnIndex = (p.x < midPoint) ? column - 1 : column;
    }
    else
    {
      columnIndex = (p.x < midPoint) ? column : column - 1;
    }

    if (columnIndex == -1)
    {
      // The outer edge of the first column has no column before it to resize.
      return null;
    }

    return header.getColumnModel().getColumn(columnIndex);
  }
}
