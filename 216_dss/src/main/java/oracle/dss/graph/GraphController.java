package oracle.dss.graph;

import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.Controller;
import oracle.javatools.annotations.Concealed;

/**
 * An interface providing a Controller for a Graph.
 */
public interface GraphController extends Controller
{
	/**
	 * Not documented as part of the public controller contract.
	 */
	@Concealed
	public void cleanUp();
	
	/**
	 * Set the reference handle.
	 * 
	 * @param handle The handle of the selected object.
	 */
	public void setSelectedObject(ComponentHandle handle);
	/**
	 * Gets the reference handle.
	 * @return the reference handle.
	 */	  
	public ComponentHandle getSelectedObject();
	
}
