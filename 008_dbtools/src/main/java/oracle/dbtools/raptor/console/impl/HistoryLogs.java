/*
 * Stores command history as a text log with one record per line: uuid, time, duration, status
 * letter and the escaped command, separated by colons. read splits each line through decode and
 * hands the rebuilt rows to a LogConsumer. write appends rows through encode and escape.
 * mergeWithLegacy uses both to combine an older log with the current one through a temporary file.
 * migrate converts the XML history under the user's home directory into this format, but only when
 * the target log does not exist yet.
 */
package oracle.dbtools.raptor.console.impl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.util.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * The mapping to actual log file columns is as follows:
 * 
 * <ol>
 * <li>U - uuid</li>
 * <li>T - timestamp in millis</li>
 * <li>D - duration in millis</li>
 * <li>S - succeeded (S), failed (F), removed (R), single chars</li>
 * <li>L - line, escaped new-lines.</li>
 * </ol>
 */
public class HistoryLogs {

    /** Status of the log record. */
    public enum LogRowStatus {
        /**
         * Written as the letters S, F and R. When reading, any letter other than S or R comes back
         * as FAILED.
         */
        SUCCEEDED, FAILED, REMOVED
    }

    /**
     * A timeMillis below zero stands for an empty time field in the file, which decode reads back
     * as -1.
     */
    public interface LogRow {
        UUID uuid();
        long timeMillis();
        long durationMillis();
        LogRowStatus status();
        String line();
    }

    /**
     * Called once per well-formed line, in file order.
     */
    public interface LogConsumer {
        void consume(LogRow logRow);
    }

    /** 
     * Migrates legacy sqlcl log to the new format. 
     * 
     * @param path - path to migration target log file.
     * @throws IOException - something went wrong.
     **/
    public void migrate(Path path) throws IOException {
        // An existing target log is never overwritten. With no target and no legacy XML file,
        // nothing happens.
        if (!Files.exists(path)) {
            final Path fromPath = Paths.get(System.getProperty("user.home"), ".sqlplus", "history.xml");
            if (Files.exists(fromPath)) {
                doMigrate(fromPath, path);
            }
        }
    }

    /**
     * Merges the rows of the legacy log file into the target log file, unless the last legacy row
     * is newer than the last row of the target log file.
     * @param legacyPath - path to legacy log file
     * @param currentPath - path to target log file.
     * @throws IOException - something went wrong.
     */
    public void mergeWithLegacy(Path legacyPath, Path currentPath) throws IOException {
        final List<LogRow> legacyEntries = new ArrayList<>(1024);
        // A missing legacy file reads as empty, so that path simply deletes nothing and returns.
        read(legacyPath, legacyEntries::add);
        if (legacyEntries.isEmpty()) {
            Files.deleteIfExists(legacyPath);
            return;
        }
        final List<LogRow> currentEntries = new ArrayList<>(1024);
        read(currentPath, currentEntries::add);
        // An empty current log skips the age check and the legacy rows are merged. Each check uses
        // the last row in file order, not the largest timestamp.
        if (!currentEntries.isEmpty()) {
            final long legacyLast = legacyEntries.get(legacyEntries.size() - 1).timeMillis();
            final long currentLast = currentEntries.get(currentEntries.size() - 1).timeMillis();
            // Example: legacy ends at 2000 and current ends at 1500, so the method returns and
            // both files are kept.
            if (legacyLast > currentLast) {
                // The legacy log is newer, leave both files untouched.
                return;
            }
        }
        // The legacy list is filtered first, so on a UUID clash the legacy row wins. Repeats
        // inside one list are dropped too: UUIDs a, a, b in legacy and b, c in current leave a, b
        // from legacy and c from current.
        final Set<UUID> seen = new HashSet<>(legacyEntries.size() + currentEntries.size());
        legacyEntries.removeIf(entry -> !seen.add(entry.uuid()));
        currentEntries.removeIf(entry -> !seen.add(entry.uuid()));
        legacyEntries.addAll(currentEntries);
        // List.sort is stable, so rows with equal times keep the legacy-then-current order.
        legacyEntries.sort(Comparator.comparingLong(LogRow::timeMillis));
        // Write out the merged log
        final Path tempPath = currentPath.resolveSibling(currentPath.getFileName() + ".tmp");
        try {
            // write appends, so any leftover temporary file must be removed first or its rows
            // would be kept.
            Files.deleteIfExists(tempPath);
            write(tempPath, legacyEntries.iterator());
            // An atomic replace means readers see either the old log or the whole merged one. If
            // the file system cannot move atomically, the move throws and both original files
            // stay.
            Files.move(tempPath, currentPath,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            // The legacy file is removed only after the merged log is in place.
            Files.deleteIfExists(legacyPath);
        }
        finally {
            // After a successful move there is nothing left to delete. On failure this removes the
            // partial temporary file.
            Files.deleteIfExists(tempPath);
        }
    }

    /**
     * Read rows from log file.
     * 
     * @param path - path to log file
     * @param logConsumer - consumer of log rows
     * @throws IOException - something went wrong.
     */
    public void read(Path path, LogConsumer logConsumer) throws IOException {
        if (Files.exists(path)) {
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                // Lines with fewer than five fields are skipped silently. A bad UUID or number
                // throws an unchecked exception out of this method.
                reader.lines().forEach(logEntry -> decode(logEntry, logConsumer));
            }
        }
    }

