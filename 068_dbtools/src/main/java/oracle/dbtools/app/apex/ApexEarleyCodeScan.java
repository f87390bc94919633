/*
 * Scans APEX application files for security problems. Each file is lexed and parsed with an Earley
 * parser from the root symbol "apex", and an Arbori program loaded from a classpath resource is
 * run against the tree. multiFileReport turns the resulting per-file materialized predicates into
 * sorted Issue sets keyed by file name. Several rules depend on whether a predicate has tuples in
 * any file, so an application-level setting in one file can suppress or trigger findings on pages
 * in other files. Each Issue gets a zero-based line and column from its token offset and a
 * component path built by walking up the parse tree.
 */
package oracle.dbtools.app.apex;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.app.CodeScan;
import oracle.dbtools.app.Issue;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.apex.ApexEarley;
import oracle.dbtools.parser.apex.ApexLexer;
import oracle.dbtools.util.Service;

/** Security code scan of APEX application files using the Earley parser; no longer instantiable. */
public class ApexEarleyCodeScan extends CodeScan {
   /**
    * fileExtensions returns this set as it is, and Set.of makes it unmodifiable.
    */
   private static final Set<String> FILE_EXTENSIONS = Set.of("apx");

   /**
    * Passes an empty argument array to the superclass, then always throws AssertionError, so every
    * attempt to construct this scanner fails.
    */
   public ApexEarleyCodeScan() {
      super(new String[0]);
      throw new AssertionError("Deprecated in favor of APEXLangSecurityAnalyzer");
   }

   @Override
   protected String readProgram() throws IOException {
      // The rule program's resource path is resolved through this class, so it is read from the
      // classpath.
      return Service.readFile(oracle.dbtools.app.apex.ApexEarleyCodeScan.class, "/oracle/dbtools/app/apex/security.arbori");
   }

   @Override
   public Set<String> fileExtensions() {
      return FILE_EXTENSIONS;
   }

   @Override
   public String rulePrefix() {
      return "APEX-";
   }

   /**
    * Returning false means no parsed tree is excluded from evaluation.
    */
   @Override
   protected boolean skipTree(ParseNode root) {
      return false;
   }

   @Override
   public Map<String, Collection<Issue>> multiFileReport(Map<String, Map<String, MaterializedPredicate>> file2Predicates, Map<String, Parsed> file2Parsed) {
      // A TreeMap keeps file names sorted, so the report lists files in key order.
      Map<String, Collection<Issue>> findings = new TreeMap<>();

      // Every rule block is guarded by ruleExclusions, so an excluded rule number skips all its
      // checks. The two APEX-002 checks share one message, and a page can be reported by both if
      // neither applicationAuthentication nor applicationAuthorization has a tuple in any file.
      if (!ruleExclusions.contains("APEX-002")) {
         String message = "Non-public pages require application authentication and effective authorization";
         if (!nonEmptyPredicate(file2Predicates, "applicationAuthentication"))
            addIssues(findings, file2Predicates, file2Parsed, "nonPublicPage", "page", "APEX-002", message);
         if (!nonEmptyPredicate(file2Predicates, "applicationAuthorization"))
            addIssues(findings, file2Predicates, file2Parsed, "nonPublicPageWithoutAuthorization", "page", "APEX-002", message);
      }
      // Navigation is reported only for targets that are authorized pages, so this check depends
      // on authorizedPage tuples from all files.
      if (!ruleExclusions.contains("APEX-006"))
         addNavigationAuthorizationIssues(findings, file2Predicates, file2Parsed);
      if (!ruleExclusions.contains("APEX-007"))
         addProcessButtonAuthorizationIssues(findings, file2Predicates, file2Parsed);
      // The gate spans all files: a single authorizationRunsOnPublicPages tuple anywhere
      // suppresses APEX-008 for every file.
      if (!ruleExclusions.contains("APEX-008") && !nonEmptyPredicate(file2Predicates, "authorizationRunsOnPublicPages"))
         addIssues(findings, file2Predicates, file2Parsed, "publicPageUsesAuthorization", "page", "APEX-008", "Public page uses an authorization scheme, but application authorization does not run on public pages");
      // This gate is positive: checksum findings are reported only when some file shows session
      // state protection disabled. Pages, page items and application items are checked under the
      // same message.
      if (!ruleExclusions.contains("APEX-009") && nonEmptyPredicate(file2Predicates, "applicationSessionStateProtectionDisabled")) {
         String message = "Checksum protection is configured, but application session state protection is not enabled";
         addIssues(findings, file2Predicates, file2Parsed, "checksumProtectedPage", "page", "APEX-009", message);
         addIssues(findings, file2Predicates, file2Parsed, "checksumProtectedPageItem", "item", "APEX-009", message);
         addIssues(findings, file2Predicates, file2Parsed, "checksumProtectedApplicationItem", "item", "APEX-009", message);
      }
      // As with APEX-008, one applicationWithDisabledBrowserCache tuple in any file silences
      // APEX-013 everywhere.
      if (!ruleExclusions.contains("APEX-013") && !nonEmptyPredicate(file2Predicates, "applicationWithDisabledBrowserCache"))
         addIssues(findings, file2Predicates, file2Parsed, "passwordPageWithoutDisabledBrowserCache", "page", "APEX-013", "Pages with password items must disable browser cache");
      // APEX-025 has no predicate gate, so every tuple of either predicate becomes an issue.
      if (!ruleExclusions.contains("APEX-025")) {
         String message = "Applications and pages must disable session rejoin";
         addIssues(findings, file2Predicates, file2Parsed, "applicationWithRejoinSessionsEnabled", "app", "APEX-025", message);
         addIssues(findings, file2Predicates, file2Parsed, "pageWithRejoinSessionsEnabled", "page", "APEX-025", message);
      }

      return findings;
   }

