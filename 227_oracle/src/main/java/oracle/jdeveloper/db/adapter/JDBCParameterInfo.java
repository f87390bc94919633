/*
 * Immutable pair of a JDBC connection parameter name and its suggested default value, which may be
 * null, as listed by connection creators.
 */
package oracle.jdeveloper.db.adapter;

import java.sql.DriverPropertyInfo;

/**
 * JDBC type parameter.
 */
public class JDBCParameterInfo {
  private final String m_name;
  private final String m_defaultValue;

  public JDBCParameterInfo(String name, String defaultValue) {
    m_name = name;
    m_defaultValue = defaultValue;
  }

  /**
   * Copies the name and value fields of the driver's property info.
   */
  public JDBCParameterInfo(DriverPropertyInfo info) {
    this(info.name, info.value);
  }

  public String getName() {
    return m_name;
  }

  public String getDefaultValue() {
    return m_defaultValue;
  }

}
