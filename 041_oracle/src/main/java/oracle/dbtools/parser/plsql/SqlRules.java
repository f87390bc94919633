package oracle.dbtools.parser.plsql;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

public class SqlRules {

	/**
	 * Runs the test parse of testsql.bnf; the other branch regenerates the serialized rule file.
	 */
	public static void main(String[] args) throws Exception {

		if (1 != 0)
			testParseSqlBnf();
		else
			memorizeRules();

	}

	/**
	 * Parses testsql.bnf with the diagram-BNF parser, prints the parse tree, draws the Earley
	 * matrix and prints the productions derived under the head "test". It is a quick way to check
	 * how one BNF snippet turns into rules.
	 */
	private static void testParseSqlBnf() throws Exception {

		String text = Service.readFile(SqlRules.class, "testsql.bnf");
		List<LexerToken> scan = LexerToken.parse(text);
		correctDots(scan);

		Visual visual = null;

		visual = new Visual(scan, earley);
		Matrix matrix = new Matrix(earley);
		earley.parse(scan, matrix);
		ParseNode nm = earley.forest(scan, matrix);
		nm.printTree();

		if (visual != null)
			visual.draw(matrix);

		Set<RuleTuple> allRules = new TreeSet<RuleTuple>();

		// Passing "test" as the head means every top-level alternative in the file becomes a
		// production of the symbol test.
		allRules.addAll(bnf(nm, scan, "test"));
		System.out.println("-------------Optimized---------------");
		RuleTuple.printRules(allRules);
		System.out.println("-------------------------------------");

	}

	/**
	 * Single characters that processId treats as operators, so a diagram token made of exactly one
	 * of them becomes a quoted terminal; for example "(" becomes "'('".
	 */
	private static char[] identifiers = { '(', ')', '\'', ',', ';', ':', '=', '+', '-', '*', '/', '@', '!', '^', '~',
			'e', 'f', 'd', '?' };

	/**
	 * This static block must stay above the symbol index fields below, because static initializers
	 * run in textual order and each of those fields reads earley.symbolIndexes.
	 */
	private static Earley earley;
	static {
		try {
			earley = bnfParser();
		} catch (Exception e) {
			// A grammar that fails to load or parse makes class initialization fail, so no method
			// of this class can run.
			throw new AssertionError(e);
		}

	}

	/**
	 * Cached indexes of DocBnf.grammar symbols, used with ParseNode.contains to classify
	 * parse-tree nodes; each quoted name must be a symbol of that grammar.
	 */
	static int bnf = earley.symbolIndexes.get("bnf");

	static int rawbnf = earley.symbolIndexes.get("rawbnf");

	static int boldrawbnf = earley.symbolIndexes.get("boldrawbnf");

	static int identifier = earley.symbolIndexes.get("identifier");

	static int concat = earley.symbolIndexes.get("concat");

	static int block = earley.symbolIndexes.get("block");

	static int sqBr = earley.symbolIndexes.get("'['");

	static int curlyBr = earley.symbolIndexes.get("'{'");

	static int dot = earley.symbolIndexes.get("'.'");

	static int lt = earley.symbolIndexes.get("lt");

	static int gt = earley.symbolIndexes.get("gt");

	static int lbr = earley.symbolIndexes.get("lbr");

	static int rbr = earley.symbolIndexes.get("rbr");

	static int lcp = earley.symbolIndexes.get("lcp");

	static int rcp = earley.symbolIndexes.get("rcp");

	static int dbar = earley.symbolIndexes.get("dbar");

	static int sbar = earley.symbolIndexes.get("sbar");

	/**
	 * Adds one production identifier -> 'c' for each operator character, letting such a character
	 * stand where the BNF grammar expects an identifier.
	 */
	private static void bnfIdentifiers(Set<RuleTuple> rulesDB) {

		for (char c : identifiers)
			rulesDB.add(new RuleTuple("identifier", new String[] { "'" + c + "'" }));
	}

	/**
	 * Reads DocBnf.grammar, turns it into rule tuples and builds the Earley parser used for all
	 * diagram text, the fixes file and the test file.
	 */
	private static Earley bnfParser() throws Exception {

		Set<RuleTuple> tupleDB;
		tupleDB = new TreeSet<RuleTuple>();

		String text = Service.readFile(SqlRules.class, "DocBnf.grammar");
		List<LexerToken> scan = LexerToken.parse(text);
		Grammar.grammar(Grammar.parseGrammarFile(scan, text), scan, tupleDB);

		return new Earley(tupleDB) {

			// Lets the grammar's identifier symbol match plain identifiers and double-quoted
			// strings. It reads the static field identifier, which is assigned only after this
			// method has returned, so it gives correct answers only once static initialization is
			// complete.
			@Override
			protected boolean isIdentifier(int k, List<LexerToken> scan, int symbol, Integer modifier) {

				LexerToken sym = scan.get(k);

				return (symbol == identifier && sym.type == Token.IDENTIFIER)
						|| (symbol == identifier && sym.type == Token.DQUOTED_STRING);
			}
		};
	}

