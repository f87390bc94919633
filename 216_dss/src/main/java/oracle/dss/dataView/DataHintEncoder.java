package oracle.dss.dataView;

import java.util.ArrayList;

import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.DataAccess;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.ErrorHandler;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.RowOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;
import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

/********************************************************
 * Takes a reference to rowIds, colIds, and Data from a Datamanager which has already  been re-Executed
 * and does a comparison with a DataUpdateCache object that contains those values from before
 * the re-execute, causing a Partial page refresh, going in as the "hint".
 * If the sets of rowIds, colIds, or Data values are not in the same order,
 * it will result in incorrect hints, causing incorrect data to be shown.
 * This can happen in cases where the sorting or ordering semantics of the data managers
 * do not result in consistent ordering, usually when there are duplicate attibute
 * values on either edge.  Duplicate values result in ItemID's disagreeing with positions
 * and thus the sets are unordered in the same way the datamanager is.
 */
@Concealed
public class DataHintEncoder
{

   private ErrorHandler m_eh = null;
   private boolean m_bInserts, m_bDeletes;

   public DataHintEncoder(ErrorHandler eh)
   {
      m_eh = eh;
      m_bInserts = m_bDeletes = false;
   }
   
   /**
    * At the end of the processDataHint call we have not discovered any
    * inserts or deletes thereby making this an updates only cycle.
    * In the case of PPRHint, that tells the client to reaload the
    * cache.
    */
   public boolean isUpdatesOnly()
   { return (!m_bInserts && !m_bDeletes && m_payloadHelper.isUpdatesOnly()); }

   /**
    * Element name handed to the payload helper when changes were found.
    */
   private final static String ELEM_PPR = "ppr";   // update
   public final static String ELEM_PPR_REPAINT = "<animate/>";   // tells it to reload the cache
   public final static String ELEM_PPR_HINT = "<ppr/>";
   /**
    * An empty string means no cell changed; null is returned only when either input is null.
    */
   private final static String ELEM_NO_CHANGES = "";   // no changes found
   protected BasePayloadHelper m_payloadHelper;
   
   /*******************************************************
    * Generates a "hint" based on incomming new DataManager and old DataManager.
    * Basically you run the old DataManager , cache rowIds, colIds, and Data,
	* then rerun the new datamanager and send both over to this method.
	* It then compares them and outputs a hint to aid the Client's PPR
	* efforts. While not fullproof if you order them the same way you should be ok.
	* Additions and subtractions are done at the END of the sets, thus the only reorder
	* issues you may have to deal with are duplicate values.
 */
   
   public String calcDataUpdateHint(DataUpdateCache cacheOld, DataAccess dmNew)
   {
		// A new helper is created on every call, so no updates carry over from an earlier hint.
		m_payloadHelper = new BasePayloadHelper();
		m_bInserts = m_bDeletes = false;
       if ( (cacheOld == null) || (dmNew == null ) )
       {
           return( null );
	   }
	   try
	   {

			// compare rows and columns
        
			ArrayList<Pair> onInfos     = _calcInsertsAndDeletes(1, cacheOld, dmNew);
			// Edge 1 is rows and edge 0 is columns, matching the order used by
			// DataUpdateCache.cache.
			ArrayList<Pair> onInfos2    = _calcInsertsAndDeletes(0, cacheOld, dmNew);
			int oldRows = cacheOld.getRowIds().size();
			int curRows = dmNew.getEdgeExtent(1);
		
			int oldCols = cacheOld.getColumnIds().size();
			int curCols = dmNew.getEdgeExtent(0);
			// matchingRows and matchingCols are computed but not read later in this method.
			int matchingRows = Math.max(oldRows, curRows);
			int matchingCols = Math.max(oldCols, curCols);

			// check if this is a legal repaint
			if ((onInfos.size() < 1) || (onInfos2.size() < 1)) 
				return(ELEM_PPR_REPAINT);
			// there will always be at least match here 
			_calcDataValueUpdates(cacheOld, dmNew, onInfos, onInfos2);
			
	   } catch (Throwable t) 
	   {
			// if something went wrong, just give them
			// back a repaint hint
			m_eh.trace(t.getLocalizedMessage(), DataHintEncoder.class.toString(), "calcDataUpdateHint");
			// Any failure, including out-of-range access on either edge, falls back to a full
			// reload instead of a partial hint.
			return(ELEM_PPR_REPAINT);
	  }


	   if (m_payloadHelper.hasChanges())
			return(m_payloadHelper.getPayloadString(ELEM_PPR));
	   return(ELEM_NO_CHANGES);
   }

