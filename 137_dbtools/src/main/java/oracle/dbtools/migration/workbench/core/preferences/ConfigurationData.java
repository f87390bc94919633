package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.Color;

import oracle.dbtools.migration.translation.api.prefs.ConfigurationOptions;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * Adapter over one HashStructure found or created under KEY in a PropertyStorage; every getter
 * supplies its own default when the property has never been stored.
 */
public final class ConfigurationData extends HashStructureAdapter {

    /**
     * Name of the node in the property storage; changing it orphans every setting already saved
     * under the old name.
     */
    public static final String KEY = "IdeSettings4GenEditor1.0"; //$NON-NLS-1$

    // property names
    private static final String COLORLIST = "ColorList";

    private static final String DATEFORMAT = "DATEFORMAT";
    
    private static final String QUERYASSIGNMENT = "QUERYASSIGNMENT";

    private static final String VARPREFIX = "VARPREFIX";

    private static final String INPARAMPREFIX = "INPARAMPREFIX";

    private static final String SHOWAST = "SHOWAST";
    
    private static final String COMPOUNDTRIGGER = "COMPOUNDTRIGGER";
    
    // Oracle 12c settings
    private static final String NATIVEJOINS = "NATIVEJOINS";
    private static final String CHARS32K = "CHARS32K";
    private static final String FETCHFIRST = "FETCHFIRST";
    private static final String IDENTITYCOLS = "IDENTITYCOLS";
    private static final String IMPLICITRESULTSET = "IMPLICITRESULTSET";

    
    /**
     * Create an instance of the property adapter from an existing hash structure.
     *
     * @param hashStructure the hash structure to adapt.
     */
    private ConfigurationData(HashStructure hashStructure) {
        super(hashStructure);
        
        // DEFAULT_COLORLIST is static and shared, so each new instance empties and refills it;
        // without the clear, every getInstance call would append another copy of the colours.
        DEFAULT_COLORLIST.clear();
        
        // fill the Default color list from the ConfigurationOptions
        for(int i=0; i<ConfigurationOptions.getLevelNumber(); i++) {
        	// Stored as "r,g,b" text, one entry per level, in the order of
        	// ConfigurationOptions.colors.
        	DEFAULT_COLORLIST.add(getString(ConfigurationOptions.colors[i]));
        }

    }

    /**
     * Get an instance of the configuration data.
     *
     * @param ps an existing property storage.
     *
     * @return an instance of the configuration data.
     */
    public static ConfigurationData getInstance(final PropertyStorage ps) {
        // A new adapter is built on each call; settings persist through the shared hash structure,
        // not through this object.
        return new ConfigurationData(findOrCreate(ps, KEY));
    }

    // if there's no stored colorlist this is the default colorList selected
    private static final ListStructure DEFAULT_COLORLIST = ListStructure.newInstance();
    
    /**
     * Get the color list
     *
     * @return the color list.
     */
    public ListStructure getColorList() {
        // A null result means the list was never stored, not that it is empty; a stored empty list
        // is returned as is.
        ListStructure ls = _hash.getListStructure(COLORLIST);
        if (ls == null) {
            // default
            ls = DEFAULT_COLORLIST;
        }
        // On the default path the caller gets the shared static list, so changes to it reach every
        // instance until the constructor refills it.
        return ls;
    }

    /**
     * Sets the value of the color list.
     *
     * @param ls color list
     */
    public void setColorList(ListStructure ls) {
        _hash.putListStructure(COLORLIST, ls);
    }
    
    private String getString(Color color){
    	
		Integer r = color.getRed();
    	Integer g = color.getGreen();
    	Integer b = color.getBlue();
	
    	// Formats to decimal components joined by commas, e.g. pure red gives "255,0,0".
    	return String.format("%1$d,%2$d,%3$d", r, g, b);
    }

    private static final String DEFAULT_DATEFORMAT = "dd/mm/yyyy";

    /**
     * Gets the value of the date format property.
     *
     * @return current value of the date format property.
     */
    public String getDateFormat() {
        return _hash.getString(DATEFORMAT, DEFAULT_DATEFORMAT);
    }

