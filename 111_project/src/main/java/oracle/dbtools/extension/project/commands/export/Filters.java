/*
 * Turns user-written export filters and schema or object selections into SQL predicate strings,
 * and splices filters into queries over dictionary views. parse splits a comma-separated condition
 * list using a lazily built extension of the SQL Earley grammar and an Arbori rule. verify checks
 * that each filter parses as a condition and that any two-part column reference names a view
 * accepted by isReferenced. apply finds the last where or from clause of a query and appends one
 * "and (...)" line for each filter whose column references fit the query's select terms and table.
 * addSchemas and addObjects return predicate lists built from escaped literals.
 */
package oracle.dbtools.extension.project.commands.export;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.arbori.util.Pair;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

public class Filters {

	/**
	 * Cached parser, null until the first getEarley call and then shared by parse and apply.
	 */
	private static SqlEarley earley = null;
	
	/**
	 * Adds a left-recursive nonterminal for a comma-separated list of conditions or identifiers,
	 * then makes it the only symbol the parser recognizes, so that Parsed can use it as the target
	 * symbol.
	 */
	private static SqlEarley getEarley() {
		if (earley != null)
			return earley;
		earley = new SqlEarley() {
		};
		Set<RuleTuple> additionalRules = new TreeSet<>();
		additionalRules.add(new RuleTuple("comma_separated_conditions", new String[] { "condition" }));
		additionalRules.add(new RuleTuple("comma_separated_conditions", new String[] { "identifier" }));
		additionalRules.add(new RuleTuple("comma_separated_conditions", new String[] { "comma_separated_conditions", "','", "condition" }));
		additionalRules.add(new RuleTuple("comma_separated_conditions", new String[] { "comma_separated_conditions", "','", "identifier" }));
		earley = earley.grammarExtension(additionalRules);
		earley.nullifySymbol2Recognize();
		earley.addSymbol2Recognize("comma_separated_conditions");
		return earley;
	}
	
	public static List<String> parse(String filterStr, String fileName) throws Exception {
		List<String> ret = new LinkedList<>();
		if (filterStr == null) {
			return ret;
		}
		// Prepend a trivial condition; it is dropped from the result again
		String dummy = "1=1";
		// The Arbori rule below only matches items preceded by a comma token, so the prefix gives
		// the first real item a preceding comma.
		filterStr = dummy + "," + filterStr;
		// "1=1," alone lexes to four tokens, so an empty filterStr stops here and returns an empty
		// list.
		if (LexerToken.parse(filterStr).size() < 5) {
			return ret;
		}
		Parsed target;
		SyntaxError error;
		try {
			// A syntax error can arrive either thrown or through getSyntaxError, and both paths
			// lead to the same exception naming fileName.
			target = new Parsed(filterStr, getEarley(), "comma_separated_conditions");
			error = target.getSyntaxError();
		} catch (SyntaxError e) {
			target = null;
			error = e;
		}
		if (error != null) {
			throw new Exception("Parsing " + fileName + ":" + error.getDetailedMessage()+"\n");
		}

		// Matches condition or identifier nodes whose parent is not a condition and whose
		// preceding token is a comma, which selects only the top-level list items and not the
		// sub-conditions inside, for example, "a=1 and b=2".
		String prg = "conditions: ([node) condition |  [node) identifier) \n" +
				"       &  ![node^) condition \n" +
				"       &  [node-1) ',' \n" +
				"->";
		Program program = new Program(getEarley());
		try {
			program.compile(prg);
		} catch (ScriptException e) {
			throw new Exception(e.getMessage());
		}
		program.eval(target, new Object() {

			@SuppressWarnings("unused")
			public void conditions (Parsed target, Map<String, ParseNode> tuple) {
				ParseNode node = tuple.get("node");

				// Cuts the text from the start of the node's first token to the end of its last
				// token, since node.to is exclusive, so the item's original spacing and case are
				// kept.
				String condition = target.getInput().substring(target.getSrc().get(node.from).begin, target.getSrc().get(node.to-1).end);
				// A bare identifier item is dropped, while a quoted one loses its quotes: "ABC"
				// (in double quotes) becomes ABC.
				if (node.contains("identifier")) {
					if (!condition.startsWith("\"")) {
						return;
					}
					condition = condition.substring(1, condition.length()-1);
				}
				// Drops the prefixed dummy, and also any item the user wrote as exactly 1=1.
				if ("1=1".equals(condition)) {
					return;
				}
				ret.add(condition);
			}

		});		
	
		return ret;
	}

