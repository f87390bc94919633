/*
 * Renders a title command into fixed-width page text. getTitle walks the stored command word by
 * word, and placement keywords (left, center, right, col, tab) and skip wait in a small map until
 * the next piece of text, which applyPrintSpec then writes into the last row of a buffer made of
 * blank rows. Every row in that buffer is exactly m_linesize characters, line separator included,
 * so all placement is offset arithmetic of the form row times m_linesize plus column. getTitle
 * resets m_linesize, m_headsepchar, m_scan and m_parsedList on each call, and splitStr,
 * applyHeadSep and getMatch read them, so getTitle has to run first. buildShowTitle separately
 * reports whether a top or bottom title is on and what its command is.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.NUMBER;

public class Title extends CommandListener {

    /**
     * Line separator of the running JVM; its length is added to the configured width so that each
     * buffered row's stride includes it.
     */
    protected final static String m_lineSeparator = System
	    .getProperty("line.separator");

    /**
     * Abbreviations matched as whole words: LEFTPTRN accepts le, lef and left, RIGHTPTRN r through
     * right, CENTERPTRN ce through center and SKIPPTRN s through skip; the CMDPTRN forms also take
     * a following quoted text and/or SQL.PNO and serve the getMatch-based helpers.
     */
    private static final String LEFTPTRN = "(?i:\\bl(?:e|ef|eft)\\b)";
    private static final String LEFTCMDPTRN = "(?i:(?i:\\bl(?:e|ef|eft)\\b)\\s+(?:'[^']+'\\s+(?i:sql.pno)|'[^']+'|(?i:sql.pno)))";
    private static final String RIGHTPTRN = "(?i:\\br(?:|i|ig|igh|ight)\\b)";
    private static final String RIGHTCMDPTRN = "(?i:(?i:\\br(?:|i|ig|igh|ight)\\b)\\s+(?:\\'[^\\']+\\'\\s+(?i:sql.pno)|\\'[^\\']+\\'|(?i:sql.pno)))";
    private static final String CENTERPTRN = "(?i:\\bc(?:e|en|ent|ente|enter)\\b)";
    private static final String CENTERCMDPTRN = "(?i:(?i:\\bc(?:e|en|ent|ente|enter)\\b)\\s+(?:\\'[^\\']+\\'\\s+(?i:sql.pno)|\\'[^\\']+\\'|(?i:sql.pno)))";
    private static final String SKIPPTRN = "(?i:\\bs(?:|k|ki|kip)\\b)";
    /**
     * Skip abbreviation fused with one or two digits, such as skip2 or s12, which getTitle splits
     * into keyword and count.
     */
    private static final String SKIPPTRN_HAS_NUM = "(?i:\\bs(?:|k|ki|kip)\\d{1,2}\\b)";
    private static final String SKIPCMDPTRN = "(?i:(?i:\\bs(?:|k|ki|kip)\\b)(?:|\\s+)(?:\\d+|\\z))";
    private static final String FORMATPTRN = "(?i:\\bformat\\b)";
    private static final String COLPTRN = "(?i:\\bcol\\b)";
    private static final String COLCMDPTRN = "(?:(?i:\\bcol\\b)\\s+(?:|(?i:\\bformat\\b)\\s+)(?:'[^']+'|'[^']+'\\s+(?i:sql.pno)|.+))";
    private static final String FONTPTRN = "(?i:\\bfont\\b)";
    private static final String TABPTRN = "(?i:\\btab\\b)";

    private static final String JUSTIFY = "justify";
    private static final String COL = "col";
    private static final String TAB = "tab";
    private static final String FORMAT = "format";
    private static final String SKIP = "skip";
    private static final String SQLPNO = "SQL.PNO";
    private static final String SQLSCAN = "SQL.SCAN";

    /**
     * Any of the three alignment words; getTitle stores a matching word as the pending alignment.
     */
    private static final String JUSTIFYPTRN = "(?:" + LEFTPTRN + "|" + CENTERPTRN + "|" + RIGHTPTRN + ")";

    private static final String SCAN_ON = "ON";
    private static final String SCAN_OFF = "OFF";

    private static final String CURRPAGENO = "(?i:sql.pno)";

    /**
     * Fallback row width, used when the configured linesize gives a stride shorter than 10
     * characters.
     */
    private static final int LINESIZE = 80;

    /**
     * Row stride in the buffer: configured linesize plus line separator length; -1 until getTitle
     * sets it.
     */
    protected int m_linesize = -1;

    /**
     * Title command text parsed by getTitle and searched by getMatch; when it is empty, getTitle
     * returns a single blank row.
     */
    protected String m_titleCmd = "";

    protected String CMD = "";

    /**
     * Matches already handed out by getMatch during the current getTitle call, so repeated
     * searches move on to later occurrences; null until getTitle runs.
     */
    protected ArrayList<String> m_parsedList = null;
    protected Connection m_connection = null;

    /**
     * Characters that split a text piece into separate rows in applyHeadSep and that splitStr
     * allows inside a quoted phrase.
     */
    protected String m_headsepchar = "";

    /**
     * ON or OFF, taken from the context's scan setting and written wherever SQL.SCAN appears.
     */
    protected String m_scan = "";

    /**
     * All three listener callbacks have empty bodies; handleEvent returns false.
     */
    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
	    ISQLCommand command) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
	    ISQLCommand command) {

    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
	    ISQLCommand command) {
	return false;
    }

    public StringBuffer getTitle(ScriptRunnerContext ctx, Integer pageno) {
	// Output buffer of padded rows; title text is written over their spaces.
	StringBuffer lineBuffer = new StringBuffer("");
	// Pending placement for the next text piece, keyed by JUSTIFY, COL, TAB or SKIP; insertion
	// order is the order in which applyPrintSpec applies the entries, and the map is cleared after
	// each use.
	LinkedHashMap<String, String> centerMap = new LinkedHashMap<String, String>();
	m_parsedList = new ArrayList<String>();
	m_headsepchar = (String) ctx.getProperty("script.runner.setheadsepchar");
	
	// For example, linesize 80 with a one-character separator gives a stride of 81: 80 columns
	// plus the separator.
	m_linesize = ((Integer) ctx.getProperty("script.runner.setlinesize")).intValue() + m_lineSeparator.length();
	
	m_scan = ctx.getScanOn() ? SCAN_ON : SCAN_OFF;

	// The check includes the separator, so a linesize of 5 with a one-character separator (stride
	// 6) falls back to 80 columns.
	if (m_linesize < 10)
	    m_linesize = LINESIZE + m_lineSeparator.length();
	
	// After the fallback the stride is at least 10, so this first blank row is written on every
	// call.
	if (m_linesize > 1) {
	    lineBuffer.append(addLine());
	    String cmd = m_titleCmd;
	    
	    // Runs while any command text is left; each branch below removes at least the word it
	    // handled from the front of cmd, and that is what moves the loop on.
	    while (cmd.split("\\s+").length > 0 && cmd.length() > 0) {

		// The first token is either one whitespace-free word or a whole quoted phrase, inner
		// spaces included.
		String[] words = splitStr(cmd);
		String firstWord = words[0];

		if (firstWord
			.matches(JUSTIFYPTRN)) {
		    // Alignment only waits here; it takes effect when the next text piece is written.
		    centerMap.put(JUSTIFY, firstWord);
		    if (firstWord.equals(cmd))
			cmd = "";
		    else
			cmd = cmd.substring(firstWord.length(), cmd.length())
				.trim();
		} else if (firstWord.matches(SKIPPTRN) || firstWord.matches(SKIPPTRN_HAS_NUM)) {
		    
		    String tmp = null;
		    String args = null;
		    // Fused form: for skip3, splitting on digits leaves "skip", so the text after that
		    // prefix, "3", becomes the count.
		    if (firstWord.matches(SKIPPTRN_HAS_NUM)) {
			tmp = extractFirst(cmd, SKIPPTRN_HAS_NUM);
			if (!tmp.isEmpty()) {
			    String[] arr = tmp.split("\\d+");
			    args = tmp.substring(arr[0].length()).trim();
			    centerMap.put(SKIP, args);
			}
		    } else {
			// Spaced form: "skip 2" splits into two words and stores 2; a bare "s" or "skip" with
			// no number stores 0, which applyPrintSpec treats as one new row.
			tmp = extractFirst(cmd, SKIPPTRN + "\\s*(-?\\d)*");
			if (!tmp.isEmpty()) {
			    String[] arr = tmp.split("\\s+");
			    if (arr.length == 2) {
				args = arr[1];
				centerMap.put(SKIP,	args);
			    } else {
				centerMap.put(SKIP, "0");
			    }
			}
		    }
		    // Applied immediately with empty text, and the map is then cleared, so any alignment,
		    // col or tab stored before the skip does not carry past it.
		    applyPrintSpec(lineBuffer, centerMap, "");
		    centerMap.clear();
		    if (firstWord.equals(cmd))
			cmd = "";
		    else if (tmp.isEmpty()) {
			cmd = cmd.substring(firstWord.length(), cmd.length())
				.trim();
		    } else {
			cmd = cmd.substring(tmp.length(), cmd.length()).trim();
		    }

		} else if (firstWord.matches(COLPTRN)) {
		    String tmp = null;
		    String args = null;
		    // Only "col" followed by digits takes effect; "col 12" stores 12 as a 1-based column
		    // for the next text piece, and without digits just the keyword is dropped.
		    tmp = extractFirst(cmd, COLPTRN + "\\s+\\d+");
		    if (!tmp.isEmpty()) {
			String[] arr = tmp.split("\\s+");
			if (arr.length == 2) {
			    args = arr[1];
			    centerMap.put(COL, args);
			}
		    }
		    if (firstWord.equals(cmd))
			cmd = "";
		    else if (tmp.isEmpty()) {
			cmd = cmd.substring(firstWord.length(), cmd.length())
				.trim();
		    } else {
			cmd = cmd.substring(tmp.length(), cmd.length()).trim();
		    }

		} else if (firstWord.matches(FORMATPTRN)) {
		    // Three accepted shapes, each of which must match all of the remaining command: format
		    // SPEC sql.pno, format SPEC text sql.pno, and text format SPEC sql.pno.
		    String plainStr_COMMANDSQLPNO = FORMATPTRN + "\\s+"
			    + "[\\w.,$\\d]+" + "\\s+" + CURRPAGENO;
		    String textString_COMMANDSQLPNO = FORMATPTRN + "\\s+"
			    + "[\\w.,$\\d]+" + "\\s+" + ".+" + "\\s+"
			    + CURRPAGENO;
		    String commandSQLPNO_textString = ".+" + "\\s+"
			    + FORMATPTRN + "\\s+" + "[\\w.,$\\d]+" + "\\s+"
			    + CURRPAGENO;
		    String spec = "";

		    String[] arr1 = null;
		    String[] arr2 = null;
		    String tmp = "";
		    String retVal = "";
		    if (cmd.matches(plainStr_COMMANDSQLPNO)) {
			tmp = extractFirst(cmd,
				plainStr_COMMANDSQLPNO);
			if (!tmp.isEmpty()) {
			    arr1 = tmp.split("\\s+");
			    // For "format 999 sql.pno" the spec is the second word, 999, and the page number
			    // is formatted with it.
			    spec = arr1[1];
			    retVal = getFormattedStr(pageno.toString(), spec);
			}
		    } else if (cmd.matches(textString_COMMANDSQLPNO)) {
			tmp = extractFirst(cmd,
				textString_COMMANDSQLPNO);
			if (!tmp.isEmpty()) {
			    arr1 = tmp.split("\\s+");
			    spec = arr1[1];
			    // Removes the format keyword and spec, then SQL.PNO and the quotes, leaving the
			    // label that is placed before the formatted page number.
			    String textStr = cmd.replaceAll(
				    FORMATPTRN + "\\s+" + "[\\w.,$\\d]+"
					    + "\\s+", "").trim();
				textStr = textStr.replaceAll("\\s+"+ CURRPAGENO, "").trim();
				textStr = textStr.replaceAll("['\"]", "").trim();
				retVal = textStr
					+ getFormattedStr(pageno.toString(), spec);
			    }
		    } else if (cmd.matches(commandSQLPNO_textString)) {

			tmp = extractFirst(cmd,
				commandSQLPNO_textString);
			String pStr = "";
			String tmpText = "";
			String text = cmd.replaceAll(
				"\\s+"+FORMATPTRN + "\\s+" + "[\\w.,$\\d]+"
					+ "\\s+" + CURRPAGENO,
				"").trim();
			text = text.replaceAll(
				"['\"]", "").trim();
			if (!tmp.isEmpty()) {
			    arr2 = tmp.split("\\s+");
			    // The third word is the spec only when the leading text is a single word.
			    pStr = arr2[2];
			    tmpText = text;
			    retVal = tmpText
				    + getFormattedStr(pageno.toString(), pStr);
			}

		    }
		    // With no pending placement, the text gets a JUSTIFY entry holding the text itself;
		    // unless that text is an alignment word, applyPrintSpec left-pads it across the full
		    // stride.
		    if (centerMap.size() == 0) {
			centerMap.put(JUSTIFY, retVal);
		    }
		    applyPrintSpec(lineBuffer, centerMap, retVal);
		    centerMap.clear();

		    // If none of the shapes matched, tmp is empty and only the word format is consumed.
		    if (firstWord.equals(cmd)) {
			cmd = "";
		    } else if (tmp.isEmpty()) {
			cmd = cmd.substring(firstWord.length(), cmd.length())
				.trim();
		    } else {
			cmd = cmd.substring(tmp.length(), cmd.length()).trim();
		    }
		}
			else if (firstWord.equalsIgnoreCase(SQLPNO)) {
				// The page number is placed using whatever placement is pending.
				applyPrintSpec(lineBuffer, centerMap, pageno.toString());
				centerMap.clear();
		    
				if (firstWord.equals(cmd))
				cmd = "";
				else
				cmd = cmd.substring(firstWord.length(), cmd.length()).trim();
		    
		    
			}
			else if (firstWord.equalsIgnoreCase(SQLSCAN)) {
			
					// Writes ON or OFF using the pending placement, in the same way as SQL.PNO.
					applyPrintSpec(lineBuffer, centerMap, m_scan);
					centerMap.clear();
			
					if (firstWord.equals(cmd))
					cmd = "";
					else
					cmd = cmd.substring(firstWord.length(), cmd.length()).trim();
			
			
				}
		else if (firstWord.matches(FONTPTRN)) {

			//ignore
			if (firstWord.equals(cmd))
			cmd = "";
			else

			cmd = cmd.substring(firstWord.length(), cmd.length()).trim();


		}
			else if (firstWord.matches(TABPTRN)) {
			 	// Like col, but tab stores a 0-based offset from the start of the row.
			 	String tmp = extractFirst(cmd, TABPTRN + "\\s+\\d+");
			 	if (!tmp.isEmpty()) {
			 		String[] arr = tmp.split("\\s+");
			 			if (arr.length == 2) {
			 				String args = arr[1];
			 				centerMap.put(TAB, args);
				}
			}
		    
			if (firstWord.equals(cmd))
			cmd = "";
			else {
			if (tmp.isEmpty()) {
			cmd = cmd.substring(firstWord.length(), cmd.length()).trim();
			} else
			cmd = cmd.substring(tmp.length(), cmd.length()).trim();
			}

		} else {
		    String text = "";
		    // _date is resolved through the context.
		    if (firstWord.equalsIgnoreCase("_date")) {
			text = ctx.getDate(firstWord);
		    } else if ((firstWord.startsWith("'") && firstWord
			    .endsWith("'"))
			    || (firstWord.startsWith("\"") && firstWord
				    .endsWith("\""))) {
			
			// Doubled quotes inside a quoted phrase stand for one literal quote; the lookahead
			// gathers words up to the next keyword, and the pairs are then collapsed.
			if (firstWord.contains("\"\"")) {
				final String[] retVal = appendLookahead(cmd);
				text = retVal[0].replaceAll("\"\"", "\"");
				cmd = retVal[1];
				firstWord = "";
			    }
			
			else if (firstWord.contains("''")) {
				final String[] retVal = appendLookahead(cmd);
				text = retVal[0].replaceAll("''", "'");
				cmd = retVal[1];
				firstWord = "";
			    }
			else {
			    // Plain quoted phrase: the words up to the next keyword are joined and their
			    // quotes stripped.
			    final String[] retVal = appendLookahead(cmd);
			    text = retVal[0].replaceAll("'",
				    "");
			    if (text.contains("\""))
				text = text
				.replaceAll("\"", "");

			    cmd = retVal[1];
			    firstWord = "";
			}
			
		    } else {
			// An unquoted word is first looked up in the context map; when it has no value, the
			// words up to the next keyword are used as literal text.
			text = ctx.getMap().get(firstWord);
			if (text == null || text.isEmpty()) {
			    final String[] retVal = appendLookahead(cmd);
			    text = retVal[0];
			    // A keyword that no branch handles is left in firstWord and consumed below.
			    if (!retVal[1].equals(cmd)) {
				cmd = retVal[1];
				firstWord = "";
			    }
			}
		    }
		    
		    // Checks the word after the text so that a page number, the scan setting or a
		    // formatted page number can join the same piece.
		    String[] arr = splitStr(cmd);
		    if(arr != null && arr.length > 0) {
		    		    
			  String nextStr = arr[0];
			
			  if(nextStr.equalsIgnoreCase(SQLPNO)) {
				  String cmpStr = firstWord+"\\s+"+CURRPAGENO;
				  // SQL.PNO right after text is written with ten spaces before the number, so Page
				  // on page 3 becomes "Page" then ten spaces then "3".
				  text = text + "          " + pageno.toString() ;
			    
			    // cmpStr lets a remaining command made of just the word and SQL.PNO count as fully
			    // consumed.
			    if(nextStr.equals(cmd) || cmd.matches(cmpStr)) {
				    cmd = "";
			    } else {
			    	firstWord = "";
			    	cmd = cmd.substring(nextStr.length(), cmd.length()).trim();
			    }
			  }
			  
			  // This test stands apart from the SQL.PNO one; the FORMAT case below is the else
			  // branch of this test.
			  if(nextStr.equalsIgnoreCase(SQLSCAN)) {
				  String cmpStr = firstWord+"\\s+"+"(?i:sql.scan)";
				  text = text + "  " + m_scan ;
			    
			    if(nextStr.equals(cmd) || cmd.matches(cmpStr)) {
				    cmd = "";
			    } else {
			    	firstWord = "";
			    	cmd = cmd.substring(nextStr.length(), cmd.length()).trim();
			    }
			  }
			  
			  else if (nextStr.equalsIgnoreCase(FORMAT)) {
				// Only the shape format SPEC sql.pno, with exactly three words, is attached to the
				// text.
				String tmp = extractFirst(cmd, FORMATPTRN
					+ "\\s+" + "[\\w.,$]+" + "\\s+"
					+ CURRPAGENO);
				String retVal = "";
				if (!tmp.isEmpty()) {
				    String[] arr2 = tmp.split("\\s+");
				    if (arr2.length == 3) {
					String spec = arr2[1];
					retVal = getFormattedStr(pageno.toString(),
						spec);
						text+=retVal;
						if (tmp.equals(cmd))
					    cmd = "";
					else if (tmp.isEmpty())
					    cmd = cmd.substring(nextStr.length(),
						    cmd.length()).trim();
					else
					    cmd = cmd
						    .substring(tmp.length(), cmd.length())
						    .trim();

				    }
				}
			    }
			}else if (centerMap.size() == 0) {
			// When no command is left after the text and no placement is pending, the text gets a
			// JUSTIFY entry so that it is written left-padded over the row.
			centerMap.put(JUSTIFY, text);
		     }

			// Consumes firstWord when a branch above left it in place; where it was set to "",
			// this only trims.
			if (firstWord.equals(cmd))
			   cmd = "";
			else if (cmd.length() > 0)
			    cmd = cmd.substring(firstWord.length(), cmd.length())
				.trim();

		    // Text with no pending placement is appended after the buffer's current content rather
		    // than written over the blank row.
		    if (centerMap.isEmpty() && text.length() > 0) {
			lineBuffer.append(text);
		    } else {
			applyPrintSpec(lineBuffer, centerMap, text);
			centerMap.clear();
		    }
		}
	    }
	}

	// If the last character(s) are not linesep then add linesep
	if (!lineBuffer.toString().endsWith(m_lineSeparator))
	    lineBuffer.append(m_lineSeparator);

	return lineBuffer;

    }

    /**
     * Collects the words up to the next keyword with their quotes stripped.
     * Returns the collected text and the rest of the command.
     */
    private String[] appendLookahead(String cmd) {
	// The length of each token is cut off the front of the remaining command, which relies on the
	// tokens appearing at its start and in order, as splitStr returns them.
	String remCommand = cmd;
	String[] retVal = new String[2];
	StringBuffer nextStr = new StringBuffer();
	String[] arr = null;
	arr = splitStr(cmd);
	// Tokens are joined with no separator, so "abc def right" gives "abcdef" and leaves "right" in
	// the command; a quoted phrase keeps its inner spaces because splitStr returns it as one
	// token.
	for (String next : arr) {
	    if (testKeyword(next))
		break;
	    // At most one quote, single or double, is dropped from each end, so a partly quoted word
	    // such as 'abc loses only the quote it has.
	    if (next.startsWith("'")
		    && next.endsWith("'"))
		nextStr.append(next.subSequence(1, next.length() - 1));
	    else if (next.startsWith("'")
		    && !next.endsWith("'"))
		nextStr.append(next.subSequence(1, next.length()));
	    else if (!next.startsWith("'")
		    && next.endsWith("'"))
		nextStr.append(next.subSequence(0, next.length() - 1));
	    else if (next.startsWith("\"")
			    && next.endsWith("\""))
		nextStr.append(next.subSequence(1, next.length() - 1));
	    else if (next.startsWith("\"")
			    && !next.endsWith("\""))
		nextStr.append(next.subSequence(1, next.length()));
	    else if (!next.startsWith("\"")
			    && next.endsWith("\""))
		nextStr.append(next.subSequence(0, next.length() - 1));   
	    else
		nextStr.append(next);
	    remCommand = remCommand.substring(next.length(), remCommand.length())
		    .trim();
	}
	retVal[0] = nextStr.toString();
	retVal[1] = remCommand;

	return retVal;

    }

    private void applyPrintSpec(StringBuffer lineBuffer, LinkedHashMap<String, String> printOptions,
	    String liner) {

	String content = liner;
	// Counts the rows in the buffer; the last of them is the one written to, and it is row 1 right
	// after the first blank row.
	int lines = lineBuffer.toString().split(m_lineSeparator).length;

	if (printOptions != null) {
	    Set<Map.Entry<String, String>> set = printOptions.entrySet();
	    Iterator<Map.Entry<String, String>> it = set.iterator();
	    while (it.hasNext()) {
		Map.Entry<String, String> entry = it.next();
		String key = entry.getKey();
		String val = entry.getValue();
		// Each entry works on the same text, split into rows at head separator characters.
		content = applyHeadSep(liner.trim());

		// The text is padded to the row width in the requested alignment only to find its starting
		// column, and then that same span is overwritten in the buffer's last row; a centred "ABC"
		// on 80 columns starts at column 38, so characters 38 to 40 of that row are replaced.
		if (key.equals(JUSTIFY)) {
		    String justifiedStr = "";
		    // Any other value, such as the text stored by getTitle itself, falls through to left
		    // alignment at column 0.
		    if (val.matches(LEFTPTRN))
			justifiedStr = justify_left(content, m_linesize
				- m_lineSeparator.length());
		    else if (val.matches(CENTERPTRN))
			justifiedStr = justify_center(content, m_linesize
				- m_lineSeparator.length());
		    else if (val.matches(RIGHTPTRN))
			justifiedStr = justify_right(content, m_linesize
				- m_lineSeparator.length());
		    else
			justifiedStr = justify_left(content, m_linesize);

		    int idx = justifiedStr.indexOf(content);

		    if (idx >= 0 && lines > 0) {
			int start_idx = idx;
			int end_idx = start_idx + content.length();
			if (lines > 1) {
			    if (!content.contains(m_lineSeparator)) {
				// The offset (lines - 1) * m_linesize moves the column into the last row.
				lineBuffer.replace(start_idx + (lines - 1)
					*  m_linesize, end_idx
					+ (lines - 1) *  m_linesize,
					content);
			    } else {
				// Multi-row content: each piece after the first gets a new blank row appended and
				// goes at the same column in row lines + i - 1.
				String arr[] = content.split(m_lineSeparator);
				for (int i = 0; i < arr.length; i++) {
				    if (i > 0)
					lineBuffer.append(addLine());
				    String tmpContent = arr[i].trim();
				    int start = start_idx
					    + (lines + i - 1)
					     *  m_linesize;
				    int end = start + tmpContent.length();
				    lineBuffer.replace(start, end,
					    arr[i].trim());
				}
			    }
			} else {
			    if (!content.contains(m_lineSeparator)) {
				lineBuffer.replace(start_idx, end_idx, content);
			    } else {
				String arr[] = content.split(m_lineSeparator);
				for (int i = 0; i < arr.length; i++) {
				    if (i > 0)
					lineBuffer.append(addLine());
				    String tmpContent = arr[i].trim();
				    int start = start_idx + (i) *  m_linesize;
				    int end = start + tmpContent.length();
				    lineBuffer.replace(start, end, arr[i].trim());
				}
			    }
			}
		    }
		} else if (key.equals(COL) || key.equals(TAB)) {
		    // val comes from a digits-only match, so it parses; firstIdx is the start of the last
		    // row and lastIdx its last text column, which is 79 on the first row for a stride of
		    // 81 with a one-character separator.
		    int colno = new Integer(val);
		    int firstIdx = (m_linesize) * (lines - 1);
		    int lastIdx = firstIdx + m_linesize
			    - (m_lineSeparator.length() + 1);
		    // If the text already sits in that row it is blanked first and then rewritten at the
		    // column below, so it moves instead of appearing twice.
		    int idx = lineBuffer.indexOf(content);
		    if (idx > -1 && idx >= firstIdx && idx <= lastIdx
			    && content != null && !content.equals("")) {
			String spaceStr = String.format("%1$-"
				+ content.length() + "s", "");
			lineBuffer.replace(
				idx,
				idx + content.length(),
				spaceStr);

		    } else {
			// col is 1-based and tab is 0-based: col 10 and tab 9 both start at offset 9 of the
			// row.
			if (key.equals(TAB))
			    lineBuffer.replace(
				    firstIdx + colno,
				    firstIdx + colno + content.length(),
				    content);
			else
			    lineBuffer.replace(
				    firstIdx + (colno - 1),
				    firstIdx + (colno - 1) + content.length(),
				    content);
		    }
		    // On the first row firstIdx is 0, so colno 10 with a stride of 81 passes this test and
		    // "Page" is written again at offsets 9 to 12; text reaching past lastIdx is cut to
		    // lastIdx - colno characters.
		    if (colno >= firstIdx && colno <= lastIdx) {
			if (colno + content.length() <= lastIdx) {
			    if (key.equals(TAB))
				lineBuffer.replace(
					colno,
					colno + content.length(),
					content);
			    else
				lineBuffer.replace(
					colno - 1,
					colno - 1 + content.length(),
					content);

			} else {
			    int spaceleft = lastIdx - colno;
			    String slicedStr = content.substring(0, spaceleft);
			    int start = key.equals(TAB) ? colno : colno - 1;
			    lineBuffer.replace(
				    start,
				     start + slicedStr.length(),
				    slicedStr);
			}
		    }

		} else if (key.equals(SKIP)) {
		    // A negative count appends one blank row and writes the count, such as "-1", over the
		    // start of the buffer at offset 0; 0 and 1 add one row, and larger counts add that
		    // many rows.
		    int skipVal = new Integer(val);
		    if (skipVal < 0) {
			lineBuffer.append(addLine());
			String skipping = Integer.toString(skipVal);
			lineBuffer.replace(0, skipping.length(), skipping);
		    } else if (skipVal == 0 || skipVal == 1) {
			lineBuffer.append(addLine());
		    } else {
			for (int i = 0; i < skipVal; i++)
			    lineBuffer.append(addLine());
		    }
		}
	    }
	}
    }

    /**
     * Returns the first match anywhere in cmd, or "" when there is none; callers then cut
     * tmp.length() characters off the front of the command.
     */
    protected String extractFirst(String cmd, String pattern) {
	String retVal = "";
	Pattern pObj = Pattern.compile(pattern);
	if (pObj != null) {
	    Matcher mObj = pObj.matcher(cmd);
	    if (mObj != null && mObj.find()) {
		retVal = mObj.group();
	    }
	}
	return retVal;
    }

    private String[] splitStr(String liner) {
	String[] retVal = null;
	// Characters allowed inside a quoted phrase, whitespace and the head separator included;
	// quotes are not among them, so a phrase ends at the next quote.
	String specialChar = "(\\\\|/|\\{|\\}|\\[|\\]|<|>|,|\\+|\\^|"
		+ "\\)|\\(|@|&|\\$|!|%|\\?|#|;|:|\\*|\\.|=|-|_|\\w|-?\\d|"
		+ "\\s|\\"
		+ m_headsepchar + ")+";
	// Used when the text holds doubled quotes, so that a phrase such as 'it''s' stays one token.
	String newline = "['\"]("+specialChar + ")(['\"]['\"]" + specialChar + ")+['\"]|([^\\s]+)";
	// Otherwise a token is either a quoted phrase or a run of non-whitespace characters.
	String phrasePattern  = "(['\"]" + specialChar + "['\"])|([^\\s]+)";
	String splitPattern = null;
	if(liner.contains("\"\"") || liner.contains("''")) {
	    splitPattern = newline;	    
	} else {
	    splitPattern = phrasePattern;
	}
	
	ArrayList<String> list = new ArrayList<String>();
	Pattern pObj = Pattern.compile(splitPattern);
	if (pObj != null) {
	    Matcher mObj = pObj.matcher(liner);
	    if (mObj != null)
		while (mObj.find()) {
		    list.add(mObj.group());
		}
	    if (list.size() > 0)
		retVal = list.toArray(new String[list.size()]);
	}
	// Returns null, not an empty array, when no token is found.
	return retVal;
    }
    
    /**
     * Counts the apostrophe characters in the string.
     */
    private int countSingleQuotes(String stringToTest){
        int count = 0;
        for( int i = 0; i<stringToTest.length(); i++ ){
            if( stringToTest.charAt( i ) == '\'' ){
               count++;
            }
        }

        return count;
    }

    /**
     * Words that end a lookahead in appendLookahead; ON, OFF and BOLD also stop it although
     * getTitle has no branch of its own for them, and the matches are case-insensitive except in
     * validateSkip.
     */
    private boolean testKeyword(String word) {
	word = word.trim();
	if (word.equalsIgnoreCase("LEFT") || word.equalsIgnoreCase("LE")
		|| word.equalsIgnoreCase("RIGHT") || word.equalsIgnoreCase("R")
		|| word.equalsIgnoreCase("CENTER")
		|| word.equalsIgnoreCase("CE") || word.equalsIgnoreCase("SKIP")
		|| word.equalsIgnoreCase("S") || validateSkip(word)
		|| word.equalsIgnoreCase("TAB") || word.equalsIgnoreCase("COL")
		|| word.equalsIgnoreCase("FORMAT")
		|| word.equalsIgnoreCase("BOLD")
		|| word.equalsIgnoreCase("SQL.PNO")
		|| word.equalsIgnoreCase("SQL.SCAN")
		|| word.equalsIgnoreCase("ON")
		|| word.equalsIgnoreCase("OFF"))
	    return true;
	else
	    return false;
    }

    /**
     * Only lowercase or uppercase skip followed by an integer counts, such as skip2 or SKIP-1;
     * mixed-case Skip2 does not.
     */
    private boolean validateSkip(String word) {
	if ((word.startsWith("skip") || word.startsWith("SKIP"))
		&& isInteger(word.substring(4, word.length()).trim()))
	    return true;
	else
	    return false;
    }

    /**
     * Accepts an optional leading minus followed by decimal digits; "" and "-" are rejected.
     */
    private boolean isInteger(String str) {
	if (str.isEmpty())
	    return false;
	for (int i = 0; i < str.length(); i++) {
	    if (i == 0 && str.charAt(i) == '-') {
		if (str.length() == 1)
		    return false;
		else
		    continue;
	    }
	    if (Character.digit(str.charAt(i), 10) < 0)
		return false;
	}
	return true;
    }

    /**
     * Splits the text at each head separator character into rows, cutting each piece to the row width
     * and dropping one outer quote at each end.
     */
    private String applyHeadSep(String comment) {
	// With | as head separator, 'Top|Report' becomes Top, a line separator, then Report, with the
	// outer quotes dropped.
	String retVal = "";
	// StringTokenizer treats each character of m_headsepchar as a delimiter and skips empty
	// pieces.
	StringTokenizer st = new StringTokenizer(comment, m_headsepchar);
	while (st.hasMoreTokens()) {
	    String val = st.nextToken().trim();
	    if (val.length() > m_linesize - m_lineSeparator.length()) {
		retVal += val.substring(0, m_linesize - m_lineSeparator.length());
	    } else {
		retVal += val;
	    }
	    if (st.hasMoreTokens())
		retVal += m_lineSeparator;
	}
	// When there are no pieces, as with empty text, the input comes back unchanged, quotes
	// included.
	if (retVal.length() == 0)
	    retVal = comment;
	else {
		if (retVal.startsWith("'") || retVal.startsWith("\""))
	    retVal = retVal.substring(1);
	if (retVal.endsWith("'") || retVal.endsWith("\""))
	    retVal = retVal.substring(0, retVal.length() - 1);
	}
	return retVal;
    }

    private void skip(StringBuffer lineBuffer, String commandRegex,
	    String skipOptRegex) {
	// getMatch searches the whole stored command, not a remainder, and picks the next occurrence
	// not yet handed out.
	String cmd = getMatch(commandRegex);
	if (cmd == null || cmd.isEmpty())
	    return;

	// Add blank line
	cmd = cmd.trim().replaceAll(skipOptRegex, "").trim()
		.replaceAll("['\"]", "");
	boolean isInteger = false;
	if (!cmd.equals("")) {
	    // Digits only; a count of 0 or 1 adds one row, a count n adds n rows, and any other
	    // argument adds one row.
	    isInteger = Pattern.matches("^\\d*$", cmd);
	}
	if (isInteger) {
	    int skipInt = new Integer(cmd).intValue();
	    if (skipInt <= 1) {
		lineBuffer.append(addLine());
	    } else {
		for (int i = 0; i < skipInt; i++)
		    lineBuffer.append(addLine());
	    }
	} else {
	    lineBuffer.append(addLine());
	}
    }

    private void justify(StringBuffer lineBuffer, String leftCmdRegex,
	    String justifyOptRegex, Integer pageno) {

	String leftoptions = "";
	String cmd = getMatch(leftCmdRegex);
	if (cmd == null || cmd.isEmpty())
	    return;

	// justify left = default

	leftoptions = cmd.trim().replaceAll(justifyOptRegex, "")
		.trim().replaceAll("['\"]", "");
	// SQL.PNO becomes five spaces plus the page number, but only when it is not at the very start
	// of the text.
	if (leftoptions.toUpperCase().indexOf("SQL.PNO") > 0) {
	    leftoptions = leftoptions.replaceAll(CURRPAGENO, "     " + pageno.toString());
	}

	String justifiedStr = "";
	// The alignment is chosen by which pattern constant the caller passed, compared by string
	// equality.
	if (leftCmdRegex.equals(LEFTCMDPTRN))
	    justifiedStr = justify_left(leftoptions, m_linesize
		    - m_lineSeparator.length());
	else if (leftCmdRegex.equals(RIGHTCMDPTRN))
	    justifiedStr = justify_right(leftoptions, m_linesize
		    - m_lineSeparator.length());
	else if (leftCmdRegex.equals(CENTERCMDPTRN))
	    justifiedStr = justify_center(leftoptions, m_linesize
		    - m_lineSeparator.length());
	else
	    justifiedStr = justify_left(leftoptions, m_linesize);

	int idx = justifiedStr.indexOf(leftoptions);
	int lines = lineBuffer.toString().split(m_lineSeparator).length;

	if (idx >= 0 && lines > 0) {
	    // Offset of the last row, so the text lands at its aligned column within that row.
	    int newidx = m_linesize * (lines - 1);
	    int start_idx = idx + newidx;
	    int end_idx = start_idx + leftoptions.length();
	    lineBuffer.replace(start_idx, end_idx, leftoptions);
	}
    }

    private void col(StringBuffer lineBuffer, String colCmdRegex,
	    String colOptRegex, Integer pageno) {

	String colOptions = "";
	int lines = lineBuffer.toString().split(m_lineSeparator).length;
	int firstIdx = (m_linesize) * (lines - 1);
	int lastIdx = firstIdx + m_linesize - (m_lineSeparator.length() + 1);

	String cmd = getMatch(colCmdRegex);
	if (cmd == null || cmd.isEmpty())
	    return;

	// Splits on whitespace or on a whole quoted span; the quoted text is recovered separately
	// below and placed in front.
	String[] arr = cmd.split("(?:\\s+|['\"].+['\"])");
	if (arr.length >= 3) {
	    int colno = 0;
	    colOptions = "";
	    String colPNOStr = "";
	    String formatStr = "";
	    String secondArg = "";
	    String thirdArg = "";

	    for (int i = 1; i < arr.length; i++) {
		if (arr[i].matches("^\\d+$")) {
		    secondArg = arr[i];
		    // The 1-based column number becomes a 0-based offset.
		    colno = new Integer(secondArg).intValue() - 1;
		} else if (arr[i].equalsIgnoreCase("format")) {
		    // format takes the following word as its spec.
		    thirdArg = arr[i + 1];
		    i++;
		    formatStr = thirdArg;
		} else if (arr[i].equalsIgnoreCase("sql.pno")) {
		    String retVal = getFormattedStr(pageno.toString(), formatStr);
		    colPNOStr = "     ";
		    colOptions = colOptions + colPNOStr + retVal;

		} else {
		    colOptions += arr[i];
		}
	    }

	    Pattern pObj = Pattern.compile("['\"].+['\"]");
	    Matcher mObj = pObj.matcher(cmd);
	    if (mObj.find()) {
		String optionStr = mObj.group();
		colOptions = optionStr + colOptions;
	    }

	    colOptions = getFormattedStr(colOptions.replaceAll("['\"]", ""),
		    formatStr);
	    colOptions = colPNOStr + colOptions;
	    // Written only if the offset lies within the last row's bounds, and cut to lastIdx - colno
	    // characters when it would run past them.
	    if (colno >= firstIdx && colno <= lastIdx) {
		if (colno + colOptions.length() <= lastIdx) {
		    lineBuffer.replace(
			    colno,
			    colno + colOptions.length(),
			    colOptions);
		} else {
		    int spaceleft = lastIdx - colno;
		    String slicedStr = colOptions.substring(0, spaceleft);
		    lineBuffer.replace(
			    colno,
			    colno + slicedStr.length(),
			    slicedStr);
		}
	    }
	}
    }

    /**
     * Returns the first match not yet recorded in m_parsedList and records it; if every match is
     * already recorded, the last one found is returned anyway, and "" when there are none, so
     * getTitle must have set m_parsedList first.
     */
    private String getMatch(String regex) {
	String retVal = "";
	Pattern pObj = Pattern.compile(regex);
	if (pObj != null) {
	    Matcher mObj = pObj.matcher(m_titleCmd);
	    while (mObj.find()) {
		retVal = mObj.group();
		if (m_parsedList.size() == 0) {
		    m_parsedList.add(retVal);
		    break;
		} else if (!m_parsedList.contains(retVal)) {
		    m_parsedList.add(retVal);
		    break;

		}
	    }
	}
	return retVal;
    }

    private String addLine() {
	String retVal = "";
	// One row of spaces plus the separator, exactly m_linesize characters, which keeps the row
	// offset arithmetic exact.
	retVal = justify_left(" ", m_linesize - m_lineSeparator.length());
	return retVal + m_lineSeparator;
    }

    /**
     * Pads to the width but never cuts a longer string; justify_right works the same way.
     */
    private String justify_left(String str, int lsize) {
	return String.format("%1$-" + lsize + "s", str);
    }

    private String justify_right(String str, int rsize) {
	return String.format("%1$" + rsize + "s", str);
    }

    private String justify_center(String strParam, int size) {
	String retVal = "";
	String str = strParam.trim();
	// A string wider than size is returned as given, untrimmed.
	int check = size;
	if (check < str.length())
	    retVal = strParam;
	else {
	    // For size 80 and ABC, padSize is 77 / 2 + 3 = 41, giving 38 spaces and ABC, then right
	    // padding to 80.
	    int padSize = (size - str.length()) / 2 + (str.length());
	    retVal = String.format("%1$" + padSize + "s", str);
	    retVal = String.format("%1$-" + size + "s", retVal);
	}
	return retVal;
    }

    private String getFormattedStr(String pageno, String format) {

	String retVal = "";
	// A-format: the number after the leading letters is the width, so A5 turns page 3 into "3"
	// followed by four spaces.
	if (format.startsWith("a") || format.startsWith("A")) {
	    String tmp = format.replaceAll("^\\D*", "").trim();
	    retVal = justify_left(pageno, new Integer(tmp).intValue());
	} else {
	    // The page string must parse as an int; that parse sits outside the try, so only the
	    // formatting step falls back, to the plain number text.
	    NUMBER num = new NUMBER(new Integer(pageno).intValue());
	    try {
		retVal = num.toFormattedText(format, null);
	    } catch (Exception e) {
		retVal = num.stringValue();
	    }
	}
	return retVal;
    }

    private String getFormattedNumber(Connection con, NUMBER num, String format) {
	String retVal = "";
	ResultSet rs = null;

	// Builds SELECT TO_CHAR(number, 'format') FROM dual; the last row's value is returned, and ""
	// when con is null.
	String SQLSTART = "SELECT TO_CHAR(" + num.stringValue() + ",";
	// quotes in the format are doubled so it stays a single literal
	String SQLQUERY = SQLSTART + "'" + format.replace("'", "''")
		+ "'" + ") from dual";

	if (con != null && !SQLQUERY.equals(""))
	    try {
		rs = DBUtil.getInstance(con).executeOracleQuery(
			SQLQUERY, null);
		while (rs.next()) {
		    retVal = rs.getString(1);
		}
	    } catch (Exception e) {
		// fall back to a local conversion of the number
		retVal = DataTypesUtil.stringValue(num, con);

	    } finally {
		if (rs != null)
		    DBUtil.closeResultSet(rs);
	    }

	return retVal;

    }

    public String getCommand() {
	return m_titleCmd;
    }
    
    /**
     * Picks the ttitle or btitle name, flag and command from the context according to the object's
     * subtype; any other Title yields "".
     */
    public String buildShowTitle(Title title, ScriptRunnerContext ctx){

    	String title_s 	= "";
    	String ttitle 	= "";
		Boolean ttitleFlag= false;
		int startPos = 0;
		String ttitleCmd = "";
    	if(title instanceof TopTitle){
    		ttitle = "ttitle";
    		ttitleFlag = ctx.getTTitleFlag();
    		ttitleCmd = ctx.getTTitleCmd();
    	}
    	else if(title instanceof BottomTitle){
    		ttitle = "btitle";
    		ttitleFlag = ctx.getBTitleFlag();
    		ttitleCmd = ctx.getBTitleCmd();
    	}
		else{
			//Title should be an instance of TopTitle or BottomTitle
			return title_s;
		}
    	
        String temp;
		// The message key is chosen by the on/off flag and by whether a command is set; when one
		// is, its length is formatted into the message and the command follows on its own line.
		if (ttitleFlag) // on
		{
		    if (ttitleCmd.equals("")) {
			temp = ttitle + " " + Messages.getString("Title.1") + m_lineSeparator; //$NON-NLS-1$
				title_s = temp;
			} else {
		    	temp = ttitle + " " + MessageFormat.format(Messages.getString("Title.2"), Integer.valueOf(ttitleCmd.length())) //$NON-NLS-1$
			    		+ m_lineSeparator;
		    	temp = temp + ttitleCmd + m_lineSeparator;
		    	title_s = temp;
		    }
		} else {
		    if (ttitleCmd.equals("")) {
		    	temp = ttitle + " " + Messages.getString("Title.3") + m_lineSeparator;
		    	title_s = temp;
		    } else {
		     	temp = ttitle + " " + MessageFormat.format(Messages.getString("Title.4"), Integer.valueOf(ttitleCmd.length())) //$NON-NLS-1$
			    		+ m_lineSeparator;
		    	temp = temp + ttitleCmd + m_lineSeparator;
		    	title_s = temp;
		    }
		}
		return title_s;
    }
}
