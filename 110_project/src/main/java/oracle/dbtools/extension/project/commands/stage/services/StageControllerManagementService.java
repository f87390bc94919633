/*
 * Keeps a stage run's changelog files in step with the in-memory copies held by the host
 * StageChangelogService, and all shared state (paths, log texts, dirty flags, sort connections)
 * lives in that host. At startup the main log is created from a template and the other logs are
 * read from disk if present; initLog creates a missing log on demand, parent log first. On flush,
 * dirty logs are split into write-only and sortable groups, and the write-only group is written
 * first. Either group runs on a small thread pool when there are two or more logs and conditions
 * allow. Creating a log that needs post-create work also adds a row for it to its parent
 * changelog.
 */
package oracle.dbtools.extension.project.commands.stage.services;

import static oracle.dbtools.extension.project.commands.stage.services.StageChangelogService.getChangeLogRow;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oracle.dbtools.extension.project.commands.stage.StageHelpers;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.services.StageChangelogService.BorrowedSortConnection;
import oracle.dbtools.extension.project.commands.stage.services.StageChangelogService.ChangeLogKind;
import oracle.dbtools.extension.project.commands.stage.sorters.AbstractChangeLogSorter;
import oracle.dbtools.extension.project.commands.stage.sorters.SqlChangeLogSorter;
import oracle.dbtools.extension.project.commands.stage.sorters.XmlChangeLogSorter;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangeLogServiceException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.util.Pair;

import org.apache.commons.io.FileUtils;

class StageControllerManagementService {

	/**
	 * Owner of every path, log text and flag this class reads or changes; this class keeps no
	 * other state.
	 */
	private final StageChangelogService host;

	StageControllerManagementService(StageChangelogService host) {
		this.host = host;
	}

	/**
	 * Only the main log goes through createController, which can make directories and a template
	 * file. Release, stage, code, apex and ords logs are read only if their files exist, and null
	 * paths are skipped.
	 */
	void initializeControllers() throws ChangeLogServiceException, CreateFileException {
		if (host.getPaths().getMainChangeLog() != null) {
			createController(host.getPaths().getMainChangeLog());
		}
		if (host.getPaths().getReleaseChangeLog() != null) {
			loadController(host.getPaths().getReleaseChangeLog());
		}
		if (host.getPaths().getStageChangeLog() != null) {
			loadController(host.getPaths().getStageChangeLog());
		}
		if (host.getPaths().getCodeChangeLog() != null) {
			loadController(host.getPaths().getCodeChangeLog());
		}
		if (host.getPaths().getApexChangeLog() != null) {
			loadController(host.getPaths().getApexChangeLog());
		}
		if (host.getPaths().getOrdsChangeLog() != null) {
			loadController(host.getPaths().getOrdsChangeLog());
		}
	}

	/**
	 * Creates only kinds whose in-memory log is still null. For "STAGE" the list is [RELEASE,
	 * STAGE], so the release log exists before the stage log's post-create step adds a row to it.
	 * An unknown type yields an empty list and does nothing.
	 */
	void initLog(String logType) throws ChangeLogServiceException, CreateFileException {
		for (ChangeLogKind kind : getChangeLogKindsToInit(logType)) {
			if (kind.getLog(host.getStageLogs()) == null) {
				createController(kind.getLogPath(host.getPaths()));
			}
		}
	}

	/**
	 * Logs whose dirty flag is clear are skipped entirely, so an unchanged session writes nothing.
	 */
	void sortChangeLogs() throws ChangeLogServiceException {
		List<Pair<Path, String>> sortableLogs = new ArrayList<Pair<Path, String>>();
		List<Pair<Path, String>> writeOnlyLogs = new ArrayList<Pair<Path, String>>();
		for (Pair<Path, String> log : host.getStageLogs().getActiveLogs(host.getPaths())) {
			ChangeLogKind kind = host.getChangeLogKind(log.getKey());
			if (!host.isChangeLogDirty(kind)) {
				continue;
			}
			if (shouldSort(log.getKey())) {
				sortableLogs.add(log);
			} else {
				writeOnlyLogs.add(log);
			}
		}
		flushWriteOnlyLogs(writeOnlyLogs);
		flushSortableLogs(sortableLogs);
	}

	/**
	 * The borrowed connection is closed by try-with-resources after the save. A SQLException from
	 * borrowing or closing becomes a ChangeLogServiceException carrying the full stack trace text.
	 */
	void saveController(Path log, String data) throws ChangeLogServiceException {
		try (BorrowedSortConnection borrowedConnection = host.borrowSortConnection()) {
			saveController(log, data, borrowedConnection.connection());
		} catch (SQLException e) {
			throw new ChangeLogServiceException(Throwables.getStackTraceAsString(e));
		}
	}

