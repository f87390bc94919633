package oracle.dss.graph;

import oracle.javatools.annotations.Concealed;

/**
 * This class is the Composite Rendered Element for a Connector.
 *
 */
public class Connector extends BaseGraphComponent
	{
	@Concealed
	public Connector(CommonGraph graph)
	  {
		super(graph);
		// The element handled here is always the pie bar connector lines.
		m_identObj = m_pfj.getPieBarConnectLines();
	  }
	
  /**
   * Select this element so that it is clearly indicated to the user that this is 
   * the  current object of manipulation.
   *
   * @param series ignored
   * @param group ignored
   */
	
	@Override
	public boolean selectObject (int series, int group) {
    m_pfj.setSelection (m_identObj);

    // fail if setSelection fails
    if (m_identObj.equals (m_pfj.getSelectionID ()))
      return true;
    else
      return false;
  }
	}