   /**
	* Goes through both edges in a DataManager specified by the axis parameter
	* and compares their contents for inserts and deletes.
	*/
	private ArrayList<Pair> _calcInsertsAndDeletes(int axis, DataUpdateCache cacheOld, DataAccess dmNew)
                   throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException    {

			// Each Pair holds (old index, new index) for a label found on both edges, in
			// increasing order on both sides.
			ArrayList<Pair> matchingVals = new ArrayList<Pair>();

			ArrayList onValues;

			Object oldMember = null;
			Object newMember = null;

			// let's get the edge data, may be null if not representible in cache
			if (axis == 1)
				onValues = cacheOld.getRowIds();
			else
				onValues = cacheOld.getColumnIds();
			
			// A null id list means the cache could not be built, so no matches are returned and
			// the caller requests a repaint.
			if (onValues == null) return(matchingVals);

			int edgeExtentOld = onValues.size(); // old
			int edgeExtentNew = dmNew.getEdgeExtent(axis); // new
			int comparedOld = -1, comparedNew = -1;
				
				
			int snooperOld = 0;	 // current snoop position
			int snooperNew = 0;	 // current snoop position

			// Greedy forward match: an old label is searched for among the new labels after the
			// last match. Example: old [A,B,C] and new [A,C] give pairs (0,0) and (2,1); when B
			// finds no match, the new cursor is reset and B counts as a delete.
			for (; (comparedOld < edgeExtentOld-1) || (comparedNew < edgeExtentNew-1); ) {
			
			// if we run out of old stuff
			if (snooperOld >= edgeExtentOld)				// get ONLY new stuff
			{
				// The label read here is not recorded; only the insert flag is set.
				newMember = dmNew.getSliceLabel(axis, snooperNew, "value");
				m_bInserts = true;

				comparedNew = snooperNew; //
				snooperNew++;    // next snoop new thing
				continue;

			} else if (snooperNew >= edgeExtentNew) {		// get ONLY old stuff
					oldMember = onValues.get(snooperOld);   //  get old for delete notify
					
					m_bDeletes = true;
					comparedOld++; //
					snooperOld++;    // next snoop old thing
					// Rewinds the new cursor to just after the last match so the next old label is
					// searched from there again.
					snooperNew = comparedNew + 1;
					continue;
			} else {	 // both old and new valid comparison needed
				
				oldMember = onValues.get(snooperOld);

				newMember = dmNew.getSliceLabel(axis, snooperNew, "value");
				// Labels are compared with equals, so duplicate labels match the first occurrence
				// and can pair the wrong slices.
				if (!oldMember.equals(newMember)) {
					// new member does not match
					snooperNew++;    // next snoop new
					continue;
				} else {
					// old thing matches new member
					Pair p = new Pair(snooperOld, snooperNew);
					matchingVals.add(p);
					
					// new members skipped before the match are inserts
					for (int i = comparedNew + 1; i < snooperNew; i++) {
						newMember = dmNew.getSliceLabel(axis, i, "value");
						m_bInserts = true;
					}
					comparedOld = snooperOld;
					comparedNew = snooperNew;
					snooperOld = comparedOld + 1;
					snooperNew = comparedNew + 1;
					continue;
				}
			}
		}
		
		return(matchingVals);
	}
/** 
 * Goes through both edges of a dataManger and based on those edge slices
 * (which are matchd up by element names pair wise) gets the dataValues from the datamanager
 * and compares them to the cache of values.
 * Each cell whose value changed is added as an update.
 */
	private void _calcDataValueUpdates(DataUpdateCache cacheOld, DataAccess dmNew ,
										ArrayList<Pair> matchingRows, ArrayList<Pair> matchingCols)
		  throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException, RowOutOfRangeException, ColumnOutOfRangeException
	{
			ArrayList rowIdsOld = cacheOld.getRowIds();
			ArrayList colIdsOld = cacheOld.getColumnIds();
			Object [][] oldData = cacheOld.getDataValues(); // old data
			if ( (rowIdsOld == null) || (colIdsOld == null) || (oldData == null) )
			{
				return;
			}
			// Every matched row is crossed with every matched column; cost is rows times columns
			// calls to getValue.
			for (Pair row : matchingRows) {

				for (Pair col : matchingCols) {

					String oldRowsString = (String)rowIdsOld.get(row.first);// old row
					String oldColsString = (String)colIdsOld.get(col.first);// old col

					Object oldval = oldData[row.first][col.first];
					Object newval = dmNew.getValue(row.second, col.second, "dataValue");
					// A cell that goes from null to a value, or the reverse, only sets a flag and
					// is not added as an update.
					if((oldval == null) && (newval != null)) {
						m_bInserts = true;
						continue;
					}
					else if((oldval != null) && (newval == null)) {
						m_bDeletes = true;
						continue;
					}
					
					//  Make a quick cell delta
					int naval = Utility.compareAsNumbers(newval, oldval);
					if (naval == 0) continue;

					boolean increase = naval > 0;
					// Updates are keyed by the old row and column labels, not the new positions.
					m_payloadHelper.addUpdate(oldRowsString, oldColsString, increase, newval.toString());
				}
			}
		return;
   }
   
