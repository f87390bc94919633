package oracle.dbtools.installer;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.rt.config.setup.SetupMessages;
import oracle.jdbc.OracleConnection;

/**
 * Processing for CDB installations
 *
 */
public class InstallerCDB extends InstallerBase {

	public static final String CDB_ROOT = "CDB$ROOT";
	private static final String CONTAINERS_INFO_SQL = "select con_id, name, open_mode, restricted from v$containers order by con_id";
	private static final String PDB_SEED = "PDB$SEED";
	private static final String MOUNTED = "MOUNTED";
	private static final String READ_ONLY = "READ ONLY";
	private static final String RESTRICTED = "RESTRICTED";
	
	// container process column info
	private static final int PROCESS_NDX = 0;
	private static final int VERSION_NDX = 1;
	
	// container tablespaces column info
	private static final int DEFAULT_TBS_NDX = 0;
	private static final int TEMP_TBS_NDX = 1;
	
	// container info columns
	private static final int CON_ID_NDX = 0;
	private static final int CON_MODE_NDX = 1;
	private static final int CON_RESTRICTED_NDX = 2;
		
	InstallerCDB(File war, Map<String,String> params) {
		super(war, params);
	}

	public static void CDBProcessing(File war, Map<String,String> params) throws Exception {
		new InstallerCDB(war, params).processCDB();
	}

	/**
	 * Main method to process CDBs
	 * @throws Exception
	 */
	private void processCDB() throws Exception {
		// The same type string chosen in Installer; no branch below matches a type outside the
		// cdb.* set, so only the password reset may run.
		String processType = params.get("installer");
		if (nullOrEmpty(processType)) {
			LOG.severe("Installer Error - The CDB processing type is null.");
			return;
		}
		Map<String, String[]> containers = getContainersToProcess();
		if (nullOrEmpty(containers)) {
			LOG.fine("Container Info is empty.  Nothing to process.");
			return;
		}
		Connection conn = null;
		try {
			// Errors here are not rethrown: they are printed and logged, and a restart file is
			// written for every type except uninstall.
			log("\n");  // add a line before starting the processes
			setCDBProcessParam(true); // set the flag indicating we are processing cdb containers
			
			// Set the log level
			setLogLevel();

			conn = getConnection();
			
			// check if RAC is enabled
			isRAC = checkRACEnabled(conn);
			
			if ("cdb.install".equals(processType)) {
				cdbInstallORDS(conn, containers);
			} else if ("cdb.upgrade".equals(processType)) {
				cdbUpgradeORDS(conn, containers);
			} else if ("cdb.uninstall".equals(processType)) {
				cdbUninstallORDS(conn, containers);
			} else if ("cdb.validate".equals(processType)) {
				cdbValidateORDS(conn, containers);
			} else if ("cdb.migrate".equals(processType)) {
				cdbToPDBMigrate(conn, containers);
				// A successful migrate still writes restart properties, without announcing the
				// file, so the tablespace list it used is kept.
				writeRestartProperties(processType, false);
			}

			// reset passwords after the containers have been processed
			if (isResetPasswords()) {
				// Switching back to root is skipped only for the type "none", where no container
				// was entered before the reset.
				if (!"none".equals(processType)) {
					setContainerToRoot(conn); // we have to move to the root container before starting to reset password
				}
				cdbResetPasswords(conn, containers);
			}
		} catch (Exception e1) {
			if (!"cdb.uninstall".equals(processType)) {
				writeRestartProperties(processType, true);
			}
			e1.printStackTrace();
			LOG.severe(e1.getMessage());
		} finally {
			// The connection is closed on every path, including after a logged failure.
			Closeables.close(conn);
		}
	}
	
