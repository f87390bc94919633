package oracle.dbtools.extension.apex.command.completers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completer for deployment definition paths.
 * <p>
 * Supports completions for plain JSON files in an explicit directory, for {@code deployments}
 * subdirectories relative to an {@code --input} or current-directory backup tree, and for
 * {@code .zip} backup files whose archive contains a {@code deployments} folder.
 * </p>
 */
public final class DeploymentCompleter implements SemanticCompleter {
    /** Default backup folder that contains deployment definition files. */
    private static final String DEPLOYMENTS_DIR = "deployments";
    /** Deployment definition file extension. */
    private static final String JSON_EXTENSION = ".json";

    /**
     * A zip default root takes over entirely; otherwise an explicit path searches its own parent
     * folder and a plain name searches the default deployments directory.
     */
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> suggestions = new ArrayList<>();
        String rawPrefix = prefix == null ? "" : prefix;
        String normalizedPrefix = PathCompletionSupport.normalizeSeparators(rawPrefix);
        Path currentDirectory = Path.of(FileUtils.getCWD(ctx));
        boolean explicitPath = isExplicitPath(normalizedPrefix);
        String suggestionBase = getSuggestionBase(normalizedPrefix, explicitPath);
        String childPrefix = getChildPrefix(normalizedPrefix, explicitPath);
        DeploymentRoot defaultRoot = resolveDefaultRoot(currentDirectory, transformedOptionsMap);
        String outputBase = explicitPath ? suggestionBase : defaultRoot.suggestionBase();

        if (defaultRoot.zipFile() != null) {
            // A plain name is matched inside the archive's top-level deployments folder; an
            // explicit path is mapped to an archive path under that folder.
            String zipBase = explicitPath ? normalizeZipBase(suggestionBase) : DEPLOYMENTS_DIR + "/";
            return completeFromZip(defaultRoot.zipFile(), zipBase, childPrefix, outputBase, normalizedPrefix, explicitPath);
        }

        Path searchDirectory = explicitPath ? PathCompletionSupport.resolveSearchDirectory(currentDirectory, PathCompletionSupport.expandTilde(suggestionBase)) : defaultRoot.directory();

        // The default root itself is offered only for plain names it starts with, and only when it
        // exists and is not the bare current directory.
        if (!explicitPath
                && !defaultRoot.suggestionBase().isEmpty()
                && Files.isDirectory(defaultRoot.directory())
                && defaultRoot.suggestionBase().startsWith(normalizedPrefix)) {
            suggestions.add(new CompletionItem(defaultRoot.suggestionBase(), CompletionItem.Type.FILE));
        }

        if (!Files.isDirectory(searchDirectory)) {
            return suggestions;
        }

