// Stand-in for the maker's application-language compiler (not served by any registry): what a compilation
// found (errors, warnings) and the installation script it made, block by block and file by file.
package oracle.apexlang.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APEXLangCompilationResult {
    /** Runs one block of the installation script. */
    public interface PlSqlBlockProcessor {
        void process(String plsqlBlock) throws APEXLangPlSqlBlockProcessingException;
    }

    private final APEXLangSyntaxError[] errors;
    private final APEXLangWarning[] warnings;
    private final Map<String, List<String>> plsqlByFile;
    private final List<Component> components;

    APEXLangCompilationResult(APEXLangSyntaxError[] errors, APEXLangWarning[] warnings, Map<String, List<String>> plsqlByFile) {
        this(errors, warnings, plsqlByFile, List.of());
    }

    APEXLangCompilationResult(APEXLangSyntaxError[] errors, APEXLangWarning[] warnings, Map<String, List<String>> plsqlByFile,
            List<Component> components) {
        this.errors = errors;
        this.warnings = warnings;
        this.plsqlByFile = plsqlByFile;
        this.components = components;
    }

    /** The components read from the sources, each before its children, with their parameters. */
    public Collection<Component> getComponentsParameters() {
        return components;
    }

    public APEXLangSyntaxError[] getErrors() {
        return errors;
    }

    public APEXLangWarning[] getWarnings() {
        return warnings;
    }

    /** The blocks of the installation script, in order. */
    public List<String> getPlsqlOutput() {
        List<String> all = new ArrayList<>();
        plsqlByFile.values().forEach(all::addAll);
        return all;
    }

    /** Hands the blocks to the processor in order: those of the files named, or all when none are. */
    public void processPlSqlOutput(PlSqlBlockProcessor processor, Set<String> files) throws APEXLangPlSqlBlockProcessingException {
        for (Map.Entry<String, List<String>> entry : plsqlByFile.entrySet()) {
            if (files == null || files.contains(entry.getKey())) {
                for (String block : entry.getValue()) {
                    processor.process(block);
                }
            }
        }
    }
}