	/**
	 * Keys are the filter conditions and values are only echoed in error messages. Example:
	 * all_objects.object_name = 'X' has the prefix all_objects, which normalizes to All_OBJECTS
	 * and passes.
	 */
	public static void verify(Map<String, String> filters) throws Exception {
		for (String filter : filters.keySet()) {
			if (filter.length() == 0) {
				continue;
			}
			Parsed parsedF = null;
			SyntaxError error;
			try {
				// Uses the plain shared grammar with "condition" as the target symbol, not the
				// extended parser from getEarley.
				parsedF = new Parsed(filter, SqlEarley.getInstance(), "condition");
				error = parsedF.getSyntaxError();
			} catch (SyntaxError e) {
				error = e;
			}
			if (error != null) {
				throw new Exception(
						MessageFormat.format(ExportMessages.getString("FILTER_SYNTAX_ERROR"),filter,filters.get(filter)+"\n"+error.getDetailedMessage())); //$NON-NLS-1$
			}
			// descendants prunes subquery branches, so column references inside subqueries are not
			// checked.
			for (ParseNode node : descendants(parsedF.getRoot(), "subquery")) {
				if (node.contains("column")
					&& node.from+3 == node.to) {
					String prefix = parsedF.getSrc().get(node.from).content;
					if (!isReferenced(prefix)) {
						throw new Exception(MessageFormat.format(ExportMessages.getString("FILTER_DOESNT_MATCH_ANY_VIEW"),filter, filters.get(filter))); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * The Arbori callbacks record the last where or from clause reached, the uppercased last token
	 * of each select term, and the normalized last token of the table expression. For each match
	 * the newest node replaces the older one.
	 */
	static String apply(String query, Map<String, String> filters) throws Exception {
		Parsed parsedQ = new ParsedSql(query);
		final Set<String> columns = new HashSet<String>();
		String prg = 
			    "whereOrFromClauses: [node) where_clause \n" + 
			    "        | [node) from_clause \n" + 
			    "; \n" +
			    "innerClauses: [*[))node(whereOrFromClauses) \n" + 
			    "; \n" +
			    "lastClause: [)[*)node(innerClauses) \n" + 
			    "-> \n" + 
			    "columns: [node) select_term \n" +
			    "-> \n" + 
			    "tables: [node) query_table_expression \n" + 
			    "     &  node) < [node + 4 --not (subquery) \n"+
			    "-> \n" + 
				"";
		// One-element arrays let the anonymous callback object write results back to this method.
		final ParseNode lastClause[] = new ParseNode[1];		
		final boolean isFrom[] = { false };
		final String table[] = new String[1];

		Program program = new Program(getEarley());
		try {
			program.compile(prg);
		} catch (ScriptException e) {
			throw new Exception(e.getMessage()+"\n");
		}
		program.eval(parsedQ, new Object() {
			
			@SuppressWarnings("unused")
			public void lastClause (Parsed target, Map<String, ParseNode> tuple) {
				ParseNode node = tuple.get("node");
				if (node.contains("from_clause")) {
					isFrom[0] = true;
				}
				lastClause[0] = node;
			}
			@SuppressWarnings("unused")
			public void columns (Parsed target, Map<String, ParseNode> tuple) {
				ParseNode node = tuple.get("node");
				String content = parsedQ.getSrc().get(node.to - 1).content.toUpperCase();
				columns.add(content);
			}
			@SuppressWarnings("unused")
			public void tables (Parsed target, Map<String, ParseNode> tuple) {
				ParseNode node = tuple.get("node");
				table[0] = normalizeViewName(parsedQ.getSrc().get(node.to - 1).content);
			}
			
		});
		StringBuilder condition = new StringBuilder();
		// A from clause as insertion point means no where clause exists yet, so "where 1=1" opens
		// one and every filter line can begin with "and".
		if (isFrom[0]) {
			condition.append("    where 1=1\n");
		}
		condition.append("--- filters ---\n");
		Loop: for (String filter : filters.keySet()) {
			if (filter.length() == 0) {
				continue;
			}
			Parsed parsedF = new Parsed(filter, SqlEarley.getInstance(), "condition");
			for (ParseNode node : descendants(parsedF.getRoot(), "subquery")) {
				// An unqualified column that the query does not select skips the filter. A
				// three-token reference (view.column) skips it when the view differs from the
				// query's table, and fails when the view matches but the column is not selected.
				// Example: querying all_objects with OBJECT_NAME selected, all_tab_privs.grantee =
				// 'A' is skipped and all_objects.object_name = 'X' is kept.
				if (node.contains("column")) {
					if (node.contains("identifier")
							&& !node.contains("table")) {
						if (!columns.contains(node.content(parsedF.getSrc()).toUpperCase())) {
							continue Loop;
						}
					} else if (node.from+3 == node.to) {
						String prefix = normalizeViewName(parsedF.getSrc().get(node.from).content);
						if (!prefix.equals(table[0])) {
							continue Loop;
						}
						String suffix = parsedF.getSrc().get(node.to - 1).content.toUpperCase();
						if (!columns.contains(suffix)) {
							throw new Exception(MessageFormat.format(ExportMessages.getString("FILTER_DOESNT_MATCH_ANY_COLUMN"),filter, filters.get(filter)) + "\n"+query);						 //$NON-NLS-1$
						}
					}
				}
			}
			// The map value follows a "--" comment marker, so it cannot change the SQL, and the
			// newline ends the comment.
			condition.append("    and ("+filter+") --<-- "+filters.get(filter)+"\n");
		}

		int pos = lastClause[0].to-1;
		// The filter block is inserted right after the end of the last token of the chosen clause,
		// before any text that follows it.
		int offset = parsedQ.getSrc().get(pos).end;
		query = query.substring(0, offset)
				+ " "
				+ condition
				+ query.substring(offset);
		// Parses the spliced query again so that an invalid insertion is thrown as a SyntaxError
		// and not returned.
		Parsed target = new ParsedSql(query); // revalidate sql
		SyntaxError error = target.getSyntaxError();
		if (error != null) {
			throw error;
		}
		return query;
	}
	
	/**
	 * Collects nodes in preorder. Any node whose payload includes the given symbol, the root
	 * included, is left out together with its whole subtree.
	 */
	private static List<ParseNode> descendants(ParseNode root, String excludeBranchWPayload) {
		List<ParseNode> ret = new ArrayList<>();
		if (root.contains(excludeBranchWPayload)) {
			return ret;
		}
		ret.add(root);
		for (ParseNode n : root.children()) {
			ret.addAll(descendants(n,excludeBranchWPayload));
		}

		return ret;
	}

	/**
	 * Uppercases the name and replaces its first four characters with "All_": dba_objects and
	 * all_objects both become All_OBJECTS. Names shorter than four characters are only uppercased.
	 */
	private static String normalizeViewName(String view) {
		String ret = view.toUpperCase();
		String prefix = "All_";
		if (ret.length() < prefix.length()) {
			return ret;
		}
		return prefix + ret.substring(prefix.length());
	}

	static boolean isReferenced(String view) {

		// Checked before normalizing, because normalizing would turn this name into
		// "All__APPLICATIONS".
		if ("APEX_APPLICATIONS".equalsIgnoreCase(view)) {
			return true;
		}

		view = normalizeViewName(view);

		if ("All_OBJECTS".equals(view)) {
			return true;
		}
		if ("All_TAB_PRIVS".equals(view)) {
			return true;
		}
		if ("All_TAB_COMMENTS".equals(view)) {
			return true;
		}
		if ("All_COL_COMMENTS".equals(view)) {
			return true;
		}
		if ("All_MVIEW_LOGS".equals(view)) {
			return true;
		}
		if ("All_DEPENDENCIES".equals(view)) {
			return true;
		}
		if ("All_CONSTRAINTS".equals(view)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns nothing for an empty collection. Otherwise it returns an owner predicate and a
	 * grantee-or-grantor predicate over the same uppercased, escaped list: ["hr"] gives owner in
	 * ('HR').
	 */
	static List<String> addSchemas(Collection<String> sChemas) {
		List<String> schemas = new LinkedList<>();
		for (String sChema : sChemas) {
			schemas.add(escapeLiteral(sChema.toUpperCase()));
		}
		List<String> ret = new LinkedList<>();
		if (schemas.size() == 0) {
			return ret;
		}
		StringBuilder sb = new StringBuilder("owner in (");
		for (int i = 0; i < schemas.size(); i++) {
			if (0 < i) {
				sb.append(",");
			}
			sb.append("'" + schemas.get(i) + "'");
		}
		sb.append(")");
		ret.add(sb.toString());

		sb = new StringBuilder("(all_tab_privs.grantee in (");
		for (int i = 0; i < schemas.size(); i++) {
			if (0 < i) {
				sb.append(",");
			}
			sb.append("'" + schemas.get(i) + "'");
		}
		sb.append(") or all_tab_privs.grantor in (");
		for (int i = 0; i < schemas.size(); i++) {
			if (0 < i) {
				sb.append(",");
			}
			sb.append("'" + schemas.get(i) + "'");
		}
		sb.append("))");
		ret.add(sb.toString());

		return ret;
	}

	/**
	 * Mutates the given list: it removes entries starting with "APEX." and the first entry
	 * starting with "ords." (case-insensitive). The remaining entries, optionally written
	 * owner.name, become object predicates.
	 */
	static List<String> addObjects(List<String> objects) {
		List<String> ret = new LinkedList<>();

		if (objects.size() == 0) {
			return ret;
		}

		List<String> apexIds = new LinkedList<>();
		Set<String> schemas = new HashSet<>();
		for (String candidate : objects) {
			if (candidate.startsWith("APEX.")) {
				apexIds.add(candidate);
				continue;
			}
			int dot = candidate.indexOf('.');
			if (0 < dot) {
				schemas.add(candidate.substring(0,dot).toUpperCase());
			}
		}
		objects.removeAll(apexIds);

		String ords = null;
		for (String o : objects) {
			String obj = o.toLowerCase();
			if (obj.startsWith("ords.")) {
				ords = o;
				break;
			}
		}
		if (ords != null) {
			objects.remove(ords);
		}


		StringBuilder sb = new StringBuilder("   (");
		int i=0;
		for (; i < objects.size(); i++) {
			if (0 < i) {
				sb.append(" or ");
			}
			String object = objects.get(i);
			String owner = null;
			int pos = object.indexOf('.');
			if (0 < pos) {
				owner = escapeLiteral(object.substring(0,pos));
				object = object.substring(pos+1);
			}
			object = escapeLiteral(object);

			if (owner != null) {
				// Appending to the name makes each quoted use read 'EMP' and owner = 'HR' for
				// "HR.EMP", so the owner test follows the name in every place the name is quoted.
				object += "' and owner = '"+owner;
			}
			String objectPredicate =
					" all_objects.object_name = '"+ 
					object +
					"'\n" + 
					"or owner = owner" + 
					" and all_objects.object_type = 'INDEX'" + 
					" and all_objects.object_name in \n"+
					" ( select index_name" + 
					" from all_indexes" + 
					" where table_name = '"+object+"')";
			if (owner != null) {
				// When no owner is given, the "owner = owner" placeholder stays, and it holds for
				// every row with a non-null owner.
				objectPredicate = objectPredicate.replace("owner = owner", " owner = '"+owner+"' ");
			}
			sb.append(objectPredicate);
			objectPredicate =
				" or all_objects.object_name ="+ 
				" '"+object+"'" + 
				"\n" + 
				"or owner = owner" + 
				" and all_objects.object_type = 'TRIGGER'" + 
				" and all_objects.object_name in \n"+
				" ( select trigger_name" + 
				" from all_triggers" + 
				" where table_name = '"+object+"')";
			if (owner != null) {
				objectPredicate = objectPredicate.replace("owner = owner", " owner = '"+owner+"' ");
			}
			sb.append(objectPredicate);
		}
		sb.append(")");
		// i counts the objects that remained after the removals, so an empty list adds no object
		// predicate.
		if (0 < i) {
			ret.add(sb.toString());
		}

		constrainExportType(objects, ret, "all_constraints", "table_name");
		constrainExportType(objects, ret, "all_tab_comments", "name");
		constrainExportType(objects, ret, "all_col_comments", "name");
		constrainExportType(objects, ret, "all_tab_privs", "table_name");
		constrainExportType(objects, ret, "all_mview_logs", "master");

		// With no plain objects left, rows of the dictionary export types are excluded entirely.
		if (ret.size() == 0) {
			ret.add("export_type not in ('ALL_OBJECTS','ALL_TAB_PRIVS','ALL_TAB_COMMENTS','ALL_COL_COMMENTS','ALL_MVIEW_LOGS')");
		}

		sb = new StringBuilder("application_id in (");
		for (i = 0; i < apexIds.size(); i++) {
			if (0 < i) {
				sb.append(",");
			}
			String object = apexIds.get(i);
			int pos = object.indexOf('.');
			if (0 < pos) {
				object = object.substring(pos+1);
			}
			// A wildcard such as APEX.* drops the application predicate, so all applications pass.
			// Otherwise APEX.100 and APEX.200 give application_id in ('100','200').
			if ("*".equals(object)) {
				sb = null;
				break;
			}
			sb.append("'" + escapeLiteral(object) + "'");
		}
		if (sb != null) {
			sb.append(")");
		}
		if ((0 < i) && (sb != null)){
			ret.add(sb.toString());
		} else if (sb != null) {
			ret.add("export_type != 'APEX_APPLICATIONS'");
		}

		if (0 < ret.size()) {
			ret.add("export_type != 'USER'");

			// Without an ords entry, ORDS_SCHEMA rows are excluded. With only an ords entry and no
			// plain objects, rows must be ORDS_SCHEMA. With both, no ORDS predicate is added.
			if (ords == null) {
				ret.add("export_type != 'ORDS_SCHEMA'");
			} else if (objects.size() == 0) {
				ret.add("export_type = 'ORDS_SCHEMA'");
			}
		}

		return ret;
	}

	/**
	 * Appends to ret one disjunction over all objects for the given view and column, or nothing
	 * for an empty list. For a privileges view the owner may match grantor or owner: HR.EMP gives
	 * (all_tab_privs.grantor = 'HR' or all_tab_privs.owner = 'HR') and all_tab_privs.table_name =
	 * 'EMP'.
	 */
	private static void constrainExportType(List<String> objects, List<String> ret, String view, String column) {
		StringBuilder sb = new StringBuilder("   (");
		int i=0;
		for (; i < objects.size(); i++) {
			if (0 < i) {
				sb.append(" or ");
			}
			String object = objects.get(i);
			String owner = null;
			int pos = object.indexOf('.');
			if (0 < pos) {
				owner = escapeLiteral(object.substring(0,pos));
				object = object.substring(pos+1);
			}
			object = escapeLiteral(object);

			if (owner == null) {
				sb.append(view+"."+column+" = '" + object + "'");
			} else {
				if (view.toLowerCase().contains("_privs")) {
					sb.append("("+view+".grantor = '"+owner+"' or " + view + ".owner = '" + owner + "') and "+view + "." + column + " = '" + object + "'");
				} else {
					sb.append(view + ".owner = '" + owner + "' and " + view + "." + column + " = '" + object + "'");
				}
			}
		}
		sb.append(")");
		if (0 < i) {
			ret.add(sb.toString());
		}
	}

	/**
	 * Doubles single quotes so the value fits inside a single-quoted SQL literal: O'X becomes
	 * O''X.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Splits at the first dot. A part starting with a double quote loses its first and last
	 * characters and keeps its case; other parts are uppercased. Example: hr."MyTab" gives (HR,
	 * MyTab). The owner is null when there is no dot or the dot comes first.
	 */
	public static Pair<String,String> qualifiedObject (String objectName) {
		int pos = objectName.indexOf('.');
		String owner = null;
		if (0 < pos) {
			owner = objectName.substring(0,pos);
			objectName = objectName.substring(pos+1);
			if (owner.charAt(0) == '"') {
				owner = owner.substring(1,owner.length()-1);
			} else {
				owner = owner.toUpperCase();
			}
		} 
		if (objectName.charAt(0) == '"') {
			objectName = objectName.substring(1,objectName.length()-1);
		} else {
			objectName = objectName.toUpperCase();
		}
		return new Pair<String,String>(owner, objectName);
	}
}
