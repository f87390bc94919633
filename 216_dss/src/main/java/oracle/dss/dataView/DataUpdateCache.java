package oracle.dss.dataView;

import java.util.ArrayList;

import oracle.dss.util.DataAccess;
import oracle.dss.util.ErrorHandler;
import oracle.javatools.annotations.Concealed;

/***********************************************************************
 * Supports PPR updates by caching RowIds, ColIds, and Data values
 */
@Concealed
public class DataUpdateCache 
{
    // PPRHint state
	private ArrayList m_rowMembers, m_colMembers; // rows and cols  -  also a cache for comparison
    /**
     * Indexed [row][column] in the same order as the two label lists.
     */
    private Object [][] m_dataValues;    // cache
    private ErrorHandler m_eh;
    
	public DataUpdateCache(ErrorHandler eh)
	{
		m_eh = eh;
	}
	
	/***********************************************************
	 * Builds a cache of the row labels, column labels and data values.
	 */
    public void cache(DataAccess da) 
    {
        try
        {
            int nRows = da.getEdgeExtent(1);
            int nCols = da.getEdgeExtent(0);
            int nRow, nCol;
            // Edge 1 supplies rows and edge 0 supplies columns.
            m_rowMembers = new ArrayList(nRows);
            m_colMembers = new ArrayList(nCols);

            m_dataValues = new Object[nRows][nCols];
            for(nRow = 0; nRow <  nRows; nRow++)
            {
                m_rowMembers.add(da.getSliceLabel(1, nRow, "value"));
            }

            for(nCol = 0; nCol < nCols; nCol++)
            {
                m_colMembers.add(da.getSliceLabel(0, nCol, "value"));
            }

            for(nRow = 0; nRow < nRows; nRow++)
            {
                for(nCol = 0; nCol < nCols; nCol++)
                {
                     m_dataValues[nRow][nCol] =  da.getValue(nRow, nCol, "dataValue");
                }
            }
        } catch (Exception ex)
        {
            // On failure the partly built lists and array are discarded, leaving the cache empty
            // as before the first build.
            m_rowMembers = null;
            m_colMembers = null;
            m_dataValues = null;
            m_eh.trace(ex.toString(), DataUpdateCache.class.toString(), "cache");
        }
	}
	
	public ArrayList getRowIds()
	{
		return(m_rowMembers);
	}

	public ArrayList getColumnIds()
	{
		return(m_colMembers);
	}

	public Object [][] getDataValues()
	{
		return(m_dataValues);
	}

 }