	/**
	 * Maps placeholder names used in the diagrams to a general symbol. Each entry later becomes a
	 * unary production, so column_name derives identifier. Repeated keys simply store the same
	 * value again.
	 */
	static Map<String, String> missingSymbols = new TreeMap<String, String>();

	static Set<RuleTuple> extractRules() throws Exception {

		Set<RuleTuple> rulesDB = new TreeSet<RuleTuple>();

		missingSymbols.put("access_driver_type", "identifier");
		missingSymbols.put("admin_user_name", "identifier");
		missingSymbols.put("alias", "identifier");
		missingSymbols.put("argument", "expr");
		missingSymbols.put("attribute", "identifier");
		missingSymbols.put("c_alias", "identifier");
		missingSymbols.put("category", "identifier");
		missingSymbols.put("char1", "expr");
		missingSymbols.put("char2", "expr");
		missingSymbols.put("character_set", "identifier");
		missingSymbols.put("charset", "identifier");
		missingSymbols.put("child_level", "identifier");
		missingSymbols.put("child_key_column", "column");
		missingSymbols.put("cluster", "identifier");
		missingSymbols.put("class", "literal");
		missingSymbols.put("class_value", "expr");
		missingSymbols.put("cluster", "identifier");
		missingSymbols.put("cluster_id", "identifier");
		// Hand-written productions added next to a placeholder give that symbol extra
		// alternatives, such as a dotted name, besides the unary mapping.
		rulesDB.add(new RuleTuple("cluster_id", new String[] { "identifier", "'.'", "identifier" }));
		missingSymbols.put("cost_value", "literal");
		missingSymbols.put("collection_item", "identifier");
		missingSymbols.put("column_expression", "expr");
		missingSymbols.put("column_name", "identifier");
		missingSymbols.put("comparison_expr", "expr");
		missingSymbols.put("constant", "literal");
		missingSymbols.put("constraint_name", "identifier");
		missingSymbols.put("cpu_cost", "digits");
		missingSymbols.put("create_table_statement", "create_table");
		missingSymbols.put("create_view_statement", "create_view");
		missingSymbols.put("data_item", "identifier");
		rulesDB.add(new RuleTuple("data_item", new String[] { "identifier", "'.'", "identifier" }));
		rulesDB.add(new RuleTuple("data_item", new String[] { "':'", "identifier" }));
		missingSymbols.put("database", "identifier");
		missingSymbols.put("date", "expr");
		missingSymbols.put("db_user_proxy", "identifier");
		missingSymbols.put("default_selectivity", "digits");
		missingSymbols.put("dependent_column", "column");
		missingSymbols.put("directory_name", "identifier");
		missingSymbols.put("dimension", "identifier");
		missingSymbols.put("dimension_column", "identifier");
		missingSymbols.put("directory_name", "identifier");
		missingSymbols.put("directory_object_name", "identifier");
		missingSymbols.put("disk_name", "identifier");
		missingSymbols.put("diskgroup_name", "identifier");
		missingSymbols.put("domain", "identifier");
		missingSymbols.put("edition_name", "identifier");
		missingSymbols.put("else_expr", "expr");
		missingSymbols.put("element", "identifier");
		missingSymbols.put("esc_char", "string_literal");
		missingSymbols.put("expr1", "expr");
		missingSymbols.put("expr2", "expr");
		missingSymbols.put("expr3", "expr");
		missingSymbols.put("failgroup_name", "identifier");
		missingSymbols.put("filename", "string_literal");
		missingSymbols.put("file_number", "digits");
		missingSymbols.put("file_number", "digits");
		missingSymbols.put("flashback_archive", "identifier");
		missingSymbols.put("fractional_second_precision", "digits");

		missingSymbols.put("function_name", "identifier");
		missingSymbols.put("grant_statement", "grant");
		missingSymbols.put("hash_partition_quantity", "digits");
		missingSymbols.put("hash_subpartition_quantity", "digits");
		missingSymbols.put("hierarchy", "identifier");
		missingSymbols.put("HSM_auth_string", "identifier");
		missingSymbols.put("implementation_type", "identifier");
		missingSymbols.put("index", "identifier");
		missingSymbols.put("indextype", "identifier");
		missingSymbols.put("integer", "digits");
		missingSymbols.put("io_cost", "digits");
		missingSymbols.put("java_ext_name", "identifier");
		missingSymbols.put("keystore_password", "identifier");
		missingSymbols.put("keystore2_password", "identifier");
		missingSymbols.put("keystore3_password", "identifier");
		missingSymbols.put("leading_field_precision", "digits");
		missingSymbols.put("len", "digits");
		missingSymbols.put("level", "identifier");
		missingSymbols.put("level_table", "identifier");
		missingSymbols.put("level_column", "identifier");
		missingSymbols.put("lib_name", "identifier");
		missingSymbols.put("library_name", "identifier");
		missingSymbols.put("LOB_item", "identifier");
		missingSymbols.put("LOB_segname", "identifier");
		missingSymbols.put("log_group", "identifier");
		missingSymbols.put("main_model_name", "identifier");
		missingSymbols.put("materialized_view", "identifier");
		missingSymbols.put("measure_column", "identifier");
		missingSymbols.put("method", "identifier");
		missingSymbols.put("mining_model_name", "identifier");
		missingSymbols.put("model", "identifier");
		missingSymbols.put("n", "digits");
		missingSymbols.put("name", "identifier");
		missingSymbols.put("namespace", "identifier");
		missingSymbols.put("nested_item", "identifier");
		missingSymbols.put("nested_table", "identifier");
		missingSymbols.put("nested_table1", "identifier");
		missingSymbols.put("nested_table2", "identifier");
		missingSymbols.put("network_cost", "digits");
		missingSymbols.put("new_keystore_password", "identifier");
		missingSymbols.put("new_name", "identifier");
		missingSymbols.put("new_table_name", "identifier");
		missingSymbols.put("object", "identifier");
		missingSymbols.put("object_name", "identifier");
		missingSymbols.put("object_step", "identifier");
		missingSymbols.put("object_privilege", "identifier");
		missingSymbols.put("object_table_alias", "identifier");
		missingSymbols.put("old_name", "identifier");
		missingSymbols.put("old_password", "identifier");
		missingSymbols.put("old_keystore_password", "identifier");
		missingSymbols.put("offset", "digits");
		missingSymbols.put("operator", "identifier");
		missingSymbols.put("ordering_column", "identifier");
		missingSymbols.put("outline", "identifier");
		missingSymbols.put("package", "identifier");
		missingSymbols.put("package_name", "identifier");
		missingSymbols.put("parameter", "identifier");
		missingSymbols.put("parameter_name", "identifier");
		missingSymbols.put("parameter_type", "prm_spec_unconstrained_type");
		missingSymbols.put("parameter_value", "expr");
		missingSymbols.put("parent_level", "identifier");
		missingSymbols.put("partition", "identifier");
		missingSymbols.put("partition_name", "identifier");
		missingSymbols.put("partition_name_old", "identifier");
		missingSymbols.put("password", "identifier");
		missingSymbols.put("pattern", "string_literal");
		missingSymbols.put("pdb_name", "identifier");
		missingSymbols.put("percent", "digits");
		missingSymbols.put("policy", "identifier");
		missingSymbols.put("position", "digits");
		rulesDB.add(new RuleTuple("precision", new String[] { "digits" }));
		rulesDB.add(new RuleTuple("precision", new String[] { "'*'" }));
		missingSymbols.put("primary_name", "identifier");
		missingSymbols.put("procedure_name", "identifier");
		missingSymbols.put("procedure", "identifier");
		missingSymbols.put("profile", "identifier");
		missingSymbols.put("query_name", "identifier");
		missingSymbols.put("reference_spreadsheet_name", "identifier");
		missingSymbols.put("restore_point", "identifier");
		missingSymbols.put("return_expr", "expr");
		missingSymbols.put("return_type", "func_return_prm_spec_unconstrained_type");
		missingSymbols.put("role", "identifier");
		missingSymbols.put("role_name", "identifier");
		missingSymbols.put("rollback_segment", "identifier");
		missingSymbols.put("row_pattern_measure_column", "column");
		missingSymbols.put("rowcount", "digits");
		missingSymbols.put("sample_percent", "digits");
		missingSymbols.put("scale", "digits");
		missingSymbols.put("schema", "identifier");
		missingSymbols.put("schema_name", "identifier");
		missingSymbols.put("scope_table", "identifier");
		missingSymbols.put("search_string", "string_literal");
		missingSymbols.put("secret", "identifier");
		missingSymbols.put("seed_value", "digits");
		missingSymbols.put("sequence", "identifier");
		missingSymbols.put("server_file_name", "string_literal");
		missingSymbols.put("size", "digits");
		missingSymbols.put("software_keystore_password", "identifier");
		missingSymbols.put("source_outline", "identifier");
		missingSymbols.put("src_pdb_name", "identifier");
		missingSymbols.put("statement", "sql_stmt");
		missingSymbols.put("storage_table", "identifier");
		missingSymbols.put("subpartition", "identifier");
		missingSymbols.put("synonym", "identifier");
		missingSymbols.put("t_alias", "identifier");
		missingSymbols.put("table", "identifier");
		missingSymbols.put("tablespace", "identifier");
		missingSymbols.put("table_alias", "identifier");
		missingSymbols.put("tablespace", "identifier");
		missingSymbols.put("template_name", "identifier");
		missingSymbols.put("topN", "digits");
		missingSymbols.put("trigger_name", "identifier");
		missingSymbols.put("type_name", "identifier");
		missingSymbols.put("type", "identifier");
		missingSymbols.put("user", "identifier");
		missingSymbols.put("user_defined_types", "identifier");
		rulesDB.add(new RuleTuple("user_defined_types", new String[] { "identifier", "'.'", "identifier" }));
		rulesDB.add(new RuleTuple("user_defined_types", new String[] { "'REF'", "identifier" }));

		missingSymbols.put("value_expr", "expr");
		missingSymbols.put("value_expression", "expr");
		missingSymbols.put("view", "identifier");
		missingSymbols.put("variable_expression", "bind_var");
		missingSymbols.put("variable_name", "identifier");
		missingSymbols.put("varray_type", "identifier");
		missingSymbols.put("XMLSchema_URL", "identifier");
		missingSymbols.put("zonemap_name", "identifier");

		rulesDB.add(new RuleTuple("literal", new String[] { "string_literal" }));
		rulesDB.add(new RuleTuple("literal", new String[] { "number" }));

		rulesDB.add(new RuleTuple("datetime_literal",
				new String[] { "'TO_DATE'", "'('", "string_literal", "','", "string_literal", "')'" }));
		rulesDB.add(new RuleTuple("literal", new String[] { "datetime_literal" }));

		rulesDB.add(new RuleTuple("not_eq", new String[] { "'<'", "'>'" }));

		rulesDB.add(new RuleTuple("character_datatypes", new String[] { "'VARCHAR2'" }));

		addToDo("commit");
		addToDo("sql_statements");

		// Terminates because each processed symbol ends up in masterRules (its BNF was read) or in
		// notFound, and addToDo refuses both. The only exceptions are "hint", which adds no rules,
		// and a process exit on a fetch or parse failure.
		while (0 < toDo.size()) {
			String nextToDo = nextToDo();
			recursiveCollectBNF(rulesDB, nextToDo);
			// The symbol is removed after processing, and processing may have queued new symbols,
			// so the loop picks again from the updated set.
			toDo.remove(nextToDo);
		}

		// Any unresolved symbol whose name contains "name" and has no explicit mapping is treated
		// as an identifier; for example, a missing synonym_name gets synonym_name -> identifier.
		for (String symbol : notFound) {
			if (!missingSymbols.containsKey(symbol) && symbol.contains("name"))
				missingSymbols.put(symbol, "identifier");
		}

		// Each mapped placeholder becomes a one-symbol production and is no longer reported as not
		// found, so the printout below lists only symbols that are still undefined.
		for (String mSymbol : missingSymbols.keySet()) {
			rulesDB.add(new RuleTuple(mSymbol, new String[] { missingSymbols.get(mSymbol) }));

			notFound.remove(mSymbol);
		}

		// The empty-production passes run before the unary and binary substitutions.
		// straightenSemicolon runs last, so it sees the final rules of its heads.
		RuleTransforms.eliminateEmptyProductions(rulesDB);
		RuleTransforms.injectMissingEmptyProductions(rulesDB);
		RuleTransforms.substituteSingleBinaryProductions(rulesDB);
		RuleTransforms.substituteSingleUnaryProductions(rulesDB);

		// also accept these statements without the trailing ';'
		straightenSemicolon(rulesDB);

		System.out.println("*************NOT FOUND************");
		System.out.println(notFound);

		return rulesDB;
	}

