/*
 * Produces SQL that moves a table from one state to another. alters compares two parsed CREATE
 * TABLE sources through TableInfo and ParseDiff. It emits column drops, renames, adds and
 * modifies, then primary-key and out-of-line constraint statements, then inline constraint renames
 * and extra alter clauses taken from the second source. The static dml path instead reads the same
 * table over two connections into Table snapshots. It emits DELETEs for rows found only in the
 * first and INSERTs for rows found only in the second. Every statement is appended to one string
 * in the order it must run.
 */
package oracle.dbtools.extension.project.diff;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.ParsedSql;

public class TableDiff extends ObjectDiff {

    TableInfo ta1 = null;
    TableInfo ta2 = null;
    /**
     * parenList appends this after every item and then cuts its length off the end.
     */
    final static String separator = ",\n";

    public TableDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
        super(parsed1, parsed2);
        ta1 = new TableInfo(parsed1);
        ta2 = new TableInfo(parsed2);
    }

    @Override
    public String alters() {
        String ret = "";
        String alter = "alter table " + ta1.tableName + "\n";
        // The anonymous ParseDiff subclasses differ only in nameIndex: 1 for constraints and 0 for
        // column definitions.
        ParseDiff inlineConstraintDiffs = new ParseDiff(ta1.inlineNamedConstraints, parsed1,
                ta2.inlineNamedConstraints, parsed2) {
            @Override
            public int nameIndex() {
                return 1;
            }
        };
        ParseDiff colDiffs = new ParseDiff(ta1.columnDefinitions, parsed1, ta2.columnDefinitions, parsed2) {
            @Override
            public int nameIndex() {
                return 0;
            }
        };
        // remove modifications for columns that contain a renamed inline constraint
        List<String> included = new LinkedList<>();
        // A modified column is dropped from modify when its definition text contains the text of a
        // renamed inline constraint; that rename is emitted near the end of alters instead.
        for (String constr : inlineConstraintDiffs.rename.keySet()) {
            String conDef = inlineConstraintDiffs.rename.get(constr);
            for (String col : colDiffs.modify.keySet()) {
                String colDef = colDiffs.modify.get(col);
                if (colDef.contains(conDef)) {
                    included.add(col);
                }
            }
        }
        for (String col : included) {
            colDiffs.modify.remove(col);
        }

        // remove modifications for columns where annotations are involved
        for (String col : new ArrayList<String>(colDiffs.modify.keySet())) {
            String colDef = colDiffs.modify.get(col);
            if (colDef.contains("annotations")) {
                colDiffs.modify.remove(col);
            }
        }

        // remove columns that cannot be modified
        if (0 < colDiffs.modify.size()) {
            List<String> notModifiable = new LinkedList<>();
            for (String before : colDiffs.modify.keySet()) {
                // In the old definition, token 0 is the column name and token 1 its data type; the
                // lookup at index 1 assumes at least two tokens.
                List<LexerToken> tokensBefore = Lexer.parse(before);
                // A LONG column is not modified: it goes into delete by name and into add with its
                // new definition, so it is dropped and added again.
                if ("long".equalsIgnoreCase(tokensBefore.get(1).content)) {
                    notModifiable.add(before);
                    colDiffs.delete.add(tokensBefore.get(0).content);
                    colDiffs.add.put(before, colDiffs.modify.get(before));
                } else if (5 <= tokensBefore.size() && "varchar2".equalsIgnoreCase(tokensBefore.get(1).content)
                        && "(".equals(tokensBefore.get(2).content) && Token.DIGITS == tokensBefore.get(3).type) {
                    String after = colDiffs.modify.get(before);
                    List<LexerToken> tokensAfter = Lexer.parse(after);
                    boolean afterHasLength = 5 <= tokensAfter.size() && "(".equals(tokensAfter.get(2).content)
                            && Token.DIGITS == tokensAfter.get(3).type;
                    int lenBefore = Integer.parseInt(tokensBefore.get(3).content);
                    // If the new definition has no explicit length, the old length is used, so no
                    // update is generated.
                    int lenAfter = afterHasLength ? Integer.parseInt(tokensAfter.get(3).content) : lenBefore;
                    if (lenBefore <= lenAfter) {
                        ;
                    } else {
                        ret += "update " + ta1.tableName + " set " + tokensBefore.get(0).content + "=substr("
                                + tokensBefore.get(0).content + ",0," + lenAfter + ");\n";
                    }
                }
            }
            // LONG columns leave modify only after the loop, because its key set is being
            // iterated.
            colDiffs.modify.keySet().removeAll(notModifiable);
        }

        if (0 < colDiffs.delete.size()) {
            String[] split = ta1.tableName.split("\\.");
            // SYS is recognised only when the name is owner-qualified; an unqualified name always
            // takes the drop branch.
            if (1 < split.length && split[0].equalsIgnoreCase("SYS")) {
                // columns owned by SYS are set to null instead of being dropped
                ret += "update " + ta1.tableName + "\nset ";
                List<String> columnUpdates = new ArrayList<String>();
                for (String col : colDiffs.delete) {
                    columnUpdates.add(col + " = null");
                }
                // With deleted columns A and B, this produces update SYS.T, a new line, set A =
                // null, a comma, a new line with an indent, B = null, and then a semicolon and a
                // slash on their own lines.
                ret += String.join(",\n    ", columnUpdates);
                ret += ";\n/\n";
            } else {
                ret += alter + " drop " + parenList(colDiffs.delete) + ";\n";
            }
        }
        for (String name : colDiffs.rename.keySet()) {
            ret += alter + " rename column " + name + " to " + colDiffs.rename.get(name) + ";\n";
        }
        if (0 < colDiffs.add.size()) {
            ret += alter + " add " + parenList(colDiffs.add) + ";\n";
        }
        if (0 < colDiffs.modify.size()) {
            ret += alter + " modify " + parenList(colDiffs.modify) + ";\n";
        }
        // Any change in pk columns or pk state replaces the primary key as a whole: drop the old
        // one, then add the new one.
        // The new key is added after the old constraints are dropped.
        String pkAdd = "";
        // The key is rebuilt if either the column collection or the trailing state text differs,
        // whichever way it differs.
        if (!ta2.pkColumns.equals(ta1.pkColumns) || !ta2.pkState.equals(ta1.pkState)) {
            if (0 < ta1.pkColumns.size()) {
                // drop only if there is a pk in table ta1
                // and it is not defined out of line
                boolean hasOutOfLinePk = false;
                // A primary key found among the out-of-line named constraints is handled by the
                // constraint diff below, so it is not dropped here as well.
                for (ParseNode n : ta1.outOfLineNamedConstraints) {
                    for (ParseNode d : n.descendants()) {
                        if (d.contains("'PRIMARY'")) {
                            hasOutOfLinePk = true;
                        }
                    }
                }
                if (!hasOutOfLinePk) {
                    ret += alter + " drop primary key cascade;\n";
                }
            }
            if (0 < ta2.pkColumns.size()) {
                // add only if the pk is not defined out of line
                boolean hasOutOfLinePk = false;
                for (ParseNode n : ta2.outOfLineNamedConstraints) {
                    for (ParseNode d : n.descendants()) {
                        if (d.contains("'PRIMARY'")) {
                            hasOutOfLinePk = true;
                        }
                    }
                }
                if (!hasOutOfLinePk) {
                    // The statement is only stored here and appended after the old out-of-line
                    // constraints are dropped.
                    pkAdd = alter + " add primary key " + parenList(ta2.pkColumns) + ta2.pkState + ";\n";
                }
            }
        }
        ParseDiff outOfLineConstraintDiffs = new ParseDiff(ta1.outOfLineNamedConstraints, parsed1,
                ta2.outOfLineNamedConstraints, parsed2) {
            @Override
            public int nameIndex() {
                return 1;
            }
        };
        // Order of the emitted constraint statements: renames, drops, drops of modified
        // constraints, the primary key, new constraints, then the modified constraints added
        // again.
        for (String name : outOfLineConstraintDiffs.rename.keySet()) {
            ret += alter + " rename constraint " + name + " to " + outOfLineConstraintDiffs.rename.get(name)
                    + ";\n";
        }
        for (String name : outOfLineConstraintDiffs.delete) {
            ret += alter + " drop constraint " + name + ";\n";
        }
        // A modified constraint is replaced: it is dropped here and added again with its new text
        // further down.
        for (String name : outOfLineConstraintDiffs.modify.keySet()) {
            ret += alter + " drop constraint " + name + ";\n";
        }
        ret += pkAdd;
        for (String name : outOfLineConstraintDiffs.add.keySet()) {
            ret += alter + " add " + outOfLineConstraintDiffs.add.get(name) + ";\n";
        }
        for (String name : outOfLineConstraintDiffs.modify.keySet()) {
            ret += alter + " add " + outOfLineConstraintDiffs.modify.get(name) + ";\n";
        }
        // Inline constraint renames come after all column and constraint changes, matching the
        // column modifications removed at the top of alters.
        for (String name : inlineConstraintDiffs.rename.keySet()) {
            ret += alter + " rename constraint " + name + " to " + inlineConstraintDiffs.rename.get(name) + ";\n";
        }
        ret += newAlters();
        return ret;
    }

    /**
     * Prints each node that newClauses returns for the two extraAlters lists, using ta2's source
     * text with a terminating semicolon, and wraps the result in blank lines. With no nodes the
     * result is just two newlines.
     */
    String newAlters() {
        String ret = "\n";
        List<ParseNode> tmp = newClauses(ta1.extraAlters, ta2.extraAlters);
        for (ParseNode n : tmp) {
            String c = ta2.target.content(n);
            ret += c + ";\n";
        }
        return ret + "\n";
    }

    /**
     * For a and b, the loop builds an opening parenthesis, a, a comma, a newline, b, a comma and a
     * newline. Trimming the last separator leaves (a, newline, b). An empty collection would make
     * the substring end negative and throw, which is why every caller checks the size first.
     */
    static private String parenList(Collection<String> list) {
        String ret = "(";
        for (String col : list) {
            ret += col + separator;
        }
        return ret.substring(0, ret.length() - separator.length()) + ")";
    }

    /**
     * Same layout as the collection version, but it lists the map's values, which are full
     * definitions, rather than its keys.
     */
    static private String parenList(Map<String, String> definitions) {
        String ret = "(";
        for (String col : definitions.keySet()) {
            ret += definitions.get(col) + separator;
        }
        return ret.substring(0, ret.length() - separator.length()) + ")";
    }

    /**
     * @param table1
     * @param table2
     * @return delete statements for rows where table1 minus table2
     */
    public static String deletions(Table table1, Table table2) {
        // Each surplus row becomes one DELETE that matches every header column, for example delete
        // from T where "A" = 1 and "B" is null. A value whose text is null is written with is,
        // because = null never matches in SQL.
        StringBuilder ret = new StringBuilder();
        List<Row> deletes = firstMinusSecond(table1, table2);
        int i = -1;
        for (Row row : deletes) {
            ++i;
            ret.append("delete from " + table1.tableName + " where ");
            for (int pos : table1.header.keySet()) {
                // Position 0 gets no leading and. Positions 5, 10 and so on also get a line break.
                if (0 < pos) {
                    ret.append(" and ");
                }
                if (0 < pos && pos % 5 == 0)
                    ret.append("\n");
                ret.append('"').append(table1.header.get(pos)).append('"');
                String value = row.value(pos);
                if ("null".equals(value)) {
                    ret.append(" is ");
                } else {
                    ret.append(" = ");
                }
                ret.append(value);
            }
            ret.append(";\n");
        }
        return ret.toString();
    }

    static Table table(String tableName, Connection db) throws SQLException {
        return new Table(tableName, db);
    }

    public static String insertions(Table table1, Table table2) throws SQLException {
        StringBuilder ret = new StringBuilder();
        // The arguments are reversed, so the rows come from table2 and are absent from table1.
        // They are inserted under table1's name using table2's column list, so the column order
        // matches the row's values.
        List<Row> inserts = firstMinusSecond(table2, table1);
        int i = -1;
        for (Row row : inserts) {
            ret.append("insert into " + table1.tableName + "(" + table2.columnList() + ") values (");
            ret.append(row.values());
            ret.append(");\n");
        }
        return ret.toString();
    }

    /**
     * @param table1
     * @param table2
     * @return rows of table1 that are not in table2
     */
    static private List<Row> firstMinusSecond(Table table1, Table table2) {
        // TreeMap lookup needs Row to be Comparable or it throws ClassCastException, and rows
        // count as equal when compareTo returns 0. Duplicates are ignored: if table1 holds row R
        // twice and table2 once, neither copy is returned.
        List<Row> ret = new LinkedList<>();
        Map<Row,Integer> cmp = new TreeMap<Row,Integer>();
        for (int i = 0; i < table2.cardinality(); i++) {
            cmp.put(table2.grid.get(i), 1);
        }
        for (Row row1 : table1.grid) {
            Integer match = cmp.get(row1);
            if (match == null) {
                ret.add(row1);
            }
        }
        return ret;
    }

    /**
     * @param tableName
     * @param db1
     * @param db2
     * @return DML (DELETEs and INSERTs) to bring the table in db1 to the content in db2
     */
    public static String dml(String tableName, Connection db1, Connection db2) throws SQLException {
        // Deletes are placed before inserts in the script.
        Table table1 = table(tableName, db1);
        Table table2 = table(tableName, db2);
        String ret = deletions(table1, table2);
        ret += insertions(table1, table2);
        return ret;
    }

}
