/*
 * Collects the parts of one parsed CREATE TABLE that TableDiff compares. The constructor runs the
 * Arbori program read from the resource tableDiff.arbori over the parse. It passes an object whose
 * callbacks each take a tuple of named nodes and fill one field: table name, column definitions,
 * key columns, key state, named constraints or extra alter statements. The fields are filled
 * during construction and read directly by code in the package.
 */
package oracle.dbtools.extension.project.diff;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.arbori.util.DbObjNames;
import oracle.arbori.util.IO;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;

public class TableInfo {
	Parsed target;
	String tableName;
	/**
	 * Key column names as text, in the order received; TableDiff compares this list in order.
	 */
	List<String> pkColumns = new LinkedList<String>();
	/**
	 * Source text of the key's state node; it stays empty when nothing is matched.
	 */
	String pkState = "";
	List<ParseNode> columnDefinitions = new LinkedList<ParseNode>();
	List<ParseNode> inlineNamedConstraints = new LinkedList<ParseNode>();
	List<ParseNode> outOfLineNamedConstraints = new LinkedList<ParseNode>();
	List<ParseNode> extraAlters = new LinkedList<ParseNode>();

	public TableInfo(Parsed parsed) throws Exception {
		this.target = parsed;
		String prg = IO.readFile(TableInfo.class, "tableDiff.arbori");
		Program program = new SqlProgram(prg);
		program.eval(target, new Object() {
			public void columns(Parsed target, Map<String, ParseNode> tuple) {
				ParseNode def = tuple.get("def");
				columnDefinitions.add(def);
			}

			public void table(Parsed target, Map<String, ParseNode> tuple) {
				// The name may carry a schema prefix, which owner() and the SYS check in TableDiff
				// read.
				tableName = target.content(tuple.get("from"), tuple.get("to"));
			}
			public void notInlinedPkColumns(Parsed target, Map<String, ParseNode> tuple) {
				pkColumns.add(target.content(tuple.get("id")));
			}

			public void inlineNamedConstraints(Parsed target, Map<String, ParseNode> tuple) {
				ParseNode constraint = tuple.get("constraint");
				inlineNamedConstraints.add(constraint);
			}

			public void outOfLineNamedConstraints(Parsed target, Map<String, ParseNode> tuple) {
				ParseNode constraint = tuple.get("constraint");
				outOfLineNamedConstraints.add(constraint);
			}

			public void pkState(Parsed target, Map<String, ParseNode> tuple) {
				pkState = target.content(tuple.get("node"));
			}

			public void extraAlters(Parsed target, Map<String, ParseNode> tuple) {
				extraAlters.add(tuple.get("stmt"));
			}

		});	
	}
	
	enum ConstraintType { PK, UK, FK }
	
	/**
	 * Rewrites an inline named constraint as an out-of-line one by inserting the column it was
	 * declared on. The first keyword found sets the type: references gives FK, otherwise unique
	 * gives UK, otherwise primary key gives PK. Text with none of these is returned unchanged. The
	 * increments make pos-1 the last keyword token for UK and PK, so "(col)" goes after it. For
	 * FK, pos-1 is the token before references, where "foreign key (col)" goes.
	 */
	public static String inline2outofline(String inlineConstraint, Collection<String> columns) {
		List<LexerToken> src = Lexer.parse(inlineConstraint);
		
		ConstraintType type = ConstraintType.FK;
		int pos = LexerToken.indexOf(src, "references");
		if (pos < 0) {
				type = ConstraintType.UK;
				pos = LexerToken.indexOf(src, "unique");
				if (pos < 0) {
					type = ConstraintType.PK;
					pos = LexerToken.indexOf(src, "primary", "key");
					if (pos < 0) 
						return inlineConstraint; // no constraint
					pos++;
				}
				pos++;
		}	
		// The second token is taken as the constraint name, as in constraint fk1 references t(id).
		// If the column c holds constraint fk1, the result is constraint fk1, then foreign key (c)
		// on its own line, then references t(id).
		String conName = src.get(1).content;
		for (String col : columns) {
			List<LexerToken> src1 = Lexer.parse(col);
			if (LexerToken.contains(src1, "constraint", conName)) {
				String colName = src1.get(0).content;
				String insert = "(" + colName +")";
				if (type == ConstraintType.FK)
					insert = "\n    foreign key (" + colName +")\n";
				return inlineConstraint.substring(0, src.get(pos-1).end) + 
						insert +
						inlineConstraint.substring(src.get(pos-1).end);
			}
		}
		// Thrown when no column definition carries the constraint name, whatever the constraint
		// type.
		throw new AssertionError("no fk in columns");
	}
	
	/**
	 * Returns the part of tableName before the first dot, passed through
	 * DbObjNames.handleMixedCase, or null when the name has no dot.
	 */
	public String owner() {
		int pos = tableName.indexOf('.');
		if (pos < 0) return null;
		String schema = tableName.substring(0,pos);
		return DbObjNames.handleMixedCase(schema);
	}
	

}
