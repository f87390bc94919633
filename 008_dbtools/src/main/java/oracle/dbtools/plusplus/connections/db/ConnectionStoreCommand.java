/*
 * Implements the CONNMGR command: a map from parsed sub-command type to handler method is looked
 * up for each parsed command, and the chosen handler runs with any exception turned into a logged
 * user message. The handlers import connections from files, archives or OCI, export chosen
 * connections to an archive protected by a named secret from SecretCache, list, show, test and
 * clone stored connections, and add, delete, move or rename folders and connections. After each
 * handler that changes stored connections, NamedConnections is refreshed so later lookups in the
 * same session see the change. The folder handlers are added to the map on every handleEvent call,
 * not in the constructor.
 */
package oracle.dbtools.plusplus.connections.db;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.connections.Location;
import oracle.dbtools.connections.StorageManager;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.folder.FolderOperationException;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionCloner;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.oci.connections.OCIHelperFactory;
import oracle.dbtools.core.oci.connections.OCIStoredConnectionSupport;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.core.util.DbtoolsException;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.net.commands.CommandMessages;
import oracle.dbtools.net.commands.OCICommand;
import oracle.dbtools.plusplus.connections.db.imp.ArchivePathImporterFactory;
import oracle.dbtools.plusplus.connections.db.imp.ImportedConnectionResult;
import oracle.dbtools.plusplus.connections.db.imp.Importer;
import oracle.dbtools.plusplus.connections.db.imp.LegacyPathImporterFactory;
import oracle.dbtools.plusplus.connections.db.imp.OCIImporter;
import oracle.dbtools.plusplus.connections.db.imp.PathImporterFactory;
import oracle.dbtools.plusplus.connections.db.storage.SQLclConnectionCloner;
import oracle.dbtools.plusplus.secret.SecretCache;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionArchiveManager;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.save.ConnectionsFolderManager;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.NamedConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

@Restricted(level = Restricted.Level.R4)
public class ConnectionStoreCommand extends ParsedCommandListener {

	/**
	 * Always true here; handleEvent copies it into the script context under
	 * IS_CONNECTIONS_FOLDER_SUPPORT_ENABLED before each dispatch.
	 */
	public final boolean isConnectionsFolderSupportEnabled = true;

	/**
	 * Keyed by the parsed command type; a missing key makes handleEvent return false, so the
	 * command is reported as not handled.
	 */
	private final Map<Type, SubCommand> subcommands = new HashMap<>();

	/**
	 * Registers only the six non-folder handlers; add, delete, move and rename are not present
	 * until the first handleEvent call.
	 */
	public ConnectionStoreCommand() {
		super();
		subcommands.put(ConnectionStoreOptions.IMPORT_COMMAND, this::handleImportCommand);
		subcommands.put(ConnectionStoreOptions.EXPORT_COMMAND, this::handleExportCommand);
		subcommands.put(ConnectionStoreOptions.LIST_COMMAND, this::handleListCommand);
		subcommands.put(ConnectionStoreOptions.SHOW_COMMAND, this::handleShowCommand);
		subcommands.put(ConnectionStoreOptions.TEST_COMMAND, this::handleTestCommand);
		subcommands.put(ConnectionStoreOptions.CLONE_COMMAND, this::handleCloneCommand);
	}
	@Override
	public String getDescription() {
		return "The Connection manager (CONNMGR)  command allows you to import connections from SQLDeveloper, list and test them.";
	}

	/**
	 * Runs on every handleEvent; putting the same four keys again replaces the entries, so the map
	 * does not grow across calls.
	 */
	private void registerFolderCommandsHandlers() {
		subcommands.put(ConnectionStoreOptions.ADD_COMMAND, this::handleAddCommand);
		subcommands.put(ConnectionStoreOptions.DELETE_COMMAND, this::handleDeleteCommand);
		subcommands.put(ConnectionStoreOptions.MOVE_COMMAND, this::handleMoveCommand);
		subcommands.put(ConnectionStoreOptions.RENAME_COMMAND, this::handleRenameCommand);
	}

