/**
 * SDK Installer Module
 *
 * This module provides functionality for managing SDKs (Software Development Kits)
 * in SQLcl. It allows users to install, update, and remove SDKs.
 *
 * Key Components:
 * - {@link oracle.dbtools.sdks.SdkExtension}: Main extension service
 * - {@link oracle.dbtools.sdks.installer.commands.SDKSCommand}: Command handler
 * - {@link oracle.dbtools.sdks.installer.SDKSMessages}: Localized messages
 *
 * Dependencies:
 * - oracle.dbtools.common: Common utilities and interfaces
 * - oracle.dbtools.common.core: Core functionality
 * - oracle.dbtools.sqlcl: SQLcl integration
 * - com.oracle.database.jdbc: Oracle JDBC driver
 * - org.apache.commons.io: IO utilities
 * - com.google.common: Google Guava utilities
 */
@SuppressWarnings("module")
open module oracle.dbtools.extension.sdk.installer {
  // Compile-time dependencies; lombok is static so it is needed only when compiling, not at run
  // time.
  requires java.sql;
  requires java.xml;
  requires java.net.http;
  requires static lombok;
  requires com.oracle.database.jdbc;
  requires org.apache.commons.io;
  requires oracle.dbtools.sqlcl;
  requires oracle.dbtools.common;
  requires oracle.dbtools.common.core;
  requires com.google.common;

  /**
   * Provides the SQLCL Service implementation for SDK management.
   * This allows SQLcl to discover and load the SDK extension automatically.
   */
  provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.sdks.SdkExtension;
}
