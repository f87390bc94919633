/*
 * Handles SET PAUSE by storing an on/off flag and the pause text in context properties, then uses
 * them to pause paged output. mark counts pages in pageNo and, when pausing is on with text set
 * and the stream is a BufferedOutputStream, appends a numbered marker to the caller's buffer.
 * writeOut then writes the buffer up to each marker, flushes, calls the context's pause handler
 * and resets pageNo. pauseUnique is the marker number that both methods share.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET PAUSE: marks page boundaries in the buffered output and pauses at each
 * of them when the output is written out.
 */
public class SetPause extends AForAllStmtsCommand {
	private static final SQLCommand.StmtSubType s_cmdStmtSubType = SQLCommand.StmtSubType.G_S_SET_PAUSE;
	private static final Boolean ON = Boolean.TRUE;
	private static final Boolean OFF = Boolean.FALSE;

	public SetPause() {
		super(s_cmdStmtSubType);
	}

	@Override
	public boolean doHandleCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

		// Token 1 of the original text must be the option word, pau or pause; e.g. "set pause on"
		// splits to [set, pause, on].
		if (cmd.getSQLOrig().split("\\s+")[1].toLowerCase().equals("pau") || cmd.getSQLOrig().split("\\s+")[1].toLowerCase().equals("pause")) {
			String fileName = (String) cmd.getProperty("prop_file_string");
			// no argument given
			if ((fileName == null) || (fileName.equals(""))) {
				ctx.write(Messages.getString("SETPAUSENOARG"));
			} else {
				if (fileName.equalsIgnoreCase("on")) {
					ctx.putProperty("script.runner.set_pause", ON);
				} else if (fileName.equalsIgnoreCase("off")) {
					ctx.putProperty("script.runner.set_pause", OFF);
				} else { // pause text
					// Quotes are stripped only from strings of two or more characters that start
					// and end with the same quote kind, so 'Next page' is stored as Next page and
					// a lone quote is stored as typed.
					if (fileName.length() > 1) {
						if ((fileName.startsWith("'") && fileName.endsWith("'")) || (fileName.startsWith("\"") && fileName.endsWith("\""))) {
							fileName = fileName.substring(1, fileName.length() - 1);// drop
																					// quotes
						}
					}
					ctx.putProperty("script.runner.set_pause_value", fileName);
				}
			}
			return true;
		}

