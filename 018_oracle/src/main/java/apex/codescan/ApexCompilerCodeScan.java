/*
 * Scans APEXlang application sources by compiling all given files together and turning the
 * compiler's component model into per-file findings. report first seeds an empty issue set for
 * every input file and returns early if the executor is interrupted. It then compiles and feeds
 * one shared component collection to three analyses: the embedded SQL scan, a per-component
 * security analysis, and a corpus-level security session. Analyzer findings are matched back to a
 * component by file, line and column. sourceFile then resolves each to the caller's file key, and
 * componentTarget tags it with a path of type:identifier pairs. The base class's Arbori parsing
 * hooks throw here instead of parsing.
 */
package apex.codescan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.apexlang.core.APEXAppFile;
import oracle.apexlang.core.APEXLangCompilationResult;
import oracle.apexlang.core.APEXLangCompiler;
import oracle.apexlang.core.Component;
import oracle.dbtools.app.CodeScan;
import oracle.dbtools.app.Issue;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

/**
 * Code scan for APEXlang application files, built on the APEXLangCompiler component model.
 */
public final class ApexCompilerCodeScan extends CodeScan {
    /**
     * Only files with the apx extension are offered to this scan.
     */
    private static final Set<String> FILE_EXTENSIONS = Set.of("apx");
    /**
     * Built once at class load and shared by every instance; the map is immutable.
     */
    private static final Map<String, String> RULE_DESCRIPTIONS = ruleDescriptionsByCode();

    public ApexCompilerCodeScan() {
        super(new String[0]);
    }

    public Set<String> fileExtensions() {
        return FILE_EXTENSIONS;
    }

    public String rulePrefix() {
        return "APEX-";
    }

    /**
     * Returns the shared immutable map, so callers cannot change the rule list.
     */
    public Map<String, String> ruleDescriptions() {
        return RULE_DESCRIPTIONS;
    }

    @Override
    public Map<String, Collection<Issue>> report(Map<String, String> file2content, ScriptExecutor scriptExecutor) {
        // The TreeMap orders the result by file key; each file's issues go into a TreeSet, so they
        // are ordered and deduplicated by Issue's natural ordering.
        Map<String, Collection<Issue>> findings = new TreeMap<>();
        // Null or empty input yields an empty map rather than an error.
        if ((file2content == null) || file2content.isEmpty()) {
            return findings;
        }
        // Seeding every key up front means later findings.get(source) calls find a set for any key
        // sourceFile resolves, and files without issues still appear in the result.
        for (String file : file2content.keySet()) {
            findings.put(file, new TreeSet<>());
        }
        // Checked after seeding, so an interrupted run still lists every file, just with no
        // issues.
        if ((scriptExecutor != null) && scriptExecutor.getInterrupted()) {
            return findings;
        }

        // The LinkedHashMap keeps the caller's file order when the sources are handed to the
        // compiler.
        Map<String, APEXAppFile> sources = new LinkedHashMap<>();
        for (Map.Entry<String, String> source : file2content.entrySet()) {
            sources.put(source.getKey(), new APEXAppFile(source.getValue()));
        }

        // All files are compiled in one call, so components from different files are produced
        // together.
        APEXLangCompilationResult compilation = APEXLangCompiler.getInstance().compile(sources);
        // The same collection is both the input of each analysis below and the lookup table used
        // to map their findings back to files.
        Collection<Component> components = compilation.getComponentsParameters();
        // Embedded SQL and PL/SQL fragments are scanned first; that helper writes straight into
        // findings and applies ruleExclusions itself.
        ApexEmbeddedSqlCodeScan.addFindings(findings, file2content, components, ruleExclusions, scriptExecutor,
                                            APEXLangCompiler.getInstance().getMetametadata());
        addFindings(findings, file2content, components, APEXLangSecurityAnalyzer.analyze(components));
        // The corpus session must be given the components through accept before finish is called,
        // since its findings come from finish.
        APEXLangSecurityAnalyzer.CorpusSession corpus = APEXLangSecurityAnalyzer.beginCorpus();
        corpus.accept(components);
        addFindings(findings, file2content, components, corpus.finish());
        return findings;
    }

    /**
     * This scan works from the compiler's component model, so the base class's parser hooks throw
     * instead of supplying an Arbori parser.
     */
    protected Earley parser() throws IOException {
        throw new UnsupportedOperationException("APEXLangCodeScan does not use Arbori parsing");
    }

    protected List<LexerToken> lex(String input) {
        throw new UnsupportedOperationException("APEXLangCodeScan does not use Arbori parsing");
    }

    protected String rootSymbol() {
        throw new UnsupportedOperationException("APEXLangCodeScan does not use Arbori parsing");
    }

    /**
     * Analyzer findings carry the component's file name as their target. Each finding is rebuilt
     * under the caller's file key with a component path as its target. Excluded rules, findings
     * with no component at their position, and components whose file cannot be resolved are
     * silently dropped.
     */
    private void addFindings(Map<String, Collection<Issue>> findings, Map<String, String> sources,
                             Collection<Component> components, Collection<Issue> reportedFindings) {
        for (Issue finding : reportedFindings) {
            // ruleExclusions is the set inherited from CodeScan.
            if (ruleExclusions.contains(finding.ruleNo)) {
                continue;
            }
            Component component = componentFor(components, finding);
            if (component == null) {
                continue;
            }
            String source = sourceFile(component, sources);
            if (source == null) {
                continue;
            }
            // Line, column, rule and message are kept as reported; only the target changes from a
            // file name to the component path.
            findings.get(source).add(new Issue(finding.line, finding.col, finding.ruleNo,
                                               finding.msg, componentTarget(component)));
        }
    }

