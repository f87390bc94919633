/*
 * Earley recognizer for SQL and PL/SQL built from a rule set loaded once in the static
 * initializer. The constructor resolves symbol indexes, reorders some alternatives and precomputes
 * predictions. The symbols in whatToRecognize seed cell (0,0). Parsing then repeats scan, complete
 * and predict until a scan advances nothing. Scanning filters items by the next token
 * (matrix.LAsuspect), and isIdentifier plus notConfusedAsId decide when a keyword token may stand
 * for an identifier. fullRecognizer hands out one lazily built shared instance, while
 * partialRecognizer and grammarExtension build fresh ones.
 */
package oracle.dbtools.parser.plsql;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parseable;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Array;
import oracle.dbtools.util.Service;

/** 
 * Subclass of Earley for SQL and PLSQL.
 * "Partial recognizer" can be built to recognize only selected nodes, for instance list of statements and/or one expression  
 */
public class SqlEarley  extends Earley implements Parseable
{ 
	/**
	 * Resource name that parse() reads relative to the SqlEarley class through Service.readFile.
	 */
	static String file = "test.sql"; 

	/**
	 * Debug entry point: lists the rules whose text contains 'CONTAINER', prints the rule count,
	 * the longest right-hand side and a few symbol names, then parses the resource file.
	 */
	public static void main(String[] args) throws Exception
	{
		// With useHead false the exactMatch flag is ignored, so this is a substring search over
		// each rule's text.
		orderedRules("'CONTAINER'", false, true);
		int maxRuleLen = 0;
		for (Tuple rule : fullRecognizer().rules) {
			if (maxRuleLen < rule.rhs.length) {
				maxRuleLen = rule.rhs.length;
			}
		}
		System.out.println("----rules=" + fullRecognizer().rules.length);
		System.out.println("----maxRuleLen=" + maxRuleLen);
		System.out.println("!nil="+getInstance().getSymbol("!nil"));
		
		System.out.println("allSymbols[0]="+getInstance().allSymbols[0]);
		System.out.println("allSymbols[1]="+getInstance().allSymbols[1]);
		System.out.println("allSymbols[2]="+getInstance().allSymbols[2]);
		System.out.println("allSymbols[886]="+getInstance().allSymbols[886]);
		System.out.println("allSymbols[1296]="+getInstance().allSymbols[1296]);
		
		parse();
	}

	/**
	 * The && operators bind tighter than ||, so with useHead the head must either contain
	 * regionRHS (exactMatch false) or equal it (exactMatch true). A rule whose head fails that
	 * test never reaches the else branch's print, because that print needs useHead false. The
	 * printed indexes are the positions after prioritizeRules has reordered the array.
	 */
	private static void orderedRules(String regionRHS, boolean useHead, boolean exactMatch) {
		SqlEarley inst = fullRecognizer();
		for (int ruleIndx = 0; ruleIndx < inst.rules.length; ruleIndx++) {
			Tuple rule = inst.rules[ruleIndx];
			if (useHead && (! exactMatch && inst.allSymbols[rule.head].contains(regionRHS) || exactMatch && inst.allSymbols[rule.head].equals(regionRHS))) {
				System.out.println(ruleIndx + "     " + rule.toString());
			}
			else {
				if (! useHead && rule.toString().contains(regionRHS)) {
					System.out.println(ruleIndx + "     " + rule.toString());
				}
			}
		}
	}