	/**
	 * Gives alter_session and set_transaction a copy of each of their rules without the final ';',
	 * so both the terminated and unterminated forms parse.
	 */
	private static void straightenSemicolon(Set<RuleTuple> rulesDB) {

		String[] heads = new String[] { "alter_session", "set_transaction" };

		for (String head : heads) {
			straightenSemicolon(rulesDB, head);

		}

	}

	/**
	 * Every rule of the head must have a non-empty right side ending in ';', otherwise an
	 * AssertionError is thrown. New rules go into a separate set first because adding to rulesDB
	 * while iterating over it would break the iteration. For example, alter_session -> 'ALTER'
	 * 'SESSION' x ';' also gains alter_session -> 'ALTER' 'SESSION' x.
	 */
	private static void straightenSemicolon(Set<RuleTuple> rulesDB, String head) {

		Set<RuleTuple> aRules = new TreeSet<RuleTuple>();

		for (RuleTuple rule : rulesDB) {

			if (head.equals(rule.head)) {
				if (!"';'".equals(rule.rhs[rule.rhs.length - 1]))
					throw new AssertionError("!\"';'\".equals(rule.rhs[rule.rhs.length-1])");

				String[] rhs = new String[rule.rhs.length - 1];
				for (int i = 0; i < rhs.length; i++)
					rhs[i] = rule.rhs[i];

				aRules.add(new RuleTuple(head, rhs));
			}
		}

		rulesDB.addAll(aRules);

	}

