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
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completer for {@code -input}.
 * <p>
 * Suggests directories and supported APEX input files aligned with {@code APEXLangUtils} support.
 * </p>
 */
public final class InputCompleter implements SemanticCompleter {
    /**
     * {@inheritDoc}
     * <p>
     * Suggestions are limited to child directories plus APEX language files and zip archives
     * recognized by {@code APEXLangUtils}.
     * </p>
     *
     * @param prefix input path prefix currently typed by the user
     * @param ctx script runner context used to resolve the current directory
     * @return list of matching input path completion candidates
     */
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        String rawPrefix = prefix == null ? "" : prefix;
        String normalizedPrefix = PathCompletionSupport.normalizeSeparators(rawPrefix);
        String suggestionBase = PathCompletionSupport.getSuggestionBase(normalizedPrefix);
        String childPrefix = PathCompletionSupport.getChildPrefix(normalizedPrefix);
        Path currentDirectory = Path.of(FileUtils.getCWD(ctx));
        // The suggestion base is tilde-expanded only for lookup; suggestions keep the text as
        // typed.
        Path searchDirectory = PathCompletionSupport.resolveSearchDirectory(currentDirectory, PathCompletionSupport.expandTilde(suggestionBase));

        List<CompletionItem> suggestions = new ArrayList<>();
        // A parent folder that does not exist gives no suggestions.
        if (!Files.isDirectory(searchDirectory)) {
            return suggestions;
        }

        try (Stream<Path> stream = Files.list(searchDirectory)) {
            stream
                    .filter(this::isSupportedInputPath)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .forEach(path -> {
                        String name = path.getFileName().toString();
                        if (!name.startsWith(childPrefix)) {
                            return;
                        }
                        // Directories get a trailing separator so completion can keep descending;
                        // files such as zip archives do not.
                        String suffix = Files.isDirectory(path) ? File.separator : "";
                        suggestions.add(new CompletionItem(suggestionBase + name + suffix, CompletionItem.Type.FILE));
                    });
        } catch (Exception ignored) {
            // A listing error returns whatever was collected before it, already in name order.
            return suggestions;
        }

        return suggestions;
    }

    /**
     * Keeps directories and APEX-supported file formats for {@code --input} completion.
     *
     * @param path candidate filesystem path to check
     * @return {@code true} if the path should be suggested
     */
    private boolean isSupportedInputPath(Path path) {
        return Files.isDirectory(path) || APEXLangUtils.isAPEXLangFile(path) || APEXLangUtils.isZip(path);
    }
}
