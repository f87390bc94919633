package oracle.dbtools.common.stmt.jdbc;

import java.io.Closeable;
import java.sql.SQLException;

import oracle.dbtools.common.stmt.Bindable;

/**
 * Bindable wrapper around JDBC Callable statement.
 * 
 */
public interface BindableCall extends Bindable, Closeable {

	/**
	 * Returns this call so further rows can be bound and batched before execute.
	 */
	BindableCall batch() throws SQLException;

	/**
	 * In batch mode no outbound values or row counts are collected.
	 */
	BindableCallResults execute() throws SQLException;

	/**
	 * Closes the statement; a failure is unchecked ({@link oracle.dbtools.common.jdbc.JDBCException}).
	 */
	@Override
	void close();
}
