package oracle.dbtools.extension.project.commands.stage.services;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.extension.project.commands.stage.StageHelpers;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.core.exceptions.ChangeLogServiceException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.util.Pair;

/**
 * Holds the changelogs of a stage run (main, release, stage, code, APEX, ORDS): their files, their
 * contents as staged, which of them changed, and writes them (the stage and code ones sorted by
 * their objects' dependencies) through the controller service.
 */
public class StageChangelogService {

    private static final String TEMPLATES = "oracle/dbtools/extension/project/commands/stage/templates/";

    /** The kinds of changelog a stage keeps. */
    public enum ChangeLogKind {
        MAIN, RELEASE, STAGE, CODE, APEX, ORDS;

        public String getKindName() {
            return name().toLowerCase();
        }

        public static ChangeLogKind fromString(String kind) {
            for (ChangeLogKind k : values()) {
                if (k.getKindName().equalsIgnoreCase(kind)) {
                    return k;
                }
            }
            return null;
        }

        public Path getLogPath(Paths paths) {
            return paths.logs.get(this);
        }

        public Path getLogRoot(Paths paths) {
            return getLogPath(paths).getParent();
        }

        public String getLogName(Paths paths) {
            return getLogPath(paths).getFileName().toString();
        }

        /** The template a missing changelog of this kind is made from. */
        public String getCreateResource(Paths paths) {
            return TEMPLATES + paths.format + "/" + getKindName() + ".changelog.tmpl";
        }

        /** Every changelog but the main one is included by its parent once created. */
        public boolean needsPostCreate() {
            return this != MAIN;
        }

        public String getLog(StageLogs logs) {
            return logs.logs.get(this);
        }

        public void setLog(StageLogs logs, String log) {
            logs.logs.put(this, log);
        }
    }

    /** The changelog files of the stage, by kind (none for a kind the project has not). */
    public static final class Paths {
        private final Map<ChangeLogKind, Path> logs = new EnumMap<>(ChangeLogKind.class);
        private final String format = StageHelpers.isSqlStage() ? "sql" : "xml";

        public Paths set(ChangeLogKind kind, Path log) {
            if (log != null) {
                logs.put(kind, log);
            }
            return this;
        }

        public Path getMainChangeLog() {
            return logs.get(ChangeLogKind.MAIN);
        }

        public Path getReleaseChangeLog() {
            return logs.get(ChangeLogKind.RELEASE);
        }

        public Path getStageChangeLog() {
            return logs.get(ChangeLogKind.STAGE);
        }

        public Path getCodeChangeLog() {
            return logs.get(ChangeLogKind.CODE);
        }

        public Path getApexChangeLog() {
            return logs.get(ChangeLogKind.APEX);
        }

        public Path getOrdsChangeLog() {
            return logs.get(ChangeLogKind.ORDS);
        }
    }

    /** The changelogs' contents as staged, by kind. */
    public static final class StageLogs {
        private final Map<ChangeLogKind, String> logs = new EnumMap<>(ChangeLogKind.class);

        /** The changelogs that have a file and a content. */
        public List<Pair<Path, String>> getActiveLogs(Paths paths) {
            List<Pair<Path, String>> active = new ArrayList<>();
            for (Map.Entry<ChangeLogKind, String> log : logs.entrySet()) {
                if (log.getValue() != null && log.getKey().getLogPath(paths) != null) {
                    active.add(new Pair<>(log.getKey().getLogPath(paths), log.getValue()));
                }
            }
            return active;
        }
    }

    /**
     * The connection a sort reads the dependencies with; one of its own is closed when returned.
     */
    public record BorrowedSortConnection(Connection connection, boolean owned) implements AutoCloseable {
        @Override
        public void close() throws java.sql.SQLException {
            if (owned && connection != null) {
                connection.close();
            }
        }
    }