        try (Stream<Path> stream = Files.list(searchDirectory)) {
            stream
                    .filter(path -> Files.isDirectory(path) || isJsonFile(path))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString()))
                    .forEach(path -> {
                        String name = path.getFileName().toString();
                        if (!name.startsWith(childPrefix)) {
                            return;
                        }
                        // Directories end with the platform separator so the next completion step
                        // can descend into them.
                        String suffix = Files.isDirectory(path) ? File.separator : "";
                        suggestions.add(new CompletionItem(outputBase + name + suffix, CompletionItem.Type.FILE));
                    });
        } catch (Exception ignored) {
            return suggestions;
        }

        // Sorting with an empty key puts the default root first and leaves the rest in name order.
        suggestions.sort(Comparator.comparing(item -> item.entry.equals(defaultRoot.suggestionBase()) ? "" : item.entry));

        return suggestions;
    }

    /**
     * Completes a plain relative deployment folder path from a {@code .zip} backup archive.
     *
     * @param zipFile backup archive that contains the deployment entries
     * @param zipSearchBase normalized folder prefix inside the zip for the current completion
     * @param childPrefix partial child name already typed by the user
     * @param outputBase prefix emitted before each suggestion
     * @param normalizedPrefix normalized user prefix used for abbreviated default-location matches
     * @param explicitPath whether the user supplied an explicit path instead of a plain folder name
     * @return sorted list of deployment folder and JSON file suggestions from the zip
     */
    private List<CompletionItem> completeFromZip(Path zipFile, String zipSearchBase, String childPrefix, String outputBase, String normalizedPrefix, boolean explicitPath) {
        List<CompletionItem> suggestions = new ArrayList<>();
        // A sorted set removes the duplicate folder names produced by many entries under one
        // folder.
        TreeSet<String> entries = new TreeSet<>();

        try (ZipFile archive = new ZipFile(zipFile.toFile())) {
            Enumeration<? extends ZipEntry> zipEntries = archive.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = zipEntries.nextElement();
                // Entry names are forced to "/" so they compare with the "/"-based search base on
                // any platform.
                String normalizedEntryName = PathCompletionSupport.normalizeSeparators(entry.getName()).replace(File.separatorChar, '/');
                if (!normalizedEntryName.startsWith(zipSearchBase)) {
                    continue;
                }

                String remainder = normalizedEntryName.substring(zipSearchBase.length());
                if (remainder.isEmpty()) {
                    continue;
                }

                int separatorIndex = remainder.indexOf('/');
                // An entry nested deeper, or a directory entry, becomes a single folder
                // suggestion; for example "deployments/prod/a.json" under base "deployments/"
                // yields "prod/".
                boolean directorySuggestion = separatorIndex >= 0 || entry.isDirectory();
                String candidateName = directorySuggestion
                        ? remainder.substring(0, separatorIndex >= 0 ? separatorIndex + 1 : remainder.length())
                        : remainder;
                // The trailing "/" is dropped only for matching, so "pr" matches the folder
                // "prod/".
                String comparisonName = directorySuggestion && candidateName.endsWith("/")
                        ? candidateName.substring(0, candidateName.length() - 1)
                        : candidateName;

                if (!comparisonName.startsWith(childPrefix)) {
                    continue;
                }

                // Files other than JSON are skipped, but folders are kept whatever they contain.
                if (directorySuggestion || candidateName.endsWith(JSON_EXTENSION)) {
                    entries.add(candidateName);
                }
            }
        } catch (Exception ignored) {
            // An unreadable or broken archive gives no suggestions at all, not even the default
            // root.
            return suggestions;
        }

        if (!explicitPath && !outputBase.isEmpty() && outputBase.startsWith(normalizedPrefix)) {
            suggestions.add(new CompletionItem(outputBase, CompletionItem.Type.FILE));
        }

        for (String entry : entries) {
            String normalizedEntry = entry.replace('/', File.separatorChar);
            suggestions.add(new CompletionItem(outputBase + normalizedEntry, CompletionItem.Type.FILE));
        }

        // The root entry sorts first through its empty key; the others follow in name order.
        suggestions.sort(Comparator.comparing(item -> item.entry.equals(outputBase) ? "" : item.entry));

        return suggestions;
    }

    /**
     * Resolves the default completion root used before the user explicitly types a path prefix.
     *
     * @param currentDirectory current execution directory
     * @param transformedOptionsMap already transformed option values
     * @return default deployment completion root
     */
    private DeploymentRoot resolveDefaultRoot(Path currentDirectory, Map<String, Object> transformedOptionsMap) {
        Path inputPath = resolveInputPath(currentDirectory, transformedOptionsMap);
        if (inputPath != null) {
            // An input directory is used only when it has a deployments subfolder; otherwise the
            // lookup falls through to the current directory.
            if (Files.isDirectory(inputPath)) {
                Path deploymentsDirectory = inputPath.resolve(DEPLOYMENTS_DIR).normalize();
                if (Files.isDirectory(deploymentsDirectory)) {
                    String inputBase = normalizeDirectoryPrefix(currentDirectory, inputPath);
                    return new DeploymentRoot(deploymentsDirectory, inputBase + DEPLOYMENTS_DIR + File.separator, null);
                }
            } else if (APEXLangUtils.isZip(inputPath) && zipContainsDeploymentsDirectory(inputPath)) {
                // An empty suggestion base makes zip suggestions start without a folder prefix.
                return new DeploymentRoot(null, "", inputPath);
            }
        }

        Path cwdDeploymentsDirectory = currentDirectory.resolve(DEPLOYMENTS_DIR).normalize();
        if (Files.isDirectory(cwdDeploymentsDirectory)) {
            return new DeploymentRoot(cwdDeploymentsDirectory, DEPLOYMENTS_DIR + File.separator, null);
        }

        // Last fallback: list the current directory itself with no prefix.
        return new DeploymentRoot(currentDirectory, "", null);
    }

    /**
     * Resolves the current {@code --input} value against the current directory.
     *
     * @param currentDirectory current execution directory
     * @param transformedOptionsMap already transformed option values
     * @return resolved backup input path, or {@code null} if none
     */
    private Path resolveInputPath(Path currentDirectory, Map<String, Object> transformedOptionsMap) {
        if (transformedOptionsMap == null) {
            return null;
        }

        Object inputValue = transformedOptionsMap.get(ApexOptions.Symbol.INPUT.toString());
        // Only a non-blank string counts as an input path; any other value means no input was
        // given.
        if (!(inputValue instanceof String)) {
            return null;
        }

        String inputPath = (String) inputValue;
        if (inputPath.isBlank()) {
            return null;
        }

        return PathCompletionSupport.resolveSearchDirectory(
                currentDirectory,
                PathCompletionSupport.expandTilde(PathCompletionSupport.normalizeSeparators(inputPath))
        );
    }

    /**
     * Determines whether the current deployment prefix should be interpreted as a filesystem path.
     *
     * @param normalizedPrefix normalized deployment prefix
     * @return {@code true} when the prefix contains path structure or looks absolute/tilde-based
     */
    private boolean isExplicitPath(String normalizedPrefix) {
        if (normalizedPrefix.isEmpty()) {
            return false;
        }

        if (normalizedPrefix.startsWith("~")) {
            return true;
        }

        // A prefix with a separator, an absolute path or a leading "~" is a path; a bare word such
        // as "prod" is a folder name under the default root.
        return normalizedPrefix.indexOf(File.separatorChar) >= 0 || Path.of(normalizedPrefix).isAbsolute();
    }

    /**
     * Resolves the directory portion that should be preserved when emitting completion entries.
     *
     * @param normalizedPrefix normalized deployment prefix
     * @param explicitPath whether the user supplied an explicit path instead of a plain folder prefix
     * @return parent directory prefix for completion entries
     */
    private String getSuggestionBase(String normalizedPrefix, boolean explicitPath) {
        if (explicitPath && !normalizedPrefix.isEmpty()) {
            return PathCompletionSupport.getSuggestionBase(normalizedPrefix);
        }

        return "";
    }

    /**
     * Resolves the partial child-name prefix that should be matched inside the search directory.
     *
     * @param normalizedPrefix normalized deployment prefix
     * @param explicitPath whether the user supplied an explicit path instead of a plain folder prefix
     * @return child-name prefix to match
     */
    private String getChildPrefix(String normalizedPrefix, boolean explicitPath) {
        if (normalizedPrefix.isEmpty()) {
            return "";
        }

        if (!explicitPath) {
            return normalizedPrefix;
        }

        return PathCompletionSupport.getChildPrefix(normalizedPrefix);
    }

    /**
     * Checks whether the given path is a deployment definition JSON file eligible for suggestions.
     *
     * @param path candidate path to check
     * @return {@code true} when the path points to a JSON file
     */
    private boolean isJsonFile(Path path) {
        return path.getFileName().toString().endsWith(JSON_EXTENSION);
    }

    /**
     * Checks whether the supplied backup zip contains a top-level deployments entry or descendants.
     *
     * @param zipFile backup archive path
     * @return {@code true} if the archive contains a deployments tree
     */
    private boolean zipContainsDeploymentsDirectory(Path zipFile) {
        try (ZipFile archive = new ZipFile(zipFile.toFile())) {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                String entryName = PathCompletionSupport.normalizeSeparators(entries.nextElement().getName())
                        .replace(File.separatorChar, '/');
                if (entryName.equals(DEPLOYMENTS_DIR + "/") || entryName.startsWith(DEPLOYMENTS_DIR + "/")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            return false;
        }

        return false;
    }

    /**
     * Converts a directory path to the normalized prefix shown for completion entries under that directory.
     *
     * @param currentDirectory current execution directory
     * @param directory directory to normalize
     * @return normalized directory prefix ending with a separator, or an empty string for the current directory
     */
    private String normalizeDirectoryPrefix(Path currentDirectory, Path directory) {
        Path relativePath;
        try {
            // relativize throws when the two paths cannot be related, for example on different
            // roots; the absolute path is then shown instead.
            relativePath = currentDirectory.relativize(directory);
        } catch (IllegalArgumentException e) {
            return directory.toString() + File.separator;
        }

        String normalized = PathCompletionSupport.normalizeSeparators(relativePath.toString());
        // The current directory relativizes to "", which gives no prefix instead of a lone
        // separator.
        return normalized.isEmpty() ? "" : normalized + File.separator;
    }

    /**
     * Converts the user prefix into the zip entry base path the archive scan should use.
     *
     * @param normalizedPrefix normalized prompt prefix from the semantic completion engine
     * @return zip entry base path in archive form using {@code /} separators
     */
    private String normalizeZipBase(String normalizedPrefix) {
        // A prefix that already starts with the deployments folder is kept as it is so the folder
        // is not doubled.
        if (normalizedPrefix.startsWith(DEPLOYMENTS_DIR + File.separator)) {
            return normalizedPrefix.replace(File.separatorChar, '/');
        }

        // Otherwise the prefix is placed under the folder, so "prod/" becomes "deployments/prod/".
        return DEPLOYMENTS_DIR + "/" + normalizedPrefix.replace(File.separatorChar, '/');
    }

    /**
     * Internal carrier for the default completion location.
     */
    private static final class DeploymentRoot {
        /** Default deployment directory when one is available on disk. */
        private final Path directory;
        /** Prefix emitted before directly matching relative suggestions. */
        private final String suggestionBase;
        /** Backup archive containing deployment entries when the default location is a zip. */
        private final Path zipFile;

        /**
         * Creates the default deployment completion root.
         *
         * @param directory default deployment directory
         * @param suggestionBase default suggestion prefix base
         * @param zipFile backup archive determined from {@code --input}, when applicable
         */
        private DeploymentRoot(Path directory, String suggestionBase, Path zipFile) {
            this.directory = directory;
            this.suggestionBase = suggestionBase;
            this.zipFile = zipFile;
        }

        /**
         * Returns the default deployment directory.
         *
         * @return default deployment directory
         */
        private Path directory() {
            return directory;
        }

        /**
         * Returns the prefix emitted before direct deployment suggestions.
         *
         * @return suggestion prefix base
         */
        private String suggestionBase() {
            return suggestionBase;
        }

        /**
         * Returns the backup archive used as the default deployment source, when present.
         *
         * @return backup archive, or {@code null} when the directory should be used
         */
        private Path zipFile() {
            return zipFile;
        }
    }
}
