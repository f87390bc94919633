/*
 * Prints query result lists in ANSI colour through Jansi, extending the plain list printer. When a
 * script context is set, a JSON config named by the -config= format option supplies a highlights
 * list of value rules, and a non-empty list also switches on forcePrintValue. printValue colours
 * each cell by the first rule it matches. Headers are bolded unless they carry their own Jansi
 * @|...|@ markup. All padding is computed from the raw text length, so escape codes do not disturb
 * column alignment.
 */
package oracle.dbtools.raptor.utils;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.util.Logger;

import org.fusesource.jansi.Ansi;

public class AnsiColorListPrinter extends ListPrinter {
	/**
	 * Highlight rules from the config file, checked in list order; null when no config was loaded.
	 */
	private List<ValueComparator> comps;

	@Override
	public  void setScriptContext(ScriptRunnerContext ctx) {
		super.setScriptContext(ctx);
		// Cleared first so rules from an earlier context do not survive into a context without a
		// config.
		comps = null;
		String[] formatterOptions = (String[])ctx.getProperty("sql.format.full");
		String conf = null;
		if (formatterOptions != null) {
			// Every option is scanned, so with several -config= entries the last one wins; the
			// value is everything after the first '='.
			for (String s : formatterOptions) {
			    if (s.startsWith("-config=")) {
			        conf = s.substring(s.indexOf("=")+1);
			    }
			}
		}
		if (conf != null) {
			Path f = FileUtils.getFilePath(ctx, conf);
			if(f != null && f.toFile().exists()){
				try {
					byte[] jsonData = Files.readAllBytes(f);
					Map<String,Object> m = JSON.std.mapFrom(jsonData);
					// The highlights node is written back to a JSON string so it can be bound to
					// ValueComparator objects by field; an unknown property makes binding fail and
					// produces the bad-file message.
					String highlights = JSON.std.asString(m.get("highlights"));
					JSON json = JSON.std.with(JSON.Feature.USE_FIELDS).with(JSON.Feature.FAIL_ON_UNKNOWN_BEAN_PROPERTY);
					comps = json.listOfFrom(ValueComparator.class, highlights);
					if(comps!=null && comps.size()>0){
						forcePrintValue(true);
					}
				}catch (Exception e) {
					// Read or parse failures are written to the context output with the exception
					// text rather than thrown.
					ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, e.getLocalizedMessage())); //$NON-NLS-1$	
				}
			}else{
				// A missing file gives the same message with empty detail.
				ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, "")); //$NON-NLS-1$	
			}
		}
	}
	/**
	 * Prints one page of rows (the first is the header) in colour, then the end text.
	 */
	public static void print(java.io.OutputStream out, java.sql.Connection conn, List<List<?>> rows, int pageSize, String end) throws IOException {
		// The end text is written with the platform default charset.
		new AnsiColorListPrinter().print(out, conn, rows, pageSize, null, null);
		if (end != null && end.length() > 0) {
			out.write(end.getBytes());
		}
	}
	@Override
	public void printListofList(ScriptRunnerContext ctx, String title, List<List<?>> rows) {
		if(title!=null)
			ctx.write(Ansi.ansi().a(title).reset()+"\n"); ; 
		printListofList(ctx, rows);
	}
	@Override
	public void printHeaders(OutputStreamWriter out, int[] widths, int i, List<?> headers, List<Boolean> isNumber) throws IOException {
		int j=0;
		String headerLine = "";
		for(Object col:headers){
			String header = null;
			// Headers containing Jansi @|...|@ markup keep their own styling; a render failure
			// falls back to the raw text.
			if(col.toString().indexOf("@|")>=0 && col.toString().indexOf("|@")>0){
				try{
					header = Ansi.ansi().render(col.toString()).reset().toString();
				}catch(Exception e){
					Logger.finest(getClass(), "Ansi.ansi().render(col.toString())"+e.getLocalizedMessage(),e);
					header = col.toString(); //just print        
				}
			}else{
				header = Ansi.ansi().a(Ansi.Attribute.INTENSITY_BOLD).render(col.toString()).reset().toString(); //normalize to bold
			}
			// Padding uses the raw header length, not the rendered string, so escape codes add no
			// width. For example, width 5 and header ID give 5-2+1=4 spaces, and number columns
			// put those spaces before the header.
			if(isNumber != null && isNumber.get(j))
				out.write( String.join("", Collections.nCopies((widths[j] - col.toString().length()) + 1, " ")) + header );
			else
				out.write(header + String.join("", Collections.nCopies((widths[j] - col.toString().length()) + 1, " ")));
			// The underline row has width+1 underscores plus a space per column, 6 underscores for
			// width 5, matching the padded header cell.
			headerLine += String.join("", Collections.nCopies(widths[j]+1, "_")) + " ";
			out.write( " ");
			j++;
		}
		out.write( "\n");
		out.write(headerLine);
		out.write( "\n");
	}
	
	@Override
	public void writeBoldUnderlineFormat(ScriptRunnerContext ctx, String col, int width) {
		// Left-justified to width inside the bold underline codes, then reset so the style does
		// not leak into the separator.
		ctx.write(Ansi.ansi().bold().a(Ansi.Attribute.UNDERLINE).format("%-" + width + "s", col).reset().toString());
		ctx.write(" ");
	}
	
	@Override
	public void printValue(OutputStreamWriter out, int width, String val, boolean isNumber) throws IOException {
		String align = isNumber?"":"-";
		ValueComparator match = null;
		String decoratedVal = val;
		if(comps != null && comps.size()>0){
			// Rules are tried in order and the first match wins; each branch breaks after
			// decorating.
			for(ValueComparator v : comps){	
				// A regex rule must match the whole value; then every find is wrapped in the
				// rule's colour, and the text between matches is copied unchanged.
				if(v.getType().equalsIgnoreCase("regex") && val.matches(v.getTest())){
					match = v;
					Pattern pattern = Pattern.compile(v.getTest());
					Matcher matcher = pattern.matcher(val);
					String s = null;
					int lastMatchPos = 0;
					while ( matcher.find() ) {
						int start = matcher.start();
						int end = matcher.end();
						s = ((s==null?"":s) + val.substring(lastMatchPos, start));
				        s = s + Ansi.ansi().render("@|" + match.getColor() + " " + val.substring(start, end) + "|@").toString();
				        lastMatchPos = end;
				    }
				    s = s + val.substring(lastMatchPos);
				    decoratedVal = s;
					break;
				}else if(v.getType().equalsIgnoreCase("exact") && val.equals(v.getTest())){
					match = v;
					decoratedVal = Ansi.ansi().render("@|" + match.getColor() + " " + (val!=null?val:" ") + "|@").toString();
					break;
				}else if(v.getType().equalsIgnoreCase("startWith") && val.startsWith(v.getTest())){
					match = v;
					// replaceFirst and replaceAll are given the test string quoted, so
					// startWith and contains rules match it literally.
					decoratedVal = val.replaceFirst(Pattern.quote(v.getTest()),  Matcher.quoteReplacement(Ansi.ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString()));
					break;
				}else if(v.getType().equalsIgnoreCase("endsWith") && val.endsWith(v.getTest())){
					match = v;
					// lastIndexOf locates the trailing occurrence, so earlier copies of the test
					// text stay uncoloured.
					decoratedVal = val.substring(0, val.lastIndexOf(v.getTest())) + Ansi.ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString();
					break;
				}else if(v.getType().equalsIgnoreCase("contains") && val.contains(v.getTest())){
					match = v;
	
					// Every literal occurrence is coloured; quoteReplacement keeps any $ or
					// backslash in the rendered text literal.
					decoratedVal = val.replaceAll(Pattern.quote(v.getTest()), Matcher.quoteReplacement(Ansi.ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString()));
					break;
				}
			}
		}
		// "@|" ... "|@" in the value marks an embedded color escape to render
			if(match==null && val!= null && val.toString().indexOf("@|")>=0 && val.toString().indexOf("|@")>0){
				try{
					decoratedVal = Ansi.ansi().render(val).toString();
				}catch(Exception e){
					Logger.finest(getClass(), "Ansi.ansi().render(val)"+e.getLocalizedMessage(),e);
					decoratedVal = val; //just print        
				}
			}
		String s = null;
		if(isNumber){
			// Padding counts val, not decoratedVal, so colour codes do not widen the cell. Width 6
			// and value 42 give 5 spaces, placed before the value for numbers and after it
			// otherwise.
			s = String.join("", Collections.nCopies((width - val.length()) + 1, " ")) + decoratedVal;
		}else s = decoratedVal + String.join("", Collections.nCopies((width - val.length()) + 1, " "));
		out.write(s);
	}
}
