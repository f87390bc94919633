/*
 * Models one grid instance on a host and an installation, holding its name, home, wallet folder,
 * ports, status flags, role and replication agent status. Fields are filled either by the full
 * constructor or, after the short constructor, by setInstanceModel from a JSON model. Both
 * constructors register the instance with its host before anything else, so the host must be
 * non-null. diff reports edits against another instance to a DifferenceObject, updateSuggestions
 * stores entered values for later input suggestions, and deleteObject hands an instance delete
 * command and its messages to a BasicDeletable.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.loginspector.InstanceLogWrapper;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;

public class InstanceObject extends TTGridObject implements Executable, Deletable {

	/**
	 * The full constructor starts an instance as UNKNOWN, and setInstanceModel picks MGMT, DATA or
	 * UNKNOWN from the JSON type; the other roles come only through setType.
	 */
	public static enum ManagementInstanceRole {
		ACTIVE,
		STANDBY,
		IDLE,
		MGMT,
		DATA,
		UNKNOWN,
		DOWN
	}
	
	private String home;            // instanceHome
	private String walletDir;       // stores the folder path for the wallet
	/**
	 * mgmtPort is read from JSON only for management instances and stays 0 otherwise.
	 */
	private int csPort, daemonPort, mgmtPort;
	private boolean csStatusUp, daemonStatusUp;
	/**
	 * Cleared by every constructor and by setInstanceModel, so status has to be set again through
	 * the setter after each reload.
	 */
	private boolean statusAvailable;
	private HostObject host;
	private InstallationObject installation;
	private boolean mgmtInstance;
	private ManagementInstanceRole type;
	/**
	 * Stays NOT_APPLICABLE until setRepAgentStatus is called.
	 */
	private Common.RepAgentStatus repAgentStatus = Common.RepAgentStatus.NOT_APPLICABLE;
	private boolean inMembership;

	public InstanceLogWrapper getLog() {
		return log;
	}

	private boolean forceStop;
	private InstanceLogWrapper log;

	private final static Logger _logger = Logger.getLogger(InstanceObject.class.getName());
	
	public boolean isMgmtInstance() {
		return mgmtInstance;
	}

	public void setIsMgmtInstance(boolean mgmtInstance) {
		this.mgmtInstance = mgmtInstance;
	}

	public InstallationObject getInstallation() {
		return installation;
	}

	public HostObject getHost() {
		return host;
	}

	/**
	 * Prefixes the host name and a dot when a host is set, e.g. host "h1" and name "i1" give
	 * "h1.i1"; without a host the bare name is returned.
	 */
	public String getFullName() {
		String s = "";
		if (host != null)
			s = host.getName() + ".";

		return s + name;
	}
	
	public boolean isStatusAvailable() {
		return statusAvailable;
	}

	public void setStatusAvailable(boolean statusAvailable) {
		this.statusAvailable = statusAvailable;
	}

	/**
	 * Leaves name, home, ports and type unset until setInstanceModel runs, and the host receives
	 * this instance before those fields exist.
	 */
	public InstanceObject(HostObject host, InstallationObject installation) {
		this.host = host;
		this.host.addInstance(this);
		this.installation = installation;
		this.statusAvailable = false;
		log = new InstanceLogWrapper(this);
	}

	public InstanceObject(HostObject host, InstallationObject installation, String name, String home,
			int csPort, int daemonPort) {
		this.host = host;
		this.host.addInstance(this);
		this.installation = installation;
		this.name = name;
		this.home = home;
		this.csPort = csPort;
		this.daemonPort = daemonPort;
		this.statusAvailable = false;
		log = new InstanceLogWrapper(this);
		this.type = ManagementInstanceRole.UNKNOWN;
	}

	public boolean getDaemonStatus() {
		return daemonStatusUp;
	}

	public void setDaemonStatus(boolean daemonStatusUp) {
		this.daemonStatusUp = daemonStatusUp;
	}

	public boolean getCSState() {
		return csStatusUp;
	}

	public void setCSState(boolean csStatusUp) {
		this.csStatusUp = csStatusUp;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getWalletDir() {
		return walletDir;
	}

	public void setWalletDir(String walletDir) {
		this.walletDir = walletDir;
	}

	public int getCSPort() {
		return csPort;
	}

	public void setCSPort(int csPort) {
		this.csPort = csPort;
	}

	public int getDaemonPort() {
		return daemonPort;
	}

	public void setDaemonPort(int daemonPort) {
		this.daemonPort = daemonPort;
	}

	public int getMgmtPort() {
		return mgmtPort;
	}

	public void setMgmtPort(int mgmtPort) {
		this.mgmtPort = mgmtPort;
	}

	public String getFileSeparator() {
		return "/";
	}

	/**
	 * Every key read here except guid must be present; only the guid lookup is wrapped, so a
	 * failure there leaves the GUID unchanged and logs at INFO.
	 */
	public void setInstanceModel(JsonObject model) {
		setName(model.getString("name"));
		setHome(model.getString("instanceHome"));
		setWalletDir(model.getString("walletDir"));
		setCSPort(model.getInt("csPort"));
		setDaemonPort(model.getInt("daemonPort"));
		String instanceType = model.getString("instanceType");
		// If management instance
		if (instanceType.equalsIgnoreCase("M")) {
			setIsMgmtInstance(true);
			setMgmtPort(model.getInt("mgmtPort"));
			type = ManagementInstanceRole.MGMT;
		} else if (instanceType.equalsIgnoreCase("D")) {
			setIsMgmtInstance(false);
			type = ManagementInstanceRole.DATA;
		} else {
			type = ManagementInstanceRole.UNKNOWN;
			_logger.warning("Instance type of " + getName() + " is unknown. Check json model");
		}
		statusAvailable = false;
		try {
			setGUID(model.getString("guid"));
		} catch (Exception e) {
			_logger.log(Level.INFO, "Instance " + getFullName() + " not applied to grid model");
		}

		// A new log wrapper is built after the name and other fields have been replaced.
		log = new InstanceLogWrapper(this);

	}
	
	/**
	 * Matches on name and host external address, both ignoring case, so "I1" and "i1" on the same
	 * address count as the same instance.
	 */
	public boolean isSameInstance(InstanceObject other) {
		return getName().equalsIgnoreCase(other.getName()) && getHost().getExternalAddress().equalsIgnoreCase(other.getHost().getExternalAddress());
	}

	/**
	 * Marks both instances as applied, then reports an edit when the name, installation name, cs
	 * port or daemon port differs. A change of host alone is not reported here; the old object is
	 * passed first to gridObjectEdited.
	 */
	public void diff(DifferenceObject difference, InstanceObject other) {
		InstanceObject current = this;
		other.setAppliedToCurrent(true);
		current.setAppliedToCurrent(true);
		// If only the host has changed, the name will match
		boolean edited = !current.getName().equalsIgnoreCase(other.getName()) ||
				!current.getInstallation().getName().equalsIgnoreCase(other.getInstallation().getName()) ||
				current.getCSPort() != other.getCSPort() || current.getDaemonPort() != other.getDaemonPort();
		if (edited) {
			difference.gridObjectEdited(other, this);
		}
	}

	@Override
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.InstanceObjectName");
	}

	@Override
	public String getTargetName() {
		return getFullName();
	}

	@Override
	public boolean isAvailableForExec() {
		// Only instances already in the current model that are not management instances can be
		// executed against.
		return isAppliedToCurrent() && !isMgmtInstance();
	}

	/**
	 * Ports are stored as decimal strings, and the management port is saved only for management
	 * instances.
	 */
	public void updateSuggestions() {
		TTGridRootNode.getStorage().saveSuggestion("instanceName", getName());
		TTGridRootNode.getStorage().saveSuggestion("instanceHome", getHome());
		TTGridRootNode.getStorage().saveSuggestion("csPort", String.valueOf(getCSPort()));
		TTGridRootNode.getStorage().saveSuggestion("daemonPort", String.valueOf(getDaemonPort()));
		if (isMgmtInstance()) {
			TTGridRootNode.getStorage().saveSuggestion("mgmtPort", String.valueOf(getMgmtPort()));
		}
	}

	public static List<String> getInstanceNameSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("instanceName");
	}

	public static List<String> getInstanceHomeSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("instanceHome");
	}

	public static List<String> getInstanceCSPortSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("csPort");
	}

	public static List<String> getInstanceDaemonPortSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("daemonPort");
	}

	public static List<String> getInstanceMgmtPortSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("mgmtPort");
	}

	/**
	 * The data space group comes from the host, not from the instance.
	 */
	@Override
	public int getDSG() {
		return getHost().getDataSpaceGroup();
	}

	@Override
	public String toString() {
		return getFullName();
	}

	public ManagementInstanceRole getType() {
		return type;
	}

	public void setType(ManagementInstanceRole type) {
		this.type = type;
	}

	public Common.RepAgentStatus getRepAgentStatus() {
		return repAgentStatus;
	}

	public void setRepAgentStatus(Common.RepAgentStatus repAgentStatus) {
		this.repAgentStatus = repAgentStatus;
	}

    /**
     * Package-private, so only classes in this package read or change the membership flag.
     */
    boolean inMembership() {
        return inMembership;
    }
    
    void setInMembership(boolean inMembership) {
        this.inMembership = inMembership;
    }

	public boolean forceStop() {
		return forceStop;
	}

	public void setForceStop(boolean forceStop) {
		this.forceStop = forceStop;
	}

	
	/**
	 * The command arguments are the host name then the instance name; the confirmation, progress,
	 * model and cancel messages are built here, and the runnable is passed to
	 * BasicDeletable.deleteObject.
	 */
	@Override
	public void deleteObject(Runnable runnable) {
		BasicDeletable deletable = new BasicDeletable();
		deletable.setCmd(GridCommand.INSTANCE_DELETE);
		deletable.setCmdArgs(host.getName(), this.name);
		
		deletable.setDeleteMsg(Messages.getString("TimesTenGrid.deleteInstance"));
		deletable.setDeletingObjMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingInstancePW"), getFullName()));
		deletable.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingInstance"), name, host.getName()));
		deletable.setDeleteCancelMsg(Messages.getString("TimesTenGrid.instDeletionCancelled"));
		
		deletable.deleteObject(runnable);
	}
}
