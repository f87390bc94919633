/*
 * Builds TimesTen JDBC connections on top of AbstractConnectionCreator and records per-connection
 * settings in the X10ConnectionProperties singleton, keyed by connection name. getConnection takes
 * the name from ConnName or parses it out of the URL. Before opening the connection it stores the
 * user, passwords, Oracle service name and AUTOCOMMIT. After opening, it shows connection warnings
 * on the Swing event thread, fills in the Oracle user from metadata when needed, and stores the
 * isAcadia flag derived from the server version. TimesTenConnectionListener reads the stored
 * AUTOCOMMIT value back when the connection opens.
 */
package oracle.dbtools.raptor.timesten.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.connections.db.AbstractConnectionCreator;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;

public class TimesTenConnectionCreator extends AbstractConnectionCreator {

	public static final String SUBTYPE_THIRD_PARTY = "TimesTen";
    private static final Logger LOGGER = Logger.getLogger(TimesTenConnectionCreator.class.getPackage().getName());
    
    public static final String ORACLE_PWD_KEY="sys2";
    public static final String ORACLE_NSN_KEY="ORANETSERVICENAME";
    public static final String ORACLE_USER_KEY="user";
    public static final String TIMESTEN_USER_KEY="ttuser";
    
    private static final int ACADIA_MIN_SUPPORTED_MAJOR = 18;
    public static final String ACADIA_PROP="isAcadia";
    
    /**
     * Public static flag set to true by the first getConnection call and never reset here.
     */
    public static boolean IS_TIMESTEN = false;

    @Override
    protected void setCustomProperties(Properties properties,
                                       Properties userProperties) {
        // propertyNames also yields keys from the Properties defaults; keys the user already set
        // are skipped, so user values win.
        final Enumeration<?> keys = properties.propertyNames();
        while (keys.hasMoreElements()) {
            final String elementName = (String)keys.nextElement();
            if (userProperties.getProperty(elementName) != null)
                continue;
            userProperties.setProperty(elementName, properties.getProperty(elementName));
        }
    }
    
    @Override
    protected boolean allowNullPassword() {
        return true;
    }
    
    @Override
    public boolean shouldEncrypt(String key) {
        
        // Adds oraclePassword to the keys the base class encrypts; key must be non-null because
        // equals is called on it.
        if (key.equals("oraclePassword"))
            return true;
        
        return super.shouldEncrypt(key);
    }
    
    //just pass on to the implementation for Dialogs to use
    public boolean shouldPromptForPassword(Properties props){
        return shouldPromptForPasswordImpl(props);
    }

    /**
     * Prompts only when access control is enabled, a non-empty user other than the OS login name
     * is given, and no password property exists. Example: with access control on, user "app", OS
     * user "os" and no password, the result is true. The same user as the OS login, or an empty
     * user, gives false, and with access control off the result is always false.
     */
    public static boolean shouldPromptForPasswordImpl(Properties props) {
        String ttuser = props.getProperty("user");
        String ttpwd = props.getProperty("password");
        if (TTInstanceInformation.getInstance().accessControlEnabled()) {
            if (ttuser == null)
                return false;
            if (ttuser.length() == 0)
                return false;
            String osuser = getCurrentUserName();
            if (ttuser.equals(osuser))
                return false;

            if (ttpwd == null) {
                return true;
            }
        }
          
        return false;
    }
    