	/**
	 * Regenerates sqlBNF.serial from the live extraction. This needs network access for any symbol
	 * that SqlFixes.bnf does not define.
	 */
	public static void memorizeRules() throws Exception {
		memorizeRules("sqlBNF.serial");
	}

	/**
	 * Loads the previously serialized rule set instead of extracting it again.
	 */
	public static Set<RuleTuple> getRules() throws Exception {

		return getRules("sqlBNF.serial");
	}

	/**
	 * Writes the rule set under src/ plus the package path, resolved against the current working
	 * directory, so it must run from the project root.
	 */
	private static void memorizeRules(String file) throws Exception {

		Set<RuleTuple> treeDB = extractRules();

		FileOutputStream fos = new FileOutputStream("src/" + SqlRules.class.getPackage().getName().replace('.', '/')
				+ "/" + file);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(treeDB);
		oos.close();
	}

	/**
	 * Reads the file as a classpath resource in this class's package, so the file written by
	 * memorizeRules must reach the classpath first. A missing resource makes getResource return
	 * null, and the openStream call then fails.
	 */
	private static Set<RuleTuple> getRules(String file) throws Exception {

		InputStream fis = SqlRules.class.getResource("/" + SqlRules.class.getPackage().getName().replace('.', '/') + "/"
				+ file).openStream();
		ObjectInputStream ois = new ObjectInputStream(fis);
		@SuppressWarnings("unchecked")
		Set<RuleTuple> treeDB = (Set<RuleTuple>) ois.readObject();
		ois.close();

		return treeDB;
	}

