/*
 * Holds a schema's REST enablement settings as a bean: schema name and alias, database version,
 * enabled and authorisation flags, per-operation allowed flags with their display labels, and a
 * commit flag. Each setter stores the new value and then reports the old and new values to
 * registered PropertyChangeListeners under one of the PROP_ names, so a view can follow the model.
 * getAllowedMask packs the allowed flags and the authorisation flag into one integer, with bit
 * positions following the order of operationIDs and operationNames.
 */
package oracle.dbtools.autorest.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class RestSchemaData {

	/**
	 * Character class of URI delimiter characters (gen-delims and sub-delims), usable to find or
	 * replace any single one of them in an alias.
	 */
	public final static String ALIAS_BAD_CHARACTER_PATTERN =  "[:/?#\\[\\]@!$&'()*+,;=]";
	/**
	 * Matches a whole alias that contains at least one of the same delimiter characters anywhere
	 * in it.
	 */
	public final static String ALIAS_CONTAINS_BAD_CHARACTER_PATTERN = "^.*[:/?#\\[\\]@!$&'()*+,;=].*$";
    public final static String PER_SCHEMA_ROLE_PREFIX ="oracle.dbtools.role.autorest.";

    public final static String OBJECT_TYPE_TABLE = "TABLE";
    public final static String OBJECT_TYPE_MVIEW = "MVIEW";
    public final static String OBJECT_TYPE_VIEW  = "VIEW";
    
    public final static String OBJECT_ENABLED = "ENABLED";
    public final static String OBJECT_DISABLED = "DISABLED";
    
    public final static String SCHEMA_ENABLED = "ENABLED";
    public final static String SCHEMA_DISABLED = "DISABLED";
    
    public final static String AUTH_ENABLED = "ENABLED";
    public final static String AUTH_DISABLED = "DISABLED";
    
    public final static String PROP_ALLOWED = "allowed";
    public final static String PROP_COMMIT = "commit";
    public final static String PROP_ENABLED = "enabled";
    public final static String PROP_AUTH_REQ = "authorisationRequired";
    public final static String PROP_OPERATIONS = "operations";
    public final static String PROP_SCHEMA_ALIAS = "schemaAlias";
    public final static String PROP_SCHEMA_NAME = "schemaName";
    public final static String PROP_VERSION = "version";    
    
	/**
	 * Order matters: index i here, in operationNames and in the allowed array all refer to the
	 * same operation, and i is also the bit number that operation uses in the allowed mask.
	 */
	public final static String[] operationIDs = new String[] {
        "OP_GET_SCHEMA_METADATA",
		"OP_QUERY_OBJECT_DATA",
		"OP_INSERT_OBJECT_ROW",
		"OP_UPDATE_OBJECT_ROW",
		"OP_DELETE_OBJECT_ROW",
        "OP_BULK_UPDATE_ROWS"
	};
	
	
    /**
     * Resource keys looked up through AutoRestArb to build the operation labels; there are six, so
     * the authorisation flag lands on bit 6 of the mask.
     */
    public final static String[] operationNames = new String[] {
		"PANEL_OPERATIONS_GET_SCHEMA_METADATA",
		"PANEL_OPERATIONS_QUERY_OBJECT_DATA",
		"PANEL_OPERATIONS_INSERT_OBJECT_ROW",
		"PANEL_OPERATIONS_UPDATE_OBJECT_ROW",
		"PANEL_OPERATIONS_DELETE_OBJECT_ROW",
		"PANEL_OPERATIONS_BULK_UPDATE_ROWS"
	};


	
    private boolean commit;
	private String version;
	private String schemaName;
	private String schemaAlias;
	private boolean authorisationRequired;
	private boolean enabled;
    /**
     * One entry per operation, same order as operationNames; a null entry counts as not allowed
     * when the mask is built.
     */
    private Boolean[] allowed;    
    private String[] operations;


    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, so
     * setting an unchanged value notifies no one.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );

	  
    public RestSchemaData() {
	}

    public void setVersion(String version) {
        final String _o = this.version;
        this.version = version;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_VERSION, _o, version);
    }  
    
    
	public String getVersion() {
		return version;
	}
	
    public synchronized void setSchemaName(String schemaName) {
        final String _o = this.schemaName;
        this.schemaName = schemaName;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_SCHEMA_NAME, _o, schemaName);
    }  
    
	public synchronized String getSchemaName() {
		return schemaName;
	}
	
	/**
	 * Same value as getSchemaName, offered under an owner name.
	 */
	public synchronized String getOwner() {
		return getSchemaName();
	}
	
	
	
    public synchronized void setSchemaAlias(String schemaAlias) {
        final String _o = this.schemaAlias;
        this.schemaAlias = schemaAlias;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_SCHEMA_ALIAS, _o, schemaAlias);
    }  
    
	public synchronized String getSchemaAlias() {
		return schemaAlias;
	}
	  
    
    public void setCommit(boolean commit) {
        final boolean _o = this.commit;
        this.commit = commit;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_COMMIT, _o, commit);
    }  
	
    public boolean isCommit() {
        return commit;
    }


    public synchronized void setEnabled(boolean enabled) {
        final boolean _o = this.enabled;
        this.enabled = enabled;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_ENABLED, _o, enabled);
    }  
    
	public synchronized boolean isEnabled() {
		return enabled;
	}
	
    public void setAuthorisationRequired(boolean authorisationRequired) {
        final boolean _o = this.authorisationRequired;
        this.authorisationRequired = authorisationRequired;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_AUTH_REQ, _o, authorisationRequired);
    }  
    
	public boolean isAuthorisationRequired() {
		return authorisationRequired;
	}
	
    /**
     * The array reference is stored as given, and old and new arrays are compared with equals,
     * which for arrays is identity; changing entries in place and passing the same array again
     * therefore fires no event.
     */
    public void setAllowed(Boolean[] allowed) {
        final Boolean[] _o = this.allowed;
        this.allowed = allowed;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_ALLOWED, _o, allowed);
    }
	
	public Boolean[] getAllowed() {
		return allowed;
	}
	
	/**
	 * Sets bit i for each allowed entry that is true and ignores null or false entries. Example:
	 * allowed {true, true, false, null, false, true} gives 1 + 2 + 32 = 35; with
	 * authorisationRequired true, bit 6 adds 64 for 99. A null allowed array with authorisation
	 * off gives 0.
	 */
	public int getAllowedMask() {
		int mask = 0;
		if (allowed != null) {
	        for ( int i = 0; i < allowed.length; i++ ) {
	            if (allowed[i] != null && allowed[i]) {
	            	mask = mask | (1 << i);
	            }
	        }
		}
		
		if (authorisationRequired) {
        	// The authorisation bit sits just above the last operation bit, so it never overlaps
        	// an operation flag.
        	mask = mask | (1 << operationNames.length);
		}
			
		
		return mask;
	}
	

    public void setOperations(String[] operations) {
        final String[] _o = this.operations;
        this.operations = operations;
        this.propertyChangeSupport.firePropertyChange(RestSchemaData.PROP_OPERATIONS, _o, operations);
    }
	
	  
	public String[] getOperations() {
		return operations;
	}


    /**
       * Adds a PropertyChangeListener.
       *
       * @param listener the listener to add
       */
      public void addPropertyChangeListener(PropertyChangeListener listener) {
          propertyChangeSupport.addPropertyChangeListener(listener);
      }

      /**
       * Removes a PropertyChangeListener.
       *
       * @param listener the listener to remove
       */
      public void removePropertyChangeListener(PropertyChangeListener listener) {
          propertyChangeSupport.removePropertyChangeListener(listener);
      }

	


}
