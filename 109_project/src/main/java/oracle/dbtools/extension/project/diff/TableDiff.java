/*
 * Generates the ALTER TABLE statements that turn the table parsed in parsed1 into the one in
 * parsed2. TableInfo supplies, for each side, the column definitions, inline and out-of-line named
 * constraints, primary key columns and state, and extra alter clauses, and ParseDiff pairs the
 * columns and the constraints. Statements come in a fixed order: column drops, adds, modifies and
 * renames come first. Then come dropping an unnamed primary key and the out-of-line constraint
 * renames, drops and re-adds, with the new primary key placed among them. Inline constraint
 * renames and the extra clauses come last.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

public class TableDiff extends ObjectDiff{
  TableInfo ta1 = null;
  TableInfo ta2 = null;
	public TableDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
		super(parsed1, parsed2);
		ta1 =new TableInfo(parsed1);
		ta2 = new TableInfo(parsed2);
	}
  static final String separator=",\n";

  @Override
	public String alters() {
	  String ret="";
	  
	  String alter="alter table "+ta1.tableName+"\n";
	  
	  // nameIndex is the token offset of the name in a definition: the second token for
	  // constraints and the first for columns.
	  ParseDiff inlineConstraintDiffs=new ParseDiff(ta1.inlineNamedConstraints, parsed1, ta2.inlineNamedConstraints, parsed2) {
      public int nameIndex() { return 1; }
	  };
    ParseDiff colDiffs=new ParseDiff(ta1.columnDefinitions, parsed1, ta2.columnDefinitions, parsed2) {
      public int nameIndex() { return 0; }
    };
    
    // A modified column whose new text contains the new name of a renamed inline constraint is
    // left out of the modify clause, and the rename constraint statements at the end carry that
    // change.
    List<String> included=new LinkedList<>();
    for(String constr: inlineConstraintDiffs.rename.keySet()) {
      String conDef=inlineConstraintDiffs.rename.get(constr);
      for(String col: colDiffs.modify.keySet()) {
        String colDef=colDiffs.modify.get(col);
        if(colDef.contains(conDef))
          included.add(col);
      }
    }
    for(String col: included) {
      colDiffs.modify.remove(col);
    }
    
    if(colDiffs.delete.size()>0)
      ret += alter+" drop "+parenList(colDiffs.delete)+";\n";
    if(colDiffs.add.size()>0)
      ret += alter+" add "+parenList(colDiffs.add)+";\n";
    if(colDiffs.modify.size()>0)
      ret += alter+" modify "+parenList(colDiffs.modify)+";\n";
    for(String name: colDiffs.rename.keySet())
      ret += alter+" rename column "+name+" to "+colDiffs.rename.get(name)+";\n";
    
	  String pkAdd="";
	  // Any change in the primary key columns or in its state drops the old unnamed key and builds
	  // the new one.
	  if(!ta2.pkColumns.equals(ta1.pkColumns) || !ta2.pkState.equals(ta1.pkState)) {
	    if(ta1.pkColumns.size()>0) {
	      // does the ta1 primary key have a name (which it will if it is out-of-line, otherwise it won't and we can drop it)
	      boolean hasOutOfLinePk=false;
	      for(ParseNode n: ta1.outOfLineNamedConstraints)
          for(ParseNode d: n.descendants())
            if(d.contains("'PRIMARY'"))
              hasOutOfLinePk=true;
        if(!hasOutOfLinePk)
          ret += alter+" drop primary key cascade;\n";
	    }
      if(ta2.pkColumns.size()>0) {
        // does the ta2 primary key have a name (which it will if it is out-of-line, otherwise it won't and we can add it)
        boolean hasOutOfLinePk=false;
        for(ParseNode n: ta2.outOfLineNamedConstraints)
          for(ParseNode d: n.descendants())
            if(d.contains("'PRIMARY'"))
              hasOutOfLinePk= true;

        // The add is held in pkAdd and emitted after the out-of-line constraint renames and drops
        // and before the constraint adds.
        if(!hasOutOfLinePk) 
          pkAdd = alter+" add primary key "+parenList(ta2.pkColumns)+ta2.pkState+";\n";
      }
	  }
    
    ParseDiff outOfLineConstraintDiffs=new ParseDiff(ta1.outOfLineNamedConstraints, parsed1, ta2.outOfLineNamedConstraints, parsed2) {
      public int nameIndex() { return 1; }
    };
    
    for(String name: outOfLineConstraintDiffs.rename.keySet())
      ret += alter+" rename constraint "+name+" to "+outOfLineConstraintDiffs.rename.get(name)+";\n";
	  for(String name: outOfLineConstraintDiffs.delete)
	    ret += alter+" drop constraint "+name+";\n";
	  // A changed out-of-line constraint is dropped here and added again with its new text further
	  // down.
	  for(String name: outOfLineConstraintDiffs.modify.keySet())
	    ret += alter+" drop constraint "+name+";\n";
	  ret += pkAdd;
	  for(String name: outOfLineConstraintDiffs.add.keySet())
	    ret += alter+" add "+outOfLineConstraintDiffs.add.get(name)+";\n";
    for(String name: outOfLineConstraintDiffs.modify.keySet())
      ret += alter+" add "+outOfLineConstraintDiffs.modify.get(name)+";\n";

    for(String name: inlineConstraintDiffs.rename.keySet())
      ret += alter+" rename constraint "+name+" to "+inlineConstraintDiffs.rename.get(name)+";\n";

    ret += newAlters();
	  
		return ret;
	}
  /**
   * Appends each clause that newClauses returns for the two extraAlters lists, ended by a
   * semicolon; the result starts and ends with a newline even when there are no clauses.
   */
  String newAlters() {
	  String ret="\n";
	  List<String> tmp=newClauses(ta1.extraAlters, ta2.extraAlters);
	  for(String c: tmp)
	    ret += c+";\n";
	  return ret+"\n";
	}

  /**
   * Joins the entries with a comma and newline and then cuts the last separator, so A and B give
   * "(A," followed by "B)" on the next line; callers pass only non-empty collections.
   */
  private static String parenList(Collection<String> list) {
    String ret="(";
    for(String col: list)
      ret += col+separator;
    return ret.substring(0, ret.length()-separator.length())+")";
  }

  /**
   * Joins the definitions held as values, not the names used as keys.
   */
  private static String parenList(Map<String, String> definitions) {
    String ret="(";
    for(String col: definitions.keySet())
      ret += definitions.get(col)+separator;
    return ret.substring(0, ret.length()-separator.length())+")";
  }
}
