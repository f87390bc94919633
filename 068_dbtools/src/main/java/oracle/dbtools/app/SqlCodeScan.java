package oracle.dbtools.app;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Code scanner for SQL and PL/SQL source files, lexed with the SQL lexer and
 * parsed with the SQL Earley parser from the "sql_statements" root symbol.
 */
public abstract class SqlCodeScan extends CodeScan {

	/**
	 * Lowercase, as supports lowercases the extension it compares.
	 */
	private static final Set<String> FILE_EXTENSIONS =
								Set.of("sql", "pks", "pkb", "pkh", "pls", "plb", "pck", "tps", "tpb");

	protected SqlCodeScan(String[] ruleFiles) {
		super(ruleFiles);
	}

	@Override
	public Set<String> fileExtensions() {
		return FILE_EXTENSIONS;
	}

	@Override
	protected Earley parser() throws IOException {
		return SqlEarley.getInstance();
	}

	@Override
	protected List<LexerToken> lex(String input) {
		return new Lexer().doParse(input);
	}

	@Override
	protected String rootSymbol() {
		// Root symbol handed to Parsed for every file this scanner parses.
		return "sql_statements";
	}

}
