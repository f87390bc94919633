/*
 * Models one row source of an execution plan or autotrace tree, holding the plan columns in fields
 * plus an extra map for the remaining columns. getValue is the central lookup: tooltips, the
 * statistics helpers (elapsed time, cardinality, rows) and the join alias search all read through
 * it. Whether a node shows runtime statistics is inferred from its LAST_CR_BUFFER_GETS entry, and
 * that choice picks the explain or autotrace option set in toString and in the execution order
 * overlay. clone copies a whole subtree for comparison, reading the ignorePredicates and
 * cascadeDiff flags from the root and marking nodes with an exclamation overlay when matchExists
 * fails.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.Color;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.images.BaseRaptorImages;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.worksheet.WorksheetResources;

class AutotraceTreeNode extends RowSrcNode {
	String m_id = null;
	String operation = null;
	String objectName = null;
	String qBlockName = null;
	String options = null;
	/**
	 * Column values that have no dedicated field, keyed by column name; TreeMap keeps them in name
	 * order.
	 */
	Map<String, String> extra = new TreeMap();
	String accessPredicates = null;
	String filterPredicates = null;
	String projection = null;
	String otherXml = null;
	String partitionStart = null;
	String partitionStop = null;
	String partitionId = null;
	/**
	 * Starts as black rather than null, so getColor falls back to the superclass only if color is
	 * set to null later.
	 */
	Color color = new Color(0);
	/**
	 * The node this one was copied from; it is set only by clone. When it is non-null, toString
	 * always includes options and object name, whatever the display options say.
	 */
	private AutotraceTreeNode orig = null;

	/**
	 * Copies this subtree depth-first, and each copy points back to its source through orig. The
	 * predicate flags come from this tree's root, not from this node, so a subtree copy still
	 * follows the root's settings. The orig argument is passed down unchanged to every child; when
	 * it is non-null, any copy for which matchExists(orig) is false gets the exclamation overlay,
	 * replacing the copied overlay.
	 */
	public AutotraceTreeNode clone(RowSrcNode orig) {
		AutotraceTreeNode clone = new AutotraceTreeNode(
				this.operation);
		clone.orig = this;
		clone.m_id = this.m_id;
		clone.objectName = this.objectName;
		clone.qBlockName = this.qBlockName;
		clone.options = this.options;
		clone.accessPredicates = this.accessPredicates;
		clone.filterPredicates = this.filterPredicates;
		clone.projection = this.projection;
		clone.otherXml = this.otherXml;
		clone.partitionStart = this.partitionStart;
		clone.partitionStop = this.partitionStop;
		clone.partitionId = this.partitionId;
		clone.color = this.color;
		clone.isSpanned = this.isSpanned;
		clone.predicates = this.predicates;
		clone.overlay = this.overlay;
		clone.ignorePredicates = ((AutotraceTreeNode) getRoot()).ignorePredicates;
		clone.cascadeDiff = ((AutotraceTreeNode) getRoot()).cascadeDiff;

		clone.extra.putAll(this.extra);
		for (int i = 0; i < getChildCount(); i++) {
			AutotraceTreeNode child = (AutotraceTreeNode) getChildAt(i);
			AutotraceTreeNode cloneChild = child.clone(orig);
			clone.add(cloneChild);
		}
		if ((orig != null) && (!matchExists(orig))) {
			clone.overlay = RaptorImagesArb.getIcon("EXCLAMATION");
		}
		return clone;
	}

	boolean isSpanned = false;
	String predicates = null;
	Icon overlay = null;
	boolean isHint = false;

	/**
	 * If DBConfig.getInstance throws anything, a fresh DBConfig is used instead. execOrder starts
	 * at -1, which getValue("EXEC#") shows as blank and getIcon draws as no number.
	 */
	public AutotraceTreeNode(String op) {
		try {
			this.conf = DBConfig.getInstance();
		} catch (Throwable t) {
			this.conf = new DBConfig();
		}
		this.execOrder = -1;
		this.ignorePredicates = false;
		this.operation = op;
	}

	public Color getColor() {
		if (this.color != null) {
			return this.color;
		}
		return super.getColor();
	}

	/**
	 * The query block name takes priority. Otherwise predicate nodes, whose operation ends in
	 * "Predicates", show their predicate text, and other nodes show the id when it is known.
	 */
	public String tooltip() {
		if (this.qBlockName != null) {
			return "id=" + this.m_id + "   " + this.operation + " @"
					+ this.qBlockName;
		}
		if (this.operation.endsWith("Predicates")) {
			return this.predicates;
		}
		if (this.m_id != null) {
			return "id=" + this.m_id + "   " + this.operation;
		}
		return this.operation;
	}

	public String operation() {
		return this.operation;
	}

	DBConfig conf = null;
	static final String LAST_ELAPSED_TIME = "LAST_ELAPSED_TIME";
	static final String CARDINALITY = "CARDINALITY";
	static final String LAST_OUTPUT_ROWS = "LAST_OUTPUT_ROWS";
	int execOrder;
	boolean ignorePredicates;

	/**
	 * The condition parses as (explain plan and option off) or (autotrace and option off) or
	 * cloned. Options are appended only when that option flag in the active set is false or the
	 * node is a clone. For example, options "FULL" on an explain plan with the OPTIONS flag false
	 * renders as "TABLE ACCESS (FULL) EMP".
	 */
	public String toString() {
		String opOpts = "";

		oracle.dbtools.raptor.SerializedData serialized = oracle.dbtools.raptor.SerializedData.getInstance();

		if ((this.options != null)
				&& ((isExplainPlan()) && 
					(!serialized.explainOptions.get("OPTIONS").booleanValue())
							|| ((!(isExplainPlan())) && 
								(!serialized.autotraceOptions.get("OPTIONS").booleanValue()))
							|| (this.orig != null))) {
			opOpts = " (" + this.options + ") ";
		}
		String opName = "";
		if ((this.objectName != null)
				&& ((isExplainPlan()) && 
					(!serialized.explainOptions.get("OBJECT_NAME").booleanValue())
							|| ((!(isExplainPlan())) && 
								(!serialized.autotraceOptions.get("OBJECT_NAME").booleanValue()))
							|| (this.orig != null))) {
			opName = this.objectName;
		}

		return this.operation + opOpts + opName;
	}

	/**
	 * A node counts as an explain plan row when it has no LAST_CR_BUFFER_GETS value or the value
	 * is "N/A", meaning no runtime statistics were gathered.
	 */
	private boolean isExplainPlan() {
		String lastCrBufferGets = this.extra.get("LAST_CR_BUFFER_GETS");
		return (lastCrBufferGets == null) || ("N/A".equals(lastCrBufferGets));
	}

	/**
	 * A "..." placeholder node answers "..." for every column. OPERATION is checked before
	 * isSpanned, so a spanned node still shows its operation but blanks every other column.
	 * Columns found nowhere return "???".
	 */
	public String getValue(String column) {
		if ("...".equals(this.operation))
			return "...";
		if ("OPERATION".equals(column))
			return this.operation;
		if (this.isSpanned)
			return "";
		if ("OBJECT_NAME".equals(column))
			return this.objectName;
		if ("OPTIONS".equals(column))
			return this.options;

		if ("PARTITION_START".equals(column))
			return this.partitionStart;
		if ("PARTITION_STOP".equals(column))
			return this.partitionStop;
		if ("PARTITION_ID".equals(column))
			return this.partitionId;
		if ("ACCESS_PREDICATES".equals(column))
			return this.accessPredicates;
		if ("FILTER_PREDICATES".equals(column))
			return this.filterPredicates;
		if ("PROJECTION".equals(column))
			return this.projection;
		if ("OTHER_XML".equals(column))
			return this.otherXml;
		if ("EXEC#".equals(column)) {
			// Only a positive execution order is shown, so the initial -1 and 0 both display as
			// blank.
			return 0 < this.execOrder ? "" + this.execOrder : "";
		}
        if ("OTHER_TAG".equals(column)) {
            String tag = extra.get(column);
            return parallel_sugarcoat(tag);
        }
        
		if (this.extra.containsKey(column)) {
			return this.extra.get(column);
		}
		System.out.println("???" + column);
		return "???";
	}

    /**
     * Abbreviates the parallel execution tag.
     */
    private String parallel_sugarcoat(String tag) {
        // Tags that are not one of these five, including null, are returned unchanged.
        if ("PARALLEL_TO_SERIAL".equals(tag)) {
            return "P->S";
        }
        if ("PARALLEL_COMBINED_WITH_PARENT".equals(tag)) {
            return "PCWP";
        }
        if ("PARALLEL_COMBINED_WITH_CHILD".equals(tag)) {
            return "PCWC";
        }
        if ("PARALLEL_TO_PARALLEL".equals(tag)) {
            return "P->P";
        }
        if ("SERIAL_TO_PARALLEL".equals(tag)) {
            return "S->P";
        }
        return tag;
    }

	/**
	 * Returns true only for these fixed names: the plan columns that have their own display and
	 * the option keys for branches, columns and overlays.
	 */
	public static boolean isSpecialColumn(String column) {
		if ("Partition Columns".equals(column))
			return true;
		if ("Predicates Branch".equals(column))
			return true;
		if ("Predicates Column".equals(column))
			return true;
		if ("Projection Branch".equals(column))
			return true;
		if ("Projection Column".equals(column))
			return true;
		if ("Other XML Branch".equals(column))
			return true;
		if ("Other XML Column".equals(column))
			return true;
		if ("Execution Order Overlay".equals(column)) {
			return true;
		}
		if ("Execution Order Column".equals(column)) {
			return true;
		}
		if (("OBJECT_NAME".equals(column)) || ("OPTIONS".equals(column))
				|| ("OPERATION".equals(column)) || ("OTHER_XML".equals(column))
				|| ("PROJECTION".equals(column)))
			return true;
		return false;
	}

	/**
	 * The checks run in order, so the first match wins. "TABLE ACCESS" gets the table icon because
	 * the contains("TABLE") test comes before the INDEX and SORT prefixes, and spanned nodes get
	 * the empty icon only when no operation rule matched.
	 */
	public Icon getIcon() {
		Icon ico = null;
		if ("Access Predicates".equals(this.operation)) {
			ico = WorksheetResources.getIcon("SIGMAKEYS_ICON");
		} else if ("Filter Predicates".equals(this.operation)) {
			ico = WorksheetResources.getIcon("SIGMAFILTER_ICON");
		} else if (("NESTED LOOPS".equals(this.operation))
				|| ("MERGE JOIN".equals(this.operation))
				|| ("HASH JOIN".equals(this.operation))) {
			ico = WorksheetResources.getIcon("JOIN_ICON");
		} else if ("UNION-ALL".equals(this.operation)) {
			ico = WorksheetResources.getIcon("UNION_ICON");
		} else if ((this.operation != null)
				&& (this.operation.contains("TABLE"))) {
			ico = WorksheetResources.getIcon("TABLE_ICON");
		} else if ("VIEW".equals(this.operation)) {
			ico = WorksheetResources.getIcon("VIEW_ICON");
		} else if ("OR".equals(this.operation)) {
			ico = WorksheetResources.getIcon("OR_ICON");
		} else if ("AND".equals(this.operation)) {
			ico = WorksheetResources.getIcon("AND_ICON");
		} else if ("Projection".equals(this.operation)) {
			ico = WorksheetResources.getIcon("PI_ICON");
		} else if (this.operation.startsWith("INDEX")) {
			ico = WorksheetResources.getIcon("INDEX_ICON");
		} else if (this.operation.startsWith("SORT")) {
			ico = BaseRaptorImages.getIcon("SORTASCENDING_ENA");
		} else if (this.isSpanned) {
			ico = WorksheetResources.getIcon("EMPTY_ICON");
		} else {
			ico = WorksheetResources.getIcon("GRAY_ICON");
		}

		// -1 tells NumOverlayIcon to draw no number when the execution order overlay option is
		// off.
		int num = -1;
		if (showExecOverlay()) {
			num = this.execOrder;
		}

		return new NumOverlayIcon(ico, this.overlay, num);
	}

	protected boolean showExecOverlay() {
		oracle.dbtools.raptor.SerializedData serializedData = oracle.dbtools.raptor.SerializedData.getInstance();
		return isExplainPlan() ? serializedData.explainOptions.get("Execution Order Overlay")
								.booleanValue()
						: serializedData.autotraceOptions.get("Execution Order Overlay")
								.booleanValue();
	}

	/**
	 * Two nodes match when operation, object name and options are equal, nulls included. Access
	 * and filter predicates are compared only when this tree's root has ignorePredicates off.
	 */
	public boolean stucturallyTheSame(RowSrcNode that) {
		AutotraceTreeNode n = (AutotraceTreeNode) that;
		return (equals(this.operation, n.operation))
				&& (equals(this.objectName, n.objectName))
				&& (equals(this.options, n.options))
				&& ((((AutotraceTreeNode) getRoot()).ignorePredicates)
						|| (equals(this.accessPredicates, n.accessPredicates)))
				&& ((((AutotraceTreeNode) getRoot()).ignorePredicates)
						|| (equals(this.filterPredicates, n.filterPredicates)));
	}

	private static boolean equals(String s1, String s2) {
		if (s1 == null) {
			return s2 == null;
		}
		return s1.equals(s2);
	}

	/**
	 * Counts parent links up to the root, so the root is at depth 0.
	 */
	public int depth() {
		if (this.parent == null) {
			return 0;
		}
		return ((AutotraceTreeNode) this.parent).depth() + 1;
	}

	/**
	 * Time spent in this node alone is its LAST_ELAPSED_TIME minus that of each direct child. For
	 * example, 100 with children at 30 and 50 gives 20.
	 */
	public Long individualRunTime() {
		long t = lastElapsedTime();
		for (int i = 0; i < getChildCount(); i++) {
			AutotraceTreeNode child = (AutotraceTreeNode) getChildAt(i);
			t -= child.lastElapsedTime();
		}

		return Long.valueOf(t);
	}

	/**
	 * Reads through getValue, so a spanned node yields "" and counts as 0 here.
	 */
	private long lastElapsedTime() {
		String s = getValue("LAST_ELAPSED_TIME");
		if ((s == null) || ("".equals(s))) {
			return 0L;
		}
		return Long.parseLong(s);
	}

	/**
	 * Returns null when the value is null or empty, as for spanned nodes.
	 */
	public Long cardinality() {
		String s = getValue("CARDINALITY");
		Long l = null;
		if ((s != null) && (!"".equals(s))) {
			l = Long.valueOf(Long.parseLong(s));
		}

		return l;
	}

	public Long rows() {
		String s = getValue("LAST_OUTPUT_ROWS");
		Long l = null;
		if ((s != null) && (!"".equals(s))) {
			l = Long.valueOf(Long.parseLong(s));
		}

		return l;
	}

	public boolean isSpanned() {
		return this.isSpanned;
	}

	boolean isTableAccess() {
		return (this.operation != null)
				&& (this.operation.startsWith("TABLE ACCESS")
						|| this.operation.startsWith("INDEX")
						|| this.operation.startsWith("FIXED TABLE"));
	}

	/**
	 * True when every child of the parent, this node included, is either spanned or a table or
	 * index access. The parent must not be null.
	 */
	boolean isJoinEnd() {
		AutotraceTreeNode parent = (AutotraceTreeNode) getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			AutotraceTreeNode child = (AutotraceTreeNode) parent
					.getChildAt(i);
			if (!child.isSpanned && !child.isTableAccess()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only join operations qualify. The scan starts at the second child, skipping the first, and
	 * returns the first non-null OBJECT_ALIAS from a non-spanned child. A child with no object
	 * name has its non-spanned grandchildren checked too.
	 */
	String joinMethodRgtChildAlias() {
		if (this.operation == null) {
			return null;
		}
		if ((!this.operation.startsWith("NESTED LOOPS"))
				&& (!this.operation.startsWith("HASH JOIN"))
				&& (!this.operation.startsWith("MERGE JOIN"))) {
			return null;
		}
		for (int i = 1; i < getChildCount(); i++) {
			AutotraceTreeNode child = (AutotraceTreeNode) getChildAt(i);
			if (!child.isSpanned) {
				if (child.getValue("OBJECT_ALIAS") != null) {
					return child.getValue("OBJECT_ALIAS");
				}

				if ((child.objectName == null) || ("".equals(child.objectName))) {
					for (int j = 0; j < child.getChildCount(); j++) {
						AutotraceTreeNode grandChild = (AutotraceTreeNode) child
								.getChildAt(j);
						if ((!grandChild.isSpanned)
								&& (grandChild.getValue("OBJECT_ALIAS") != null)) {
							return grandChild.getValue("OBJECT_ALIAS");
						}
					}
				}
			}
		}

		return null;
	}

	public boolean ignorePredicates() {
		return this.ignorePredicates;
	}

	/**
	 * Depth-first search in pre-order, returning the first node whose rendered text is exactly
	 * "Other XML", or null.
	 */
	AutotraceTreeNode findOtherXML() {
		if ("Other XML".equals(toString())) {
			return this;
		}

		AutotraceTreeNode s = null;
		for (int i = 0; i < getChildCount(); i++) {
			AutotraceTreeNode child = ((AutotraceTreeNode) getChildAt(i))
					.findOtherXML();
			if (child != null) {
				return child;
			}
		}

		return null;
	}
}
