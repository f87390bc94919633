package oracle.dss.graph;

import java.util.Arrays;

import oracle.dss.util.DataAccess;
import oracle.dss.util.ErrorHandler;
import oracle.javatools.annotations.Concealed;

/**
 * Base for graph data filters: picks, per graph category, which measures form one group and in
 * what order, and keeps the maps between filtered and data indexes. Subclasses supply the data,
 * the error handler and the recompute step.
 */
@Concealed
public abstract class DataFilterImpl implements DataFilter {
	
	// The graph type.
	protected int m_graphType = 17;
	// The datamodel type.
	protected int m_dataModelType = 0;
	// Whether series are rows are not.
	protected boolean m_seriesAreRows = false;
	// True if dirty.
	protected boolean m_isDirtyFlag = false;
	// True if the measure filter is on.
	protected boolean m_filterOn = false;
	// True if sorting occures.
	protected boolean m_sortingOn = false;
	// True if the data holds only one group.
	protected boolean m_oneGrpLabel = false;
	// The measures array.
	protected int[][] m_measuresArrays = new int[TOTAL_CATEGORIES][];
	// Total number of measures;
	protected int m_totalMeasures = -1;
	// Current measures array.
	protected int[] m_currentArray = null;
	// The pareto index data array.
	protected int[] m_paretoIndex = null;
	// The pareto index filtered array.
	protected int[] m_filteredParetoIndex = null;
	// The graph category.
	protected int m_graphCategory = -1;
	// Current group size.
	protected int m_currentGroupSize = -1;
	
	// Graph categories.
	public static final int NON_FILTER_TYPE = -1;
	public static final int SCATTER_TYPE = 0;
	public static final int SCATTER_LABELS_TYPE = 1;
	public static final int BUBBLE_TYPE = 2;
	public static final int BUBBLE_LABELS_TYPE = 3;
	public static final int OHLCV_TYPE = 4;
	public static final int OHLC_TYPE = 5;
	public static final int HLV_TYPE = 6;
	public static final int OCV_TYPE = 7;
	public static final int OC_TYPE = 8;
	public static final int HL_TYPE = 9;
	public static final int HLC_TYPE = 10;
	public static final int HLCV_TYPE = 11;
	public static final int FUNNEL_TYPE = 12;
	public static final int TOTAL_CATEGORIES = 13;
	
	// Constants used to calculate the group size.
	protected static final int GROUP_SIZE_TWO = 2;
	protected static final int GROUP_SIZE_THREE = 3;
	protected static final int GROUP_SIZE_FOUR = 4;
	protected static final int GROUP_SIZE_FIVE = 5;
	
	/**
	 * @exclude
	 * Sets the graph type for a filter.
	 * @param graphType The graph type for a filter.
	 */
	@Concealed
	public void setGraphType(int graphType) {
		// Need to set before sorting Pareto.
		m_graphType = graphType;
		// 96 is the pareto graph type
		if (graphType != 96) {
			m_sortingOn = false;
		}
		else {
			// The Pareto sort runs here because it reads m_graphType through isDirty, so the type
			// is stored first.
			m_sortingOn = sortParetoData();
		}
		// Category and group size must be set before the stored measures array is looked up, since
		// both index by category.
		m_graphCategory = getGraphCategory(graphType);
		m_currentGroupSize = getGroupSize(m_graphCategory);
		
		if (m_graphCategory != NON_FILTER_TYPE) {
			if (m_measuresArrays[m_graphCategory] != null) {
				m_currentArray = m_measuresArrays[m_graphCategory];
				m_filterOn = true;
				// A stored array for the new category turns the filter on at once, so the filtered
				// extents are recomputed.
				needRec();
			}
			else {
				m_currentArray = null;
				m_filterOn = false;
			}
		}
		else {
			m_currentArray = null;
			m_filterOn = false;
		}
	}
	
	/**
	 * @exclude
	 * Sets the data row shown as a series.
	 * @deprecated
	 * @param seriesAreRows If true rows are a series
	 */
	@Deprecated
	@Concealed
	public void setDataRowShownAsASeries(boolean seriesAreRows) {
		m_seriesAreRows = seriesAreRows;
	}
	
	/**
	 * Returns the current measures array.
	 * @return Returns an <code>int</code> array holding the currently active measure array.
	 */
	@Override
	public int[] getMeasures() {
		return m_currentArray;
	}	
	
