/*
 * Builds a script of ALTER TABLE and UPDATE statements that turns the table in the first parsed
 * CREATE TABLE into the table in the second. The constructor builds a TableInfo for each side.
 * alters() then compares column definitions, the primary key and the out-of-line named constraints
 * through ParseDiff, and appends the new extra alter statements. The output order is column
 * changes, primary key drop, constraint changes, primary key add, then extra alters, and the whole
 * text goes through a lower-casing formatter.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.app.Format;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;

public class TableDiff extends ObjectDiff {
	TableInfo ta1 = null;
	TableInfo ta2 = null;

	public TableDiff(ParsedSql parsed1, ParsedSql parsed2) throws Exception {
		super(parsed1, parsed2);
		// Keywords and identifiers both come out in lower case when alters() formats the finished
		// script.
		format.options.put("kwCase", Format.Case.lower);
		format.options.put("idCase", Format.Case.lower);
		ta1 = new TableInfo(parsed1);
		ta2 = new TableInfo(parsed2);
	}
	private Format format = new Format();

	public String alters() {
		String ret = "";
		String alter = "alter table " + ta1.tableName + "\n";
		String update = "update " + ta1.tableName + "\n";
		new ParseDiff(ta1.inlineNamedConstraints, parsed1, ta2.inlineNamedConstraints, parsed2) {
			public int nameIndex() { return 1; }
		};
		// nameIndex tells ParseDiff which child identifies an item: 0 for column definitions and 1
		// for named constraints.
		ParseDiff colDiffs = new ParseDiff(ta1.columnDefinitions, parsed1, ta2.columnDefinitions, parsed2) {
			public int nameIndex() { return 0; }
		};
		List<ParseNode> toDrop = new LinkedList<ParseNode>();
		for (ColDiff cd : colDiffs.diffs()) {
			for (String mod : cd.modifications()) {
				// A modification that begins with set becomes an UPDATE, a drop on a SYS-qualified
				// table becomes the nulling steps, and any other becomes an ALTER TABLE clause.
				if (mod.startsWith("set")) ret += update + mod + ";\n";
				else if (mod.startsWith("drop") && ta1.tableName.toUpperCase().startsWith("SYS.")) {
					// on SYS tables the column is nulled out instead of dropped
					if (!isNullable(cd.col1)) ret += alter + " modify " + cd.col1.getName() + " null;\n";
					// The ALTER to nullable is emitted only when isNullable finds NOT NULL, but
					// the UPDATE that clears the column is emitted in both cases.
					ret += update + " set " + cd.col1.getName() + "=null;\n" ;
				}
				else ret +=  alter + mod + ";\n";
			}
		}

		// Column lists are compared in order and the state text exactly, so reordering the key
		// columns alone still produces a drop and an add.
		// The new key is added after the old constraints are dropped.
		String pkAdd = "";
		if (!ta2.pkColumns.equals(ta1.pkColumns) || !ta2.pkState.equals(ta1.pkState)) {
			boolean hasOutOfLinePk;
			// A key declared as a named out-of-line constraint is left to the constraint diff
			// below, so only other keys get DROP PRIMARY KEY CASCADE.
			if (ta1.pkColumns.size() > 0) {
				hasOutOfLinePk = false;
				for (ParseNode n : ta1.outOfLineNamedConstraints)
					for (ParseNode d : n.descendants())
						if (d.contains("'PRIMARY'"))
							hasOutOfLinePk = true;
				if (!hasOutOfLinePk)
					ret += alter + " drop primary key cascade;\n";
			}
			// The add is held in pkAdd and appended after the constraint alters. For example, old
			// key (ID) and new key (ID, VER) give a drop, then add primary key (ID,\nVER).
			if (ta2.pkColumns.size() > 0) {
				hasOutOfLinePk = false;
				for (ParseNode n : ta2.outOfLineNamedConstraints)
					for (ParseNode d : n.descendants())
						if (d.contains("'PRIMARY'"))
							hasOutOfLinePk = true;
				if (!hasOutOfLinePk)
					pkAdd = alter + " add primary key " + parenList(ta2.pkColumns) + ta2.pkState + ";\n";
			}
		}

		ParseDiff outOfLineConstraintDiffs = new ParseDiff(ta1.outOfLineNamedConstraints, parsed1, ta2.outOfLineNamedConstraints, parsed2) {
			@Override
			public int nameIndex() { return 1; }
		}; 
		for (ColDiff cd : outOfLineConstraintDiffs.diffs())
			for (String mod : cd.modifications())
				ret += alter + mod + "\n;";
		ret += pkAdd;

		ret += newAlters();
		
		// If formatting throws, the script is returned unformatted.
		try {
			ret = format.format(ret);
			}
		catch (Exception ignore) {}
		return ret;
	}
	
	static final String separator = ",\n";

	/**
	 * Emits each extra statement of the second source that newClauses reports against the first,
	 * as its source text followed by a semicolon.
	 */
	String newAlters() {
		String ret = "\n";
		List<ParseNode> tmp = newClauses(ta1.extraAlters, ta2.extraAlters);
		for (ParseNode n : tmp) {
			String c = ta2.target.content(n);
			ret += (c+";\n");
		}
		return ret+"\n";
	}
	
	/**
	 * Needs a non-empty list, which holds because the only call is made when pkColumns has
	 * entries. ["A","B"] gives "(A,\nB)".
	 */
	private static String parenList(Collection<String> list){
		String ret = "(";
		for (String col : list) ret += col + separator;
		return ret.substring(0,ret.length() - separator.length()) + ")";
	}
	/**
	 * The column counts as nullable unless NOT is directly followed by NULL in its inline
	 * constraint text, compared without regard to case. Text with no tokens also counts as
	 * nullable.
	 */
	private static boolean isNullable(ColProperties column) {
		List<LexerToken> tokens = Lexer.parse(column.getInlineConstraint());
		for (int i = 0; i < tokens.size()-1; i++) {
			if ("NOT".equalsIgnoreCase(tokens.get(i).content) && "NULL".equalsIgnoreCase(tokens.get(i+1).content)) {
				return false;
			}
		}
		return true;
	}
}
