/*
 * Walks the generated install script tree from its entry file and reports includes that point to
 * missing or unreadable files, or that reach outside the including folder through a ../ path.
 * doTest picks the entry file and include pattern from stage.generatedFormat, resets the shared
 * result collections, and calls parseFileAndGetIncludes. That method follows each include depth
 * first and records problems in static fields keyed by the including file. getFilesMessage then
 * turns each map into text and computes the totals that doTest reads right after it, so it must
 * run before those totals are used.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class StageChangelogFilesValid implements VerifyServiceInterface {
    private static final Pattern INCLUDE_PATTERN_SQL = Pattern.compile("^\\s*(?:(?:@@|@)|START\\s+)([^\"\\s]+)");
    // changelog.xml files should have every include with the xml property 'relativeToChangelogFile' to true
    private static final Pattern INCLUDE_PATTERN_XML = Pattern.compile(".*<include file=\"([^\"]*)\" relativeToChangelogFile=\"true\"/>.*");
    /**
     * Static, so a stage.generatedFormat other than sql or liquibase keeps whichever pattern the
     * previous run left.
     */
    private static Pattern usedPattern = INCLUDE_PATTERN_SQL;
    // crossReferencedFiles means the files that are referenced with the relative path ../
    private static LinkedHashMap<Path, List<Path>> missingFiles;
    /**
     * Like missingFiles, maps the including file, relative to the working directory, to the files
     * it includes, in the order they were first found.
     */
    private static LinkedHashMap<Path, List<Path>> crossReferencedFiles;
    /**
     * Both totals are filled in only by getFilesMessage, not during the walk.
     */
    private static int totalMissingFiles;
    private static int totalCrossReferencedFiles;
    private static List<Path> unreadableFiles;
    /**
     * Counts every matched include line across all visited files, repeated includes too; reset
     * after each reported result.
     */
    private static int filesChecked = 0;

    @Override
    public String getName() {
        return "stagechangelogfilesvalid";
    }

    @Override
    public String getGroup() {
        return "stage";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        missingFiles = new LinkedHashMap<>();
        crossReferencedFiles = new LinkedHashMap<>();
        unreadableFiles = new ArrayList<>();
        // Depending on type used to generate the files which will be checked they can be .sql or changelog.xml files
        Path initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/install.sql");
        String stageGeneratedFormat = (String) ProjectSettings.getConfigValue("stage.generatedFormat");
        if ("sql".equals(stageGeneratedFormat)) {
            initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/install.sql");
            usedPattern = INCLUDE_PATTERN_SQL;
        } else if ("liquibase".equals(stageGeneratedFormat)) {
            initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()), "dist/releases/main.changelog.xml");
            usedPattern = INCLUDE_PATTERN_XML;
        }
        // Visited set shared by the whole recursive walk.
        List<Path> initialProcessedFiles = new ArrayList<>();
        try {
            // A missing entry file surfaces here as NoSuchFileException, which the catch below
            // reports as a plain ERROR rather than as a missing-file entry.
            parseFileAndGetIncludes(initialFilePath, initialProcessedFiles);
            if (missingFiles.isEmpty() && crossReferencedFiles.isEmpty() && unreadableFiles.isEmpty()) {
                addMessage(MessageLevel.INFO, VerifyMessages.format("STAGECHANGELOGFILESVALID_GENERATED_FORMAT", stageGeneratedFormat) + "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_ALL_FILES_OK", filesChecked));
                filesChecked = 0;
                return true;
            } else {
                String missingAndOrCrossreferencedAndOrUnreadableFilesMessage = VerifyMessages.format("STAGECHANGELOGFILESVALID_GENERATED_FORMAT", stageGeneratedFormat);
                if (!missingFiles.isEmpty()) {
                    // getFilesMessage must run before totalMissingFiles is read, since it recounts
                    // that total while building the list; the count then picks the singular or
                    // plural message.
                    String missingFilesList = getFilesMessage(missingFiles, FilesType.MISSING);
                    if (totalMissingFiles == 1) {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_MISSINGFILE", filesChecked, missingFilesList);
                    } else {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_MISSINGFILES", totalMissingFiles, filesChecked, missingFilesList);
                    }
                }
                if (!crossReferencedFiles.isEmpty()) {
                    String crossReferencedFilesList = getFilesMessage(crossReferencedFiles, FilesType.CROSSREFERENCED);
                    if (totalCrossReferencedFiles == 1) {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILE", filesChecked, crossReferencedFilesList);
                    } else {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_CROSSREFERENCEDFILES", totalCrossReferencedFiles, filesChecked, crossReferencedFilesList);
                    }
                }
                if (!unreadableFiles.isEmpty()) {
                    // Unreadable files form a flat list, not grouped by the including file.
                    String unreadableFilesList = unreadableFiles.stream().map(Path::toString).collect(Collectors.joining(", "));
                    if (unreadableFiles.size() == 1) {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_UNREADABLEFILE", filesChecked, unreadableFilesList);
                    } else {
                        missingAndOrCrossreferencedAndOrUnreadableFilesMessage += "\n" + VerifyMessages.format("STAGECHANGELOGFILESVALID_UNREADABLEFILES", unreadableFiles.size(), filesChecked, unreadableFilesList);
                    }
                }
                addMessage(MessageLevel.ERROR, missingAndOrCrossreferencedAndOrUnreadableFilesMessage);
                filesChecked = 0;
                return false;
            }
        } catch (IOException e) {
            addMessage(MessageLevel.ERROR, "EXCEPTION", "exception", e);
            return false;
        }
    }

    /**
     * Reads the file line by line; for each include line it counts it, flags it if it is
     * cross-referenced, and recurses into the target before moving to the next line. Already
     * visited paths return at once, which stops include cycles. A failure in a nested file is
     * caught by the caller's loop, while a failure on the entry file propagates to doTest.
     */
    private void parseFileAndGetIncludes(Path currentFilePath, List<Path> processedFiles) throws IOException {
        // Normalize the path to avoid loop due to differences in notation
        Path absoluteNormalizedPath = currentFilePath.toAbsolutePath().normalize();
        if (!processedFiles.contains(absoluteNormalizedPath)) {
            processedFiles.add(absoluteNormalizedPath);
            try (BufferedReader reader = Files.newBufferedReader(absoluteNormalizedPath)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = usedPattern.matcher(line);
                    if (matcher.matches()) {
                        filesChecked++;
                        String includedRelativePathStr = matcher.group(1);
                        Path currentDir = absoluteNormalizedPath.getParent();
                        // Includes resolve against the including file's folder: from
                        // /w/dist/install.sql, releases/a.sql becomes /w/dist/releases/a.sql.
                        Path includedAbsolutePath = currentDir.resolve(includedRelativePathStr).normalize();
                        // Resolving an absolute path returns it unchanged, so this is the
                        // including file relative to the working directory, e.g. dist/install.sql,
                        // the key under which problems are grouped.
                        Path relativizedPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(currentDir.resolve(absoluteNormalizedPath).normalize());
                        // Greedy match, so group 1 is the folder after the last ../ that is
                        // followed by another segment: ../c2/a.sql gives c2.
                        Matcher matcherFolder = Pattern.compile(".*\\.\\./([^/]*)/.*").matcher(includedRelativePathStr);
                        // Matches a ../ followed directly by a file name containing a dot, such as
                        // ../a.sql.
                        Matcher matcherFile = Pattern.compile(".*\\.\\./([^/]*\\.[^/]*)").matcher(includedRelativePathStr);
                        // Capture crossReferencedFiles when the relative path has ../ in it
                        if ((matcherFolder.matches() && !currentDir.toString().contains(matcherFolder.group(1))) || matcherFile.matches()) {
                            // From a folder ending in /changes/c1, ../c2/a.sql is flagged because
                            // that folder path does not contain c2, while ../../c1/x.sql is not;
                            // either way the target is still followed below.
                            putFiles(includedAbsolutePath, relativizedPath, crossReferencedFiles);
                        }
                        try {
                            // Recursive call for each included file
                            parseFileAndGetIncludes(includedAbsolutePath, processedFiles);
                        } catch (NoSuchFileException e) {
                            // Opening a target that does not exist throws NoSuchFileException in
                            // the recursive call, so the target is recorded as missing under the
                            // including file.
                            putFiles(includedAbsolutePath, relativizedPath, missingFiles);
                        } catch (IOException e) {
                            // Any other read failure records only the target, relative to the
                            // working directory.
                            unreadableFiles.add(Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(includedAbsolutePath));
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the included file, relative to the working directory, to the list for the including
     * file and creates that list on first use; the LinkedHashMap keeps including files in the
     * order first reported.
     */
    private void putFiles(Path includedAbsolutePath, Path relativizedPath, LinkedHashMap<Path, List<Path>> files) {
        List<Path> currentReferenceFiles = files.get(relativizedPath);
        if (currentReferenceFiles != null && !currentReferenceFiles.isEmpty()) {
            currentReferenceFiles.add(Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(includedAbsolutePath));
            // Update current cross-referenced files element if already exists
            files.put(relativizedPath, currentReferenceFiles);
        } else {
            List<Path> newCurrentCrossReferencedFiles = new ArrayList<>();
            newCurrentCrossReferencedFiles.add(Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(includedAbsolutePath));
            // Add new current cross-referenced files element if not found
            files.put(relativizedPath, newCurrentCrossReferencedFiles);
        }
    }

    /**
     * Rebuilds the total for the given kind from zero and formats each including file with its
     * targets, one tab-indented target per line and one entry per line. For {dist/install.sql:
     * [a.sql, b.sql]} of kind MISSING, totalMissingFiles becomes 2 and the target list is tab,
     * a.sql, newline, tab, b.sql.
     */
    private String getFilesMessage(HashMap<Path, List<Path>> files, FilesType filesType) {
        switch (filesType) {
            case MISSING:
                totalMissingFiles = 0;
                break;
            case CROSSREFERENCED:
                totalCrossReferencedFiles = 0;
                break;
        }
        StringBuilder result = new StringBuilder();
        int firstCounter = 0;
        for (Map.Entry<Path, List<Path>> entry : files.entrySet()) {
            Path includingPath = entry.getKey();
            List<Path> includedPaths = entry.getValue();
            StringBuilder currentIncludedPaths = new StringBuilder();
            int secondCounter = 0;
            for (Path path : includedPaths) {
                if (secondCounter != 0) {
                    currentIncludedPaths.append("\n");
                }
                currentIncludedPaths.append("\t").append(path.toString());
                switch (filesType) {
                    case MISSING:
                        totalMissingFiles++;
                        break;
                    case CROSSREFERENCED:
                        totalCrossReferencedFiles++;
                        break;
                }
                secondCounter++;
            }
            String message = "";
            // Picks the resource key for one entry of the list.
            switch (filesType) {
                case MISSING:
                    message = "STAGECHANGELOGFILESVALID_MISSINGFILE_LIST";
                    break;
                case CROSSREFERENCED:
                    message = "STAGECHANGELOGFILESVALID_CROSSREFERENCED_LIST";
                    break;
            }
            if (firstCounter != 0) {
                result.append("\n");
            }
            result.append(VerifyMessages.format(message, includingPath.toString(), currentIncludedPaths.toString()));
            firstCounter++;
        }
        return result.toString();
    }

    /**
     * Selects which total getFilesMessage recounts and which list message key it uses.
     */
    private enum FilesType {
        MISSING,
        CROSSREFERENCED
    }
}
