/*
 * Translates T-SQL text by parsing it with one shared Earley parser and evaluating against the
 * tree an Arbori program compiled from the TSql.arbori resource. run lexes and parses the input,
 * creates a fresh replacement list and calls eval with this object as the semantic object. The two
 * handler methods add zero-width insertions at character offsets of matched nodes, so run must
 * come before them.
 */
package oracle.dbtools.arbori;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Service;

public class TSql2Oracle extends Program {
	
	private Parsed prg;
	
	public TSql2Oracle(String bnfGrammar) throws IOException{
		super(tSqlEarley);
		compile(bnfGrammar);
	}

	/**
	 * This null initializer runs before the static block below only because it appears earlier in
	 * the text; moving the block above it would reset the parser to null.
	 */
	static Earley tSqlEarley = null;
	final static String path = "/oracle/dbtools/arbori/";
	
	public static void main(String[] args) throws Exception {
		translate();
	}
	
	static {
		try{
			tSqlEarley = new TsqlEarley();	
		} catch (Exception exc) {
			throw new AssertionError(exc);
		}
	}
	
	static TSql2Oracle instance = null;
	
	static String translate() throws Exception {
		// the translator
		if (instance==null){
			instance = new TSql2Oracle(Service.readFile(TSql2Oracle.class, path + "TSql.arbori"));
		}
		// tsql program
		String input = Service.readFile(TSql2Oracle.class, "test.tsql");
				
		instance.run(input, instance);
		
		System.out.println(instance.replacements.toString());
		
		return null;
		
	}

	private Parsed target;
	public Parsed getParsedTarget(){
		return target;
	}

	public Map<String, MaterializedPredicate> run(String text, Object semanticObject) throws IOException {
		List toks  = LexerToken.parse(text);
		target = new Parsed(text, toks, tSqlEarley, (String)null);
		replacements = new Replacements(text);
		ParseNode.ignoreMarkers="[";
		target.getRoot().printTree();
		return eval(target, semanticObject);
	}
	
	Replacements replacements = null;
	
	void incompleteSubqueries(Parsed parsed, Map<String,ParseNode> map){
		ParseNode pn = map.get("subquery");
		// pn.to is one past the node's last token, so to-1 is that last token. Equal start and end
		// offsets insert text without removing any: a subquery "select 1" on tokens 0 and 1 gets "
		// from DUAL" at offset 8.
		replacements.put(parsed.getSrc().get(pn.to-1).end, parsed.getSrc().get(pn.to-1).end, " from DUAL" );		
	}
	
	void sqlStatements(Parsed parsed, Map<String,ParseNode> map){
		ParseNode pn = map.get("subquery");
		replacements.put(parsed.getSrc().get(pn.from).begin, parsed.getSrc().get(pn.from).begin, "open cursor cv_1 for "  );
		
	}
	

}
