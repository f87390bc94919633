/*
 * Bean holding the REST settings of one database object: owner, name, alias, type, member arrays,
 * operation flags and validity state. Each setter records the old value, stores the new one and
 * fires a property change through one shared PropertyChangeSupport, so registered listeners
 * refresh on every change. The member arrays are parallel by index, and allowed is indexed like
 * operationIDs and operationNames. getAllowedMask turns the allowed flags and the authorisation
 * flag into one integer. The support object is created during construction, before any setter can
 * run.
 */
package oracle.dbtools.autorest.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Model for objects. These are used to store the data 
 * corresponding to a single database object that can 
 *  be enabled for ORDS REST data services.
 */

public class RestObjectData {

	// Prefix defined for role names, which are appended with the schema name.
	public static final String PER_SCHEMA_ROLE_PREFIX = "oracle.dbtools.role.autorest.";
	
	// Property change names.
    public final static String PROP_ALLOWED = "allowed";
    /**
     * These strings are the property names carried by the events, so listeners must compare
     * against these exact values.
     */
    public final static String PROP_ALLOWED_SCHEMA_DEFAULT = "allowedSchemaDefault";
    public final static String PROP_AUTH_REQ = "authorisationRequired";
    public final static String PROP_COMMIT = "commit";
    public final static String PROP_MEMBER_NAMES = "memberNames";
    public final static String PROP_MEMBER_ALIASES = "memberAliases";
    public final static String PROP_MEMBER_TYPES = "memberTypes";
    public final static String PROP_ENABLED = "enabled";
    public final static String PROP_OBJECT_ALIAS = "objectAlias";
    public final static String PROP_OBJECT_NAME = "objectName";
    public final static String PROP_OBJECT_TYPE = "objectType";
    public final static String PROP_OPERATIONS = "operations";
    public final static String PROP_OWNER = "owner";
    public final static String PROP_INVALID_OBJECT = "invalidObject";
    public final static String PROP_INVALID_MEMBERS = "invalidMembers";
    public final static String PROP_VERSION = "version";
    public final static String PROP_VISIBLE = "visible";

	// Ordered list of operation identifiers and the resource keys of the strings
	// to include in the user interface for selecting the operations allowed for each object.
    public final static String[] operationIDs = {
    	"OP_GET_SCHEMA_METADATA",
    	"OP_QUERY_OBJECT_DATA",
    	"OP_INSERT_OBJECT_ROW",
    	"OP_UPDATE_OBJECT_ROW",
    	"OP_DELETE_OBJECT_ROW",
    	"OP_BULK_UPDATE_ROWS"
    };
    /**
     * Parallel to operationIDs by index; index i is also bit i of the allowed mask, so the array
     * length decides where the authorisation bit goes.
     */
    public static final String[] operationNames = {
		"PANEL_OPERATIONS_GET_SCHEMA_METADATA",
		"PANEL_OPERATIONS_QUERY_OBJECT_DATA",
		"PANEL_OPERATIONS_INSERT_OBJECT_ROW",
		"PANEL_OPERATIONS_UPDATE_OBJECT_ROW",
		"PANEL_OPERATIONS_DELETE_OBJECT_ROW",
		"PANEL_OPERATIONS_BULK_UPDATE_ROWS"
    };
    
