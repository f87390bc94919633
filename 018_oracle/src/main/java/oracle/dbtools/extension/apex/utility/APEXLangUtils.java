package oracle.dbtools.extension.apex.utility;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.DeploymentValue;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDeploymentFile;
import oracle.dbtools.extension.apex.core.apexlang.APEXSessionProperty;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

import org.apache.commons.text.StringEscapeUtils;

public class APEXLangUtils {
    public static final String SUPPORTED_APEXLANG_APEX_VERSION = "26.1";
    public static final String APPLICATION_APEX = "application/apex";
    public static final String APPLICATION_ZIP = "application/zip";
    public static final String FILE_EXPORT_DIR_TO_REMOVE = "application/";

    public static final class RelativeFilePaths {
        private final List<String> relativeFilePaths;
        private final List<String> outsideFilePaths;

        private RelativeFilePaths(Set<String> relativeFilePaths, Set<String> outsideFilePaths) {
            // The lists are immutable copies that keep the insertion order of the sets.
            this.relativeFilePaths = List.copyOf(relativeFilePaths);
            this.outsideFilePaths = List.copyOf(outsideFilePaths);
        }

        public List<String> getRelativeFilePaths() {
            return this.relativeFilePaths;
        }

        public List<String> getOutsideFilePaths() {
            return this.outsideFilePaths;
        }
    }

    @FunctionalInterface
    interface ApexVersionProvider {
        String getApexVersion(Connection conn) throws AppNotInstalledException;
    }

    @FunctionalInterface
    interface ApexLangVersionProvider {
        String getApexLangVersion(Connection conn) throws SQLException;
    }

    /**
     * Returns application-relative file paths and any paths outside the application root.
     *
     * @param inputPath application source root
     * @param filesPaths file paths from APEXLang validation/deployment
     * @return separated relative and outside paths normalized with '/' separators
     */
    public static RelativeFilePaths getRelativeFilePaths(Path inputPath, Set<String> filesPaths) {
        // Relative file paths resolve against the process working directory.
        return getRelativeFilePaths(inputPath, filesPaths, Path.of("").toAbsolutePath());
    }

    /**
     * Returns application-relative file paths and any paths outside the application root.
     *
     * @param inputPath application source root
     * @param filesPaths file paths from APEXLang validation/deployment
     * @param workingDirectory working directory for resolving relative input paths
     * @return separated relative and outside paths normalized with '/' separators
     */
    public static RelativeFilePaths getRelativeFilePaths(Path inputPath, Set<String> filesPaths,
                                                          Path workingDirectory) {
        // A null root or null path set yields two empty lists instead of an exception.
        if (inputPath == null || filesPaths == null) {
            return new RelativeFilePaths(Set.of(), Set.of());
        }

        // Both the root and each file path are normalized before startsWith, so a path like
        // root/../other is classed as outside rather than inside.
        final Path applicationRoot = inputPath.toAbsolutePath().normalize();
        // A null working directory falls back to the process working directory.
        final Path currentWorkingDirectory = workingDirectory == null
                ? Path.of("").toAbsolutePath().normalize()
                : workingDirectory.toAbsolutePath().normalize();
        final Set<String> relativeFilePaths = new LinkedHashSet<>();
        final Set<String> outsideFilePaths = new LinkedHashSet<>();
        for (String filePath : expandGlobPaths(applicationRoot, filesPaths, currentWorkingDirectory)) {
            if (filePath == null) {
                continue;
            }
            Path selectedPath = Path.of(expandTilde(filePath));
            Path absoluteSelectedPath =
                    (selectedPath.isAbsolute()
                            ? selectedPath.normalize()
                            : currentWorkingDirectory.resolve(selectedPath).normalize());
            // Path.startsWith compares whole name elements, so /app/src2/x is not counted as
            // inside /app/src.
            if (absoluteSelectedPath.startsWith(applicationRoot)) {
                // Inside paths are stored relative to the root with '/' separators, e.g. root
                // /home/u/app and file /home/u/app/pages/p1.apx give pages/p1.apx.
                relativeFilePaths.add(applicationRoot.relativize(absoluteSelectedPath)
                                                      .toString()
                                                      .replace('\\', '/'));
            } else {
                // Outside paths keep the caller's spelling, only with backslashes turned into '/',
                // so relative or tilde forms stay as given.
                outsideFilePaths.add(filePath.replace('\\', '/'));
            }
        }

        return new RelativeFilePaths(relativeFilePaths, outsideFilePaths);
    }

    /**
     * Expands glob patterns into the regular files they match, keeping insertion order and
     * dropping duplicates; entries without glob characters pass through unchanged, and null
     * entries are skipped.
     */
    private static Set<String> expandGlobPaths(Path applicationRoot, Set<String> filesPaths,
                                               Path workingDirectory) {
        Set<String> expandedFilePaths = new LinkedHashSet<>();
        for (String filePath : filesPaths) {
            if (filePath == null) {
                continue;
            }
            if (!containsGlobPattern(filePath)) {
                expandedFilePaths.add(filePath);
                continue;
            }

            try {
                Path globPath = Path.of(expandTilde(filePath));
                Path absoluteGlobPath =
                        (globPath.isAbsolute()
                                ? globPath
                                : workingDirectory.resolve(globPath)).normalize();
                Path searchRoot = absoluteGlobPath;
                for (Path part = absoluteGlobPath; part != null && part.getFileName() != null; part = part.getParent()) {
                    if (containsGlobPattern(part.getFileName().toString())) {
                        searchRoot = part.getParent();
                    }
                }
                // A search root that does not exist keeps the pattern text unchanged, so it
                // reaches the caller as an ordinary path and is sorted as inside or outside like
                // any other.
                if (!Files.isDirectory(searchRoot)) {
                    expandedFilePaths.add(filePath);
                    continue;
                }

                PathMatcher matcher = searchRoot.getFileSystem()
                                              .getPathMatcher("glob:" + absoluteGlobPath);
                List<Path> matchingPaths;
                try (Stream<Path> paths = Files.walk(searchRoot)) {
                    matchingPaths = paths.filter(candidate -> Files.isRegularFile(candidate))
                                            .filter(matcher::matches)
                                            .sorted(Comparator.comparing(Path::toString))
                                            .collect(Collectors.toList());
                }
                // A pattern matching nothing is kept as written rather than dropped, so the caller
                // still reports it.
                if (matchingPaths.isEmpty()) {
                    expandedFilePaths.add(filePath);
                } else {
                    matchingPaths.forEach(path -> expandedFilePaths.add(path.toString()));
                }
            } catch (IOException | IllegalArgumentException e) {
                // Keep unresolved glob-like names as-is.
                expandedFilePaths.add(filePath);
            }
        }
        return expandedFilePaths;
    }

