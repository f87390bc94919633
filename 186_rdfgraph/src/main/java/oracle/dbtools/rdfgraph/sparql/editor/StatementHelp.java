/*
 * Builds a statement-help menu of SPARQL snippets and maps each menu label back to its snippet.
 * Seven ordered maps pair labels with templates by category. getStatementHelpMenu makes one
 * submenu per map, with one item per key in insertion order. setListener attaches one listener to
 * every leaf item, and getCompletion looks a label up in allStatements, the merge of all seven
 * maps. Templates wrap placeholder words in "|" characters.
 */
package oracle.dbtools.rdfgraph.sparql.editor;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.dbtools.rdfgraph.sparql.SPARQLArb;

public class StatementHelp {
	/**
	 * An anonymous LinkedHashMap filled by an instance initializer; its insertion order becomes
	 * the submenu order.
	 */
	private static Map<String, String> sparqlStatements = new LinkedHashMap<String, String>() {
		{
			put("PREFIX", "PREFIX |example|: <http://www.example.org/>");
			put("SELECT", "SELECT |var_list|");
			put("OPTIONAL", "OPTIONAL { |graph_pattern|  }");
			// Leading and trailing spaces and embedded newlines are part of the returned snippet
			// text.
			put("UNION", " { |graph_pattern1| }  UNION { graph_pattern2  } ");
			put("FILTER", "FILTER( |expr|)");
			put("FROM", "FROM |graph_iri|");
			put("FROM NAMED", "FROM NAMED |graph_iri|");
			put("Group Graph Pattern", " { |?var1| ?var2 ?var3 . } ");
			put("Triples Block", " |?var1| ?var2 ?var3 . ");
			put("GRAPH", " GRAPH ?g {\n" + "    |graph_pattern|\n" + "  }");
			put("BIND", "BIND( |expression| AS ?var ) ");
			put("BNODE", "BNODE( |literal|) ");
			put("BNODE()", "BNODE() ");
		}
	};
	private static Map<String, String> mathStatements = new LinkedHashMap<String, String>() {
		{
			put("ABS", "ABS(|rdf_term|)");
			put("CEIL", "CEIL(|rdf_term|)");
			put("FLOOR", "FLOOR(|rdf_term|)");
			put("RAND", "RAND(|rdf_term|)");
			put("ROUND", "ROUND(|rdf_term|)");
		}
	};
	private static Map<String, String> stringStatements = new LinkedHashMap<String, String>() {
		{
			put("CONCAT", "CONCAT(|term_list|)");
			put("CONTAINS", "CONTAINS(|literal|, match)");
			put("ENCODE_FOR_URI", "ENCODE_FOR_URI(|literal|)");
			put("LCASE", "LCASE(|literal|)");
			put("REGEX", "REGEX(|string|, pattern)");
			put("REGEX w/flags", "REGEX(|string|, pattern, flags)");

			// Labels need not equal the function name: "REGEX replace" gives the three-argument
			// REPLACE and "REPLACE" the four-argument one.
			put("REGEX replace", "REPLACE(|string|, pattern,replacement)");
			put("REPLACE", "REPLACE(|string|, pattern,replacement, flags)");

			put("STRAFTER", "STRAFTER(|literal|, literal)");
			put("STRBEFORE", "STRBEFORE(|literal|, literal)");
			put("STRDT", "STRDT(|string|, datatype)");
			put("STRENDS", "STRENDS(|literal|, match)");
			put("STRLANG", "STRLANG (|string|, languageTag)");
			put("STRLEN", "STRLEN(|literal|)");
			put("STRSTARTS", "STRSTARTS(|literal|, match)");
			put("STRUUID", "STRUUID()");
			put("SUBSTR", "SUBSTR(|term|, startPos)");
			put("UCASE", "UCASE(|literal|)");
		}
	};
	private static Map<String, String> boolStatements = new LinkedHashMap<String, String>() {
		{
			put("isBLANK", "isBLANK(|rdf_term|)");
			put("isIRI", "isIRI(|rdf_term|)");
			put("isLITERAL", "isLITERAL(|rdf_term|)");
			put("isNUMERIC", "isNUMERIC(|rdf_term|)");
			put("isURI", "isURI(|rdf_term|)");
			put("BOUND", "BOUND(|variable|)");
			put("IF", "IF(|condition| , expression1, expression2)");
			put("EXISTS", "EXISTS(|pattern|)");
			put("NOT_EXISTS", "NOT_EXISTS(|pattern|)");
			put("sameTerm", "sameTerm(|rdf_term|, |rdf_term2|)");
			put("term IN", " |term| IN (term_list)");
			put("term NOT IN", " |term| NOT IN (term_list)");

			put("LANGMATCHES", "LANGMATCHES(|literal|, literal)");
		}
	};
	private static Map<String, String> dateStatements = new LinkedHashMap<String, String>() {
		{
			put("DAY", "DAY(|argument|)");
			put("MONTH", "MONTH(|argument|)");
			put("YEAR", "YEAR(|argument|)");
			put("HOURS", "HOURS(|argument|)");
			put("MINUTES", "MINUTES(|argument|)");
			put("SECONDS", "SECONDS(|argument|)");
			put("NOW", "NOW()");
			put("TIMEZONE", "TIMEZONE(|argument|)");
			put("TZ", "TZ(|argument|)");
		}
	};
	private static Map<String, String> hashStatements = new LinkedHashMap<String, String>() {
		{
			put("MD5", "MD5(|literal|)");
			put("SHA1", "SHA1(|literal|)");
			put("SHA256", "SHA256(|literal|)");
			put("SHA384", "SHA384(|literal|)");
			put("SHA512", "SHA512(|literal|)");
		}
	};
	private static Map<String, String> orardfStatements = new LinkedHashMap<String, String>() {
		{
			put("textContains", "orardf:textContains(|variable|, pattern)");
			put("like", "orardf:like(|variable|,pattern)");
			put("textScore","orardf:textScore(|numeric_value|)");
			put("sameCanonTerm", "orardf:sameCanonTerm(|rdf_term|,rdf_term)");
			put("hasVID", "orardf:hasVID(|rdf_term|, vid)");
		}

	};
	/**
	 * Declared after the maps it merges; static fields initialize in textual order, so moving it
	 * higher would pass null to putAll and fail class initialization. Keys are distinct across the
	 * seven maps, so no entry overwrites another. A repeated label would resolve to the map merged
	 * last.
	 */
	private static Map<String, String> allStatements = new HashMap<String, String>() {
		{
			putAll(sparqlStatements);
			putAll(mathStatements);
			putAll(boolStatements);
			putAll(stringStatements);
			putAll(dateStatements);
			putAll(hashStatements);
			putAll(orardfStatements);
		}
	};

