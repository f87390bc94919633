/*
 * Receives clicks on a topology view, with one method per target kind (element, data-space group
 * or replica set), each in a selection and a right-click variant. Every method passes the JavaFX
 * MouseEvent, so listeners can read the position, modifier keys or click count.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.distribution;

import javafx.scene.input.MouseEvent;

public interface TopologySelectionListener {
	void elementSelected(String elementName, Integer elementId, MouseEvent mouseEvent);
	void dataSpaceGroupSelected(String dataSpaceGroupName, MouseEvent mouseEvent);
	void replicaSetSelected(String replicaSetName,MouseEvent mouseEvent);
	void rightClickOnElement(String elementName, Integer elementId, MouseEvent mouseEvent);
	void rightClickOnDataSpaceGroup(String dataSpaceGroupName, MouseEvent mouseEvent);
	void rightClickOnReplicaSet(String replicaSetName,MouseEvent mouseEvent);
}
