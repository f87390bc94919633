/*
 * Describes one index read from the source database: name, owner, type, uniqueness, its ordered
 * columns, the constraint it backs, and how far its creation has got, with a status message. A new
 * object starts with constraint type NONE, status NOT_CREATED, an empty message and an empty
 * column list. Callers fill the column list through getColumns, which returns the held list
 * itself.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.util.LinkedList;
import java.util.List;

public class IndexInfo {
	private String name;
	private String owner;
	private String type;
	private boolean uniqueness;
	private ConstraintType cons;
	private List<ColumnInfo> columns;
	private String statusMsg;
	private IndexStatus status;
	private String ttName;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the TTName
	 */
	public String getTTName() {
		// A name set through setTTName wins. Otherwise a name over 25 characters is returned
		// unchanged, and a shorter or 25-character name gets "SQLD_" in front, e.g. "EMP_PK"
		// becomes "SQLD_EMP_PK" and a 25-character name becomes 30 characters.
		if (ttName != null) {
			return ttName;
		}
		if (name.length() > 25) {
			return name;
		} else {
			return "SQLD_" + name;
		}
	}

	public void setTTName(String name) {
		this.ttName = name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @return the uniqueness
	 */
	public boolean isUnique() {
		return uniqueness;
	}

	public ConstraintType getConstraintType() {
		return cons;
	}

	public void setConstraintType(ConstraintType cons) {
		this.cons = cons;
	}

	public List<ColumnInfo> getColumns() {
		return columns;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public IndexStatus getIndexStatus() {
		return status;
	}

	public void setIndexStatus(IndexStatus status) {
		this.status = status;
	}

	public IndexInfo(String name, String owner, String type, String uniqueness) {
		this.name = name;
		this.owner = owner;
		this.type = type;
		// Only the text "UNIQUE", in any case, sets uniqueness; other text such as "NONUNIQUE"
		// leaves it false. A null argument throws NullPointerException.
		if (uniqueness.equalsIgnoreCase("UNIQUE")) {
			this.uniqueness = true;
		} else {
			this.uniqueness = false;
		}
		this.columns = new LinkedList<ColumnInfo>();
		this.cons = ConstraintType.NONE;
		this.statusMsg = "";
		this.status = IndexStatus.NOT_CREATED;
	}

	/**
	 * Inner class, so each instance needs an enclosing IndexInfo; expression starts empty until
	 * setExpression is called.
	 */
	public class ColumnInfo {
		String name;
		String order;
		String expression;
		int position;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return the order
		 */
		public String getOrder() {
			return order;
		}

		/**
		 * @return the expression
		 */
		public String getExpression() {
			return expression;
		}

		/**
		 * @param expression
		 *            the expression to set
		 */
		public void setExpression(String expression) {
			this.expression = expression;
		}

		/**
		 * @return the position
		 */
		public int getPosition() {
			return position;
		}

		public ColumnInfo(String name, String order, int position) {
			this.name = name;
			this.order = order;
			this.position = position;
			this.expression = "";
		}
	}

	/**
	 * Declaration order fixes the ordinals that Constraint.compareTo uses to group constraints by
	 * type.
	 */
	public enum ConstraintType {
		NONE, PRIMARY, UNIQUE, FOREIGN
	};

	public enum IndexStatus {
		CREATED, NOT_CREATED, ERROR_NOT_CREATED
	}
}