	/**
	 * Returns the measures array for a graph type.
	 * If <code>null</code>, then no filtering on the measures will occur for the specified graph type.
	 * @param graphType The graph type for which to retrieve the measures array.
	 * @return Returns an <code>int</code> array holding the indexes of the measures and the order in 
	 * which they should be included in the graph.
	 */	
	@Override
	public int[] getMeasures(int graphType) {
		int graphCategory = getGraphCategory(graphType);
		if (graphCategory == NON_FILTER_TYPE) {
			return null;
		}
		return m_measuresArrays[graphCategory];
	}			

	/**
	 * Sets the measures and their order for a group of the current graph type.
	 * The array length must equal the group size of the current graph type, each index
	 * must be less than <code>totalMeasures</code> and the indexes must be unique.
	 * 
	 * @param measures An array of integers holding the measure indexes in the order
	 * in which they should be used in a group.
	 * @param totalMeasures The total number of measures available for the 
	 * data.
	 */
	@Override
	public void setMeasures(int[] measures, int totalMeasures) {		
		// Each failed check is only logged; the stored arrays and filter state stay as they were.
		if (measures.length != m_currentGroupSize)  {
			getErrorHandler().log(
       		m_unequalLength,
			getClass().getName(), m_method_setMeasures2);
		}
		else if (m_graphCategory == NON_FILTER_TYPE) {
			getErrorHandler().log(
       		m_nonFilterArray,
			getClass().getName(), m_method_setMeasures2);
		}
		else if (totalMeasures < m_currentGroupSize) {
			getErrorHandler().log(
       		m_lessTotalMeasures,
			getClass().getName(), m_method_setMeasures2);
		}
		else {
			// Only the upper bound is checked, so a negative index passes this loop.
			for(int i = 0; i < m_currentGroupSize; i++) {
				if(measures[i] > (totalMeasures - 1) ) {
					getErrorHandler().log(
									"measure index in the specified array at index " + i + " is greater than (totalMeasures - 1)",
									getClass().getName(),
									m_method_setMeasures2 );
					return;
				}		
			}
			
			// Pairwise check for duplicates; with group sizes of at most five the quadratic cost
			// stays small.
			for(int i = 0; i < m_currentGroupSize; i++) {
				for(int j = i + 1; j < m_currentGroupSize; j++) {
					if(measures[i] == measures[j]) {
						getErrorHandler().log(
									"measure index in the specified array at index " + i + " is same as the one at the index " + j + ". Measure indexes should be unique.",
									getClass().getName(),
									m_method_setMeasures2 );
						return;
					}	
				}		
			}
			
			// The caller's array is stored as given, so later changes to it change the filter.
			m_measuresArrays[m_graphCategory] = measures;
			m_currentArray = m_measuresArrays[m_graphCategory];
			m_totalMeasures = totalMeasures;
			m_filterOn = true;
			setDirty(true);			
			needRec();	
		}
	}
	
	/**
	 * Sets the measures for a specific graph type as well as the total number of measures available for the data.
	 * @param graphType The graph type for which the measures should be filtered. 
	 * @param measures An array of integers holding the measure indexes in the order
	 * in which they should be used in a group.
	 * @param totalMeasures The total number of measures available for the 
	 * data.	 
	 */	
	@Override
	public void setMeasures(int graphType, int[] measures, int totalMeasures){
		int graphCategory = getGraphCategory(graphType);
		setMeasuresForCategory(graphCategory, measures, totalMeasures);
	}

