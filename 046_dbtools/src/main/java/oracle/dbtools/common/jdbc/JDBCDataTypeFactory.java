/*
 * Gates access to the shared DataTypeFactory behind the configuration switch
 * misc.datatypes.enable, which counts as on when unset. While the switch is off, type lookups and
 * metadata building return null, so callers must handle a null type. Bind contexts and data
 * parameters are handed out whether the switch is on or off. The class keeps no state of its own
 * beyond its single instance.
 */
package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.util.Map;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataParameter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.jdbc.OraclePreparedStatement;

public class JDBCDataTypeFactory {
  private static final JDBCDataTypeFactory INSTANCE = new JDBCDataTypeFactory();

  private JDBCDataTypeFactory() {
  }

  public static JDBCDataTypeFactory getInstance() {
    return INSTANCE;
  }

  /**
   * The setting is read on every call rather than cached, so a change applies to the next lookup;
   * when it is missing, the default string "true" is converted to a Boolean.
   */
  private boolean enabled() {
    return PrimitiveTypes
        .valueOf(
            GlobalConfiguration.globalConfiguration().get("misc.datatypes.enable", "true"),
            Boolean.class);
  }

  public DataType getDataType(Connection connection, TypeMetadata typeMetaData) {
    if (enabled()) {
      return DataTypeFactory.getInstance().getDataType(connection, typeMetaData);
    } else {
      return null;
    }
  }
  
  /**
   * Builds TypeMetadata from the given result set column and resolves it; the metadata is only
   * read when the switch is on.
   */
  public DataType getDataType(Connection connection, ResultSetMetaData metadata, int column) {
    DataTypeFactory factory = DataTypeFactory.getInstance();
    if (enabled()) {
      return factory.getDataType(connection, factory.getTypeMetadata(metadata, column));
    } else {
      return null;
    }
  }

  public DataType getDataType(Connection connection, String dataType) {
    DataTypeFactory factory = DataTypeFactory.getInstance();
    if (enabled()) {
      return factory.getDataType(connection, factory.getTypeMetadata(connection, dataType));
    } else {
      return null;
    }
  }

  public TypeMetadata getTypeMetadata(Map<TypeMetadata.Attribute, Object> attributeMap) {
    DataTypeFactory factory = DataTypeFactory.getInstance();
    if (enabled()) {
      return factory.getTypeMetadata(attributeMap);
    } else {
      return null;
    }
  }

  /**
   * Not gated by the switch, so this still returns a bind context while type lookups yield null.
   */
  public BindContext getBindContext(Class<? extends OraclePreparedStatement> stmtclass,
      DataTypeConnectionProvider connectionProvider) {
    DataTypeFactory factory = DataTypeFactory.getInstance();
    return factory.getBindContext(stmtclass, connectionProvider);
  }

  public DataParameter getDataParameter(String name, DataType dataType, BindingMode mode) {
    DataTypeFactory factory = DataTypeFactory.getInstance();
    return factory.getDataParameter(name, dataType, mode);
  }
}
