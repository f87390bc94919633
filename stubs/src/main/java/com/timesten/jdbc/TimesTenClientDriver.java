/* Stand-in for the in-memory database's client/server JDBC driver: as TimesTenDriver, for the
   jdbc:timesten:client: URLs (handed on to the program's emulator database). */
package com.timesten.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

public class TimesTenClientDriver extends TimesTenDriver {
  static {
    try {
      DriverManager.registerDriver(new TimesTenClientDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  protected String prefix() {
    return "jdbc:timesten:client:";
  }
}