	public static JMenu getStatementHelpMenu() {
		// Submenu titles come from SPARQLArb lookups, except the fixed "SPARQL" and "orardf".
		JMenu statementsHelpMenu = new JMenu(SPARQLArb.getString("StatementHelp.STATEMENT_HELP"));
		JMenu sparqlMenu = new JMenu("SPARQL");
		JMenu mathMenu = new JMenu(SPARQLArb.getString("StatementHelp.MATH"));
		JMenu conditionsMenu = new JMenu(SPARQLArb.getString("StatementHelp.CONDITIONS"));
		JMenu stringMenu = new JMenu(SPARQLArb.getString("StatementHelp.STRING"));
		JMenu dateMenu = new JMenu(SPARQLArb.getString("StatementHelp.DATE___TIME"));
		JMenu hashMenu = new JMenu(SPARQLArb.getString("StatementHelp.HASH"));
		JMenu orardfMenu = new JMenu("orardf");
		
 		statementsHelpMenu.add(sparqlMenu);
		statementsHelpMenu.add(mathMenu);
		statementsHelpMenu.add(conditionsMenu);
		statementsHelpMenu.add(stringMenu);
		statementsHelpMenu.add(dateMenu);
		statementsHelpMenu.add(hashMenu);
		statementsHelpMenu.add(orardfMenu);

		// Next populate sub-menus
		addJMenuItemsFromMap(sparqlMenu, sparqlStatements);
		addJMenuItemsFromMap(mathMenu, mathStatements);
		addJMenuItemsFromMap(conditionsMenu, boolStatements);
		addJMenuItemsFromMap(stringMenu, stringStatements);
		addJMenuItemsFromMap(dateMenu, dateStatements);
		addJMenuItemsFromMap(hashMenu, hashStatements);
		addJMenuItemsFromMap(orardfMenu, orardfStatements);

		return statementsHelpMenu;
	}

	/**
	 * Each item carries only the key as its text, and getCompletion later takes that text as its
	 * lookup key.
	 */
	private static void addJMenuItemsFromMap(JMenu jmenu, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			jmenu.add(new JMenuItem(key));
		}
	}

	/**
	 * Set an action listener on all the menu items below the parent
	 */
	public static void setListener(JMenuItem parent, ActionListener actionListener) {
		// JMenu extends JMenuItem, so menus are tested first and recursed into. Only leaf items
		// get the listener, and null entries from getItem are skipped.
		if (parent instanceof JMenu) {
			JMenu menu = (JMenu) parent;
			int count = menu.getItemCount();
			for (int i = 0; i < count; i++) {
				setListener(menu.getItem(i), actionListener);
			}
		} else if (parent != null) {
			parent.addActionListener(actionListener);
		}
	}

	/**
	 * Unknown labels give an empty string rather than null; for example, "ABS" gives
	 * "ABS(|rdf_term|)".
	 */
	public static String getCompletion(String item) {
		if (allStatements.containsKey(item)) {
			return allStatements.get(item);
		} else {
			return "";
		}
	}
}