   private static void addNavigationAuthorizationIssues(Map<String, Collection<Issue>> findings, Map<String, Map<String, MaterializedPredicate>> file2Predicates, Map<String, Parsed> file2Parsed) {
      // Authorized page numbers are gathered across all files before the loop, so a navigation in
      // one file can target a page defined in another. They are compared as source text.
      Set<String> authorizedPageNumbers = predicateValues(file2Predicates, file2Parsed, "authorizedPage", "pageNumber");
      for (String sourceFile : file2Predicates.keySet()) {
         MaterializedPredicate navigationTargets = file2Predicates.get(sourceFile).get("navigationTarget");
         if (navigationTargets == null || navigationTargets.cardinality() == 0)
            continue;

         Parsed parsed = file2Parsed.get(sourceFile);
         // Node keys are built per file because from:to token ranges identify a node only within
         // one parse.
         Set<String> authorizedNavigations = predicateNodeKeys(file2Predicates.get(sourceFile).get("navigationAuthorization"), "navigation");
         for (Tuple tuple : navigationTargets.getTuples()) {
            ParseNode navigation = navigationTargets.getAttribute(tuple, "navigation");
            ParseNode targetPage = navigationTargets.getAttribute(tuple, "targetPage");
            // A navigation is reported when it has no navigationAuthorization tuple in its own
            // file and the text of its target page is among the authorized page numbers.
            if (!authorizedNavigations.contains(nodeKey(navigation)) && authorizedPageNumbers.contains(nodeText(parsed, targetPage)))
               addIssue(findings, sourceFile, parsed, navigation, "APEX-006",
                     "Navigation components targeting authorized pages require an authorization scheme");
         }
      }
   }

   private static void addProcessButtonAuthorizationIssues(Map<String, Collection<Issue>> findings, Map<String, Map<String, MaterializedPredicate>> file2Predicates, Map<String, Parsed> file2Parsed) {
      for (String sourceFile : file2Predicates.keySet()) {
         Map<String, MaterializedPredicate> predicates = file2Predicates.get(sourceFile);
         MaterializedPredicate processes = predicates.get("processTriggeredByButton");
         if (processes == null || processes.cardinality() == 0)
            continue;

         Parsed parsed = file2Parsed.get(sourceFile);
         // Unlike APEX-006, button names are collected from the same file only. A process is
         // reported when its triggering button is authorized but the process itself is not.
         Set<String> authorizedButtons = predicateValues(predicates.get("authorizedButton"), parsed, "buttonName");
         Set<String> authorizedProcesses = predicateNodeKeys(predicates.get("authorizedPageProcess"), "process");
         for (Tuple tuple : processes.getTuples()) {
            ParseNode process = processes.getAttribute(tuple, "process");
            ParseNode buttonName = processes.getAttribute(tuple, "buttonName");
            if (authorizedButtons.contains(nodeText(parsed, buttonName)) && !authorizedProcesses.contains(nodeKey(process)))
               addIssue(findings, sourceFile, parsed, process, "APEX-007",
                     "Button-triggered processes require an authorization scheme");
         }
      }
   }

   /**
    * Adds one issue per tuple of the named predicate. locationAttribute picks the node whose
    * position and component path the issue reports.
    */
   private static void addIssues(Map<String, Collection<Issue>> findings, Map<String, Map<String, MaterializedPredicate>> file2Predicates, Map<String, Parsed> file2Parsed, String predicateName, String locationAttribute, String ruleNo, String message) {
      for (String sourceFile : file2Predicates.keySet()) {
         MaterializedPredicate predicate = file2Predicates.get(sourceFile).get(predicateName);
         if (predicate == null || predicate.cardinality() == 0)
            continue;

         Parsed parsed = file2Parsed.get(sourceFile);
         for (Tuple tuple : predicate.getTuples()) {
            ParseNode location = predicate.getAttribute(tuple, locationAttribute);
            addIssue(findings, sourceFile, parsed, location, ruleNo, message);
         }
      }
   }