	/**
	 * CDB installation
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbInstallORDS(Connection conn, Map<String, String[]> containers) throws Exception {
		// verify that both root and seed have been defined
		if (!containers.containsKey(CDB_ROOT)) {
			// Install needs both root and seed listed, because each is handled first by
			// orderContainerNames.
			throw new Exception(InstallerMessages.getString("ERROR_MISSING_CDBROOT"));
		}
		if (!containers.containsKey(PDB_SEED)) {
			throw new Exception(InstallerMessages.getString("ERROR_MISSING_PDBSEED"));
		}
		long installTime = System.currentTimeMillis();
		String productVersion = params.get("product.version");
		boolean atp = "atp".equals(params.get("service.type"));
		if (atp) {
			// For ATP the cdb.install flag is forced to FALSE in the shared params, which later
			// steps read.
			params.put("cdb.install", "FALSE");
		}
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		List<String> conNamesList = orderContainerNames(containers);
		boolean commonSchema = Boolean.parseBoolean(params.get("cdb.common.schema"));
		for (String conName : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			String[] info = containersInfo.get(conName);
			String mode = info[CON_MODE_NDX];
			String restricted = info[CON_RESTRICTED_NDX];
			setContainer(conn, conName, mode, restricted);
			try {
				// Only root outside ATP may get the common install (true); with cdb.common.schema
				// set, root is installed like any other container.
				if (!atp && CDB_ROOT.equals(conName)) {
					if (commonSchema) {
						installORDS(conn, conName, false);
					} else {
						installORDS(conn, conName, true);
					}
				} else {
					installORDS(conn, conName, false);
				}
			} finally {
				// Runs even on failure so a container opened read write only for this step gets
				// its old mode back.
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_INSTALL_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - installTime)));
	}

	/**
	 * CDB Upgrade
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbUpgradeORDS(Connection conn, Map<String, String[]> containers) throws Exception {
		boolean atp = "atp".equals(params.get("service.type"));
		if (atp) {
			params.put("cdb.install", "FALSE");
		}
		long upgradeTime = System.currentTimeMillis();
		String productVersion = params.get("product.version");
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		List<String> conNamesList = orderContainerNames(containers);
		for (String conName : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			String[] info = containersInfo.get(conName);
			String mode = info[CON_MODE_NDX];
			String restricted = info[CON_RESTRICTED_NDX];
			// Entries come from containers.info as {process, version}; an empty version stands for
			// a literal "null" there.
			String[] values = containers.get(conName);
			String processType = values[PROCESS_NDX];
			String schemaVer = values[VERSION_NDX];
			setContainer(conn, conName, mode, restricted);
			try {
				if (processType.equals("upgrade")) {
					upgradeORDS(conn, schemaVer, conName);
				} else if (processType.equals("install")) {
					// Under ATP the root install is skipped; all other containers marked install
					// are installed.
					if (!atp || !CDB_ROOT.equals(conName)) {
						installORDS(conn, conName);
					}
				}
			} finally {
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_UPGRADE_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - upgradeTime)));
	}

	/**
	 * CDB uninstall for set PDBs
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbUninstallORDS(Connection conn, Map<String, String[]> containers) throws Exception {
		long uninstallTime = System.currentTimeMillis();
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		List<String> conNamesList = orderContainerNames(containers);
		for (String conName : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			String[] info = containersInfo.get(conName);
			String mode = info[CON_MODE_NDX];
			String restricted = info[CON_RESTRICTED_NDX];
			setContainer(conn, conName, mode, restricted);
			try {
				uninstallORDS(conn, conName);
			} finally {
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_UNINSTALL_COMPLETED", formatElaspedTime(System.currentTimeMillis() - uninstallTime)));
	}
	
	/**
	 * Validate the state of the installed ORDS schemas for the containers
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbValidateORDS(Connection conn, Map<String, String[]> containers) throws Exception {
		boolean atp = "atp".equals(params.get("service.type"));
		boolean excludePdbSeed = false;
		String excludePDBStr = params.get("pdb.exclude");
		// PDB$SEED may be excluded by naming it, in any case, anywhere in pdb.exclude.
		if (!nullOrEmpty(excludePDBStr) && excludePDBStr.toUpperCase().contains(PDB_SEED)) {
			excludePdbSeed = true;
		}
		// verify that PDB Seed has been defined with the exception that the user can specify to exclude PDB Seed
		if (!atp && !excludePdbSeed && !containers.containsKey(PDB_SEED)) {
			throw new Exception(InstallerMessages.getString("ERROR_MISSING_PDBSEED"));
		}
		long validateTime = System.currentTimeMillis();
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		List<String> conNamesList = orderContainerNames(containers);
		for (String conName : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			String[] info = containersInfo.get(conName);
			String mode = info[CON_MODE_NDX];
			String restricted = info[CON_RESTRICTED_NDX];
			String[] values = containers.get(conName);
			String schemaVer = values[VERSION_NDX];
			setContainer(conn, conName, mode, restricted);
			try {
				// normal processing for containers that are opened with read write mode
				validateORDS(conn, schemaVer, conName);
			} finally {
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_VALIDATE_COMPLETED", params.get("product.version"), formatElaspedTime(System.currentTimeMillis() - validateTime)));
	}
	/**
	 * Reset passwords for the set containers
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbResetPasswords(Connection conn, Map<String, String[]> containers) throws Exception {
		long validateTime = System.currentTimeMillis();
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		// The order comes from every container in the instance, not just the listed ones, so
		// unlisted containers are reset too.
		List<String> conNamesList = orderContainerNames(containersInfo);
		String generatedPassword = params.get("user.public.password");
		//  Process only the installed pluggable databases or the ones that we do not have in the list - we skip the new installs as they have already been processed
		for (String conName : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			String[] info = containersInfo.get(conName);
			String mode = info[CON_MODE_NDX];
			String restricted = info[CON_RESTRICTED_NDX];
			// need to check if this is a new install, if so then we are going to skip it.
			if (!nullOrEmpty(containers) && containers.containsKey(conName)) {
				String[] values = containers.get(conName);
				String processType = values[PROCESS_NDX];
				if ("install".equals(processType)) {
					params.put("user.public.password", "<<SKIP_RESET>>");
				}
			}
			setContainer(conn, conName, mode, restricted);
			try {
				// normal processing for containers that are opened with read write mode
				resetPasswords(conn, conName);
			} finally {
				// if new install, we need to reset the public password so that we process all the public users.
				if (!nullOrEmpty(params.get("user.public.password")) && "<<SKIP_RESET>>".equals(params.get("user.public.password"))) {
					params.put("user.public.password", generatedPassword);
				}
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_RESET_PASSWD_COMPLETED", formatElaspedTime(System.currentTimeMillis() - validateTime)));
	}

	/**
	 * Migrates ORDS from the CDB to the PDBs. The ORDS objects of each PDB are upgraded and exported, ORDS is uninstalled
	 * from the containers where needed, then re-installed into PDB$SEED and each PDB and the exported objects are imported.
	 * @param conn
	 * @param containers
	 * @throws Exception
	 */
	private void cdbToPDBMigrate(Connection conn, Map<String, String[]> containers) throws Exception {
		long processTime = System.currentTimeMillis();
		String productVersion = params.get("product.version");
		// Tablespaces come as name^default^temp entries joined by "|", one per container to export
		// or reinstall.
		Map<String, String[]> containersTbs = getContainersTablespaces("container.schema.tablespaces");
		Map<String, String[]> containersInfo = getContainersInfo(conn);
		List<String> conNamesList = orderContainerNames(containers);
		String[] values, info;
		String processType, schemaVer, tbs[], mode, nextState, conName, restricted;
		// Tracks each container through a chain of states: upgrade, then export.snapshot, then
		// uninstall, then install, then import.snapshot; root and seed skip the export and import
		// steps.
		Map<String, String> containersNextState = new HashMap<String, String>();
		// first we export all the ORDS schema objects
		for (String name : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			conName = name;
			info = containersInfo.get(conName);
			mode = info[CON_MODE_NDX];
			restricted = info[CON_RESTRICTED_NDX];
			values = containers.get(conName);
			processType = values[PROCESS_NDX];
			schemaVer = values[VERSION_NDX];
			nextState = processType;
			containersNextState.put(conName, nextState);
			// Pass one only touches containers to upgrade, or non-root, non-seed containers
			// already at export.snapshot.
			if (!(("upgrade".equals(processType) || ("export.snapshot".equals(processType) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName))))) {
				continue;
			}
			setContainer(conn, conName, mode, restricted);
			try {
				if (nextState.equals("upgrade")) {
					upgradeORDS(conn, schemaVer, conName);
					if (CDB_ROOT.equals(conName) || PDB_SEED.equals(conName)) {
						containersNextState.put(conName, "uninstall");
					} else {
						containersNextState.put(conName, "export.snapshot");
					}
				}
				if (!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)) {
					// A container exported here with no tablespace entry fails with the
					// same explicit error as pass two.
					tbs = containersTbs.get(conName);
					if (tbs == null) {
						throw new Exception("Cannot get the ORDS schema tablespaces for default and temporary");
					}
					params.put("schema.tablespace.default", tbs[DEFAULT_TBS_NDX]);
					params.put("schema.tablespace.temp", tbs[TEMP_TBS_NDX]);
					// export
					exportOrImportMetadata(conn, conName, "export.snapshot");
					containersNextState.put(conName, "uninstall");
				}
			} finally {
				resetContainer(conn, conName, mode, restricted);
			}
		}
		// then uninstall, re-install and import
		params.put("exclude.user.public", "TRUE");
		params.put("cdb.install", "FALSE");
		params.put("user.public.password", "NONE");
		params.put("user.tablespace.default", "-DEFAULT");
		params.put("user.tablespace.temp", "-DEFAULT");
		for (String name : conNamesList) {
			// get the current open mode from the instance - we may need to switch the open mode
			conName = name;
			info = containersInfo.get(conName);
			mode = info[CON_MODE_NDX];
			restricted = info[CON_RESTRICTED_NDX];
			nextState = containersNextState.get(conName);
			// Root is only ever uninstalled; the seed is uninstalled and reinstalled; other PDBs
			// go through the whole chain.
			if (!("uninstall".equals(nextState) || (("install".equals(nextState)) && !CDB_ROOT.equals(conName))
					|| ("import.snapshot".equals(nextState) && !CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName)))) {
				continue;
			}
			setContainer(conn, conName, mode, restricted);
			try {
				if("uninstall".equals(nextState)) {
					uninstallORDS(conn, conName);
					containersNextState.put(conName, "install");
				}
				if (!CDB_ROOT.equals(conName)) {
					if ("install".equals(containersNextState.get(conName))) {
						tbs = containersTbs.get(conName);
						if (tbs == null) {
							throw new Exception("Cannot get the ORDS schema tablespaces for default and temporary");
						}
						params.put("schema.tablespace.default", tbs[DEFAULT_TBS_NDX]);
						params.put("schema.tablespace.temp", tbs[TEMP_TBS_NDX]);
						// install
						installORDS(conn, conName);
						// The seed is never imported into, so its state stops at install.
						if (!PDB_SEED.equals(conName)) {
							containersNextState.put(conName, "import.snapshot");
						}
					}
					if (!CDB_ROOT.equals(conName) && !PDB_SEED.equals(conName) && "import.snapshot".equals(containersNextState.get(conName))) {
						// import
						exportOrImportMetadata(conn, conName, "import.snapshot");
					}
				}
			} catch (Throwable t) {
				// Unlike the other loops, only containers whose mode was changed are reset, so
				// lockdown is not re-checked for open ones.
				if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
					resetContainer(conn, conName, mode, restricted);
				}
				throw t;
			}
			if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
				resetContainer(conn, conName, mode, restricted);
			}
		}
		log(InstallerMessages.format("CON_MIGRATE_COMPLETED", productVersion, formatElaspedTime(System.currentTimeMillis() - processTime)));
	}
	
	/**
	 * Get containers tablespaces (default and temporary)
	 * @return
	 * @throws Exception
	 */
	private Map<String, String[]> getContainersTablespaces(String tbsKey) throws Exception {
		Map<String, String[]> containers = new LinkedHashMap<String, String[]>();
		String containersStr = params.get(tbsKey);
		LOG.fine("containersStr: " + containersStr);
		if (!nullOrEmpty(containersStr)) {
			// Same format as getContainersTablespaces; each entry needs at least three ^-separated
			// fields or indexing fails.
			String conSeparator = "\\^";
			String conDelimiter = "\\|";
			String[] containerLst = containersStr.split(conDelimiter);
			for (String container : containerLst) {
				String[] info = container.split(conSeparator);
				String name = info[0];
				String[] conInfo = new String[2];
				conInfo[DEFAULT_TBS_NDX] = info[1];
				conInfo[TEMP_TBS_NDX] = info[2];
				containers.put(name, conInfo);				
			}
		}
		LOG.fine("Total containers: " + containers.size());
		return containers;
	}
	
	/**
	 * Set the container to process
	 * @param conName - container to process
	 * @param mode - container open mode from the instance
	 * @param restrictedColumn
	 * @throws Exception
	 */
	private void setContainer(Connection conn, String conName, String mode, String restrictedColumn) throws Exception {
		Statement alterStmt = null;
		try {
			alterStmt = ((OracleConnection)conn).createStatement();
			if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
				// A closed or read-only PDB can only be reopened from root; "force" reopens it
				// even if it is already open in some mode.
				alterStmt.executeUpdate("alter session set container = " + CDB_ROOT);
				if (conName.equals(PDB_SEED)) {
					// The seed can only be changed in this Oracle script mode; resetContainer
					// turns it off again.
					alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = TRUE");
				}
				StringBuilder ddl = new StringBuilder();
				String restricted = "";
				// A mounted PDB, or one that was restricted, is opened restricted, so other
				// sessions cannot use it while it is changed.
				if (mode.equals(MOUNTED) || (!nullOrEmpty(restrictedColumn) && restrictedColumn.equalsIgnoreCase("YES"))) {
					restricted = RESTRICTED;
				} 
				ddl.append("alter pluggable database ").append(conName)
					.append(" open read write ").append(restricted).append(" force");
				// On RAC the open applies to all instances, so the PDB's mode stays the same
				// across the cluster.
				if (isRAC) {
					ddl.append(" instances=all");
				}
				alterStmt.executeUpdate(ddl.toString());
			}
			// Always entered last, so later statements run inside the target container.
			alterStmt.executeUpdate("alter session set container = " + conName);
			if (!CDB_ROOT.equals(conName)) {
				checkDisablePdbLockDown(conn, conName);
			}
		} finally {
			Closeables.close(alterStmt);
		}
	}

	/**
	 * To reset the container to the root container
	 * @param conn
	 * @throws Exception
	 */
	private void setContainerToRoot(Connection conn) throws Exception {
		Statement alterStmt = null;
		try {
			alterStmt = ((OracleConnection)conn).createStatement();
			alterStmt.executeUpdate("alter session set container = " + CDB_ROOT);
		} finally {
			Closeables.close(alterStmt);
		}
	}
	
	/**
	 * Reset the container to its original open mode
	 * @param conName
	 * @param mode - mode of the container as it contains other previous modes like DML READ ONLY
	 * @param restricted
	 * @throws Exception
	 */
	private void resetContainer(Connection conn, String conName, String mode, String restricted) throws Exception {
		Statement alterStmt = null;
		try {
			// only needed if the container is READ ONLY or MOUNTED
			if (mode.equals(READ_ONLY) || mode.equals(MOUNTED)) {
				StringBuilder ddl = new StringBuilder();
				alterStmt = ((OracleConnection)conn).createStatement();
				// READ ONLY is reopened as it was, keeping RESTRICTED when the instance reported
				// YES.
				if (mode.equals(READ_ONLY)) {
					ddl.append("alter pluggable database ").append(conName)
						.append(" open ").append(mode);
					if (!nullOrEmpty(restricted) && restricted.equals("YES")) {
						ddl.append(' ').append(RESTRICTED);
					}
					ddl.append(" force");
				} else if (mode.equals(MOUNTED)) {
					// Lockdown is re-enabled before closing, because once the PDB is closed it can
					// no longer be changed.
					if (!CDB_ROOT.equals(conName)) {
						checkEnablePdbLockDown(conn, conName);
					}
					ddl.append("alter pluggable database ").append(conName).append(" close force");
				}
				if (isRAC) {
					ddl.append(" instances=all");
				}
				alterStmt.executeUpdate(ddl.toString());
				if (conName.equals(PDB_SEED)) {
					alterStmt.executeUpdate("alter session set \"_ORACLE_SCRIPT\" = FALSE");
				}
			}
		} finally {
			// Open containers that are not MOUNTED get lockdown re-enabled here; the mounted case
			// was handled before the close.
			if (!mode.equals(MOUNTED) && !CDB_ROOT.equals(conName)) {
				checkEnablePdbLockDown(conn, conName);
			}
			Closeables.close(alterStmt);
		}
	}
	
	/**
	 * This will return a list of container names starting with the CDB root, PDB Seed then the rest of the names.
	 * @param containers
	 * @return List<String>
	 */
	private List<String> orderContainerNames(Map<String, String[]> containers) {
		// Root first, seed second, then the rest in map order; LinkedHashMap inputs keep their
		// insertion or con_id order.
		List<String> conNames = new ArrayList<String>();
		if (containers.containsKey(CDB_ROOT)) {
			conNames.add(CDB_ROOT);
		}
		if (containers.containsKey(PDB_SEED)) {
			conNames.add(PDB_SEED);
		}
		// add to the list all other containers except for the root container and pdb seed
		Iterator<String> iter = containers.keySet().iterator();
		String n;
		while (iter.hasNext()) {
			n = iter.next();
			if (!(n.equals(CDB_ROOT) || n.equals(PDB_SEED))) {
				conNames.add(n);
			}
		}
		return conNames;
	}
	
	/**
	 * Get a list of containers to process
	 * @return
	 * @throws Exception
	 */
	private Map<String, String[]> getContainersToProcess() throws Exception {
		Map<String, String[]> containers = new LinkedHashMap<String, String[]>();  // need to keep the order of the containers added
		String containersStr = params.get("containers.info");
		LOG.fine("containersStr: " + containersStr);
		if (!nullOrEmpty(containersStr)) {
			String conSeparator = "\\^";
			String conDelimiter = "\\|";
			String[] containerLst = containersStr.split(conDelimiter);
			for (String container : containerLst) {
				String[] info = container.split(conSeparator);
				String name = info[0];
				String[] conInfo = new String[2];
				conInfo[PROCESS_NDX] = info[1]; // process
				// The text "null" means no installed version and becomes an empty string.
				if (!info[2].equals("null")) {
					conInfo[VERSION_NDX] = info[2];
				} else {
					conInfo[VERSION_NDX] = "";
				}
				containers.put(name, conInfo);				
			}
		}
		LOG.fine("Total containers: " + containers.size());
		return containers;
	}
	
	/**
	 * Get the map of all containers in the instance with their id, open mode and restricted flag
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private Map<String, String[]> getContainersInfo(Connection conn) throws Exception {
		// Keyed by container name; the rows are ordered by con_id.
		Map<String, String[]> containers = new LinkedHashMap<String, String[]>();  // need to keep the order of the containers added
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(CONTAINERS_INFO_SQL);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String[] info = new String[3];
				info[CON_ID_NDX] = rs.getString("con_id");
				info[CON_MODE_NDX] = rs.getString("open_mode");
				info[CON_RESTRICTED_NDX] = rs.getString("restricted");
				String name = rs.getString("name");
				containers.put(name, info);				
			}
		} finally {
			Closeables.close(rs, stmt);
		}
		return containers;
	}
	
	/**
	 * Check if RAC is enabled
	 * @param conn
	 * @return true if RAC is enabled
	 * @throws Exception
	 */
	private boolean checkRACEnabled(Connection conn) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		boolean enabled = false;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select value from v$parameter where lower(name)='cluster_database'");
			if (rs.next()) {
				String value = rs.getString(1);
				if (!nullOrEmpty(value)) {
					// RAC counts as on only when cluster_database is "true", ignoring case and
					// surrounding spaces.
					if (value.trim().toLowerCase().equals("true")) {
						enabled = true;
					}
				}
			}
		} finally {
			Closeables.close(stmt, rs);
		}
		return enabled;
	}
	
	/**
	 * Used to create a restart properties file with current list of completed and container to process and schema tablespaces (if migrate)
	 * @throws Exception
	 */
	private void writeRestartProperties(String processType, boolean showFileMsg) throws Exception {
		if (!nullOrEmpty(params.get("containers.info"))) {
			Properties restartProps = new Properties();
			restartProps.put("container.process.list", params.get("containers.info"));
			// conCompleted records the containers already finished, so a restart can skip them.
			if (!nullOrEmpty(conCompleted) && conCompleted.length() > 0) {
				restartProps.put("container.completed.list", conCompleted.toString());
			}
			if (!nullOrEmpty(processType) && "cdb.migrate".equals(processType) && !nullOrEmpty(params.get("container.schema.tablespaces"))) {
				restartProps.put("container.schema.tablespaces", params.get("container.schema.tablespaces"));
			}
			// A timestamp down to the millisecond keeps the names of successive restart files
			// apart.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HHmmss_SSSSS");
			String df = fmt.format(Calendar.getInstance().getTime());
			String restartFolder = "";
			if (!nullOrEmpty(params.get("log.folder"))) {
				restartFolder = LogFolder.getLogFolder(params.get("log.folder"));
			} else {
				restartFolder = LogFolder.getLogFolder(war);
			}
			String logFileName = restartFolder + File.separator + "ords_restart_" + df + ".properties";
			if (showFileMsg) {
				log(SetupMessages.format("RESTART_FILE_CREATED", new Object[] {logFileName}));
			}
			File file = Files.file(logFileName);
			OutputStream out = null;
			try {
				out = Files.outputStream(file);
				restartProps.store(out, null);
			} finally {
				Closeables.close(out);
			}
		} else {
			LOG.fine("writeRestartProperties(), The container info list does not exist.");
		}
	}
	
	/**
	 * Logs the message to the console if available, otherwise to the log
	 * @param msg
	 */
	private void log(String msg) {
		// isConsoleAvail decides whether progress goes to the console or only to the log.
		if (isConsoleAvail) {
			LOG.console(msg);
		} else {
			LOG.info(msg);
		}
	}

	private static final Log LOG = Log.get(InstallerCDB.class);
	private boolean isRAC = false;
}