    // Get and set methods.
    private String version;
    /**
     * PropertyChangeSupport sends no event when old and new values are equal and non-null, so
     * setting the same version twice notifies only once.
     */
    public void setVersion(String version) {
		String oldVal = this.version;
		this.version = version;
		propertyChangeSupport.firePropertyChange(PROP_VERSION, oldVal, version);
	}
    public String getVersion() {
    	return version;
    }
    private String owner;
    public void setOwner(String owner) {
		String oldVal = this.owner;
		this.owner = owner;
		propertyChangeSupport.firePropertyChange(PROP_OWNER, oldVal, owner);
	}
	public String getOwner() {
    	return this.owner;
    }
	private String objectName;
	public void setObjectName(String objectName) {
		String oldVal = this.objectName;
		this.objectName = objectName;
		propertyChangeSupport.firePropertyChange(PROP_OBJECT_NAME, oldVal, objectName);
	}
	public String getObjectName() {
    	return this.objectName;
    }
	private String objectAlias;
	public void setObjectAlias(String objectAlias) {
		String oldVal = this.objectAlias;
		this.objectAlias = objectAlias;
		propertyChangeSupport.firePropertyChange(PROP_OBJECT_ALIAS, oldVal, objectAlias);
	}
	public String getObjectAlias() {
    	return this.objectAlias;
    }
	private String objectType;
	public void setObjectType(String type) {
		String oldVal = this.objectType;
		this.objectType = type;
		propertyChangeSupport.firePropertyChange(PROP_OBJECT_TYPE, oldVal, type);
	}
	public String getObjectType() {
    	return this.objectType;
    }
	private boolean commit;
	/**
	 * The boolean overload boxes both values and fires only when they differ.
	 */
	public void setCommit(boolean commit) {
		boolean oldVal = this.commit;
		this.commit = commit;
		propertyChangeSupport.firePropertyChange(PROP_COMMIT, oldVal, commit);
	}
	public boolean isCommit() {
    	return this.commit;
    }
	private boolean enabled;
	/**
	 * Only the enabled property is read and written under the object's monitor; the other
	 * accessors are not synchronized.
	 */
	public synchronized void setEnabled(boolean enabled) {
		boolean oldVal = this.enabled;
		this.enabled = enabled;
		propertyChangeSupport.firePropertyChange(PROP_ENABLED, oldVal, enabled);
	}
	public synchronized boolean isEnabled() {
    	return enabled;
    }
	private boolean authorisationRequired;
	public void setAuthorisationRequired(boolean enabled) {
		boolean oldVal = this.authorisationRequired;
		this.authorisationRequired = enabled;
		propertyChangeSupport.firePropertyChange(PROP_AUTH_REQ, oldVal, enabled);
	}
	public boolean isAuthorisationRequired() {
    	return this.authorisationRequired;
    }
	private Boolean[] visible;
	/**
	 * Arrays are compared by identity, so passing a new array always fires, even with the same
	 * contents, while changing the stored array in place fires nothing.
	 */
	public void setVisible(Boolean[] visible) {
		Boolean[] oldVal = this.visible;
		this.visible = visible;
		propertyChangeSupport.firePropertyChange(PROP_VISIBLE, oldVal, visible);
	}
	/**
	 * Returns the stored array itself, so writes through it change the model without any event.
	 */
	public Boolean[] getVisible() {
    	return visible;
    }
	private String[] memberNames;
	/**
	 * Kept parallel by index with memberAliases, memberTypes and visible, which are filled from
	 * the same query rows.
	 */
	public void setMemberNames(String[] memberNames) {
		String[] oldVal = this.memberNames;
		this.memberNames = memberNames;
		propertyChangeSupport.firePropertyChange(PROP_MEMBER_NAMES, oldVal, memberNames);
	}
	public String[] getMemberNames() {
    	return memberNames;
    }
	private String[] memberAliases;
	public void setMemberAliases(String[] memberAliases) {
		String[] oldVal = this.memberAliases;
		this.memberAliases = memberAliases;
		propertyChangeSupport.firePropertyChange(PROP_MEMBER_ALIASES, oldVal, memberAliases);
	}
	public String[] getMemberAliases() {
    	return memberAliases;
    }
	private String[] memberTypes;
	public void setMemberTypes(String[] memberTypes) {
		String[] oldVal = this.memberTypes;
		this.memberTypes = memberTypes;
		propertyChangeSupport.firePropertyChange(PROP_MEMBER_TYPES, oldVal, memberTypes);
	}
	public String[] getMemberTypes() {
    	return memberTypes;
    }
	private Boolean[] allowed;
	/**
	 * Element i states whether operation i of operationNames is allowed; elements may be null.
	 */
	public void setAllowed(Boolean[] allowed) {
		Boolean[] oldVal = this.allowed;
		this.allowed = allowed;
		propertyChangeSupport.firePropertyChange(PROP_ALLOWED, oldVal, allowed);
	}
	public Boolean[] getAllowed() {
    	return allowed;
    }
	private boolean invalidObject;
	public void setInvalidObject(boolean invalidObject) {
		boolean oldVal = this.invalidObject;
		this.invalidObject = invalidObject;
		propertyChangeSupport.firePropertyChange(PROP_INVALID_OBJECT, oldVal, invalidObject);
	}
	public boolean isInvalidObject() {
    	return this.invalidObject;
    }
	private String invalidMembers;
	public void setInvalidMembers(String invalidMembers) {
		String oldVal = this.invalidMembers;
		this.invalidMembers = invalidMembers;
		propertyChangeSupport.firePropertyChange(PROP_INVALID_MEMBERS, oldVal, invalidMembers);
	}
	public String getInvalidMembers() {
    	return invalidMembers;
    }
	/**
	 * Bit i is set for each allowed[i] that is TRUE, and null entries count as false. Example:
	 * allowed {TRUE, FALSE, TRUE, null, FALSE, FALSE} with authorisation required gives 1 + 4 + 64
	 * = 69.
	 */
	public int getAllowedMask() {
		int mask = 0;
		if (allowed != null) {
			for (int i = 0; i < allowed.length; i++) {
				if (allowed[i] != null && allowed[i]) {
					int bit = 1 << i;
					mask |= bit;
				}
			}
		}
		if (authorisationRequired) {
			// With six operations the authorisation flag is bit 6, value 64, just above the
			// operation bits.
			mask |= 1 << operationNames.length;
		}
		return mask;
	}
	private boolean allowedSchemaDefault;
	/**
	 * True when the object has no stored operation setting and so uses the schema default.
	 */
	public boolean isAllowedSchemaDefault() {
		return allowedSchemaDefault;
	}
	public void setAllowedSchemaDefault(boolean allowedSchemaDefault) {
		boolean oldVal = this.allowedSchemaDefault;
		this.allowedSchemaDefault = allowedSchemaDefault;
		propertyChangeSupport.firePropertyChange(PROP_ALLOWED_SCHEMA_DEFAULT, oldVal, allowedSchemaDefault);
	}
	private String[] operations;
	/**
	 * Holds the display strings for each operation, in the same order as operationNames.
	 */
	public void setOperations(String[] operations) {
		String[] oldVal = this.operations;
		this.operations = operations;
		propertyChangeSupport.firePropertyChange(PROP_OPERATIONS, oldVal, operations);
	}
	public String[] getOperations() {
    	return operations;
    }

	// Default constructor.
    public RestObjectData() {
    	super();
    }

	// Support for property change listeners.
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	/**
	 * The listener then receives an event from every setter in this class.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

}