	private static final String path = "/" + SqlRules.class.getPackage().getName().replace('.', '/') + "/";

	/**
	 * Symbols queued for lookup. Their HashSet order decides which symbol nextToDo picks next.
	 */
	private static Set<String> toDo = new HashSet<String>();

	/**
	 * Symbols with no fetchable definition. Names are stored here in their original case, and
	 * addToDo and recursiveCollectBNF skip them.
	 */
	private static Set<String> notFound = new HashSet<String>();

	/**
	 * Heads whose BNF has already been turned into rules. bnf adds to it, and it marks a symbol as
	 * done for the worklist and for fetchFromFixes.
	 */
	private static Set<String> masterRules = new HashSet<String>();

	/**
	 * Quoted terminals such as "'SELECT'" are never looked up. Symbols already resolved, or known
	 * to be missing, are not queued again.
	 */
	private static void addToDo(String symbol) {

		if (symbol.charAt(0) == '\'')
			return;
		if (notFound.contains(symbol))
			return;
		if (masterRules.contains(symbol))
			return;

		toDo.add(symbol);
	}

	private static String nextToDo() {
		for (String s : toDo) {
			return s;
		}
		throw new AssertionError("Empty toDo");
	}

	/**
	 * Looks up one symbol's definition, first in the fixes file and then remotely. "hint" is
	 * skipped entirely, so it gets no rules and is never marked as missing.
	 */
	private static void recursiveCollectBNF(Set<RuleTuple> rulesDB, String master) throws Exception {

		if (masterRules.contains(master))
			return;

		if (notFound.contains(master))
			return;

		System.out.println("searching for...  " + master);

		if ("hint".equals(master))
			return;

		if (!fetchFromFixes(rulesDB, master))
			fetchFromDocWebsite(rulesDB, master);
	}

	/**
	 * Cached parse of SqlFixes.bnf, built on the first lookup and reused afterwards.
	 */
	private static ParseNode fixesParseTree = null;
	private static List<LexerToken> fixesScan = null;

	/**
	 * Fetches the diagram page for a symbol, cuts out its first pre block, turns quoted literals
	 * into string_literal, parses the text as BNF and adds rules with master as the head. Page
	 * names are looked up in lower case.
	 */
	private static void fetchFromDocWebsite(Set<RuleTuple> rulesDB, String master) throws Exception {

		String lowerMaster = master.toLowerCase();

		String text = readURL(lowerMaster, "http://docs.example/database/121/SQLRF/img_text");

		// A null result means either the page is missing, in which case readURL has put the
		// lower-case name into notFound, or the connection failed, in which case notFound is
		// unchanged.
		if (text == null) {
			if (notFound.contains(lowerMaster)) {
				// notFound is swapped to the original-case name, because addToDo and
				// recursiveCollectBNF check the name as it appears in the rules.
				if (!lowerMaster.equals(master)) {
					notFound.remove(lowerMaster);
					notFound.add(master);
				}
				return;
			}

			// A connection failure gets one more attempt; if that also returns null, the process
			// exits.
			text = readURL(lowerMaster, "http://docs.example/database/121/SQLRF/img_text");
			if (text == null) {
				System.exit(1);
			}
		}

		// Either tag case is accepted. readURL appends "</pre>" when neither closing tag exists,
		// and both closing tags have the same length, so the end offset covers the tag in either
		// case.
		int poStart = text.indexOf("<pre");
		if (poStart < 0)
			poStart = text.indexOf("<PRE");
		int poEnd = text.indexOf("</pre>");
		if (poEnd < 0)
			poEnd = text.indexOf("</PRE>");
		text = text.substring(poStart, poEnd + "</pre>".length());

		// quoted literals in the diagram text become string_literal
		while (true) {

			int poQuote = text.indexOf("'");
			if (poQuote < 0)
				break;

			// String.replace swaps every occurrence of the first quoted text at once; for example,
			// each 'abc' becomes string_literal, and the loop repeats until no quote is left.
			text = text.replace(text.substring(poQuote, text.indexOf("'", poQuote + 1) + 1), "string_literal");
		}

		List<LexerToken> scan = LexerToken.parse(text, false, false);

		correctDots(scan);

		System.out.println(master + "...");

		Matrix matrix = new Matrix(earley);
		earley.parse(scan, matrix);
		ParseNode nm = earley.forest(scan, matrix);

		// The diagram text must parse as a bnf node; otherwise the process stops after printing
		// the symbol name.
		if (!nm.contains(earley.symbolIndexes.get("bnf")))
		{
			System.err.println("failed to parse >>>" + master + "<<< to bnf");

			System.exit(0);
		}

		rulesDB.addAll(bnf(nm, scan, master));
	}

