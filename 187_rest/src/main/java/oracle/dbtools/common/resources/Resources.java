package oracle.dbtools.common.resources;

/**
 * Resources found by their path.
 */
public interface Resources {
	/** @return the resource of the path, or null if there is none */
	Resource get(String path);
}
