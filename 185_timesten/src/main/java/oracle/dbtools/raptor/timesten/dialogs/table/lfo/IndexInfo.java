/*
 * Holds one Oracle index's metadata: name, owner, type, uniqueness, linked constraint type,
 * ordered columns and creation status. The constructor sets the defaults: constraint NONE, status
 * NOT_CREATED and an empty status message. Callers fill the column list through getColumns with
 * ColumnInfo entries. getTTName derives the TimesTen name unless one was set.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.util.LinkedList;
import java.util.List;

public class IndexInfo{
	private String 						name;
	private String 						owner;
	private String 						type;
	private boolean 					uniqueness;
	private ConstraintType 				cons;
	private List<ColumnInfo> 			columns;
	private String						statusMsg;
	private IndexStatus					status;
	private String						ttName;
	
	public enum IndexStatus {
		CREATED,
		NOT_CREATED,
		ERROR_NOT_CREATED;
	}
	
	/**
	 * @return - The Oracle index name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Gets the TimesTen name of this index. Unless a name was set explicitly,
	 * index names of up to 25 characters are preceded by SQLD_ and longer
	 * names are kept unchanged.
	 * @return - The TimesTen index name
	 */
	public String getTTName(){
		if (this.ttName != null) return this.ttName;
		// For example, EMP_IDX becomes SQLD_EMP_IDX and a 25-character name becomes 30 characters,
		// while a 26-character name is returned unchanged.
		if (this.name.length() > 25) return this.name;
		return "SQLD_" + this.name;
	}
	
	public void setTTName(String name){
		this.ttName = name;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getType(){
		return type;
	}
	
	public String getOwner(){
		return owner;
	}
	
	public boolean isUnique(){
		return uniqueness;
	}
	
	public ConstraintType getConstraintType(){
		return cons;
	}
	
	public void setConstraintType(ConstraintType type){
		cons = type;
	}
	
	public List<ColumnInfo> getColumns(){
		return columns;
	}
	
	public String getStatusMsg(){
		return statusMsg;
	}
	
	public void setStatusMsg(String msg){
		this.statusMsg = msg;
	}
	
	public IndexStatus getIndexStatus(){
		return status;
	}
	
	public void setIndexStatus(IndexStatus status){
		this.status = status;
	}
	
	public IndexInfo(String name, String owner, String type, String uniqueness){
		this.name = name;
		this.owner= owner;
		this.type = type;
		// Any value other than UNIQUE, in any case, gives false, for example NONUNIQUE; a null
		// argument throws NullPointerException.
		if(uniqueness.equalsIgnoreCase("UNIQUE")){ //$NON-NLS-1$
			this.uniqueness = true;
		} else{
			this.uniqueness = false;
		}
		// getColumns returns this same mutable list, so columns added by callers are kept in
		// insertion order.
		columns = new LinkedList<ColumnInfo>();
		cons = ConstraintType.NONE;
		statusMsg = ""; //$NON-NLS-1$
		// Stays NOT_CREATED with an empty message until setIndexStatus and setStatusMsg record an
		// outcome.
		status = IndexStatus.NOT_CREATED;
	}
	
	public enum ConstraintType{
		 NONE,
		 PRIMARY,
		 UNIQUE,
		 FOREIGN
	}

	/**
	 * Non-static, so each ColumnInfo must be created through an enclosing IndexInfo instance.
	 */
	public class ColumnInfo{
		
		String name;
		String order;
		String expression;
		int position;
		
		public String getName(){
			return this.name;
		}
		
		public String getOrder(){
			return this.order;
		}
		
		public String getExpression(){
			return this.expression;
		}
		
		public void setExpression(String expr){
			this.expression = expr;
		}
		
		public int getPosition(){
			return this.position;
		}
		
		public ColumnInfo(String name, String order, int position){
			this.name = name;
			this.order = order;
			this.position = position;
			// Starts empty rather than null; setExpression replaces it.
			this.expression = ""; //$NON-NLS-1$
		}
		
	}
}