	/**
	 * Tries the page named after the symbol, then the same name with an "s" appended. Exceptions
	 * from java.net classes count as connection failures and return null without marking the
	 * symbol, while any other exception falls through to the next attempt. When both attempts
	 * fail, the symbol goes into notFound.
	 */
	public static String readURL(String master, String root) {

		String text;
		try {

			text = readURL(root + "/" + master + ".htm");
			return text;

		} catch (Exception e) {

			if (e.getClass().getPackage().getName().contains("java.net")) {

				System.err.println("Failed to connect to " + e.getMessage());
				return null;
			}
		}

		// plural page name, e.g. ALTER_MATERIALIZED_VIEWS
		try {

			text = readURL(root + "/" + master + "s.htm");
			return text;

		} catch (Exception e) {

			if (e.getClass().getPackage().getName().contains("java.net")) {

				System.err.println("Failed to connect to " + e.getMessage());
				return null;
			}
		}

		notFound.add(master);
		return null;

	}

	/**
	 * Linear scan that reports whether any rule in the set has the given head.
	 */
	private static boolean contains(Set<RuleTuple> rulesDB, String symbol) {
		for (RuleTuple t : rulesDB)
			if (t.head.equals(symbol))
				return true;
		return false;
	}

	/**
	 * Parses the fixes file with bnflist as the expected start symbol. It prints the line, a
	 * marker and the expected tokens of the first syntax error, then throws so that a broken fixes
	 * file stops the extraction.
	 */
	private static ParseNode parseFixesFile(List<LexerToken> scan, String text) throws Exception {

		correctDots(scan);

		Matrix matrix = new Matrix(earley);
		earley.parse(scan, matrix);

		SyntaxError synErr = SyntaxError.checkSyntax(text, new String[] { "bnflist" }, scan, earley, matrix);
		if (synErr != null) {
			System.out.println("Syntax Error");
			System.out.println("at line#" + synErr.line);
			System.out.println(synErr.code);
			System.out.println(synErr.marker);

			System.out.println("Expected:  ");
			for (String exp : synErr.getSuggestions())
				System.out.print(exp + ',');

			throw new Exception(">>>> Parse error in SqlFixes.bnf <<<<");
		}

		ParseNode nm = earley.forest(scan, matrix);
		return nm;
	}

	/**
	 * On the first call, parses SqlFixes.bnf and adds every rule in it to rulesDB at once,
	 * registering each of its heads in masterRules. Every call then answers whether master already
	 * has rules, so a fixes definition takes precedence over a fetched page.
	 */
	private static boolean fetchFromFixes(Set<RuleTuple> rulesDB, String master) throws Exception {

		if (fixesParseTree == null || fixesScan == null) {
			String file = "SqlFixes.bnf";

			String text = null;
			text = Service.readFile(SqlRules.class, file);

			fixesScan = LexerToken.parse(text);

			fixesParseTree = parseFixesFile(fixesScan, text);

			bnflist(fixesParseTree, fixesScan, rulesDB);
		}

		return masterRules.contains(master);
	}

	// a lone '.' (not part of "..") is a literal dot token
	private static void correctDots(List<LexerToken> scan) {

		int k = -1;
		for (LexerToken lt : scan) {
			k++;
			if (".".equals(lt.content)) {

				if ((k != 0) && (".".equals(scan.get(k - 1).content)))
					continue;

				if ((k != scan.size() - 1) && (".".equals(scan.get(k + 1).content)))
					continue;

				lt.content = "'.'";
				lt.type = Token.IDENTIFIER;
			}
		}
	}

	/**
	 * Descends the parse tree until it reaches bnf nodes. Each such node is converted with a null
	 * head, so bnf takes the head from the node's first identifier child.
	 */
	private static void bnflist(ParseNode tree, List<LexerToken> scan, Set<RuleTuple> rulesDB) {

		if (tree.contains(bnf))
			rulesDB.addAll(bnf(tree, scan, null));
		else {
			for (ParseNode child : tree.children())
				bnflist(child, scan, rulesDB);
		}
	}

