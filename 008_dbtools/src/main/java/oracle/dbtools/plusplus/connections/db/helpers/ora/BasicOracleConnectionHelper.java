/*
 * Helper for connections given as separate host, port and service name or SID properties.
 * getConnectionSpec joins them as host:port/service when a service name is present and as
 * host:port:sid otherwise. getURL picks the matching URL form using the same service-name test, so
 * the two methods must stay in agreement. createBasicConfiguration builds a BasicConfiguration
 * from whichever of port, host and service name are non-empty.
 */
package oracle.dbtools.plusplus.connections.db.helpers.ora;

import java.text.MessageFormat;
import java.util.Properties;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.jdbc.configurators.BasicConfiguration;
import oracle.dbtools.jdbc.configurators.ConfigurationException;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;

/**
 * Provide basic oracle fill in support
 */
public class BasicOracleConnectionHelper extends BaseOracleConnectionHelper {

	BasicOracleConnectionHelper(ConnectionHelperContext context)
	{
		super(context);
	}
	
	@Override
	public String getURL() {
		
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();
		
		final String serviceName = dbtoolsProperties.getProperty(SERVICE_NAME);

		if(ModelUtil.hasLength(serviceName)) {
			// With a service name the base form adds "//": host db1, port 1521 and service orcl
			// give jdbc:oracle:thin:@//db1:1521/orcl.
			return super.getURL();
		}
		
		// Without a service name the SID form has no "//": db1, 1521 and sid XE give
		// jdbc:oracle:thin:@db1:1521:XE. This branch uses the thin driver constant directly.
		return MessageFormat.format(URL_FORMAT_WITH_SID,  DRIVER_THIN, getConnectionSpec());
	}	

	@Override
	public String getConnectionSpec() {
		ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();

		final String host = dbtoolsProperties.getProperty(HOST);
		final String port = dbtoolsProperties.getProperty(PORT);

		final String serviceName = dbtoolsProperties.getProperty(SERVICE_NAME);
		final String sid = dbtoolsProperties.getProperty(SID);
		
		// A missing host, port or sid is not rejected; MessageFormat writes it as the text null
		// inside the spec.
		return ModelUtil.hasLength(serviceName) ? this.getConnectionSpecWithServiceName(host, port, serviceName) : this.getConnectionSpecWithSID(host, port, sid);
	}
	
	private BasicConfiguration createBasicConfiguration() throws ConfigurationException {
		final BasicConfiguration.Builder basicBuilder = BasicConfiguration.builder();	
		
		final ConfigurationProperties dbtoolsProperties = definition.getDbtoolsProperties();

		final String port = dbtoolsProperties.getProperty(PORT);
		// Only non-empty values reach the builder, and sid is not passed to it at all.
		if (ModelUtil.hasLength(port)) {
			basicBuilder.port(port);
		}
		
		final String host = dbtoolsProperties.getProperty(HOST);
		if (ModelUtil.hasLength(host)) {
			basicBuilder.hostname(host);
		}
		
		final String serviceName = dbtoolsProperties.getProperty(SERVICE_NAME);
		if (ModelUtil.hasLength(serviceName)) {
			basicBuilder.servicename(serviceName);
		}
		
		return basicBuilder.build();
	}
}
