/*
 * Scans one file against the rule sets for its type and rewrites it when the scan runs in place or
 * to an output location. process drives the work. A file under 1 MiB is read whole, narrowed by
 * workOutPossibleMatches to the regexes that match it, and each of those is applied in turn to the
 * whole text. A larger file is streamed line by line against each enabled rule set. searchFile
 * records matches as StringsFound, and checkAndMakeChanges turns them into artifact events and
 * calls doReplacement. The new text goes to a temporary file, which is copied over the original
 * after backup. Listeners get a START file event, all findings, then a FINISH event.
 */
package oracle.dbtools.raptor.migration.applications.scanner;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import oracle.dbtools.migration.parser.ParserFactoryProvider;
import oracle.dbtools.migration.translation.api.TranslationAPI;
import oracle.dbtools.migration.translation.api.exceptions.TranslationException;
import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;
import oracle.dbtools.raptor.migration.applications.recognisers.FileTypeRecognizerRegistry;
import oracle.dbtools.raptor.migration.applications.rules.parser.Regex;
import oracle.dbtools.raptor.migration.applications.rules.parser.RuleSet;
import oracle.dbtools.raptor.migration.applications.utils.Utils;

public class FilePattern
{
/**
 * Artifact events from every searchFile call on this file; they go to listeners in one batch near
 * the end of process.
 */
private ArrayList<FileProcessorArtifactEvent> results = new ArrayList();
private File currentFile;
private ArrayList<RuleSet> filePatterns;
/**
 * Absolute paths copied to ".backup" by backup; null until the first backup, which is how
 * FileProcessor tells that nothing was backed up.
 */
private ArrayList<String> backedup;
private ArrayList<FileProcessorListener> m_listeners;
private ScannerDetails m_options;
/**
 * Set as soon as a finding goes through doReplacement, even when the replacement returned the same
 * text; it picks "modified" over "scanned" in the FINISH event.
 */
private boolean changesMade = false;
/**
 * Line count from countLines, reported in the FINISH event.
 */
private int lines = 0;
private BufferedReader bReader;

public FilePattern(File aFile, ArrayList<RuleSet> aFilePatterns, ArrayList<FileProcessorListener> listeners, ScannerDetails options)
{
    this.currentFile = aFile;
    this.filePatterns = aFilePatterns;
    this.m_listeners = listeners;
    this.m_options = options;
}

public ArrayList<String> getBackedUpFiles()
{
    return this.backedup;
}

/**
 * Passes e to each listener in list order; the list is the one FileProcessor hands in and must not
 * be null.
 */
public void notifyListeners(FileProcessorEvent e)
{
    for (int i = 0; i < this.m_listeners.size(); i++)
    {
        this.m_listeners.get(i).raiseEvent(e);
    }
}

public void notifyListeners(ArrayList<FileProcessorArtifactEvent> evs)
{
    for (int i = 0; i < this.m_listeners.size(); i++)
    {
        this.m_listeners.get(i).raiseEvent(evs);
    }
}

/**
 * The START event goes out before anything is read and the findings and FINISH event after
 * everything, so listeners see the file bracketed even when reading fails.
 */
public void process()
{
    // True whenever results are written back, in place or into the output copy; it gates the
    // backup and the "modified" state.
    boolean checkOutput = (this.m_options.isInPlace()) || (this.m_options.isOutputSpecified());
    BufferedWriter writer = null;
    
    File outputFile = null;
    FileReader source = null;
    int lineCount = 0;
    String fileType = FileTypeRecognizerRegistry.getType(this.currentFile);
    // read and written back in the file's own encoding (the platform's turned a Latin-1 file's accents into U+FFFD, in the copy too)
    java.nio.charset.Charset charset = Utils.getCharset(this.currentFile);
    
    notifyListeners(new FileProcessorFileEvent(this.currentFile.getName(), FileProcessorEvent.FILE, "open", Utils.getURI(this.currentFile, this.m_options), fileType, "START", 0));
    if (this.filePatterns != null)
    {
        Reader streamReader = null;
        try
        {
            String vbsOutputStr = null;
            boolean isVBS = false;
            String lineEnd = "\n";
            
            ArrayList<Regex> possibleMatches = new ArrayList();
            // Counted in a separate pass over the file, only for the FINISH event.
            this.lines = countLines(this.currentFile);
            // 1048576 bytes is 1 MiB: below it the whole text is scanned at once, and at or above
            // it the file is streamed line by line, with isVBS set.
            if (this.currentFile.length() < 1048576L)
            {
                source = new FileReader(this.currentFile, charset);
                // Sized at twice the file's byte length; on an empty file read returns -1, which
                // Math.max turns into an empty string.
                char[] vbsOutput = new char[(int)(this.currentFile.length() * 2L)];
                // the text read, without the buffer's unfilled tail (cut at the last newline when written, which lost a last line without one)
                vbsOutputStr = new String(vbsOutput, 0, Math.max(source.read(vbsOutput), 0));
                source.close(); // read once (left open, a scan of more files than the process may open skipped the rest unseen)
                // Leaves possibleMatches empty when no enabled set's required expression and own
                // expressions find anything; such a file is neither searched further nor
                // rewritten.
                workOutPossibleMatches(fileType, vbsOutputStr, possibleMatches);
            }
            else
            {
                isVBS = true;
                // readLine drops line terminators, so this line end found in the file is appended
                // to every line written.
                lineEnd = Utils.getLineEnd(this.currentFile, charset);
            }
            streamReader = null;
            if (vbsOutputStr == null)
            {
                streamReader = new FileReader(this.currentFile, charset);
            }
            else
            {
                // The trimmed copy only feeds the reader; the whole-text branch below searches
                // vbsOutputStr itself, so match offsets are of the untrimmed text.
                streamReader = new StringReader(vbsOutputStr.trim());
            }
            // only where the file is rewritten below (a file nothing matched left its writer open, and a scan of many stopped)
            if (((this.m_options.isOutputSpecified()) || (this.m_options.isInPlace())) && ((isVBS) || (possibleMatches.size() > 0)))
            {
                // Created in the default temporary directory and deleted in the finally block
                // whatever the outcome.
                outputFile = File.createTempFile("application" + new Random().nextInt(), ".tmp");
                
                FileWriter outputWriter = new FileWriter(outputFile, charset);
                writer = new BufferedWriter(outputWriter);
            }
            if ((isVBS) || (possibleMatches.size() > 0))
            {
                this.bReader = new BufferedReader(streamReader);
                
                String line = null;
                String newLine = null;
                boolean streamChanges = false;
                if (possibleMatches.size() > 0)
                {
                    String theString = vbsOutputStr;
                    // Each regex runs on the text the previous one left, so later regexes see
                    // earlier replacements: rules "a" to "b" then "b" to "c" turn "a" into "c".
                    for (Regex regex : possibleMatches)
                    {
                        newLine = searchFile(this.m_options, regex, theString);
                        theString = newLine;
                    }
                    // The text as the regexes left it, against the text read.
                    if (!newLine.equals(vbsOutputStr)) {
                        streamChanges = true;
                    }
                    if (writer != null)
                    {
                        // newLine is set here, as the loop above ran at least once; the whole text
                        // is written as one string and keeps its own line ends.
                        writer.write(newLine == null ? line : newLine);
                    }
                }
                else
                {
                    // Unlike the whole-text path, no required expression is checked; the
                    // expressions of every enabled set for this type or "any" are searched on each
                    // line.
                    while ((line = this.bReader.readLine()) != null)
                    {
                        lineCount++;
                        
                        String theString = line;
                        // the rule sets of the file's type and those for any source, as workOutPossibleMatches takes them
                        // (the "any" sets were left out, so a large file found nothing with them), the enabled ones (a set turned off was applied)
                        for (RuleSet ruleSet : this.filePatterns) {
                            if (ruleSet.isEnabled() && (ruleSet.getSource() != null) && (ruleSet.getSource().toLowerCase().equals(fileType) || ruleSet.getSource().equalsIgnoreCase("ANY")))
                            {
                                for (Regex regex : ruleSet.getExpressions())
                                {
                                    // the line counted from zero, as the whole-file scan counts it (it said the next line)
                                    newLine = searchFile(this.m_options, regex, theString, lineCount - 1);
                                    if (!newLine.equals(theString))
                                    {
                                        theString = newLine;
                                        streamChanges = true;
                                        // The first expression that changes the line ends that
                                        // rule set's loop, and the next set goes on from the
                                        // changed line; in scan-only runs the line never changes,
                                        // so each expression of each set is searched and recorded.
                                        break;
                                    }
                                }
                            }
                        }
                        // the line once, as the rule sets left it (it was written once a rule set, so the copy held each line again and again),
                        // with the file's own line end (a CRLF file's lines all came back with LF)
                        if (writer != null) {
                            writer.write(theString + lineEnd);
                        }
                    }
                }
                if (writer != null)
                {
                    // Flushed and closed before the copy below, so the temporary file holds
                    // everything written.
                    writer.flush();
                    writer.close();
                }
                streamReader.close();
                if (writer != null)
                {
                    if ((streamChanges) && (checkOutput)) {
                        // Runs before the copy, so the ".backup" file holds the original text.
                        backup();
                    }
                    if (streamChanges) { // a large file no rule changed stays as it was (its lines read back with LF ends, CRLF lost, and no backup)
                        Utils.copyFile(outputFile, this.currentFile);
                    }
                }
            }
        }
        catch (IOException e)
        {
            // A read or write failure is only logged at fine level; the findings recorded before
            // it are still sent below.
            Logger.getLogger(getClass().getName()).fine("Cannot open or read application file");
        }
        finally
        {
            if (writer != null) {
                try { writer.close(); } catch (IOException e) { }
            }
            if (streamReader != null) {
                try { streamReader.close(); } catch (IOException e) { }
            }
            if (outputFile != null) {
                // The temporary file is removed on every path, once it has been copied or dropped.
                outputFile.delete();
            }
        }
    }
    // All findings of this file at once, including the SCANNED ones of scan-only runs.
    notifyListeners(getResults());
    // changesMade is set once checkAndMakeChanges has replaced any finding.
    notifyListeners(new FileProcessorFileEvent(this.currentFile.getName(), FileProcessorEvent.FILE, (checkOutput) && (this.changesMade) ? "modified" : "scanned", 
        Utils.getURI(this.currentFile, this.m_options), fileType, "FINISH", this.lines));
}

/**
 * For each enabled rule set whose lower-cased source equals fileType or "any", the set's required
 * expression must first find a match somewhere in the text. Then each non-blank expression that
 * finds at least one match is appended to possibleMatches, in rule-set order and then expression
 * order.
 */
private void workOutPossibleMatches(String fileType, String theString, ArrayList<Regex> possibleMatches)
{
    for (RuleSet ruleSet : this.filePatterns) {
        if ((ruleSet.getSource() != null) && ((ruleSet.getSource().toLowerCase().equals(fileType)) || (ruleSet.getSource().toLowerCase().equals("ANY".toLowerCase()))))
        {
            if (ruleSet.isEnabled())
            {
                Regex requiredExpression = ruleSet.getRequiredExpression();
                Pattern p = requiredExpression.getPattern();
                Matcher m = p.matcher(theString);
                if (m.find())
                {
                    Logger.getLogger(getClass().getName()).fine("\t Passed reqs:" + ruleSet.getName() + ":" + requiredExpression.getExpression());
                    for (Regex regex : ruleSet.getExpressions()) {
                        if (!regex.getExpression().trim().equals(""))
                        {
                            Matcher mtch = regex.getPattern().matcher(theString);
                            if (mtch.find()) {
                                possibleMatches.add(regex);
                            }
                            mtch.reset();
                        }
                    }
                }
            }
        }
    }
}

/**
 * Counts readLine results, so a last line without a terminator still counts: "a\nb" and "a\nb\n"
 * both give 2. Failures are logged at fine level, and the count so far is returned, which is 0
 * when the file cannot be opened.
 */
private int countLines(File f)
{
    int count = 0;
    FileReader fReader;
    try
    {
        fReader = new FileReader(f, Utils.getCharset(f)); // in the file's own encoding (a UTF-16 file's CRLF lines were counted twice)
        BufferedReader bReader = new BufferedReader(fReader);
        while (bReader.readLine() != null) {
            count++;
        }
        bReader.close();
        fReader.close();
    }
    catch (FileNotFoundException e)
    {
        Logger.getLogger(getClass().getName()).fine("File cannot be found.");
    }
    catch (IOException e)
    {
        Logger.getLogger(getClass().getName()).fine("File cannot be opened.");
    }
    return count;
}

public ArrayList<FileProcessorArtifactEvent> getResults() {
    return this.results;
}

/**
 * Whole-text form: the line numbers come only from newline counts, starting at 0.
 */
private String searchFile(ScannerDetails options, Regex regex, String theString)
{
    return searchFile(options, regex, theString, 0);
}

/**
 * Collects every match first and only then changes anything, so all offsets in findings are of the
 * unchanged text and checkAndMakeChanges shifts them. Returns the text, replaced or not; a null
 * regex or expression returns it as passed.
 */
private String searchFile(ScannerDetails options, Regex regex, String theString, int lineNum)
{
    if ((regex != null) && (regex.getExpression() != null))
    {   
        Pattern p = regex.getPattern();
        String scannedLine = null;
        Matcher m = p.matcher(theString);
        
        boolean makeChanges = (options.isInPlace()) || (options.isOutputSpecified());
        
        int LineNumber = lineNum;
        try
        {
            ArrayList<StringsFound> findings = new ArrayList();
            // The loop stops at the first zero-length match, so matches after it are not recorded.
            while ((m.find()) && (!m.group().equals("")))
            {
                scannedLine = m.group();
                
                int start = m.start();
                int end = m.end();
                
                // Zero-based. A single line has no newline, so the lineNum passed in is kept; in
                // the whole text, a match on the first line keeps 0.
                int line = getLineNumber(theString, start);
                if (line != 0)
                {
                    LineNumber = line;
                }
                String paramString = "";
                // When the regex takes parameters and only whitespace lies between the match and
                // "(", the argument list is attached to the finding. For example, "foo" followed
                // by " (a, b)" gives "(a,b)". It is used for the event's text only, since
                // replacement offsets still end at the match.
                if (regex.hasParams() && theString.substring(end).trim().startsWith("(")) {
                    paramString = getParameterString(theString.substring(end));
                }
                findings.add(new StringsFound(scannedLine, start, end, LineNumber, paramString));
                                     
            }
            theString = checkAndMakeChanges(regex, theString, makeChanges, findings);
        }
        catch (IllegalStateException ise) {}
        if (m != null) {
            m.reset();
        }
    }
    return theString;
}

/**
 * Counts the "\n" characters before startIndex: "a\nb\nfoo" with startIndex 4 gives 2.
 */
private int getLineNumber(String theString, int startIndex)
{
    int lineCount = 0;
    if (theString.substring(0, startIndex).contains("\n"))
    {
        String line = theString.substring(0, startIndex);
        Pattern pat = Pattern.compile("\n");
        
        Matcher m = pat.matcher(line);
        while (m.find()) {
            lineCount++;
        }
    }
    return lineCount;
}

/**
 * Walks the findings in text order. Each is replaced when makeChanges holds and the regex has a
 * valid replacement; otherwise it is recorded as SCANNED with no new text. A replacement can
 * change the length, so shift carries the net change to later offsets. With "foo" replaced by
 * "barbaz" on "x foo y foo", the first finding at 2 to 5 adds 3, moving the second from 8 to 11 up
 * to 11 to 14. Events keep the unshifted offsets.
 */
private String checkAndMakeChanges(Regex regex, String theString, boolean makeChanges, ArrayList<StringsFound> findings)
{
    int shift = 0; // length change of the replacements made so far, as the offsets are of the text searched
    for (StringsFound finding : findings)
    {
        FileProcessorArtifactEvent ev = null;
        
        if ((makeChanges) && (makeWhatChanges(regex)))
        {
            String newLine = doReplacement(theString, regex, new StringsFound(finding.getStringFound(), finding.getStart() + shift, finding.getEnd() + shift, finding.getLineNum(), finding.getParamString()));
            shift += newLine.length() - theString.length();
            theString = newLine;
            
            // The event's new text is the whole text after this replacement.
            ev = new FileProcessorArtifactEvent(this.currentFile.getAbsolutePath(), regex.getExpression(), regex.getReplacement(), finding.getStringFound() + finding.getParamString(), 
                newLine, finding.getStart(), finding.getEnd(), finding.getLineNum(), "REPLACED", regex.getcodeType(), regex.getDescription(), this.m_options.getType());
            this.changesMade = true;
        }
        else
        {
            ev = new FileProcessorArtifactEvent(this.currentFile.getAbsolutePath(), regex.getExpression(), regex.getReplacement(), finding.getStringFound() + finding.getParamString(), 
                null, finding.getStart(), finding.getEnd(), finding.getLineNum(), "SCANNED", regex.getcodeType(), regex.getDescription(), this.m_options.getType());
        }
        if (ev != null) {
            this.results.add(ev);
        }
    }
    return theString;
}

private boolean makeWhatChanges(Regex regex)
{
    if (regex.validReplacement())
    {
        return true;
    }
    return false;
}
/**
 * Uses the first replacement kind the regex has set, in this order: direct, translator, class,
 * script; with none set, the line comes back unchanged. The direct, translator and script forms
 * change only the span at sf's offsets, while the class form returns a whole new text.
 */
private String doReplacement(String line, Regex regex, StringsFound sf)
{
    String newLine = line;
    String scannedLine = sf.getStringFound();
    
    if (regex.isDirectReplacement())
    {
        String replace = regex.getReplacement();
        if (replace == null) {
            replace = "";
        }
        if ("regex".equalsIgnoreCase(regex.getReplacementType())) {
            // a regex replacement's group references ($1, ...) take the match's groups (they were written as they stand)
            replace = regex.getPattern().matcher(scannedLine).replaceFirst(replace);
        }
        // Only the occurrence at the recorded offset is swapped.
        newLine = newLine.substring(0, sf.getStart()) + replace + newLine.substring(sf.getEnd());
    }
    else if(regex.isTranslatorSet()) {
		try {
			// Translated with the parser for the lower-cased database type from the options.
			String lineReplacement = TranslationAPI.translate(scannedLine, ParserFactoryProvider.getInstance().getParserString(m_options.getType().toLowerCase())).getTargetString();
			// A null or empty translation inserts the regex's error tags before the match and
			// leaves the match in place, so the text grows by the tags' length.
			if(lineReplacement != null && !lineReplacement.equals("")) {
				// The translation text goes in as a literal, at the recorded offset only.
				newLine = newLine.substring(0, sf.getStart()) + lineReplacement + newLine.substring(sf.getEnd());
			}
			else {
				//Cannot translate: mark with error tags
				newLine = newLine.substring(0, sf.getStart()) + regex.getErrorTags() + newLine.substring(sf.getStart());
			}
		} catch (TranslationException e) {
			Logger.getLogger(getClass().getName()).fine("\t Translation Class not found");
			// A translation failure leaves the text unchanged.
			newLine = line;
		}
		
	}
    else if (regex.isClassReplacementSet())
    {
        try
        {
            // The named class is loaded and built through its no-argument constructor on every
            // call. It gets the whole text and the match, and its result replaces the whole text.
            IScanner scannerClass = (IScanner)Class.forName(regex.getClassString()).newInstance();
            newLine = scannerClass.doReplacement(line, scannedLine);
        }
        catch (InstantiationException|IllegalAccessException|ClassNotFoundException e)
        {
            Logger.getLogger(getClass().getClass().getName()).finer("Failed to get anything from class in " + regex.getName() + " " + regex.getClassString());
            newLine = line;
        }
    }
    else if (regex.isScriptReplacement()) {
        try
        {
            // A new manager on each call; the engine is chosen with the script type used as a file
            // extension.
            ScriptEngineManager manager = new ScriptEngineManager();
            // getEngineByExtension returns null when no engine is found, which is handled as a
            // script failure.
            ScriptEngine engine = manager.getEngineByExtension(regex.getScriptType());
            if (engine == null) {
                throw new ScriptException("No script engine for " + regex.getScriptType());
            }
            // The script sees the match as "line", and the script's source is the regex's
            // replacement text.
            engine.put("line", scannedLine);
            engine.eval(regex.getReplacement());
            
            // The script must assign a variable named newString; if it does not, nothing is replaced.
            Object newString = engine.get("newString");
            String replaceLine = newString == null ? null : newString.toString();
            // A null or empty newString leaves the text unchanged.
            if ((replaceLine != null) && (replaceLine.length() > 0)) {
                newLine = newLine.substring(0, sf.getStart()) + replaceLine + newLine.substring(sf.getEnd());
            }
        }
        catch (ScriptException e)
        {
            Logger.getLogger(getClass().getClass().getName()).finer("Failed to get anything from script in " + regex.getName());
            newLine = line;
        }
    }
    return newLine;
}

/**
 * Splits the first parenthesised group into its top-level arguments, so "(a, f(b,c))" gives [a,
 * f(b,c)]. The text after that group is not read (each later group, of the rest of the file too,
 * added one more entry, its text joined to the last argument's, as param was not reset).
 */
private ArrayList<String> getParameters(String line)
{
    ArrayList<String> params = new ArrayList();
    // Counts open parentheses, not quotes: 1 inside the outer group and more inside nested ones.
    int quoteCount = 0;
    char[] chars=line.toCharArray();
    String param = "";
    boolean inParams = false;
    for(int i=0;i<chars.length;i++)
    {
      if(chars[i]=='(')
      {
        inParams=true;
        quoteCount++;
        // A nested "(" stays in the argument text; the outermost one does not.
        if(quoteCount>1)
          param+=chars[i];
      }
      else if(chars[i]==')')
      {
        quoteCount--;
        if(quoteCount>0)
        {
          param+=chars[i];
        }
        else if(quoteCount==0)
        {
          // Closing the outer group adds the last argument and stops the scan, so "()" gives one
          // empty argument.
          params.add(param.trim());
          inParams = false;
          break;
        }
      }
      else if((chars[i]==',')&&(quoteCount == 1))
      {
          // Only a comma at depth 1 ends an argument; commas inside nested calls stay in its text.
          params.add(param.trim());
          param = "";
      }
      else
      {
        // Characters before the first "(" are skipped, since inParams is still false.
        if(inParams)
        param+=chars[i];
      }
    }
    return params;
}

/**
 * Rebuilds the list as "(" plus the arguments joined by "," plus ")", trimming each argument: " (a
 * , f(b, c))" gives "(a,f(b, c))". Text with no "(" gives "".
 */
private String getParameterString(String substring)
{
    String paramStr = "";
    StringBuilder paramBuilder = new StringBuilder();

  ArrayList<String> params=getParameters(substring);
  Iterator<String> itParam=params.iterator();
  if (itParam.hasNext())
  {
    for(;itParam.hasNext();)
    {
      paramBuilder.append(itParam.next());
      if(itParam.hasNext())
        paramBuilder.append(",");
    }
    paramStr = "("+paramBuilder.toString()+")";
  }
  
  return paramStr;
}

private boolean validateGroup(Regex regex, String theString, String scannedLine)
{
    String requiredExp = "[<|\\(|[:blank:]]+" + regex.getExpression();
    
    Pattern reqP = Pattern.compile(requiredExp);
    Matcher reqM = reqP.matcher(theString);
    if (reqM.find()) {
        return true;
    }
    return false;
}

/**
 * Copies the file to its path plus ".backup" at most once, so a second call cannot overwrite the
 * backup with already-changed text; FileProcessor gathers these paths for its restore script.
 */
private void backup()
{
    if (this.backedup == null) {
        this.backedup = new ArrayList();
    }
    if (!this.backedup.contains(this.currentFile.getAbsolutePath()))
    {
        Utils.copyFile(this.currentFile, new File(this.currentFile.getAbsolutePath() + ".backup"));
        this.backedup.add(this.currentFile.getAbsolutePath());
    }
}

/**
 * One match: its text, its start and end offsets in the searched text, its zero-based line, and
 * its normalised argument list, which is "" when there is none.
 */
private class StringsFound
{
    private String stringFound = "";
    private String paramString = "";
    private int lineNum = 0;
    private int start = 0;
    private int end = 0;
    
    StringsFound(String stringFound, int start, int end, int lineNum, String paramString)
    {
        this.stringFound = stringFound;
        this.start = start;
        this.end = end;
        this.lineNum = lineNum;
        this.paramString = paramString;
    }
    
    public String getStringFound()
    {
        return this.stringFound;
    }
    
    public int getStart()
    {
        return this.start;
    }
    
    public int getEnd()
    {
        return this.end;
    }
    
    public String getParamString()
    {
        return this.paramString;
    }
    
    public int getLineNum()
    {
        return this.lineNum;
    }
}
}
