package oracle.dbtools.common.app;

/**
 * The product name and version, under the name older callers use; see
 * {@link oracle.dbtools.common.version.Version}.
 */
public final class Version extends oracle.dbtools.common.version.Version {
	public static final Version INSTANCE = new Version();

	private Version() {
	}
}
