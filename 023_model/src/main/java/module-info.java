/**
 * An open module, so every package allows deep reflection at run time; it exports only the config
 * and utils packages and registers ModelExtension as the MultiCommandSQLCLService provider that
 * ServiceLoader discovers.
 */
open module oracle.dbtools.extension.model {
  // JDK
  requires java.sql;
  
  // LangChain4j
  requires langchain4j;
  requires langchain4j.core;
  requires com.google.common;
  // Lombok is required only at compile time, so the static clause keeps it off the run-time module
  // path.
  requires static lombok;
  
//SQLcl
  requires oracle.dbtools.common;
  requires oracle.dbtools.common.core;
  requires oracle.dbtools.common.arbori;
  requires oracle.dbtools.common.net;
  requires oracle.dbtools.common.oci;

  // SQLCl 
  requires oracle.dbtools.rag;

  // OCI
  requires oci.java.sdk.common;
  requires oci.java.sdk.generativeai;

// JDBC
  requires com.oracle.database.jdbc;

  // General Utilities
  requires org.apache.commons.io;
  requires com.fasterxml.jackson.databind;
  requires com.github.wnameless.json.flattener;
  

 
  // Exported packages
  exports oracle.dbtools.extension.model.core.config;
  exports oracle.dbtools.extension.model.core.utils;
  
  provides oracle.dbtools.extension.MultiCommandSQLCLService with oracle.dbtools.extension.model.ModelExtension;
}
