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

/**
 * Completer for APEX commands that accept directory values.
 * <p>
 * Suggests the current working directory plus matching subdirectories of the directory
 * named by the typed prefix.
 * </p>
 */
public final class DirCompleter implements SemanticCompleter {
    /**
     * {@inheritDoc}
     * <p>
     * Suggests {@code ./} when it matches the prefix, followed by the child directories of the
     * prefix's parent directory whose names start with the typed child prefix.
     * </p>
     *
     * @param prefix path prefix currently typed by the user
     * @param ctx script runner context used to resolve the current directory
     * @return list of matching directory completion candidates
     */
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> suggestions = new ArrayList<>();
        String rawPrefix = prefix == null ? "" : prefix;
        String currentDirectory = currentDirectorySuggestion();
        String normalizedPrefix = PathCompletionSupport.normalizeSeparators(rawPrefix);
        // "./" is offered only while the typed text is a strict prefix of it; once typed in full
        // it is not repeated.
        if (!currentDirectory.equals(rawPrefix) && currentDirectory.startsWith(rawPrefix)) {
            suggestions.add(new CompletionItem(currentDirectory, CompletionItem.Type.FILE));
        }

        String suggestionBase = PathCompletionSupport.getSuggestionBase(normalizedPrefix);
        String childPrefix = PathCompletionSupport.getChildPrefix(normalizedPrefix);
        // Unlike input completion, the suggestion base is not tilde-expanded here before it is
        // resolved.
        Path searchDirectory = PathCompletionSupport.resolveSearchDirectory(Path.of(FileUtils.getCWD(ctx)), suggestionBase);

        if (!Files.isDirectory(searchDirectory)) {
            // Each exit path sorts the same way so "./" always comes first, even when the folder
            // cannot be listed.
            suggestions.sort(Comparator.comparing(item -> item.entry.equals(currentDirectory) ? "" : item.entry));
            return suggestions;
        }

        try (Stream<Path> stream = Files.list(searchDirectory)) {
            stream
                    .filter(candidate -> Files.isDirectory(candidate))
                    .map(Path::getFileName)
                    .map(Path::toString)
                    .filter(name -> name.startsWith(childPrefix))
                    .sorted()
                    .forEach(name -> suggestions.add(new CompletionItem(suggestionBase + name + File.separator, CompletionItem.Type.FILE)));
        } catch (Exception ignored) {
            suggestions.sort(Comparator.comparing(item -> item.entry.equals(currentDirectory) ? "" : item.entry));
            return suggestions;
        }

        suggestions.sort(Comparator.comparing(item -> item.entry.equals(currentDirectory) ? "" : item.entry));

        return suggestions;
    }

    /**
     * Returns the suggestion form of the current directory.
     *
     * @return current-directory suggestion using the platform path separator
     */
    private String currentDirectorySuggestion() {
        return "." + File.separator;
    }
}
