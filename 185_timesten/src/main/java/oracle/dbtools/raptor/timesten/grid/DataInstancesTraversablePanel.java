/*
 * Wizard step that puts a DataInstancesPanel into the inherited second-step traversable panel.
 */
package oracle.dbtools.raptor.timesten.grid;

public class DataInstancesTraversablePanel extends SecondStepTraversablePanel {
	
	public DataInstancesTraversablePanel() {
		_secondStepPanel = new DataInstancesPanel();
		addImplPanel();
	}
	
}
