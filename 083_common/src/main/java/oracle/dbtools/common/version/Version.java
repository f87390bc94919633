package oracle.dbtools.common.version;

/**
 * The product name, its abbreviation (also the default context path) and its version.
 */
public class Version {
	public static final Version INSTANCE = new Version();

	protected Version() {
	}

	public String getProductAbbreviation() {
		return "ords";
	}

	public String getProductName() {
		return "REST Data Services";
	}

	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String toString() {
		return getProductName() + " " + getVersion();
	}
}
