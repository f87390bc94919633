/*
 * Uses a GridMgmtInfoPanel built with true as the first-step panel and names "DataInstances" as
 * the transition.
 */
package oracle.dbtools.raptor.timesten.grid;

public class GridMgmtInfoTraversablePanel extends FirstStepTraversablePanel {
	
	public GridMgmtInfoTraversablePanel(){
		super();
		_firstStepPanel = new GridMgmtInfoPanel( true );
		addImplPanel();
	}

	@Override
	protected Object getTransition() {
		return "DataInstances";
	}
}
