package oracle.dss.util;

import oracle.javatools.annotations.Concealed;

/**
 * QDRSliceSortInfo lets you sort the slices in an axis based on a list of cube data.
 * <p>
 * This class is like QDRSortInfo, except that QDRSliceSortInfo particularly allows 
 * cube slices (members along an edge of a cube structure). QDRSortInfo sorts members
 * by member display order instead.
 * <p>
 * QDRSliceSortInfo encapsulates information on how to reorder members along an axis based 
 * on the order of values in an associated QDR structure. This sort order is applied along 
 * each slice of the current axis. The slices are then sorted based on the first data value 
 * of the original cube. (For more about how sorting works, see the general description of 
 * sorting in {@link SortInfo}.)
 * <p>
 * To change the slice order along a cube axis, call {@link CubeHandler#sort} and pass 
 * your list of QDRSliceSortInfo objects. Only the first QDRSliceSortInfo object in the array 
 * passed to CubeHandler.sort() is used.
 * <p>
 * The application passes the following information into QDRSliceSortInfo:
 * <ul>
 * <li>The layer in which to apply the sort, and whether to sort in ascending or descending order.
 * See {@link SortInfo#setLayerName}.
 * <li>The QDR to use for analysis values. The QDR contains measure data and dimension info
 * for the members. See {@link #setQDR}.
 * <li>Optionally, rules for how to handle null data values. The default rule is
 * to put nulls at the end, just before any subtotals. See {@link SortInfo#setDirection}.
 * <li>Whether to group fact members into subtotal blocks in the resulting layer. By default, 
 * members are not grouped into subtotal blocks in the sorted layer. See 
 * {@link SortInfo#setGrouped}.
 * </ul>
 * <p>
 * For an example of using QDRSliceSortInfo, see {@link CubeHandler#sort}.
 */

public class QDRSliceSortInfo extends CubicSortInfo {
    
	/** 
     * Creates a QDRSliceSortInfo object to order cube slices in the layer 
     * based on the order of the values in the specified QDR. An axis edge must be 
     * specified.
     *
     * @param edge for the Axis.EDGE constants
     * @param qdr The QDR used for sort.    
     * @param direction SortInfo.ASC or SortInfo.DESC
     * @param nullsFirst true or false
     * @param grouped true or false
     * @see #setDirection
     * @see #setGrouped
     * @see #setQDR
     * @see SortInfo#setLayerName
     */    
    public QDRSliceSortInfo(int edge, QDRInterface qdr, int direction, boolean nullsFirst, boolean grouped) 
    {
    	// The slice is left at its default of -1 here, which means slicing on the dimension
    	// aggregate.
    	super(edge, direction, nullsFirst, grouped);
        setQDR(qdr);
    }

	/** 
     * Creates a QDRSliceSortInfo object to order cube slices in the layer 
     * based on the order of the values in the specified QDR. 
     * The constructor sets the edge as well as the direction in which to sort
     * and the sort handling of null values.
     *
     * @param edge for the Axis.EDGE constants
     * @param qdr The QDR used for sort.
     * @param slice -1 for All rows; zero based slice number
     * @param direction SortInfo.ASC or SortInfo.DESC
     * @param nullsFirst true or false
     * @param grouped true or false
     * @see #setDirection
     * @see #setGrouped
     * @see #setQDR
     * @see SortInfo#setLayerName
     */    
    public QDRSliceSortInfo(int edge, QDRInterface qdr, int slice, int direction, boolean nullsFirst, boolean grouped) 
    {
        super(edge, direction, nullsFirst, grouped);
        setQDR(qdr);
        // The slice is set after the QDR; the two are independent, so the order does not matter.
        setSlice(slice);
    }
    
    /** 
     * Sets the QDR used as the source of sort values.
     * @param qdr The QDR to use for sorting in this layer.
     * @see #getQDR
     * @boundDesc QDR The QDR to use for sorting in this layer.
     * @bindable
     */
    public void setQDR(QDRInterface qdr) {
        m_qdr = qdr;
    }

    /** 
     * Returns a reference to the QDR for the sort.
     * @see #setQDR
     * @return Reference to the QDR used for the sort.
     */
    public QDRInterface getQDR() {
        return m_qdr;
    }
    
    /** 
     * Sets the dimension member to use for slicing the axis. If -1, an aggregate of all members along the
     * dimension is used for slicing. If fixedMember equals -2, the sort is applied to the entire axis.
     * If the slice is not set, -1 is assumed.
     * @param slice the dimension member to use for slicing the axis. 
     */
    public void setSlice(int slice) {
    	// No range check is made; values other than -1, -2 or a zero-based member index are stored
    	// as given.
    	m_slice = slice;
    }

    /** 
     * Returns the slice value for the axis sort.
     * @return The slice value. -1 means slice on dimension aggregate. -2 means sort whole axis.
     */
    public int getSlice() {
    	return m_slice;
    }
    
    @Concealed
    public void setCategorySort(boolean category) {
        m_isCategorySort = category;
    }
    
    @Concealed
    public boolean isCategorySort() {
        return m_isCategorySort;
    }

    /**
     * Compares current object to another object for equality.
     *
     * @param obj The Object to compare to.
     * @return True if the specified object contains the same members, false otherwise.
     */
    public boolean equals(Object obj) {        
        // The QDR is compared with equals and is null-safe; the slice is compared as well, while
        // the category-sort flag is not part of equality. hashCode is not
        // overridden to match.
        if (super.equals(obj) && obj instanceof QDRSliceSortInfo) {
            QDRSliceSortInfo comp = (QDRSliceSortInfo)obj;
            return getSlice() == comp.getSlice() &&
                (getQDR() == null ? comp.getQDR() == null : getQDR().equals(comp.getQDR()));
        }
        return false;
    }
  
	/**
	 * The QDR object for the sort values.
	 */
	@Concealed
	protected QDRInterface m_qdr = null;
	/**
	 * Holds the value of the dimension member to use for slicing the axis.
	 */
	@Concealed
	protected int m_slice = -1;		

    /**
     * Flag telling you if the sorted layer, which contains the sort, can be reorganized 
     * by category information. It is often easier to read a sorted layer when fact 
     * members are organized into group categories.
     */
    @Concealed
    protected boolean m_isCategorySort = false;

}
