/*
 * Builds filename completions for a command option whose value may be a comma-separated list of
 * paths. Only the segment after the last comma is completed. That segment, with its separators
 * normalized and a leading tilde expanded, is resolved against the session's working directory to
 * pick a directory to list and a name prefix to match. Matching entries in that directory are
 * sorted by name and returned with the typed directory part in front. Directories get a trailing
 * separator.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

public class FilesCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String currValue, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> suggestions = new ArrayList<>();

        String currentValuePrefix = getCurrentValuePrefix(currValue);
        String normalizedValue = PathCompletionSupport.normalizeSeparators(currentValuePrefix);

        Path currentDir = Path.of(FileUtils.getCWD(ctx));

        String baseDir;
        String fileNamePrefix;
        Path dir;

        if (normalizedValue.isEmpty()) {
            // Nothing typed for the current value yet, list the working directory
            baseDir = "";
            fileNamePrefix = "";
            dir = currentDir;
        } else {
            Path rawTypedPath = PathCompletionSupport.resolveSearchDirectory(
                    currentDir,
                    PathCompletionSupport.expandTilde(normalizedValue)
            );

            // Example: typing "src" when src is a directory gives "src" plus the separator as the
            // base, with no prefix, so every child is listed. The separator is appended only when
            // it is missing, so it never appears twice.
            if (Files.isDirectory(rawTypedPath)) {
                // User typed a directory path, list its children
                baseDir = normalizedValue.endsWith(String.valueOf(File.separatorChar))
                        ? normalizedValue
                        : normalizedValue + File.separator;
                fileNamePrefix = "";
                dir = rawTypedPath;
            } else {
                // User typed a partial file/dir name
                baseDir = PathCompletionSupport.getSuggestionBase(normalizedValue);
                fileNamePrefix = PathCompletionSupport.getChildPrefix(normalizedValue);
                dir = PathCompletionSupport.resolveSearchDirectory(
                        currentDir,
                        PathCompletionSupport.expandTilde(baseDir)
                );
            }
        }

        // This mostly catches the partial-name case, where the typed parent directory does not
        // exist. In that case the result is an empty list rather than an error.
        if (!Files.isDirectory(dir)) {
            return suggestions;
        }

        final String finalBaseDir = baseDir;
        final String finalFileNamePrefix = fileNamePrefix;

        // Files.list reads one level only, and try-with-resources closes the directory handle it
        // holds open.
        try (Stream<Path> files = Files.list(dir)) {
            files
                .filter(path -> path.getFileName().toString().startsWith(finalFileNamePrefix))
                .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                .forEach(path -> {
                    String name = path.getFileName().toString();
                    // The trailing separator on a directory means that accepting it and completing
                    // again goes down into that directory through the isDirectory branch.
                    String suffix = Files.isDirectory(path) ? File.separator : "";
                    suggestions.add(new CompletionItem(finalBaseDir + name + suffix, CompletionItem.Type.FILE));
                });
        } catch (Exception ignored) {
            // Listing failures keep whatever suggestions were collected so far
        }

        return suggestions;
    }

    /**
     * A null value becomes "", which lists the working directory. For example, "a.sql,lib/b"
     * yields "lib/b", and "a.sql," yields "".
     */
    private String getCurrentValuePrefix(String currValue) {
        String value = currValue == null ? "" : currValue;
        int commaIndex = value.lastIndexOf(',');
        return commaIndex < 0 ? value : value.substring(commaIndex + 1);
    }
}
