package oracle.dss.util;

/**
 * Read access to a grid of data values. Edge 0 holds the columns and edge 1 the rows; each slice
 * (a column or a row) has labels by kind (such as "value" or "label"), and each cell values by
 * kind (such as "dataValue").
 */
public interface DataAccess
{
    /** @return the number of slices of the edge */
    int getEdgeExtent(int edge) throws EdgeOutOfRangeException;

    Object getSliceLabel(int edge, int slice, String type) throws EdgeOutOfRangeException, SliceOutOfRangeException;

    Object getValue(int row, int column, String type) throws RowOutOfRangeException, ColumnOutOfRangeException;
}
