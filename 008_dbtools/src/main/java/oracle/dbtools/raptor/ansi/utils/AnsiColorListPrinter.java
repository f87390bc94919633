/*
 * Prints a query result as a text table and colors data cells that match highlight rules loaded
 * from a JSON config file. setScriptContext takes the "-config=" entry of the "sql.format.full"
 * option, binds the file's "highlights" array to ValueComparator rules and precompiles them. print
 * formats every cell through NLSUtils, runs only data cells through the rules, lays the table out
 * with MultiLineTableFormatter, then writes optional bold headers and the cells. setScriptContext
 * must run before print so the rules, the heading setting and the newline setting can take effect.
 */
package oracle.dbtools.raptor.ansi.utils;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.utils.ListPrinter;
import oracle.dbtools.raptor.utils.MultiLineTableFormatter;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.Logger;

import org.jline.jansi.Ansi;

public class AnsiColorListPrinter extends ListPrinter {
	/**
	 * Rules in file order; null or empty means cells are printed unchanged.
	 */
	private List<ValueComparator> comps;
	/**
	 * Kept so print can read the "heading" and "ILISTPRINTER_MUTE_NEWLINE" properties.
	 */
	private ScriptRunnerContext _ctx;

	@Override
	public void setScriptContext(ScriptRunnerContext ctx) {
		super.setScriptContext(ctx);
		_ctx = ctx;
		// Cleared first so a context without a config does not reuse earlier rules.
		comps=null;
		String[] formatterOptions = (String[]) ctx.getProperty("sql.format.full");
		String conf=null;
		if (formatterOptions!=null) {
			for (String s : formatterOptions) {
				// The first "-config=" entry is used, with the text after its first '=';
				// "-config=hl.json" gives "hl.json".
				if (s.startsWith("-config=")) {
					conf=s.substring(s.indexOf("=")+1);
					break;
				}
			}
		}
		if (conf!=null) {
			Path f = FileUtils.getFilePath(ctx, conf);
			if (f!=null && f.toFile().exists()) {
					try {
						byte[] jsonData = Files.readAllBytes(f);
						Map<String, Object> m = JSON.std.mapFrom(jsonData);
						// Only the "highlights" member is written back to JSON so it can be bound
						// as a list; an unknown key in any rule fails the load.
						String highlights = JSON.std.asString(m.get("highlights"));
						JSON json = JSON.std
				                .with(JSON.Feature.USE_FIELDS)
				                .with(JSON.Feature.FAIL_ON_UNKNOWN_BEAN_PROPERTY);
						comps = json.listOfFrom(ValueComparator.class, highlights);
						
						if (comps!=null && comps.size()>0) {
							for (ValueComparator comp : comps) {
								// Compiling now means a bad regex fails the load and is reported,
								// instead of failing while rows print.
								comp.preProcess();
							}
							forcePrintValue(true);
						}
					} catch (Exception e) {
						// Any read, parse or pattern error is reported with the file name, and no
						// rules are kept.
						comps=null;
						ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, e.getLocalizedMessage()));
					}
			} else {
				ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, ""));
			}
		}
			
	} 
	
	
	  public void print(OutputStream outStream, Connection conn, List<List<?>> rows, int pageSize,
			   String nullDisplay, List<Boolean> isNumber) throws IOException {

		// A header and at least one data row are needed; null or header-only input prints nothing.
		if(rows==null || rows.size()<=1) {
			return;
		}

	    
	    // The writer is flushed but never closed, so the caller's stream stays open.
	    OutputStreamWriter out = new OutputStreamWriter(outStream);

	    // Format Values
	    List<List<String>> tableStringRepresentation = new ArrayList<>(rows.size());
	    List<?> headerRow = rows.get(0);
	    // The header row skips highlighting, so rules apply only to values.
	    tableStringRepresentation.add(formatRow(headerRow, conn, nullDisplay, false));
	    for(int i = 1; i < rows.size(); i++) {
	       tableStringRepresentation.add(formatRow(rows.get(i), conn, nullDisplay, true));
	    }
	    
	    // Without type information every column is treated as text, sized to the header row.
	    List<Boolean> safeIsNumber = isNumber != null 
	       ? isNumber 
	       : Collections.nCopies(rows.get(0).size(), false);
	    
	    // Format the table using the formatter
	    MultiLineTableFormatter.FormatedTable formatedTable = MultiLineTableFormatter.format(tableStringRepresentation, safeIsNumber);

	    // A page size of 0 or Integer.MIN_VALUE hides headers, and so does the "heading" property
	    // set to OFF.
	    boolean  shouldPrintHeaders  =  pageSize  !=  0  &&  pageSize  !=  Integer.MIN_VALUE;
		if(_ctx!=null) {
			String heading = (String) _ctx.getProperty("heading");
			if (heading!=null && heading.equalsIgnoreCase("OFF")) {
				shouldPrintHeaders  = false;
			}
		}
	    if(shouldPrintHeaders) {
	      printHeaders(out, formatedTable.getColumnWidths(), 0, tableStringRepresentation.get(0), safeIsNumber);
	    }

	    // Print rows
	    formatedTable.getRows().stream().skip(1).flatMap(e -> e.stream()).forEach(e -> printValue(out,0, e, false));
		Object mute = null;
		if (_ctx!=null)
			mute = _ctx.getProperty("ILISTPRINTER_MUTE_NEWLINE");
		// A trailing newline is written unless the context sets the mute property to Boolean.TRUE.
		if (mute == null || !mute.equals(Boolean.TRUE))  {
			out.write("\n");
		}

	    out.flush();
	  }

	  @Override
	  public void printListofList(ScriptRunnerContext ctx, String title, List<List<?>> rows) {
		  // The title is followed by a reset code so that any styling in it ends before the rows,
		  // which go through the inherited two-argument overload.
		  if (title!=null)
		  ctx.write(Ansi.ansi().a(title).reset()+"\n");
		  printListofList(ctx, rows);
	  }

	  public void printHeaders(OutputStreamWriter out, int[] widths, int i, List<?> headers,
	                                  List<Boolean> isNumber) throws IOException {
	    StringBuilder headerTitles = new StringBuilder(256);
	    StringBuilder headerLine = new StringBuilder(256);
	    // The underline row starts on its own line; each column gets width underscores plus one
	    // space.
	    headerLine.append('\n');
	    int j = 0;
	    for(Object col : headers) {
			String header = Ansi.ansi().a(Ansi.Attribute.INTENSITY_BOLD).a(col.toString()).reset().toString();
		    // Visible width leaves out the bold escape codes, which take no screen space; width 10
		    // with "NAME" gives 6 spaces.
		    int finalColumnWidth = Math.max(0, widths[j]-MultiLineTableFormatter.getVisibleWidth(header));
		    // When the header already fills or overflows the column, no padding is added.
		    String padding = " ".repeat(finalColumnWidth);
			// Numeric columns are right-aligned by putting the padding first.
			String paddedHeader = isNumber.get(j) ? padding + header : header + padding;
			headerTitles.append(paddedHeader + " ");
			headerLine.append("_".repeat(widths[j]));
			headerLine.append(' ');
			j++;
	    }

	    headerLine.append('\n');

	    out.write(headerTitles.toString());
	    out.write(headerLine.toString());
	  }

	  public void writeBoldUnderlineFormat(ScriptRunnerContext ctx, String col, int width) {
			// The text is left-justified to the width inside bold underline, and the separate
			// space keeps that style off the gap.
			ctx.write(Ansi.ansi().bold().a(Ansi.Attribute.UNDERLINE).format("%-"+width+"s",col).reset().toString());
			ctx.write(" ");
		}

		private String higlightValue(String val) {
			if (comps==null || comps.isEmpty()) {
				return val;
			}
			// Each rule is tested against the original value, so results are not chained.
			String decoratedVal = val;
			for (ValueComparator vcomp : comps) {
				switch (vcomp.getType()) {
				case "REGEX":
					decoratedVal = highlightRegex(val, vcomp);
					break;
				case "EXACT":
					decoratedVal = highlightExact(val, vcomp);
					break;
				case "STARTWITH":
					decoratedVal = highlightStartWith(val, vcomp);
					break;
				case "ENDSWITH":
					decoratedVal = highlightEndsWith(val, vcomp);
					break;
				case "CONTAINS":
					decoratedVal = highlightContains(val, vcomp);
					break;
				// An unrecognized type renders any "@|...|@" markup already in the value; if
				// rendering fails, the value is logged and left as it was.
				default:
					//check if val has @|xxx|@  ... for bold underline etc
					if (contaisMarkupSyntax(val)) {
						try {
							decoratedVal = Ansi.ansi().render(val).toString();
						} catch (Exception e) {
							Logger.finest(this.getClass(), "Ansi.ansi().render(val)" +e.getLocalizedMessage(),e);
						}
					}
					break;
				}
				//if one rule matched .. ignore the rest ..
				if (decoratedVal.length()!=val.length()) break;
			} 

			return decoratedVal;
		}

		private List<String> formatRow(List<?> row, Connection conn, String nullDisplay, boolean applyHighlight) {
			return row.stream().map(o -> {
				return NLSUtils.format(conn, o);
			}).map(formattedValue -> {
				// A null becomes nullDisplay before highlighting, so rules can match that text.
				String value = formattedValue == null ? nullDisplay : formattedValue;
				return applyHighlight ? higlightValue(value) : value;
			}).collect(Collectors.toList());
		}
		public void printValue(OutputStreamWriter out, int width, String val, boolean isNumber) {
			try {
				out.write(val);
			} catch (Exception e) {
				Logger.finest(this.getClass(), "out.write(val) " + e.getLocalizedMessage(),e);
			}
		}

		private String highlightRegex(String candidate, ValueComparator valueComparator) {
					Optional<Pattern> pattern = valueComparator.getPattern();
					if (pattern.isEmpty()) {
						return candidate;
					}
				    Matcher matcher = pattern.get().matcher(candidate);
				    String colorPre = "@|" + valueComparator.getColor() + " ";
				    String colorPost = "|@";
					// Each non-empty match is wrapped as "@|color text|@" and rendered; with color
					// "red" and match "ERR", that is "@|red ERR|@". quoteReplacement keeps any '$'
					// or '\' in the escape output literal.
					String highlightedValue = matcher.replaceAll((MatchResult match) -> {
							String matchedText = match.group();
							// Empty matches, as from a pattern such as "x*", are left unchanged.
							if(matchedText.isEmpty()) {
									return matchedText;
							}
							int markupLength = colorPre.length() + matchedText.length() + (colorPost.length());
							StringBuilder markupBuilder = new StringBuilder(markupLength);
							markupBuilder.append(colorPre);		
							markupBuilder.append(matchedText);
							markupBuilder.append(colorPost);
							String renderedMatch = Ansi.ansi().render(markupBuilder.toString()).toString();
							return Matcher.quoteReplacement(renderedMatch); 
						});
			return highlightedValue;
		}

		private String highlightExact(String candidate, ValueComparator valueComparator) {
				if(!candidate.equals(valueComparator.getTest())) {
					return candidate;
				}
				String highlightedValue = "@|" + valueComparator.getColor() + " " + candidate + "|@";
				return Ansi.ansi().render(highlightedValue).toString();
		}

		private String highlightStartWith(String candidate, ValueComparator valueComparator) {
				if(!candidate.startsWith(valueComparator.getTest())) {
					return candidate;
				}
				String highlightedMatch = Ansi.ansi().render("@|" + valueComparator.getColor() + " " + valueComparator.getTest() + "|@").toString();
				// Because startsWith passed, the first quoted occurrence is the prefix itself.
				String ansiRepresentation = candidate.replaceFirst(Pattern.quote(valueComparator.getTest()), Matcher.quoteReplacement(highlightedMatch));
				return ansiRepresentation;
		}

		private String highlightEndsWith(String candidate, ValueComparator valueComparator) {
			if(!candidate.endsWith(valueComparator.getTest())) {
				return candidate;
			}
			String highlightedMatch = Ansi.ansi().render("@|" + valueComparator.getColor() + " " + valueComparator.getTest() + "|@").toString();
			// endsWith guarantees that the last occurrence is the suffix; "report.log" with ".log"
			// becomes "report" plus the colored ".log".
			String highlightedValue = candidate.substring(0, candidate.lastIndexOf(valueComparator.getTest())) + highlightedMatch;
			return highlightedValue;
		}
		
		private String highlightContains(String candidate, ValueComparator valueComparator) {
				if(!candidate.contains(valueComparator.getTest())) {
					return candidate;
				}
				String highlightedMatch = Ansi.ansi().render("@|" + valueComparator.getColor() + " " + valueComparator.getTest() + "|@").toString();
				// Every occurrence of the test text is colored.
				return candidate.replace(valueComparator.getTest(), highlightedMatch);
		}

		private boolean contaisMarkupSyntax(String val) {
			// Requires "@|" somewhere and "|@" at any index past 0.
			return ((val.toString().indexOf("@|")>=0) && (val.toString().indexOf("|@")>0));
		}		
	}
