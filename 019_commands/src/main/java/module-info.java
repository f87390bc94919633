/**
 * Declares an open module, so every package is also reachable by deep reflection at run time. It
 * depends on JDBC, Apache HttpClient 5, SSHD SFTP, SLF4J, Jackson jr and the dbtools modules,
 * exports its command and transfer packages, and registers OCIConnectorTypeFactory as a
 * ProviderFactory service.
 */
open module oracle.dbtools.common.net {
  requires java.sql;

  requires low.level.api;
  requires org.apache.httpcomponents.client5.httpclient5;
  requires org.apache.httpcomponents.core5.httpcore5;

  requires org.slf4j;

  requires org.apache.sshd.osgi;
  requires org.apache.sshd.sftp;

  requires osgi.resource.locator;

  requires oracle.dbtools.common.core;

  requires oracle.dbtools.common.oci;

  requires com.fasterxml.jackson.jr.stree;
  requires com.fasterxml.jackson.jr.ob;

  requires com.oracle.database.jdbc;

  requires oracle.dbtools.common;
  requires oracle.dbtools.common.http;

  // Only the packages listed here can be compiled against by other modules.
  exports oracle.dbtools.net.commands;
  exports oracle.dbtools.net.commands.objectstorage;
  exports oracle.dbtools.net.commands.completers;

  exports oracle.dbtools.transfer.location;
  exports oracle.dbtools.transfer.utility;
  exports oracle.dbtools.transfer;

  exports oracle.dbtools.transfer.file;
  exports oracle.dbtools.transfer.task;

  // Register information for our commands.
  provides oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory with oracle.dbtools.net.commands.OCIConnectorTypeFactory;
}
