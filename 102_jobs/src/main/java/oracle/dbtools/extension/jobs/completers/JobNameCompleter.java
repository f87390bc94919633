/*
 * Offers the job names that JobsProcessor reports as completion candidates, built anew on each
 * call in the same way as the id completer.
 */
package oracle.dbtools.extension.jobs.completers;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.jobs.JobsProcessor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * A {@link SemanticCompleter} implementation. Returns
 * existing job names as potential replacements.
 */
public class JobNameCompleter implements SemanticCompleter {

    
    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx, 
                                         Map<String, Object> transformedOptionsMap) {
        // Nothing is filtered by prefix here; names are used as they are, each tagged
        // JAVA_VARIABLE, in a list callers cannot modify.
        return JobsProcessor.getExistingJobNames().stream()
                .map(name -> new CompletionItem(name, CompletionItem.Type.JAVA_VARIABLE))
                .collect(Collectors.toUnmodifiableList());
    }

}
