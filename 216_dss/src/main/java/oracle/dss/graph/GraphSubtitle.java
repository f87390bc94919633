package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**
 * A class that represents the subtitle of Graph components.
 */
public class GraphSubtitle extends BaseGraphTitle
{
	/**
	 * Constructs and initializes subtitle.
	 */
	@Concealed
	public GraphSubtitle(CommonGraph graph)
	{
		super(graph);
		// The title identifier is replaced after super(graph) so that the inherited members
		// address the subtitle instead.
		m_identObj= m_pfj.getSubtitle();
	}

	// inherited
	@Concealed
	protected String getComponentName() {return("Subtitle");}

	// convenience method for inherited
	@Concealed
	protected void setTitleString(String str){m_pfj.setSubtitleString(str);}
}
