/*
 * Holds one row of a TimesTen query plan as a node for the worksheet's plan tree. The constructor
 * stores the six column values in an array indexed by the ordinals of the nested column enum. That
 * same enum drives both lookup methods and the list of displayed columns. The OPERATION text
 * serves as the node's label and tooltip, and it also selects its icon from a static table. Depth
 * comes from the level passed in, and the parent link is set after construction through a
 * synchronized setter.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.worksheet.WorksheetResources;
import oracle.dbtools.worksheet.commands.autotrace.RowSrcNode;

/**
 * TimesTen version of oracle.dbtools.worksheet.commands.autotrace.RowSrcNode
 * 
 */
class TTExplainPlanNode extends RowSrcNode {

	/**
	 * The order of these constants fixes each value's array slot and the order of the displayed
	 * columns, so reordering them changes what getValue(int) returns for a given index.
	 */
	enum SysPlanColumns {
		OPERATION("OPERATION"),
		TABLE_NAME("TABLE_NAME"), 
		INDEX_NAME("INDEX_NAME"), 
		PREDICATE("PREDICATE"), 
		OTHER_PREDICATE("OTHER_PREDICATE"), 
		MISC("MISCELLANEOUS");

		private SysPlanColumns(String tag) {
			theTag = tag;
		}

		String getTheTag() {
			return theTag;
		}

		@Override
		public String toString() {
			return theTag;
		}

		/**
		 * With false, MISC is skipped and the five other tags come back in declaration order, from
		 * OPERATION to OTHER_PREDICATE; with true, all six are returned, ending with
		 * MISCELLANEOUS.
		 */
		static List<String> getDisplayedColumns(boolean isMisc) {
			List<String> results = new ArrayList<String>();
			for (SysPlanColumns col : values()) {
				if (isMisc || col != SysPlanColumns.MISC) {
					results.add(col.getTheTag());
				}
			}
			return results;
		}

		private final String theTag;

	}

	// The step number as returned by TimesTen
	private final int theStep;

	private final int theLevel;

	/**
	 * Sized from the enum so that every constant's ordinal is a valid slot; a slot whose argument
	 * was null stays null.
	 */
	private final Object[] theValues = new Object[SysPlanColumns.values().length];

	/**
	 * Not final because it is assigned after construction; reads and writes go through the
	 * synchronized accessors below.
	 */
	private TTExplainPlanNode theParent;

	/**
	 * Definitions of what we use for an icon based on the value in the OPERATION column
	 */
	static final Map<String, Icon> theIconMap = new HashMap<String, Icon>();

