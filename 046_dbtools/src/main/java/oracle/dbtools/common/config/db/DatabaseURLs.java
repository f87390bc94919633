/*
 * Builds the JDBC URL for a pool configuration, choosing the form by db.connectionType. The
 * emulator connection factory gets the emulator URL; otherwise the result is a basic host-and-port
 * URL, a TNS alias URL or a configured custom URL. Nothing is kept between calls.
 */
package oracle.dbtools.common.config.db;

import javax.inject.Inject;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class DatabaseURLs {
   @Inject
   DatabaseURLs() {        
    }
   
   public String getURL( Configuration conf) {        
        ConnectionFactory connectionFactory = ConnectionFactory.connectionFactory( conf);        
        if( ConnectionFactory.EMULATOR.equals( connectionFactory)) {
            return OracleEmulator.url();
        }  
        
        String url = null;
        
        String connType = conf.get("db.connectionType", "basic");
        String driverType = conf.get("jdbc.DriverType", "thin");
        if (connType.equalsIgnoreCase("basic")) 
        {
        	String hostName = conf.get("db.hostname", "localhost");
        	String port = conf.get("db.port", "");
        	String sid = conf.get("db.sid", "");
        	String serviceName = conf.get("db.servicename", "");
        	// A non-empty db.servicename takes precedence over db.sid. For example, host db1, port
        	// 1521, service orcl and the thin driver give jdbc:oracle:thin:@//db1:1521/orcl,
        	// whereas the SID form gives jdbc:oracle:thin:@db1:1521:orcl.
        	if(serviceName != null && !serviceName.isEmpty())
        	{//SERVICE NAME
        		url = "jdbc:oracle:" + driverType + ":@//" + hostName + ":" + port + "/" + serviceName;
        	}
        	else
        	{//SID
        		url = "jdbc:oracle:" + driverType + ":@" + hostName + ":" + port + ":" + sid;
        	} 
        }
        else if (connType.equalsIgnoreCase("tns"))
        {
            String tnsAdminDir = conf.get("db.tnsDirectory", "");            
        	// oracle.net.tns_admin is a JVM-wide system property, so the last configuration with a
        	// TNS directory sets it for every pool.
        	if (tnsAdminDir != null && !tnsAdminDir.isEmpty()) { System.setProperty("oracle.net.tns_admin", tnsAdminDir); }
        	String tnsAliasName = conf.get("db.tnsAliasName", "");
        	url = "jdbc:oracle:" + driverType + ":@" + tnsAliasName;
        }
        else if (connType.equalsIgnoreCase("customurl"))
        {
        	url = conf.get("db.customURL", "");
        }
        // A connection type other than basic, tns or customurl returns null.
        return url;
   }
}