    /**
     * Writes the rows from the provided iterator to provided log file.
     * @param path - path to log file where to write
     * @param logRowIterator - iterator of log rows
     * @throws IOException - something went wrong.
     */
    public void write(Path path, Iterator<LogRow> logRowIterator) throws IOException {
        // A failure to create the file is only logged at FINE. The writability check below then
        // decides whether anything is written.
        if (!Files.exists(path)) {
            try {
                Files.createFile(path);
            }
            catch (IOException ex) {
                Logger.log(
                    getClass(),
                    Level.FINE,
                    "unable to create history log file",
                    ex);
            }
        }
        // A file that is not writable makes the call return without writing, and no error is
        // raised.
        if (Files.isWritable(path)) {
            // APPEND keeps existing rows, so callers that want a fresh file must remove the old
            // one first.
            try (BufferedWriter writer = FileUtils.openSecureFile(path.toAbsolutePath(), 
                    Set.of(StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE))) {
                while (logRowIterator.hasNext()) {
                    final LogRow logRow = logRowIterator.next();
                    // Each row ends with a bare "\n" on every platform. Escaping keeps the record
                    // on one physical line.
                    writer.write(encode(logRow) + "\n");
                }
            }
        }
    }

    private void decode(String logEntry, LogConsumer logConsumer) {
        // The limit of 5 leaves any colons inside the command in the last field, since escape does
        // not touch ':'. Example: "u:1:2:S:a:b" gives the line "a:b".
        final String[] tokens = logEntry.split(":", 5);
        if (tokens.length != 5) {
            return;
        }
        final UUID uuid = UUID.fromString(tokens[0]);
        // An empty time field gives -1, matching encode, which leaves the field empty for negative
        // times.
        final long timeMillis = tokens[1].isEmpty() ? -1 : Long.parseLong(tokens[1]);
        // The duration field has no empty case and must parse as a long.
        final long durationMillis = Long.parseLong(tokens[2]);
        final LogRowStatus status;
        switch (tokens[3]) {
            case "S":
                status = LogRowStatus.SUCCEEDED;
                break;
            case "R":
                status = LogRowStatus.REMOVED;
                break;
            default:
                status = LogRowStatus.FAILED;
                break;
        }
        final String line = unescape(tokens[4]);
        logConsumer.consume(createLogRow(uuid, timeMillis, durationMillis, status, line));
    }

