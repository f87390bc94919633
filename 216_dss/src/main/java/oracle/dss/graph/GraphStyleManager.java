package oracle.dss.graph;

import java.util.Vector;

import oracle.dss.dataView.DataviewCommon;
import oracle.dss.dataView.Manager;
import oracle.dss.dataView.UIBundle;
import oracle.dss.dataView.managers.ViewStyle;
import oracle.dss.graph.managers.GraphStyle;
import oracle.javatools.annotations.Concealed;

/**
* Defines an extension to the Manager interface to provide a style mechanism for Graph objects.
*/
public interface GraphStyleManager extends Manager, UIBundle
{
	/**
	 * Hidden from the public API; the caller supplies the metadata type, context and graph type
	 * that select the returned style.
	 */
	@Concealed
	public ViewStyle getMetadataStyle(Graph graph, Object TEObject, ViewStyle style, int metadataTypeID, int context, int type);
	/**
	 * Returns a GraphStyle object for a graph component.
	 * @param graph The graph object
	 * @param context The context.
	 * @param type The type of graph objects for which to get the style.
	 * @return The style for the specific graph type.
	 */
	public GraphStyle getGraphComponentStyle(CommonGraph graph,int context, int type);
	
	 /**
    * Sets the bundles.
    * @param rawpagebundles The common dataview object.
    * @param locales The bundles.
    */
	public void setBundles(DataviewCommon rawpagebundles, Vector locales);
	
	
	/**
	 * Returns a Vector of the bundles.
	 * @return the bundles
	 */
	public Vector getBundles();
	
}
