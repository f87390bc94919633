/*
 * A tree node for one query row: it holds the ids, the display name shown by toString, and the
 * column values by label.
 */
package oracle.dbtools.raptor.controls.treetable;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("serial")
public class RowNode extends DefaultMutableTreeNode implements Expansible {
	int id;
	Integer parentId;
	String name = null;
	Map<String, String> row = new HashMap<>();

	public boolean isSpanned() { return false; }
	public String toString() { return name;}
}
