/*
 * Extracts SQL and PL/SQL fragments stored in APEXlang component properties, scans them with
 * general SQL scanners, and reports the issues at their positions in the application file.
 * embeddedSources selects parameters whose property type is multi-line with a sql or plsql
 * language. prepare wraps each fragment into a complete statement, and a table records, for every
 * line of the wrapped code, where that line sits in the source. The fragments run under synthetic
 * keys through a best-practice scan, a PSR scan and a static security analysis. Every issue passes
 * through EmbeddedSource.remap and is added to the caller's findings, which must already hold each
 * resolved source file.
 */
package apex.codescan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.apexlang.core.Component;
import oracle.apexlang.core.ComponentParameter;
import oracle.apexlang.core.Range;
import oracle.apexlang.metametadata.Metametadata;
import oracle.apexlang.metametadata.Property;
import oracle.apexlang.metametadata.PropertyType;
import oracle.dbtools.app.BestPractice;
import oracle.dbtools.app.CodeScan;
import oracle.dbtools.app.Issue;
import oracle.dbtools.app.PsrChecks;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

final class ApexEmbeddedSqlCodeScan {
    /**
     * Compared after lowercasing with Locale.ROOT, so "SQL" and "PLSQL" match too.
     */
    private static final Set<String> SQL_LANGUAGES = Set.of("sql", "plsql");

    private ApexEmbeddedSqlCodeScan() {
    }

    /**
     * Returns without scanning when no fragment qualifies. ruleExclusions is copied into each
     * scanner and also passed to the static security analysis.
     */
    static void addFindings(Map<String, Collection<Issue>> findings, Map<String, String> sourceFiles,
                            Collection<Component> components, Set<String> ruleExclusions,
                            ScriptExecutor scriptExecutor, Metametadata metametadata) {
        Map<String, EmbeddedSource> embeddedSources = embeddedSources(sourceFiles, components, metametadata);
        if (embeddedSources.isEmpty()) {
            return;
        }

        // The scanners see only synthetic keys and wrapped code; embeddedSources shares those
        // keys, which is what lets their results be traced back.
        Map<String, String> scannerInputs = new LinkedHashMap<>();
        for (Map.Entry<String, EmbeddedSource> entry : embeddedSources.entrySet()) {
            scannerInputs.put(entry.getKey(), entry.getValue().code);
        }
        // Both scanners get the same inputs and executor, each with its own copy of the
        // exclusions.
        addScannerFindings(findings, embeddedSources,
                           scannerInputs, scanner(new EmbeddedBestPractice(), ruleExclusions), scriptExecutor);
        addScannerFindings(findings, embeddedSources,
                           scannerInputs, scanner(new EmbeddedPsrChecks(), ruleExclusions), scriptExecutor);
        addStaticSecurityFindings(findings, embeddedSources, ruleExclusions);
    }

    /**
     * Adds to the scanner's own exclusion set and returns the same instance so it can be used
     * inline.
     */
    private static CodeScan scanner(CodeScan scanner, Set<String> ruleExclusions) {
        scanner.ruleExclusions.addAll(ruleExclusions);
        return scanner;
    }

    private static Map<String, EmbeddedSource> embeddedSources(Map<String, String> sourceFiles,
                                                             Collection<Component> components,
                                                             Metametadata metametadata) {
        Map<String, EmbeddedSource> embeddedSources = new LinkedHashMap<>();
        // index keeps increasing across all components and parameters, so keys are unique within a
        // call: the first fragment is apexlang-embedded-0.sql, the second apexlang-embedded-1.sql.
        int index = 0;
        for (Component component : components) {
            String sourceFile = ApexCompilerCodeScan.sourceFile(component, sourceFiles);
            // Components whose file cannot be tied to an input are skipped, since their issues
            // would have no file to be reported under.
            if (sourceFile == null) {
                continue;
            }
            for (ComponentParameter parameter : component.getParameters().values()) {
                if (!isEmbeddedSql(parameter, metametadata)) {
                    continue;
                }
                String code = parameter.getValue();
                if ((code == null) || code.isBlank()) {
                    continue;
                }
                String key = "apexlang-embedded-" + index++ + ".sql";
                embeddedSources.put(key, new EmbeddedSource(sourceFile,
                                                           ApexCompilerCodeScan.componentTarget(component),
                                                           code,
                                                           sourceFiles.get(sourceFile),
                                                           parameter));
            }
        }
        return embeddedSources;
    }

