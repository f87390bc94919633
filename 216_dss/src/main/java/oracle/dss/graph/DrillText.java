package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/**
 * A DrillText object represents the text of the drill item that appears on a graph.
 */
public class DrillText extends BaseLegendText
{
	/**
     * @exclude
     */
	@Concealed	
	public DrillText(CommonGraph graph)
	{
		super(graph);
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
		if(layer == 0)
		{
			// A new IdentObj built from m_identObj is selected; success is checked against the
			// graph's selection afterwards.
			IdentObj textID = new IdentObj(m_identObj);	
			m_pfj.setSelection(textID);
				
			if(textID.equals(m_pfj.getSelectionID()))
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
		return "DrillText";
	}
}