   private static void addIssue(Map<String, Collection<Issue>> findings, String sourceFile, Parsed parsed, ParseNode location, String ruleNo, String message) {
      // The offset is the begin character of the node's first token.
      int offset = parsed.getSrc().get(location.from).begin;
      int line = Service.charPos2LineNo0(parsed.lineMap, offset);
      int column = offset - Service.lineNo2CharPos0(parsed.lineMap, line);
      // Issues are stored in a TreeSet per file, so issues that compare as equal are kept once.
      findings.computeIfAbsent(sourceFile, unused -> new TreeSet<>()).add(new Issue(line, column, ruleNo, message, componentTarget(parsed, location)));
   }

   /**
    * Files lacking the predicate are skipped. The result merges the attribute texts from every
    * file into one sorted set.
    */
   private static Set<String> predicateValues(Map<String, Map<String, MaterializedPredicate>> file2Predicates, Map<String, Parsed> file2Parsed, String predicateName, String attributeName) {
      Set<String> values = new TreeSet<>();
      for (String sourceFile : file2Predicates.keySet()) {
         MaterializedPredicate predicate = file2Predicates.get(sourceFile).get(predicateName);
         if (predicate == null)
            continue;

         Parsed parsed = file2Parsed.get(sourceFile);
         for (Tuple tuple : predicate.getTuples())
            values.add(nodeText(parsed, predicate.getAttribute(tuple, attributeName)));
      }
      return values;
   }

   private static Set<String> predicateNodeKeys(MaterializedPredicate predicate, String attributeName) {
      Set<String> keys = new TreeSet<>();
      // An absent predicate gives an empty set, so every node checked against it counts as
      // unauthorized.
      if (predicate == null)
         return keys;

      for (Tuple tuple : predicate.getTuples())
         keys.add(nodeKey(predicate.getAttribute(tuple, attributeName)));
      return keys;
   }

   private static Set<String> predicateValues(MaterializedPredicate predicate, Parsed parsed, String attributeName) {
      Set<String> values = new TreeSet<>();
      if (predicate == null)
         return values;

      for (Tuple tuple : predicate.getTuples())
         values.add(nodeText(parsed, predicate.getAttribute(tuple, attributeName)));
      return values;
   }

   private static String nodeKey(ParseNode node) {
      // Two nodes spanning the same token range produce the same key.
      return node.from + ":" + node.to;
   }

   private static String nodeText(Parsed parsed, ParseNode node) {
      // The node's to index is exclusive. For example, from=4 and to=7 give the text from the
      // start of token 4 to the end of token 6.
      return parsed.getInput().substring(parsed.getSrc().get(node.from).begin, parsed.getSrc().get(node.to - 1).end);
   }

   private static boolean nonEmptyPredicate(Map<String, Map<String, MaterializedPredicate>> file2Predicates, String predicateName) {
      // Stops at the first file whose predicate has at least one tuple.
      return file2Predicates.values().stream()
            .map(predicates -> predicates.get(predicateName))
            .anyMatch(predicate -> predicate != null && predicate.cardinality() > 0);
   }

   @Override
   protected Earley parser() throws IOException {
      return ApexEarley.getInstance();
   }

   @Override
   protected List<LexerToken> lex(String input) {
      return ApexLexer.parse(input);
   }

   @Override
   protected String rootSymbol() {
      return "apex";
   }

   /**
    * Uses the same component path that addIssue attaches to multi-file findings.
    */
   @Override
   protected String issueTarget(Parsed parsed, ParseNode location) {
      return componentTarget(parsed, location);
   }

   private static String componentTarget(Parsed parsed, ParseNode location) {
      // Each ancestor found later in the walk is inserted at the front, so the outermost component
      // comes first in the path.
      List<String> components = new LinkedList<>();
      // Walks from the location up to the root through parent links.
      for (ParseNode node = location; node != null; node = node.parent()) {
         ParseNode componentId = null;
         for (ParseNode child : node.children())
            if (child.contains("component_id")) {
               componentId = child;
               break;
            }
         if (componentId != null)
            components.add(0, parsed.getSrc().get(node.from).content + ":" + parsed.getSrc().get(componentId.from).content);
      }
      // Returns null when no ancestor has a component id child.
      return components.isEmpty() ? null : String.join("/", components);
   }
}
