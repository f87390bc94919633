/*
 * Supplies repeat-interval model code with a database version and a live JDBC connection to work
 * against.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;

public interface RepeatIntervalModelContext
{
    public Version getVersion();
    public Connection getConnection();
}
