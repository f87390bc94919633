package oracle.jdeveloper.db.adapter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;

/**
 * CustomConnectionCreator is the ConnectionCreator for 3rd-party JDBC
 * providers.
 *
 */
public class CustomConnectionCreator
    extends AbstractConnectionCreator {

    public static final String SUBTYPE_THIRD_PARTY = "thirdParty";

    
  
  @Override
  public String getConnectionURL(Properties props) throws SQLException {
      String url = super.getConnectionURL(props);
      if( !hasLength(url) ) {
          // Unlike the base class, a missing or empty URL is an error here.
          throw new SQLException("No URL specified for third-party JDBC driver");
      }
      return url;
  }
  
  @Override
  public String getDriverClassName(Properties props) throws SQLException {
      String driverClassName =  super.getDriverClassName(props);
      if(!hasLength(driverClassName)) {
          // A missing or empty driver class is an error here, since no default exists.
          throw new SQLException("No driver class specified for third-party JDBC driver");
      }
      return driverClassName;
  }
  
  @Override
  protected boolean allowNullPassword() {
      // 3rd party JDBC drivers should always accept a null password
      return true;
  }
  
  /**
     Returns a list of property ids that are required to be set
     for this set of properties.
  */
  @Override
  public Collection<String> listRequiredProperties() {
    // listJDBCParameterInfos fills these two with placeholders when they are empty.
    Collection<String> props = new HashSet<String>();
    props.add("driver");
    props.add("customUrl");
    return props;
  }

    
}