    /**
     * Only these four characters mark a glob, so a name that merely contains a bracket or brace is
     * treated as a pattern too.
     */
    private static boolean containsGlobPattern(String filePath) {
        return filePath.indexOf('*') >= 0
                || filePath.indexOf('?') >= 0
                || filePath.indexOf('[') >= 0
                || filePath.indexOf('{') >= 0;
    }

    /**
     * Appends one formatted line per error after the header; null errors are skipped, but at least
     * one array element is required.
     */
    public static String formatAPEXLangSyntaxErrors(String headerMessage,
                                                     APEXLangSyntaxError... errors) {
        if (headerMessage == null) {
            throw new IllegalArgumentException("headerMessage must not be null");
        }
        if (errors == null || errors.length == 0) {
            throw new IllegalArgumentException("errors must not be null or empty");
        }

        final StringBuilder builder = new StringBuilder(headerMessage);
        for (APEXLangSyntaxError error : errors) {
            if (error == null) {
                continue;
            }
            builder.append(
                    ApexMessages.format("COMPILE_LINE_ERROR",
                                        error.getFilename(),
                                        Integer.toString(error.getLine()),
                                        Integer.toString(error.getColumn()),
                                        error.getErrorType().toString(),
                                        error.getMsg()));
        }
        return builder.toString();
    }