    private static boolean isEmbeddedSql(ComponentParameter parameter, Metametadata metametadata) {
        // Only parameters written inline in the source qualify, because the location mapping
        // searches the source text for the fragment's lines.
        if (!parameter.isInSource() || parameter.isMultilineFile()) {
            return false;
        }
        Property property = parameter.getProperty();
        if (property == null) {
            return false;
        }
        // The property's type name is looked up in the metametadata; a missing type rejects the
        // parameter.
        PropertyType propertyType = propertyType(parameter, metametadata);
        return (propertyType != null)
            && propertyType.isMultiLine()
            && (propertyType.getLanguage() != null)
            && SQL_LANGUAGES.contains(propertyType.getLanguage().toLowerCase(Locale.ROOT));
    }

    private static PropertyType propertyType(ComponentParameter parameter, Metametadata metametadata) {
        Property property = parameter.getProperty();
        return (property == null) ? null : metametadata.getPropertyTypes().get(property.getType());
    }

    private static void addScannerFindings(Map<String, Collection<Issue>> findings,
                                            Map<String, EmbeddedSource> embeddedSources,
                                            Map<String, String> scannerInputs, CodeScan scanner,
                                            ScriptExecutor scriptExecutor) {
        // Results are keyed by the synthetic names; keys that do not name a fragment are ignored.
        Map<String, Collection<Issue>> reported = scanner.report(scannerInputs, scriptExecutor);
        for (Map.Entry<String, Collection<Issue>> entry : reported.entrySet()) {
            EmbeddedSource embeddedSource = embeddedSources.get(entry.getKey());
            if (embeddedSource == null) {
                continue;
            }
            for (Issue issue : entry.getValue()) {
                Issue remapped = embeddedSource.remap(issue);
                if (remapped != null) {
                    // The issue lands under the original application file, not the synthetic key;
                    // findings.get relies on the caller having seeded that file.
                    findings.get(embeddedSource.sourceFile).add(remapped);
                }
            }
        }
    }

    private static void addStaticSecurityFindings(Map<String, Collection<Issue>> findings,
                                                  Map<String, EmbeddedSource> embeddedSources,
                                                  Set<String> ruleExclusions) {
        for (EmbeddedSource embeddedSource : embeddedSources.values()) {
            // Unlike the scanner path, exclusions are applied inside the analyzer itself; the
            // remap step is the same.
            for (Issue issue : embeddedSource.staticSecurityFindings(ruleExclusions)) {
                Issue remapped = embeddedSource.remap(issue);
                if (remapped != null) {
                    findings.get(embeddedSource.sourceFile).add(remapped);
                }
            }
        }
    }

    /**
     * One extracted fragment: the wrapped code for the scanners, the property and component
     * metadata for the static analysis, and a per-line table of original positions.
     */
    private static final class EmbeddedSource {
        private final String sourceFile;
        private final String target;
        private final String code;
        private final String propertyName;
        private final String propertyType;
        private final String componentType;
        /**
         * Entry i holds the source position of wrapped-code line i: WRAPPER for lines the wrapper
         * added, or null where the fragment line was not found in the source.
         */
        private final List<SourceLocation> codeLineLocations;
        /**
         * Position of the parameter itself, used when a line has no mapped position; the line is
         * converted to 0-based and both values are clamped at zero.
         */
        private final SourceLocation fallback;

        private EmbeddedSource(String sourceFile, String target, String code, String source,
                               ComponentParameter parameter) {
            this.sourceFile = sourceFile;
            this.target = target;
            this.propertyName = (parameter.getProperty() == null) ? null : parameter.getProperty().getName();
            this.propertyType = (parameter.getProperty() == null) ? null : parameter.getProperty().getType();
            // Any null link in this chain leaves componentType null.
            this.componentType = (parameter.getComponent() == null) || (parameter.getComponent().getComponentType() == null)
                || (parameter.getComponent().getComponentType().getName() == null)
                ? null : parameter.getComponent().getComponentType().getName().getSingular();
            // getProperty() is non-null here because isEmbeddedSql rejects parameters without a
            // property.
            PreparedCode prepared = ApexEmbeddedSqlCodeScan.prepare(code,
                                                                    parameter.getProperty().getType());
            this.code = prepared.code;
            // Source positions are found for the raw fragment lines first, then shifted by the
            // wrapper's prefix so they line up with the wrapped code.
            this.codeLineLocations = scannerLineLocations(prepared,
                                                          codeLineLocations(source, code, parameter.getValueRange()));
            this.fallback = new SourceLocation(Math.max(0, parameter.getLine() - 1), Math.max(0, parameter.getColumn()));
        }

