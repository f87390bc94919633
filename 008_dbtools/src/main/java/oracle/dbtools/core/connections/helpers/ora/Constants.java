package oracle.dbtools.core.connections.helpers.ora;

import java.text.MessageFormat;

/**
 * The following are properties that are literally assessed from the
 * connection configuration file, along with the URL and connection spec
 * formats built from them.
 */
public interface Constants {

	String DRIVER_THIN = "thin";
	String DRIVER_THICK = "oci";

	
	/**
	 * The // prefix marks the host:port/service form, for example
	 * "jdbc:oracle:thin:@//db1:1521/orcl".
	 */
	String URL_FORMAT = "jdbc:oracle:{0}:@//{1}";
	// this is the traditional variant that is very common used
	String URL_FORMAT_WITH_SID = "jdbc:oracle:{0}:@{1}";

	String PORT = "port";
	String HOST = "host";
	String SERVICE_NAME = "serviceName";
	String SID = "sid";
	
	// this is hosts:port/svc
	String BASIC_SERVICENAME = "{0}:{1}/{2}";	
	// this is hosts:port:sid
	String BASIC_SID = "{0}:{1}:{2}";
	
	
	/**
	 * Builds the connection spec from host, port and service name.
	 * 
	 * @return the connection spec
	 */
	default String getConnectionSpecWithServiceName(String hostname, String port, String serviceName) {		
		// MessageFormat formats arguments as text, so any null part appears as "null" in the spec.
		return MessageFormat.format(BASIC_SERVICENAME,  hostname, port, serviceName);
	}
	
	/**
	 * Builds the connection spec from host, port and SID.
	 * 
	 * @return the connection spec
	 */	
	default String getConnectionSpecWithSID(String hostname, String port, String serviceName) {
		return MessageFormat.format(BASIC_SID,  hostname, port, serviceName);
	}

}