		ctx.write(MessageFormat.format("SP2-0158: unknown SET option \"{0}\"\n", cmd.getSQLOrig().split("\\s+")[1]));
		return false;
	}

	@Override
	protected void doEndCmd(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		super.doEndCmd(conn, ctx, cmd);
		// Mirrors the stored flag onto the command's on state; if SET PAUSE never stored a flag,
		// the state is left as it was.
		Boolean pause = (Boolean) ctx.getProperty("script.runner.set_pause");
		if (pause != null) {
			if (pause.equals(ON)) {
				setCmdOn(true);
			} else if (pause.equals(OFF)) {
				setCmdOn(false);
			}
		}
	}

	/**
	 * A marker is startUnique, a number and endUnique, e.g. "\nNewPagemarker1Z\n"; the number can
	 * change if the output text itself contains the same marker.
	 */
	private static final String startUnique="\nNewPagemarker";
	private static final String endUnique="Z\n";
	private int pageNo=0;
	private Integer pauseUnique=null;
	private int matchesInString(ScriptRunnerContext ctx, StringBuffer stringBuf, int unique) {
		String matchString=startUnique+unique+endUnique;
		int numMatches=0;
		int index=0;
		while ((index=stringBuf.indexOf(matchString, index))!=-1) {
			index++;
			numMatches++;
		}
		return numMatches;
	}
	/**
	 * Replaces markers carrying the old number with the new one, front to back, and returns how
	 * many were replaced.
	 */
	private int rewrite(ScriptRunnerContext ctx, StringBuffer stringBuf, int oldUnique, int newUnique) {
		String oldString=startUnique+oldUnique+endUnique;
		String newString=startUnique+newUnique+endUnique;
		int diff=newString.length()-oldString.length();
		int numMatches=0;
		int index=0;
		while ((index=stringBuf.indexOf(oldString, index))!=-1) {
			// Each replacement rebuilds the buffer in place from a copy: truncate at the hit,
			// append the new marker, then append the text after the old marker.
			StringBuffer tmp = new StringBuffer(stringBuf);
			stringBuf.setLength(index);
			stringBuf.append(newString);
			if(index+oldString.length()<tmp.length()) {
				stringBuf.append(tmp.substring(index+oldString.length()));
			}
			index++;
			// Adding the length difference keeps the search aligned when the number gains digits,
			// e.g. 9 to 10 gives diff 1.
			index+=diff;
			numMatches++;
			// Stops after pageNo-1 replacements, the number of markers earlier pages added; a
			// found marker is always replaced at least once.
			if (numMatches>=pageNo-1) {
				break;
			}
		}
		return numMatches;
	}
	public void mark(ScriptRunnerContext ctx, Object outStream, StringBuffer stringBuf) {
		pageNo++;
		if (!(outStream instanceof BufferedOutputStream)) {
			return;
		}
		if (ctx.getProperty("script.runner.set_pause")!=null && ((Boolean)ctx.getProperty("script.runner.set_pause")).equals(Boolean.TRUE)
				&& (ctx.getProperty("script.runner.set_pause_value")!=null)) {
			int unique=pauseUnique==null?1:pauseUnique;
			// The number is kept when exactly pageNo-1 markers carry it, one per earlier page;
			// e.g. on page 3 with two found, a third is appended. Any other count, as when the
			// output text contains the marker, picks a number absent from the buffer and renumbers
			// the earlier markers.
			if (matchesInString(ctx, stringBuf, unique)==pageNo-1) {
				if (pauseUnique==null) {
					pauseUnique = unique;
				}
			} else {
				// find a marker number not yet present in the buffer
				do {
					unique++;
				} while (matchesInString(ctx, stringBuf, unique)!=0);
				// rewrite matches
				if (pauseUnique!=null) {
					rewrite(ctx, stringBuf, pauseUnique, unique);
				}
				pauseUnique = unique;
			}
				stringBuf.append(startUnique + unique + endUnique);
			// mark in string buffer
		}
	}
	/**
	 * Returns false without writing unless the stream is a BufferedOutputStream; otherwise it
	 * writes the whole buffer, pausing at markers only when pausing is on, text is set and pages
	 * were marked.
	 */
	public boolean writeOut(ScriptRunnerContext ctx, Object outStream, StringBuffer stringBuf) throws IOException {
		if (!(outStream instanceof BufferedOutputStream)) {
			return false;
		}
		if (ctx.getProperty("script.runner.set_pause")!=null && ((Boolean)ctx.getProperty("script.runner.set_pause")).equals(Boolean.TRUE)
				&& (ctx.getProperty("script.runner.set_pause_value")!=null) && (pageNo!=0)) {
			// search pass delay points
			String key=startUnique+pauseUnique+endUnique;
			int length = key.length();
			int notdone=0;
			int end=0;
			int index=0;
			int printed=0;
			while ((index=stringBuf.indexOf(key, end))!=-1) {
				String tostring = stringBuf.substring(end, index);
					write(outStream, tostring);
					// need to flush first
					((BufferedOutputStream)outStream).flush();
					ctx
					.getHandleSetPauseProvider().handlePause(ctx,null);
				
				// not at end
				if (index+length<stringBuf.length()) {
						index+=length;
						end=index;
				} else {
					// A marker at the very end of the buffer ends the loop with nothing left to
					// write.
					break;
				}
				printed++;
				// After pageNo pauses, the rest is written as it stands, including any further
				// markers.
				if(printed>=pageNo) {
					notdone=1;
					break;
				}
			}
			// rest
			if(index==-1 || notdone==1) {
				write(outStream, stringBuf.substring(end));
			}
			pageNo=0;
			return true;
		} else {
			write(outStream, stringBuf.toString());
			pageNo=0;
			return true;
		}
	}

	/**
	 * Pauses once for writer-based output: flushes so earlier text is visible, then calls the
	 * pause handler; a flush IOException is only logged and the pause still happens.
	 */
	public static void directWriteOut(ScriptRunnerContext ctx, OutputStreamWriter outStream) {
		if (ctx==null) {
			return;
		} else if ((ctx.getProperty("script.runner.set_pause")!=null && ((Boolean)ctx.getProperty("script.runner.set_pause")).equals(Boolean.TRUE) && (ctx.getProperty("script.runner.set_pause_value")!=null))) {
			try {
				outStream.flush();
			} catch (IOException e) {
				Logger.getLogger("SetPause").log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			ctx
			.getHandleSetPauseProvider().handlePause(ctx,null);
		}
	}

	/**
	 * Encodes the text as UTF-8; the stream must be a BufferedOutputStream for the cast, which
	 * writeOut checks before calling.
	 */
	private void write(Object outStream,String tostring) throws IOException {
		// Get the bytes of the String
    try {
			byte[] bytes = tostring.getBytes("UTF-8");
          ((BufferedOutputStream)outStream).write(bytes);
        } catch (UnsupportedEncodingException e) {
          Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
	}
}
