/*
 * An Earley parser over the deserialized T-SQL rule set that stops the listed reserved words from
 * matching as identifiers.
 */
package oracle.dbtools.arbori;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;

class TsqlEarley extends Earley {
	public TsqlEarley() throws Exception {
		super( TsqlRules.getRules());
		// Runs in the constructor body, after the superclass has set up the symbols and after the
		// field initializers have filled both keyword fields.
		initKeywords();
	}

	public String keywords[] = {
		"'WITH'",	"'SELECT'",		"'FROM'",		"'WHERE'",
		"'AND'",	"'OR'",			"'NOT'",		"'DISTINCT'",
		"'UNION'",	"'ALL'",		"'INNER'",		"'LEFT'",
		"'FULL'",	"'ON'",			"'INSERT'",		"'UPDATE'",
		"'CREATE'",	"'ALTER'",		"'TABLE'",		"'VALUES'",
		"'CASE'",	"'WHEN'",		"'AS'",			"'BEGIN'",
		"'END'",	"'IN'",
	};
	private Set<Integer> _keywords = new TreeSet<Integer>();
	
	void initKeywords(){
		for (String k: this.keywords){
			_keywords.add(getSymbol(k));
		}
	}
	@Override
	protected boolean isIdentifier(int pos, List<LexerToken> src, int index, Integer symbol) {
		// A symbol with no id, or one outside the keyword set, falls back to the base check, while
		// a keyword is never an identifier.
		if (symbol == null || !_keywords.contains(symbol)) 
			return super.isIdentifier(pos, src, index, symbol);
		return false;
	}
}
