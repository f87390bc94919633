package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**
 * A class that represents the title of Graph components.
 */
public class GraphTitle extends BaseGraphTitle
{
	/**
	 * Constructs and initializes title.
	 */
	@Concealed
	public GraphTitle(CommonGraph graph)
	{
		super(graph);
		// The identifier is assigned after super(graph) because m_pfj is only usable once the base
		// constructor has run.
		m_identObj= m_pfj.getTitle();
	}

	// inherited
	@Concealed
	protected String getComponentName() {return("Title");}

	// convenience method for inherited
	@Concealed
	protected void setTitleString(String str){m_pfj.setTitleString(str);}
}
