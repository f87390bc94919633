/*
 * Prints result lists with ANSI styling through Jansi, building on ListPrinter. setScriptContext
 * loads optional highlight rules from the JSON file named by a "-config=" formatter option, and
 * printValue then colors each cell by the first rule that matches and pads it by its visible
 * length. Headers are made bold or keep their own Jansi markup, and get an underscore rule
 * beneath. Rules live in the comps field, so setScriptContext must run before printing for
 * highlighting to apply.
 */
package oracle.dbtools.raptor.utils;

import static org.fusesource.jansi.Ansi.ansi;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;

import org.fusesource.jansi.Ansi;
import org.fusesource.jansi.Ansi.Attribute;

public  class AnsiColorListPrinter extends ListPrinter {
    /**
     * Highlight rules in file order; null or empty means no highlighting.
     */
    private List<ValueComparator> comps;
    
	public void setScriptContext(ScriptRunnerContext ctx) {
		comps = null;
        // color picking logic
        String[] formatterOptions = (String[])ctx.getProperty("sql.format.full");
        String conf = null;
        // A later "-config=" option overrides an earlier one, and the text after the first "=" is
        // taken as the path.
        for (String s: formatterOptions) {  
            if (s.startsWith("-config=")) {
                conf = s.substring(s.indexOf("=")+1);
            }
        }
        if (conf != null) {
            // check for valid file    
            Path f = FileUtils.getFilePath(ctx, conf);
            if (f != null && f.toFile().exists()) {
                try {
                	byte[] jsonData = Files.readAllBytes(f);
                	ObjectMapper objectMapper = new ObjectMapper();
                	// ValueComparator has no setters, so its fields are filled directly.
                	objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
                	TypeFactory typeFactory = objectMapper.getTypeFactory();

                	ObjectMapper mapper = new ObjectMapper();
					// Only the "highlights" array is kept, turned back into text so it can be read
					// as a typed list; a file without that key fails on toString and is reported
					// by the catch below.
					String highlights = mapper.readTree(jsonData).get("highlights").toString();

					// Unknown keys in a rule object are ignored instead of failing the load.
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					comps = objectMapper.readValue(highlights, typeFactory.constructCollectionType(List.class, ValueComparator.class));
                    if (comps != null && comps.size() > 0) {
                    	// print values
                    	this.forcePrintValue(true);
                    }
                } catch (Exception e) {
                    ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, e.getLocalizedMessage()));
                }
            } else {
                ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, ""));
            }
            
        }
	}

	@Override
	public void printListofList(ScriptRunnerContext ctx, String title, List<List<? extends Object>> rows) {
		if (title != null){
			ctx.write(Ansi.ansi().a(title).reset() + "\n");
		}
		printListofList(ctx, rows);
	}


    public void printHeaders(OutputStreamWriter out,int[] widths,int i, List<? extends Object> headers,List<Boolean> isNumber) throws IOException {
        int j=0;
        String headerLine = "";
        
        for (Object col: headers) {
            String header = null;
            // Header text that already holds Jansi "@|style text|@" markup is rendered as written,
            // and everything else is made bold.
            if (col.toString().indexOf("@|") >= 0 && col.toString().indexOf("|@") > 0) {
                header = Ansi.ansi().render(col.toString()).reset().toString();
            } else {
                header = Ansi.ansi().a(Ansi.Attribute.INTENSITY_BOLD).render(col.toString()).reset().toString();
            }
            // Padding uses the raw header length before escape codes are added, right-aligning it
            // in width+1 columns: width 5 and "NAME" give two spaces, then the styled name.
            out.write(String.join("", Collections.nCopies(widths[j]-col.toString().length()+1, " ") )
                + header);
            // The rule under each column is width+1 underscores plus a separator space, matching
            // the header cell.
            headerLine += String.join("", Collections.nCopies(widths[j]+1, "_") ) + " ";

            out.write(" ");
            j++;
        }
        out.write("\n");
        out.write(headerLine);
        out.write("\n");
    }
    

    public void writeBoldUnderlineFormat(ScriptRunnerContext ctx,String col,int width) {
        // "%-Ns" left-justifies the text in width columns before the styling is reset.
        ctx.write(ansi().bold().a(Attribute.UNDERLINE).format("%-" + width + "s", col).reset().toString());
        ctx.write(" ");
    }

    public void printValue(OutputStreamWriter out,int width, String val, boolean isNumber) throws IOException {
    	final String align = isNumber ? "" : "-";
        ValueComparator match = null;
        String decoratedVal = val;

        if (comps != null && comps.size() > 0) {
            // get a color for the name column/value of the row
        	for (ValueComparator v: comps) {
                // The whole value must match the regex, then each find() hit is wrapped in color
                // while the text between hits is copied unchanged; with test "230111:*" and value
                // "230111:" the whole value is one hit and is colored.
                if (v.getType().equalsIgnoreCase("regex") && val.matches(v.getTest())) {
                    match = v;
                    Pattern pattern = Pattern.compile(v.getTest());
                    Matcher matcher = pattern.matcher(val);
                    String s = null;
                    int lastMatchPos = 0;
                    while (matcher.find()) {
                        int start = matcher.start(); // start (inclusive)
                        int end = matcher.end(); // end (exclusive)
                        // get sub string BEFORE matched pattern
                        s = (s == null ? "" : s) +  val.substring(lastMatchPos, start);
                        // get matched sub string
                        s += ansi().render("@|" + match.getColor() + " " + val.substring(start, end) + "|@").toString();
                        lastMatchPos = end;
                    }
                    s += val.substring(lastMatchPos);
                    decoratedVal = s;
                    break;
                } else if (v.getType().equalsIgnoreCase("exact") && val.equals(v.getTest())) {
                    match = v;
                    decoratedVal = ansi().render("@|" + match.getColor() + " " + (val!=null?val :" ") + "|@").toString();
                    break;
                } else if (v.getType().equalsIgnoreCase("startWith") && val.startsWith(v.getTest())) {
                    match = v;
                    // Quoting keeps the test and the markup literal, and since the value starts
                    // with the test, the first occurrence replaced is the prefix.
                    decoratedVal = val.replaceFirst(Pattern.quote(v.getTest()), Matcher.quoteReplacement(ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString()));
                    break;
                } else if (v.getType().equalsIgnoreCase("endsWith") && val.endsWith(v.getTest())) {
                    match = v;
                    // lastIndexOf finds the trailing occurrence, so only the suffix is colored.
                    decoratedVal = val.substring(0,val.lastIndexOf(v.getTest())) + ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString();
                    break;
                } else if (v.getType().equalsIgnoreCase("contains") && val.contains(v.getTest())) {
                    match = v;
                    // Every occurrence of the test is colored, not just the first.
                    decoratedVal = val.replace(v.getTest(), ansi().render("@|" + match.getColor() + " " + v.getTest() + "|@").toString());
                    break;
                }

            }
        }
        
        // Values that carry their own Jansi markup are rendered only when no rule matched.
        if (match == null && val != null && val.toString().indexOf("@|") >= 0 && val.toString().indexOf("|@") > 0) {
            decoratedVal = Ansi.ansi().render(val).toString();
        
        }
        
        
    	String s = null;
    	if (isNumber) {
            // Padding is counted from the undecorated value because escape codes take no columns:
            // width 6 and "42" give five spaces. Numbers go right-aligned and other text
            // left-aligned, each with one extra space.
            s =  String.join("", Collections.nCopies(width-val.length()+1, " ")) + decoratedVal;
    	} else {
            s =  decoratedVal + String.join("", Collections.nCopies(width-val.length()+1, " "));
    	}
        out.write(s); 
    }

}
