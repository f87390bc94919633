package oracle.dbtools.parser.plsql;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

/**
 * A lexed SQL text that is parsed on demand.
 */
public class ParsedSql extends Parsed {

	public ParsedSql(String sql) throws InterruptedException {
		// Only lexing happens here; parsing waits until parse() is called.
		super(sql, SqlEarley.fullRecognizer(),null);
		try {
			// Lexer part
			src = LexerToken.parse(sql, false, true, new InterruptedException());
		} catch (InterruptedException e) {
			// A null earley marks the instance as unusable; getSrc and parse both reject it
			// afterwards.
			earley = null; // marks this instance as interrupted
			throw new InterruptedException();
		}
	}

	/**
	 * The list of tokens with offsets.
	 */
	@Override
	public synchronized List<LexerToken> getSrc() {
		if (null == src || null == earley) {
			throw new AssertionError("Impossible ParsedSql instance with broken lexical analysis");
		}
		return src;
	}

	/**
	 * The whole program as nested lazy node hierarchy.
	 * Parse interruptable.
	 */
	public synchronized ParseNode parse() throws InterruptedException {
		if (null == earley) {
			throw new InterruptedException("Interrupted earlier");
		}
		// The tree is built on first call and cached, so later calls return the same root.
		if (null == root) {
			Visual drawing = null;
			if (debug) {
				drawing = new Visual(src, earley);
			}
			matrix = new Matrix(earley);
			try {
				((SqlEarley) earley).parse(src, matrix, new InterruptedException());
			} catch (InterruptedException e) {
				// After an interrupted parse src and earley are null, so getSrc and parse
				// throw from then on.
				src = null;
				earley = null; // marks this instance as interrupted
				throw new InterruptedException();
			}
			if (debug) {
				drawing.draw(matrix);
			}
			root = earley.forest(src, matrix);
		}
		return root;
	}

	/** Whether a node of the parse derives the symbol (a quoted terminal: has that word). */
	public boolean contains(String symbol) throws InterruptedException {
		ParseNode root = parse();
		if (root == null) {
			return false;
		}
		for (ParseNode node : root.descendants()) {
			if (node.contains(symbol)) {
				return true;
			}
		}
		return false;
	}

	/** Where the text does not read as SQL statements, or null. */
	@Override
	public synchronized SyntaxError getSyntaxError() {
		try {
			parse();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return SyntaxError.checkSyntax(input, new String[] { "sql_statements" }, src, earley, matrix);
	}

	/**
	 * Not supported; use parse().
	 */
	@Override
	public synchronized ParseNode getRoot() {
		throw new AssertionError("overriden by parse(), which throws InterruptedException");
	}

	/**
	 * Utility to measure lexing and parsing time for large source code.
	 */
	public static void main(String args[]) throws Exception {
		final Thread main = Thread.currentThread();
		new Thread() {
			@Override
			public void run() {
				try {
					// Interrupts the main thread after 50 seconds to exercise the interruptible
					// lexing and parsing.
					sleep(50000);
				} catch (InterruptedException e) {
				}
				main.interrupt();
			}
		}.start();
		String source = Service.readFile(SqlEarley.class, "MSC_CL_PRE_PROCESS.pkgbdy");
		SqlEarley.fullRecognizer(); // just warming up
		long slut1 = System.currentTimeMillis();
		ParsedSql p1 = new ParsedSql(source);
		long slut2 = System.currentTimeMillis();
		System.out.println("Constructor (Lex) time = " + (slut2 - slut1));
		slut1 = System.currentTimeMillis();
		List<LexerToken> toks = p1.getSrc();
		slut2 = System.currentTimeMillis();
		System.out.println("getter time = " + (slut2 - slut1));
		System.out.println("tokens= " + toks.size());
		slut1 = System.currentTimeMillis();
		ParseNode t = p1.parse();
		slut2 = System.currentTimeMillis();
		System.out.println("parse time = " + (slut2 - slut1));
		// The tree is printed only for inputs under 100 tokens.
		if (toks.size() < 100) {
			t.printTree();
		}
	}
}
