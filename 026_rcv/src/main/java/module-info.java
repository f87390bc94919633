/**
 * An open module, so every package is open to reflection at runtime, as Jackson databind needs. It
 * pulls in the JDK logging, SQL, HTTP and naming modules, Jackson, Jakarta JSON, the OCI SDK
 * (database, recovery, identity, core), Oracle JDBC and UCP, SQLcl and its common libraries, plus
 * SLF4J, Quartz, JLine and Reactor.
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

  requires com.oracle.security.oraclepki;

  requires oracle.dbtools.common.net;
  requires oracle.dbtools.common;
  requires oracle.dbtools.common.oci;
  requires oracle.dbtools.common.core;
  requires com.oracle.database.jdbc;
  requires oracle.dbtools.sqlcl;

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
  requires reactor.core;
  requires org.jline;
  requires org.quartz;
  requires org.apache.httpcomponents.httpclient;
  requires java.desktop;
  
  // RCVCommandBase is registered as the SQLCLService provider, so a ServiceLoader lookup of that
  // service finds and instantiates it.
  provides oracle.dbtools.extension.SQLCLService
     with oracle.dbtools.extension.rcv.commands.RCVCommandBase;
}