   /**
	* Adds inserts to a hint for all entries on the other edge for the given member
	*/
  private void _addInserts(int axis, String oldCoord, DataAccess dmNew)
						  throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException 
	   {
			// Insert coordinates are always written as (row, column), whichever edge the member
			// came from.
			int otherAxis;					// get  column for rows, rows for col
			if(axis == 1)
				otherAxis = 0;
			else
				otherAxis = 1;
			int nEdgeExtent = dmNew.getEdgeExtent(otherAxis);
			
			for (int nNewCoord = 0; nNewCoord < nEdgeExtent; nNewCoord++) {
				String newCoord = (String)dmNew.getSliceLabel(otherAxis, nNewCoord, "value");
				if(axis == 1)
				{
					m_payloadHelper.addInsert(oldCoord, newCoord);
				}
				else
				{
					m_payloadHelper.addInsert(newCoord, oldCoord);
				}
			}               
	   }
  
 private void _addDeletes(int axis, String oldCoord, DataUpdateCache cacheOld)
						  throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException 
	   {             
			ArrayList oldCoords = null;
			if(axis == 1)
				oldCoords = cacheOld.getColumnIds();
			else
				oldCoords = cacheOld.getRowIds();

			// Throws if the cached id list for the other edge is null.
			int nEdgeExtent = oldCoords.size();

			for(int i  = 0; i < nEdgeExtent; i++)
			{
				String newCoord = (String)oldCoords.get(i);
				if(axis == 1)
				{
					m_payloadHelper.addDelete(oldCoord, newCoord);
				}
				else
				{
					m_payloadHelper.addDelete(newCoord, oldCoord);
				}

		}
	}
		
	/**
	 * Mutable index pair; setValue allows reuse without allocating.
	 */
	class Pair
	{
		int first, second;
		Pair(int one, int two)
		{
			first = one;
			second = two;
		}
		
		void setValue(int one, int two)
		{
			first = one;
			second = two;
		}
	}
}
