/**
 * Declares an open module, so every package is open to runtime reflection, that registers
 * RCVCommand as an SQLCLService provider on top of logging, JDBC, HTTP, JSON, OCI SDK and SSH
 * libraries.
 */
open module dbtools.fleet.agent {
	requires java.logging;
	requires java.sql;
	requires java.net.http;

	requires com.fasterxml.jackson.core;
	requires com.fasterxml.jackson.databind;
	requires jakarta.json;
	requires oci.java.sdk.common;
	requires oci.java.sdk.database;
	requires oci.java.sdk.recovery;
	requires oraclepki;
	requires org.apache.sshd.osgi;
	requires org.apache.sshd.sftp;
	requires oracle.dbtools.common;
	requires oracle.dbtools.common.core;
	
	provides oracle.dbtools.extension.SQLCLService
	with oracle.dbtools.extension.rcv.commands.RCVCommand;
}
