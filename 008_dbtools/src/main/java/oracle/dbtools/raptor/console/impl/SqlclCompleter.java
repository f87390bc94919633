/*
 * Connects the SQL completion engine from SqlCompleter to JLine's Completer interface by turning
 * its CompletionList into JLine Candidate objects. complete(LineReader, ...) returns early for
 * file-oriented commands and for a last word that is a newline followed by "/" or ".". Otherwise
 * it strips SQL*Plus continuation dashes and calls the inherited complete(String, int). It then
 * rewrites each entry with a dotted qualifier or a connect "@" prefix. The shared HiddenParameters
 * map carries state: coloredComplete is stored there once from the context's color setting, and
 * debugComplete turns on diagnostic printing.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.app.CompletionList;
import oracle.dbtools.app.SqlCompleter;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;

import org.jline.reader.Candidate;
import org.jline.reader.Completer;
import org.jline.reader.LineReader;
import org.jline.reader.ParsedLine;
import org.jline.reader.impl.LineReaderImpl;
import org.jline.terminal.impl.DumbTerminal;

class SqlclCompleter extends SqlCompleter implements Completer {

    /**
     * Source of properties and the base connection; may be null, in which case getConnection opens
     * its own connection instead.
     */
    private final ScriptRunnerContext _ctx;

    /**
     * Receives the first word of the line each time the engine returns at least one entry.
     */
    private final CompletionProperties completionProperties;

    SqlclCompleter(ScriptRunnerContext ctx, CompletionProperties completionProperties) {
        super(null);
        _ctx = ctx;
        this.completionProperties = completionProperties;
    }

    @Override
    public void complete(LineReader reader, ParsedLine parsedLine, List<Candidate> candidates) {
        // file-oriented commands are completed by the file name completer
    	List<String> words = parsedLine.words();
        if (words.isEmpty()) {
        	return;
        }
    	String firstWord = words.get(0).trim().toLowerCase();
    	// These commands take file paths, so returning with no candidates leaves them to
    	// SqlclFileNameCompleter, which switches on the same command list.
    	switch(firstWord) {
    	   case "@":
    	   case "!":
    	   case "@@":
    	   case "start":
    	   case "host":
    	   case "load":
    	   case "cd":
    	   case "get":
    	   case "save":
    	   case "store":
    		    return;
    	}
        
    	int numWords = words.size();
        // Only when the cursor is in the last word is that word checked; a newline followed by "/"
        // or "." ends the statement, so nothing is offered.
        if (parsedLine.wordIndex() == numWords -1) {
        	// last word
        	String lastWord = numWords > 0 ? words.get(numWords-1) : null;
        	if (lastWord == null || lastWord.equals("\n/") || lastWord.equals("\n.")) {
        		return;
        	}
        }

        String lastLine = parsedLine.line();
        int cursor = parsedLine.cursor();
        String colCompleteKey = "coloredComplete";
		// Filled lazily: only when the key is unset and the context has color coding ON is "true"
		// written into the shared map, so later calls and other readers of HiddenParameters see it
		// without asking the context again.
		String colComplete = HiddenParameters.parameters.get("coloredComplete");
		if (colComplete == null) {
			if(_ctx != null) {
				if ("ON".equals(_ctx.getProperty("script.runner.color.coding"))) {
					colComplete = "true";
					HiddenParameters.parameters.put(colCompleteKey, colComplete);
				}
			}
		}
        try {
                if ("true".equals(HiddenParameters.parameters.get("debugComplete"))) {
                     System.out.println("\u001b[32m");
                     System.out.println("lastLine=" + lastLine);
                     System.out.println("cursor=" + cursor);
                }
                String line;
                int pos;
                if(_ctx != null) {
                    line = parsedLine.line();
                    pos = parsedLine.cursor();
                } else {
                    line = lastLine;
                    pos = cursor;
                }
                if ("true".equals(HiddenParameters.parameters.get("debugComplete"))) {
                    System.out.println("line=" + line);
                    System.out.println("pos=" + pos);
                }
                // The engine gets the dash-stripped line but the raw cursor; because each "-\n"
                // becomes exactly two spaces, the length is unchanged and pos still points at the
                // same character.
                CompletionList insight = complete(stripContinuationChars(parsedLine), pos);
                if(!insight.entries.isEmpty()){
                	completionProperties.setCommandToken(words.get(0));
                }
                // The second word is kept only for commands starting with "conn" whose second word
                // ends in "@"; for "connect user@" each entry becomes a candidate valued "user@" +
                // entry but displayed as the bare entry.
                String secondWord = numWords > 1 ? words.get(1) : null;
                if (!firstWord.startsWith("conn") || (secondWord != null && !secondWord.endsWith("@"))) {
                	secondWord = null;
                }
                for(CompletionItem item: insight.entries) {
                    // Entries of partially recognized syntax are never offered as candidates.
                    if (item.type != CompletionItem.Type.PARTIALLY_RECOGNIZED_SYNTAX) {
                    	String prefix = parsedLine.word();
                    	// An entry already containing a dot is used as is; otherwise the current
                    	// word up to and including its first dot is kept, e.g. word "hr.emp" with
                    	// entry "employees" gives "hr.employees", while word "emp" gives just
                    	// "employees".
                    	if (item.entry.contains(".")) {
                    		prefix = "";
                    	}
                        int dotPos = prefix.indexOf('.');
                        if (dotPos < 0) {
                        	prefix = "";
                        } else {
                        	prefix = prefix.substring(0,  dotPos + 1);
                        }
                        if (secondWord != null) {
                        	// connect@
                        	 candidates.add(new Candidate((secondWord + item.entry), item.entry, null, null, null, null, true));
                        } else {
                        	candidates.add(new Candidate(prefix + item.entry));
                        }
                    }
                }
                // a single candidate containing a space is left as it is
                if (candidates.size() == 1 && 0 < candidates.get(0).toString().indexOf(' ')) {
            		return;
            	}
                              
                if (candidates.size() == 1) {
                	// remove coloring (bold or green) if 1
                	String cleaned = null;
                	// Exactly one candidate exists here, so the loop runs once; rebuilding it from
                	// its value alone also drops the connect display text and the complete flag.
                	for(Candidate c:candidates) {
                		cleaned = c.value();
                		cleaned = discolor(cleaned);
                	}
                	candidates.clear();
                	candidates.add(new Candidate(cleaned));
                }
                // Cursor minus the length of the engine's recognized prefix; this value is only
                // printed in debug mode.
                int ret = cursor;
                if (insight.prefix != null) {
                    ret = ret - insight.prefix.content.length();
                }
                if ("true".equals(HiddenParameters.parameters.get("debugComplete")) ) System.out.println("return=" + ret + "\u001b[0m");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Removes only the ANSI reset, bold and green sequences; any other escape codes stay in the
     * text.
     */
    public static String discolor(String cleaned) {
    	cleaned = cleaned.replace("\u001b[0m", "");
    	cleaned = cleaned.replace("\u001b[1m", "");
    	cleaned = cleaned.replace("\u001b[32m", "");
    	return cleaned;
    }

    /**
     * With a context, its base connection is returned; without one a fixed direct JDBC connection
     * is opened on each call.
     */
    public Connection getConnection() throws SQLException {
        Connection conn = null;
        if(_ctx != null) {
            conn = _ctx.getBaseConnection();
        } else {
            conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/PDB1", "SODA_PLAN", "<password>");
        }
        return conn;
    }
    /**
     * For SQL*Plus commands, replaces continuation dashes followed by a newline with spaces.
     * @param parsedLine
     * @return the treated line
     */
    private String stripContinuationChars(ParsedLine parsedLine) {
        String treatedLine = parsedLine.line();
        // The statement type is decided from the words rejoined with single spaces, but the
        // returned text is built from the raw line; an unparseable line comes back unchanged.
        ISQLCommand cmd = ParseUtil.parseLast(String.join(" ", parsedLine.words()));
        if (cmd == null) {
            return treatedLine;
        }
        SQLCommand.StmtType stmtType = cmd.getStmtType();
        if (SQLCommand.StmtType.G_C_SQLPLUS == stmtType) {
            treatedLine = treatedLine.replace("-\n", "  ");
        }
        return treatedLine;
     }
    
	/**
	 * Manual harness: completes "sel" through the string API, then through the JLine API using a
	 * DumbTerminal and an anonymous ParsedLine, and prints both results.
	 */
	public static void main(String[] args) throws Exception {
		Connection conn = DriverManager.getConnection(
				"jdbc:oracle:thin:@localhost:1521/xe", "hr", "hr");
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ctx.setBaseConnection(conn);
		SqlclCompleter c = new SqlclCompleter(ctx, new CompletionProperties());
		String text = "sel!";
		// "!" marks the cursor: in "sel!" pos is 3 and the input passed on is "sel".
		int pos = text.indexOf("!");
		String input = text.replace("!", "");
		System.out.println("pos=" + pos);
		CompletionList candidates = c.complete(input, pos);
		System.out.println(candidates.toString());
		InputStream is = new ByteArrayInputStream(input.getBytes());
		OutputStream os = new ByteArrayOutputStream(1000);
		List<Candidate> candidates2 = new LinkedList<Candidate>();
		LineReader lineReader = new LineReaderImpl(new DumbTerminal(is, os));
		ParsedLine parsedLine = new ParsedLine() {

			@Override
			public String line() {
				return input;
			}
			
			@Override
			public String word() {
				return null;
			}

			@Override
			public int wordIndex() {
				return 0;
			}

			@Override
			public int wordCursor() {
				return 0;
			}

			@Override
			public List<String> words() {
				return null;
			}

			@Override
			public int cursor() {
				return pos;
			}
			
		};
		c.complete(lineReader, parsedLine, candidates2);
		System.out.println(candidates2.toString());
	}
}
