package oracle.dbtools.raptor.metrics.panel;

/**
 * The Class PathResolver provides a simple way to derive an absolute path from
 * a path referenced from a resource. the following rules apply:
 * <ul>
 * <li>paths beginning with "/" are relative to the resource classpath path of
 * the target panel (and will return the absolute path, minus the leading
 * slash).</li>
 * <li>paths not beginning with "/" are relative to the panel template path.
 * </ul>
 */
public class PathResolver {

	/** The basis path. */
	private final String basisPath;

	/**
	 * Instantiates a new path resolver.
	 */
	public PathResolver() {
		this(null);
	}

	/**
	 * Instantiates a new path resolver.
	 * 
	 * @param aPath
	 *            the a path
	 */
	public PathResolver(final String aPath) {
		// The basis is reduced to its directory, without the leading slash. For example, null
		// gives "", "a/b/c.fxml" gives "a/b/", and "/x/" gives "x/".
		String thePath = aPath;
		if (thePath == null) {
			thePath = "";
		}
		if (!thePath.startsWith("/")) {
			thePath = "/" + thePath;
		}
		if (!thePath.endsWith("/")) {
			thePath = thePath.substring(0, thePath.lastIndexOf("/") + 1);
		}
		basisPath = thePath.substring(1);
	}

	/**
	 * Convert the path to an absolute path.
	 *
	 * @param aPath
	 *            the path
	 * @return the absolute path
	 */
	public String process(final String aPath) {
		String thePath = null;
		// "/p/q.fxml" gives "p/q.fxml". "q.fxml" with basis "a/b/" gives "a/b/q.fxml". A null
		// aPath throws a NullPointerException.
		if (aPath.startsWith("/")) {
			thePath = aPath.substring(1);
		} else {
			thePath = basisPath + aPath;
		}
		return thePath;
	}
	
	public String getTemplatePath() {
		return basisPath;
	}

}