	/**
	 * FOLDER is checked before CONN, so when both are given only the folder is renamed; with
	 * neither, only a usage message is logged and nothing changes.
	 */
	private void handleRenameCommand(CommandContext commandContext, ParsedCommand parsedCommand) {
		String folderPath = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		String connName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.CONN);
		String destPath = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.DEST_PATH);

		MessageLogger logger = commandContext.getMessageLogger();
		ConnectionsFolderManager connectionsFolderManager = new ConnectionsFolderManager();

		if (folderPath != null) {
			connectionsFolderManager.renameFolder(folderPath, destPath);
			logger.logUserMessage(ConnectionStoreResources.format("FOLDER_RENAMED_SUCCESSFULLY", folderPath));
		} else if (connName != null) {
			connectionsFolderManager.renameConnection(connName, destPath);
			// Only the connection branch refreshes NamedConnections, so name lookups see the new
			// connection name.
			NamedConnections.refresh();
			logger.logUserMessage(ConnectionStoreResources.format("CONNECTION_RENAMED_SUCCESSFULLY", connName));
		} else {
			logger.logUserMessage(ConnectionStoreResources.format("INVALID_OPTIONS_COMBINATION", "rename"));
		}
	}

	/**
	 * Same precedence as rename: a FOLDER option wins over CONN, and DEST_PATH is the target
	 * folder for either kind of move.
	 */
	private void handleMoveCommand(CommandContext commandContext, ParsedCommand parsedCommand) {
		String folderPath = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		String connName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.CONN);
		String destFolderPath = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.DEST_PATH);

		MessageLogger logger = commandContext.getMessageLogger();
		ConnectionsFolderManager connectionsFolderManager = new ConnectionsFolderManager();

		if (folderPath != null) {
			connectionsFolderManager.moveFolder(folderPath, destFolderPath);
			logger.logUserMessage(ConnectionStoreResources.format("FOLDER_MOVED", folderPath, destFolderPath));
		} else if (connName != null) {
			connectionsFolderManager.moveConnection(connName, destFolderPath);
			NamedConnections.refresh();
			logger.logUserMessage(ConnectionStoreResources.format("CONNECTION_MOVED", connName, destFolderPath));
		} else {
			logger.logUserMessage(ConnectionStoreResources.format("INVALID_OPTIONS_COMBINATION", "move"));
		}
	}

	/**
	 * FOLDER takes precedence over CONN; the FORCE value is passed only to folder deletion, not to
	 * connection deletion.
	 */
	private void handleDeleteCommand(CommandContext commandContext, ParsedCommand parsedCommand) {
		String folderPath = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		String connName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.CONN);
		boolean isForceDelete = (Boolean) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FORCE);

		MessageLogger logger = commandContext.getMessageLogger();
		ConnectionsFolderManager connectionsFolderManager = new ConnectionsFolderManager();

		if (folderPath != null) {
			connectionsFolderManager.deleteFolder(folderPath, isForceDelete);
			logger.logUserMessage(ConnectionStoreResources.format("FOLDER_DELETED_SUCCESSFULLY", folderPath));
		} else if (connName != null) {
			ConnectionContext connectionContext = commandContext.getScriptRunnerContext().getService(ConnectionContext.class);
			// The name of the connection in use is read from the current connection properties and
			// compared by exact, case-sensitive equals.
			String currentConnection = (String) connectionContext.getCurrentPropertyValues().getValueOf(NamedConnectionProperty.NAME);

			// the connection currently in use cannot be deleted
			if (connName.equals(currentConnection)) {
				// Thrown rather than logged; handleEvent catches it and shows its message, and the
				// connection store is left untouched.
				throw new FolderOperationException(ConnectionsResources.format("UNAUTHORIZED_ACTION", connName));
			}

			connectionsFolderManager.deleteConnection(connName);
			NamedConnections.refresh();
			logger.logUserMessage(ConnectionStoreResources.format("CONNECTION_DELETED_SUCCESSFULLY", connName));
		} else {
			logger.logUserMessage(ConnectionStoreResources.format("INVALID_OPTIONS_COMBINATION", "delete"));
		}
	}

	/**
	 * Only the FOLDER option is read; the path goes to the folder manager unchanged and success is
	 * logged once that call returns.
	 */
	private void handleAddCommand(CommandContext commandContext, ParsedCommand parsedCommand) {
		String folderPath = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);

		MessageLogger logger = commandContext.getMessageLogger();
		ConnectionsFolderManager connectionsFolderManager = new ConnectionsFolderManager();

		connectionsFolderManager.addFolder(folderPath);
		logger.logUserMessage(ConnectionStoreResources.format("FOLDER_ADDED_SUCCESSFULLY", folderPath));
	}

	private SubCommand getSubcommand(Type command) {
		return subcommands.get(command);
	}

	/**
	 * Returns true for any registered sub-command even when its handler throws, because the
	 * failure is already reported to the user as a message.
	 */
	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		final CommandContext cmdCtx = CommandContext.of(ctx, ConnectionStoreCommand.class);
		Type type = parsedCommand.getType();

		// Set before the lookup, so the property is present even when the type has no handler and
		// false is returned.
		ctx.putProperty("IS_CONNECTIONS_FOLDER_SUPPORT_ENABLED", isConnectionsFolderSupportEnabled);
		registerFolderCommandsHandlers();

		SubCommand subCommand = getSubcommand(type);
		if (subCommand == null)
			return false;
		try {
			subCommand.handleSubcommand(cmdCtx, parsedCommand);
		} catch (Exception e) {
			// Prefers the cause's message: a handler failing with a RuntimeException that wraps an
			// IOException shows the IOException's message instead of the wrapper's.
			cmdCtx.getMessageLogger().logUserMessage(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
		}
		return true;
	}

	/**
	 * Builds either an OCI importer or a path-based importer, runs it, logs each result and the
	 * total, then refreshes named connections.
	 */
	private void handleImportCommand(CommandContext ctx, ParsedCommand parsedCommand) {
		final MessageLogger logger = ctx.getMessageLogger();
		logger.traceMessage("CONNECTIONS IMPORT");

		final boolean listOnly = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.LIST_CONTENTS);
		final String duplicates = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.DUPLICATES);
		logger.traceMessage("Duplicate options = " + duplicates);
		// Upper-cased with Locale.ROOT so, for example, "skip" maps to a SKIP constant whatever
		// the default locale; an unknown value makes valueOf throw IllegalArgumentException, which
		// handleEvent reports.
		final ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy = ConnectionStoreOptions.DuplicatesPolicy.valueOf(duplicates.toUpperCase(java.util.Locale.ROOT));
		// A snapshot of names taken before the import; the importer receives it to apply the
		// duplicates policy.
		final Collection<String> existingConnections = NamedConnections.instance().listConnections();
			
		final String secretName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.KEY);
		boolean stripPwd = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.STRIP_PASSWORDS);
		String targetFolder = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		Importer importer;
		// OCI import rejects key, strip-passwords, list and folder options with a
		// DbtoolsException; the IMPORT_LOCATION parameter is used as a display name rather than a
		// file path.
		if (parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.OCI)) {
			if (secretName != null || stripPwd) {
				throw new DbtoolsException(ConnectionStoreResources.getString("OCI_INVALID_OPTIONS_COMBINATION"));
			}
			if (listOnly) {
				throw new DbtoolsException(ConnectionStoreResources.getString("OCI_LIST_NOT_SUPPORTED"));
			}
			if (targetFolder != null) {
				throw new DbtoolsException(ConnectionStoreResources.getString("OCI_FOLDER_NOT_SUPPORTED"));
			}
			importer = OCIImporter.builder().displayName((String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.IMPORT_LOCATION))
					.connectionSupport(createOciSupport(ctx.getScriptRunnerContext()))
					.duplicatesPolicy(duplicatesPolicy).existingConnections(existingConnections).commandContext(ctx).build();
		} else {
			String path = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.IMPORT_LOCATION);
			logger.traceMessage("import path = " + path);
			// Resolved through FileUtils against the script context; a null result is reported as
			// file not found and the import stops.
			final Path importPath = FileUtils.getFilePath(ctx.getScriptRunnerContext(), path);
			if (importPath == null) {
				logger.logUserMessage(ConnectionStoreResources.format("FAILURE_FILE_NOT_FOUND", path));
				return;
			}
			// Listing returns before any secret is resolved, so list mode only reads the file and
			// imports nothing.
			if (listOnly) {
				handleListArchiveContents(importPath, secretName, logger);
				return;
			}
			final TextSecret secret = resolveImportSecret(importPath, stripPwd, secretName, logger);
			// The null check alone is ambiguous because resolveImportSecret also returns null when
			// neither key nor strip-passwords is given; only a given but unresolved key aborts
			// here.
			if (secretName != null && secret == null) {
				// Key was provided but not found - error already logged, return early
				return;
			}
			importer = PathImporterFactory.getImporter(importPath, duplicatesPolicy, existingConnections, ctx, secret, stripPwd, targetFolder);
		}
		// The count covers every result returned by the importer, whatever each result's own
		// outcome.
		Collection<ImportedConnectionResult> connections = importer.importConnections();
		connections.forEach(result -> result.logResult(logger));
		logger.logUserMessage(ConnectionStoreResources.format("IMPORT_CONNECTIONS_COUNT", connections.size()));
		NamedConnections.refresh();
	}

	/**
	 * Resolves the secret for import based on the import file type and options.
	 * - Legacy imports with --strip-passwords: no secret needed, a provided --key is ignored
	 * - Imports with --key: look up the key; if not found, error and return null to signal abort
	 * - Other imports with --strip-passwords (no --key): no secret needed
	 * - No --key and no --strip-passwords: secret is null
	 * 
	 * @return the resolved TextSecret, or null if no secret applies or the import should abort (e.g. key not found)
	 */
	TextSecret resolveImportSecret(Path importPath, boolean stripPwd, String secretName, MessageLogger logger) {
		// Check whether this is a legacy file
		boolean isLegacyImport = new LegacyPathImporterFactory().canHandle(importPath);
		
		// The legacy check comes before the key lookup, so a legacy file with both
		// --strip-passwords and --key gets a warning and an empty secret, and the key is never
		// searched for.
		if (stripPwd && isLegacyImport) {
			// Warn if a key was also provided
			if (secretName != null) {
				logger.logUserMessage(ConnectionStoreResources.getString("IMPORT_KEY_IGNORED_STRIP"));
			}
			return TextSecret.none();
		}
		
		// --key was provided: look up the secret
		if (secretName != null) {
			// findSecret returns a TextSecret whose isPresent tells whether the name resolved; the
			// not-found message reuses the export message key.
			TextSecret secret = SecretCache.getInstance().findSecret(secretName);
			if (!secret.isPresent()) {
				logger.logUserMessage(ConnectionStoreResources.format("EXPORT_KEY_NOT_FOUND", secretName));
				return null;
			}
			return secret;
		}
		
		// Reached only for non-legacy files with --strip-passwords and no --key; TextSecret.none()
		// is a non-null empty secret, unlike the null returned below.
		if (stripPwd) {
			return TextSecret.none();
		}
		
		// No --key and no --strip-passwords: return null
		return null;
	}
	
	/**
	 * The archive factory is tried first, so a file both factories accept is listed as an archive
	 * and needs a key.
	 */
	private void handleListArchiveContents(final Path importPath, final String secretName, final MessageLogger logger) {
		ArchivePathImporterFactory archiveFactory = new ArchivePathImporterFactory();
		if (archiveFactory.canHandle(importPath)) {
			handleListArchiveFile(importPath, secretName, logger);
		} else if (new LegacyPathImporterFactory().canHandle(importPath)) {
			handleListLegacyFile(importPath, logger);
		} else {
			logger.logUserMessage(ConnectionStoreResources.format("UNSUPPORTED_IMPORT_LOCATION", importPath));
		}
	}
	
	/**
	 * An archive can be listed only with a resolved key; a missing or unknown key logs a message
	 * and lists nothing.
	 */
	private void handleListArchiveFile(final Path importPath, final String secretName, final MessageLogger logger) {
		if (secretName == null) {
			logger.logUserMessage(ConnectionStoreResources.getString("IMPORT_LIST_KEY_REQUIRED"));
			return;
		}
		
		TextSecret secret = SecretCache.getInstance().findSecret(secretName);
		if (!secret.isPresent()) {
			logger.logUserMessage(ConnectionStoreResources.format("EXPORT_KEY_NOT_FOUND", secretName));
			return;
		}
		
		try {
			// Reads entry metadata with the secret; an IOException, for example from a bad file,
			// is reported as a loading failure instead of escaping.
			var metadata = ConnectionArchiveManager.listExportedConnections(importPath, secret);
			if (metadata.isEmpty()) {
				logger.logUserMessage(ConnectionStoreResources.getString("IMPORT_LIST_NO_CONNECTIONS"));
				return;
			}
			
			logger.logUserMessage(ConnectionStoreResources.format("IMPORT_LIST_HEADER", metadata.size()));
			for (var conn : metadata) {
				logger.logUserMessage(ConnectionStoreResources.format("IMPORT_LIST_ENTRY", conn.getName(), conn.getType()));
			}
		} catch (IOException e) {
			logger.logUserMessage(ConnectionStoreResources.format("FAILURE_LOADING_FILE", importPath.toString(), e.getMessage()));
		}
	}
	
	/**
	 * Opens the legacy file as a storage location with autosave off, so listing does not write
	 * back, and reads only the "jdbc" storage.
	 */
	private void handleListLegacyFile(final Path importPath, final MessageLogger logger) {
		try {
			// Create a Location from the file path
			Location jsonFile = Location.createFileLocation(importPath);
			var storageManager = StorageManager.builder()
					.location(jsonFile)
					.autosave(false)
					.addEnvValue(ReferenceWorker.KEY, ReferenceWorker.createNullWorker())
					.build();
			var storage = storageManager.<DatabaseProvider>getStorage("jdbc");
			
			String[] connNames = storage.listConnections();
			
			if (connNames.length == 0) {
				logger.logUserMessage(ConnectionStoreResources.getString("IMPORT_LIST_NO_CONNECTIONS"));
				return;
			}
			
			logger.logUserMessage(ConnectionStoreResources.format("IMPORT_LIST_HEADER", connNames.length));
			for (String name : connNames) {
				// Every legacy entry is shown with the type "jdbc" because only that storage is
				// read.
				logger.logUserMessage(ConnectionStoreResources.format("IMPORT_LIST_ENTRY", name, "jdbc"));
			}
		} catch (Exception e) {
			// Any exception while opening or reading the storage is caught here and shown as a
			// loading failure naming the path.
			logger.logUserMessage(ConnectionStoreResources.format("FAILURE_LOADING_FILE", importPath.toString(), e.getMessage()));
		}
	}

	/**
	 * Validation runs in a fixed order: key present, key resolvable, a destination, then exactly
	 * one selection (names, folder or all), each failure logging one message and stopping.
	 */
	private void handleExportCommand(CommandContext ctx, ParsedCommand parsedCommand) {
		final MessageLogger logger = ctx.getMessageLogger();
		
		// Get and validate key FIRST (before checking other options)
		final String secretName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.KEY);
		if (secretName == null) {
			logger.logUserMessage(ConnectionStoreResources.getString("EXPORT_KEY_REQUIRED"));
			return;
		}
		
		// Resolve the secret
		TextSecret secret = SecretCache.getInstance().findSecret(secretName);
		if (!secret.isPresent()) {
			logger.logUserMessage(ConnectionStoreResources.format("EXPORT_KEY_NOT_FOUND", secretName));
			return;
		}
		
		// Get other options
		final String folderPath = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		final boolean exportAll = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.ALL_CONNECTIONS);
		final boolean overwrite = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.OVERWRITE);
		final boolean preserveFolders = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.PRESERVE_FOLDERS);
		
		// Get connection names from grammar value (list of strings)
		@SuppressWarnings("unchecked")
		List<String> allArgs = (List<String>) parsedCommand.getGrammarValue();
		
		// Need at least one argument (destination)
		if (allArgs == null || allArgs.isEmpty()) {
			logger.logUserMessage(ConnectionStoreResources.getString("EXPORT_DESTINATION_REQUIRED"));
			return;
		}

		// The last grammar value is the destination and all earlier ones are connection names:
		// ["a","b","out.zip"] gives names [a, b] and destination out.zip.
		final String destination = allArgs.get(allArgs.size() - 1);
		// subList is a view backed by allArgs, so the list must not be changed while the names are
		// in use.
		final List<String> connectionNames = allArgs.size() > 1 ? allArgs.subList(0, allArgs.size() - 1) : Collections.emptyList();

		// Counts the chosen selection modes: --all with --folder gives 2 and is rejected; nothing
		// chosen gives 0 and is also rejected.
		final int optionCount = (exportAll ? 1 : 0) + (folderPath != null ? 1 : 0) + (!connectionNames.isEmpty() ? 1 : 0);
		if (optionCount > 1) {
			logger.logUserMessage(ConnectionStoreResources.getString("EXPORT_MUTUALLY_EXCLUSIVE_OPTIONS"));
			return;
		}
		if (optionCount == 0) {
			logger.logUserMessage(ConnectionStoreResources.getString("EXPORT_NO_SELECTION"));
			return;
		}
		
		// Resolve destination path
		Path exportPath = resolveExportPath(ctx.getScriptRunnerContext(), destination);
		
		// Perform the export
		ConnectionArchiveManager exporter = new ConnectionArchiveManager();
		ConnectionArchiveManager.ExportOptions.Builder builder = ConnectionArchiveManager.ExportOptions.builder()
				.overwrite(overwrite)
				.preserveFolderStructure(preserveFolders);
		// Since exactly one mode passed the count check, only one branch runs and connectionNames
		// is set once.
		if (!connectionNames.isEmpty()) {
			builder.connectionNames(connectionNames);
		} else if (folderPath != null) {
			List<String> folderConnections = getConnectionsInFolder(folderPath, logger);
			// null means the folder was not found and the error is already logged; an empty list
			// means the folder exists with no connections.
			if (folderConnections == null) {
				// Folder not found - error already logged, abort export
				return;
			}
			if (folderConnections.isEmpty()) {
				// Folder exists but is empty - inform user
				logger.logUserMessage(ConnectionStoreResources.format("EXPORT_FOLDER_EMPTY", folderPath));
				return;
			}
			builder.connectionNames(folderConnections);
		} else if (exportAll) {
			// Get all connections from storage
			Collection<String> allConnections = NamedConnections.instance().listConnections();
			if (allConnections.isEmpty()) {
				logger.logUserMessage(ConnectionStoreResources.getString("EXPORT_NO_CONNECTIONS_STORED"));
				return;
			}
			builder.connectionNames(allConnections);
		}
		// Only the messages of the result are used here; they are logged in order and nothing else
		// is inspected.
		ConnectionArchiveManager.ExportResult result = exporter.exportConnections(exportPath, secret, builder.build());
		
		// Log messages
		for (String message : result.getMessages()) {
			logger.logUserMessage(message);
		}
	}
	
	/**
	 * Example: "out.zip" with working directory /home/u gives /home/u/out.zip, while
	 * "/tmp/out.zip" is returned as given; Path.of throws InvalidPathException for strings the
	 * platform cannot parse.
	 */
	static Path resolveExportPath(ScriptRunnerContext ctx, String destination) {
		Path destinationPath = Path.of(destination);
		return destinationPath.isAbsolute() ? destinationPath : Path.of(FileUtils.getCWD(ctx)).resolve(destinationPath);
	}

	/**
	 * Get all connection names from a folder (recursively).
	 * @param folderPath the folder path to export
	 * @param logger the message logger for error reporting
	 * @return list of connection names, or null if folder not found
	 */
	private List<String> getConnectionsInFolder(String folderPath, MessageLogger logger) {
		ConnectionsFolderManager folderManager = new ConnectionsFolderManager();
		Folder folder = folderManager.getFolder(folderPath);
		// Returning null instead of an empty list lets the export tell a missing folder from an
		// empty one.
		if (folder == null) {
			logger.logUserMessage(ConnectionStoreResources.format("EXPORT_FOLDER_NOT_FOUND", folderPath));
			return null;
		}
		
		return collectConnectionNames(folder);
	}
	
	/**
	 * Recursively collect connection names from a folder and all its subfolders.
	 */
	private List<String> collectConnectionNames(Folder folder) {
		// Depth-first: a folder's own connections come before those of its subfolders; identifiers
		// without a loadable definition or name are skipped silently, and repeated names are not
		// removed.
		List<String> names = new ArrayList<>();

		// Get connection names from this folder
		for (Connections.Identifier connId : folder.getConnections()) {
			ConnectionDefinition def = NamedConnections.instance().getConnectionDefinition(connId);
			if (def != null) {
				String connName = def.getConnectionName();
				if (connName != null) {
					names.add(connName);
				}
			}
		}
		
		// Recursively include connections from subfolders
		for (Folder subfolder : folder.getSubFolders().values()) {
			names.addAll(collectConnectionNames(subfolder));
		}
		
		return names;
	}

	private void handleListCommand(CommandContext ctx, ParsedCommand parsedCommand) {
		String path = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FOLDER);
		Boolean isFlatOption = (Boolean) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.FLAT);
		// FLAT may be absent; Boolean.TRUE.equals treats a null value as false instead of unboxing
		// it.
		boolean isFlat = Boolean.TRUE.equals(isFlatOption);

		DisplayFormatter formatter;
		if (parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.OCI)) {
			formatter = DisplayFormatter.createOCIDisplay(ctx, path, isFlat);
		} else {

			formatter = DisplayFormatter.createStoredConnectionDisplay(ctx, path, isFlat);
		}
		// The formatter chosen above, OCI or stored, does the lookup and output for the optional
		// folder path.
		formatter.listConnections();
	}

	/**
	 * Needs the oci.profile.name script property and throws DbtoolsException without it;
	 * oci.region.name may be null and is passed to the builder as is.
	 */
	public static OCIStoredConnectionSupport createOciSupport(ScriptRunnerContext ctx) {
		String profileName = (String) ctx.getProperty("oci.profile.name");
		if (profileName == null) {
			throw new DbtoolsException(CommandMessages.getString("OCI_PROFILE_NOT_SET"));
		}
		String region = (String) ctx.getProperty("oci.region.name");
		return OCIStoredConnectionSupport.builder().ociProfile(profileName).ociRegion(region).build();
	}

	

	/**
	 * The OCI flag chooses an OCI search by display name; otherwise the stored connection details
	 * are shown by name.
	 */
	private void handleShowCommand(CommandContext ctx, ParsedCommand parsedCommand) {
		String cName = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.CONNECTION_NAME);
		ctx.getMessageLogger().traceMessage("Connection name: " + cName);
		if(parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.OCI)) {
			displayOciConnectionDetails(ctx, cName);
		} else {
			ConnectionDetailDisplay.instance().displayConnectionDetails(ctx, cName);
		}
	}

	/**
	 * Searches OCI for resources whose displayName matches; every match is converted and printed,
	 * so several connections sharing a name print one block each, written through the script
	 * context rather than the logger.
	 */
	private void displayOciConnectionDetails(CommandContext cmdCtx, String cName) {
		ScriptRunnerContext ctx = cmdCtx.getScriptRunnerContext();
		OCIStoredConnectionSupport support = ConnectionStoreCommand.createOciSupport(ctx);
		ResourceQuery.ResourceQueryConstraint constraint = ResourceQuery.matchConstraint("displayName", cName);
		Collection<SearchResult> connections = support.listConnections(constraint);
		if (connections.isEmpty()) {
			ctx.writeln(ConnectionStoreResources.format("ERROR_UNKNOWN_CONNECTION", cName));
		} else {
			List<ConnectionDefinition> definitions = connections.stream()
					.map(support::createConnectionDefinition)
					.collect(Collectors.toList());

			definitions.forEach(definition -> {
				ConnectionHelper connectionHelper = OCIHelperFactory
						.createOciConnectionHelper(ConnectionHelperContext.of(definition, CommandContext.of(ctx, OCICommand.class).getMessageLogger()));
				Collection<ConnectionHelper.DisplayEntry> props = connectionHelper.getDisplayProperties();
				for (ConnectionHelper.DisplayEntry entry : props) {
					ctx.writeln(entry.getDisplayOutput());
				}
			});

		}
	}

	/**
	 * The optional USERNAME is only traced here and passed to the tester; a SQLException is
	 * reported as a test failure, while other exceptions reach handleEvent.
	 */
	private void handleTestCommand(CommandContext ctx, ParsedCommand parsedCommand) {
		String cName = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.CONNECTION_NAME);
		ctx.getMessageLogger().traceMessage("Connection name: " + cName);
		String user = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.USERNAME);
		if (user != null) {
			ctx.getMessageLogger().traceMessage("Override username with " + user);
		}

		ConnectionDefinition definition = getConnectionDefinition(cName, ctx);
		// getConnectionDefinition has already logged why the definition could not be found.
		if (definition == null) {	//already addressed 
			return;
		}
		try {
			ConnectionTester tester = ConnectionTester.builder(definition)
					.messageLogger(ctx.getMessageLogger())
					.scriptRunnerContext(ctx.getScriptRunnerContext())
					.build();
			tester.testConnection(user);
			ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("TEST_SUCCESS"));
		} catch (SQLException ex) {
			ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("TEST_FAILURE", ex.getLocalizedMessage()));
		}
	}

	

	/**
	 * Clones a stored connection under a new name; the new name is checked against a snapshot of
	 * existing names, then credentials are chosen before the clone is built, saved and the names
	 * refreshed.
	 */
	private void handleCloneCommand(CommandContext ctx, ParsedCommand parsedCommand) {

		try {
			Collection<String> existingConnections = NamedConnections.instance().listConnections();

			SQLclConnectionCloner.Builder builder = SQLclConnectionCloner.builder(ctx);
			String origName = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.ORIGINAL);
			ConnectionDefinition origDef = getConnectionDefinition(origName, ctx);
			if (origDef == null) {	//already addressed 
				return;
			}
			builder.origin(origDef);

			String dest = (String) parsedCommand.getParameterValue(ConnectionStoreOptions.Symbol.CONNECTION_NAME);
			// Exact match only: a destination differing from an existing name just in case is not
			// caught by this check.
			if (existingConnections.contains(dest)) {
				ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("ERROR_EXISTING_CONNECTION", dest));
				return;
			}
			builder.destination(dest);

			//credentials
			ConnectionCloner.CloneCredentials credentials = ConnectionCloner.CloneCredentials.from(origDef);
			String username = (String) parsedCommand.getOptionValue(ConnectionStoreOptions.Symbol.USERNAME);
			boolean skipPwd = parsedCommand.isFlagSet(ConnectionStoreOptions.Symbol.NOPWD);

			// Credential cases: username given without NOPWD prompts for a new password; username
			// with NOPWD keeps no password; NOPWD alone keeps the original username without
			// password; neither keeps the origin's credentials.
			if (username != null) {
				TextSecret newPwd = TextSecret.none();
				if(!skipPwd) {
					ConnectionHelper helper = ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(origDef, ctx.getMessageLogger()));
					String spec = helper.getConnectionSpec();
					String url = helper.getURL();
					// Builds connect details from the origin's spec and the new username so the
					// connect-fields provider can ask for a password; the URL is set separately as
					// the connect database.
					ConnectionDetails cd = new ConnectionDetails(spec, false, username, null, spec, null, false, -1, -1, null);
					cd.setConnectDB(url);

					ScriptRunnerContext scriptRunnerContext = ctx.getScriptRunnerContext();
					ConnectionDetails updatedDetails = scriptRunnerContext.getConnectFieldsProvider().get3Fields(scriptRunnerContext, cd, false);
					// A null result from the prompt leaves newPwd as TextSecret.none(), so the
					// clone is saved with the new username and no password.
					if (updatedDetails != null) {
						newPwd = updatedDetails.getConnectPassword();
					}
					
				}
				credentials = ConnectionCloner.CloneCredentials.of(username, newPwd);
			} else if (skipPwd) {
				// keep the original username but drop the password
				credentials = ConnectionCloner.CloneCredentials.of(credentials.getUsername(), TextSecret.none());
			}
			builder.credentials(credentials);

			// cloneConnection must run before saveConnection; only after saving is
			// NamedConnections refreshed and success reported.
			ConnectionCloner cloner = builder.build();
			cloner.cloneConnection();
			cloner.saveConnection();

			NamedConnections.refresh();
			ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("CONNECTION_CLONNED_SUCCESSFULLY", dest));
		} catch (IOException ex) {
			ctx.getMessageLogger().logUserMessage(ex.getLocalizedMessage());
			Throwable cause = ex.getCause();
			if (cause != null) {
				ctx.getMessageLogger().logUserMessage(cause.toString());
			}
		}
	}

	/**
	 * Two-step lookup, name to identifier to definition, with a different message for each
	 * failure; a null return means the user has already been told, which the test and clone
	 * handlers rely on.
	 */
	static ConnectionDefinition getConnectionDefinition(String cName, CommandContext cmdCtx) {
		Connections.Identifier ci = NamedConnections.instance().lookupConnectionIdentifier(cName);
		if (ci == null) {
			cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("ERROR_UNKNOWN_CONNECTION", cName));
			return null;
		}
		ConnectionDefinition definition = NamedConnections.instance().getConnectionDefinition(ci);
		if (definition == null) {
			cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("ERROR_LOADING_CONNECTION", cName));
			return null;
		}
		return definition;
	}

	

	/**
	 * Supplies ConnectionStoreOptions.COMMAND as the parsed command type this listener is bound
	 * to.
	 */
	@Override
	protected Type createType() {
		return ConnectionStoreOptions.COMMAND;
	}

	/**
	 * Shaped to match the handler methods so they can be stored as method references; with no
	 * throws clause, handlers must catch checked exceptions such as IOException themselves.
	 */
	private interface SubCommand {

		void handleSubcommand(CommandContext commandContext, ParsedCommand parsedCommand);
		
	}
}