	/**
	 * Converts one definition. When head is null, the first identifier child supplies it; after
	 * that, each rawbnf child contributes alternatives for that head. The result is simplified
	 * locally, and the head is recorded as done in masterRules.
	 */
	private static Set<RuleTuple> bnf(ParseNode tree, List<LexerToken> scan, String head) {

		Set<RuleTuple> ret = new TreeSet<RuleTuple>();

		for (ParseNode child : tree.children()) {

			if (head == null && child.contains(identifier)) {
				head = child.content(scan);
				continue;
			}

			if (child.contains(rawbnf)) {
				ret.addAll(rawbnf(child, scan, head, false));
			}
		}

		RuleTransforms.eliminateEmptyProductions(ret);
		RuleTransforms.substituteSingleUnaryProductions(ret);
		RuleTransforms.substituteSingleBinaryProductions(ret);
		masterRules.add(head);

		return ret;
	}

	/**
	 * Turns an alternative list into productions that all share the same head. A lone identifier
	 * token becomes a unary production and is queued for lookup, and nested lists are flattened
	 * into further alternatives of the same head.
	 */
	private static Set<RuleTuple> rawbnf(ParseNode tree, List<LexerToken> scan, String head, boolean bold) {

		if (tree.contains(concat))
			return concat(tree, scan, head, bold);

		Set<RuleTuple> ret = new TreeSet<RuleTuple>();

		for (ParseNode child : tree.children()) {

			if (child.contains(identifier) && child.from + 1 == child.to) {

				String symbol = processId(child, scan, bold);

				RuleTuple rl = new RuleTuple(head, new String[] { symbol });
				ret.add(rl);

				addToDo(symbol);
				continue;
			}

			if (child.contains(rawbnf) || child.contains(concat)) {

				ret.addAll(rawbnf(child, scan, head, bold));
			}
		}

		return ret;
	}

	/**
	 * Builds exactly one production for a sequence, appending terminals and nonterminals in order.
	 * Nested sequences and blocks get derived symbol names, made from the head's text before its
	 * first '[' (when '[' is not the first character) plus the child's interval() text, so the
	 * helper name does not grow with each nesting level.
	 */
	private static Set<RuleTuple> concat(ParseNode tree, List<LexerToken> scan, String head, boolean bold) {

		if (tree.contains(block))
			return block(tree, scan, head, bold);

		List<String> rhs = new LinkedList<String>();

		Set<RuleTuple> ret = new TreeSet<RuleTuple>();

		for (ParseNode child : tree.children()) {

			if (child.contains(identifier) && child.from + 1 == child.to) {

				String symbol = processId(child, scan, bold);

				rhs.add(symbol);
				addToDo(symbol);
				continue;
			}

			if (child.contains(concat)) {

				String nbeg = head;
				int k = head.indexOf('[');
				if (0 < k)
					nbeg = head.substring(0, k);

				String symbol = nbeg + child.interval();

				Set<RuleTuple> symbolRules = concat(child, scan, symbol, bold);
				Set<RuleTuple> ssymRules = new TreeSet<RuleTuple>();
				for (RuleTuple rl : symbolRules) {
					if (rl.head.equals(symbol))
						ssymRules.add(rl);
				}

				// a single production is inlined into the parent
				if (ssymRules.size() == 1) {

					RuleTuple rl = null;
					for (RuleTuple tmp : ssymRules)
						rl = tmp;

					symbolRules.remove(rl);
					ret.addAll(symbolRules);

					rhs.addAll(Arrays.asList(rl.rhs));

				} else {
					ret.addAll(symbolRules);
					rhs.add(symbol);
				}
				continue;
			}

			if (child.contains(block)) {

				String nbeg = head;
				int k = head.indexOf('[');
				if (0 < k)
					nbeg = head.substring(0, k);

				String symbol = nbeg + child.interval();

				ret.addAll(block(child, scan, symbol, bold));
				rhs.add(symbol);
			}
		}

		ret.add(new RuleTuple(head, rhs));

		return ret;
	}

	/**
	 * Converts a bracketed or braced group. A '[' child adds an empty production, which makes the
	 * group optional, and a rawbnf child adds its alternatives to the same head.
	 */
	private static Set<RuleTuple> block(ParseNode tree, List<LexerToken> scan, String head, boolean bold) {

		if (tree.contains(boldrawbnf))
			return boldrawbnf(tree, scan, head);

		// block : identifier
		if (tree.contains(identifier)) {

			String s = processId(tree, scan, bold);

			addToDo(s);
			RuleTuple rl = new RuleTuple(head, new String[] { s });
			Set<RuleTuple> rules = new TreeSet<RuleTuple>();
			rules.add(rl);
			return rules;
		}

		Set<RuleTuple> ret = new TreeSet<RuleTuple>();

		for (ParseNode child : tree.children()) {

			RuleTuple rl = new RuleTuple(head, new String[] {});

			if (child.contains(sqBr)) {
				ret.add(rl);
				continue;
			}

			if (child.contains(rawbnf)) {

				ret.addAll(rawbnf(child, scan, head, bold));
				continue;
			}

			// "..." repetition: head -> head# | head head#
			if (child.contains(dot)) {

				for (RuleTuple p : ret) {

					if (p.head.equals(head) && 0 < p.rhs.length)
						p.head = head + '#';
				}

				ret.add(new RuleTuple(head, new String[] { head + '#' }));
				ret.add(new RuleTuple(head, new String[] { head, head + '#' }));

				// The scan stops at the repetition mark, so any children after it are ignored.
				break;
			}

		}

		return ret;
	}

