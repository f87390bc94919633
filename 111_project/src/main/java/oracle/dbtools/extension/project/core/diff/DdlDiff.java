package oracle.dbtools.extension.project.core.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.plsql.ParsedSql;

/**
 * Builds ALTER/DROP/CREATE statements that turn the first DDL into the second, for tables or,
 * failing that, indexes.
 */
public class DdlDiff
{
  ParsedSql parsed1 = null, parsed2 = null;
  TableInfo ti1 = null, ti2 = null;
  IndexInfo ii1 = null, ii2 = null;
  static final String separator = ",\n";

  public DdlDiff(String input1, String input2) throws Exception
  {
    parsed1 = new ParsedSql(input1);
    parsed2 = new ParsedSql(input2);
    ti1 = new TableInfo(parsed1);
    ti2 = new TableInfo(parsed2);
    // Index parsing is tried only when neither input parsed as a table.
    if(ti1.tableName==null && ti2.tableName==null) {
      // try to parse as index
      ii1 = new IndexInfo(parsed1);
      ii2 = new IndexInfo(parsed2);
    }
  }

  /**
   * Statement order matters: columns change before primary key and constraint changes, and
   * modified constraints are dropped before being added again.
   */
  public String alters()
  {
    String ret = "";
    String alter = "alter table "+ti1.tableName+"\n";

    // build (rename) pairs between inline constraint names
    ParseDiff inlineConstraintDiffs = new ParseDiff(ti1.inlineNamedConstraints, parsed1, ti2.inlineNamedConstraints, parsed2) {
        public int nameIndex() {return 1;} // it's the second token of the constraint definition
      };

    // build modify, add, drop and rename pairs between column names
    ParseDiff colDiffs = new ParseDiff(ti1.columnDefinitions, parsed1, ti2.columnDefinitions, parsed2) {
        public int nameIndex()  {return 0;} // it's the first token of the column definition
      };

    // don't modify the fooCol modify "fooCol" not null if you are going to rename
    // remove 'modify' from the table and adjust the constraint name with the alter below
    // if not doing rename we can combine the not null '(' fooCol' not null') with the modify column
    List<String> included = new LinkedList<>();
    // Columns whose modify text contains a renamed inline constraint are left out of the modify,
    // since the constraint rename below covers that change.
    for (String constr : inlineConstraintDiffs.rename.keySet()) {
      String conDef = inlineConstraintDiffs.rename.get(constr);
      for (String col: colDiffs.modify.keySet()) {
        String colDef= colDiffs.modify.get(col);
        if (colDef.contains(conDef)) {
          included.add(col);
        }
      }
    }
    for (String col: included) {
      colDiffs.modify.remove(col);
    }

    if ( colDiffs.delete.size()>0 )
      ret += alter + " drop " + parenList(colDiffs.delete) + ";\n";

    if ( colDiffs.add.size()>0 )
      ret += alter + " add " + parenList(colDiffs.add) + ";\n";

    if ( colDiffs.modify.size()>0 )
      ret += alter + " modify " + parenList(colDiffs.modify) + ";\n";

    for ( String name : colDiffs.rename.keySet() )
      ret += alter + " rename column " + name + " to " + colDiffs.rename.get(name) + ";\n";

    // Any change to primary key columns or state drops the old key with cascade and adds the new
    // one, not an in-place alter.
    if ( !ti2.pkColumns.equals(ti1.pkColumns) || !ti2.pkState.equals(ti1.pkState)) {
      // drop and add primary key as needed
      if (ti1.pkColumns.size() > 0)
        ret += alter + " drop primary key cascade;\n";
      if (ti2.pkColumns.size() > 0)
        ret += alter + " add primary key " + parenList(ti2.pkColumns) + ti2.pkState + ";\n";
    }


    // build modify, add, drop and rename pairs between constraint names
    // from inlines:  [fooConst]primary key([col]fooCol), [fooUnique]unique(barCol)
    // compare to:    [fooUnique2]unique(barCol), [barConst]primary key([col]barCol)
    // so that
    //    rename: fooUnique to fooUnique2,
    //    add:    barConstraint primary key([col]barCol)
    //    drop:   barConstraint
    //    modify: fooConst - changes from (fooCol) to (barCol)
    ParseDiff outOfLineConstraintDiffs = new ParseDiff(ti1.outOfLineNamedConstraints, parsed1, ti2.outOfLineNamedConstraints, parsed2) {
        public int nameIndex() {return 1;} // it's the second token of the constraint definition
      };

    for ( String name : outOfLineConstraintDiffs.rename.keySet() )
      ret += alter + " rename constraint " + name + " to " + outOfLineConstraintDiffs.rename.get(name) + ";\n";

    for ( String name : outOfLineConstraintDiffs.delete )
      ret += alter + " drop constraint " + name + ";\n";

    // you drop, then modify later in the add
    for ( String name : outOfLineConstraintDiffs.modify.keySet() ) {
      ret += alter + " drop constraint " + name + ";\n";
    }

    // process adds for both adds and modifies
    for ( String name : outOfLineConstraintDiffs.add.keySet() )
      ret += alter + " add " + outOfLineConstraintDiffs.add.get(name) + ";\n";

    for ( String name : outOfLineConstraintDiffs.modify.keySet() )
      ret += alter + " add " + outOfLineConstraintDiffs.modify.get(name) + ";\n";

    for ( String name : inlineConstraintDiffs.rename.keySet() )
      ret += alter + " rename constraint " + name + " to " + inlineConstraintDiffs.rename.get(name) + ";\n";

    // The old index is dropped by name and the new one is recreated from its full parsed
    // definition.
    String def1 = ii1!=null && ii1.names.size()>0 ? ii1.target.content(ii1.names.get(0).parent()) : null;
    String def2 = ii2!=null && ii2.names.size()>0 ? ii2.target.content(ii2.names.get(0).parent()) : null;
    if (def1!=null && !def1.equals(def2)) {
      ret += "drop index "+ii1.target.content(ii1.names.get(0))+";\n";
    }

    if (def2!=null && !def2.equals(def1)) {
      ret += def2+";\n";
    }

    return ret;
  }

  // assumes each column is on a line
  private static String parenList(Collection<String> list)
  {
    // Callers only pass non-empty lists; on an empty one the substring end is negative and this
    // throws.
    String ret = "(";
    for ( String col : list )
      ret += col + separator;
    // Removes the trailing separator, so ["a","b"] becomes "(a,\nb)".
    return ret.substring(0,ret.length()-separator.length()) + ")";
  }

  private static String parenList(Map<String,String> definitions)
  {
    String ret = "(";
    for ( String col : definitions.keySet() )
      ret += definitions.get(col) + separator;
    return ret.substring(0,ret.length()-separator.length()) + ")";
  }
}
