package oracle.dss.graph;

import oracle.dss.graph.pfj.Attr;
import oracle.dss.graph.pfj.draw.IdentObj;
import oracle.dss.util.xml.ObjectNode;
import oracle.dss.util.xml.PropertyNode;
import oracle.javatools.annotations.Concealed;

/**
 * A DataMarker object represents a data marker in a graph.
 */
public class DataMarker extends BaseDataComponent
{
	/**
	 * @exclude
	 */
	@Concealed
	public DataMarker( CommonGraph graph, IdentObj identObj){
		super(graph,identObj);
	}
	
    /**
     * Gets the size of the marker.
      * @return size An integer value representing the size of the marker.
      * @see oracle.dss.graph.DataMarker#setMarkerSize(int)
     */
	public int getMarkerSize( ) {
		// Reads the default marker size, so one value covers every marker.
		return m_pfj.getMarkerSizeDefault();
	}
	
    /**
     * Sets the size of the marker. The parameter must be a value between 0 and 100.
     * @param size An integer value representing the size of the marker between 0 and 100.
     * @see oracle.dss.graph.DataMarker#getMarkerSize()
     */
	public void setMarkerSize(int size) {
		// Out-of-range sizes are logged and the current size is kept.
		if(size<0||size>100) {
			m_commonGraph.getErrorHandler().log(
				"invalid size",
				"oracle.dss.graph.DataMarker",
				"setMarkerSize(int size)");
		}
		else {
			m_pfj.setMarkerSizeDefault(size);
		}
	}
	
	/**
     * @exclude
     */
	@Override
	@Concealed
	protected String getComponentName() {
		return "DataMarker";
	}

	/**
	 * @exclude 
	 * Writes the style properties of this marker to the node.
	 * 
	 * @param allProperties Whether to get all properties or just those set
	 * @param node The node
	 * @return whether any property was written to the node
	 */
	@Override
	@Concealed
	public boolean getStyleXML(boolean allProperties, ObjectNode node){
		boolean nodeExists = super.getStyleXML(allProperties,node);
		
		// Only an explicitly set marker size is written, so defaults stay out of the XML.
		Object val = m_pfj.getObjProp(Attr.MarkerSize);
		if (val!=null){
			node.addProperty("markerSize",((Integer)val).intValue());
			nodeExists = true;
		}
		return nodeExists;
	}
	
	/**
	 * @exclude 
	 * Reads the style properties of this marker from the node.
	 * 
	 * @param node The node
	 */
	@Override
	@Concealed
	public void setStyleXML(ObjectNode node){
		super.setStyleXML(node);
		
		PropertyNode pNode = node.getProperty("markerSize");
		if (pNode!=null){
			// This goes through setMarkerSize, so an out-of-range value in the XML is logged, not
			// applied.
			setMarkerSize(pNode.getValueAsInteger());
		}
	}	

	/**
	 * @exclude 
	 * resets styles to their default.
	 */
	@Concealed
	protected void resetStyle(){
		// Resets the marker size to 1.
		setMarkerSize(1);
	}
}
