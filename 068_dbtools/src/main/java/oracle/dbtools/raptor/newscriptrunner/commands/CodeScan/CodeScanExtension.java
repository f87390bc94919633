/*
 * Runs the CODESCAN command. When handleEvent sees a parsed command of that type, it reads the
 * options and builds a set of excluded rule codes, either from the ignore option or from a JSON
 * settings file. It then either lists the known rules or runs each registered scanner over the
 * path. The scanners' per-file issues are merged into one sorted map, filtered against the
 * settings file's file- and component-scoped ignore entries, and rendered by appendReport as plain
 * text, Markdown or a JSON array. The report goes to the output file when one is given, otherwise
 * to the script context, and most errors are written to the context and end the command.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.CodeScan;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.app.BestPractice;
import oracle.dbtools.app.CodeScan;
import oracle.dbtools.app.Issue;
import oracle.dbtools.app.PsrChecks;
import oracle.dbtools.codescan.CodescanMessages;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.util.Service;

/**
 * Listener and SQLCL service for the CODESCAN command; its only instance field is the logger used
 * when the context cannot be written.
 */
public class CodeScanExtension extends ParsedCommandListener implements SQLCLService{

	/**
	 * Shared by handleEvent and readIgnoredFindings, so a settings file that still uses the
	 * falsePositives key is rejected with the same text on both paths.
	 */
	private static final String FALSE_POSITIVES_ATTRIBUTE_ERROR = "Attribute \"falsePositives\" is not supported; use \"ignore\" entries instead";
	
	/**
	 * Fallback sink for log_error and log_info when writing to the script context throws.
	 */
	private final Logger logger = Logger.getLogger(this.getClass().getName());
    
