/*
 * Represents a repository of the grid built from a JSON object. It reads name, location, method,
 * an optional address, and two arrays of recent backups and exports. Each array entry becomes a
 * Backup, and each Backup holds one InstanceInfo for each listed instance. Lookups by name search
 * the backup or export array. detach sends a detach command through the BasicDeletable delete
 * flow. updateSuggestions and the static getters share suggestion keys in the root node storage.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonValue;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;

public class RepositoryObject extends TTGridObject {

	/**
	 * value is the JSON method string matched when parsing, and label is the localized text shown
	 * by toString.
	 */
	public enum Method {
		MOUNT("mount", Messages.getString("TimesTenGrid.RepositoryMethodMount")),
		SCP("scp", Messages.getString("TimesTenGrid.RepositoryMethodSCP"));

		private String value;
		private String label;

		private Method(String value, String label) {
			this.value = value;
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private String location;
	private Method method;
	private String address;
	private Backup[] recentBackups;
	private Backup[] recentExports;

	public RepositoryObject(String name) {
		this.name = name;
	}

	/**
	 * When the method string matches no Method value, method stays null. The address is read only
	 * when its key is present, while both backup arrays must be present.
	 */
	public RepositoryObject(JsonObject object) {
		this.name = object.getString("name");
		this.location = object.getString("location");

		String methodName = object.getString("method");
		for (Method method : Method.values()) {
			if (method.getValue().equals(methodName)) {
				this.method = method;
				break;
			}
		}

		if (object.containsKey("address")) {
			this.address = object.getString("address");
		}

		JsonArray backupsJson = object.getJsonArray("recentBackups");
		JsonArray exportsJson = object.getJsonArray("recentExports");

		recentBackups = backupArrayFromJSON(backupsJson, Backup.Type.BACKUP);
		recentExports = backupArrayFromJSON(exportsJson, Backup.Type.EXPORT);
	}

	/**
	 * The result is sized from the JSON array and filled in order. Each element is cast to
	 * JsonObject, so an element that is not an object throws ClassCastException.
	 */
	private Backup[] backupArrayFromJSON(JsonArray array, Backup.Type type) {
		Backup[] backups = new Backup[array.size()];
		int i = 0;

		for (JsonValue value : array) {
			JsonObject object = (JsonObject)value;
			Backup backup = new Backup(object, type);
			backups[i++] = backup;
		}

		return backups;
	}
	
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.RepositoryObjectName");
	}

	//
	// Methods to get key information about a repositories recent backups
	//
	public Backup getBackup(String name) {
		return getBackupObject(name, Backup.Type.BACKUP);
	}

	public RepositoryObject.Backup getExport(String name) {
		return getBackupObject(name, Backup.Type.EXPORT);
	}

	/**
	 * Returns the first entry whose name matches ignoring case, or null when none matches, e.g.
	 * "b1" finds a backup named "B1".
	 */
	private Backup getBackupObject(String name, Backup.Type type) {
		Backup[] backups = null;

		switch (type){
		case BACKUP:
			backups = recentBackups;
			break;
		case EXPORT:
			backups = recentExports;
			break;
		}

		for (Backup backup : backups) {
			if (backup.getName().equalsIgnoreCase(name)) {
				return backup;
			}
		}

		return null;
	}

	public String getLocation() {
		return location;
	}

	public Method getMethod() {
		return method;
	}

	public String getAddress() {
		return address;
	}

	public Backup[] getRecentBackups() {
		return recentBackups;
	}

	public Backup[] getRecentExports() {
		return recentExports;
	}

	public static class Backup extends TTGridObject {

		public enum Type {
			BACKUP,
			EXPORT
		}

		private String dbName;
		private String repository;
		private String state;
		private String whenStarted;
		private InstanceInfo[] instances;
		private Type type;
		
		/**
		 * Name, database name, repository, state and start time are read as strings. The instances
		 * array is turned into InstanceInfo entries in the same order.
		 */
		public Backup(JsonObject object, Type type) {
			this.type = type;
			this.dbName = object.getString("dbName");
			this.name = object.getString("name");
			this.repository = object.getString("repository");
			this.state = object.getString("state");
			this.whenStarted = object.getString("whenStarted");
			
			JsonArray instancesJson = object.getJsonArray("instances");
			instances = new InstanceInfo[instancesJson.size()];
			int i = 0;

			for (JsonValue value : instancesJson) {
				JsonObject instanceJson = (JsonObject)value;
				InstanceInfo info = new InstanceInfo(instanceJson);
				instances[i++] = info;
			}
		}

		public String getDbName() {
			return dbName;
		}

		public String getName() {
			return name;
		}

		public String getRepository() {
			return repository;
		}

		public String getState() {
			return state;
		}

		public String getWhenStarted() {
			return whenStarted;
		}

		public InstanceInfo[] getInstances() {
			return instances;
		}
		
		public Type getType() {
			return type;
		}
		
		@Override
		public String getObjectType() {
			switch (getType()) {
				case BACKUP: 
					return Messages.getString("TimesTenGrid.RepositoryBackup");
				case EXPORT:
					return Messages.getString("TimesTenGrid.RepositoryExport");
				default:
					return null;
			}
		}
	}

	public static class InstanceInfo implements Comparable<InstanceInfo> {
		private int elementNo;
		private String hostName;
		private String instanceName;
		private String state;
		
		public InstanceInfo(JsonObject object) {
			this.elementNo = object.getInt("elementNo");
			this.hostName = object.getString("hostName");
			this.instanceName = object.getString("instanceName");
			this.state = object.getString("state");
		}

		public int getElementNo() {
			return elementNo;
		}

		public String getHostName() {
			return hostName;
		}

		public String getInstanceName() {
			return instanceName;
		}

		public String getState() {
			return state;
		}
		
		/**
		 * Orders entries by element number ascending, e.g. element 2 sorts before element 5.
		 */
		@Override
		public int compareTo(InstanceInfo info) {
			return new Integer(elementNo).compareTo(info.getElementNo());
		}
	}

	/**
	 * The repository name is the only command argument; the detach confirmation, progress and
	 * cancel messages are set before the runnable is passed on.
	 */
	public void detach(Runnable runnable) {
		BasicDeletable deletable = new BasicDeletable();
		deletable.setCmd(GridCommand.REPOSITORY_DETACH);
		deletable.setCmdArgs(name);

        deletable.setDeleteMsg(Messages.getString("TimesTenGrid.RepositoryDetach"));
        deletable.setDeletingObjMsg(MessageFormat.format(Messages.getString("TimesTenGrid.RepositoryDetaching"), name));
        deletable.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.RepositoryDetaching"), name));
        deletable.setDeleteCancelMsg(Messages.getString("TimesTenGrid.RepositoryDetachCancel"));

        deletable.deleteObject(runnable);
	}
	
	public static List<String> getPathSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("repositoryPath");
	}
	
	public static List<String> getAddressSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("repositoryAddress");
	}
	
	public static List<String> getRepoNameSuggestions(){
		return TTGridRootNode.getStorage().getSuggestion("repositoryName");
	}
	
	/**
	 * The address suggestion is stored only for SCP repositories.
	 */
	public void updateSuggestions() {
		TTGridRootNode.getStorage().saveSuggestion("repositoryPath", getLocation());
		TTGridRootNode.getStorage().saveSuggestion("repositoryName", getName());
		
		if(getMethod() == Method.SCP) {
			TTGridRootNode.getStorage().saveSuggestion("repositoryAddress", getAddress());
		}
	}
}
