/*
 * Runs an Arbori program over a T-SQL parse tree to collect text edits toward Oracle syntax.
 * translate loads TSql.arbori once into a shared instance, and the constructor compiles it against
 * the T-SQL Earley parser. run then parses the source, stores the tree in target, starts a fresh
 * Replacements for that source and evaluates the compiled program, passing this object as myself.
 * incompleteSubqueries and sqlStatements add edits to that Replacements, so they depend on run
 * having created it first.
 */
package oracle.dbtools.arbori.TSQL;

import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Service;

public class TSql2Oracle extends Program {
	private Parsed prg;

	public TSql2Oracle(String arboriProgram) throws Exception {
		super(tSqlEarley);
		this.compile(arboriProgram);
	}

	static Earley tSqlEarley = null;
	static {
		// A failure while building the parser is rethrown as AssertionError, which makes loading
		// this class fail.
		try {
			tSqlEarley = new TsqlEarley();
		}
		catch(Exception e) { throw new AssertionError(e); }
	}
		
	final static String path = "/oracle/dbtools/arbori/";
	static TSql2Oracle programInstance = null;
	
	public static void main(String[] args) throws Exception {
		translate();
	}
	
	public Parsed getParsedTarget() {
		return target;
	}

	static String translate() throws Exception {
		if (programInstance == null) 
			programInstance = new TSql2Oracle(Service.readFile(TSql2Oracle.class, path + "TSql.arbori"));
		
		String tsqlProgram = Service.readFile(TSql2Oracle.class, "test.tsql");
		
		// With debug on, the run uses test.tsql as its source, and the collected edits are printed
		// instead of being applied; the method returns null.
		programInstance.debug = true;
		programInstance.run(tsqlProgram, programInstance);
		
		System.out.println(programInstance.replacements.toString());
		
		return null;
	}
	 
	private Parsed target;

	public Map<String, MaterializedPredicate> run(String tsqlProgram, Object myself) throws Exception {
		
		List<LexerToken> tokens = LexerToken.parse(tsqlProgram);
		target = new Parsed(tsqlProgram, tokens, tSqlEarley, (String) null);
		replacements = new Replacements(tsqlProgram);
		// This assigns a static field of ParseNode, so the setting stays in force for every later
		// parse in the JVM, not only this run.
		ParseNode.ignoreMarkers = "[";
		
		target.getRoot().printTree();
		
		return this.eval(target, myself);
	}
	
	Replacements replacements = null;
	
	void incompleteSubqueries(Parsed target, final Map<String,ParseNode> m)
	{
		final ParseNode subquery = m.get("subquery"); 
		// Equal begin and end offsets make this an insertion: the text goes right after the token
		// at index to-1, the last one the subquery covers.
		replacements.put(target.getSrc().get(subquery.to-1).end, target.getSrc().get(subquery.to-1).end, " from DUAL");
	}

	void sqlStatements(Parsed target, final Map<String,ParseNode> m)
	{
		final ParseNode subquery = m.get("subquery"); 
		// Inserts the cursor prefix before the first token the subquery covers.
		replacements.put(target.getSrc().get(subquery.from).begin, target.getSrc().get(subquery.from).begin, "open cursor cv_1 for ");
	}

}