	/**
	 * Stores measures for any category; filtering only starts at once when that category is the
	 * current one, otherwise the array is picked up by a later setGraphType.
	 */
	public void setMeasuresForCategory(int graphCategory, int measures[], int totalMeasures){
		int groupSize = getGroupSize(graphCategory);
		// Unlike setMeasures(int[], int), the category is checked before the length, because
		// getGroupSize returns 1 for NON_FILTER_TYPE.
		if (graphCategory == NON_FILTER_TYPE) {
			getErrorHandler().log(
			m_nonFilterArray,
			getClass().getName(), m_method_setMeasures3);
		}
		else if (measures.length != groupSize)  {
			getErrorHandler().log(
			m_unequalLength,
			getClass().getName(), m_method_setMeasures3);
		}
		else if (totalMeasures < groupSize) {
			getErrorHandler().log(
			m_lessTotalMeasures,
			getClass().getName(), m_method_setMeasures3);
		}
		else {
			for(int i = 0; i < groupSize; i++)
			{
				if(measures[i] > (totalMeasures - 1) ){
					getErrorHandler().log(
					"measure index in the specified array at index " + i + " is greater than (totalMeasures - 1)",
					getClass().getName(),
					m_method_setMeasures3 );
					return;
				}		
			}
			
			for(int i = 0; i < groupSize; i++) {
				for(int j = i + 1; j < groupSize; j++) {
					if(measures[i] == measures[j]) {
						getErrorHandler().log(
						"measure index in the specified array at index " + i + " is same as the one at the index " + j + ". Measure indexes should be unique.",
					getClass().getName(),
					m_method_setMeasures3 );
					return;
					}	
				}		
			}
			
			m_measuresArrays[graphCategory] = measures;
			// m_totalMeasures is shared by all categories, so setting it for one category also
			// changes the mapping for the current one.
			m_totalMeasures = totalMeasures;			
			if (m_graphCategory == graphCategory) {
				m_currentArray = m_measuresArrays[m_graphCategory];
				m_filterOn = true;
				setDirty(true);
				needRec();
			}		
		}
		
	}
		
	/**
	 * Resets the measures set by the
	 * {@link oracle.dss.graph.DataFilter#setMeasures(int[], int)} methods.
	 */
	@Override
	public void refresh() {
		// Clears every category, so a later setGraphType leaves filtering off until measures are
		// set again.
		m_filterOn = false;
		m_totalMeasures = -1;
		for (int i = 0; i < TOTAL_CATEGORIES; ++i) {
			m_measuresArrays[i] = null;
		}
		m_currentArray = null;
	}
	