    /**
     * Sets the value of the date format property.
     * 
     * @param df date format property value.
     */
    public void setDateFormat(final String df) {
        _hash.putString(DATEFORMAT, df);
    }

    /**
     * 
     * @return queryAssignment value
     */
    public String getQueryAssignment() {
        String ret = _hash.getString(QUERYASSIGNMENT);
        if (ret == null) {
            // Default used only when the key is absent; a stored empty string is returned
            // unchanged.
            ret = "SELECT INTO assignment";
        }
        return ret;
    }

    /**
     * 
     * @param b queryAssignment value
     */
    public void setQueryAssignment(final String b) {
        _hash.putString(QUERYASSIGNMENT, b);
    }

    /**
     * 
     * @return varPrefix value
     */
    public String getVarPrefix() {
        String ret = _hash.getString(VARPREFIX);
        if (ret == null) {
            ret = "v_";
        }
        // Trimmed on read, so a stored " v_ " comes back as "v_"; a blank stored value yields ""
        // rather than the default.
        return ret.trim();
    }

    /**
     * 
     * @param b set query varPrefix
     */
    public void setVarPrefix(final String b) {
        _hash.putString(VARPREFIX, b);
    }

    /**
     * 
     * @return inParamPrefix value
     */
    public String getInParamPrefix() {
        String ret = _hash.getString(INPARAMPREFIX);
        if (ret == null) {
            ret = "iv_";
        }
        // Same rule as getVarPrefix: default "iv_" only when absent, and the result is always
        // trimmed.
        return ret.trim();
    }

    /**
     * 
     * @param b set query inParamPrefix
     */
    public void setInParamPrefix(final String b) {
        _hash.putString(INPARAMPREFIX, b);
    }

    public boolean getShowAST() {
        // No default is passed here, unlike the 12c getters below.
        return _hash.getBoolean(SHOWAST);
    }

    public void setShowAST(final boolean check) {
        _hash.putBoolean(SHOWAST, check);
    }
    
    public boolean useCompoundTrigger() {
        boolean ret = false;
        // Reads the value only when the key exists, so an unset option reads as false.
        if (_hash.containsKey(COMPOUNDTRIGGER)) {
            ret = _hash.getBoolean(COMPOUNDTRIGGER);
        }
        return ret;
    }

    public void setCompoundTrigger(final boolean check) {
    	_hash.putBoolean(COMPOUNDTRIGGER, check);
    }

    public void setNativeJoins(final boolean check) {
        _hash.putBoolean(NATIVEJOINS, check);
    }
    
    public void set32KChars(final boolean check) {
        _hash.putBoolean(CHARS32K, check);
    }
    
    public void setFetchFirst(final boolean check) {
        _hash.putBoolean(FETCHFIRST, check);
    }
    
    public void setIdentityCols(final boolean check) {
        _hash.putBoolean(IDENTITYCOLS, check);
    }
    
    public void setImplicitResultSets(final boolean check) {
        _hash.putBoolean(IMPLICITRESULTSET, check);
    }

    // these default to true when no value has been stored
    public boolean getImplicitResultSets() {
        return _hash.getBoolean(IMPLICITRESULTSET, true);
    }

    public boolean getIdentityCols() {
        return _hash.getBoolean(IDENTITYCOLS, true);
    }

    public boolean getFetchFirst() {
        return _hash.getBoolean(FETCHFIRST, true);
    }

    public boolean get32kChars() {
        return _hash.getBoolean(CHARS32K, true);
    }

    public boolean getNativeJoins() {
        return _hash.getBoolean(NATIVEJOINS, true);
    }
    
    
    /**
     * Sets every 12c feature (native joins, 32K chars, fetch-first, identity columns, implicit
     * result sets) on or off together.
     */
    public void setAll12c(final boolean check) {
    	setNativeJoins(check);
    	set32KChars(check);
    	setFetchFirst(check);
    	setIdentityCols(check);
    	setImplicitResultSets(check);
    }

}
