package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Verifies that changelogs include no file twice. It checks three levels: the main changelog, the
 * release changelogs it includes, and the ticket changelogs those include.
 */
public class StageDuplicateEntries implements VerifyServiceInterface {

    private static final Pattern INCLUDE_PATTERN_SQL = Pattern.compile("^\\s*(?:(?:@@|@)|START\\s+)([^\"\\s]+)");
    /**
     * With matches(), the outer .* allow any text around the tag, but the tag must appear exactly
     * as written: file first, single spaces, "/>" with no space. If a line has two such tags, the
     * greedy leading .* makes group 1 the last one.
     */
    private static final Pattern INCLUDE_PATTERN_XML = Pattern.compile(".*<include file=\"([^\"]*)\" relativeToChangelogFile=\"true\"/>.*");
    /**
     * Chosen in doTest and read by checkDuplicateEntries for every level.
     */
    private static Pattern usedPattern = INCLUDE_PATTERN_SQL;
    private static Path initialFilePath;
    /**
     * Set by checkDuplicateEntries when a file cannot be read. doTest appends and clears it after
     * each call, so each message belongs to one file.
     */
    private static String issueReadingFileMessage = "";
    private static HashMap<Path, Integer> mainChangelogDuplicateEntries;
    private static HashMap<Path, HashMap<Path, Integer>> releaseChangelogsDuplicateEntries;
    private static HashMap<Path, HashMap<Path, Integer>> ticketChangelogsDuplicateEntries;
    /**
     * Raised by read failures and by the message builders when they find duplicates. doTest
     * reports ERROR when it is set.
     */
    private static boolean changelogError = false;

    @Override
    public String getName() {
        return "stageduplicateentries";
    }

    @Override
    public String getGroup() {
        return "stage";
    }

