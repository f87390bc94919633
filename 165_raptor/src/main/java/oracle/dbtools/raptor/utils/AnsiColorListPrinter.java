/*
 * Prints query results in colour, with ANSI escape codes built through Jansi. setScriptContext
 * must run first: it looks for a "-config=" option in the "sql.format.full" property and loads
 * that JSON file's "highlights" array as a list of ValueComparator rules. printValue then tests
 * each cell against these rules in order and colours the matching text. printHeaders writes bold
 * column titles with a row of underscores under them. In both methods, padding is counted from the
 * plain text so that escape codes do not disturb column alignment.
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

import org.fusesource.jansi.Ansi;

public class AnsiColorListPrinter extends ListPrinter {
    /**
     * Highlight rules from the config file; null or empty means cells are printed without rule
     * colouring.
     */
    private List<ValueComparator> comps = null;

    @Override
    public void setScriptContext(ScriptRunnerContext ctx) {
        // Cleared on every call, so rules from an earlier config do not survive a context without
        // one.
        comps = null;
        String[] formatterOptions = (String[]) ctx.getProperty("sql.format.full");
        // check if using a config file
        String conf = null;
        if(formatterOptions!= null){
            // The loop does not stop at the first match, so the last "-config=" option wins.
            for(String s: formatterOptions){
                if(s.startsWith("-config=")) {
                    // split at the first '=' only, the filename itself might contain '='
                    conf = s.substring(s.indexOf("=")+1);
                }
            }
        }
        if(conf!=null) {
            Path f = FileUtils.getFilePath(ctx, conf);
            if(f != null && f.toFile().exists()) {
                try {
                    byte[] jsonData = Files.readAllBytes(f);
                    Map<String,Object> m = JSON.std.mapFrom(jsonData);
                    // Only the "highlights" value is re-serialised and then bound to
                    // ValueComparator fields; an unknown property throws and is reported through
                    // the BADFILE message below.
                    String highlights = JSON.std.asString(m.get("highlights"));
                    JSON json = JSON.std.with(JSON.Feature.USE_FIELDS)
                            .with(JSON.Feature.FAIL_ON_UNKNOWN_BEAN_PROPERTY);
                    comps = json.listOfFrom(ValueComparator.class, highlights);
                    // Set only when at least one rule loaded; an empty array leaves it untouched.
                    if(comps!= null && comps.size()>0){
                        forcePrintValue(true);
                    }
                }catch (Exception e){
                    ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, e.getLocalizedMessage()));
                }
            } else {
                ctx.write(MessageFormat.format(Messages.getString("SQLFORMAT.ANSI.BADFILE"), conf, ""));
            }
        }
    }

    @Override
    public void printListofList(ScriptRunnerContext ctx, String title, List<List<?>> rows) {
        if (title != null) {
            ctx.write(Ansi.ansi().a(title).reset() + "\n");
        }
        // The title is written with a reset after it so that no colour leaks into the rows, which
        // the inherited two-argument overload prints.
        printListofList(ctx, rows);
    }
    public void printHeaders(OutputStreamWriter out,int[] widths,int i, List<?> headers, List<Boolean> isNumber) throws IOException {
        int j = 0;
        String headerLine = "";
        for (Object col : headers) {
            String header = null;
            // A header that already carries Jansi markup ("@|...|@") is rendered as written; any
            // other header is made bold.
            if (col.toString().indexOf("@|") >= 0 && col.toString().indexOf("|@") > 0) {
                header= Ansi.ansi().render(col.toString()).reset().toString();
            }else{
                header= Ansi.ansi().a(Ansi.Attribute.INTENSITY_BOLD).render(col.toString()).reset().toString();
            }

            // Headers are right-aligned. With a width of 5, the header "ID" gets 4 spaces before
            // it, filling 6 columns, and its underline is 6 underscores plus a space.
            out.write(String.join("", Collections.nCopies(widths[j] - col.toString().length() + 1, " "))+header);
            headerLine = headerLine + String.join("", Collections.nCopies(widths[j] + 1, "_"))+ " ";
            out.write(" ");
            ++j;
        }
        out.write("\n");
        out.write(headerLine);
        out.write("\n");
    }


    public void writeBoldUnderlineFormat(ScriptRunnerContext ctx, String col, int width) {
        // The "%-Ns" format left-justifies the text and pads it to the given width before the
        // reset.
        ctx.write(Ansi.ansi().bold().a(Ansi.Attribute.UNDERLINE).format("%-" + width + "s", col).reset().toString());
        ctx.write(" ");
    }

    public void printValue(OutputStreamWriter out, int width, String val, boolean isNumber) throws IOException {
        String align=isNumber?"":"-";
        ValueComparator match=null;
        String decoratedVal=val;
        // The first rule that matches wins, so the order of rules in the config file matters.
        if (comps != null && comps.size() > 0) {
            for(ValueComparator v:comps){
                // matches() requires the whole value to fit the regex, and then each find() hit is
                // coloured while the text between hits is kept as it is.
                if (v.getType().equalsIgnoreCase("regex") && val.matches(v.getTest())){
                    match=v;
                    Pattern pattern = Pattern.compile(v.getTest());
                    Matcher matcher = pattern.matcher(val);
                    int lastMatchPos=0;
                    String s=null;
                    while (matcher.find()) {
                        int start=matcher.start();
                        int end=matcher.end();
                        s=(s==null?"":s)+val.substring(lastMatchPos, start);
                        s=s+Ansi.ansi().render("@|"+match.getColor()+" "+val.substring(start, end)+"|@").toString();
                        lastMatchPos=end;
                    }
                    s=s+val.substring(lastMatchPos);
                    decoratedVal=s;
                    break;
                } else if (v.getType().equalsIgnoreCase("exact") && val.equals(v.getTest())){
                    match=v;
                    decoratedVal=Ansi.ansi().render("@|"+match.getColor()+" "+(val!=null?val:" ")+"|@").toString();
                    break;
                }else if (v.getType().equalsIgnoreCase("startWith") && val.startsWith(v.getTest())){
                    match=v;
                    // The test text is taken as a literal. A startWith rule colours the prefix
                    // that was just confirmed, and a contains rule colours every occurrence.
                    decoratedVal=Ansi.ansi().render("@|"+match.getColor()+" "+v.getTest()+"|@").toString()+
                            val.substring(v.getTest().length());
                    break;
                }else if (v.getType().equalsIgnoreCase("endsWith") && val.endsWith(v.getTest())){
                    match=v;
                    // Because the value ends with the test text, lastIndexOf returns the start of
                    // that suffix: for "abcbc" and "bc" it is 3, which keeps the prefix "abc".
                    decoratedVal=val.substring(0, val.lastIndexOf(v.getTest()))+
                            Ansi.ansi().render("@|"+match.getColor()+" "+v.getTest()+"|@").toString();
                    break;
                }else if (v.getType().equalsIgnoreCase("contains") && val.contains(v.getTest())){
                    match=v;
                    decoratedVal=val.replace(v.getTest(),
                            Ansi.ansi().render("@|"+match.getColor()+" "+v.getTest()+"|@").toString());
                    break;
                }
            }
        }
        // Values that hold their own Jansi markup are rendered only when no rule has coloured
        // them.
        if(match == null && val!= null && val.toString().indexOf("@|") >= 0 && val.toString().indexOf("|@") > 0){
            decoratedVal=Ansi.ansi().render(val).toString();
        }
        String s=null;
        // Numbers are right-aligned and text is left-aligned. With a width of 6 and the value
        // "42", 5 spaces of padding are added, counted from the undecorated value.
        if(isNumber){
            s = String.join("", Collections.nCopies(width - val.length() + 1, " "))+decoratedVal;
        }else{
            s = decoratedVal+String.join("", Collections.nCopies(width - val.length() + 1, " "));
        }
        out.write(s);
    }
}
