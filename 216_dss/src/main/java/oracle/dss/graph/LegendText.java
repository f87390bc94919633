package oracle.dss.graph;

import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.javatools.annotations.Concealed;

/** 
 * A class that represents graph legend text.
 * <p>
 * @see ComponentHandle
 */
public class LegendText extends BaseLegendText
{
	/**
	 * Constructs and initializes legend text.
	 */
	@Concealed
	public LegendText(CommonGraph graph)
	{
		super(graph);
	}

	// inherited
	public boolean selectObject(int series, int group)
	{
		if(series>=0)
		{
			// copy the identifier for the requested series
			IdentObj id = new IdentObj(m_identObj);
			id.setSeriesID(series);

			// determine if a legend can be selected
			m_pfj.setSelection(id);
			// True only when PFJ took the requested identifier as its selection.
			if(id.equals(m_pfj.getSelectionID()))
				return true;
		}
		return false;
	}

	// inherited
	@Concealed
	protected String getComponentName()
		{return "LegendText";}
}
