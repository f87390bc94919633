/*
 * Adapts a chain step's ChainNodeData to the IJGraphNode form used by the chain graph. The node
 * name, rule name, rule condition and rule comment come from that data, while the type labels, box
 * size and layout spacing are fixed values. Level and parent list are kept exactly as passed to
 * the constructor.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

public class ChainNode implements IJGraphNode {

	private LinkedList<ChainNode> children;
	private int level;
	private List<IJGraphNode> parent;
	private ChainNodeData data;

	public ChainNode(int level, List<IJGraphNode> parent, ChainNodeData data) {
		super();
		this.level = level;
		this.parent = parent;
		this.data = data;
	}

	@Override
	public int getLevel() {
		return level;
	}

	public ChainNodeData getData() {
		return data;
	}

	@Override
	public List<IJGraphNode> getParent() {
		return parent;
	}

	@Override
	public String getComment() {
		return data.getRuleComments();
	}

	@Override
	public String getNodeName() {
		return this.data.getName();
	}

	@Override
	public String getNodeType() {
		return "Chain";
	}

	@Override
	public String getPublishedName() {
		return "Step";
	}

	@Override
	public String getRelationCondition() {
		return this.data.getRuleCondition();
	}

	@Override
	public String getRelationName() {
		return this.data.getRuleName();
	}

	@Override
	public String getToolTipText() {
		// Joins the step name, type and program on separate lines, so a null field appears as the
		// text "null".
		return "STEP NAME: " + data.getName() + "\n STEP TYPE: " + data.getType() + "\n STEP PROGRAM: " + data.getProgram();
	}

	@Override
	public Rectangle getSize() {
		// Width 40 and height 20 at origin 0,0; a new Rectangle is built on each call.
		return new Rectangle(40, 20);
	}

	@Override
	public boolean isEndRelation() {
		// Case-sensitive match, so a step named "end" is not treated as an end relation.
		if ("END".equals(this.data.getName())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isIsolatedNode() {
		return false;
	}

	@Override
	public Rectangle getCoordinateIncrements() {
		// Width 100 and height 50 serve as the step sizes between neighbouring nodes.
		return new Rectangle(100, 50);
	}
}