	private static void parse() throws IOException, AssertionError {
		// Tokens are timed separately from recognizer construction, recognition and tree building,
		// so each phase's cost is printed on its own.
		String src = Service.readFile(SqlEarley.class, file);

		long toksTS1 = System.currentTimeMillis();
		List<LexerToken> toks = LexerToken.parse(src);
		if (toks.size() > Integer.MAX_VALUE) {
			throw new AssertionError(toks.size() + " tokens");
		}
		long toksTS2 = System.currentTimeMillis();
		System.out.println("Lex time = " + (toksTS2 - toksTS1));

		
		long matrixTS1 = System.currentTimeMillis();
		// .fullRecognizer()  is a singleton
		SqlEarley earley = fullRecognizer();
		long matrixTS2 = System.currentTimeMillis();
		System.out.println("Earley init time = " + (matrixTS2 - matrixTS1));
		
		Matrix matrix = new Matrix(earley);
		// The Visual is attached only to inputs under 1000 tokens; scan and initCell00 record
		// timings only when it is present.
		if (toks.size() < 1000) {
			matrix.visual = new Visual(toks, earley);
		}

		long parseTS1 = System.currentTimeMillis();
		earley.parse(toks, matrix);
		long parseTS2 = System.currentTimeMillis();
		System.out.println("Earley parse time = " + (parseTS2 - parseTS1));
		
		if (matrix.visual != null) {
			matrix.visual.draw(matrix);
		}
		
		// A non-null cell (0, n), where n is the token count, means some recognized symbol spans
		// the whole input.
		Cell top = matrix.get(0, toks.size());
		if (top != null) {
			System.out.println(toks.size() + " tokens, top = " + top.toString());
		}
		else {
			System.out.println("***** Syntactically Invalid fargment *****");
		}
		
		long treeTS1 = System.currentTimeMillis();
		// The forest is built even when the top cell is empty, so a partial tree can still be
		// printed.
		ParseNode tree = earley.forest(toks, matrix);
		long treeTS2 = System.currentTimeMillis();
		System.out.println("Reduction time = " + (treeTS2 - treeTS1));
		if (toks.size() < 1000) {
			tree.printTree();
		}
	}