	/**
	 * Maps a diagram token to a grammar symbol. The spelled-out bracket and bar names become their
	 * quoted characters, and a token that is bold or is a single operator character becomes a
	 * quoted upper-case terminal, for example select in bold becomes "'SELECT'". Any other token
	 * stays a nonterminal name.
	 */
	private static String processId(ParseNode tree, List<LexerToken> scan, boolean bold) {

		String symbol = tree.content(scan);

		boolean operator = false;

		if (symbol.length() == 1) {
			for (char id : identifiers) {
				if (symbol.charAt(0) == id)
					operator = true;
			}
		}

		if ("lt".equals(symbol))
			symbol = "'<'";

		else if ("gt".equals(symbol))
			symbol = "'>'";

		else if ("lbr".equals(symbol))
			symbol = "'['";

		else if ("rbr".equals(symbol))
			symbol = "']'";

		else if ("lcp".equals(symbol))
			symbol = "'{'";

		else if ("rcp".equals(symbol))
			symbol = "'}'";

		else if ("dbar".equals(symbol))
			symbol = "'||'";

		else if ("sbar".equals(symbol))
			symbol = "'|'";

		else if (bold || operator) {

			symbol = "'" + symbol.toUpperCase() + "'";
		}

		return symbol;
	}

	/**
	 * Converts bold text, where words are keywords. rawbnf is called with bold set to true, so its
	 * identifiers become quoted terminals, and the spelled-out punctuation nodes become single
	 * terminal productions. Here dbar yields two '|' tokens, while processId maps dbar to one
	 * "'||'" token.
	 */
	private static Set<RuleTuple> boldrawbnf(ParseNode tree, List<LexerToken> scan, String head) {

		Set<RuleTuple> ret = new TreeSet<RuleTuple>();

		for (ParseNode child : tree.children()) {

			if (child.contains(rawbnf))
				ret.addAll(rawbnf(child, scan, head, true));

			else if (child.contains(lt))
				ret.add(new RuleTuple(head, new String[] { "'<'" }));

			else if (child.contains(gt))
				ret.add(new RuleTuple(head, new String[] { "'>'" }));

			else if (child.contains(lbr))
				ret.add(new RuleTuple(head, new String[] { "'['" }));

			else if (child.contains(rbr))
				ret.add(new RuleTuple(head, new String[] { "']'" }));

			else if (child.contains(lcp))
				ret.add(new RuleTuple(head, new String[] { "'{'" }));

			else if (child.contains(rcp))
				ret.add(new RuleTuple(head, new String[] { "'}'" }));

			else if (child.contains(dbar))
				ret.add(new RuleTuple(head, new String[] { "'|'", "'|'" }));

			else if (child.contains(sbar))
				ret.add(new RuleTuple(head, new String[] { "'|'" }));
		}

		// A bold group must yield at least one production; an empty result raises an
		// AssertionError naming the head.
		if (ret.size() == 0)
			throw new AssertionError("unexpected ret for " + head);

		return ret;
	}

	/**
	 * Downloads the page, then trims it for fetchFromDocWebsite. The bytes are decoded once with
	 * the platform default charset.
	 */
	static String readURL(String address) throws Exception {

		byte[] b = new byte[4096];

		URL url = new URL(address);

		BufferedInputStream in = new BufferedInputStream(url.openStream());
		StringBuffer data = new StringBuffer();
		int bytesRead = 0;
		int offset = 0;
		offset = data.length();

		ByteArrayOutputStream sbData = new ByteArrayOutputStream();
		try {
			bytesRead = in.read(b, 0, b.length);

			while (bytesRead != -1) {
				// Only the bytesRead bytes of each chunk are kept, and the whole page is decoded
				// once, so a short read or a character split across chunks stays intact.
				sbData.write(b, 0, bytesRead);
				bytesRead = in.read(b, 0, b.length);
			}
		} finally {
			in.close();
		}
		String data3 = sbData.toString();

		// cut off trailing notes
		int idx = data3.indexOf("<p>Note:");
		if (idx > 0)
			data3 = data3.substring(0, idx);

		idx = data3.indexOf("Note:");
		if (idx > 0)
			data3 = data3.substring(0, idx);

		int idx2 = data3.indexOf("</pre>");
		if (idx2 < 0) {
			idx2 = data3.indexOf("</PRE>");
		}
		// Guarantees that a closing pre tag exists, so the caller's search for the end of the
		// diagram finds one.
		if (idx2 < 0) {
			data3 = data3 + "</pre>";
		}
		return data3;
	}
}
