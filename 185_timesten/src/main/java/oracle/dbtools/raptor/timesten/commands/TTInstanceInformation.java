/*
 * Runs the TimesTen ttVersion -m command once, lazily, when the singleton is first requested. Each
 * output line of the form key=value is parsed into a Properties table. The getters all read named
 * keys from that table, with defaults in some cases. A status flag turns true only when the whole
 * command output has been read without an IOException. getInstance creates the instance under the
 * class lock and then calls validate on every request.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.Messages;

public class TTInstanceInformation {

	private static final Logger theLogger = Logger
			.getLogger(TTInstanceInformation.class.getPackage().getName());
	private static TTInstanceInformation INSTANCE;
	/**
	 * Executed through Runtime.exec, so ttVersion must be found on the process's search path.
	 */
	private static final String TT_VERSION_CMD = "ttVersion -m";

	/**
	 * Filled only by the constructor; getInstanceProperties hands out this same object, so callers
	 * see, and can change, the shared table.
	 */
	private Properties theInstanceProperties = new Properties();
	private static final String ERROR_UNKNOWN_INSTANCE = Messages
			.getString("TTInstanceInformation.cannotProcessTTInstanceInfo");

	private boolean theStatus;

	private TTInstanceInformation() {
		super();
		getInstanceInformation();
	}

	/**
	 * Fetch the dump of the properties of the current instance through a
	 * <code>ttVersion -m</code>
	 */
	private void getInstanceInformation() {
		BufferedReader reader = null;
		try {
			Process process = Runtime.getRuntime().exec(TT_VERSION_CMD);
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String nextLine;
			while ((nextLine = reader.readLine()) != null) {
				// Lines without exactly two parts are dropped, for example "a=b=c" splits into
				// three and "key=" into one, since split removes trailing empty strings.
				String[] kv = nextLine.split("=");
				if (kv.length == 2) {
					theInstanceProperties.setProperty(kv[0].trim(),
							kv[1].trim());
				}
			}
			// Reached only after the whole output has been read, so a partial read leaves the
			// status false.
			this.setTheStatus(true);
		} catch (IOException ioexception) {
		} finally {
			// The reader is closed on every path, and a failure while closing is ignored.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Singleton pattern.
	 * 
	 * @return the only instance of this class.
	 */
	public static TTInstanceInformation getInstance() {
		return getInstance(null);

	}

	/**
	 * Only creation is locked; validate runs outside the lock on each call, with the component
	 * passed through.
	 */
	public static TTInstanceInformation getInstance(Component comp) {
		synchronized (TTInstanceInformation.class) {
			if (INSTANCE == null) {
				INSTANCE = new TTInstanceInformation();
			}
		}
		INSTANCE.validate(comp);
		return INSTANCE;
	}

	/**
	 * the constant <code>access_control</code> indicate if the access is on.
	 * 
	 * @return <code>true</code> for if access control if enabled
	 */
	public boolean accessControlEnabled() {
		boolean useAccessControl = false;
		// A missing access_control key defaults to "1", so access control counts as enabled unless
		// the output says otherwise; each call logs the outcome.
		String ac = theInstanceProperties.getProperty("access_control", "1");
		if (ac.equalsIgnoreCase("1")) {
			theLogger.info("Instance " + getInstanceName()
					+ "; access control is enabled.");
			useAccessControl = true;
		} else {
			theLogger.info("Instance " + getInstanceName()
					+ "; no access control in place.");
		}
		return useAccessControl;
	}

	public String getInstanceName() {
		return theInstanceProperties.getProperty("instance", "Unknown");
	}

	public Properties getInstanceProperties() {
		return theInstanceProperties;
	}

	public String getEffectiveDaemonHome() {
		return theInstanceProperties.getProperty("effective_daemonhome");
	}

	public String getEffectiveInstanceHome() {
		return theInstanceProperties.getProperty("effective_insthome");
	}

	public String getInstanceAdministrator() {
		return theInstanceProperties.getProperty("instance_admin");
	}

	public String getInstanceVersion() {
		return theInstanceProperties.getProperty("version");
	}

	/**
	 * Returns false while no administrator is known; otherwise aUser must be non-null.
	 */
	public boolean isInstanceAdministrator(String aUser) {
		if (getInstanceAdministrator() == null) {
			return false;
		}
		return aUser.equals(getInstanceAdministrator());
	}

	public synchronized boolean isTheStatus() {
		return theStatus;
	}

	/**
	 * Sets the theStatus to the specified value.
	 * 
	 * @param theStatus
	 *            The theStatus to set.
	 */
	private synchronized void setTheStatus(boolean theStatus) {
		this.theStatus = theStatus;
	}

	public void validate() {
		validate(null);
	}

	public void validate(Component comp) {
		if (!isTheStatus()) {
			if (comp != null) {
			} else {
			}
		}
	}

	public String getClientDriver() {
		// On Windows the driver name uses the release from major1, major2 and major3, for example
		// 11, 2, 1 gives "Driver=TimesTen Client 11.2.1", falling back to major.minor when major1
		// is absent; elsewhere it names libttclient.so under orig_insthome.
		StringBuffer driver = new StringBuffer(128);
		// look at os
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			driver.append("Driver=TimesTen Client ");
			// retrieve client version. The equivalence between an instance release and a client releases is
			// supposed to be the same in any case.
			String theVal = theInstanceProperties.getProperty("major1");
			if (theVal == null) {
				driver.append(theInstanceProperties.getProperty("major"));
				driver.append(".");
				driver.append(theInstanceProperties.getProperty("minor"));
			} else {
				driver.append(theVal);
				driver.append(".");
				driver.append(theInstanceProperties.getProperty("major2"));
				driver.append(".");
				driver.append(theInstanceProperties.getProperty("major3"));
			}
		} else { // unix
			driver.append("Driver=")
					.append(theInstanceProperties.getProperty("orig_insthome"))
					// referencing install home, not effective one.
					.append("/lib/libttclient.so");
		}
		return driver.toString();
	}

}
