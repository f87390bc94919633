package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/** 
 * A class that represents a graph legend marker.
 * <p>
 * @see ComponentHandle
 */
public class LegendMarker extends BaseLegendMarker
{
	@Concealed
	public LegendMarker(CommonGraph graph)
	{
		super(graph);
	}

	// inherited
	public boolean selectObject(int series, int group)
	{
		// A negative series is rejected without touching the selection.
		if(series>=0)
		{
			// copy the identifier for the requested series
			IdentObj id = new IdentObj(m_identObj);
			id.setSeriesID(series);

			// determine if a legend can be selected
			m_pfj.setSelection(id);
			// Selection succeeds only when PFJ accepts the same identifier as its current
			// selection.
			if(id.equals(m_pfj.getSelectionID()))
			return true;
		}

			return false;
	}

	// inherited
	@Concealed
	protected String getComponentName()
		{ return "LegendMarker";}
}