    private final Paths paths;
    private final StageLogs stageLogs = new StageLogs();
    private final Set<ChangeLogKind> dirty = EnumSet.noneOf(ChangeLogKind.class);
    private final Connection connection;
    private final boolean noReSort;
    private final StageControllerManagementService controllers = new StageControllerManagementService(this);

    public StageChangelogService(Paths paths, Connection connection, boolean noReSort) {
        this.paths = paths;
        this.connection = connection;
        this.noReSort = noReSort;
    }

    /** Creates the main changelog if missing and loads the others that exist. */
    public void initializeControllers() throws ChangeLogServiceException, CreateFileException {
        controllers.initializeControllers();
    }

    /** Takes the staged content of a changelog; it is written by {@link #sortChangeLogs()} if it changed. */
    public void update(ChangeLogKind kind, String log) {
        if (log != null && !log.equals(kind.getLog(stageLogs))) {
            kind.setLog(stageLogs, log);
            synchronized (dirty) {
                dirty.add(kind);
            }
        }
    }

    /** Writes the changed changelogs, sorting the stage and code ones. */
    public void sortChangeLogs() throws ChangeLogServiceException {
        controllers.sortChangeLogs();
    }

    public Paths getPaths() {
        return paths;
    }

    public StageLogs getStageLogs() {
        return stageLogs;
    }

    public ChangeLogKind getChangeLogKind(Path log) {
        for (ChangeLogKind kind : ChangeLogKind.values()) {
            if (log.equals(kind.getLogPath(paths))) {
                return kind;
            }
        }
        return null;
    }

    public boolean isChangeLogDirty(ChangeLogKind kind) {
        synchronized (dirty) {
            return dirty.contains(kind);
        }
    }

    public void clearChangeLogDirty(ChangeLogKind kind) {
        synchronized (dirty) {
            dirty.remove(kind);
        }
    }

    public boolean isNoReSort() {
        return noReSort;
    }

    /** The stage's one connection is lent to each sort; it is not cloned. */
    public boolean supportsClonedSortConnections() {
        return false;
    }

    public BorrowedSortConnection borrowSortConnection() {
        return new BorrowedSortConnection(connection, false);
    }

    /**
     * The row that includes a file in a changelog of the given root: an XML include or a SQL
     * {@code @@} line, with the action of the change (which the sorters read) when given.
     */
    public static String getChangeLogRow(Path root, Path dest, String action) {
        String rel = root.relativize(dest).toString();
        if (StageHelpers.isSqlStage()) {
            return "@@" + rel + (action == null ? "" : " -- action=\"" + action + "\"");
        }
        return "<include file=\"" + rel + "\" relativeToChangelogFile=\"true\"/>"
                + (action == null ? "" : " <!-- action=\"" + action + "\" -->");
    }

    /**
     * Adds the row to the release changelog unless it holds it: a code changelog's row before the
     * end of the changes, any other at the end.
     */
    public static void addReleaseRow(String row, StageChangelogService host, String kindName) {
        String log = ChangeLogKind.RELEASE.getLog(host.stageLogs);
        if (log == null || log.contains(row)) {
            return;
        }
        boolean code = ChangeLogKind.CODE.getKindName().equals(kindName);
        if (StageHelpers.isSqlStage()) {
            log = code ? log.replace("--CHANGES", row + "\n--CHANGES") : log + row + "\n";
        } else if (code) {
            log = log.replace(StageConstants.getChangeEnd(), row + "\n" + StageConstants.getChangeEnd());
        } else {
            log = log.replace("</databaseChangeLog>", row + "\n</databaseChangeLog>");
        }
        host.update(ChangeLogKind.RELEASE, log);
    }

    /** Adds the row at the end of the main changelog unless it holds it. */
    public void addMainRow(String row) {
        String log = ChangeLogKind.MAIN.getLog(stageLogs);
        if (log == null || log.contains(row)) {
            return;
        }
        update(ChangeLogKind.MAIN, StageHelpers.isSqlStage() ? log + row + "\n"
                : log.replace("</databaseChangeLog>", row + "\n</databaseChangeLog>"));
    }
}