        private Issue remap(Issue issue) {
            SourceLocation location = (issue.line >= 0) && (issue.line < codeLineLocations.size())
                ? codeLineLocations.get(issue.line) : null;
            // Findings on lines added by the statement wrapper are dropped.
            if (SourceLocation.WRAPPER.equals(location)) {
                return null;
            }
            if (location == null) {
                location = fallback;
            }
            // The scanner column is added to the start column of the located line; a negative
            // column counts as zero.
            int column = location.column + Math.max(0, issue.col);
            return new Issue(location.line, column, issue.ruleNo, issue.msg, target);
        }

        private Collection<Issue> staticSecurityFindings(Set<String> ruleExclusions) {
            return ApexEmbeddedStaticSecurityCodeScan.analyze(code, propertyName, propertyType,
                                                              componentType, ruleExclusions);
        }
    }

    /**
     * Wraps a code fragment into a complete statement for the scanners; prefixLines counts the wrapper
     * lines placed before the fragment.
     */
    private static PreparedCode prepare(String code, String propertyType) {
        if ("SQL EXPRESSION BOOLEAN".equals(propertyType)) {
            return new PreparedCode("select 1\nfrom dual\nwhere\n" + code + ";", 3);
        }
        // Checked after the exact BOOLEAN match, so other SQL EXPRESSION types become a
        // select-list item with one prefix line.
        if (propertyType.startsWith("SQL EXPRESSION")) {
            return new PreparedCode("select\n" + code + "\nfrom dual;", 1);
        }
        if ("WHERE CLAUSE".equals(propertyType)) {
            return new PreparedCode("select 1\nfrom dual\nwhere\n" + code + ";", 3);
        }
        if ("ORDER BY CLAUSE".equals(propertyType)) {
            return new PreparedCode("select 1\nfrom dual\norder by\n" + code + ";", 3);
        }
        // PL/SQL expressions become the right side of an assignment after four prefix lines:
        // declare, the variable, begin and the assignment target.
        if (propertyType.startsWith("PLSQL EXPRESSION")) {
            return new PreparedCode("declare\n    apexlang_value varchar2(32767);\nbegin\n    apexlang_value :=\n"
                                    + code + ";\nend;\n/", 4);
        }
        // Function bodies and plain PL/SQL blocks get a terminator only when the fragment lacks
        // one, so a trailing semicolon is not doubled.
        if (propertyType.startsWith("PLSQL FUNCTION BODY")) {
            return new PreparedCode("create function apexlang_value return varchar2 is\nbegin\n"
                                    + code + statementTerminator(code) + "\nend;\n/", 2);
        }
        if ("PLSQL".equals(propertyType)) {
            return new PreparedCode("begin\n" + code + statementTerminator(code) + "\nend;\n/", 1);
        }
        // Other property types are scanned as written, with no prefix.
        return new PreparedCode(code, 0);
    }

    /**
     * Trailing whitespace is ignored, so "null; " counts as terminated.
     */
    private static String statementTerminator(String code) {
        return code.stripTrailing().endsWith(";") ? "" : ";";
    }

    /**
     * Sizes the table to the wrapped code, marks every line WRAPPER, then overlays the fragment's
     * positions starting at prefixLines. Example: the PLSQL wrapping of "x;" is
     * "begin\nx;\nend;\n/", which has four lines with one prefix line, so the table is [WRAPPER,
     * position of x;, WRAPPER, WRAPPER].
     */
    private static List<SourceLocation> scannerLineLocations(PreparedCode prepared,
                                                             List<SourceLocation> sourceLocations) {
        // The -1 limit keeps trailing empty lines, so the count covers every line a scanner could
        // report; \R matches any line break.
        int lineCount = prepared.code.split("\\R", -1).length;
        List<SourceLocation> locations = new ArrayList<>(lineCount);
        for (int line = 0; line < lineCount; line++) {
            locations.add(SourceLocation.WRAPPER);
        }
        // Bounded by both lists, so a length mismatch cannot write past the table.
        for (int line = 0; (line < sourceLocations.size()) && (prepared.prefixLines + line < locations.size()); line++) {
            locations.set(prepared.prefixLines + line, sourceLocations.get(line));
        }
        return locations;
    }

