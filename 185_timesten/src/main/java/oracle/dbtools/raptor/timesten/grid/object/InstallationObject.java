/*
 * Models one installation on a host: its location, where it was copied from, and the instances
 * that use it. HostObject creates and refreshes it through setInstallationModel and fills
 * instancesUsing. diff pairs it with the latest copy, and deletion runs through a BasicDeletable
 * keyed by host name and installation name.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonObject;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;

public class InstallationObject extends TTGridObject implements Executable, Deletable{

	private String location;
	private String sourceAddress;
	private String sourceType;
	private String sourcePath;
	private String sourceRelease;
	
	private HostObject host;
	/**
	 * HostObject.setHostModel fills and clears this list; this class does not.
	 */
	private List<InstanceObject> instancesUsing;

	public InstallationObject(HostObject host, String objectName){
		this.name = objectName;
		this.host = host;
		this.instancesUsing = new ArrayList<InstanceObject>();
	}
	
	public HostObject getHost() {
		return host;
	}

	public void setHost(HostObject host) {
		this.host = host;
	}

	public List<InstanceObject> getInstancesUsing() {
		return instancesUsing;
	}
	
	/**
	 * Example: installation i1 on host h1 gives "h1.i1"; without a host the result is just "i1".
	 */
	@Override
	public String getFullName() {
		if(host!=null) {
			return host.getName()+"."+getName();
		}else {
			return getName();
		}
	}
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public String getSourceRelease() {
		return sourceRelease;
	}

	public void setSourceRelease(String sourceRelease) {
		this.sourceRelease = sourceRelease;
	}
	
	/**
	 * Example: address srv with path /opt/src gives "srv:/opt/src"; an address containing a colon
	 * is bracketed before the colon separator, and if either part is null the result is empty.
	 */
	public String getSource() {
		if(sourceAddress!=null && sourcePath!=null){
			// addresses containing ':' (IPv6) are bracketed
			if(sourceAddress.contains(":")){
				return "[" + sourceAddress + "]"+":"+sourcePath; 
			}else{
				return sourceAddress + ":" + sourcePath;
			}
		}
		else{
			return "";
		}
	}

	@Override
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.InstallationObjectName");
	}
	
	/**
	 * The name and location are always overwritten, but each source field only when its key is
	 * present, so a missing key keeps the earlier value.
	 */
	public void setInstallationModel(JsonObject installationJson) {
		this.setName(installationJson.getString("name"));
		this.setLocation(installationJson.getString("location"));
		if(installationJson.containsKey("sourceAddr")){
			this.setSourceAddress(installationJson.getString("sourceAddr"));
		}
		if(installationJson.containsKey("sourceType")){
			this.setSourceType(installationJson.getString("sourceType"));
		}
		if(installationJson.containsKey("sourcePath")){
			this.setSourcePath(installationJson.getString("sourcePath"));
		}
		if(installationJson.containsKey("sourceRelease")){
			this.setSourceRelease(installationJson.getString("sourceRelease"));
		}
	}
	
	@Override
	public String toString(){
		// A blank name and location print as " -"; otherwise the form is name, " -", then
		// location, for example "i1 -/opt/tt".
		if(getName().trim().isEmpty() && getLocation().trim().isEmpty()){
			return " -";
		}
		return getName()+" -"+getLocation();
	}

	/**
	 * Marks both installations as applied; an edit is reported when the installation names differ,
	 * ignoring case.
	 */
	public void diff(DifferenceObject diff, InstallationObject latestInst) {
		
		InstallationObject currentInstalltion = this;
		
		currentInstalltion.setAppliedToCurrent(true);
		latestInst.setAppliedToCurrent(true);
		
		if(!(currentInstalltion.getName().equalsIgnoreCase(latestInst.getName()))){
			diff.gridObjectEdited(latestInst, currentInstalltion);
		}
	}

	/**
	 * Targets the host-qualified full name, so isSameObject compares "host.installation" strings.
	 */
	@Override
	public String getTargetName() {
		return getFullName();		
	}

	@Override
	public boolean isAvailableForExec() {
		return isAppliedToCurrent();
	}

	public void updateSuggestions(){
		TTGridRootNode.getStorage().saveSuggestion("installation",getName());
		TTGridRootNode.getStorage().saveSuggestion("INSTALLATION_LOCATION", getLocation());
	}
	
	public static List<String> getInstallationNameSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("installation");
	}
	
	public static List<String> getInstallationLocationSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("INSTALLATION_LOCATION");
	}

	/**
	 * The group comes from the owning host, so a host must be set before this is called.
	 */
	@Override
	public int getDSG() {
		return getHost().getDataSpaceGroup();
	}

	/**
	 * The command receives the host name and the installation name as arguments; the same
	 * localized deleting message, filled with the full name, serves as both the progress text and
	 * the model-removal text.
	 */
	@Override
	public void deleteObject(Runnable task) {
		BasicDeletable deletableObj = new BasicDeletable();
		
		deletableObj.setCmd(GridCommand.INSTALLATION_DELETE);
		deletableObj.setCmdArgs(host.getName(),name);
		deletableObj.setDeleteMsg(Messages.getString("TimesTenGrid.installationDelete"));
		deletableObj.setDeletingObjMsg( MessageFormat.format(Messages.getString("TimesTenGrid.installationDeleting"), getFullName()));
		deletableObj.setDeletingFromModelMsg( MessageFormat.format(Messages.getString("TimesTenGrid.installationDeleting"), getFullName()));
		deletableObj.setDeleteCancelMsg(Messages.getString("TimesTenGrid.installationDelCancelled"));
		
		deletableObj.deleteObject(task);		
	}

}
