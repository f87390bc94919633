/*
 * Runs Arbori rule scripts over SQL input and collects the matches as issues. report joins every
 * rule file into one program, parses the input as sql_statements, compiles and evaluates the
 * program on that parse, then turns each tuple of a quoted "rule: message" predicate into an Issue
 * at a 0-based line and column. Errors are printed, and the issues gathered so far are returned.
 */
package oracle.dbtools.app;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

public class CodeScan {

	String[] ruleFiles;
	/**
	 * Matched against the rule number before the colon, so callers must fill it before calling
	 * report.
	 */
	public Set<String> ruleExclusions = new HashSet<String>();
	/**
	 * Holds the parse of the most recent report input and is replaced on each call.
	 */
	protected Parsed target;
	
	public CodeScan(String[] ruleFiles) {
		this.ruleFiles = ruleFiles;
	}
	
	public Set<Issue> report(String input) {
		// A TreeSet keeps the issues ordered, and entries that compare equal collapse into one.
		Set<Issue> issues = new TreeSet<Issue>();
		try {
			Program.debug = false;
			StringBuilder prg = new StringBuilder();
			for (int i = 0; i < ruleFiles.length; i++)
				prg.append(Program.getContent(ruleFiles[i]));
			int lineMap[] = Service.lineMap(input);
			target = new Parsed(input, SqlEarley.getInstance(), "sql_statements");
			Program program = new Program(SqlEarley.getInstance(), this);
			try {
				program.compile(prg.toString(), this);
			} catch (ScriptException e) {
				// A compile failure becomes an AssertionError, which is caught below and printed
				// without a stack trace.
				throw new AssertionError(e);
			}
			Map<String, MaterializedPredicate> predicateVectors = program.eval(target, this);
			for (String key : predicateVectors.keySet()) {
				// only quoted predicate names of the form "rule: message" are reported
				if (!key.contains(":"))
					continue;
				if (!key.startsWith("\""))
					continue;
				
				// Drops the surrounding quotes, so "\"R7: Avoid x\"" gives ruleNo "R7" and msg
				// "Avoid x"; the colon and the whitespace around the message are skipped.
				String ruleNo = key.substring(1, key.length() - 1);
				String msg = null;
				int offset = ruleNo.indexOf(":");
				// A colon right after the opening quote leaves msg null and ruleNo as the whole
				// unquoted text.
				if (0 < offset) {
					msg = ruleNo.substring(offset + 1).trim();
					ruleNo = ruleNo.substring(0, offset);
				}
				if (ruleExclusions.contains(ruleNo))
					continue;
				try {
				MaterializedPredicate rulePred = predicateVectors.get(key);
				List<String> cols = new LinkedList<String>();
				for (int i = 0; i < rulePred.arity(); i++) {
					final String col = rulePred.getAttribute(i);
					if (col.contains("^") || col.contains("+") || col.contains("-"))
						continue;
					else
						cols.add(col);
				}
				// Columns containing ^, + or - are skipped; if none remain, the rule is skipped.
				if (cols.isEmpty())
					continue;
				// Positions come from the "node" column if present, otherwise from the first
				// remaining column.
				String attr = cols.get(0);
				if (cols.contains("node"))
					attr = "node";
				for (Tuple t : rulePred.getTuples()) {
					for (int i = 0; i < rulePred.arity(); i++) {
						ParseNode cell = rulePred.getAttribute(t, attr);
						// cell.from is a token index, and begin is that token's character offset
						// in the input.
						int pos = ((LexerToken) target.getSrc().get(cell.from)).begin;
						int ln = Service.charPos2LineNo0(lineMap, pos);
						// The column is the offset within its line, so pos 25 on a line starting
						// at 20 gives col 5.
						int col = pos - Service.lineNo2CharPos0(lineMap, ln);
						Issue issue = new Issue(ln, col, ruleNo, msg);
						issues.add(issue);
					}
				}
				} catch (RuntimeException e) {
					// A failing rule is printed and skipped, and the remaining rules are still
					// reported.
					e.printStackTrace();
				}
			}
		} catch (SyntaxError e) {
			System.err.println(e.getDetailedMessage());
		} catch (AssertionError e) {
			System.err.println(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issues;
	}

}
