/*
 * Turns SQL syntax diagrams written in a BNF notation into a set of RuleTuple grammar rules. A BNF
 * meta-parser is built once in the static block. extractRules then drains a work list of symbol
 * names: each name is looked up first among the rules of SqlFixes.bnf, which are all loaded on the
 * first lookup, and otherwise fetched as a page from the documentation website, cut down to its
 * pre block and parsed. The tree of each parsed rule is walked by bnf, rawbnf, concat, block and
 * boldrawbnf, which emit rules and push every nonterminal they reference back onto the work list.
 * Static sets shared by these steps track pending, converted and unfound names, and the finished
 * rule set is serialized to a file that getRules reads back from the classpath.
 */
package oracle.dbtools.parser.plsql;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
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

/** SqlRules builds SQL grammar rules:
 *               parse Oracle SQL BNF (obtained from the Oracle documentation website)
 *                  append missing rules (SqlFixes.bnf)
 *                  optimize rules to speed up their processing
 *                  store rules in a serialized object file
 */
public class SqlRules {

    /**
     * Parses the bundled testsql.bnf with the shared BNF parser and prints the parse tree. It then
     * opens a Visual view of the Earley matrix and prints the rules the tree converts to, so the
     * meta-grammar and the conversion can be checked without any page download. It relies on the
     * static block having built earley.
     */
    private static void testParseSqlBnf() throws Exception{
        String input = Service.readFile(SqlRules.class, "testsql.bnf");
        List<LexerToken> src = LexerToken.parse(input);
        
        // This is the same dot rewrite that the fixes file and fetched pages get, so the test
        // parses tokens in the same form.
        correctDots(src);
        Visual visual = null;
        visual = new Visual(src, earley);
        Matrix matrix = new Matrix(earley);
        earley.parse(src, matrix);
        ParseNode root = earley.forest(src, matrix);
        root.printTree();
        if (visual != null) {
            visual.draw(matrix);
        }
    
        Set<RuleTuple> grammar = new TreeSet<RuleTuple>();
        String hdr = "test";
        // A non-null header makes bnf skip the rule name found in the file, so every emitted rule
        // is headed "test", and "test" is added to masterRules.
        grammar.addAll(bnf(root, src, hdr));
        System.out.println("-------------Optimized---------------");
        RuleTuple.printRules(grammar);
        System.out.println("-------------------------------------");
     }
    
    /**
     * These are single characters that processId turns into quoted terminals when a one-character
     * token matches one of them; for example "(" becomes "'('" and "e" becomes "'E'".
     * bnfIdentifiers also turns each one into an identifier rule.
     */
    private static char[] identifiers = new char[] { '(', ')', '\'', ',', ';', ':', '=', '+',
            '-', '*', '/', '@', '!', '^', '~', 'e', 'f', 'd', '?' };

    /**
     * The BNF meta-parser is built in the static block, and every parse in this class shares it,
     * each with a fresh Matrix.
     */
    private static Earley earley;
    /**
     * These are symbol indexes of the meta-grammar, looked up once in the static block; the tree
     * walkers compare parse nodes against them with ParseNode.contains to decide what kind of
     * construct a node is.
     */
    static int bnf;
    static int rawbnf;
    static int boldrawbnf;
    static int identifier;
    static int concat;
    static int block;
    static int sqBr;
    static int curlyBr;
    static int dot;
    static int lt;
    static int gt;
    static int lbr;
    static int rbr;
    static int lcp;
    static int rcp;
    static int dbar;
    static int sbar;

