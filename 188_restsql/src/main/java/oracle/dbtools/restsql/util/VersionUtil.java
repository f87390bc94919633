package oracle.dbtools.restsql.util;

import oracle.dbtools.common.version.Version;

/**
 * The program's version, as the REST-enabled SQL service names it in its messages.
 */
public final class VersionUtil {
	private VersionUtil() {
	}

	public static Version getVersion() {
		return Version.INSTANCE;
	}
}
