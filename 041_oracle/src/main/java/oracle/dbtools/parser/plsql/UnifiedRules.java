/*
 * Merges rules parsed from the PL/SQL BNF file, two grammar files and the SQL rule set into one
 * set, simplifies it, and writes it as a serialized Java object. getRules reads that object back
 * as a classpath resource, so it needs the file produced by main to be on the classpath.
 */
package oracle.dbtools.parser.plsql;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.util.Service;

/** Builds the combined PL/SQL and SQL rule set and serializes it to allRules.serial */
public class UnifiedRules {
	private static final String fname = "allRules.serial";
	private static final String path = "/oracle/dbtools/parser/plsql/";
	
	
	public static void main(String[] args) throws Exception {
		memorizeRules();
	}
	
	private static void memorizeRules() throws Exception {
		Set<RuleTuple> rules = extractRules();
		// The path is relative, so the file is created under common/src in the current working
		// directory.
		String fqfn = "common/src" + path + fname;		
		FileOutputStream log = new FileOutputStream(fqfn);
		ObjectOutputStream os = new ObjectOutputStream(log);
		os.writeObject(rules);	
		os.close();		
	}

	public static Set<RuleTuple> getRules() throws Exception {
		// The leading slash in path makes the resource lookup absolute rather than relative to the
		// PlsqlRules package.
		InputStream f = PlsqlRules.class.getResource(path + fname).openStream();
		ObjectInputStream o = new ObjectInputStream(f);
		@SuppressWarnings("unchecked")
		Set<RuleTuple> rules = (Set<RuleTuple>) o.readObject();
        o.close();
		return rules;
	}
	
	private static Set<RuleTuple> extractRules() throws Exception {
		Set<RuleTuple> rules = PlsqlRules.parseBNFtext(PlsqlRules.readBNFfile());
		
		String G = "SqlPlus.grammar";
		String g = Service.readFile (UnifiedRules.class, G);
		List<LexerToken> gtokens = LexerToken.parse(g);
		Grammar.grammar(Grammar.parseGrammarFile(gtokens, g) , gtokens, rules);
		
		String H = "PlsqlFixes.grammar";
		String h = Service.readFile(UnifiedRules.class, H);
		List<LexerToken> htokens = LexerToken.parse(h);
		Grammar.grammar(Grammar.parseGrammarFile(htokens, h), htokens, rules);
		PlsqlRules.fixIdentifierIsOrAs(rules);
    	// Prints each rule whose head contains constrained_type to standard output; the set is not
    	// changed.
    	for (RuleTuple r: rules ) {
    		if (r.head.contains("constrained_type"))
    			System.out.println(r.toString());
    			}	
		
		Set<RuleTuple> sqlrules = SqlRules.extractRules();
		rules.addAll(sqlrules);
		// Added after the SQL rules are merged, so pls_expr can derive multiset_expression.
		rules.add(new RuleTuple("pls_expr", new String[] { "multiset_expression" }));
	
		// Empty productions are removed before unary productions are substituted.
		RuleTransforms.eliminateEmptyProductions(rules);

		RuleTransforms.substituteSingleUnaryProductions(rules);
		return rules;
	}

}
