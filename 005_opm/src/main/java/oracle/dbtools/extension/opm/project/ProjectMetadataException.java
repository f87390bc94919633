/*
 * Checked exception that ProjectMetadataService throws for lookup, parse, validation and write
 * failures.
 */
package oracle.dbtools.extension.opm.project;

public class ProjectMetadataException extends Exception {

	public ProjectMetadataException(String message) {
		super(message);
	}

	public ProjectMetadataException(String message, Throwable cause) {
		super(message, cause);
	}

}
