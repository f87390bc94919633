package oracle.dbtools.raptor.timesten;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * This class provides the capability matrix based on the property file.
 * 
 * A capability entry holds a first version, optionally followed by back port
 * versions separated by ",", and optionally a trailing comment after "#".
 */
public class DataSheet {
	/**
	 * Keys are held weakly, so a closed and unreferenced connection drops its cached version; the
	 * synchronized wrapper lets several threads look up and fill the cache.
	 */
	private Map<Connection, Version> theVersionMap = Collections
			.synchronizedMap(new WeakHashMap<Connection, Version>());
	public final String theDataSheet = "DataSheet.properties";
	private Properties theCapabilityMatrix;
	private static Logger theLogger = Logger.getLogger(DataSheet.class
			.getPackage().getName());
	private static DataSheet theInstance;
	static Version myVersion;

	/**
	 * Features whose supported versions are listed in the property file under
	 * their tag.
	 */
	public enum FeatureType {
		ObjectLevelPrivilege("ObjectLevelPrivilege"),
		GlobalDynamicCG("GlobalDynamicCG"),
		BitMapIndex("BitMapIndex"),
		SecondsPrecisionTimeBasedAging("SecondsPrecisionTimeBasedAging"),
		TTSchemaSqlDeveloperArg("TTSchemaSqlDeveloperArg"),
		AllObjects("AllObjects"),
		TypeMapLOB("TypeMapLOB"),
		NonDynamicGlobalCG("NonDynamicGlobalCG"),
		TTSchemaSynonym("TTSchemaSynonym"),
		MVLogs("MVLogs"),
		LobSupport("LobSupport"),
		HashInCacheGroup("HashInCacheGroup"),
		EditSequences("EditSequences"),
		PasswordEnhancements("PasswordEnhancements"),
		PwdComplexityCheckerFuncions("PwdComplexityCheckerFuncions"),
		UNDEFINED("UNDEFINED");

		private String _tag;

		protected String getTag() {
			return _tag;
		}

		FeatureType(String tag) {
			_tag = tag;
		}
	}

	/**
	 * Private so that getInstance is the only way in; a missing resource throws at once, while a
	 * read failure only logs and leaves the matrix empty.
	 */
	private DataSheet() {
		try {
			theCapabilityMatrix = new Properties();
			InputStream is = getClass().getResourceAsStream(theDataSheet);

			if (is == null)
				throw new RuntimeException("Cannot load the "
						+ "DataSheet.properties");
			theCapabilityMatrix.load(is);

			is.close();
		} catch (IOException e) {
			theLogger.log(Level.SEVERE, "Cannot load properties file", e);
		}
	}

	/**
	 * Synchronized so two first callers cannot each build and load their own matrix.
	 */
	public static synchronized DataSheet getInstance() {

		if (theInstance == null) {
			theInstance = new DataSheet();
		}

		return theInstance;
	}

	/**
	 * Checks the feature against the version of the object's connection.
	 */
	public boolean isCapable(DBObject dbo, FeatureType type) {
		return isCapable(dbo.getConnection(), type);
	}

	/*
	 * Checks the feature against the (cached) version of the connection.
	 */
	public boolean isCapable(Connection conn, FeatureType type) {

		Version dbVersion;

		// A cached version is reused for every feature except HashInCacheGroup, which always reads
		// the version again.
		dbVersion = theVersionMap.get(conn);

		// check for client version as queries will be done locally
		if (dbVersion == null || type == FeatureType.HashInCacheGroup) {
			String versionStr = TimesTenUtil.ttFullDotVersion(conn);
			if (type == FeatureType.HashInCacheGroup) {
				versionStr = TTInstanceInformation.getInstance().getInstanceVersion();
			}

			// With no version known the feature counts as absent and nothing is cached, so the
			// next call tries again.
			if (versionStr == null) {
				theLogger.log(Level.SEVERE, "Cannot assess database version");
				return false;
			}

			dbVersion = new Version(versionStr);
			if (type != FeatureType.HashInCacheGroup) {
				theVersionMap.put(conn, dbVersion);
			}
		}

		return isFeatureCapable(type, dbVersion);
	}

	/**
	 * Uses the instance version alone, never a connection, and caches nothing.
	 */
	public boolean isClientCapable(FeatureType type) {
		Version clientVersion;
		String versionStr = TTInstanceInformation.getInstance().getInstanceVersion();
		clientVersion = new Version(versionStr);

		return isFeatureCapable(type, clientVersion);
	}

	private void SAY(String s) {
	}

	private boolean isFeatureCapable(FeatureType type, Version dbVersion) {

		String vLevels;

		// here we look for capabilities
		vLevels = theCapabilityMatrix.getProperty(type.getTag());

		// trim the comment if it exists
		int iPound = vLevels.indexOf(35/* # sign char */);
		// A tag absent from the property file leaves vLevels null, and indexOf then throws before
		// the try below is reached.
		if (iPound > -1) {
			vLevels = vLevels.substring(0, iPound);
		}

		// A bad first version lands in the outer catch and gives false; a bad back port is only
		// skipped, and the remaining ones are still tried.
		try {
			String[] chunks = vLevels.split(",");

			SAY("Feature <" + type.getTag() + ">, \n");
			SAY("  My    version <" + dbVersion + ">, \n");

			SAY("  First version <" + chunks[0] + ">: ");

			/*
			 * The first version is matched by bigger than or equal. The
			 * following ones only count when they share the major version.
			 */
			if (dbVersion.compareTo(new Version(chunks[0])) >= 0) {
				SAY("Implemented\n");
				return true;
			} else {
				SAY("DARK\n");
			}
			// A back port is meant for its own major line only, so the major number is read once
			// here.
			int curMajor = dbVersion.toIntArray()[0];

			// start at 1 for the back ports
			for (int i = 1; i < chunks.length; i++) {
				try {
					Version vBack = new Version(chunks[i]);
					SAY("  Back port     <" + vBack + ">: ");
					// A back port with another major number is ignored even when the version is
					// higher, so it can never widen support past its own line.
					if (curMajor == vBack.toIntArray()[0]) {
						if (dbVersion.compareTo(vBack) >= 0) {
							SAY("Implemented\n");
							return true;
						} else {
							SAY("DARK\n");
						}
					} else {
						SAY("Irrelevent\n");
					}

				} catch (Exception e) {
					Logger.getLogger("AgingInfo").log(Level.WARNING,
							"Failed to check minor version for feature " + type,
							e);
				}

			}
		} catch (Exception e) {
			Logger.getLogger("AgingInfo").log(Level.WARNING,
					"Failed to check major version for feature " + type,
					e);
		}

		return false;
	}

	/**
	 * Same as isCapable on the shared instance, so it also uses the version cached for this
	 * connection.
	 */
	public static boolean passwordEnhancementSupported(Connection conn) {
		return DataSheet.getInstance().isCapable(conn,
				FeatureType.PasswordEnhancements);
	}

	public static boolean pwdComplexityCheckerFunctionsSupported(Connection conn) {
		return DataSheet.getInstance().isCapable(conn,
				FeatureType.PwdComplexityCheckerFuncions);
	}
}