	static {
		// Keys are matched case-sensitively against the trimmed OPERATION text, so an operation
		// not listed here gets a null icon.
		theIconMap.put("TblLkSerialScan",
				WorksheetResources.getIcon("SIGMAFILTER_ICON"));
		theIconMap.put("RowLkSerialScan",
				WorksheetResources.getIcon("SIGMAFILTER_ICON"));
		theIconMap.put("TblLkTtreeScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("RowLkTtreeScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("TblLkHashScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("RowLkHashScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("TblLkRowidScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("RowLkRowidScan",
				WorksheetResources.getIcon("SIGMAKEYS_ICON"));
		theIconMap.put("NestedLoop", WorksheetResources.getIcon("JOIN_ICON"));
		theIconMap.put("MergeJoin", WorksheetResources.getIcon("JOIN_ICON"));
		theIconMap.put("TblLkUpdView", WorksheetResources.getIcon("VIEW_ICON"));
		theIconMap.put("RowLkUpdView", WorksheetResources.getIcon("VIEW_ICON"));
	};

	/**
	 * Create a plan node representing one row of the plan.
	 * 
	 * @param step
	 *            the step number
	 * @param level
	 *            the depth in the plan tree
	 * @param operation
	 *            the executable in the plan node.
	 * @param tableName
	 *            the table executed.
	 * @param indexName
	 *            the index used.
	 * @param predicate
	 *            for filtering.
	 * @param otherPredicate
	 *            for filtering
	 * @param misc
	 *            comment
	 */

	public TTExplainPlanNode(int step, int level, String operation,
			String tableName, String indexName, String predicate,
			String otherPredicate, String misc) {
		this.theStep = step;
		this.theLevel = level;
		// Operation is trimmed without a null check, so it must be non-null; table and index names
		// are trimmed only when present, and the predicates and misc text are stored exactly as
		// given.
		this.theValues[SysPlanColumns.OPERATION.ordinal()] = operation.trim();
		this.theValues[SysPlanColumns.TABLE_NAME.ordinal()] = (tableName != null) ? tableName
				.trim() : tableName;
		this.theValues[SysPlanColumns.INDEX_NAME.ordinal()] = (indexName != null) ? indexName
				.trim() : indexName;
		this.theValues[SysPlanColumns.PREDICATE.ordinal()] = predicate;
		this.theValues[SysPlanColumns.OTHER_PREDICATE.ordinal()] = otherPredicate;
		this.theValues[SysPlanColumns.MISC.ordinal()] = misc;
	}

	@Override
	public String tooltip() {
		return this.toString();
	}

	@Override
	public String toString() {
		// Both the tree label and the tooltip come from here, as the trimmed operation text.
		return theValues[SysPlanColumns.OPERATION.ordinal()].toString();
	}

	@Override
	public Icon getIcon() {
		String operation = theValues[SysPlanColumns.OPERATION.ordinal()]
				.toString();
		// HashMap lookup, so an unlisted operation returns null.
		return theIconMap.get(operation);
	}

	synchronized TTExplainPlanNode getTheParent() {
		return this.theParent;
	}

	synchronized void setTheParent(TTExplainPlanNode parent) {
		this.theParent = parent;
	}

	int getTheStep() {
		return this.theStep;
	}

	/**
	 * The index is an enum ordinal, for example 0 for OPERATION; an index outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	Object getValue(int index) {
		return theValues[index];
	}

	/**
	 * Matches enum constant names, not tags, so "MISC" finds the misc value while "MISCELLANEOUS"
	 * falls through; unknown names and null values both return the empty string.
	 */
	public String getValue(String columnName) {
		if (columnName.equals(SysPlanColumns.OPERATION.name())) {
			if (this.theValues[SysPlanColumns.OPERATION.ordinal()] != null) {
				return this.theValues[SysPlanColumns.OPERATION.ordinal()]
						.toString();
			}
		} else if (columnName.equals(SysPlanColumns.TABLE_NAME.name())) {
			if (this.theValues[SysPlanColumns.TABLE_NAME.ordinal()] != null) {
				return this.theValues[SysPlanColumns.TABLE_NAME.ordinal()]
						.toString();
			}
		} else if (columnName.equals(SysPlanColumns.INDEX_NAME.name())) {
			if (this.theValues[SysPlanColumns.INDEX_NAME.ordinal()] != null) {
				return this.theValues[SysPlanColumns.INDEX_NAME.ordinal()]
						.toString();
			}
		} else if (columnName.equals(SysPlanColumns.PREDICATE.name())) {
			if (this.theValues[SysPlanColumns.PREDICATE.ordinal()] != null) {
				return this.theValues[SysPlanColumns.PREDICATE.ordinal()]
						.toString();
			}
		} else if (columnName.equals(SysPlanColumns.OTHER_PREDICATE.name())) {
			if (this.theValues[SysPlanColumns.OTHER_PREDICATE.ordinal()] != null) {
				return this.theValues[SysPlanColumns.OTHER_PREDICATE.ordinal()]
						.toString();
			}
		} else if (columnName.equals(SysPlanColumns.MISC.name())) {
			if (this.theValues[SysPlanColumns.MISC.ordinal()] != null) {
				return this.theValues[SysPlanColumns.MISC.ordinal()]
						.toString();
			}
		}
		return "";
	}

	@Override
	public int depth() {
		// Returns the level exactly as passed to the constructor, with no check against the
		// parent's depth.
		return this.theLevel;
	}

}
