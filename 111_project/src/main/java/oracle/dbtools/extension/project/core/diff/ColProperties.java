/*
 * Reduces one column-definition parse node to its name, datatype node and constraint node, and
 * compares two such reductions case-insensitively, field by field. A definition with a datatype
 * child takes its name from its first token and its constraint from the first inline_constraint
 * child. Without one, the name is the second token and the constraint is the last child. reduce
 * reparses the definition text with a shared parser and strips it with a compiled arbori program.
 */
package oracle.dbtools.extension.project.core.diff;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.ScriptException;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Reduction of sql and plsql parse tree to column definitions:
 * name, datatype and constraint of a column definition
 */
public class ColProperties {
	Parsed target;
	ParseNode definition;

	String name;
	ParseNode type;
	ParseNode constraint;

	String getType() {
		return type.content(target.getSrc()).toUpperCase();
	}

	public ColProperties(Parsed target, ParseNode def) {
		this.target = target;
		this.definition = def;

		for (ParseNode t : def.children()) {
			if (t.contains("datatype")) {
				type = t;
				break;
			}
		}
		if (type != null) {
			name = target.getSrc().get(def.from).content;
			for (ParseNode t : def.children()) {
				if (t.contains("inline_constraint")) {
					constraint = t;
					break;
				}
			}
		} else {
			// With no datatype child, the name is read one token later than in the branch above.
			name = target.getSrc().get(def.from + 1).content;
			// Each pass overwrites constraint, so the last child wins.
			for (ParseNode tmp : def.children()) {
				// TODO  need second level parsing to account for inline_ref_constraint
				constraint = tmp;
			}
		}
	}

	public static boolean sameName(ColProperties c1, ColProperties c2) {
		return c1.name.equalsIgnoreCase(c2.name);
	}

	public static boolean sameType(ColProperties c1, ColProperties c2) {
		// Two missing types count as equal; one missing type does not.
		if (c1.type == null) {
			return c2.type == null;
		} else if (c2.type == null) {
			return false;
		}
		return c1.getType().equalsIgnoreCase(c2.getType());
	}

	public static boolean sameConstraint(ColProperties c1, ColProperties c2) {
		if (c1.constraint == null) {
			return c2.constraint == null;
		} else if (c2.constraint == null) {
			return false;
		}
		return c1.constraint.content(c1.target.getSrc()).equalsIgnoreCase(c2.constraint.content(c2.target.getSrc()));
	}

	/**
	 * Reduce returns the definition text with precheck_state nodes removed.
	 * If specified comparand has the same constraint, the constraint is removed instead
	 * @param cmp ColProperties to compare constraint with, may be null
	 * @return reduced as indicated
	 */
	public String reduce(ColProperties cmp) {
		Parsed t1 = new Parsed(target.content(definition), getEarley(), "col_properties");
		final Substitutions replace = new Substitutions(t1);
		try {
			// eval calls delete for every tuple matched by the compiled delete rule, blanking each
			// matched precheck_state node.
			program.eval(t1, new Object() {
				public void delete(Parsed target, Map<String, ParseNode> tuple) {
					ParseNode node = tuple.get("node");
					replace.replace(node, "");
				}
			});
		} catch (ScriptException e) {
		}
		Substitutions ret = replace;
		// The fresh Substitutions drops the precheck_state removals, so only the matching
		// constraint is cut.
		if (cmp != null && constraint != null && sameConstraint(this, cmp)) {
			ret = new Substitutions(t1);
			// t1 holds only the definition text, so offsets are relative to it: a definition at 40
			// with a constraint spanning 52..60 blanks 12..20.
			int offset = target.getSrc().get(definition.from).begin;
			int begin = target.getSrc().get(constraint.from).begin - offset;
			int end = target.getSrc().get(constraint.to - 1).end - offset;
			ret.replace(begin, end, "");
		}
		return ret.transformInput();
	}

	private static SqlEarley earley = null;

	private static SqlEarley getEarley() {
		if (earley != null) {
			return earley;
		}
		earley = new SqlEarley() {
		};
		TreeSet<String> syms = new TreeSet<String>();
		earley.nullifySymbol2Recognize();
		earley.addSymbol2Recognize("col_properties");
		return earley;
	}

	/**
	 * Calling getEarley here sets earley before the static block compiles the program.
	 */
	private static Program program = new Program(getEarley());

	static {
		String prg = "delete: [node) precheck_state \n->";
		try {
			program.compile(prg);
		} catch (Exception e) {
		}
	}
}