	/**
	 * Rejects a null path and null or empty data before any sorter or file work is done.
	 */
	void saveController(Path log, String data, Connection sortConnection) throws ChangeLogServiceException {
		if (log == null) {
			throw new ChangeLogServiceException(StageMessages.get("BAD_CHANGELOG_INFO") + "\nNull log");
		} else if (data == null || data.isEmpty()) {
			throw new ChangeLogServiceException(StageMessages.get("INVALID_CHANGELOG_DATA"));
		}
		AbstractChangeLogSorter sorter = StageHelpers.isSqlStage() ? new SqlChangeLogSorter() : new XmlChangeLogSorter();
		try {
			String persisted = data;
			// The in-memory log and the console message are updated only when writeLog reports
			// that the file actually changed. If the disk copy already matches, the stored log
			// keeps its previous text.
			if (shouldSort(log)) {
				persisted = sorter.sort(data, sortConnection);
				if (writeLog(log, persisted)) {
					host.getChangeLogKind(log).setLog(host.getStageLogs(), persisted);
					GeneralMessages.sortChangeMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(log).toString());
				}
			} else if (writeLog(log, persisted)) {
				host.getChangeLogKind(log).setLog(host.getStageLogs(), persisted);
				GeneralMessages.updateChangeMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(log).toString());
			}
		} catch (Exception e) {
			throw new ChangeLogServiceException(Throwables.getStackTraceAsString(e));
		}
	}

	/**
	 * Returns true only when the content differs from the file and was written as UTF-8. An
	 * IOException keeps only its message.
	 */
	boolean writeLog(Path log, String sorted) throws CreateFileException {
		try {
			if (StageHelpers.filesAreDifferent(log, sorted)) {
				FileUtils.writeStringToFile(log.toFile(), sorted, StandardCharsets.UTF_8);
				return true;
			}
			return false;
		} catch (IOException e) {
			throw new CreateFileException(e.getMessage());
		}
	}

	private void flushWriteOnlyLogs(List<Pair<Path, String>> writeOnlyLogs) throws ChangeLogServiceException {
		if (writeOnlyLogs.isEmpty()) {
			return;
		}
		// With one log, or with a single processor, the logs are saved in order on the calling
		// thread, and each dirty flag is cleared right after its save.
		if (writeOnlyLogs.size() < 2 || Runtime.getRuntime().availableProcessors() <= 1) {
			for (Pair<Path, String> log : writeOnlyLogs) {
				saveController(log.getKey(), log.getValue());
				host.clearChangeLogDirty(host.getChangeLogKind(log.getKey()));
			}
			return;
		}
		// The pool size is the number of logs, capped at processors minus one. For example, 3 logs
		// on 8 processors give min(3, 7) = 3 threads, and 5 logs on 4 processors give min(5, 3) =
		// 3.
		int parallelism = Math.min(writeOnlyLogs.size(), Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
		ExecutorService executor = Executors.newFixedThreadPool(parallelism);
		try {
			List<CompletableFuture<Void>> futures = new ArrayList<CompletableFuture<Void>>();
			for (Pair<Path, String> log : writeOnlyLogs) {
				// runAsync takes a Runnable, which cannot throw checked exceptions, so each
				// failure is wrapped in ChangeLogFlushRuntimeException and unwrapped again below.
				futures.add(CompletableFuture.runAsync(() -> {
					try {
						saveController(log.getKey(), log.getValue());
						host.clearChangeLogDirty(host.getChangeLogKind(log.getKey()));
					} catch (Exception e) {
						throw new ChangeLogFlushRuntimeException(e);
					}
				}, executor));
			}
			// Waits in submission order. The first failed future in that order ends the wait, and
			// the finally block then interrupts any tasks still running.
			for (CompletableFuture<Void> future : futures) {
				future.get();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ChangeLogServiceException(e.getMessage());
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ChangeLogFlushRuntimeException) {
				Throwable rootCause = cause.getCause();
				if (rootCause instanceof ChangeLogServiceException) {
					throw (ChangeLogServiceException) rootCause;
				}
				if (rootCause instanceof RuntimeException) {
					throw (RuntimeException) rootCause;
				}
				throw new ChangeLogServiceException(rootCause == null ? null : rootCause.getMessage());
			}
			throw new ChangeLogServiceException(cause == null ? null : cause.getMessage());
		} finally {
			executor.shutdownNow();
		}
	}

	private void flushSortableLogs(List<Pair<Path, String>> sortableLogs) throws ChangeLogServiceException {
		if (sortableLogs.isEmpty()) {
			return;
		}
		// Sorting also needs cloned sort connections. Without them the sortable logs are processed
		// one at a time through the single-argument save.
		if (sortableLogs.size() < 2 || Runtime.getRuntime().availableProcessors() <= 1 || !host.supportsClonedSortConnections()) {
			for (Pair<Path, String> log : sortableLogs) {
				saveController(log.getKey(), log.getValue());
				host.clearChangeLogDirty(host.getChangeLogKind(log.getKey()));
			}
			return;
		}
		int parallelism = Math.min(sortableLogs.size(), Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
		ExecutorService executor = Executors.newFixedThreadPool(parallelism);
		try {
			List<CompletableFuture<Void>> futures = new ArrayList<CompletableFuture<Void>>();
			for (Pair<Path, String> log : sortableLogs) {
				futures.add(CompletableFuture.runAsync(() -> {
					// Each task borrows and closes its own connection, so parallel sorts never
					// share one connection.
					try (BorrowedSortConnection borrowedConnection = host.borrowSortConnection()) {
						saveController(log.getKey(), log.getValue(), borrowedConnection.connection());
						host.clearChangeLogDirty(host.getChangeLogKind(log.getKey()));
					} catch (Exception e) {
						throw new ChangeLogFlushRuntimeException(e);
					}
				}, executor));
			}
			for (CompletableFuture<Void> future : futures) {
				future.get();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ChangeLogServiceException(e.getMessage());
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof ChangeLogFlushRuntimeException) {
				Throwable rootCause = cause.getCause();
				if (rootCause instanceof ChangeLogServiceException) {
					throw (ChangeLogServiceException) rootCause;
				}
				if (rootCause instanceof RuntimeException) {
					throw (RuntimeException) rootCause;
				}
				throw new ChangeLogServiceException(rootCause == null ? null : rootCause.getMessage());
			}
			throw new ChangeLogServiceException(cause == null ? null : cause.getMessage());
		} finally {
			executor.shutdownNow();
		}
	}

	// Carries checked failures out of the asynchronous flush tasks.
	private static final class ChangeLogFlushRuntimeException extends RuntimeException {
		private ChangeLogFlushRuntimeException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Creates missing parent directories first. The directory message is printed only when the
	 * parent did not exist beforehand, as recorded in update.
	 */
	private void createController(Path log) throws ChangeLogServiceException, CreateFileException {
		if (!log.toFile().exists()) {
			try {
				boolean update = log.getParent().toFile().exists();
				FileUtils.createParentDirectories(log.toFile());
				if (!update) {
					GeneralMessages.createDirMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(log).toString());
				}
			} catch (Exception e) {
				throw new CreateFileException(Throwables.getStackTraceAsString(e));
			}
		}
		try {
			ChangeLogKind kind = host.getChangeLogKind(log);
			// The template helper returns the created content as the pair's value. Only a non-null
			// value replaces the in-memory log.
			Pair<Path, String> created = StageHelpers.createFileUsingTemplate(kind.getLogRoot(host.getPaths()), kind.getLogName(host.getPaths()), kind.getCreateResource(host.getPaths()));
			if (created.getValue() != null) {
				kind.setLog(host.getStageLogs(), created.getValue());
			}
			if (!kind.needsPostCreate()) {
				return;
			}
			// Stage and code logs are listed in the release log, while release, apex and ords logs
			// are listed in the main log.
			switch (kind) {
				case STAGE:
				case CODE:
					host.addReleaseRow(getChangeLogRow(ChangeLogKind.RELEASE.getLogRoot(host.getPaths()), kind.getLogPath(host.getPaths()), null), host, kind.getKindName());
					break;
				case RELEASE:
				case APEX:
				case ORDS:
					host.addMainRow(getChangeLogRow(ChangeLogKind.MAIN.getLogRoot(host.getPaths()), kind.getLogPath(host.getPaths()), null));
					break;
				default:
					break;
			}
		} catch (Exception e) {
			throw new ChangeLogServiceException(StageMessages.format("CHANGELOG_ERROR", log,  e.getMessage()));
		}
	}

	/**
	 * A missing file is not an error: the call returns and the in-memory log is left unchanged.
	 * The path checked and read comes from the kind, not from the argument.
	 */
	private void loadController(Path log) throws CreateFileException {
		final ChangeLogKind kind = host.getChangeLogKind(log);
		if (!kind.getLogPath(host.getPaths()).toFile().exists()) {
			return;
		}
		try {
			kind.setLog(host.getStageLogs(), FileUtils.readFileToString(kind.getLogPath(host.getPaths()).toFile(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new CreateFileException(Throwables.getStackTraceAsString(e));
		}
	}

	/**
	 * Only stage and code logs are sorted, and never when the host's no-resort option is set.
	 */
	private boolean shouldSort(Path log) {
		ChangeLogKind kind = host.getChangeLogKind(log);
		return ((kind == ChangeLogKind.STAGE || kind == ChangeLogKind.CODE) && !host.isNoReSort());
	}

	/**
	 * The parent kind is inserted at index 0 so that initLog creates it before the child.
	 */
	private List<ChangeLogKind> getChangeLogKindsToInit(String logType) {
		ChangeLogKind kind = ChangeLogKind.fromString(logType);
		if (kind == null) {
			return List.of();
		}
		List<ChangeLogKind> kindsToInit = new ArrayList<ChangeLogKind>();
		kindsToInit.add(kind);
		switch (kind) {
			case STAGE:
			case CODE:
				kindsToInit.add(0, ChangeLogKind.RELEASE);
				break;
			case RELEASE:
			case APEX:
			case ORDS:
				kindsToInit.add(0, ChangeLogKind.MAIN);
				break;
			default:
				break;
		}
		return kindsToInit;
	}
}
