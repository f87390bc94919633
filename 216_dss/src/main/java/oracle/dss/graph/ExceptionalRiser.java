package oracle.dss.graph;

import java.awt.Color;

import oracle.dss.dataView.BaseComponentXML;
import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.dss.util.xml.ContainerNode;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 * A class that represents an exceptional riser.
 */
@Deprecated
public class ExceptionalRiser extends BaseComponentXML
{
	@Concealed
	protected IdentObj m_identObj;
	@Concealed
	protected CommonGraph m_commonGraph;
	@Concealed
	protected PFJ m_pfj;
	@Concealed
	protected SFX m_sfx;
	
	@Concealed
	static protected final String a_series = "series";
	@Concealed
	static protected final String a_group = "group";   
	
	/**
	 * Constructs an ExceptionalRiser object.
	 */
	public ExceptionalRiser(CommonGraph graph, int series, int group)
	{
		// Stored before the PFJ calls so that getSFX and the error logging in the setters can
		// reach the graph.
		m_commonGraph = graph;
		m_pfj = graph.getPFJ();
		// Registering the riser with PFJ must come first, because the identifier is only fetched
		// from PFJ after the riser exists.
		m_pfj.setExceptionalRiser(series,group);
		m_identObj = m_pfj.getExceptionalRiser(series,group);
	}
		
	/**
	 * Returns the SFX object that defines the visual formatting for the current exceptional riser.
	 * @return the SFX object that defines the visual formatting for the current exceptional riser
	 */
	public SFX getSFX()
	{
		// The SFX wrapper is created lazily on first request and then reused, so every later call
		// returns the same instance.
		if(m_sfx==null){
			m_sfx = new SFX(m_commonGraph, m_identObj);
		}
		return m_sfx;
	}

	/**
	 * Returns the current exceptional riser's fill color or null if the color is default.
	 * @return the current exceptional riser's fill color or null if the color is default
	 */
	public Color getFillColor()
	{
		return m_pfj.getFillColor(m_identObj);
	}
	
	/**
	 * Sets the current exceptional riser's fill color.
	 * @param newColor the color to fill with.
	 */
	public void setFillColor(Color newColor)
	{
		// A null color is logged through the graph's error handler and ignored, so the current
		// color stays unchanged.
		if(newColor == null)
			m_commonGraph.getErrorHandler().log("invalid Color value",getClass().toString(),"setFillColor( Color newColor)");
		else
			m_pfj.setFillColor(m_identObj,newColor);
	}

	/**
	 * Returns the current exceptional riser's border color or null if the color is default.
	 * @return the current exceptional riser's border color or null if the color is default
	 */
	public Color getBorderColor()
	{
		return m_pfj.getBorderColor(m_identObj);
	}
	
	/**
	 * Sets the current exceptional riser's border color.
	 * @param newColor the color to set as border color
	 */
	public void setBorderColor(Color newColor)
	{
		// Same rule as setFillColor: a null value is logged and the border color is left as it
		// was.
		if(newColor == null)
			m_commonGraph.getErrorHandler().log("invalid Color value",getClass().toString(),"setBorderColor( Color newColor)");
		else
			m_pfj.setBorderColor(m_identObj,newColor);
	}
	
	// inherited
    
	/**
	 * Returns the name of ExceptionalRiser
	 * @return the name of ExceptionalRiser
	 */
	@Concealed
	protected String getComponentName() 
	{ 
		return "ExceptionalRiser"; 
	}      

	@Concealed
	protected ObjectNode getXML(boolean allProperties,boolean allOverriddenProperties)
	{
		ObjectNode node = new ObjectNode(getComponentName());
		boolean nodeExists = false;
		Object val;
		
		// Series and group are always written, but they alone do not make the node worth
		// returning.
		node.addProperty(a_series, m_identObj.getSeriesID());
		node.addProperty(a_group, m_identObj.getGroupID());
		
		ContainerNode sfxNode = getSFX().getXML(allProperties,allOverriddenProperties);
		if(sfxNode != null)
		{
			node.addContainer(sfxNode);
			// The node is returned only if at least one of SFX, border color or fill color has
			// content; otherwise getXML returns null.
			nodeExists = true;
		}
		
		val = getBorderColor();
		if(val != null)
		{
			// Colors are stored as the hex form of the packed ARGB int, so alpha survives and
			// setXML can rebuild it with hasAlpha true.
			node.addProperty("borderColor",BaseGraphComponent.toHexString(((Color)val).getRGB()));
			nodeExists = true;
		}
		
		val = getFillColor();
		if(val != null)
		{
			node.addProperty("fillColor",BaseGraphComponent.toHexString(((Color)val).getRGB()));
			nodeExists = true;
		}
				
		return(nodeExists ? node : null);
	}
	
	@Concealed
	protected void setXML(ObjectNode node,boolean allProperties)
	{
		// Series and group are not read back here; the riser identity comes from the constructor.
		ContainerNode sfx = node.getContainer("SFX");
		if(sfx != null)
			getSFX().setXML(sfx,allProperties);
		PropertyNode pNode = node.getProperty("borderColor");
		if(pNode != null)
			setBorderColor(new Color(BaseGraphComponent.hexStringToInt(pNode.getValueAsString()),true));
		pNode = node.getProperty("fillColor");
		if(pNode != null)
			setFillColor(new Color(BaseGraphComponent.hexStringToInt(pNode.getValueAsString()),true));
	}
}
