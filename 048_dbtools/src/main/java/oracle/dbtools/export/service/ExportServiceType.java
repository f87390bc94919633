package oracle.dbtools.export.service;

/** The kind of export service a run uses. */
public enum ExportServiceType {
	STANDARD
}