    /**
     * DOTALL lets the match run past newlines to the first closing anchor tag after the opening
     * one, and the trailing .* lets matches() succeed on the rest of the document.
     */
    private static final Pattern WEB_LINK_PATTERN = Pattern.compile("^<a [^>]*href=\"([^\"]*)\"[^>]*>([^<]*)(</a>).*",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Converts a small set of HTML tags to Markdown in one left-to-right pass; unknown tags are
     * dropped with their text kept, and entities are unescaped at the end. Input without '<' is
     * only unescaped.
     */
    public static String htmlToMarkDown(String html){
        String markDown = html;
        if(html != null){
            if (html.indexOf("<") >= 0){
                StringBuilder stringBuilder = new StringBuilder();
                int tagStart = html.indexOf("<");
                int tagEnd = html.indexOf(">", tagStart);

                if (tagStart > 0){
                    addToBuilder(stringBuilder, html.substring(0, tagStart), false);
                }

                String listIndicator = "";
                boolean preformatted = false;
                boolean multiline = false;

                // The loop stops at a '<' with no later '>', and the text after the last tag is
                // appended in the final step.
                while (tagStart >= 0 && tagEnd > tagStart){
                    String nextTagStart = "<";

                    String tag = html.substring(tagStart + 1, tagEnd).toLowerCase(Locale.ROOT).trim();
                    if (tag.endsWith("/")){
                        tag = tag.substring(0, tag.length() - 1).trim();
                    }

                    if(tag.equals("/p")){
                        stringBuilder.append("\n\n");
                    } else if(tag.equals("ul")){
                        listIndicator = "\n- ";
                    } else if(tag.equals("ol")){
                        listIndicator = "\n1. ";
                    } else if(tag.equals("dl")){
                        listIndicator = "\n: ";
                    } else if(tag.equals("/ul") || tag.equals("/ol") || tag.equals("/dl") || tag.equals("br")){
                        stringBuilder.append("\n");
                    } else if(tag.equals("em") || tag.equals("/em") || tag.equals("i") || tag.equals("/i")){
                        stringBuilder.append("*");
                    } else if(tag.equals("strong") || tag.equals("/strong") || tag.equals("b") || tag.equals("/b")){
                        stringBuilder.append("**");
                    } else if(tag.equals("code") || tag.equals("pre")){
                        preformatted = true;
                        // Inside code or pre, the next tag searched for is the closing tag itself,
                        // so markup within the block is copied as text instead of being converted.
                        nextTagStart = tag.equals("code") ? "</code>" : "</pre>";
                        int nextPos = html.indexOf(nextTagStart, tagStart);
                        int nextNl = html.indexOf("\n", tagStart);

                        // A newline before the closing tag makes a fenced block; otherwise inline
                        // backticks are used, e.g. <code>x</code> becomes `x`.
                        if(nextNl > 0 && nextPos > nextNl){
                            multiline = true;
                            stringBuilder.append("```\n");
                        } else{
                            multiline = false;
                            stringBuilder.append("`");
                        }
                    } else if(tag.equals("/code") || tag.equals("/pre")){
                        preformatted = false;
                        if(multiline) {
                            stringBuilder.append("\n```");
                        } else {
                            stringBuilder.append("`");
                        }
                    } else if(tag.equals("li") || tag.equals("dt")){
                        // Lists are not nested: the marker comes from the last ul, ol or dl
                        // opened, and a closing tag does not restore an outer marker.
                        stringBuilder.append(listIndicator);
                    } else if(tag.startsWith("a ")){
                        Matcher matcher = WEB_LINK_PATTERN.matcher(html.substring(tagStart));
                        if(matcher.matches()){
                            String href = matcher.group(1);
                            String text = matcher.group(2);
                            // end(3) is just past the closing anchor tag's '>', so minus one
                            // points at that '>' relative to tagStart; moving tagEnd there skips
                            // the link text and the closing tag.
                            int endOffset = (matcher.end(3) - 1);
                            if(href != null && text != null && endOffset > 0){
                                stringBuilder.append("[").append(text).append("](").append(href).append(")");
                                tagEnd = tagStart + endOffset;
                            }
                        }
                    }

                    tagStart = html.indexOf(nextTagStart, tagEnd);
                    // When no further tag is found the result is -1, so the remainder is appended
                    // and the loop ends.
                    if (tagStart > tagEnd){
                        addToBuilder(stringBuilder, html.substring(tagEnd + 1, tagStart), preformatted);
                        tagEnd = html.indexOf(">", tagStart);
                    } else {
                        addToBuilder(stringBuilder, html.substring(tagEnd + 1), preformatted);
                    }
                }
                markDown = stringBuilder.toString();
            }

            // Unescaping runs after tag parsing so that escaped angle brackets such as &lt; are
            // not taken for tags.
            markDown = StringEscapeUtils.unescapeHtml4(markDown);
        }

        return markDown;
    }

    /**
     * Outside preformatted text, runs of whitespace collapse to one space, and leading whitespace
     * is trimmed at the very start or right after a newline so Markdown lines do not begin with
     * spaces.
     */
    private static void addToBuilder(StringBuilder sb, String text, boolean pre){
        String text2 = text;
        if (!pre){
            text2 = text2.replaceAll("\\s+", " ");
            if (sb.length() == 0 || sb.toString().endsWith("\n")){
                text2 = text2.replaceAll("^\\s*", "");
            }
        }

        sb.append(text2);
    }

    private static final String[] ZIP_ENTRY_SEPARATORS = new String[]{"/", "\\"};

    /**
     * Returns the first separator that the entry name contains, checking '/' before '\'; a name
     * with no separator returns null.
     */
    private static String detectZipEntrySeparator(String entryName) {
        if (entryName == null || entryName.isEmpty()) {
            return null;
        }
        for (String separator : ZIP_ENTRY_SEPARATORS) {
            if (entryName.contains(separator)) {
                return separator;
            }
        }
        return null;
    }

    private static String buildZipEntryPath(String separator, String... segments) {
        if (separator == null) {
            return null;
        }
        return String.join(separator, segments);
    }

    /**
     * Uses the first entry name that holds any separator, so a zip built with backslash entries is
     * searched with backslashes; an archive of only top-level names gets '/'.
     */
    private static String detectSeparator(ZipFile zipFile) {
        if (zipFile == null) {
            return ZIP_ENTRY_SEPARATORS[0];
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String separator = detectZipEntrySeparator(entry.getName());
            if (separator != null) {
                return separator;
            }
        }
        // Default to forward slash if no separator can be detected.
        return ZIP_ENTRY_SEPARATORS[0];
    }

    /**
     * Checks if the specified file path represents a directory.
     *
     * @param filepath The file path to check.
     * @return true if the file path represents a directory, otherwise false.
     */
    public static boolean isDirectory(Path filepath) {
        return Files.isDirectory(filepath);
    }

    /**
     * Checks if the specified file path represents a zip file.
     *
     * @param filepath The file path to check.
     * @return true if the file path represents a zip file, otherwise false.
     */
    public static boolean isZip(Path filepath) {
        // Judged by the file name only; the content is not checked.
        return filepath.toString().endsWith(".zip");
    }

    /**
     * Checks if the specified file path represents an APEXLang file.
     *
     * @param filepath The file path to check.
     * @return true if the file path represents an APEXLang file, otherwise false.
     */
    public static boolean isAPEXLangFile(Path filepath) {
        return filepath.toString().endsWith(".apx");
    }

    /**
     * Checks if the specified file path represents a directory or a zip file.
     *
     * @param filepath The file path to check.
     * @return true if the file path represents a directory or a zip file, otherwise false.
     */
    public static boolean isDirectoryOrZip(Path filepath) {
        return isDirectory(filepath) || isZip(filepath);
    }

    /**
     * Resolve a path option that may contain a relative path.
     *
     * @param pathStr the input path as a string
     * @param cwd the current working directory to resolve relative paths against
     * @return the resolved Path, or null if pathStr was null
     * @throws InvalidParameterException if the cwd is null and the path is relative
     */
    public static Path resolveRelativePathOption(String pathStr, String cwd) throws InvalidParameterException {
        if (pathStr == null) {
            return null;
        }
        // Tilde expansion applies only to relative paths, as "~/x" is not absolute, and it
        // replaces the working directory, since resolving an absolute path returns that path.
        Path path = Paths.get(pathStr);
        if (path.isAbsolute()) {
            return path;
        }
        if (cwd != null) {
            return Paths.get(cwd).resolve(APEXLangUtils.expandTilde(path.toString()));
        } else {
            throw new InvalidParameterException(ApexMessages.getString("CWD_ERROR"));
        }
    }

    /**
     * If the directory given contains an APEXlang manifest, it returns true.
     * If the directory given contains an APEXlang file, it returns true.
     * If the directory given does not contain an APEXlang file, it returns false.
     * If the filepath given is not a directory, it throws an InvalidParameterException.
     *
     * @param dir - the directory to check
     * @return true if the directory contains an APEXlang file, otherwise false.
     * @throws InvalidParameterException if the directory path is not a directory.
     */
    @Deprecated
    public static boolean directoryContainsManifestOrAPEXlang(Path dir) throws InvalidParameterException, IOException {
        // Deprecated in favour of the scan below; a config.json at the top level counts as a match
        // even with no .apx files.
        if (isDirectory(dir)) {
            // check if dir contains config.json
            if (Files.exists(dir.resolve("config.json"))) {
                return true;
            }
            // if the above fails to return true, do a scan of the directory
            return doesDirectoryContainsAPEXlang(dir);
        } else {
            throw new InvalidParameterException(ApexMessages.getString("DIRECTORY_PATH_ERROR"));
        }
    }

    /**
     * If the directory given contains an APEXlang file, it returns true.
     * If the directory given does not contain an APEXlang file, it returns false.
     * If the filepath given is not a directory, it throws an InvalidParameterException.
     *
     * @param dir - the directory to check
     * @return true if the directory contains an APEXlang file, otherwise false.
     * @throws InvalidParameterException if the directory path is not a directory.
     */
    public static boolean doesDirectoryContainsAPEXlang(Path dir) throws InvalidParameterException, IOException {
        if (isDirectory(dir)) {
            // Files.list scans only the top level, so .apx files in subdirectories are not found.
            try (Stream<Path> stream = Files.list(dir)) {
                List<Path> results = stream
                        .filter(APEXLangUtils::isAPEXLangFile)
                        .collect(Collectors.toList());
                return !results.isEmpty();
            }
        } else {
            throw new InvalidParameterException(ApexMessages.getString("DIRECTORY_PATH_ERROR"));
        }
    }

    /**
     * Validates that the given source path contains valid APEXLang content.
     * For directories, checks that the directory contains .apx files at its root.
     * For zip files, checks that the zip contains at least one .apx entry.
     * A null path is considered valid.
     *
     * @param path The source path to validate (may be null).
     * @throws InvalidParameterException if the directory or zip file contains no .apx files.
     * @throws IOException if a zip file cannot be opened.
     */
    public static void validateApexLangSourcePath(Path path) throws InvalidParameterException, IOException {
        if (path == null) {
            return;
        }
        // A path that is neither a directory nor a zip, such as a single .apx file, is accepted
        // without checks.
        if (isDirectory(path)) {
            if (!doesDirectoryContainsAPEXlang(path)) {
                throw new InvalidParameterException(ApexMessages.getString("DIRECTORY_FILES_ERROR"));
            }
        } else if (isZip(path)) {
            if (!zipContainsApexLang(path)) {
                throw new InvalidParameterException(ApexMessages.getString("ZIP_FILES_ERROR"));
            }
        }
    }

    private static boolean zipContainsApexLang(Path zipPath) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Unlike the directory scan, any .apx entry at any depth in the zip counts.
                if (!entry.isDirectory() && entry.getName().endsWith(".apx")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines if the given filename is the application APEXLang file;
     * i.e. the APEXLang file that has an application block.
     *
     * @param filename The filename to check.
     * @return true if the filename is the application APEXLang file.
     */
    public static boolean isApplicationFile(String filename) {
        return filename.equals("application.apx");
    }

    /**
     * Replaces a tilde at the beginning of the path with the current user home directory.
     * Does nothing if the path does not start with a tilde.
     *
     * @param path the path to (potentially) replace the tilde in
     * @return the path with the tilde expanded (if required)
     */
    public static String expandTilde(String path) {
        // subpath(0, 1) throws for an empty path or a bare root such as "/", which has no name
        // elements.
        Path inputPath = Path.of(path);
        String firstSubPath = inputPath.subpath(0, 1).toString();
        if (firstSubPath.equals("~")) {
            final Path userHomePath = Path.of(System.getProperty("user.home"));
            // A bare tilde refers to the home directory itself
            if (inputPath.getNameCount() == 1) {
                return userHomePath.toString();
            }
            final Path inputPathWithoutTilde = inputPath.subpath(1, inputPath.getNameCount());
            return userHomePath.resolve(inputPathWithoutTilde).toString();
        }
        return path;
    }

    /**
     * Returns .apx to be used to find apx files.
     *
     * @return the APEXLang file extension
     */
    public static String getAPEXlangExtension() {
        return ".apx";
    }

    /**
     * Find and open the deployment file that matches the pattern.
     *
     * @param inputPath - the application source path
     * @param deploymentFilename - the name of the deployment file to search for
     * @return a {@link APEXLangDeploymentFile} instance for the deployment file, or null if not found.
     * @throws IOException if the deployment file couldn't be opened or parsed.
     */
    public static APEXLangDeploymentFile findDeploymentFile(Path inputPath, String deploymentFilename) throws IOException, InvalidParameterException {
        // The first deployments/<name> file found anywhere under the tree wins; Files.walk does
        // not promise a depth or name order.
        if (isDirectory(inputPath)) {
            try (Stream<Path> paths = Files.walk(inputPath)) {
                Path foundDeploymentFilePath = paths.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().equals(deploymentFilename))
                        .filter(path -> path.getParent() != null && path.getParent().getFileName().toString().equals("deployments"))
                        .findFirst()
                        .orElse(null);
                if (foundDeploymentFilePath == null) {
                    return null;
                }
                try {
                    return new APEXLangDeploymentFile(foundDeploymentFilePath);
                } catch (Exception e) {
                    throw new IOException(ApexMessages.format("DEPLOYMENT_FILE_PARSE_ERROR", foundDeploymentFilePath), e);
                }
            }
        } else if (isZip(inputPath)) {
            try (ZipFile zipFile = new ZipFile(inputPath.toFile())) {
                final String separator = detectSeparator(zipFile);
                final String expectedPath = buildZipEntryPath(separator, "deployments", deploymentFilename);
                Enumeration<? extends ZipEntry> searchEntries = zipFile.entries();
                while (searchEntries.hasMoreElements()) {
                    ZipEntry entry = searchEntries.nextElement();
                    String entryName = entry.getName();
                    // Matches the entry at the zip root or under any folder; the separator prefix
                    // prevents a match on a longer folder name such as mydeployments.
                    if (entryName.endsWith(separator + expectedPath) || entryName.equals(expectedPath)) {
                        try (InputStream is = zipFile.getInputStream(entry)) {
                            // Entry bytes are decoded as UTF-8.
                            String content = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                            return new APEXLangDeploymentFile(Path.of(entryName), content);
                        } catch (Exception e) {
                            throw new IOException(ApexMessages.format("DEPLOYMENT_FILE_PARSE_ERROR_IN_ZIP", entryName, inputPath), e);
                        }
                    }
                }
                return null;
            }
        } else if (isAPEXLangFile(inputPath)) {
            // A single .apx file carries no deployments folder, so there is nothing to search.
            return null;
        } else {
            throw new InvalidParameterException(ApexMessages.format("UNSUPPORTED_INPUT_PATH_TYPE", inputPath));
        }
    }

    /**
     * Find the .apex/apexlang.json file in a directory or zip file.
     *
     * @param inputPath - the application source path
     * @return the path to the .apex/apexlang.json file, or null if not found
     * @throws IOException if there is an error reading the file
     * @throws InvalidParameterException if the input path is not a directory, zip file, or APEXLang file
     */
    public static Path findApexInfoFile(Path inputPath) throws IOException, InvalidParameterException {
        if (isDirectory(inputPath)) {
            try (Stream<Path> paths = Files.walk(inputPath)) {
                return paths.filter(Files::isRegularFile)
                        .filter(path -> path.getFileName().toString().equals("apexlang.json"))
                        .filter(path -> path.getParent() != null && path.getParent().getFileName().toString().equals(".apex"))
                        .findFirst()
                        .orElse(null);
            }
        } else if (isZip(inputPath)) {
            try (ZipFile zipFile = new ZipFile(inputPath.toFile())) {
                final String separator = detectSeparator(zipFile);
                final String expectedPath = buildZipEntryPath(separator, ".apex", "apexlang.json");
                final java.util.Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    if (entryName.endsWith(separator + expectedPath) || entryName.equals(expectedPath)) {
                        return Path.of(entryName);
                    }
                }
                return null;
            }
        } else if (isAPEXLangFile(inputPath)) {
            return null;
        } else {
            throw new InvalidParameterException(ApexMessages.format("UNSUPPORTED_INPUT_PATH_TYPE", inputPath));
        }
    }