    private static String getCurrentUserName(){
        // Falls back to the empty string if reading the system property throws, so the caller's
        // equals test fails for any non-empty user.
        String userName="";
        try{
            userName=System.getProperty("user.name");
        }catch(Exception ex){
            LOGGER.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
        return userName;
    }
    
	@Override
	public Connection getConnection(Properties properties) throws SQLException {

		final X10ConnectionProperties theX10ConnectionProperties = X10ConnectionProperties.getTheInstance();
		IS_TIMESTEN = true;

        String connName = properties.getProperty("ConnName");
        String ttpwd = properties.getProperty("password");
		String ttuser = properties.getProperty("user");
        String oraclePwd = properties.getProperty("oraclePassword");

		// Example: a URL ending ";ConnectionName=sales;UID=x" splits on runs of ';' and '=' into
		// [..., ConnectionName, sales, UID, x], so connName becomes "sales". The key is matched
		// case-insensitively, and the loop stops one item early so that items[i+1] exists. Without
		// a ConnectionName entry connName stays empty, and URL must be present when ConnName is
		// absent.
		if (connName == null) {
			String url = properties.getProperty("URL");
			String[] items = url.split("[;=]+");
            connName="";
            for (int i=0; i < items.length-1; i++){
				if (items[i].equalsIgnoreCase("ConnectionName")) {
                    connName=items[i+1];
					break;
				}
			}
		}
        
        // These entries are stored before super.getConnection runs, so they remain even if opening
        // the connection fails.
        theX10ConnectionProperties.addProperty(connName, TIMESTEN_USER_KEY, ttuser);
        if (ttpwd != null){
            theX10ConnectionProperties.addProperty(connName, "sys1", ttpwd);
        }
        // With an Oracle password, the password, net service name and user are stored together.
        // Without one, a set left under the same name by an earlier connect is removed, so the
        // three keys are present together or absent together.
        if (oraclePwd!=null){
            theX10ConnectionProperties.addProperty(connName, ORACLE_PWD_KEY, oraclePwd);
            properties.setProperty("oraclePassword", oraclePwd);
            theX10ConnectionProperties.addProperty(connName, ORACLE_NSN_KEY, properties.getProperty(ORACLE_NSN_KEY));
            theX10ConnectionProperties.addProperty(connName, ORACLE_USER_KEY, ttuser);
        }else if (theX10ConnectionProperties.getProperty(connName, ORACLE_PWD_KEY)!=null){
            theX10ConnectionProperties.removeProperty(connName, ORACLE_PWD_KEY);
            theX10ConnectionProperties.removeProperty(connName, ORACLE_NSN_KEY);
            theX10ConnectionProperties.removeProperty(connName, ORACLE_USER_KEY);
        }
        
        String autocommit=properties.getProperty("AUTOCOMMIT");
        if (autocommit!=null){  // autocommit=true/false
            theX10ConnectionProperties.addProperty(connName, "AUTOCOMMIT", autocommit);
        }

        final Connection theCon = super.getConnection(properties);
        /*
         * Check connection string warnings
         */
        SQLWarning wrng = theCon.getWarnings();
        // Each warning in the chain gets its own dialog. The name and warning are copied into
        // final locals because the anonymous Runnable runs later on the Swing event thread and can
        // capture only effectively final values.
        while (wrng != null) {
        	final String connName1 = connName; 
        	final SQLWarning wrng1 = wrng;
        	SwingUtilities.invokeLater(new Runnable() {
        		@Override
        		public void run() {
        			SQLErrorDialog.showWarningDialog(connName1, null, wrng1);
        		}
        	});
        	wrng=wrng.getNextWarning();
        }
        
        // With an Oracle password and an empty TimesTen user, the user reported by the database
        // replaces the Oracle user stored above; ttuser must be non-null at this point.
        if (ttuser.isEmpty() && oraclePwd!=null){//we overwrite ttuser with oracle user
            DatabaseMetaData dbMD ;
            dbMD = theCon.getMetaData();
            ttuser = dbMD.getUserName();
            theX10ConnectionProperties.addProperty(connName, ORACLE_USER_KEY, ttuser);
        }


        /*
         * Figure out if TimesTen is Acadia version (major version 18 and above)
         * from the full dotted version.
         */
        boolean isAcadia=false;
        String ttFullDotVersion = TimesTenUtil.ttFullDotVersion(theCon);
        if (ttFullDotVersion!=null) {
        	// Only the first version component matters: a first component of 17 gives false, and
        	// 18 or more gives true; a missing version or an empty array leaves false.
        	int[] v = new Version(ttFullDotVersion).toIntArray();
        	if (v != null && v.length > 0) {
        		isAcadia = v[0] >= ACADIA_MIN_SUPPORTED_MAJOR;
        	}
        }
       	// Always stored as the string "true" or "false", including "false" when the version is
       	// unknown.
       	theX10ConnectionProperties.addProperty(connName, ACADIA_PROP, String.valueOf(isAcadia));
        
        return theCon;
    }    
}