    /**
     * Returns true whenever the command is CODESCAN, including after a reported error, and false
     * for any other command.
     */
    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    	{
    		Id command = parsedCommand.getType().getId();
    		if (command == Commands.CODESCAN){
          List<CodeScan> scanners = registeredScanners();
          // Starts empty and is filled from the ignore option; if a settings file is read, it is
          // replaced wholesale.
          Set<String> ruleExclusions = new HashSet<String>();
          // Empty by default, so filterIgnoredFindings returns issues unchanged when no settings
          // file is given.
          List<IgnoredFinding> ignoredFindings = Collections.emptyList();

          String p = (String) parsedCommand.getOptionValue(CodeScanOption.Options.PATH);
          String format = (String) parsedCommand.getOptionValue(CodeScanOption.Options.FORMAT);
          String output = (String) parsedCommand.getOptionValue(CodeScanOption.Options.OUTPUT);
          String ignore = (String) parsedCommand.getOptionValue(CodeScanOption.Options.IGNORE);
          String settingsFile = (String) parsedCommand.getOptionValue(CodeScanOption.Options.SETTINGS);
          String requestedExtensions = (String) parsedCommand.getOptionValue(CodeScanOption.Options.EXTENSIONS);
          // DEPTH is read as an Integer; LIST_RULES is a Boolean flag that is null when absent.
          Integer requestedDepth = (Integer) parsedCommand.getOptionValue(CodeScanOption.Options.DEPTH);
          Boolean r = (Boolean) parsedCommand.getOptionValue(CodeScanOption.Options.LIST_RULES);

          // Each space-separated token may be quoted and may carry a ":" suffix. Only the part
          // before the first colon is kept as a rule code, so "ABC:note" gives ABC, while a token
          // starting with ":" is kept whole because n must exceed 0.
          if (ignore != null) {
            StringTokenizer tok = new StringTokenizer(ignore, " ");
            while (tok.hasMoreTokens()) {
              String authcode = tok.nextToken();
              if (authcode.startsWith("\""))
                authcode = authcode.substring(1);
              if (authcode.endsWith("\""))
                authcode = authcode.substring(0, authcode.length() - 1);
              int n = authcode.indexOf((int) ':');
              if (0 < n)
                authcode = authcode.substring(0, n);
              ruleExclusions.add(authcode);
            }
          }

    			if (p == null) {
    				// default to the current working directory
            p = ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString());
    			}

          // The name is unquoted and then resolved against the scan path by plain concatenation,
          // so "s.json" with path /src becomes /src/s.json.
          if (settingsFile != null) {
            if (settingsFile.startsWith("\""))
              settingsFile = settingsFile.substring(1);
            if (settingsFile.endsWith("\""))
              settingsFile = settingsFile.substring(0, settingsFile.length() - 1);
            if (p != null)
              settingsFile = p + "/" + settingsFile;
            try {
              Map<String, Object> map = readSettingsFile(settingsFile);
              // A settings file must have an ignore key and must not have falsePositives; either
              // violation ends the command before any scan.
              if (map.containsKey("falsePositives")) {
                log_error(ctx, FALSE_POSITIVES_ATTRIBUTE_ERROR + "\n");
                return true;
              } else if (!map.containsKey("ignore")) {
                log_error(ctx, "Missing attribute \"ignore\"\n");
                return true;
              }
              ignoredFindings = readIgnoredFindings(map);
              // Entries without a file become exclusions handed to the scanners, replacing any
              // codes from the ignore option; file-scoped entries are applied afterwards by
              // filterIgnoredFindings.
              ruleExclusions = globalRuleExclusions(ignoredFindings);
            } catch (IllegalArgumentException e) {
              log_error(ctx, e.getMessage() + "\n");
              return true;
            } catch (SettingsParseException e) {
              log_error(ctx, e.getMessage() + "\n");
              return true;
            } catch (AssertionError e) {
              log_error(ctx, e.getMessage() + "\n");
            } catch (IOException e) {
              log_error(ctx, "File " + settingsFile + " not found \n");
              return true;
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // Rule listing comes after settings parsing, so a bad settings file still stops the
          // command. When listing, no scan runs and each rule value is printed with one leading
          // and one trailing quote removed.
          if (r != null) {
              Map<String, String> all;
              try {
                  all = CodeScan.listRules();
              } catch (IOException e) {
                  throw new RuntimeException(e);
              }
              for (String rule : all.values()) {
                  ctx.writeln(rule.replaceAll( "^\"|\"$", ""));
              }
              return true;
          }

    			boolean isJson=false;
          boolean isMarkdown=false;
          StringBuilder ret = new StringBuilder();

    			// The json format is matched case-insensitively but without trimming; the "[\n"
    			// prefix is closed or discarded after the scan.
    			if (format!=null && "json".equals(format.toLowerCase(Locale.ROOT))){
    				isJson=true;
    				ret.append("[\n");
          }
          // The header's exact length is used later to detect a Markdown report with no findings.
          if (format != null && isMarkdownFormat(format)) {
            isMarkdown = true;
            ret.append("# CodeScan report\n\n");
          }

          // The runner stored under "runner" is passed to every scanner's report call.
          ScriptExecutor sqlcl = (ScriptExecutor) ctx.getProperty("runner");
          
          int requestedDepthLimit;
          try {
            // A null depth becomes Integer.MAX_VALUE, meaning no limit; a negative depth ends the
            // command with an error.
            requestedDepthLimit = traversalDepth(requestedDepth);
          } catch (IllegalArgumentException e) {
            log_error(ctx, e.getMessage() + "\n");
            return true;
          }
    			try {
              // Null means no extension filter; otherwise each scanner scans only those of its own
              // extensions that were also requested.
              String[] extensions = requestedExtensions == null ? null : normalizeExtensions(requestedExtensions);
              // The TreeMap orders files by their path string, which fixes the order of files in
              // the report.
              Map<String, Collection<Issue>> issues = new TreeMap<String, Collection<Issue>>();
              // The shared static total is reset to 0 on every run, before any scanner reports.
              CodeScan.total = 0;
              for (CodeScan scanner : scanners) {
                // Every scanner gets the same exclusion set object, assigned before its report
                // call.
                scanner.ruleExclusions = ruleExclusions;
                mergeIssues(issues, scanner.report(p, scannerExtensions(scanner, extensions), sqlcl, requestedDepthLimit));
              }
    					int all = 0;
              // The warning count includes only issues that survive ignore filtering and, for
              // console output, Issue.filterUnique. The files figure counts every file in the map,
              // even those whose filtered list is empty.
              for (String f : issues.keySet()) {
                Collection<Issue> c = filterIgnoredFindings(f, issues.get(f), ignoredFindings);
                if (output == null) c = Issue.filterUnique(c);
    						all+=c.size();
                appendReport(ret, isJson, isMarkdown, f, c);
    					}
    					log_info(ctx, issues.keySet().size() + " files, " + all + " total distinct warnings\n" );
    			}
    			catch (NullPointerException e) {
              log_error(ctx, "Directory " + p + " does not exist\n");
    			} catch (Exception e) {
            log_error(ctx, e.getMessage());
            return true;
          }
    			// Every JSON file object ends in ",\n", and deleting the character two from the
    			// end removes that last comma. For example, "...]},\n" becomes "...]}\n" before
    			// "]\n" closes the array. If only "[\n" was written, the report is emptied.
    			if (isJson) {
    				if (ret.length()<="[\n".length()) // only '['
    					ret.setLength(0);
    				else {
    					ret.deleteCharAt(ret.length()-2); //delete last ',' (we add ']\n' instead)					
    					ret.append("]\n");
    				}
        }
          // A Markdown report holding only its header gets a "No warnings found." line.
          if (isMarkdown && ret.length() == "# CodeScan report\n\n".length()) {
            ret.append("No warnings found.\n");
          }
          // FileWriter overwrites the output file; a write failure is logged and the command still
          // counts as handled.
          if (output != null) {
            try {
              try (BufferedWriter out = new BufferedWriter(new FileWriter(output))) {
                out.write(ret.toString());
              }
            } catch (Exception e) {
              log_error(ctx, e.getMessage() + "\n");
            }
          } else {
            log_info(ctx, ret.toString());
          }

    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Writes to the script context and falls back to the SEVERE logger if that write throws
     * anything.
     */
    private void log_error(ScriptRunnerContext ctx, String msg) {
      try {
        ctx.write(msg);
      } catch (Throwable t) {
        logger.log(Level.SEVERE, msg);
      }
    }

    /**
     * The order is fixed: best practice, PSR checks, then the APEX security scanners. List.copyOf
     * returns an unmodifiable list and rejects null elements.
     */
    static List<CodeScan> registeredScanners() {
      List<CodeScan> scanners = new ArrayList<CodeScan>();
      scanners.add(BestPractice.getInstance());
      scanners.add(PsrChecks.getInstance());
      scanners.addAll(CodeScan.apexSecurityScanners());
      return List.copyOf(scanners);
    }

    /**
     * Union of all scanners' extensions, with duplicates removed and sorted by the TreeSet.
     */
    static String[] scannedExtensions(List<CodeScan> scanners) {
      Set<String> result = new TreeSet<String>();
      for (CodeScan scanner : scanners) {
        result.addAll(scanner.fileExtensions());
      }
      return result.toArray(new String[0]);
    }

    /**
     * Intersects the scanner's extensions with the requested ones: scanner {pks, sql} and request
     * {js, sql} give {sql}. The comparison is case-sensitive, and an empty result is passed on as
     * an empty array rather than null.
     */
    static String[] scannerExtensions(CodeScan scanner, String[] requestedExtensions) {
      Set<String> result = new TreeSet<String>(scanner.fileExtensions());
      if (requestedExtensions != null) {
        result.retainAll(Arrays.asList(requestedExtensions));
      }
      return result.toArray(new String[0]);
    }

    /**
     * For each file, the issues from all scanners are unioned into a TreeSet created when that
     * file is first seen. Issue ordering therefore decides both report order and which issues
     * collapse as equal.
     */
    static void mergeIssues(Map<String, Collection<Issue>> target, Map<String, Collection<Issue>> source) {
      for (String file : source.keySet()) {
        Collection<Issue> issues = target.get(file);
        if (issues == null) {
          issues = new TreeSet<Issue>();
          target.put(file, issues);
        }
        issues.addAll(source.get(file));
      }
    }

    /**
     * Strips one pair of surrounding quotes, splits on commas or whitespace, drops a leading dot
     * and lower-cases, so "\".SQL, pkb\"" yields [pkb, sql]. Empty pieces from leading separators
     * are discarded.
     */
    static String[] normalizeExtensions(String requestedExtensions) {
      Set<String> result = new TreeSet<String>();
      String s = requestedExtensions.trim();
      if (s.startsWith("\"") && s.endsWith("\"")) {
        s = s.substring(1, s.length() - 1);
      }
      for (String ext : s.split("[,\\s]+")) {
        ext = ext.trim();
        if (ext.startsWith(".")) {
          ext = ext.substring(1);
        }
        if (!ext.isEmpty()) {
          result.add(ext.toLowerCase(Locale.ROOT));
        }
      }
      return result.toArray(new String[0]);
    }

    /**
     * Zero is accepted and returned as is.
     */
    static int traversalDepth(Integer requestedDepth) {
      if (requestedDepth == null) return Integer.MAX_VALUE;
      if (requestedDepth < 0) throw new IllegalArgumentException("Depth must be a non-negative integer");
      return requestedDepth;
    }

    /**
     * Read failures propagate as IOException; text that jackson-jr cannot parse into a map becomes
     * a SettingsParseException naming the file.
     */
    static Map<String, Object> readSettingsFile(String settingsFile) throws IOException {
      String settings = Service.readFile(settingsFile);
      try {
        return JSON.std.mapFrom(settings);
      } catch (IOException e) {
        throw new SettingsParseException(settingsFile, e);
      }
    }

    /**
     * Validates strictly and throws IllegalArgumentException at the first bad entry. Rules:
     * falsePositives is refused and ignore must be a list of objects. Each object needs a
     * non-empty string code, may have a non-empty file, and may have a component only when file is
     * present.
     */
    static List<IgnoredFinding> readIgnoredFindings(Map<String, Object> settings) {
      if (settings.containsKey("falsePositives")) {
        throw new IllegalArgumentException(FALSE_POSITIVES_ATTRIBUTE_ERROR);
      }
      Object value = settings.get("ignore");
      if (!(value instanceof List)) {
        throw new IllegalArgumentException("Attribute \"ignore\" must be an array");
      }
      List<IgnoredFinding> result = new ArrayList<IgnoredFinding>();
      for (Object element : (List<?>) value) {
        if (!(element instanceof Map)) {
          throw new IllegalArgumentException("Each \"ignore\" entry must be an object");
        }
        Map<?, ?> finding = (Map<?, ?>) element;
        String file = optionalString(finding, "file");
        IgnoredComponent component = readIgnoredComponent(finding, file);
        // "reason" is only validated, not used
        optionalString(finding, "reason");
        result.add(new IgnoredFinding(
          requiredString(finding, "code", "ignore"),
          file,
          component
        ));
      }
      return result;
    }

    /**
     * One ignore entry: a rule code, optionally narrowed to a file and then to a component within
     * that file.
     */
    static final class IgnoredFinding {

      private final String code;
      private final String file;
      private final IgnoredComponent component;

      IgnoredFinding(String code, String file, IgnoredComponent component) {
        this.code = code;
        this.file = file;
        this.component = component;
      }

      /**
       * Entries without a file apply everywhere and are also turned into scanner-level exclusions.
       */
      private boolean isGlobal() {
        return file == null;
      }

      /**
       * The rule code must match exactly. The file is compared after backslashes become slashes,
       * as the whole path or as a suffix after a slash. So "pkg/a.sql" matches "C:\src\pkg\a.sql"
       * but not "mypkg/a.sql".
       */
      private boolean matches(String sourceFile, Issue issue) {
        if (!code.equals(issue.ruleNo)) return false;
        if (file == null) return true;
        String scannedFile = sourceFile.replace('\\', '/');
        String configuredFile = file.replace('\\', '/');
        if (!(scannedFile.equals(configuredFile) || scannedFile.endsWith("/" + configuredFile))) return false;
        return component == null || component.matches(issue.target);
      }

    }

    /**
     * Identifies a component as type:id inside an issue target.
     */
    static final class IgnoredComponent {

      private final String type;
      private final String id;

      IgnoredComponent(String type, String id) {
        this.type = type;
        this.id = id;
      }

      /**
       * Matches type:id as the whole target, as its last slash-separated segment or as an inner
       * segment. So type PROC with id X matches "A/PROC:X" and "A/PROC:X/B" but not "PROC:XY"; a
       * null target never matches.
       */
      private boolean matches(String target) {
        if (target == null) return false;
        String component = type + ":" + id;
        return target.equals(component) || target.endsWith("/" + component) || target.contains("/" + component + "/");
      }

    }

    /**
     * Collects the codes of file-less entries; duplicate codes fold together in the HashSet.
     */
    static Set<String> globalRuleExclusions(Collection<IgnoredFinding> ignoredFindings) {
      Set<String> result = new HashSet<String>();
      for (IgnoredFinding finding : ignoredFindings) {
        if (finding.isGlobal()) {
          result.add(finding.code);
        }
      }
      return result;
    }

    /**
     * An absent or JSON-null component means none. A component is allowed only alongside a file
     * and must be an object with non-empty string type and id.
     */
    private static IgnoredComponent readIgnoredComponent(Map<?, ?> finding, String file) {
      Object value = finding.get("component");
      if (value == null) {
        return null;
      } else if (file == null) {
        throw new IllegalArgumentException(
          "Each \"ignore\" entry with a \"component\" requires a \"file\" attribute");
      } else if (!(value instanceof Map)) {
        throw new IllegalArgumentException("Each \"ignore\" \"component\" attribute must be an object");
      }
      Map<?, ?> component = (Map<?, ?>) value;
      return new IgnoredComponent(
        requiredString(component, "type", "component"),
        requiredString(component, "id", "component")
      );
    }

    /**
     * Accepts only non-empty String values; a missing key, an empty string, a number or a boolean
     * all produce the same error naming the parent and key.
     */
    private static String requiredString(Map<?, ?> source, String key, String parent) {
      Object value = source.get(key);
      if (value instanceof String && !((String) value).isEmpty()) {
        return (String) value;
      }
      throw new IllegalArgumentException(
        "Each \"" + parent + "\" entry requires a non-empty \"" + key + "\" attribute");
    }

    /**
     * An absent key gives null, but a present key must hold a non-empty string, so "file": "" or
     * "file": null is an error rather than a global entry.
     */
    private static String optionalString(Map<?, ?> source, String key) {
      if (!source.containsKey(key)) {
        return null;
      }
      return requiredString(source, key, "ignore");
    }

    /**
     * With no entries the same collection is returned; otherwise a new TreeSet holds the issues
     * that match no entry.
     */
    static Collection<Issue> filterIgnoredFindings(String sourceFile, Collection<Issue> issues,
                                                   List<IgnoredFinding> ignoredFindings) {
      if (ignoredFindings.isEmpty()) {
        return issues;
      }
      Collection<Issue> result = new TreeSet<Issue>();
      for (Issue issue : issues) {
        if (!isIgnored(sourceFile, issue, ignoredFindings)) {
          result.add(issue);
        }
      }
      return result;
    }

    /**
     * Checks entries in list order and stops at the first match.
     */
    private static boolean isIgnored(String sourceFile, Issue issue, List<IgnoredFinding> ignoredFindings) {
      for (IgnoredFinding finding : ignoredFindings) {
        if (finding.matches(sourceFile, issue)) {
          return true;
        }
      }
      return false;
    }

    /**
     * The message combines the file name with the parser's message, and the parser exception is
     * kept as the cause.
     */
    static final class SettingsParseException extends IOException {
      SettingsParseException(String settingsFile, IOException cause) {
        super("Invalid JSON in " + settingsFile + ": " + cause.getMessage(), cause);
      }
    }

    /**
     * Appends the findings of one file to the report, as plain text, Markdown or a JSON
     * {"file", "issues"} object. Files without findings are skipped.
     */
    static void appendReport(StringBuilder ret, boolean jsonReport, boolean markdownReport, String file, Collection<Issue> c) {
        if(c.isEmpty())
            return;
        // File names are escaped for backslashes and quotes in JSON. Markdown uses the singular
        // for exactly one warning, while plain text always says "warnings".
        if(jsonReport)
            ret.append("{\"file\": \"").append(file.replace("\\", "\\\\").replace("\"", "\\\"")).append("\", \"issues\": [\n");
        else if (markdownReport)
            ret.append("#### ").append(markdownText(file)).append("\n\n").append(c.size()).append(" distinct warning").append(c.size() == 1 ? "" : "s").append("\n\n");
        else
            ret.append("***** ").append(file).append("\n").append("*** ").append(c.size()).append(" distinct warnings\n");
        for (Issue i : c) {
            if(jsonReport)
                ret.append("     ").append(i.toJson().replace("\n", "\n     ")).append(",\n");
            else if (markdownReport)
                ret.append("- **").append(markdownText(i.ruleNo)).append("** (line ").append(i.line + 1).append(", column ").append(i.col + 1).append(")").append(i.target != null ? " — target: " + markdownText(i.target) : "").append(i.msg != null ? ": " + markdownText(i.msg) : "").append("\n");
            else
                ret.append(i).append("\n");
        }
        if(jsonReport) {
            /* drop the last issue's trailing ",", then close the "issues" array and the file object */
            ret.deleteCharAt(ret.length() - 2);
            // Each file object ends with a comma, which handleEvent removes from the last one.
            ret.append("]},\n");
        } else if (markdownReport)
            ret.append("\n");
    }

    /**
     * Trims and lower-cases, so " MD " counts as Markdown.
     */
    private static boolean isMarkdownFormat(String format) {
        String normalized = format.trim().toLowerCase(Locale.ROOT);
        return "markdown".equals(normalized) || "md".equals(normalized);
    }

    /**
     * Backslashes are escaped first, so the backslashes added for the other characters are not
     * doubled.
     */
    private static String markdownText(String value) {
        return value
                .replace("\\", "\\\\")
                .replace("`", "\\`")
                .replace("*", "\\*")
                .replace("_", "\\_")
                .replace("[", "\\[")
                .replace("]", "\\]");
    }

    /**
     * Same fallback as log_error but at INFO level; used for the report and the summary line.
     */
    private void log_info(ScriptRunnerContext ctx, String msg) {
        try {
            ctx.write(msg);
        } catch (Throwable t) {
            logger.log(Level.INFO, msg);
        }
    }
    /**
     * The command grammar comes from CodeScanType.
     */
    @Override
    protected Type createType() {
        return CodeScanType.commandType();
    }

    /**
     * Registers this class itself as the listener through an unchecked cast.
     */
    @Override
    public Class<? extends CommandListener> getCommandListener() {
        return (Class<? extends CommandListener>) getClass();
    }

    /**
     * Name, version and both descriptions are message lookups; getDescription and
     * getExtensionDescription use the same key.
     */
    @Override
    public String getExtensionDescription() {
        return CodescanMessages.format("CODESCAN_CMD_DESC");
    }

    @Override
    public String getExtensionName() {
        return CodescanMessages.format("CODESCAN_CMD_NAME");
    }

    @Override
    public String getExtensionVersion() {
        return CodescanMessages.format("CODESCAN_VERSION");
    }  
    
    @Override
    public String getDescription() {
      return CodescanMessages.format("CODESCAN_CMD_DESC");
    }
    
}
