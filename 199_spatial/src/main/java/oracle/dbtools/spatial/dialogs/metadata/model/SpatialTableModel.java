/*
 * Shows a list of SpatialDimension objects as a Swing table with name, lower boundary, upper
 * boundary and tolerance columns, reading and writing each dimension directly. The model works on
 * the Vector it was given, so cell edits change those same SpatialDimension objects and are seen
 * by whoever holds that list.
 */
package oracle.dbtools.spatial.dialogs.metadata.model;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.spatial.SpatialArb;

public class SpatialTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 4207715601435593601L;
    /**
     * Per instance, so each model keeps the list it was constructed with.
     */
    private Vector dimList = null;

    public SpatialTableModel(Vector dims) {
        dimList = dims;
    }
    public int getColumnCount()
    {
        return 4;
    }
    public int getRowCount()
    {
        return dimList.size();
    }
    /**
     * Headers come from SpatialArb resource keys; indexes outside 0 to 3 get an empty header.
     */
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0){
            return SpatialArb.getString("SpatialDimName");
        } else if (columnIndex == 1){
            return SpatialArb.getString("SpatialDimLowBoundary");
        } else if (columnIndex == 2){
            return SpatialArb.getString("SpatialDimUpperBoundary");
        } else if (columnIndex == 3){
            return SpatialArb.getString("SpatialDimTolerance");
        } else {
            return "";
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    /**
     * The class is taken from the row-0 value, so the list must hold at least one dimension with a
     * non-null field in that column.
     */
    public Class getColumnClass(int column)
    {
        return getValueAt(0,column).getClass();
    }

    public Object getValueAt(int row, int column)
    {
        SpatialDimension sd = (SpatialDimension)dimList.get(row);
        if (column == 0){
            return sd.getName();
        } else if (column == 1){
            return sd.getLowBoundary();
        } else if (column == 2){
            return sd.getUpperBoundary();
        } else if (column == 3){
            return sd.getTolerance();
        } else {
            return new Integer(row*column);
        }
    }

    /**
     * Each edit is cast to String and stored on the dimension for that row; column indexes other
     * than 0 to 3 are ignored.
     */
    public void setValueAt(Object aValue, int row, int column)
    {
        SpatialDimension sd = (SpatialDimension)dimList.get(row);
        if (column ==0){
            sd.setName((String)aValue);
        } else if (column == 1){
            sd.setLowBoundary((String)aValue);
        } else if (column == 2){
            sd.setUpperBoundary((String)aValue);
        } else if (column== 3){
            sd.setTolerance((String)aValue);
        }
    }

}
