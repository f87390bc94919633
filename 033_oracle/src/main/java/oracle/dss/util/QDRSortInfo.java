package oracle.dss.util;

import java.util.Arrays;

/**
 * QDRSortInfo lets you order the contents of a layer based on a list of values 
 * in another structure.
 * <p>
 * This class addresses only cube structures, in which a set of fact values is 
 * organized by dimension and measure members along the slicing, rows, and columns 
 * axes of a two-dimensional grid. By contrast, {@link ListSortInfo} and 
 * {@link RelationSortInfo} provide sorts for one-dimensional lists in the tree, 
 * graph, list, and relation formats.
 * <p>
 * QDRSortInfo encapsulates information on how to reorder members based on the order of 
 * their associated values in a QDR structure. (For more about how sorting works, see the 
 * general description of sorting in {@link SortInfo}.)
 * Because a QDR is organized along one or more dimensions, you can also choose a dimension 
 * in the QDR from which to take values. (By default, the first dimension of the QDR
 * is used as the source of sort values.)
 * <p>
 * To reorder members along an axis, call {@link CubeHandler#sort(QDRSortInfo[])} and pass 
 * your list of QDRSortInfo objects. Only the first QDRSortInfo object in the array 
 * passed to CubeHandler.sort() is used.
 * <p>
 * The application passes the following information into QDRSortInfo:
 * <ul>
 * <li>The layer in which to apply the sort, and whether to sort in ascending or descending order.
 * See {@link SortInfo#setLayerName}.
 * <li>The QDR to use for analysis values. The QDR contains measure data and dimension info
 * for the members. See {@link #setQDR}.
 * <li>Optionally, a dimension in the QDR from which to take the values to sort 
 * by. See {@link #setMeasure}.
 * <li>Optionally, rules for how to handle null data values. The default rule is
 * to put nulls at the end, just before any subtotals. See {@link SortInfo#setDirection}.
 * <li>Whether to group fact members into subtotal blocks in the resulting layer. By default, 
 * members are not grouped into subtotal blocks in the sorted layer. See 
 * {@link SortInfo#setGrouped}.
 * </ul>
 * <p>
 * For an example of using QDRSortInfo, see {@link CubeHandler#sort(QDRSortInfo[])}.
 */

public class QDRSortInfo extends SortInfo {

	/**
	 * Initializes a QDRSortInfo object.
	 */
	public QDRSortInfo()
	{
	}

    /** 
     * Creates a QDRSortInfo object to order the members in the layer 
     * based on the order of the values in the specified QDR. The constructor sets 
     * the layer referenced by the {@link SortInfo#setLayerName(String)} method
     * as well as the direction in which to sort.
     *
     * @param layerName a String object representing the name of the layer to be sorted. null indicates active layer.
     * @param direction ASC or DESC. of sorting
     * @param qdr The QDR used for sort.
     * @see SortInfo#setLayerName
     * @see #setDirection
     * @see #setQDR
     */    
    public QDRSortInfo(String layerName, int[] direction, QDR[] qdr) 
    {
        super(layerName, direction);
        // The arrays are stored as given, not copied, so later changes by the caller show through.
        setQDR(qdr);
    }

     /** 
     * Creates a QDRSortInfo object to order the members in the layer 
     * based on the order of the values in the specified QDR. The constructor sets
     * the layer referenced by the {@link SortInfo#setLayerName(String)} method
     * as well as the direction in which to sort.
     *
     * @param layerName the name of the layer to be sorted
     * @param direction ASC or DESC. of sorting
     * @param measure the measure to sort on.
     * @param qdr The QDR used for sort.
     * @see SortInfo#setLayerName
     * @see #setDirection
     * @see #setQDR
     * @see #setMeasure
     */    
    public QDRSortInfo(String layerName, int[] direction, String[] measure, QDR[] qdr)
    {
        super(layerName, direction);
        // Measure and QDR arrays are parallel by position; nothing here checks that their lengths
        // agree.
        setMeasure(measure);
        setQDR(qdr);
    }
    
    /** 
     * Sets the QDR used as the source of sort values.
     * @param qdr The QDR to use for sorting in this layer.
     * @see #getQDR
     * @boundDesc QDR The QDR to use for sorting in this layer.
     * @bindable
     */
    public void setQDR(QDR[] qdr) {
        m_qdr = qdr;
    }

    /** 
     * Returns a reference to the QDR for the sort.
     * @see #setQDR
     * @return Reference to the QDR used for the sort.
     */
    public QDR[] getQDR() {
        return m_qdr;
    }

    /** 
     * Sets the dimension in the QDR to use for sort values.
     * @param measure The dimension in the QDR to use for sort values.
     * @see #getMeasure
     * @boundDesc Measure The dimension in the QDR to use for sort values.
     * @bindable
     */
    public void setMeasure(String[] measure) {
        m_measure = measure;
    }

    /** 
     * Returns the dimension in the QDR used for the sort.
     * @return The dimension in the QDR used for the sort - which typically should be fixed.
     * @see #setMeasure
     */
    public String[] getMeasure() {
        return m_measure;
    }

    /**
     * Compares QDRSortInfo with another Object for equality.
     *
     * @param obj The Object to compare to.
     * @return True if the specified object is a QDRSortInfo and contains the same members, false otherwise.
     */
    public boolean equals(Object obj) {        
        if (super.equals(obj) && obj instanceof QDRSortInfo) {
            QDRSortInfo comp = (QDRSortInfo)obj;

            // Arrays.equals compares element by element and treats two null arrays as equal, so
            // both arrays must match position for position.
            return Arrays.equals(getMeasure(), comp.getMeasure())
              && Arrays.equals(getQDR(), comp.getQDR());
        }
        return false;
    }
  
	/**
	 * The QDR object for the sort values.
	 */
	protected QDR[] m_qdr = null;
	/**
	 * The dimension in the QDR for retrieving the sort values.
	 */
	protected String[] m_measure = null;
}
