/*
 * Models one grid host with its addresses, data space group, physical groups, and the
 * installations and instances on it. setHostModel fills the model from a host JSON object and
 * reuses child objects already present under the same name. diff compares this current model with
 * a freshly loaded one, reports edits, additions and removals to a DifferenceObject, and marks
 * both sides applied. The class also answers topology queries, saves entered values as suggestions
 * through the root node's storage, and deletes the host through a BasicDeletable once canBeDeleted
 * has checked its management instances.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.ide.Ide;

public class HostObject extends TTGridObject implements Executable, TopologyElement, Deletable{

	/**
	 * initialize creates the three lists and the getters return them live, so a caller that
	 * changes a returned list changes the host.
	 */
	private List<InstallationObject> installations;
	private List<InstanceObject> instances;	
	private List<PhysicalGroupObject> physicalGroups;

	/**
	 * Zero means no data space group; hasDSG, isAppliedInTopology and isMarkedToBeAdded all test
	 * against zero.
	 */
	private int dataSpaceGroup;
	/**
	 * diff clears this on the latest host when that host already has a positive data space group.
	 */
	private boolean canEditDSG;
	
	private static final Logger logger = Logger.getLogger(HostObject.class.getName());
	
	private String address;
	private String internalAddress;
	
	public String getExternalAddress() {
		return address;
	}

	public void setExternalAddress(String address) {
		this.address = address;
	}

	/**
	 * Blank strings give diff's case-insensitive comparisons and toString a non-null value on a
	 * fresh host.
	 */
	public HostObject(){
		super();
		
		this.internalAddress = "";
		this.address = "";
		this.name = "";
		initialize();
	}
	
	/**
	 * Copies the name, the data space group, both addresses and the physical group references;
	 * installations, instances and the GUID are not copied, and canEditDSG starts as true.
	 */
	public HostObject(HostObject host){
		initialize();
		
		setName(host.getName());
		setDataSpaceGroup(host.getDataSpaceGroup());
		setExternalAddress(host.getExternalAddress());
		setInternalAddress(host.getInternalAddress());
		
		for(PhysicalGroupObject pgObj:host.getPhysicalGroups()){
			physicalGroups.add(pgObj);
		}
	}
	
	/**
	 * The host name doubles as the GUID.
	 */
	public HostObject(String name, String address){
		super();
		
		this.name = name;
		this.address = address;
		this.internalAddress = "";
		this.GUID = name;
		initialize();
	}
	
	/**
	 * Each constructor calls this before any list is used; it also sets canEditDSG to true.
	 */
	private void initialize(){
		installations = new ArrayList<InstallationObject>();
		instances = new ArrayList<InstanceObject>();
		physicalGroups = new ArrayList<PhysicalGroupObject>();
		canEditDSG = true;
	}

	public boolean canEditDSG() {
		return canEditDSG;
	}

	public void setCanEditDSG(boolean canEditDSG) {
		this.canEditDSG = canEditDSG;
	}

	public List<InstallationObject> getInstallations() {
		return installations;
	}
	
	/**
	 * Returns true as soon as one installation is applied to the current model; an empty list
	 * gives false.
	 */
	public boolean hasInstallationsAvailable() {
		for(InstallationObject instObj: installations){
			if(instObj.isAppliedToCurrent()){
				return true;
			}
		}
		return false;
	}
	
	public String getInternalAddress() {
		return internalAddress;
	}
	
	public void setInternalAddress(String internalAddress) {
		this.internalAddress = internalAddress;
	}
	
	@Override
	public int getDataSpaceGroup() {
		return dataSpaceGroup;
	}
	
	public void setDataSpaceGroup(int dataSpaceGroup) {
		this.dataSpaceGroup = dataSpaceGroup;
	}
	
	public List<PhysicalGroupObject> getPhysicalGroups() {
		return physicalGroups;
	}
	
	/**
	 * Example: groups pg1 and pg2 give "pg1,pg2" once the trailing comma is removed; with no
	 * groups a localized blank text is returned instead.
	 */
	public String getPhysicalGroupsString(){
		StringBuilder sb = new StringBuilder();
		for(Iterator iter = getPhysicalGroups().iterator(); iter.hasNext(); ){
			PhysicalGroupObject pgo = (PhysicalGroupObject)iter.next();
			sb.append(pgo.getName()+",");
		}
		if(sb.length()>0){	
			sb.deleteCharAt(sb.length()-1);
		}else{
			sb.append(Messages.getString("TimesTenGrid.blank"));
		}
		
		return sb.toString();
	}
	
	/**
	 * Replaces the group list, keeping only JSON names that match an entry of pgList ignoring
	 * case; unmatched names are dropped, and a name that matches several entries adds each of
	 * them.
	 */
	public void setPhysicalGroups(JsonArray physicalGroups, List<PhysicalGroupObject> pgList) {

		this.physicalGroups = new ArrayList<PhysicalGroupObject>();

		for (int i = 0; i < physicalGroups.size(); ++i) {
			// strip the surrounding quotes of the JSON string value
			String pgName = physicalGroups.get(i).toString().substring(1,
					physicalGroups.get(i).toString().length() - 1);

			// Example: the JSON value "pg1" loses its first and last characters and matches a
			// listed group named PG1.
			for (PhysicalGroupObject pgObj : pgList) {
				if (pgObj.getName().equalsIgnoreCase(pgName)) {
					this.physicalGroups.add(pgObj);
				}
			}
		}
	}
	
	/**
	 * Duplicates are rejected through the list's contains, which relies on the installation's
	 * equals.
	 */
	public void addInstallation(InstallationObject installation){
		if(!installations.contains(installation))
			installations.add(installation);
	}

	/**
	 * The name match is exact and case-sensitive; diff and setHostModel use this lookup to pair
	 * objects, and null means no match.
	 */
	public InstallationObject getInstallation(String instName){
		for(InstallationObject installation : installations){
			if(installation.getName().equals(instName))
				return installation;
		}
		return null;
	}
	
	public List<InstanceObject> getInstances() {
		return instances;
	}
	
	/**
	 * Collects the non-management instances into a new list; the applied variant below also
	 * requires each instance to be applied to the current model.
	 */
	public List<InstanceObject> getDataInstances(){
		return instances.stream().filter(instance -> !instance.isMgmtInstance()).collect(Collectors.toList());
	}
	
	public List<InstanceObject> getAppliedDataInstances() {
		return instances.stream().filter(instance -> !instance.isMgmtInstance() && instance.isAppliedToCurrent()).collect(Collectors.toList());
	}
	
	public void addInstance(InstanceObject instance){
		if(!instances.contains(instance))
			instances.add(instance);
	}
	
	public InstanceObject getInstance(String instName){
		for(InstanceObject instance : instances){
			if(instance.getName().equals(instName))
				return instance;
		}
		return null;
	}
	
	/**
	 * Compares GUIDs ignoring case and skips instances whose GUID is null.
	 */
	public InstanceObject getInstancebyGUID(String GUID){
		for(InstanceObject instance : instances){
			if(instance.getGUID()!=null && instance.getGUID().equalsIgnoreCase(GUID)){
				return instance;
			}
		}
		return null;
	}
	
	/**
	 * Checks if host has a MGMT instance.
	 * @return boolean
	 */
	public boolean isMgmtHost(){
		for(InstanceObject instance : instances){
			if(instance.isMgmtInstance()){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Checks if host has only TTMGMT instances.
	 */
	public boolean isMgmtHostOnly(){
		// The loop stops once both kinds have been seen; a host with no instances yields false.
		boolean hasMgmt = false;
		boolean hasData = false;
		for(InstanceObject instance : instances){
			if(instance.isMgmtInstance()){
				hasMgmt = true;
			}
			else{
				hasData = true;
			}
			if(hasData && hasMgmt) {
				break;
			}
		}
		return hasMgmt && !hasData;
	}
	
	public boolean belongsToPG(PhysicalGroupObject physicalGroup) {
		
		if(physicalGroup == null) {
			return false;
		}
		
		for(PhysicalGroupObject pgObj : getPhysicalGroups()) {
			if(physicalGroup.getName().equalsIgnoreCase(pgObj.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The name and both addresses are read unconditionally, while the data space group is
	 * optional. Installations and instances are matched to existing objects by name, so repeated
	 * calls update the same objects; objects absent from the JSON are left in place.
	 */
	public void setHostModel(JsonObject hostJson , List<PhysicalGroupObject> pgList) {
		this.setName(hostJson.getString("name"));
		this.setInternalAddress(hostJson.getString("internalAddress"));
		this.setExternalAddress(hostJson.getString("externalAddress"));

		try {
			// Any failure reading the group, such as a missing key, is only logged, and the
			// previous value stays, which is zero on a new host.
			this.setDataSpaceGroup(hostJson.getInt("dataSpaceGroup"));
		} catch (Exception e) {
			logger.log(Level.INFO, "Host " + getName() + " is not assigned to any data space group");
		}

		this.setPhysicalGroups(hostJson.getJsonArray("physicalGroups"), pgList);

		for (JsonObject json : hostJson.getJsonArray("installations").getValuesAs(JsonObject.class)) {
			InstallationObject instObj = this.getInstallation(json
					.getString("name"));
			if (instObj == null) {
				instObj = new InstallationObject(this, json.getString("name"));
				this.addInstallation(instObj);
			}
			instObj.setInstallationModel(json);

			// Cleared so this installation's list of users mirrors the JSON on every refresh
			// instead of accumulating.
			instObj.getInstancesUsing().clear();
			for (JsonObject instanceJson : json
					.getJsonArray("instances").getValuesAs(JsonObject.class)) {
				InstanceObject instnObj = this.getInstance(instanceJson
						.getString("name"));

				if (instnObj == null) {
					// A new instance is tied to this host and to the installation being read
					// before setInstanceModel fills it.
					instnObj = new InstanceObject(this, instObj);
					this.addInstance(instnObj);
				}
				instnObj.setInstanceModel(instanceJson);
				instObj.getInstancesUsing().add(instnObj);
			}
		}
	}
	
	
	/**
	 * Marks both hosts applied and reports an edit when the name, data space group or either
	 * address differs, with strings compared ignoring case. It then pairs installations and
	 * instances by exact name: matched pairs recurse into their own diff, items only in this model
	 * are reported removed, and items only in the latest model are reported added.
	 */
	public void diff(DifferenceObject diff, HostObject latestHost){
		HostObject currentHost = this;
		
		currentHost.setAppliedToCurrent(true);
		latestHost.setAppliedToCurrent(true);
		
		if(!(currentHost.getName().equalsIgnoreCase(latestHost.getName()) && currentHost.getDataSpaceGroup() == latestHost.getDataSpaceGroup()
			&& currentHost.getInternalAddress().equalsIgnoreCase(latestHost.getInternalAddress()) 
			&& currentHost.getExternalAddress().equalsIgnoreCase(latestHost.getExternalAddress()))){
			diff.gridObjectEdited(latestHost, currentHost);
		}
		
		// Example: a latest host in group 2 gets canEditDSG false, and one in group 0 gets true.
		if(latestHost.getDataSpaceGroup() > 0) {
			latestHost.setCanEditDSG(false);
		}else {
			latestHost.setCanEditDSG(true);
		}
		
		for(InstallationObject inst: currentHost.getInstallations()){
			
			boolean instFound = latestHost.getInstallation(inst.getName()) != null;
			
			if (instFound) {
				InstallationObject latestInst = latestHost
						.getInstallation(inst.getName());
				inst.diff(diff, latestInst);
			} else {
				diff.gridObjectRemoved(inst);
			}
		}
		
		for(InstallationObject inst: latestHost.getInstallations()){
			
			boolean instFound = currentHost.getInstallation(inst.getName()) != null;
			if(!instFound){
				diff.gridObjectAdded(inst);
			}
		}
		
		for(InstanceObject instn: currentHost.getInstances()){
			boolean instnFound = latestHost.getInstance(instn.getName()) != null;
			
			if(instnFound){
				InstanceObject latestInst = latestHost.getInstance(instn.getName());
				instn.diff(diff, latestInst);
			}else{
				diff.gridObjectRemoved(instn);
			}
		}
		
		for(InstanceObject instn: latestHost.getInstances()){
			boolean instnFound = currentHost.getInstance(instn.getName()) != null;
			
			if(!instnFound){
				diff.gridObjectAdded(instn);
			}
		}
	}
	
	@Override
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.HostObjectName");
	}

	@Override
	public String toString(){
		return getName();
	}

	@Override
	public String getTargetName() {
		return getName();
	}

	@Override
	public boolean isAvailableForExec() {
		return isAppliedToCurrent();
	}

	@Override
	public int getDSG() {
		return getDataSpaceGroup();
	}
	
	public void updateSuggestions(){
		TTGridRootNode.getStorage().saveSuggestion("hostName", getName());
		TTGridRootNode.getStorage().saveSuggestion("internalAddress", getInternalAddress());
		TTGridRootNode.getStorage().saveSuggestion("externalAddress", getExternalAddress());
	}
	
	public static List<String> getHostNameSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("hostName");
	}
	
	public static List<String> getHostInternalAddressSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("internalAddress");
	}
	
	public static List<String> getHostExternalAddressSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("externalAddress");
	}

	/**
	 * A host has no replica set, reported as -1.
	 */
	@Override
	public int getReplicaSet() {
		return -1;
	}

	@Override
	public boolean isAppliedInTopology() {
		return getDataSpaceGroup() != 0;		
	}

	@Override
	public boolean hasRS() {
		return false;
	}

	@Override
	public boolean hasDSG() {
		return dataSpaceGroup != 0;
	}

	/**
	 * Example: a host given group 1 locally but not yet applied to the current model counts as
	 * pending addition.
	 */
	@Override
	public boolean isMarkedToBeAdded() {
		return getDataSpaceGroup() != 0 && !(isAppliedToCurrent());
	}

	@Override
	public boolean isMarkedToBeRemoved() {
		return false;
	}

	@Override
	public boolean isAddableToTopology() {
		return true;
	}

	/**
	 * Compares names case-sensitively, unlike isSameObject, which ignores case.
	 */
	@Override
	public boolean isSameElement(String elementName) {
		return getName().equals(elementName);
	}

	@Override
	public String getFailStateMessage() {
		return "";
	}

	@Override
	public boolean isRemovableAfterApply() {
		return false;
	}

	/**
	 * Configures the host delete command with this host's name as its argument, along with the
	 * prompt, progress and cancel messages, then lets BasicDeletable run the deletion with the
	 * given task.
	 */
	@Override
	public void deleteObject(Runnable task) {
		BasicDeletable delObj = new BasicDeletable();
		delObj.setCmd(GridCommand.HOST_DELETE);
		delObj.setCmdArgs(name);
		delObj.setDeleteMsg(Messages.getString("TimesTenGrid.deleteHost"));
		delObj.setDeletingObjMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingHostPW"), name));
		delObj.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.deletingHost"), name));
		delObj.setDeleteCancelMsg(Messages.getString("TimesTenGrid.hostDeletionCancelled"));
		
		delObj.deleteObject(task);
	}

	/**
	 * Only management hosts are checked. For each of this host's instances found among the latest
	 * management instances, deletion is refused when it is the only one left, or when it is
	 * active, standby, or the instance the executor works through. The first refusal shows an
	 * error dialog and returns false.
	 */
	public boolean canBeDeleted(GridObject grid) {
		
		if(this.isMgmtHost()) {
			// Built as host name, a dot, then instance name, for example "h1.i1", to compare with
			// an instance's full name.
			String instanceName = grid.getExecutor().getWorkingHost().getHostName() + "." + grid.getExecutor().getWorkingHost().getInstanceName();
			List<InstanceObject> latestTTMGMTHosts = grid.getAllMgmtInstancesInLatest();
			
			for(InstanceObject instance : this.instances) {
				if(containsInstance(latestTTMGMTHosts, instance)) {
					if(latestTTMGMTHosts.size() > 1) {
						if(instance.getType() == InstanceObject.ManagementInstanceRole.ACTIVE || instance.getFullName().equalsIgnoreCase(instanceName)) {
							Common.displayErrorMsg(Ide.getMainWindow(),
									MessageFormat.format(Messages.getString("TimesTenGrid.deleteHostErrorActiveInst"), this.name));
							return false;
						} else if (instance.getType() == InstanceObject.ManagementInstanceRole.STANDBY) {
							Common.displayErrorMsg(Ide.getMainWindow(),
									MessageFormat.format(Messages.getString("TimesTenGrid.deleteHostErrorStandbyInst"), this.name));
							return false;
						}
					} else {
						Common.displayErrorMsg(Ide.getMainWindow(),
								MessageFormat.format(Messages.getString("TimesTenGrid.deleteHostErrorOneMgmtInst"), this.name));
						return false;
					}
				}
			}
		}
		
		return true;
	}

	/**
	 * An instance matches when both its name and its host's name equal the candidate's, ignoring
	 * case.
	 */
	private boolean containsInstance(List<InstanceObject> candidates, InstanceObject instance) {
		for(InstanceObject inst : candidates) {
			if(inst.getName().equalsIgnoreCase(instance.getName()) &&
					inst.getHost().getName().equalsIgnoreCase(instance.getHost().getName())) {
				return true;
			}
		}
		
		return false;
	}
}