    static{
        // Map.get returns null for a symbol absent from DocBnf.grammar, and unboxing that null
        // into an int throws NullPointerException. The catch turns any such failure into an
        // AssertionError, so the class fails to initialize rather than running with bad indexes.
        try {
            earley = bnfParser();
            bnf = earley.symbolIndexes.get("bnf");
            rawbnf = earley.symbolIndexes.get("rawbnf");
            boldrawbnf = earley.symbolIndexes.get("boldrawbnf");
            identifier = earley.symbolIndexes.get("identifier");
            concat = earley.symbolIndexes.get("concat");
            block = earley.symbolIndexes.get("block");
            // The quoted names are terminal symbols of the meta-grammar, while the unquoted ones
            // are nonterminals.
            sqBr = earley.symbolIndexes.get("'['");
            curlyBr = earley.symbolIndexes.get("'{'");
            dot = earley.symbolIndexes.get("'.'");
            lt = earley.symbolIndexes.get("lt");
            gt = earley.symbolIndexes.get("gt");
        
            lbr = earley.symbolIndexes.get("lbr");
            rbr = earley.symbolIndexes.get("rbr");
            lcp = earley.symbolIndexes.get("lcp");
            rcp = earley.symbolIndexes.get("rcp");
            dbar = earley.symbolIndexes.get("dbar");
            sbar = earley.symbolIndexes.get("sbar");
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Holds names referenced by the syntax pages but left undefined, each mapped to a substitute
     * symbol; extractRules turns each entry into a unit rule name → substitute. Because it is a
     * map, a repeated put keeps only the last value.
     */
    static Map<String, String> missingSymbols = new TreeMap<String, String>();
    private static final String path = "/oracle/dbtools/parser/plsql/";
    /**
     * Holds names referenced by converted rules and still waiting to be collected; addToDo fills
     * it and the loop in extractRules drains it.
     */
    private static Set<String> toDo = new HashSet<String>();
    /**
     * Holds names whose page could not be found under either URL form; addToDo skips them, and
     * after collection they get default rules or are printed.
     */
    private static Set<String> notFound = new HashSet<String>();
    /**
     * Holds headers of rules already converted; bnf adds to it, and fetchFromFixes,
     * recursiveCollectBNF and addToDo consult it so no name is converted twice.
     */
    private static Set<String> masterRules = new HashSet<String>();
    static final String masterBNFurl = "http://docs.oracle.com/database/122/SQLRF/";
    /**
     * The lexed tokens and parse tree of SqlFixes.bnf are set together on the first fetchFromFixes
     * call, and after that they serve as the signal that the file is already loaded.
     */
    private static ParseNode fixesParseTree = null;
    private static List<LexerToken> fixesScan = null;
    /**
     * Root of the rule tree that bnf is converting; concat reads its start offset to give nested
     * groups names relative to the rule, so bnf must set it before concat runs.
     */
    private static ParseNode bnfRoot = null;

    /**
     * Adds one rule identifier → 'c' for each character c in identifiers, for example identifier →
     * '('.
     */
    private static void bnfIdentifiers(Set<RuleTuple> rules) {
        for (char id : identifiers) {
            rules.add(new RuleTuple("identifier", new String[] { "'" + id + "'" }));
        }
    }

    /**
     * Reads the DocBnf.grammar resource, converts it into rules with Grammar and builds the Earley
     * parser over them. The override makes the identifier symbol match any token lexed as an
     * identifier or a double-quoted string, whatever its text. It reads the static field
     * identifier at call time, and that field holds the right index only after the static block
     * assigns it, once this method has returned.
     */
    private static Earley bnfParser() throws Exception {
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        String input = Service.readFile(SqlRules.class, "DocBnf.grammar");
        List<LexerToken> src = LexerToken.parse(input, false, 1);
        ParseNode root = Grammar.parseGrammarFile(src, input);
        Grammar.grammar(root, src, rules);
        return new Earley(rules) {
            @Override
            protected boolean isIdentifier(int y, List<LexerToken> src,int symbol, Integer suspect) {
                LexerToken token = src.get(y);
                return symbol == identifier && token.type == Token.IDENTIFIER || symbol == identifier
                        && token.type == Token.DQUOTED_STRING;
            }
        };
    }

    /**
     * Builds the whole SQL rule set. It seeds missingSymbols and a few hand-written rules,
     * collects the rules reachable from the start names through the fixes file and web pages, and
     * gives unresolved names that contain "name" a default. It then turns every substitute into a
     * unit rule, runs the RuleTransforms passes and adds semicolon-free statement variants. Shared
     * static state is not reset, so a second call in the same run sees names as already converted.
     */
    static Set<RuleTuple> extractRules() throws Exception {
        Set<RuleTuple> sqlRules = new TreeSet<RuleTuple>();
        missingSymbols.put("access_driver_type", "identifier");
        missingSymbols.put("admin_user_name", "identifier");
        missingSymbols.put("alias", "identifier");
        missingSymbols.put("argument", "expr");
        missingSymbols.put("attribute", "identifier");
        missingSymbols.put("attr_dim", "identifier");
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
        // cluster_id also gets the unit rule to identifier from the map entry above, so both a
        // plain and a dotted identifier are accepted.
        sqlRules.add(new RuleTuple("cluster_id", new String[] { "identifier", "'.'",
                "identifier" }));
        missingSymbols.put("cost_value", "literal");
        missingSymbols.put("collection_item", "identifier");
        missingSymbols.put("collation_name", "identifier");
        missingSymbols.put("column_alias", "identifier");
        missingSymbols.put("column_collation_name", "identifier");
        missingSymbols.put("column_expression", "expr");
        missingSymbols.put("column_name", "identifier");
        missingSymbols.put("comparison_expr", "expr");
        missingSymbols.put("constant", "literal");
        missingSymbols.put("constraint_name", "identifier");
        missingSymbols.put("container_name", "identifier");
        missingSymbols.put("container_data_object", "identifier");
        missingSymbols.put("cpu_cost", "digits");
        missingSymbols.put("create_table_statement", "create_table");
        missingSymbols.put("create_view_statement", "create_view");
        missingSymbols.put("data_item", "identifier");
        // Together with the map entry, data_item accepts identifier, identifier '.' identifier,
        // and a colon-prefixed ':' identifier form.
        sqlRules.add(new RuleTuple("data_item", new String[] { "identifier", "'.'", "identifier" }));
        sqlRules.add(new RuleTuple("data_item", new String[] { "':'", "identifier" }));
        missingSymbols.put("database", "identifier");
        missingSymbols.put("date", "expr");
        missingSymbols.put("db_user_proxy", "identifier");

        missingSymbols.put("default_selectivity", "digits");
        missingSymbols.put("dependent_column", "column");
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
        missingSymbols.put("end_time_column", "identifier");
        missingSymbols.put("esc_char", "string_literal");
        missingSymbols.put("expr1", "expr");
        missingSymbols.put("expr2", "expr");
        missingSymbols.put("expr3", "expr");
        missingSymbols.put("failgroup_name", "identifier");
        missingSymbols.put("filename", "string_literal");
        missingSymbols.put("file_number", "digits");
        missingSymbols.put("file_number", "digits");
        missingSymbols.put("flashback_archive", "identifier");
        missingSymbols.put("fmt", "string_literal");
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
        missingSymbols.put("match_string", "string_literal");
        missingSymbols.put("measure_column", "identifier");

        missingSymbols.put("method", "identifier");
        missingSymbols.put("mining_model_name", "identifier");
        missingSymbols.put("model", "identifier");
        missingSymbols.put("n", "digits");
        missingSymbols.put("name", "identifier");
        missingSymbols.put("namespace", "identifier");
        missingSymbols.put("nested_item", "identifier");
        missingSymbols.put("nested_table", "expr");
        missingSymbols.put("nested_table1", "expr");
        missingSymbols.put("nested_table2", "expr");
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

        // precision gets direct rules instead of a map entry: either digits or a lone '*'.
        sqlRules.add(new RuleTuple("precision", new String[] { "digits" }));
        sqlRules.add(new RuleTuple("precision", new String[] { "'*'" }));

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
        missingSymbols.put("scale", "digits");
        missingSymbols.put("schema", "identifier");
        missingSymbols.put("schema_name", "identifier");
        missingSymbols.put("scope_table", "identifier");
        missingSymbols.put("search_string", "string_literal");
        missingSymbols.put("secret", "identifier");
        missingSymbols.put("sequence", "identifier");
        missingSymbols.put("server_file_name", "string_literal");
        missingSymbols.put("shardspace", "identifier");
        missingSymbols.put("size", "digits");

        missingSymbols.put("software_keystore_password", "identifier");
        missingSymbols.put("source_outline", "identifier");
        missingSymbols.put("src_pdb_name", "identifier");
        missingSymbols.put("statement", "sql_stmt");
        missingSymbols.put("start_time_column", "identifier");
        missingSymbols.put("storage_table", "identifier");


        missingSymbols.put("subpartition", "identifier");
        missingSymbols.put("synonym", "identifier");
        missingSymbols.put("t_alias", "identifier");
        missingSymbols.put("table", "identifier");
        missingSymbols.put("table_alias", "identifier");
        missingSymbols.put("tablespace", "identifier");
        missingSymbols.put("tablespace_set", "identifier");

        missingSymbols.put("template_name", "identifier");
        missingSymbols.put("topN", "digits");
    
        missingSymbols.put("trigger_name", "identifier");
        missingSymbols.put("type_name", "identifier");
        missingSymbols.put("type", "identifier");
        missingSymbols.put("user", "identifier");
        missingSymbols.put("user_defined_types", "identifier");
        sqlRules.add(new RuleTuple("user_defined_types", new String[] { "identifier", "'.'",
                "identifier" }));
        sqlRules.add(new RuleTuple("user_defined_types", new String[] { "'REF'", "identifier" }));
        missingSymbols.put("value_expr", "expr");
        missingSymbols.put("value_expression", "expr");
        missingSymbols.put("view", "identifier");
        missingSymbols.put("valid_time_column", "identifier");
        missingSymbols.put("variable_expression", "bind_var");
        missingSymbols.put("variable_name", "identifier");
        missingSymbols.put("varray_item", "identifier");
        missingSymbols.put("varray_type", "identifier");
        missingSymbols.put("XMLSchema_URL", "string");
        missingSymbols.put("XQuery_string", "string");
        missingSymbols.put("zonemap_name", "identifier");


        // literal covers string_literal, number and datetime_literal; string_literal is the symbol
        // that every quoted text on a fetched page is replaced with.
        sqlRules.add(new RuleTuple("literal", new String[] { "string_literal" }));
        sqlRules.add(new RuleTuple("literal", new String[] { "number" }));
        // Both arguments are string_literal, so TO_DATE with two quoted texts as arguments is
        // matched.
        sqlRules.add(new RuleTuple("datetime_literal", new String[] { "'TO_DATE'", "'('",
                "string_literal", "','", "string_literal", "')'" }));
        sqlRules.add(new RuleTuple("literal", new String[] { "datetime_literal" }));
        // not_eq is two separate terminals, so "<>" must lex as a '<' token followed by a '>'
        // token.
        sqlRules.add(new RuleTuple("not_eq", new String[] { "'<'", "'>'" }));

        // missing identifier as datatype
        sqlRules.add(new RuleTuple("character_datatypes", new String[] { "'VARCHAR2'" }));

  
        // start points of the recursive collection
        addToDo("commit");
        // Collection starts from these two names; addToDo ignores names already in masterRules or
        // notFound and names starting with a quote.
        addToDo("sql_statements");
    
        String candidate;
        // nextToDo returns whichever element the HashSet iterates first, so the order of
        // collection is unspecified. A name is removed only after recursiveCollectBNF returns, and
        // the rules it emits can queue more names; because converted and unfound names are
        // filtered by addToDo, the set drains once no new names turn up.
        while (0 < toDo.size()) {
            candidate = nextToDo();
            recursiveCollectBNF(sqlRules, candidate);
            toDo.remove(candidate);
        }

        // An unresolved name that contains "name" defaults to identifier unless it is already
        // mapped; for example, an unfound "queue_name" gets queue_name → identifier.
        for (String key : notFound) {
            if (!missingSymbols.containsKey(key) && key.contains("name")) {
                missingSymbols.put(key, "identifier");
            }
        }

        // Every entry becomes a rule even if a page also defined the name, in which case it adds
        // one more alternative. Removing the key from notFound leaves only names that still have
        // no rule in the printed list.
        for (String key : missingSymbols.keySet()) {
            sqlRules.add(new RuleTuple(key, new String[] { missingSymbols.get(key) }));
            notFound.remove(key);
        }
        // The four RuleTransforms passes run over the merged set in this order; bnf runs a similar
        // set per rule, but with the unary substitution before the binary one.
        RuleTransforms.eliminateEmptyProductions(sqlRules);
        RuleTransforms.injectMissingEmptyProductions(sqlRules);
        RuleTransforms.substituteSingleBinaryProductions(sqlRules);
        RuleTransforms.substituteSingleUnaryProductions(sqlRules);

        // This runs after the transforms, so the semicolon-free copies are made from the final
        // rule bodies.
        straightenSemicolon(sqlRules);
        
        System.out.println("*************NOT FOUND************");
        System.out.println(notFound);
        return sqlRules;
    }

    /**
     * Only alter_session and set_transaction get the extra variants; the list of heads is fixed
     * here.
     */
    private static void straightenSemicolon(Set<RuleTuple> sqlRules) {
        String[] heads = new String[] { "alter_session", "set_transaction" };
        for (String head : heads) {
            straightenSemicolon(sqlRules, head);
        }
    }

    /**
     * For each rule with the given head, adds a copy with the trailing ';' dropped and keeps the
     * original, so the statement parses with or without it. Example: alter_session → 'ALTER'
     * 'SESSION' x ';' also yields alter_session → 'ALTER' 'SESSION' x. Every such rule must end in
     * ';', or an AssertionError is thrown.
     */
    private static void straightenSemicolon(Set<RuleTuple> sqlRules, String head) {
        // The copies are gathered here and added after the loop, because adding to sqlRules while
        // iterating it would make the TreeSet iterator throw ConcurrentModificationException.
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        for (RuleTuple rule : sqlRules) {
            if (head.equals(rule.head)) {
                if (!"';'".equals(rule.rhs[rule.rhs.length-1])) {
                    throw new AssertionError("!\"';'\".equals(rule.rhs[rule.rhs.length-1])");
                }
                String rhs[] = new String[rule.rhs.length - 1];
                for (int i = 0; i < rhs.length; i++) {
                    rhs[i] = rule.rhs[i];
                }
                RuleTuple modifiedRule = new RuleTuple(head, rhs);
                rules.add(modifiedRule);
            }
        }
        sqlRules.addAll(rules);
    }

    /**
     * Runs the full extraction, which downloads pages, and writes the result to sqlBNF.serial
     * under src relative to the working directory, so it must be started from the project root.
     */
    public static void memorizeRules() throws Exception {
        memorizeRules("sqlBNF.serial");
    }

    /**
     * Loads the rule set that memorizeRules stored. It reads from the classpath rather than from
     * src, so the serial file has to be packaged with the classes.
     */
    public static Set<RuleTuple> getRules() throws Exception {
        return getRules("sqlBNF.serial");
    }

    private static void memorizeRules(String fname) throws Exception {
        Set<RuleTuple> rules = extractRules();
        // The output path is relative to the current directory, whereas getRules resolves the same
        // path against the classpath.
        FileOutputStream fos = new FileOutputStream("src" + path + fname);
        ObjectOutputStream out = new ObjectOutputStream(fos);
        out.writeObject(rules);
        out.close();
    }

    @SuppressWarnings("unchecked")
    private static Set<RuleTuple> getRules(String fname) throws Exception {
        // getResource returns null when the file is absent, and openStream then throws
        // NullPointerException.
        URL u = SqlRules.class.getResource(path + fname);
        InputStream is = u.openStream();
        ObjectInputStream in = new ObjectInputStream(is);
        // The unchecked cast holds because memorizeRules writes exactly the Set that extractRules
        // returns.
        Set<RuleTuple> rules = (Set<RuleTuple>) in.readObject();
        in.close();
        return rules;
    }

    /**
     * Names whose first character is a quote are terminals and are never queued, and neither are
     * names already unfound or converted; duplicates collapse in the set. The string must be
     * non-empty, since charAt(0) throws otherwise.
     */
    private static void addToDo(String s) {
        if (s.charAt(0) != '\'' && !notFound.contains(s) && !masterRules.contains(s)) {
            toDo.add(s);
        }
    }

    /**
     * Returns the first element the iterator yields without removing it; the caller removes it
     * after processing. On an empty set it throws, which the size check in extractRules prevents.
     */
    private static String nextToDo() {
        String candidate;
        for (Iterator<String> iterator = toDo.iterator(); iterator.hasNext();) {
            candidate = iterator.next();
            return candidate;
        }
        throw new AssertionError("Empty toDo");
    }

    /**
     * Recursion is indirect: converting a rule queues the names it references, and the loop in
     * extractRules feeds them back here. Converted and unfound names return at once, and "hint" is
     * never collected. The fixes file wins over the website because it is consulted first.
     */
    private static void recursiveCollectBNF(Set<RuleTuple> output, String masterRuleName) throws Exception {
        if (masterRules.contains(masterRuleName)) {
            return;
        }
        if (notFound.contains(masterRuleName)) {
            return;
        }
        System.out.println("searching for...  " + masterRuleName);
        if ("hint".equals(masterRuleName)) {
            return;
        }

        if (!fetchFromFixes(output, masterRuleName)) {
            fetchFromDocWebsite(output, masterRuleName);
        }

    }

    /**
     * Fetches the page for one name, keeps its syntax block, parses it with the meta-parser and
     * adds the converted rules to output with the name as their header.
     */
    private static void fetchFromDocWebsite(Set<RuleTuple> output, String masterRuleName)
            throws Exception {
        String sqlBNFfiles = "http://docs.oracle.com/database/122/SQLRF//img_text";
        // The page is looked up with the lowered name, while the header keeps the original case.
        String masterrulename = masterRuleName.toLowerCase();
        // Any name containing grouping_hint is skipped without a page lookup and without being
        // recorded.
        if (masterrulename.contains("grouping_hint")) {
            return;
        }
        // readURL returns null in two cases: a page missing under both forms, which also adds the
        // lowered name to notFound, and a connection failure, which records nothing.
        String input = SqlRules.readURL(masterrulename, sqlBNFfiles);
        if (input == null) {
            // For a missing page whose lowered spelling was recorded, that spelling is swapped for
            // the original one, since addToDo and recursiveCollectBNF check the name as written in
            // the rules.
            if (notFound.contains(masterrulename)) {
                if (!masterrulename.equals(masterRuleName)) {
                    notFound.remove(masterrulename);
                    notFound.add(masterRuleName);
                }
                return;
            }
            // Otherwise the null came from a connection failure, so the fetch is tried once more,
            // and the process exits with status 1 if it fails again.
            input = SqlRules.readURL(masterrulename, sqlBNFfiles);
            if (input == null) {
                System.exit(1);
            }
        }
            // Bold spans are rewritten as <b> tags, the same rewrite applied to SqlFixes.bnf, and
            // text inside them becomes quoted upper-case keywords through boldrawbnf.
            input = input.replace("<span class=\"bold\">", "<b>");
            input = input.replace("</span>", "</b>");
            // The page is cut to its first pre element, with the tag in either case; "</PRE>" has
            // the same length as "</pre>", so the end offset is right for both.
            int ipre = input.indexOf("<pre");
            if (ipre < 0) {
                ipre = input.indexOf("<PRE");
            }
            int jpre = input.indexOf("</pre>");
            if (jpre < 0) {
                jpre = input.indexOf("</PRE>");
            }
            input = input.substring(ipre, jpre + "</pre>".length());
            // Replaces the opening tag that carries attributes with a bare pre.
            input = input.replace("<pre class=\"oac_no_warn\" dir=\"ltr\">", "<pre>");
            // replace every quoted literal with the string_literal symbol
            while (true) {
                // Each pass takes the first quoted text and replaces every equal occurrence with
                // string_literal, so the loop ends once no quote remains; for example "x 'a' y
                // 'a'" becomes "x string_literal y string_literal" in one pass. Quotes must come
                // in pairs.
                int iQuote = input.indexOf("'");
                if (iQuote < 0) {
                    break;
                }
                String literal = input.substring(iQuote, input.indexOf("'", iQuote + 1) + 1);
                input = input.replace(literal, "string_literal");
            }

            // The page is lexed with different options than the fixes file, then its dots are
            // rewritten before parsing.
            List<LexerToken> src = LexerToken.parse(input, false, 2);
            correctDots(src);
            System.out.println(masterRuleName + "...");
            Matrix matrix = new Matrix(earley);
            earley.parse(src, matrix);
            ParseNode root = earley.forest(src, matrix);
        
            // If a page's text does not parse as a bnf, the name is printed and the process ends
            // with status 0.
            if (!root.contains(earley.symbolIndexes.get("bnf"))) {
                System.err.println("failed to parse >>>" + masterRuleName + "<<< to bnf");
                System.exit(0);
            }
            // The name is passed as the header, so every rule from the page is headed by the name
            // as it was queued, whatever the page itself calls the rule.
            output.addAll(bnf(root, src, masterRuleName));
    }

    /**
     * Tries <name>.htm, then the plural <name>s.htm. An exception from a java.net class, such as
     * UnknownHostException, counts as a connection failure and returns null without recording the
     * name. Any other exception, such as the FileNotFoundException the JDK's HTTP stream throws
     * for a missing page, moves on to the plural form; if that also fails, the name is added to
     * notFound.
     */
    public static String readURL(String masterRuleName, String sqlBNFfiles) {
        String input;
        try {
            input = SqlRules.readURL(sqlBNFfiles + "/" + masterRuleName + ".htm");
        } catch (Exception ex) {
            if (ex.getClass().getPackage().getName().contains("java.net")) {
                System.err.println("Failed to connect to " + ex.getMessage());
                return null;
            }
            try {
                input = SqlRules.readURL(sqlBNFfiles + "/" + masterRuleName + "s.htm");
            } catch (Exception e) {
                if (e.getClass().getPackage().getName().contains("java.net")) {
                    System.err.println("Failed to connect to " + e.getMessage());
                    return null;
                }
                notFound.add(masterRuleName);
                return null;
            }
        }
        return input;
    }

    /**
     * A linear scan that returns true when any rule in the set has the given head, and false for
     * an empty set.
     */
    private static boolean contains(Set<RuleTuple> ret, String masterRuleName) {
        for (RuleTuple rule : ret) {
            if (rule.head.equals(masterRuleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites dots, parses the fixes tokens with bnflist as the expected start symbol and returns
     * the parse forest. On a syntax error it prints the line, the offending code, a marker and the
     * expected symbols, then throws, which stops extractRules.
     */
    private static ParseNode parseFixesFile(List<LexerToken> src, String input)
            throws Exception {
        correctDots(src);

        Matrix matrix = new Matrix(earley);
        earley.parse(src, matrix);
        SyntaxError s = SyntaxError.checkSyntax(input, new String[] { "bnflist" }, src,
                earley, matrix);
        if (s != null) {
            System.out.println("Syntax Error");
            System.out.println("at line#" + s.line);
            System.out.println(s.code);
            System.out.println(s.marker);
            System.out.println("Expected:  ");
            for(String tmp : s.getSuggestions()){
                System.out.print(tmp + ',');
            }
            throw new Exception(">>>> Parse error in SqlFixes.bnf <<<<");
        }

        ParseNode root = earley.forest(src, matrix);
        return root;
    }

    /**
     * On the first call the whole fixes file is parsed and all its rules go into output, which
     * registers each header in masterRules whichever name was asked for. Each call then reports
     * whether the name has been converted, so the fixes definitions shadow the website for every
     * name they define.
     */
    private static boolean fetchFromFixes(Set<RuleTuple> output,
            String masterRuleName) throws Exception {

        if (fixesParseTree == null || fixesScan == null) {
            String input = Service.readFile(SqlRules.class, "SqlFixes.bnf");
            // This is the same bold rewrite that web pages get, so both sources reach the
            // meta-parser in one form.
            input = input.replace("<span class=\"bold\">", "<b>");
            input = input.replace("</span>", "</b>");
            fixesScan = LexerToken.parse(input);
            fixesParseTree = parseFixesFile(fixesScan, input);
            bnflist(fixesParseTree, fixesScan, output);
        }
        return masterRules.contains(masterRuleName);
    }

    // a lone "." (not part of "...") is a literal dot token
    private static void correctDots(List<LexerToken> src) {
        // i tracks the index of t so its neighbours can be checked, and the first and last tokens
        // count as having no dot on the missing side. Example: ". . ." keeps all three tokens,
        // while the dot in "schema . table" becomes a '.' token of identifier type. The parser's
        // isIdentifier then matches it, and addToDo skips it because it starts with a quote.
        // Tokens are changed in place.
        int i = -1;
        for (LexerToken t : src) {
            i++;
            if (".".equals(t.content) && (i == 0 || !".".equals(src.get(i - 1).content))
                    && (i == src.size() - 1 || !".".equals(src.get(i + 1).content))) {
                t.content = "'.'";
                t.type = Token.IDENTIFIER;
            }
        }
    }

    /**
     * Walks down until it reaches nodes that contain the bnf symbol and converts each one with a
     * null header, so the rule name is taken from the file; nodes inside a converted bnf are not
     * visited again.
     */
    private static void bnflist(ParseNode root, List<LexerToken> src,
            Set<RuleTuple> grammar) {
        if (root.contains(bnf)) {
            grammar.addAll(bnf(root, src, null));
        } else {
            for (ParseNode child : root.children()) {
                bnflist(child, src, grammar);
            }
        }
    }

    /**
     * Converts one rule tree. With a null header, the text of the first child holding an
     * identifier becomes the header, and every rawbnf child is converted under that header in
     * non-bold mode. The per-rule transforms run before the header is registered in masterRules.
     * Because bnfRoot is overwritten here, conversions must not interleave.
     */
    private static Set<RuleTuple> bnf(ParseNode root, List<LexerToken> src, String header){
        bnfRoot = root;
        Set<RuleTuple> grammar = new TreeSet<RuleTuple>();

        for (ParseNode child : root.children()) {
            // Once the header is set, later identifier children fall through to the rawbnf test.
            if (header == null && child.contains(identifier)) {
                header = child.content(src);
            } else if (child.contains(rawbnf)) {
                grammar.addAll(rawbnf(child, src, header, false));
            }
        }
        RuleTransforms.eliminateEmptyProductions(grammar);
        RuleTransforms.substituteSingleUnaryProductions(grammar);
        RuleTransforms.substituteSingleBinaryProductions(grammar);
        
        masterRules.add(header);
        return grammar;
    }

    /**
     * Handles alternatives. A node that contains a concat is delegated as a single sequence;
     * otherwise each one-token identifier child becomes its own rule header → id, and nested
     * alternatives or sequences add rules under the same header. Example: two identifier children
     * a and b give header → a and header → b.
     */
    private static Set<RuleTuple> rawbnf(ParseNode root, List<LexerToken> src,
            String header, boolean isBold) {
        if (root.contains(concat)) {
            return concat(root, src, header, isBold);
        }
        Set<RuleTuple> ret = new TreeSet<RuleTuple>();

        for (ParseNode child : root.children()) {
            // from + 1 == to means the child spans exactly one token; only such children become
            // symbols directly.
            if (child.contains(identifier) && child.from + 1 == child.to) {
                String id = processId(child, src, isBold);
                ret.add(new RuleTuple(header, new String[] { id }));
                addToDo(id);
            } else if (child.contains(rawbnf) || child.contains(concat)) {
                ret.addAll(rawbnf(child, src, header, isBold));
            }
        }
        return ret;
    }

    /**
     * Builds one rule header → payload for a sequence and collects into the same set the helper
     * rules that nested groups need. Identifiers are appended in order and queued for collection.
     */
    private static Set<RuleTuple> concat(ParseNode root, List<LexerToken> src,
            String header, boolean isBold) {
        if (root.contains(block)) {
            return block(root, src, header, isBold);
        }
        List<String> payload = new LinkedList<String>();
        Set<RuleTuple> ret = new TreeSet<RuleTuple>();
        for (ParseNode child : root.children()) {
            if (child.contains(identifier) && child.from + 1 == child.to) {
                String id = processId(child, src, isBold);
                payload.add(id);
                addToDo(id);
            } else if (child.contains(concat)) {
                // A nested name is the base header, with any earlier interval stripped, plus the
                // child's token span relative to bnfRoot. Example: header "select" and a child
                // spanning tokens 5 to 9 of a rule starting at token 2 give "select[3,7)"; a group
                // inside that child becomes "select[4,6)" rather than "select[3,7)[4,6)".
                int intervalPos = header.indexOf('[');
                String childInterval = "[" + (child.from - bnfRoot.from) 
                        + "," + (child.to - bnfRoot.from) + ")";
                String childHdr = (0 < intervalPos ? header.substring(0, intervalPos) : header)
                        + childInterval;

                Set<RuleTuple> childRules = concat(child, src, childHdr, isBold);
                Set<RuleTuple> major = new TreeSet<RuleTuple>();
                for (RuleTuple candidate : childRules) {
                    if (candidate.head.equals(childHdr)) {
                        major.add(candidate);
                    }
                }
                // When the nested sequence yields exactly one rule under its own name, its symbols
                // are spliced into this payload and the helper rule is dropped, so plain
                // sub-sequences add no extra nonterminal; any other helper rules it produced are
                // kept.
                if (major.size() == 1) {
                    RuleTuple singleton = null;
                    for (RuleTuple r : major) {
                        singleton = r;
                    }
                    childRules.remove(singleton);
                    ret.addAll(childRules);
                    for (String rhs : singleton.rhs) {
                        payload.add(rhs);
                    }
                } else {
                    // Otherwise the helper name stands in the payload as a nonterminal.
                    ret.addAll(childRules);
                    payload.add(childHdr);
                }
            } else if (child.contains(block)) {
                // A block always gets a helper nonterminal named the same way, since block can
                // give it several alternatives, an empty rule or repetition.
                int intervalPos = header.indexOf('[');
                String childInterval = "[" + (child.from - bnfRoot.from) 
                        + "," + (child.to - bnfRoot.from) + ")";

                String childHdr = (0 < intervalPos ? header.substring(0, intervalPos) : header)
                        + childInterval;
                ret.addAll(block(child, src, childHdr, isBold));
                payload.add(childHdr);
            }
        }
        // A sequence with no recognized children yields an empty rule header →.
        RuleTuple ct = new RuleTuple(header, payload);
        ret.add(ct);
        return ret;
    }

    /**
     * Converts a bracketed or bold group. A bold group goes to boldrawbnf and a lone identifier
     * becomes a one-symbol rule; otherwise the children are scanned in order.
     */
    private static Set<RuleTuple> block(ParseNode root, List<LexerToken> src,
            String header, boolean isBold) {
        if (root.contains(boldrawbnf)) {
            return boldrawbnf(root, src, header);
        }
        if (root.contains(identifier)) {
            String id = processId(root, src, isBold);
            addToDo(id);
            RuleTuple ct = new RuleTuple(header, new String[] { id });
            Set<RuleTuple> ret = new TreeSet<RuleTuple>();
            ret.add(ct);
            return ret;
        }
        Set<RuleTuple> ret = new TreeSet<RuleTuple>();
        for (ParseNode child : root.children()) {
            RuleTuple empty = new RuleTuple(header, new String[] {});
            if (child.contains(sqBr)) {
                ret.add(empty); // optional [ x ] --> x | empty
            } else if (child.contains(rawbnf)) {
                ret.addAll(rawbnf(child, src, header, isBold));
            } else if (child.contains(dot)) { // ... xxx is annotated by bnf as
                // many times

                for (RuleTuple t : ret) {
                    // For repetition, every non-empty rule collected so far under header is
                    // renamed header#, and then header → header# and header → header header# make
                    // header a left-recursive one-or-more list. An empty alternative from '['
                    // stays under header, so an optional repeated group also accepts nothing.
                    // Example: alternatives a and b followed by the dot give h# → a, h# → b, h →
                    // h#, h → h h#. Only children before the dot are seen.
                    if (t.head.equals(header)) {
                        if (0 < t.rhs.length) {
                            t.head = header + '#';
                        }
                    }
                }
                ret.add(new RuleTuple(header, new String[] { header + '#' }));
                ret.add(new RuleTuple(header, new String[] { header, header +  '#' }));
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the grammar symbol for an identifier token. The escape names lt, gt, lbr, rbr, lcp,
     * rcp, dbar and sbar become their quoted characters. Text that is bold or a single punctuation
     * character from identifiers becomes a quoted upper-case terminal, and anything else stays a
     * nonterminal name. Example: bold "select" gives "'SELECT'", "(" gives "'('", and "expr" stays
     * "expr".
     */
    private static String processId(ParseNode root, List<LexerToken> src,
            boolean isBold) {
        String id = root.content(src);
        boolean isPunctuation = false;
        // The punctuation test applies only to one-character tokens.
        if (id.length() == 1) {
            for (char bnfId : identifiers) {
                if (id.charAt(0) == bnfId) {
                    isPunctuation = true;
                }
            }
        }
        if ("lt".equals(id)) {
            id = "'<'";
        } else if ("gt".equals(id)) {
            id = "'>'";
        } else if ("lbr".equals(id)) {
            id = "'['";
        } else if ("rbr".equals(id)) {
            id = "']'";
        } else if ("lcp".equals(id)) {
            id = "'{'";
        } else if ("rcp".equals(id)) {
            id = "'}'";
        } else if ("dbar".equals(id)) {
            id = "'||'";
        } else if ("sbar".equals(id)) {
            id = "'|'";
        } else if (isBold || isPunctuation) {
            id = "'" + id.toUpperCase() + "'";
        }
        return id;
    }

    /**
     * Converts a bold group, whose words are keywords: rawbnf children run in bold mode, and each
     * escape-name child adds a one-terminal rule, with dbar yielding two '|' terminals in a row.
     * An empty result throws, since a bold group must produce at least one rule.
     */
    private static Set<RuleTuple> boldrawbnf(ParseNode root, List<LexerToken> src,
            String header) {
        Set<RuleTuple> ret = new TreeSet<RuleTuple>();

        for (ParseNode child : root.children()) {
            if (child.contains(rawbnf)) {
                ret.addAll(rawbnf(child, src, header, true));

            } else if (child.contains(lt)) {
                ret.add(new RuleTuple(header, new String[] { "'<'" }));

            } else if (child.contains(gt)) {

                ret.add(new RuleTuple(header, new String[] { "'>'" }));
            } else if (child.contains(lbr)) {
                ret.add(new RuleTuple(header, new String[] { "'['" }));

            } else if (child.contains(rbr)) {

                ret.add(new RuleTuple(header, new String[] { "']'" }));
            } else if (child.contains(lcp)) {
                ret.add(new RuleTuple(header, new String[] { "'{'" }));

            } else if (child.contains(rcp)) {

                ret.add(new RuleTuple(header, new String[] { "'}'" }));
            } else if (child.contains(dbar)) {
                ret.add(new RuleTuple(header, new String[] { "'|'", "'|'" }));

            } else if (child.contains(sbar)) {

                ret.add(new RuleTuple(header, new String[] { "'|'" }));
            }
        }
        if (ret.size() == 0) {
            throw new AssertionError("unexpected ret for " + header);
        } else {
            return ret;
        }

    }

    /**
     * Downloads a page in 4096-byte chunks and decodes it with the platform default charset. The
     * text is cut before the first "<p>Note:" and then before any "Note:" found after position 0.
     * "</pre>" is appended when no closing pre tag remains, so callers that search for it find
     * one.
     */
    static String readURL(String masterBNFurl) throws Exception {

        int bytesRead = 0;
        int bytesToRead = 4096;

        byte[] bytes = new byte[bytesToRead];
        // open the Web Site
        URL url = new URL(masterBNFurl);
        BufferedInputStream bin = new BufferedInputStream(url.openStream());
        StringBuffer bufResponse = new StringBuffer();

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        try {
            bytesRead = bin.read(bytes, 0, bytes.length);
            while (bytesRead != -1) {
                // only the bytes read are kept, and the page is decoded once
                sb.write(bytes, 0, bytesRead);
                bytesRead = bin.read(bytes, 0, bytes.length);
            }
        } finally {
            bin.close();
        }
        String ret =  sb.toString();
        
        int ind =  ret.indexOf("<p>Note:");
        if(ind > 0){
            ret = ret.substring(0,ind);
        }
     
        ind =  ret.indexOf("Note:");
        if(ind > 0){
            ret = ret.substring(0,ind);
        }
        
        ind =  ret.indexOf("</pre>");
        if(ind < 0){
            ind =  ret.indexOf("</PRE>");
        }
        if(ind < 0){
            ret = ret + "</pre>";
        }
        
        return ret;
    }

    /**
     * With test set to true, runs testParseSqlBnf. The other branch scans an index page for italic
     * subheads followed by "::=", follows the link after each one, and prints that rule's pre
     * block with bold spans rewritten, wrapped as <pre name> … </pre>.
     */
    public static void main(String[] args) throws Exception {
        boolean test =  true;
        if (!test) {
            String page = SqlRules.readURL("http://docs.oracle.com/database/122/SQLRF/Calculated-Measure-Expressions.htm");
            String str = "<p class=\"subhead2\"><span class=\"italic\">";
            // Each search starts after the previous marker, and the loop ends when indexOf returns
            // -1 or 0.
            for (int pos = page.indexOf(str); 0 < pos; pos = page.indexOf(str, pos + str.length())) {

                // end1 replaces end only when it is found and comes first; if end is still -1
                // after that, the method returns.
                int end = page.indexOf("</span>::=</p>", pos + str.length());
                int end1 = page.indexOf("</span> ::=</p>", pos + str.length());
                if (0 < end1 && end1 < end) {
                    end = end1;
                }
                if (end < 0) {
                    return;
                }
                // A match more than 100 characters away from its "::=" is skipped.
                if (pos + 100 < end) {
                    continue;
                }

                String rule = page.substring(pos + str.length(), end);
                int hrefPos = page.indexOf("<a href=\"", end);
                int hrefEnd = page.indexOf("\">", hrefPos);
                // The text between the next href and its closing quote is the page of the rule,
                // appended to the site base.
                String guid = page.substring(hrefPos + "<a href=\"".length(), hrefEnd);

                String ruleBNF = SqlRules.readURL("http://docs.oracle.com/database/122/SQLRF/"
                        + guid);
                String ruleTag = "<pre class=\"oac_no_warn\" dir=\"ltr\">";
                int from = ruleBNF.indexOf(ruleTag);
                int to = ruleBNF.indexOf("</pre>", from);
                ruleBNF = ruleBNF.substring(from + ruleTag.length(), to);
                ruleBNF = ruleBNF.replace("<span class=\"bold\">", "<b>");
                ruleBNF = ruleBNF.replace("</span>", "</b>");

                System.out.println("<pre " + rule + ">");
                System.out.println(ruleBNF);

                System.out.println("</pre>");
                System.out.println();
                System.out.println();

            }
            return;
        }
        testParseSqlBnf();
    }
}