    /**
     * Find the .apex/apexlang.json file within an input stream.
     *
     * @param zipInputStream - the input stream containing the zip file
     * @param zipFilename - the filename of the zip file (used in error messages)
     * @return the parsed apexlang.json file as a {@link JsonObject}, or null if not found
     * @throws IOException if the zip couldn't be read or the apexlang.json file couldn't be parsed
     */
    public static JsonObject findApexInfoFile(InputStream zipInputStream, String zipFilename) throws IOException {
        // Zip entry names normally use '/' on every platform.
        final String apexInfoPrefixPath = ".apex/apexlang.json";
        try (ZipInputStream zis = new ZipInputStream(zipInputStream)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.endsWith("/" + apexInfoPrefixPath) || entryName.equals(apexInfoPrefixPath.toString())) {
                    // The reader wraps the zip stream directly, so it reads only the current
                    // entry's bytes.
                    try (JsonReader reader = Json.createReader(new InputStreamReader(zis, StandardCharsets.UTF_8))) {
                        return reader.readObject();
                    } catch (Exception e) {
                        throw new IOException(ApexMessages.format("APEX_INFO_FILE_PARSE_ERROR", entryName, zipFilename), e);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Get the parsed .apex/apexlang.json file.
     *
     * @param inputPath - the application source path
     * @return the parsed apexlang.json file, or null if not found
     * @throws IOException if the apexlang.json file couldn't be opened or parsed.
     */
    public static JsonObject getApexInfo(Path inputPath) throws IOException, InvalidParameterException {
        if (inputPath == null) {
            return null;
        }
        if (isDirectory(inputPath)) {
            final Path apexInfoPath = findApexInfoFile(inputPath);
            if (apexInfoPath == null) {
                return null;
            }
            try (InputStream is = Files.newInputStream(apexInfoPath);
                 JsonReader reader = Json.createReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
                return reader.readObject();
            } catch (Exception e) {
                throw new IOException(ApexMessages.format("APEX_INFO_FILE_PARSE_ERROR", apexInfoPath, apexInfoPath), e);
            }
        } else if (isZip(inputPath)) {
            try (InputStream is = Files.newInputStream(inputPath)) {
                return findApexInfoFile(is, inputPath.toString());
            }
        } else if (isAPEXLangFile(inputPath)) {
            return null;
        } else {
            throw new InvalidParameterException(ApexMessages.format("UNSUPPORTED_INPUT_PATH_TYPE", inputPath));
        }
    }

    /**
     * Prefers the mmdVersion recorded in the archive and only queries the database when it is
     * absent.
     */
    public static String findMmdVersion(InputStream zipInputStream, String zipFilename, Connection conn) throws IOException, SQLException {
        final JsonObject apexInfo = findApexInfoFile(zipInputStream, zipFilename);
        String mmdVersion = null;

        if (apexInfo != null) {
            mmdVersion = extractMmdVersion(apexInfo);
        }

        if (mmdVersion == null && conn != null) {
            mmdVersion = findMmdVersionFromConnection(
                conn,
                ApexUtil::getApexVersion,
                ApexUtil::getApexLangVersion
            );
        }

        return mmdVersion;
    }

    public static String findMmdVersion(Path inputPath, Connection conn) throws IOException, InvalidParameterException, SQLException {
        final JsonObject apexInfo = getApexInfo(inputPath);
        String mmdVersion = null;

        if (apexInfo != null) {
            mmdVersion = extractMmdVersion(apexInfo);
        }

        if (mmdVersion == null && conn != null) {
            mmdVersion = findMmdVersionFromConnection(
                conn,
                ApexUtil::getApexVersion,
                ApexUtil::getApexLangVersion
            );
        }

        return mmdVersion;
    }

    /**
     * Finds the MMD version from the database connection.
     * Queries the APEX version and only queries the APEXLang version if the installed
     * APEX supports APEXLang version queries.
     *
     * @param conn the database connection
     * @param apexVersionProvider supplies the installed APEX version
     * @param apexLangVersionProvider supplies the APEXLang version
     * @return the APEXLang MMD version, or null if not available
     * @throws SQLException if a database error occurs
     */
    static String findMmdVersionFromConnection(Connection conn,
            ApexVersionProvider apexVersionProvider,
            ApexLangVersionProvider apexLangVersionProvider) throws SQLException {
        // AppNotInstalledException means no version, but any SQLException from the APEXLang query
        // still propagates.
        if (conn == null) {
            return null;
        }
        String apexVersion;
        try {
            apexVersion = apexVersionProvider.getApexVersion(conn);
        } catch (AppNotInstalledException e) {
            // APEX is not installed, so APEXLang is not either
            return null;
        }

        if (!supportsApexLangVersionQuery(apexVersion)) {
            return null;
        }

        return apexLangVersionProvider.getApexLangVersion(conn);
    }

    /**
     * Checks if the given APEX version supports querying the APEXLang version.
     *
     * @param apexVersion the APEX version string
     * @return true if the APEX version is at 26.1 or later
     */
    public static boolean supportsApexLangVersionQuery(String apexVersion) {
        // Blank or null versions count as unsupported, so the database query is skipped.
        return apexVersion != null
                && !apexVersion.isBlank()
                && new Version(apexVersion).compareTo(new Version(SUPPORTED_APEXLANG_APEX_VERSION)) >= 0;
    }

    private static String extractMmdVersion(JsonObject apexInfo) {
        String mmdVersion = null;
        // getString with a default returns null when mmdVersion exists but is not a JSON string.
        if (apexInfo != null && apexInfo.containsKey("mmdVersion")) {
            mmdVersion = apexInfo.getString("mmdVersion", null);
        }
        return mmdVersion;
    }

    /**
     * Find the deployment file within an input stream (zip file).
     *
     * @param zipInputStream - the input stream containing the zip file
     * @param deploymentFilename - the name of the deployment file to search for
     * @param zipFilename - the filename of the zip file (used in error messages)
     * @return a {@link APEXLangDeploymentFile} instance for the deployment file, or null if not found.
     * @throws IOException if the deployment file couldn't be read or parsed.
     */
    public static APEXLangDeploymentFile findDeploymentFile(InputStream zipInputStream, String deploymentFilename, String zipFilename) throws IOException {
        // Zip entry names normally use '/' on every platform.
        final String deploymentFilePrefixPath = "deployments/" + deploymentFilename;
        try (ZipInputStream zis = new ZipInputStream(zipInputStream)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entryName.endsWith("/" + deploymentFilePrefixPath) || entryName.equals(deploymentFilePrefixPath.toString())) {
                    try {
                        String content = new String(zis.readAllBytes());
                        return new APEXLangDeploymentFile(Path.of(entryName), content);
                    } catch (Exception e) {
                        throw new IOException(ApexMessages.format("DEPLOYMENT_FILE_PARSE_ERROR_IN_ZIP", entryName, zipFilename), e);
                    }
                }
            }
            return null;
        }
    }

    public static APEXLangDeploymentFile getDeploymentFile(Path inputPath, Path deploymentPath) throws InvalidParameterException, IOException {
        APEXLangDeploymentFile deploymentFile = null;
        if (deploymentPath != null) {
            // A bare file name is looked up in the source's deployments folder; anything with a
            // parent is opened as given.
            if (deploymentPath.getParent() == null) {
                // The input only contained a filename
                // Search for the deployment file in the deployments directory
                deploymentFile = findDeploymentFile(inputPath, deploymentPath.toString());
                if (deploymentFile == null) {
                    throw new InvalidParameterException(ApexMessages.format("DEPLOYMENT_FILE_NOT_FOUND", deploymentPath));
                }
            } else {
                if (!Files.exists(deploymentPath)) {
                    throw new InvalidParameterException(ApexMessages.format("DEPLOYMENT_FILE_DOES_NOT_EXIST", deploymentPath));
                }

                // The input contains one or more path elements, so try to open it as a JSON file
                try {
                    deploymentFile = new APEXLangDeploymentFile(deploymentPath);
                } catch (IOException e) {
                    throw new IOException(ApexMessages.format("DEPLOYMENT_FILE_PARSE_ERROR", deploymentPath), e);
                }
            }
        } else {
            // Search for the default deployment file in the deployments directory
            deploymentFile = findDeploymentFile(inputPath, "default.json");
        }
        return deploymentFile;
    }

    public static class SetApexSessionPropertyResult {
        private final Object value;
        private final String logMessage;
        private final DeploymentValue.Type valueType;

        public SetApexSessionPropertyResult(Object value, String logMessage, DeploymentValue.Type valueType) {
            this.value = value;
            this.logMessage = logMessage;
            this.valueType = valueType;
        }

        public SetApexSessionPropertyResult(Object value, String logMessage) {
            this(value, logMessage, null);
        }

        public Object getValue() {
            return value;
        }

        public String getLogMessage() {
            return logMessage;
        }

        public DeploymentValue.Type getValueType() {
            return valueType;
        }
    }

    /**
     * Workspace priority: explicit id, explicit name, current session, deployment file, then the
     * connection's workspace. Names from input and the file are upper-cased; looked-up names are
     * used as returned.
     */
    public static SetApexSessionPropertyResult setApexSessionWorkspace(Connection conn, BigDecimal workspaceIdInput, String workspaceInput, APEXLangDeploymentFile deploymentFile) throws SQLException, ApexQueryException {
        String workspace;
        BigDecimal apexSessionWorkspaceId = null;
        String source = "";

        // Determine the workspace to use (based on priorities)
        if (workspaceIdInput != null) {
            workspace = QueryUtils.getWorkspaceNameFromId(conn, workspaceIdInput);
            source = ApexMessages.format("WORKSPACE_SOURCE_WORKSPACE_ID_INPUT", workspaceIdInput.toString());
        } else if (workspaceInput != null) {
            workspace = workspaceInput.toUpperCase();
            source = ApexMessages.getString("WORKSPACE_SOURCE_WORKSPACE_INPUT");
        } else if ((apexSessionWorkspaceId = QueryUtils.getApexSessionNumberProperty(conn, "apex.command.get_apex_session_workspace_id")) != null) {
            workspace = QueryUtils.getWorkspaceNameFromId(conn, apexSessionWorkspaceId);
            source = ApexMessages.format("WORKSPACE_SOURCE_EXISTING_SESSION", apexSessionWorkspaceId.toString());
        } else if (deploymentFile != null && deploymentFile.getString("workspace.name") != null) {
            workspace = deploymentFile.getString("workspace.name");
            if (workspace != null) {
                workspace = workspace.toUpperCase();
            }
            String deploymentSource = (deploymentFile.getSourcePath() != null) ? deploymentFile.getSourcePath().toString() : "deployment file";
            source = ApexMessages.format("WORKSPACE_SOURCE_DEPLOYMENT_FILE", deploymentSource);
        } else {
            workspace = QueryUtils.getWorkspaceName(conn);
            source = ApexMessages.getString("WORKSPACE_SOURCE_CONNECTION");
        }

        String log = ApexMessages.format("WORKSPACE_LOG_MESSAGE", workspace, source);

        try {
            QueryUtils.setApexSessionProperty(conn, "apex.command.set_workspace", workspace);
        } catch (SQLException e) {
            // The failure is rethrown naming both the workspace and where it came from.
            throw new SQLException(ApexMessages.format("WORKSPACE_FROM_SOURCE_INVALID", workspace, source), e);
        }
        return new SetApexSessionPropertyResult(workspace, log);
    }

    /**
     * Application id priority: explicit input, current session, deployment file, then a newly
     * generated id.
     */
    public static SetApexSessionPropertyResult setApexSessionApplicationId(APEXLangDeploymentFile deploymentFile, Connection conn, BigDecimal applicationIdInput) throws SQLException, ApexQueryException {
        BigDecimal applicationId;
        String source = "";

        // Determine the application id to use (based on priorities)
        if (applicationIdInput != null) {
            applicationId = applicationIdInput;
            source = ApexMessages.format("APPLICATION_ID_SOURCE_ID_INPUT", applicationIdInput.toString());
        } else {
            BigDecimal apexSessionApplicationId;
            if ((apexSessionApplicationId = QueryUtils.getApexSessionNumberProperty(conn, "apex.command.get_apex_session_application_id")) != null) {
                applicationId = apexSessionApplicationId;
                source = ApexMessages.format("APPLICATION_ID_SOURCE_EXISTING_SESSION", apexSessionApplicationId.toString());
            } else if (deploymentFile != null && deploymentFile.getNumber("app.id") != null) {
                applicationId = deploymentFile.getNumber("app.id");
                String deploymentSource = (deploymentFile.getSourcePath() != null) ? deploymentFile.getSourcePath().toString() : "deployment file";
                source = ApexMessages.format("APPLICATION_ID_SOURCE_DEPLOYMENT_FILE", deploymentSource);
            } else {
                applicationId = QueryUtils.generateApplicationId(conn);
                source = ApexMessages.getString("APPLICATION_ID_SOURCE_GENERATION");
            }
        }

        String log = ApexMessages.format("APPLICATION_ID_LOG_MESSAGE", applicationId.toString(), source);

        try {
            QueryUtils.setApexSessionProperty(conn, "apex.command.set_application_id", applicationId);
        } catch (SQLException e) {
            throw new SQLException(ApexMessages.format("APPLICATION_ID_FROM_SOURCE_INVALID", applicationId.toString(), source), e);
        }
        return new SetApexSessionPropertyResult(applicationId, log);
    }

    private static Object getPropertyValueFromDeploymentFile(APEXSessionProperty property, APEXLangDeploymentFile deploymentFile) {
        Object propertyValue = null;
        if (deploymentFile == null) {
            return null;
        }

        // The primary JSON path wins; the alternative is read only when the primary is absent.
        JsonValue value = deploymentFile.getData(property.getJsonPropertyPath());
        if (value == null && property.getAlternativeJsonPropertyPath() != null) {
            value = deploymentFile.getData(property.getAlternativeJsonPropertyPath());
        }

        if (value == null) {
            return null;
        }

        // Arrays, objects and JSON null fall through and give null, so such values count as unset.
        switch (value.getValueType()) {
            case STRING:
                propertyValue = ((JsonString) value).getString();
                break;
            case NUMBER:
                propertyValue = ((JsonNumber) value).bigDecimalValue();
                break;
            case TRUE:
                propertyValue = true;
                break;
            case FALSE:
                propertyValue = false;
                break;
        }
        return propertyValue;
    }

    /**
     * Priority: explicit input, current session via the PL/SQL getter, then the deployment file;
     * returns null when none gives a value. Only session values are tagged APEX_INTERNAL.
     */
    public static SetApexSessionPropertyResult getApexSessionProperty(APEXSessionProperty property, APEXLangDeploymentFile deploymentFile, Connection conn, Object propertyInput) throws SQLException {
        Object apexSessionPropertyValue;
        String source = "";
        Object propertyValue = null;
        DeploymentValue.Type valueType = DeploymentValue.Type.APEXLANG;

        if (propertyInput != null) {
            source = ApexMessages.getString("PROPERTY_SOURCE_INPUT");
            propertyValue = propertyInput;
        } else if (property.getPlsqlGetterApi() != null && conn != null && (apexSessionPropertyValue =
            QueryUtils.getApexSessionProperty(conn, property.getPlsqlGetterApi(), property.getApiParameterDataType())) != null) {
            source = ApexMessages.format("PROPERTY_SOURCE_EXISTING_SESSION", property.getPropertyName(), apexSessionPropertyValue.toString());
            propertyValue = apexSessionPropertyValue;
            valueType = DeploymentValue.Type.APEX_INTERNAL;
        } else if (deploymentFile != null) {
            propertyValue = getPropertyValueFromDeploymentFile(property, deploymentFile);
            if (propertyValue != null) {
                source = ApexMessages.format("PROPERTY_SOURCE_DEPLOYMENT_FILE", deploymentFile.getSourcePath());
            }
        }

        if (propertyValue != null) {
            if ("alias".equals(property.getPropertyName())) {
                // The alias is cast to String, so a non-string alias throws ClassCastException.
                propertyValue = ((String) propertyValue).toUpperCase();
            }
            String log = ApexMessages.format("PROPERTY_LOG_MESSAGE", property.getPropertyName(), propertyValue.toString(), source);

            return new SetApexSessionPropertyResult(propertyValue, log, valueType);
        }
        return null;
    }

    public static SetApexSessionPropertyResult getApexSessionProperty(APEXLangDeploymentFile deploymentFile, String jsonPropertyPath, Connection conn) throws SQLException, InvalidParameterException {
        if (deploymentFile != null) {
            String value = null;
            String source = ApexMessages.format("PROPERTY_SOURCE_DEPLOYMENT_FILE", deploymentFile.getSourcePath());

            if ("subscription.masterApps".equals(jsonPropertyPath)) {
                // The masterApps value is passed on as its JSON text.
                JsonValue masterApps = deploymentFile.getData(jsonPropertyPath);
                if (masterApps != null) {
                    value = masterApps.toString();
                }
            } else if ("subscription.mode".equals(jsonPropertyPath)) {
                String subscriptionMode = deploymentFile.getString("subscription.mode");
                if (subscriptionMode != null) {
                    APEXSessionProperty.APEXSubscriptionMode apexSubscriptionMode = null;
                    String trimmedSubscriptionMode = subscriptionMode.trim();
                    if (trimmedSubscriptionMode.isEmpty()) {
                        throw new InvalidParameterException(ApexMessages.format("PROPERTY_FROM_SOURCE_INVALID", "subscription.mode", subscriptionMode, source));
                    }
                    try {
                        apexSubscriptionMode = APEXSessionProperty.APEXSubscriptionMode.valueOf(trimmedSubscriptionMode.toUpperCase());
                    } catch (IllegalArgumentException ex) {
                        throw new InvalidParameterException(ApexMessages.format("PROPERTY_FROM_SOURCE_INVALID", "subscription.mode", trimmedSubscriptionMode, source));
                    }
                    // Without a connection the enum's own id is used instead of the database
                    // lookup.
                    value = String.valueOf(conn == null ? apexSubscriptionMode.getId() : QueryUtils.querySubscriptionModeValue(conn, apexSubscriptionMode));
                }
            }

            if (value != null) {
                String log = ApexMessages.format("PROPERTY_LOG_MESSAGE", jsonPropertyPath, value, source);
                return new SetApexSessionPropertyResult(value, log, DeploymentValue.Type.APEX_INTERNAL);
            }
        }
        return null;
    }

    /**
     * Populate the deploymentInfo map with deployment values derived from the deployment file,
     * current APEX session, and any additional special deployment file properties.
     */
    public static void populateDeploymentInfo(Map<String, DeploymentValue> deploymentInfo, List<String> specialDeploymentFileProps,
                                              Iterable<APEXSessionProperty> sessionProperties, APEXLangDeploymentFile deploymentFile,
                                              Connection conn, Function<APEXSessionProperty, Object> propertyInputProvider,
                                              Consumer<SetApexSessionPropertyResult> resultConsumer) throws SQLException, InvalidParameterException {
        SetApexSessionPropertyResult result;
        if (deploymentInfo == null) {
            throw new IllegalArgumentException("deploymentInfo must not be null");
        }

        // Special properties go in first, so a session property with the same map key overwrites
        // them.
        if (specialDeploymentFileProps != null) {
            for (String property : specialDeploymentFileProps) {
                result = getApexSessionProperty(deploymentFile, property, conn);
                if (result != null) {
                    deploymentInfo.put(property, new DeploymentValue(result.getValue(), result.getValueType()));
                    if (resultConsumer != null) {
                        resultConsumer.accept(result);
                    }
                }
            }
        }

        if (sessionProperties != null) {
            for (APEXSessionProperty property : sessionProperties) {
                Object propertyInput = (propertyInputProvider != null) ? propertyInputProvider.apply(property) : null;
                result = getApexSessionProperty(property, deploymentFile, conn, propertyInput);
                if (result != null) {
                    String key = property.getDeploymentInfoMapKey();
                    if (key != null) {
                        deploymentInfo.put(key, new DeploymentValue(result.getValue(), result.getValueType()));
                        if (resultConsumer != null) {
                            resultConsumer.accept(result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deep merge that keeps existing values: new keys are added, nested maps merge recursively,
     * and any other clash keeps the existing value.
     */
    public static void mergeDeploymentFileData(Map<String, Object> existingData, Map<String, Object> newData) {
        for (Map.Entry<String, Object> entry : newData.entrySet()) {
            if (existingData.containsKey(entry.getKey())) {
                Object existingValue = existingData.get(entry.getKey());
                if (existingValue instanceof Map && entry.getValue() instanceof Map) {
                    mergeDeploymentFileData((Map<String, Object>) existingValue, (Map<String, Object>) entry.getValue());
                }
            } else {
                existingData.put(entry.getKey(), entry.getValue());
            }
        }
    }

}