	/**
	 * Returns the number of columns in the data.
	 * @return Returns an interger representing the number of columns in the data.
	 */
	public int getColumns() {
		// Any failure while reading the data gives 0 columns rather than an exception.
		try {
			int columns = getDataAccess().getEdgeExtent(0);
			if(m_seriesAreRows && m_filterOn) {
				// With filtering on, each run of m_totalMeasures columns shrinks to
				// m_currentGroupSize columns; for example 12 columns with 4 measures and a group
				// of 2 give 3 groups, so 6 columns.
				m_oneGrpLabel = ((columns/m_totalMeasures) == 1);
				columns = (columns/m_totalMeasures) * m_currentGroupSize;
			}
			else if(m_seriesAreRows) {
				m_oneGrpLabel = ((columns/m_currentGroupSize) == 1);
			}
			// For scatter types on a non-default data model the count is adjusted again: model 1
			// drops one column or doubles it, other models halve or double it.
			if (isExcelOrDeskTop())
			{
				if(m_dataModelType == 1)
				{
					if(!m_seriesAreRows)
					{
						--columns;
					}
					else
					{
						columns = columns * 2;
					}	
				}
				else
				{
					if(!m_seriesAreRows)
					{
						columns = columns/2;
					}
					else
					{
						columns = columns * 2;
					}
				}
			}
			// The decrement above can go below zero on empty data, so the result is clamped.
			if(columns < 0) {
				columns = 0;
			}
			return columns;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the number of rows in the data.
	 * @return Returns an integer representing the number of rows in the data.
	 */
	public int getRows() {
		// Mirrors getColumns, with the row edge and the seriesAreRows tests inverted.
		try {
			int rows = getDataAccess().getEdgeExtent(1);
			if(!m_seriesAreRows && m_filterOn) {
				m_oneGrpLabel = ((rows/m_totalMeasures) == 1);
				// Integer division drops a last, partial run of measures; for example 7 rows with
				// 3 measures and a group of 2 give 2 groups, so 4 rows.
				rows = (rows/m_totalMeasures) * m_currentGroupSize;
			}
			else if(!m_seriesAreRows) {
				m_oneGrpLabel = ((rows/m_currentGroupSize) == 1);
			}
			if (isExcelOrDeskTop())
			{
				if(m_dataModelType == 1)
				{
					if(!m_seriesAreRows)
					{
						rows = rows * 2;
					}
					else
					{
						--rows;
					}
				}
				else
				{
					if(!m_seriesAreRows)
					{
						rows = rows * 2;
					}
					else
					{
						rows = rows/2;
					}
				}
			}
			if(rows < 0) {
				rows = 0;
			}
			return rows;
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * @exclude
	 * Returns true if the data is dirty and clears the flag; a dirty pareto graph is sorted again.
	 */
	public boolean isDirty() {
		// Reading the flag also clears it, so only the first caller after a change sees true and
		// starts the Pareto re-sort.
		boolean tempDirty = m_isDirtyFlag;
		if (tempDirty	&& m_graphType == 96) {
			m_sortingOn = sortParetoData();
		}
		m_isDirtyFlag =	false;
		return tempDirty;
	}
	
	/**
	 * @exclude
	 * Sorts the data if it is dirty.
	 */
	public void sortIfDirty() {
		// Unlike isDirty, this leaves the dirty flag set.
		if (m_isDirtyFlag	&& m_graphType == 96) {
			m_sortingOn = sortParetoData();
		}
	}
	
	/**
	 * @exclude
	 * Marks the data as dirty or clean.
	 */
	public void setDirty(boolean isDirty) {
		m_isDirtyFlag = isDirty;
		// Any change to the dirty flag also clears the one-group flag; getColumns or getRows set
		// it again.
		m_oneGrpLabel = false;
	}
	
	/*
	 * Sorts the data that is to be put in a pareto chart.
	 */
	private boolean sortParetoData() {
		try{
			int slices =0;
			if(m_seriesAreRows) {
				slices = getDataAccess().getEdgeExtent(0);
			}
			else {
				slices = getDataAccess().getEdgeExtent(1);
			}
			// Returns false when there is nothing to sort, which turns Pareto sorting off.
			if (slices <= 0) {
				return false;
			
			}
			m_paretoIndex = new int[slices];
			m_filteredParetoIndex = new int[slices];
			double[] tmpValues = new double[slices];
			double[] values = new double[slices];			
			double[] oldValues = new double[slices];
			for (int i =0; i < slices; i++) {
				m_paretoIndex[i] = i;
				Object value = null;
				if(m_seriesAreRows) {
					value = getDataAccess().getValue(0,i,"dataValue");
				}
				else {
					value = getDataAccess().getValue(i,0,"dataValue");	
				}					
				// A value that is not a Number stays 0 and is sorted as 0.
				if(value instanceof Number) {
					tmpValues[i] = ((Number)value).doubleValue();
					oldValues[i] = tmpValues[i];
				}
			}	
			// Arrays.sort is ascending; the loop below reverses it into descending order.
			Arrays.sort(tmpValues);
			int start = 0;
			for(int i = slices -1; i >= 0; --i) {	
			    values[start++] = tmpValues[i];
			}
			// Equal values go to data indexes in ascending order; a used slot is set to NaN, which
			// equals nothing. For example values 5, 9, 5 give m_paretoIndex 1, 0, 2.
			for (int i =0; i < slices; i++) {
				for (int j =0; j < slices; j++) {
					// A NaN data value never matches, so its slot keeps the identity index set
					// above.
					if (values[i] == oldValues[j]) {
					    m_paretoIndex[i] = j;
						m_filteredParetoIndex[j] = i;
						oldValues[j] =	Double.NaN; // this is used so that we do not use the same value again.						
						break;
					}					
				}
			}
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Maps a column in the filtered data to the equivalent one in the dataModel.
	 * @param filteredColumn The column in the filtered data.
	 * @return Returns An integer representing the column in the data that corresponds to the specified filtered column.
	 */
	@Override
	public int getDataAccessColumn(int filteredColumn) {
		// Negative indexes are passed through as they are.
		if(filteredColumn < 0) {
			return filteredColumn;
		}
		// The measure filter wins over the Pareto sort when both are on.
		if(m_seriesAreRows && m_filterOn) {
			return getDataAccessIndex(filteredColumn);
		}		
		else if(m_seriesAreRows && m_sortingOn){
			return m_paretoIndex[filteredColumn];
		}
		else {
		    return filteredColumn;
		}
	}
	
	/**
	 * Maps a row in the filtered data to the equivalent one in the dataModel.
	 * @param filteredRow The row in the filtered data.
	 * @return Returns an integer representing the row in the data that corresponds to the specified filtered row.
	 */
	@Override
	public int getDataAccessRow(int filteredRow) {
		if(filteredRow < 0) {
			return filteredRow;
		}
		if(!m_seriesAreRows && m_filterOn) {
			return getDataAccessIndex(filteredRow);
		}
		else if(!m_seriesAreRows && m_sortingOn) {
			return m_paretoIndex[filteredRow];
		}
		else {
		    return filteredRow;
		}
	}
	
	/**
	 * Maps a column in the dataModel to the equivalent one in the filtered data.
	 * @param dataAccessColumn The column in the dataModel.
	 * @return Returns the index in the filtered data, or -1 if there is none.
	 */
	@Override
	public int getFilteredColumn(int dataAccessColumn) {
		int columns =0;
	 	try {
	 		columns = getDataAccess().getEdgeExtent(0);
	 	}
	 	catch (Exception e) {
	 		return -1;
	 	}
		// Indexes outside the data extent map to -1.
		if(dataAccessColumn <= columns - 1 && dataAccessColumn >= 0) {
			if(m_seriesAreRows && m_filterOn) {
				int col = getFilteredIndex(dataAccessColumn);
				// A column of a partial last group lies past the filtered extent, so it maps to
				// -1.
				if (col > getColumns() - 1) {
					return -1;
				}
				else {
					return col;
				}
			}
			else if(m_seriesAreRows && m_sortingOn) {				
				// This array is only valid after sortParetoData has run for the current data.
				return m_filteredParetoIndex[dataAccessColumn];
			}
			else {
			    return dataAccessColumn;
			}
		}		
		return -1;
	}
	
	/**
	 * Maps a row in the dataModel to the equivalent one in the filtered data.
	 * @param dataAccessRow The row in the dataModel.
	 * @return Returns an integer representing the index in the filtered data, or -1 if there is none.
	 */
	@Override
	public int getFilteredRow(int dataAccessRow) {	
	 	int rows =0;
	 	try {
	 		rows = getDataAccess().getEdgeExtent(1);
	 	}
	 	catch (Exception e) {
	 		return -1;
	 	}
		if(dataAccessRow <= rows - 1 && dataAccessRow >= 0) {
			if(!m_seriesAreRows && m_filterOn) {
				int row = getFilteredIndex(dataAccessRow);
				if (row > getRows() - 1) {
					return -1;
				}
				else {
					return row;
				}
			}
			else if(!m_seriesAreRows && m_sortingOn) {				
				return m_filteredParetoIndex[dataAccessRow];
			}
			else {
			    return dataAccessRow;
			}
		}		
		return -1;
	}
	/**
	 * Returns the total number of measures of the dataModel.
	 * @return Returns an integer representing the total number of measures of the dataModel.
	 */
	@Override
	public int getTotalMeasures() {
		return m_totalMeasures;
	}
	
	/**
	 * Sets the total number of measures.
	 * @param total The total number of measures.
	 * @exclude
	 */
	@Concealed
	public void setTotalMeasures(int total) {
		m_totalMeasures = total;
	}
	
	/**
	 * @exclude
	 */	
	@Concealed
	public int[][] getMArray() {
		return m_measuresArrays;
	}
	
	/**
	 * @exclude
	 */
	@Concealed
	public void setMArray(int[][] array) {
		m_measuresArrays = array;
	}
	
	/**
	 * @exclude Sets the data model type.
	 * @param model The data model constant for a DataModel.
	 */
	protected void setDataModelType(int model) {
		m_dataModelType = model;
	}
	
	/**
	 * Returns the value at a filtered row and column.
	 */
	@Concealed
	public abstract Object getValue(int row, int column);
	
	/*
	 * Needs to compute the filtered rows and columns.
	 */
	protected abstract void needRec();
	protected abstract DataAccess getDataAccess();
	
	// Gets the correct error handler.
	protected abstract ErrorHandler getErrorHandler();
	
	
	protected int d_totalMeasures=-1;
	
	// Error strings used.
	protected static final String m_method_setMeasures2="setMeasures(int measures[], int totalMeasures)";
	protected static final String m_method_setMeasures3="setMeasures(int graphType, int measures[], int totalMeasures)";
	protected static final String m_unequalLength="measure array length is not equal to the group size";
	protected static final String m_nonFilterArray="measure array set for graph type that does not need a filter";
	protected static final String m_lessTotalMeasures="total number of measures are less than the group size";
	/**
	 * Get the number of measures for a specific graph category 
	 * @param graphCategory the graph category
	 */
	protected int getGroupSize(int graphCategory){
		int groupSize=-1;
		switch (graphCategory) {
			default:
				groupSize = 1;
				break;
			case SCATTER_TYPE:
				groupSize = GROUP_SIZE_TWO;		
				break;
			case SCATTER_LABELS_TYPE: 
				groupSize = GROUP_SIZE_THREE;				
				break;
			case BUBBLE_TYPE: 
				groupSize = GROUP_SIZE_THREE;							
				break;
			case BUBBLE_LABELS_TYPE: 
				groupSize = GROUP_SIZE_FOUR;							
				break;
			case OHLCV_TYPE:
				groupSize = GROUP_SIZE_FIVE;		
				break;
			case OHLC_TYPE:
				groupSize = GROUP_SIZE_FOUR;	
				break;
			case HLV_TYPE:
				groupSize = GROUP_SIZE_THREE;			
				break;
			case OCV_TYPE:
				groupSize = GROUP_SIZE_THREE;			
				break;
			case OC_TYPE:
				groupSize = GROUP_SIZE_TWO;						
				break;
			case HL_TYPE:
				groupSize = GROUP_SIZE_TWO;	
				break;
			case HLC_TYPE:
				groupSize = GROUP_SIZE_THREE;		
				break;
			case HLCV_TYPE:
				groupSize = GROUP_SIZE_FOUR;			
				break;
			case FUNNEL_TYPE:
				groupSize = GROUP_SIZE_TWO;		
				break;							
		}		
		return groupSize;
	}
	
	
	
	 /**
	  * Get the graph category for a graph type 
	  * @param graphType 
	  */
	@Concealed
	public static int getGraphCategory(int graphType){
		// Graph types not listed here give NON_FILTER_TYPE, so measures cannot be set for them.
		int graphCategory=NON_FILTER_TYPE;
		switch (graphType) {
			case 61:
			case 62:
			case 65:
			case 66:
				graphCategory=SCATTER_TYPE;		
				break;
			case 63:
			case 64:
				graphCategory=SCATTER_LABELS_TYPE;				
				break;
			case 70:
			case 79:
			case 80:
			case 81:
				graphCategory=OHLC_TYPE;	
				break;				
			case 71:
			case 83:
				graphCategory=OHLCV_TYPE;	
				break;
			case 72:
				graphCategory=OC_TYPE;	
				break;				
			case 73:
			case 74:
			case 75:
				graphCategory=HL_TYPE;	
				break;
			case 76:
			case 77:
			case 78:
				graphCategory=HLC_TYPE;	
				break;
			case 82:
				graphCategory=HLV_TYPE;	
				break;
			case 84:
				graphCategory=OCV_TYPE;		      
				break;
			case 88:
				graphCategory=HLCV_TYPE;	
				break;
			case 89:
			case 91:
				graphCategory=BUBBLE_TYPE;				
				break;
			case 90:
			case 92:
				graphCategory=BUBBLE_LABELS_TYPE;				
				break;
			case 100:
				graphCategory=FUNNEL_TYPE;
				break;
		}		
		return graphCategory;
	}
	
	/*
	 * Returns true if the data model type is not the default one and the graph type is a scatter category type.
	 * This is used to correct the column and rows returned.
	 */
	protected boolean isExcelOrDeskTop() 
	{
		// The same four graph types map to SCATTER_TYPE in getGraphCategory.
		if (m_dataModelType != 0)
		{
			if(m_graphType == 61 || m_graphType == 62 || 
		   		m_graphType == 65 || m_graphType == 66)
			{
				return true;
			}
		}
		return false;
	}
	
	/*
	 * Takes an index in the data and returns the corresponding index in the filtered data.
	 * @param index The index to map from.
	 */
	private int getFilteredIndex(int index) {
		// Negative indexes are passed through as they are.
		if(index < 0) {
			return index;
		}
		// For example with 4 measures, a group of 2 and m_currentArray {3, 1}, data index 7 is
		// group 1, measure 3, so filtered index 2.
		int startIndex = (index/m_totalMeasures)*m_currentGroupSize;
		int measureNum = index%m_totalMeasures;		
		for (int i = 0; i < m_currentGroupSize; i++)
		{
			if(m_currentArray[i]==measureNum)
			{
				return startIndex + i;
			}
		}
		// Returns -1 when the measure is not in the current group.
		return -1;
	} 
	
	/*
	 *Takes the filtered index and return the corresponding index in the data.
	 */
	private int getDataAccessIndex(int index) {
		// Inverse of getFilteredIndex: filtered index 2 with a group of 2, 4 measures and {3, 1}
		// gives 4 + 3 = 7.
		int startIndex = (index/m_currentGroupSize)*m_totalMeasures;
		int measureNum = index%m_currentGroupSize;
		return startIndex + m_currentArray[measureNum];
	}
}