	/**
	 * Collects the quoted terminals that can start an sql_statement, following non-terminal first
	 * symbols down at most four rule levels. Terminals are detected by a leading quote; the quotes
	 * are stripped and the text lowercased, so "'SELECT'" becomes "select". The TreeSet keeps the
	 * words sorted and unique, and they are printed as a wrapped Java string literal.
	 */
	private static void outputHighlights() {
		Set<String> keywords = new TreeSet<String>();
		// leading keywords of sql_statement, followed through up to 4 levels of rules
		for (RuleTuple lev1Rule : origRules) {
			if ("sql_statement".equals(lev1Rule.head)) {
				if (lev1Rule.rhs[0].startsWith("'")) {
					keywords.add(lev1Rule.rhs[0].substring(1, lev1Rule.rhs[0].length() - 1).toLowerCase());
				}
				else {
					for (RuleTuple lev2Rule : origRules) {
						if (lev1Rule.rhs[0].equals(lev2Rule.head)) {
							if (lev2Rule.rhs[0].startsWith("'")) {
								keywords.add(lev2Rule.rhs[0].substring(1, lev2Rule.rhs[0].length() - 1).toLowerCase());
							}
							else {
								for (RuleTuple lev3Rule : origRules) {
									if (lev2Rule.rhs[0].equals(lev3Rule.head)) {
										if (lev3Rule.rhs[0].startsWith("'")) {
											keywords.add(lev3Rule.rhs[0].substring(1, lev3Rule.rhs[0].length() - 1).toLowerCase());
										}
										else {
											for (RuleTuple lev4Rule : origRules) {
												if (lev3Rule.rhs[0].equals(lev4Rule.head)) {
													if (lev4Rule.rhs[0].startsWith("'")) {
														keywords.add(lev4Rule.rhs[0].substring(1, lev4Rule.rhs[0].length() - 1).toLowerCase());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Words listed here are left out of the output; the list is padded with spaces so the
		// lookup below matches whole words only.
		String funs = " true false null  array bigint binary bit blob boolean char character date dec decimal float int integer interval number   numeric real serial smallint varchar varchar2 varying int8 serial8 text ";
		int col = 0;
		String offs = "    ";
		System.out.print(offs + "'");
		for (String keyword : keywords) {
			// Wrapping the keyword in spaces stops "int" from matching inside " integer ".
			if (-1 < funs.indexOf(" " + keyword + " ")) {
				continue;
			}
			// col counts only keyword lengths, not the separating spaces; once it passes 80 the
			// current literal is closed with '+ and a new one opened before the keyword is
			// printed.
			col += keyword.length();
			if (col > 80) {
				System.out.println("'+");
				System.out.print(offs + "'");
				col = 0;
			}
			System.out.print(keyword);
			System.out.print(" ");
		}
		System.out.println(" '+");
	}
	

	/**
	 * Each call builds a new instance with the full grammar setup; it recognizes statement lists,
	 * subprogram bodies and expressions.
	 */
	public static SqlEarley partialRecognizer(){
		return partialRecognizer(new String[]{"sql_statements", "subprg_body", "expr"});
	}

	public static SqlEarley partialRecognizer(String param_whatToRecogn[]){
		// The override makes lookaheadOK always pass, so items are never dropped because of the
		// following token.
		SqlEarley inst = new SqlEarley(){
			// no lookahead filtering for partial recognition
			@Override protected boolean lookaheadOK(Tuple rule, int dotPos, Matrix matrix) {
				return true;
			}
		};
		for (String sym2recog : param_whatToRecogn) {
			inst.addSymbol2Recognize(sym2recog);
		}
		return inst;
	}

	/**
	 * Same shared instance as fullRecognizer.
	 */
	public static SqlEarley getInstance(){
		return fullRecognizer();
	}
	
	/**
	 * Created on the first fullRecognizer call and returned unchanged after that.
	 */
	private static SqlEarley fullRecInst = null; // singleton used for full recognizer
	/**
	 * Filled once by the static initializer; grammarExtension copies it instead of adding to it.
	 */
	private static Set<RuleTuple> origRules;
	/**
	 * These symbol indexes are resolved in the constructor and compared in notConfusedAsId and
	 * treeForACell.
	 */
	private int as;
	private int begin;
	private int body;
	private int dotted_name;
	public int decl_id;
	private int distinct;
	public int multiset_except;
	private int pkg_spec;
	public int sql_statements;
	private int start;
	public int table_reference;
	public int CONNECT;

	
	/**
	 * Besides the three partial-recognizer symbols, the shared instance also recognizes formal
	 * parts, parenthesized expression lists, declaration items and conditions.
	 */
	public static SqlEarley fullRecognizer() {
		if (fullRecInst == null) {
			fullRecInst = new SqlEarley();
			fullRecInst.addSymbol2Recognize("sql_statements");
			fullRecInst.addSymbol2Recognize("subprg_body");
			fullRecInst.addSymbol2Recognize("expr");
			fullRecInst.addSymbol2Recognize("fml_part");
			fullRecInst.addSymbol2Recognize("paren_expr_list");
			fullRecInst.addSymbol2Recognize("basic_decl_item");
			fullRecInst.addSymbol2Recognize("condition");
		}
		return fullRecInst;
	}
	
	
	/**
	 * The no-argument form used by the singleton and the anonymous partial recognizer.
	 */
	protected SqlEarley() {
		this(origRules);
	}

	/** A recognizer of the given rules (the SQL rules and more: {@link #grammarExtension}). */
	private SqlEarley(Set<RuleTuple> rules) {
		// initKeywords and the getSymbol lookups need the symbol table built by the superclass.
		// prioritizeRules runs before precomputePredictions, so the predictions see the reordered
		// rules array.
		super(rules, false);
		initKeywords();

		as = getSymbol("'AS'");
		begin = getSymbol("'BEGIN'");
		body = getSymbol("'BODY'");
		dotted_name = getSymbol("dotted_name"); 
    	decl_id = getSymbol("decl_id"); 
    	distinct = getSymbol("'DISTINCT'");
    	multiset_except = getSymbol("multiset_except");
    	pkg_spec = getSymbol("pkg_spec");
    	sql_statements = getSymbol("sql_statements");
    	start = getSymbol("'START'");
    	table_reference = getSymbol("table_reference");
    	CONNECT = getSymbol("CONNECT");
    	
		prioritizeRules();
		precomputePredictions();
	}
 
	/** reorganize rules of a symbol so derivations starting with the listed symbols appear in the given order: "a:b|c" vs "a:c|b"
	 * Rules order is used at recognition "Predictions"
	 */
	private void prioritizeRules() {
		if (rules.length == 0) {
			return; // no grammar was read: there is nothing to order
		}
		// Each call reorders the alternatives of one head by the first symbol of their right-hand
		// side.
		prioritizeRules(getSymbol("expr"), new int[]{getSymbol("simple_expression"), getSymbol("function_expression"), getSymbol("object_access_expression"), getSymbol("type_constructor_expression")});
		prioritizeRules(getSymbol("function_expression"), new int[]{getSymbol("function"), getSymbol("count"), getSymbol("function_call")});
		prioritizeRules(getSymbol("function"), new int[]{getSymbol("analytic_function"), getSymbol("aggregate_function"), getSymbol("single_row_function"), getSymbol("user_defined_function"), getSymbol("object_reference_function")});
		prioritizeRules(getSymbol("comparison_condition"), new int[]{getSymbol("between_condition"), getSymbol("group_comparison_condition"), getSymbol("simple_comparison_condition")});

		prioritizeRules(getSymbol("analytic_function"), new int[]{getSymbol("count"), getSymbol("nth_value"), getSymbol("first_last_value"), getSymbol("listagg"), getSymbol("a_f")});
		// The bracketed symbol names are used exactly as they appear in the grammar.
		prioritizeRules(getSymbol("windowing_clause[31,73)"), new int[]{getSymbol("'UNBOUNDED'"), getSymbol("expr")});
		prioritizeRules(getSymbol("windowing_clause[81,123)"), new int[]{getSymbol("'UNBOUNDED'"), getSymbol("expr")});

		prioritizeRules(getSymbol("simple_expression"), new int[]{getSymbol("'NULL'"), getSymbol("'CONNECT_BY_ROOT'"), getSymbol("'ROWID'"), getSymbol("'ROWNUM'"), getSymbol("'CONNECT_BY_ISCYCLE'"), getSymbol("'CONNECT_BY_ISLEAF'"), getSymbol("column"), getSymbol("identifier")});
		prioritizeRules(getSymbol("select_term"), new int[]{getSymbol("expr"), getSymbol("aliased_expr")});
	}
	
	/**
	 * Only the slots already held by the matched rules are rewritten; other rules keep their
	 * places. Each prio entry holds the negated index of the last rule with head lhs whose first
	 * symbol is rhss[i]. Sorting the negatives ascending lists the indexes from highest to lowest,
	 * so the first listed alternative lands in the highest slot. Example: rules 5 and 8 start with
	 * c and b, rhss = {c, b}; prio = {-5, -8} sorts to {-8, -5}, so rules[8] becomes the c-rule
	 * and rules[5] the b-rule.
	 */
	private void prioritizeRules(int lhs, int[] rhss) {
		int[] prio = new int[rhss.length];
		
		for (int rule = 0; rule < rules.length; rule++) {
			Tuple tuple = rules[rule];
			if (tuple.head == lhs) {
				for (int i = 0; i < rhss.length; i++) {
					if (tuple.rhs[0] == rhss[i]) {
						prio[i] = -rule;
					}
				}
			}
		}
		
		Tuple[] alts = new Tuple[rhss.length]; 
		for (int i = 0; i < rhss.length; i++) {
			alts[i] = rules[-prio[i]];
		}
		Arrays.sort(prio);
		for (int i = 0; i < prio.length; i++) {
			rules[-prio[i]] = alts[i];
		}
	}
	

	/** 
	 * Enables filtering of scanned items by the terminal of the next token (one token lookahead)
	 */
	public boolean fifteenPctLAImpr = true;

	/** 
	 * Symbols that this instance is set to recognize. 
	 */ 
	private int[] whatToRecognize = new int[]{};  
	/** A recognizer of the SQL rules and the given ones, recognizing what this one does. */
	public SqlEarley grammarExtension(Set<RuleTuple> additionalRules) {
		// The symbol indexes of the new grammar can differ, so the recognized symbols are carried
		// over by name rather than by index.
		Set<RuleTuple> rules = new TreeSet<RuleTuple>(origRules);
		rules.addAll(additionalRules);
		SqlEarley ret = new SqlEarley(rules);
		for (int symbol : whatToRecognize) {
			ret.addSymbol2Recognize(allSymbols[symbol]);
		}
		return ret;
	}

	/** Recognizes nothing until symbols are added again. */
	public void nullifySymbol2Recognize() {
		whatToRecognize = new int[]{};
	}

	public void addSymbol2Recognize(String symbol) {
		addSymbol2Recognize(getSymbol(symbol));
	}
	/**
	 * The array grows by one and keeps insertion order; a symbol already present causes an early
	 * return that leaves the array unchanged.
	 */
	public void addSymbol2Recognize(int symbol) {
		int[] third = new int[whatToRecognize.length + 1];
		for (int i = 0; i < whatToRecognize.length; i++) {
			if (whatToRecognize[i] == symbol) {
				return;
			}
			third[i] = whatToRecognize[i];
		}
		third[whatToRecognize.length] = symbol;
		whatToRecognize = third;
	}
	


    @Override
    protected void initCell00(List<LexerToken> toks, Matrix matrix) { 
		long visored1stCallTimestamp = 0;
		if (matrix.visual != null) {
			visored1stCallTimestamp = System.nanoTime();
		}
		
		// Cells for the whole token range are prepared before cell (0,0) is seeded with the rules
		// of the recognized symbols.
		matrix.initCells(toks.size());
		initCell(matrix, whatToRecognize, 0);

		if (matrix.visual != null) {
			long visored1stCallTimestamp2 = System.nanoTime();
			// Elapsed nanoseconds are accumulated into the Visual's counter for cell (0,0),
			// truncated to int.
			matrix.visual.visited[0][0] += (int)(visored1stCallTimestamp2 - visored1stCallTimestamp);
		}
    }

	/**
	 * Cell[x1][y1] --> Cell[x1][y1 + 1] if terminal token at y1 (start at 0)
	 */
	@Override
	protected boolean scan(Matrix matrix, List<LexerToken> toks) {
	
		// y is the position of the token to consume in this round.
		int y = matrix.lastY(); // start of LAST token to scan
		
		// finished?
		if (toks.size() <= y) {
			return false;
		}

		LexerToken tok = toks.get(y);
		// Terminals are stored as quoted upper-case text, so the token "select" is looked up as
		// "'SELECT'". The result is null when the text is no terminal of the grammar.
		Integer tokAsSymb = symbolIndexes.get("'" + tok.content.toUpperCase() + "'");

		// The lookahead is reset every round and stays null at the last token, which turns
		// lookahead filtering off there.
		matrix.LAsuspect = null;
		if (fifteenPctLAImpr && y + 1 < toks.size()) {
			LexerToken nextTok = toks.get(y + 1);
			matrix.LAsuspect = symbolIndexes.get("'" + nextTok.content.toUpperCase() + "'");
		}
		
	    // scan from x such that Cell[x][y1] != null, then
	    // if Cell[x][y1] contains X --> A . ct, Cell[x][y + 1] += X --> A c . t

		boolean scanned = false;
    	// Every start column recorded so far is tried from last to first; column y itself is then
    	// scanned separately for items that begin at this token.
    	for (int allXi = matrix.allXs.length - 1; 0 <= allXi; allXi--) {
    		if (scan(matrix, y, toks, matrix.allXs[allXi], tokAsSymb)) {
				scanned = true;
    		}
		}
    	
		if (scan(matrix, y, toks, y, tokAsSymb)) {
			scanned = true;
		}

		return scanned;
    }
	
	
    /**
     * Advances the items of Cell[allXi][y] over the terminal token at position y into Cell[allXi][y + 1]
     */
	private boolean scan(Matrix matrix, int y, List<LexerToken> toks, int allXi, Integer tokAsSymb) {
		long visored1stCallTimestamp = 0;
		if (matrix.visual != null) {
			visored1stCallTimestamp = System.nanoTime();
		}

		long[] newContent = null;
    	Cell allX2cell = matrix.get(allXi, y);
    	if (allX2cell == null) {
    		return false;
    	}
    	
    	// Each element of a cell encodes a rule index and the dot position within that rule.
    	for (int i = 0; i < allX2cell.size(); i++) {
			int curRHSitemIndx = allX2cell.getPosition(i);
			
			int ruleIndx = allX2cell.getRule(i);
			Tuple rule = rules[ruleIndx];
			
	    	// An item is skipped when its dot is already past the last symbol or the symbol after
	    	// the dot does not match the token. It is also skipped when the symbol following that
	    	// one fails the lookahead test.
	    	if (rule.size() - 1 < curRHSitemIndx || ! (isScannedSymbol(y, toks, curRHSitemIndx, rule, tokAsSymb) && lookaheadOK(rule, curRHSitemIndx + 1, matrix))) {
	    		continue;
	    	}
	    	// The new item is the same rule with its dot moved one place to the right.
	    	newContent = Array.insert(newContent, makeMatrixCellElem(ruleIndx, curRHSitemIndx + 1, rule));
	    }
		if (null == newContent) {
			return false;
		}

		// allXi is recorded in allXs so later scans also visit this start column.
		matrix.put(allXi, y + 1, new EarleyCell(newContent));
		matrix.allXs = Array.insert(matrix.allXs, allXi);
		
		if (matrix.visual != null) {
			long visored1stCallTimestamp2 = System.nanoTime();
			matrix.visual.visited[allXi][y + 1] += (int)(visored1stCallTimestamp2 - visored1stCallTimestamp);
		}
		return true;
	}


	/**
	 * A terminal expected after the dot must match the next token's symbol, if that is known
	 */
	@Override
	protected boolean lookaheadOK(Tuple rule, int dotPos, Matrix matrix) {
		
		// A dot at or beyond the end expects nothing, so there is nothing to filter.
		if (dotPos > rule.size() - 1 ) {
			return true;
		}
		int item = rule.content(dotPos);
		
		// Passes when there is no lookahead, when the expected item is a nonterminal, or when it
		// equals the next token's symbol.
		// A keyword that is not reserved may be read as an identifier, so identifier passes too.
		boolean rr = matrix.LAsuspect == null || ! isTerminal(item) || item == matrix.LAsuspect
				|| item == identifier && !keywords.contains(matrix.LAsuspect);
		
		return rr;
	}

	
	@Override
	protected boolean isIdentifier(int y, List<LexerToken> toks, int symbol, Integer tokAsSymb) {
		// Only the generic identifier symbol can be matched by an arbitrary token.
		if (symbol != identifier) {
			return false;
		}
		// reserved keywords are never identifiers
    	if (tokAsSymb != null && keywords.contains(tokAsSymb)) {
    		return false;
    	}
    	LexerToken tok = toks.get(y);
    	
    	// The keyword check has already run, so a double-quoted name passes here.
    	if (tok.type == Token.DQUOTED_STRING) {
    		return true;
    	}
    	if (tok.type != Token.IDENTIFIER) {
    		return false;
    	}
    	
    	// Text that is no grammar terminal at all is a plain identifier.
    	if (tokAsSymb == null) {
    		return true;
    	}

    	// TO inside interval qualifiers such as YEAR TO MONTH
    	LexerToken prevTok = null;
    	if (0 < y) {
    		prevTok = toks.get(y - 1);
    	}
    	// In "INTERVAL YEAR TO MONTH", TO follows YEAR and is therefore kept as a keyword.
    	if ("TO".equalsIgnoreCase(tok.content) && prevTok != null 
    			&& ("YEAR".equalsIgnoreCase(prevTok.content)
    			|| "HOUR".equalsIgnoreCase(prevTok.content)
    			|| "MINUTE".equalsIgnoreCase(prevTok.content))) {
    		return false;
    	}
    	
    	// CONNECT BY
    	if ("BY".equalsIgnoreCase(tok.content) && prevTok != null && "CONNECT".equalsIgnoreCase(prevTok.content)) {
    		return false;
    	}
    	
    	return true;
	}

    
    /**
     * Keyword symbols that must not be taken for an identifier at the given position of the given rule head
     */
	@Override
	protected boolean notConfusedAsId(int begin2, int dotted, int dotPos) {
		
		// Each test names a keyword symbol, a rule head and a dot position where that keyword is
		// refused as an identifier. For example, 'BEGIN' may not start a dotted_name or decl_id,
		// and 'AS' may not appear at position 1 of table_reference. Every other combination
		// returns true.
		if (begin2 == begin && (dotted == dotted_name || dotted == decl_id) && 0 == dotPos){
			return false;
		}
		if (begin2 == start && dotted == table_reference && 1 == dotPos){
			return false;
		}
		
		if (begin2 == distinct && (dotted == multiset_except) && dotPos == 3){
			return false;
		}

		if (begin2 == body && dotted == pkg_spec && 1 == dotPos){
			return false;
		}

		if (begin2 == as && dotted == table_reference && 1 == dotPos){
			return false;
		}
		
		return true;
	}	
	
	
	@Override
	public synchronized void parse(List<LexerToken> pars, Matrix matrix) {
		// Synchronized so that parses on one instance, such as the shared full recognizer, run one
		// at a time.
		super.parse(pars, matrix);
	}

	
	/** 
	 * @return length of the longest token prefix recognized from the start
	 */
	public int recognize(List<LexerToken> toks) {
		// The result is the largest end position t with a non-null cell (0, t), checked from the
		// token count down to 1. With no tokens, or when no such cell exists, the loop finds
		// nothing and an AssertionError is thrown.
		Matrix matrix = new Matrix(getInstance());
		parse(toks, matrix);

		// find rightmost containing symbol
		for (int tostIndx = toks.size(); 0 < tostIndx; tostIndx--) {
			if (null != matrix.get(0, tostIndx)) {
				return tostIndx;
			}
		}
		throw new AssertionError("all empty cells?");
	}

	static {
		try {
			// The two identifier rules are removed from the loaded set, so tokens are matched to
			// identifier through the isIdentifier checks.
			origRules = UnifiedRules.getRules();
			origRules.remove(new RuleTuple("identifier", new String[]{"idq"}));
			origRules.remove(new RuleTuple("identifier", new String[]{"id"}));
		} 
		catch (Exception e) {
		}
	}
		

	/**
	 * Symbols of reserved words; isIdentifier rejects them as identifiers, and lookaheadOK does
	 * not let them pass for an expected identifier.
	 */
	private Set<Integer> keywords = new TreeSet<Integer>();
	void initKeywords() {
		keywords.add(getSymbol("'WITH'"));
		keywords.add(getSymbol("'SELECT'"));
		keywords.add(getSymbol("'FROM'"));
		keywords.add(getSymbol("'WHERE'"));
		keywords.add(getSymbol("'AND'"));
		keywords.add(getSymbol("'OR'"));
		keywords.add(getSymbol("'NOT'"));
		keywords.add(getSymbol("'DISTINCT'"));
		keywords.add(getSymbol("'UNION'"));
		keywords.add(getSymbol("'ALL'"));
		keywords.add(getSymbol("'INNER'"));
		keywords.add(getSymbol("'LEFT'"));
		keywords.add(getSymbol("'NATURAL'"));
		keywords.add(getSymbol("'FULL'"));
		keywords.add(getSymbol("'ON'"));
		keywords.add(getSymbol("'INSERT'"));
		keywords.add(getSymbol("'UPDATE'"));
		keywords.add(getSymbol("'CREATE'"));
		keywords.add(getSymbol("'ALTER'"));
		keywords.add(getSymbol("'TABLE'"));
		keywords.add(getSymbol("'VALUES'"));
		keywords.add(getSymbol("'NUMBER'"));
		keywords.add(getSymbol("'VARCHAR2'"));
		keywords.add(getSymbol("'DATE'"));
		keywords.add(getSymbol("'INTEGER'"));
		keywords.add(getSymbol("'MULTISET'"));
		keywords.add(getSymbol("'CASE'"));
		keywords.add(getSymbol("'WHEN'"));
	}
	

	@Override
	public ParseNode parse(List<LexerToken> toks) {
		// One-shot parse with a fresh matrix owned by this call; the tree comes from the same
		// matrix.
		Matrix matrix = new Matrix(this);

		this.parse(toks, matrix);
	
		return this.forest(toks, matrix);
	}

	@Override
	public ParseNode treeForACell(List<LexerToken> toks, Matrix matrix, Cell cell, int x, int y, Map<Long, ParseNode> store) {
		// When the cell holds a completed sql_statements item, its tree is built first and the
		// superclass choice is bypassed.
		int sql_statementsProdRuleIndx = -1;
		int sql_statementsProdDotPos = -1;
		// a completed sql_statements rule takes precedence
    	for (int i = 0; i < cell.size(); i++) {
    		int ruleIndx = cell.getRule(i);
    		if (rules[ruleIndx].head != sql_statements) {
    			continue;
    		}
    		int dotPos = cell.getPosition(i);
    		// A dot position equal to the right-hand-side length means the rule is complete.
    		if (rules[ruleIndx].rhs.length == dotPos){
    			return tree(toks, matrix, x, y, ruleIndx, dotPos, store);
    		}
    	}
		return super.treeForACell(toks, matrix, cell, x, y, store);
	}


	/**
	 * Runs the same sequence as the base parse: seed, predict, then scan, complete and predict
	 * until a scan advances nothing, either at the end of input or when no item matches. A
	 * non-null exception is thrown when the thread's interrupt flag is set at the start of a
	 * round; Thread.interrupted also clears that flag. A null argument disables the check.
	 */
	public void parse(List<LexerToken> toks, Matrix matrix, InterruptedException interruptIfMarked) throws InterruptedException {
		
		initCell00(toks, matrix);
		predict(matrix);

		while (true) {
			if (null != interruptIfMarked) {
				if (Thread.interrupted()) {
					throw interruptIfMarked;
				}
			}
			if ( ! scan(matrix, toks)) {
				break;
			}
			complete(matrix);
			predict(matrix);
		}
	}
}
