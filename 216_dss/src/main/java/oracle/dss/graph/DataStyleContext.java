package oracle.dss.graph;

import java.util.ArrayList;

import oracle.dss.graph.pfj.draw.DetMarker;
import oracle.javatools.annotations.Concealed;

/**
 * The DataStyleContext holds an attribute name and value together with the style associated with them,
 * along with contextual information such as the style type and the series indices.
 */
 
public class DataStyleContext 
{
	private String 				m_attributeName;
	private Object 				m_attributeValue;
	private Object 				m_style;
	private DataStyleType       m_type;
	private ArrayList<Integer>  m_series;
	private int 				m_id;
			
	/**
	 * @exclude
	 */
	public DataStyleContext(String attributeName, Object attributeValue, Object style, DataStyleType type, ArrayList<Integer> series, int id)
	{
		m_attributeName = attributeName;
		m_attributeValue = attributeValue;
		m_style = style;
		m_type  = type;
		m_series = series;
		m_id = id;
	}
	/**
	 * @exclude
	 */
	public DataStyleContext(String attributeName, Object attributeValue, Object style)
	{				
		m_attributeName = attributeName;
		m_attributeValue = attributeValue;
		m_style = style;

	}	
	/**
	 * Get the attribute name that this style is associated with.
	 */
	 public String getAttributeName()
	 {
		return m_attributeName;
	 }
	 
	/**
	 * Get the attribute value that this style is associated with.
	 */
	 public Object getAttributeValue()
	 {
		return m_attributeValue;
	 }
	 
	/**
	 * Get the style. A shape style is returned as its marker template.
	 */
	 public Object getDataStyle()
	 {
	    // A Shape style is turned into its marker template; any other style is returned unchanged.
	    if (m_style instanceof DataStyleType.Shape) 
	    {
			return DetMarker.getMarkerTemplate((DataStyleType.Shape)m_style);
	    }
		return m_style;
	 }
	 
	/**
	 * Returns the stored style as is, with no Shape conversion.
	 */
	public Object getStyle()
	 {
		return m_style;
	 }
	 
	 public DataStyleType getType()
	 {
		return m_type;
	 }
	/**
	 * Get the list of series indices.
	 */
	public ArrayList<Integer> getSeries()
	 {
		// Returns the stored list itself, so changes by the caller are shared.
		return m_series;
	 }
	/**
	 * @exclude
	 */
		@Concealed
	 public int getID( )
	 {
		 return m_id;
	 }
	 

	/**
	 * Get the Object which is used as the key for this style; this is the attribute value.
	 */	 
	public Object  getStyleKey()
	 {
		  return this.getAttributeValue();
	 }
	 
	 /**
	  * Same as getDataStyle.
	  */
	 public Object  getDefaultValue()
	 {		  
		 return this.getDataStyle();		 
	 }
}
