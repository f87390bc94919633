/*
 * A logical table node whose table name, source type and SQL query are derived from its
 * rr:tableName and rr:sqlQuery child edges. Localized labels are used as fallbacks when a child is
 * absent. Adding an rr:tableName edge also copies its value into the fields, and compile turns the
 * derived table name into the node's display description.
 */
package oracle.dbtools.rdfgraph.r2rml.language;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

public class LogicalTableNode extends R2RMLNode {
	
	public static final String BASE_LABEL = R2RMLArb.getString("LOGICAL_TABLE");

	String tableName="";
	String sourceType="";
	String SQLQuery="";
	
	public void setTableName(String name) {
		tableName = name;
	}
	
	/**
	 * Precedence is the rr:tableName child's value, then the localized SQL label when only a query
	 * is present, then the localized NA label.
	 */
	public String getTableName() {
                if(getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#tableName>")!=null) {
                  return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#tableName>").getValue();
                } else if(getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")!=null) {
                  return R2RMLArb.getString("SQL");
                } else {
                  return R2RMLArb.getString("NA");
                }              
	}
	
	public void setSourceType(String type) {
		sourceType = type;
	}
	
	/**
	 * Uses the same precedence as getTableName, so a node that has both children reports TABLE.
	 */
	public String getSourceType() {
                if(getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#tableName>")!=null) {
                  return RdfgraphArb.getString("TABLE");
                }
		if(getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")!=null) {
                  return RdfgraphArb.getString("QUERY");
                }
                return R2RMLArb.getString("NA");
	}
	
	public String getSQLQuery() {
            if(getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")!=null) {
                return getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>").getValue();
            } else {
              return R2RMLArb.getString("NA");
            }	
	}
	
	public LogicalTableNode(){
	}
	
	public LogicalTableNode(String value) {
		super(value, "<http://www.w3.org/ns/r2rml#LogicalTable>");
	}
  
  @Override
  public void addChildEdge(String predicate, R2RMLNode node) {
    // The value is copied into the fields before the edge is stored; edges with any other
    // predicate pass straight through to the superclass.
    if (predicate.equals("<http://www.w3.org/ns/r2rml#tableName>")) {
      tableName = node.getValue();
      setSourceType(RdfgraphArb.getString("TABLE"));
    }
    super.addChildEdge(predicate, node);
  }
	
	/**
	 * Example: a table name of "HR"."EMP" becomes HR.EMP; the first pattern matches a literal
	 * double quote and the second matches a single backslash.
	 */
	public void compile() {
		description = getTableName();
                // Strip double quotes and backslashes from the displayed name
                description=description.replaceAll("\\\"","");
                description=description.replaceAll("\\\\","");
	}
		
  public String toString() {
    return BASE_LABEL;
  }
  
  
}