    /**
     * Each level's include list feeds the next level. A main changelog that cannot be read
     * therefore leads to no release or ticket checks.
     */
    @Override
    public boolean doTest(HashMap<String, Object> hashMap) {

        // This is the target when stage.generatedFormat is neither "sql" nor "liquibase".
        initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()),
                "dist/releases/main.changelog.sql");
        // The static fields keep their values between runs, so each one is reset here.
        usedPattern = INCLUDE_PATTERN_SQL;
        issueReadingFileMessage = "";
        mainChangelogDuplicateEntries = new HashMap<>();
        List<Path> mainChangelogIncludedFilesPaths = new ArrayList<>();
        releaseChangelogsDuplicateEntries = new HashMap<>();
        List<Path> releaseChangelogsIncludedFilesPaths = new ArrayList<>();
        ticketChangelogsDuplicateEntries = new HashMap<>();
        changelogError = false;
        StringBuilder message = new StringBuilder();
        String stageGeneratedFormat = (String) ProjectSettings.getConfigValue("stage.generatedFormat");
        if ("sql".equals(stageGeneratedFormat)) {
            initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()),
                    "dist/releases/main.changelog.sql");
            usedPattern = INCLUDE_PATTERN_SQL;
        } else if ("liquibase".equals(stageGeneratedFormat)) {
            initialFilePath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()),
                    "dist/releases/main.changelog.xml");
            usedPattern = INCLUDE_PATTERN_XML;
        }
        message.append(
                VerifyMessages.format("DUPLICATEENTRIES_GENERATED_FORMAT", stageGeneratedFormat));
        // check main changelog
        mainChangelogDuplicateEntries = checkDuplicateEntries(initialFilePath, mainChangelogIncludedFilesPaths);
        message.append("\n");
        // If the main changelog could not be read, the read error replaces its OK or duplicates
        // summary.
        if (!issueReadingFileMessage.isEmpty()) {
            message.append(issueReadingFileMessage);
            issueReadingFileMessage = "";
        }
        else
            message.append(getMainChangelogMessage());
        // check release changelogs
        for (Path releasePath: mainChangelogIncludedFilesPaths) {
            // A fresh list per release changelog means duplicates are counted within one release
            // changelog only. A file included by two different release changelogs is not reported.
            List<Path> currentReleasePathIncludedFilesPaths = new ArrayList<>();
            HashMap<Path, Integer> duplicateEntries = checkDuplicateEntries(releasePath, currentReleasePathIncludedFilesPaths);
            if (!duplicateEntries.isEmpty()) {
                // Keyed by the path relative to the working directory, for output.
                releaseChangelogsDuplicateEntries.put(Paths.get(
                        FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()))
                        .relativize(releasePath), duplicateEntries);
            }
            // Every file included by any release changelog is scanned as a ticket changelog. A
            // file included by two releases is scanned twice and stored again under the same key.
            releaseChangelogsIncludedFilesPaths.addAll(currentReleasePathIncludedFilesPaths);
            // Read errors are appended as they occur, ahead of this level's summary.
            if (!issueReadingFileMessage.isEmpty()) {
                message.append("\n");
                message.append(issueReadingFileMessage);
                issueReadingFileMessage = "";
            }
        }
        message.append("\n");
        // This call raises changelogError when release duplicates exist, so it must run before the
        // flag is tested.
        message.append(getReleaseOrTicketChangelogMessage(ChangelogType.RELEASE));
        // check ticket changelogs
        for (Path ticketPath: releaseChangelogsIncludedFilesPaths) {
            List<Path> currentTicketPathIncludedFilesPaths = new ArrayList<>();
            HashMap<Path, Integer> duplicateEntries = checkDuplicateEntries(ticketPath, currentTicketPathIncludedFilesPaths);
            if (!duplicateEntries.isEmpty()) {
                ticketChangelogsDuplicateEntries.put(Paths.get(
                        FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()))
                        .relativize(ticketPath), duplicateEntries);
            }
            if (!issueReadingFileMessage.isEmpty()) {
                message.append("\n");
                message.append(issueReadingFileMessage);
                issueReadingFileMessage = "";
            }
        }
        message.append("\n");
        message.append(getReleaseOrTicketChangelogMessage(ChangelogType.TICKET));

        // The flag is only complete here, after all three message builders have run, since they
        // raise it for duplicates.
        if (changelogError) {
            addMessage(MessageLevel.ERROR, message.toString());
            return false;
        } else {
            addMessage(MessageLevel.INFO, message.toString());
            return true;
        }
    }

    /**
     * Checks for duplicate entries in a changelog file.
     * <p>
     * The method parses the changelog file to find include statements using a regex pattern,
     * resolves the relative paths to absolute paths, and checks for duplicates.
     * Files seen for the first time are added to the list of included files; files that were
     * already included are counted as duplicates.
     * <p>
     * If the file cannot be read, the error flag is set and a reading issue message is stored.
     *
     * @param includingFilePath The path of the changelog file to check for duplicate entries.
     *                          This should be the path of the file that contains include statements.
     * @param changelogIncludedFilesPaths A list to store all files that are included in the changelog.
     *                                    This list is used to track already included files
     *                                    and check for duplicates.
     * @return A HashMap containing duplicate included files and their count. The keys are the paths of
     * duplicate included files, and the values are the number of extra times the file is included.
     */
    private HashMap<Path, Integer> checkDuplicateEntries(Path includingFilePath, List<Path> changelogIncludedFilesPaths) {

        HashMap<Path, Integer> changelogDuplicateEntries = new HashMap<>();
        Path absoluteNormalizedPath = includingFilePath.toAbsolutePath().normalize();

        try (BufferedReader reader = Files.newBufferedReader(absoluteNormalizedPath)) {

            String line;
            // Each line yields at most one include; an include split across lines is not seen.
            while ((line = reader.readLine()) != null) {

                // get the included relative file paths from the file's content
                Matcher matcher = usedPattern.matcher(line);

                if (matcher.matches()) {

                    String includedRelativePathStr = matcher.group(1);

                    // get the absolute path (and normalize) from an including file (current file) and potential relative
                    // paths in the included file.
                    Path currentDir = absoluteNormalizedPath.getParent();
                    // Both @ and @@ resolve against the including file's directory. normalize
                    // makes "a/../b.sql" and "b.sql" compare equal. For example,
                    // "next/release.changelog.sql" in /p/dist/releases/main.changelog.sql becomes
                    // /p/dist/releases/next/release.changelog.sql. An absolute included path is
                    // kept as it is.
                    Path includedAbsolutePath = currentDir.resolve(includedRelativePathStr).normalize();

                    // The list holds absolute paths, while the map holds relative ones. The first
                    // inclusion goes in the list and each later one adds 1, so a file included
                    // three times gets the value 2.
                    if (changelogIncludedFilesPaths.contains(includedAbsolutePath)) {

                        // Convert the includedAbsolutePath to a relative path to output in the logs
                        Path currentPath = Paths.get(FileUtils.getCWD(ScriptRunnerContext.getCurrentContext()))
                                .relativize(includedAbsolutePath);
                        if (changelogDuplicateEntries.containsKey(currentPath)) {
                            changelogDuplicateEntries.put(currentPath,
                                    changelogDuplicateEntries.get(currentPath) + 1);
                        } else {
                            changelogDuplicateEntries.put(currentPath, 1);
                        }
                    } else {
                        changelogIncludedFilesPaths.add(includedAbsolutePath);
                    }
                }
            }
        } catch (IOException e) {
            // Duplicates found before the failure are still returned, and the caller's list keeps
            // any includes already read.
            changelogError = true;
            issueReadingFileMessage = VerifyMessages.format("DUPLICATEENTRIES_ISSUE_READING_FILE", Paths.get(
                    FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(absoluteNormalizedPath).toString());
        }

        return changelogDuplicateEntries;
    }

    /**
     * enum for switch
     */
    private enum ChangelogType {
        RELEASE, TICKET
    }

    /**
     * Generates a message indicating whether the main changelog contains duplicate entries.
     *
     * If no duplicate entries are found, the method returns a message confirming that the main changelog is correctly defined.
     * If duplicate entries are found, it updates the error status and returns a message listing the duplicates.
     *
     * @return a formatted message indicating the presence or absence of duplicate entries
     */
    private static String getMainChangelogMessage() {

        Path includingFilePathRelative = Paths.get(
                FileUtils.getCWD(ScriptRunnerContext.getCurrentContext())).relativize(initialFilePath);

        if (mainChangelogDuplicateEntries.isEmpty()) {
            return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_OK", includingFilePathRelative.toString());
        } else {
            // doTest relies on this flag to fail the check.
            changelogError = true;
            return getDuplicatesMessage(includingFilePathRelative, mainChangelogDuplicateEntries);
        }
    }

    /**
     * Generates a message indicating whether the release or ticket changelogs contain duplicate entries.
     *
     * If no duplicate entries are found, a message confirming the correctness of the specified changelog type is returned.
     * If duplicate entries are found, it updates the error status and returns a formatted message listing the duplicates
     * for the appropriate changelogs.
     *
     * @param changelogType the type of changelog being processed (release or ticket)
     * @return a formatted message indicating the presence or absence of duplicate entries for the specified changelog type
     */
    private static String getReleaseOrTicketChangelogMessage(ChangelogType changelogType) {

        switch (changelogType) {

            case RELEASE -> {

                if (releaseChangelogsDuplicateEntries.isEmpty()) {
                    return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_OK",
                            VerifyMessages.getString("DUPLICATEENTRIES_RELEASECHANGELOG"));
                } else {
                    return appendDuplicateMessage(releaseChangelogsDuplicateEntries);
                }
            }

            case TICKET -> {

                if (ticketChangelogsDuplicateEntries.isEmpty()) {
                    return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_OK",
                            VerifyMessages.getString("DUPLICATEENTRIES_TICKETCHANGELOG"));
                } else {
                    return appendDuplicateMessage(ticketChangelogsDuplicateEntries);
                }
            }

            default -> {
                // Unreachable while ChangelogType has only RELEASE and TICKET.
                return "Code error: all ChangelogType cases should be covered.";
            }
        }
    }

    /**
     * Generates a formatted message listing duplicate entries for the provided changelogs.
     *
     * This method iterates through the provided hashmap of including files and their duplicate entries,
     * appending a formatted message for each entry. It also sets an error flag to true,
     * indicating that duplicate entries were found.
     *
     * @param changelogsDuplicateEntries a hashmap where the keys are the paths of the changelogs
     *                                   and the values are hashmaps containing duplicate entries
     * @return a string containing the formatted message listing all duplicate entries
     */
    private static String appendDuplicateMessage(HashMap<Path, HashMap<Path, Integer>> changelogsDuplicateEntries) {

        // The flag is set unconditionally because callers pass only a non-empty map.
        changelogError = true;
        StringBuilder message = new StringBuilder();
        int counter = 0;

        // HashMap order is unspecified, so changelogs can be listed in any order.
        for (Map.Entry<Path, HashMap<Path, Integer>> entry: changelogsDuplicateEntries.entrySet()) {

            Path includingPath = entry.getKey();
            HashMap<Path, Integer> includedScripts = entry.getValue();

            // Blocks are separated by newlines, with none trailing.
            if (counter != 0) {
                message.append("\n");
            }
            message.append(getDuplicatesMessage(includingPath, includedScripts));
            counter++;
        }
        return message.toString();
    }

    /**
     * Generates a formatted message listing duplicate entries for a given changelog file.
     *
     * This method checks the number of duplicate entries and constructs a message that
     * specifies how many entries are duplicated and lists all duplicate
     * entries in the changelog, with their count when greater than one.
     * If only one duplicate entry exists, it provides a specific message.
     *
     * @param includingFilePathRelative the path of the changelog file being checked for duplicates
     * @param duplicateEntries a hashmap containing the file paths of duplicate entries and their occurrence counts
     * @return a formatted string message detailing the duplicates in the include statements
     */
    private static String getDuplicatesMessage(Path includingFilePathRelative, HashMap<Path, Integer> duplicateEntries) {

        // A single duplicated file uses the singular message. The count appears only above 1,
        // meaning the file is included three or more times.
        if (duplicateEntries.size() == 1) {

            Path path = duplicateEntries.keySet().iterator().next();
            Integer pathCount = duplicateEntries.values().iterator().next();

            if (pathCount == 1) {
                return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_DUPLICATE", includingFilePathRelative.toString(),
                        "\t" + path.toString());
            } else {
                String countMessage = VerifyMessages.format("DUPLICATEENTRIES_TIMES", pathCount);
                return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_DUPLICATE", includingFilePathRelative.toString(),
                        "\t" + path.toString() + " " + countMessage);
            }
        } else {
            StringBuilder duplicateEntriesList = new StringBuilder();
            int counter = 0;
            for (Map.Entry<Path, Integer> entry: duplicateEntries.entrySet()) {
                if (counter != 0) {
                    duplicateEntriesList.append("\n");
                }
                Path currentPath = entry.getKey();
                Integer currentCount = entry.getValue();
                if (currentCount == 1) {
                    duplicateEntriesList.append("\t").append(currentPath.toString());
                } else {
                    String countMessage = VerifyMessages.format("DUPLICATEENTRIES_TIMES", currentCount);
                    duplicateEntriesList.append("\t").append(currentPath.toString()).append(" ").append(countMessage);
                }
                counter++;
            }
            // The size passed is the number of distinct duplicated files, not the total of extra
            // inclusions.
            return VerifyMessages.format("DUPLICATEENTRIES_CHANGELOG_DUPLICATES", includingFilePathRelative.toString(),
                    duplicateEntries.size(), duplicateEntriesList);
        }
    }
}
