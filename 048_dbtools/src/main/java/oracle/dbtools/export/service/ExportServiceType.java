package oracle.dbtools.export.service;

/** The kind of export service a run uses. */
public enum ExportServiceType {
	STANDARD,
	/** A cart deployed to a cloud database over its cloud storage (a wallet's credential). */
	DEPLOY_CLOUD_WALLET,
	/** A cart deployed to a cloud database's schema service (uploaded over SFTP). */
	DEPLOY_CLOUD_SCHEMA
}