    /**
     * Finds each fragment line in the source in order, starting inside the parameter's value
     * range, so positions reflect how the value is actually laid out in the file. Lines that
     * cannot be found get null.
     */
    private static List<SourceLocation> codeLineLocations(String source, String code, Range valueRange) {
        String[] codeLines = code.split("\\R", -1);
        List<SourceLocation> locations = new ArrayList<>(codeLines.length);
        int[] sourceLineStarts = lineStarts(source);
        // The range end is treated as inclusive, hence the +1; without a range, the whole source
        // is searched.
        int searchFrom = (valueRange == null) ? 0 : Math.max(0, valueRange.getStart());
        int searchEnd = (valueRange == null) ? source.length() : Math.min(source.length(), valueRange.getEnd() + 1);

        for (String codeLine : codeLines) {
            // indexOf would match an empty line immediately, so it is placed at the current search
            // point and the search moves past the next newline.
            if (codeLine.isEmpty()) {
                locations.add(locationAt(sourceLineStarts, searchFrom));
                int newline = source.indexOf('\n', searchFrom);
                searchFrom = (newline < 0) ? searchEnd : Math.min(searchEnd, newline + 1);
                continue;
            }
            // The search resumes after the previous match, so repeated lines such as "end;" map to
            // successive occurrences rather than to the first one.
            int offset = source.indexOf(codeLine, searchFrom);
            // A match past the value's range is rejected, and searchFrom is left unchanged.
            if ((offset < 0) || (offset >= searchEnd)) {
                locations.add(null);
                continue;
            }
            locations.add(locationAt(sourceLineStarts, offset));
            searchFrom = Math.min(searchEnd, offset + codeLine.length());
        }
        return locations;
    }

    private static int[] lineStarts(String source) {
        int lineCount = (int) source.chars().filter(character -> character == '\n').count() + 1;
        int[] starts = new int[lineCount];
        int line = 1;
        for (int index = 0; index < source.length(); index++) {
            if (source.charAt(index) == '\n') {
                starts[line++] = index + 1;
            }
        }
        return starts;
    }

    private static SourceLocation locationAt(int[] lineStarts, int offset) {
        int low = 0;
        int high = lineStarts.length - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (lineStarts[middle] <= offset) {
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        int line = Math.max(0, high);
        return new SourceLocation(line, offset - lineStarts[line]);
    }

    private static final class SourceLocation {
        /**
         * This class does not override equals, so remap's equals test matches only this instance
         * and not a real position of -1, -1.
         */
        private static final SourceLocation WRAPPER = new SourceLocation(-1, -1);

        private final int line;
        private final int column;

        private SourceLocation(int line, int column) {
            this.line = line;
            this.column = column;
        }
    }

    /**
     * The wrapped code plus the number of wrapper lines placed before the fragment's first line.
     */
    private static final class PreparedCode {
        private final String code;
        private final int prefixLines;

        private PreparedCode(String code, int prefixLines) {
            this.code = code;
            this.prefixLines = prefixLines;
        }
    }

    /**
     * BestPractice variant that records the first token position of each literal text; the map is
     * cleared in resetOnFileBoundary.
     */
    private static final class EmbeddedBestPractice extends BestPractice {
        private final Map<String, Integer> firstOccurrences = new HashMap<>();

        /**
         * Turns off file progress reporting for these synthetic inputs.
         */
        protected boolean reportsFileProgress() {
            return false;
        }

        protected void resetOnFileBoundary() {
            firstOccurrences.clear();
        }

        /**
         * putIfAbsent keeps the earliest token index when the same literal text appears again.
         */
        public void AllLiterals(Parsed target, Map<String, ParseNode> tuple) {
            ParseNode node = tuple.get("literal");
            String literal = target.getSrc().get(node.from).content;
            firstOccurrences.putIfAbsent(literal, node.from);
        }

        /**
         * A literal counts as a duplicate unless its token index is the recorded first one; the
         * literal node is taken from nodes[1]. Example: with 'X' at tokens 5 and 9, token 9 is
         * reported and token 5 is not. An unrecorded literal gives null from get and also counts
         * as a duplicate.
         */
        public boolean isDuplicateLiteral(Map<String, Integer> attributePositions, ParseNode[] nodes,
                                          List<String> args) {
            ParseNode node = nodes[1];
            String literal = parsedFile.getSrc().get(node.from).content;
            return !Integer.valueOf(node.from).equals(firstOccurrences.get(literal));
        }
    }

    /**
     * PSR checks with file progress reporting turned off.
     */
    private static final class EmbeddedPsrChecks extends PsrChecks {
        protected boolean reportsFileProgress() {
            return false;
        }
    }
}