    /**
     * Linear search; a null result makes addFindings drop the finding.
     */
    private static Component componentFor(Collection<Component> components, Issue finding) {
        for (Component component : components) {
            // Compiler components report 1-based lines while findings carry 0-based lines, so the
            // component line is shifted down by one before comparing. A finding matches a
            // component only when its file (carried as the finding's target), line and column
            // are equal; the first such component in iteration order wins.
            if ((component.getLine() - 1 == finding.line) && (component.getColumn() == finding.col)
                    && Objects.equals(component.getFilename(), finding.target)) {
                return component;
            }
        }
        return null;
    }

    /**
     * Resolves a compiler filename to a key of the caller's map. A null filename maps to the sole
     * input only when exactly one file was given. An exact key match is tried next. Otherwise both
     * sides are compared with backslashes turned into slashes, accepting equality or a suffix that
     * starts at a path separator. Example: "pages\p1.apx" matches key "app/pages/p1.apx" but not
     * "app/xpages/p1.apx".
     */
    static String sourceFile(Component component, Map<String, String> sourceFiles) {
        String filename = component.getFilename();
        if (filename == null) {
            return (sourceFiles.size() == 1) ? sourceFiles.keySet().iterator().next() : null;
        }
        if (sourceFiles.containsKey(filename)) {
            return filename;
        }
        String normalizedFilename = filename.replace('\\', '/');
        // When several keys share the suffix, the first in the map's iteration order wins.
        for (String sourceFile : sourceFiles.keySet()) {
            String normalizedSource = sourceFile.replace('\\', '/');
            if (normalizedSource.equals(normalizedFilename) || normalizedSource.endsWith("/" + normalizedFilename)) {
                return sourceFile;
            }
        }
        return null;
    }

    /**
     * Walks from the component up through getParent and prepends each level, so the path reads
     * root first. Levels without a usable identifier are skipped, but their descendants still
     * appear. Example: a component named "b" of type T2 under a parent with external identifier
     * "a" of type T1 gives "T1:a/T2:b". Returns null when no level has an identifier.
     */
    static String componentTarget(Component component) {
        List<String> target = new ArrayList<>();
        for (Component current = component; current != null; current = current.getParent()) {
            String type = current.getComponentType().getName().getSingular();
            String identifier = componentIdentifier(current);
            if (identifier != null) {
                target.add(0, type + ":" + identifier);
            }
        }
        return target.isEmpty() ? null : String.join("/", target);
    }

    /**
     * The external identifier takes priority over the name; blank strings count as missing.
     */
    private static String componentIdentifier(Component component) {
        String externalIdentifier = component.getExternalIdentifier();
        if ((externalIdentifier != null) && !externalIdentifier.isBlank()) {
            return externalIdentifier;
        }
        String name = component.getName();
        return ((name != null) && !name.isBlank()) ? name : null;
    }

    /**
     * Each value repeats its key followed by a short title; the numbering has gaps, so a code such
     * as APEX-010 has no description here.
     */
    private static Map<String, String> ruleDescriptionsByCode() {
        Map<String, String> descriptions = new LinkedHashMap<>();
        descriptions.put("APEX-001", "APEX-001: Application authorization boundary");
        descriptions.put("APEX-002", "APEX-002: Non-public page access");
        descriptions.put("APEX-003", "APEX-003: Direct-call authorization");
        descriptions.put("APEX-004", "APEX-004: AI tool authorization");
        descriptions.put("APEX-005", "APEX-005: Component dynamic action authorization");
        descriptions.put("APEX-006", "APEX-006: Navigation authorization");
        descriptions.put("APEX-007", "APEX-007: Button-process authorization");
        descriptions.put("APEX-008", "APEX-008: Public-context authorization");
        descriptions.put("APEX-009", "APEX-009: Application session state protection");
        descriptions.put("APEX-012", "APEX-012: Hidden item protection");
        descriptions.put("APEX-013", "APEX-013: Browser cache control");
        descriptions.put("APEX-014", "APEX-014: Frame embedding control");
        descriptions.put("APEX-015", "APEX-015: Referrer leak control");
        descriptions.put("APEX-016", "APEX-016: Extended HTML escaping");
        descriptions.put("APEX-018", "APEX-018: Form autocomplete control");
        descriptions.put("APEX-020", "APEX-020: AI tool confirmation");
        descriptions.put("APEX-021", "APEX-021: Current security defaults");
        descriptions.put("APEX-023", "APEX-023: Audit logging");
        descriptions.put("APEX-024", "APEX-024: Session lifetime limits");
        descriptions.put("APEX-025", "APEX-025: Session rejoin control");
        descriptions.put("APEX-026", "APEX-026: Duplicate submission control");
        descriptions.put("APEX-029", "APEX-029: Safe error handling");
        descriptions.put("APEX-030", "APEX-030: Legacy JavaScript control");
        descriptions.put("APEX-031", "APEX-031: Substitution ambiguity");
        descriptions.put("APEX-032", "APEX-032: Item session state encryption");
        descriptions.put("APEX-035", "APEX-035: Direct output escaping");
        descriptions.put("APEX-046", "APEX-046: Dynamic Content bind escaping");
        descriptions.put("APEX-047", "APEX-047: HTML-returning function safety");
        descriptions.put("APEX-049", "APEX-049: Bind-safe component SQL");
        descriptions.put("APEX-050", "APEX-050: Dynamic SQL construction");
        descriptions.put("APEX-051", "APEX-051: Bind-safe SQL functions");
        descriptions.put("APEX-053", "APEX-053: AI tool SQL safety");
        descriptions.put("APEX-054", "APEX-054: Initialization PL/SQL safety");
        // Map.copyOf makes the result immutable but does not keep the insertion order of the
        // LinkedHashMap.
        return Map.copyOf(descriptions);
    }

}
