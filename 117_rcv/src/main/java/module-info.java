/**
 * Declares the agent extension module: the platform, JDBC, OCI SDK, JSON, logging, HTTP and
 * scheduling modules it depends on, and the one command service it offers to the host shell.
 */
open module oracle.dbtools.extension.fleet.agent {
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
  requires oracle.dbtools.common.net;
  requires oracle.dbtools.common;
  requires oracle.dbtools.common.oci;
  requires oracle.dbtools.common.core;
  requires com.oracle.database.jdbc;
  requires oracle.dbtools.sqlcl;
  requires org.apache.logging.log4j.core;
  requires org.slf4j;
  requires jersey.common;
  requires oracle.dbtools.common.arbori;
  requires oci.java.sdk.common.httpclient;
  requires oci.java.sdk.identity;
  requires com.oracle.database.ucp;
  requires oci.java.sdk.core;
  requires low.level.api;
  requires java.naming;
  requires org.apache.commons.io;
  requires org.apache.commons.logging;
  requires javassist;
  requires reactor.core;
  requires oracle.dbtools.repackaged.jline;
  requires org.quartz;
  requires org.apache.httpcomponents.httpclient;

  // ServiceLoader finds RCVCommandBase through this clause when the host looks up SQLCLService
  // implementations.
  provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.extension.rcv.commands.RCVCommandBase;
}
