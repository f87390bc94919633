/*
 * Earley parser built from the serialized T-SQL rule set that never treats the listed reserved
 * words as identifiers. The constructor loads the rules and then calls initKeywords, which maps
 * each quoted keyword to its grammar symbol id. isIdentifier can then test membership by number.
 */
package oracle.dbtools.arbori.TSQL;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;

class TsqlEarley extends Earley {
	
	public TsqlEarley() throws Exception {
		super(TsqlRules.getRules());
		initKeywords();
	}	
	
	public String[] keywords = {
		"'WITH'",
		"'SELECT'",
		"'FROM'",
		"'WHERE'",
		"'AND'",
		"'OR'",
		"'NOT'",
		"'DISTINCT'",
		"'UNION'",
		"'ALL'",	
		"'INNER'",
		"'LEFT'",
		"'FULL'",
		"'ON'",
		 "'INSERT'",
		 "'UPDATE'",
		 "'CREATE'",
		 "'ALTER'",
		"'TABLE'",	
		"'VALUES'",
		"'CASE'",
		"'WHEN'",
		"'AS'",
		"'BEGIN'",
		"'END'",
		"'IN'"
	};
	
	private Set<Integer> _keywords = new TreeSet<Integer>();
	void initKeywords() {
		// getSymbol needs the grammar that the super constructor has loaded, which is why this
		// runs from the constructor after it.
		for (String k : keywords)
			_keywords.add(this.getSymbol(k));
	}
	
	// Reserved keywords are never accepted as identifiers
	protected @Override boolean isIdentifier(int previous, List<LexerToken> tokens, int index, Integer symbol) {
		if ( null == symbol || !_keywords.contains(symbol) )
			return super.isIdentifier(previous, tokens, index, symbol);
		else
			return false;
	}
}
