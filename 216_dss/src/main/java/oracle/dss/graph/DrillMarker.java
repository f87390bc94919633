package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/**
 * A DrillMarker object represents the marker of the drill item that appears on a graph.
 */
public class DrillMarker extends BaseLegendMarker
{	
	/**
     * @exclude
     */
	@Concealed
	public DrillMarker( CommonGraph graph)
	{
		super(graph);	
		// The identity comes from the drill marker, not from the constructor.
		m_identObj = m_pfj.getDrillMarker();
	}
	
	/**
	 * If the IdentObj is selectable, select the given object.
	 * @param layer The layer id for the object
	 * @param group The group id for the object
	 * @return Whether the selection was made
	 */
	@Override
	public boolean selectObject(int layer,int group)
	{		
		// Only layer 0 is selectable; group is ignored.
		if(layer == 0)
		{
			IdentObj identObj = m_identObj;
			m_pfj.setSelection(identObj);
			// Selection counts as made only when the graph reports this object as selected
			// afterwards.
			if(identObj.equals(m_pfj.getSelectionID()))
				return true;
		}
		return false;
	}
	
	/**
     * @exclude
     */
	@Override
	@Concealed
	protected String getComponentName()
	{
		return "DrillMarker";
	}	
}