    private String encode(LogRow logRow) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(logRow.uuid().toString());
        buffer.append(':');
        // A negative time, such as -1 read from an empty field, is written back as an empty field.
        if (logRow.timeMillis() >= 0) {
            buffer.append(Long.toString(logRow.timeMillis()));
        }
        buffer.append(':');
        buffer.append(Long.toString(logRow.durationMillis()));
        buffer.append(':');
        // The switch covers every constant, so each row gets exactly one status letter.
        buffer.append(
            switch (logRow.status()) {
                case SUCCEEDED -> 'S';
                case FAILED -> 'F';
                case REMOVED -> 'R';
            }
        );
        buffer.append(':');
        buffer.append(escape(logRow.line()));
        return buffer.toString();
    }

    /**
     * Backslashes are doubled so unescape can tell them apart from escaped line breaks. Example:
     * a, newline, b becomes a, backslash, n, b; a literal backslash-n becomes backslash,
     * backslash, n.
     */
    private String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '\n':
                sb.append('\\');
                sb.append('n');
                break;
            case '\r': 
                sb.append('\\');
                sb.append('r'); 
                break;
            case '\\':
                sb.append('\\');
                sb.append('\\');
                break;
            default:
                sb.append(ch);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Undoes escape. After a backslash the next character is taken as is, unless it is n or r. A
     * single trailing backslash, which escape never produces, makes charAt throw.
     */
    private String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '\\':
                i++;
                ch = s.charAt(i);
                switch (ch) {
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                default:
                    sb.append(ch);
                }
                break;
            default:
                sb.append(ch);
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Streams each historyItem into the new format, one line each, in document order.
     */
    private void doMigrate(Path fromPath, Path toPath) throws IOException {
        try {
        try (Writer fileWriter = new FileWriter(toPath.toFile())) {
            try (Reader fileReader = new FileReader(fromPath.toFile())) {
                final DOMParser parser = new DOMParser();
                // Whitespace is not kept, so formatting between elements does not add text nodes
                // that would hide an element's text.
                parser.setPreserveWhitespace(false);
                try {
                    parser.parse(fileReader);
                }
                catch (SAXException ex) {
                    throw new IOException(ex);
                }
                // Uses the default locale and time zone. A timestamp in any other form falls back
                // to the current time in getMillisFromTimeStamp.
                final DateFormat dateFormat = new SimpleDateFormat("d MMM y-h.m");
                final XMLDocument document = parser.getDocument();
                final NodeList rootNodes = document.getChildNodes();
                // Only the children of the document's top-level nodes are searched, so historyItem
                // elements nested deeper are ignored.
                for (int n = 0; n < rootNodes.getLength(); ++n) {
                    final Node item = rootNodes.item(n);
                    final NodeList children = item.getChildNodes();
                    for (int c = 0; c < children.getLength(); ++c) {
                        final Node child = children.item(c);
                        final String childName = child.getNodeName();
                        if (childName.equalsIgnoreCase("historyItem")) {
                            logFileEntryFromXMLNode(fileWriter, child, dateFormat);
                        }
                    }
                }
            }
            fileWriter.flush();
        }
        }
        catch (IOException | RuntimeException ex) {
            // Remove the incomplete target so that migration is attempted again next time.
            Files.deleteIfExists(toPath);
            throw ex;
        }
    }

    /**
     * Missing elements keep their defaults: an empty line, time 0, duration 0 and success.
     * timesUsed and any unknown elements are ignored.
     */
    private void logFileEntryFromXMLNode(Writer writer, Node child, DateFormat dateFormat) throws IOException {
        String line = "";
        long timeMillis = 0L;
        long durationMillis = 0L;
        boolean failed = false;
        final NodeList nodeList = child.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); ++i) {
            final Node node = nodeList.item(i);
            switch (node.getNodeName()) {
            case "original":
                line = getTextFromXMLNode(node);
                break;
            case "timestamp":
                timeMillis = getMillisFromTimeStamp(getTextFromXMLNode(node), dateFormat);
                break;
            case "timing":
                durationMillis = Long.parseLong(getTextFromXMLNode(node));
                break;
            case "failure":
                // parseBoolean gives true only for "true" in any case; anything else, including no
                // text, means success.
                failed = Boolean.parseBoolean(getTextFromXMLNode(node));
                break;
            case "timesUsed":
                break;
            }
        }
        // Legacy entries carry no id, so each gets a new random UUID. Migrating twice would
        // produce rows that cannot be matched by UUID.
        final LogRow logRow = createLogRow(UUID.randomUUID(), timeMillis, durationMillis, failed ? LogRowStatus.FAILED : LogRowStatus.SUCCEEDED, line);
        writer.write(encode(logRow) + "\n");
    }

    /**
     * Returns the current time when parsing fails, so the entry is still migrated instead of
     * aborting the whole migration.
     */
    private long getMillisFromTimeStamp(String timeStamp, DateFormat dateFormat) {
        Instant instant;
        try {
            instant = dateFormat.parse(timeStamp).toInstant();
        }
        catch (ParseException ex) {
            instant = Instant.now();
        }
        return instant.toEpochMilli();
    }

    /**
     * Only the first child is read. An element with no children, or whose first child is not text,
     * gives null. CDATA sections count as text, since they extend Text.
     */
    private String getTextFromXMLNode(Node node) {
        final Node n = node.getFirstChild();
        String text = null;
        if (n instanceof Text) {
            text = ((Text) n).getTextContent();
        }
        return text;
    }

    /** Creates a log row instance. */
    private LogRow createLogRow(UUID uuid, long timeMillis, long durationMillis, LogRowStatus status, String line) {
        // An immutable row that just returns the captured arguments. No equals is defined, so rows
        // compare by identity.
        return new LogRow() {
            @Override
            public UUID uuid() {
                return uuid;
            }

            @Override
            public long timeMillis() {
                return timeMillis;
            }

            @Override
            public long durationMillis() {
                return durationMillis;
            }

            @Override
            public LogRowStatus status() {
                return status;
            }

            @Override
            public String line() {
                return line;
            }
        };
    }

}
