package oracle.dbtools.raptor.usages;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;

/**
 *  Definition and access for the preferences section recording
 *  the type of data the user has chosen to allow SQL Developer
 *  to collect and send.
 */
public final class UsagesPrefs extends HashStructureAdapter
{
    private static final String DATA_KEY = "oracle.ideimpl.usages.UsagesPrefs";
    public static final String TRACK_USAGES = "track-usages";

    /**
     * Private constructor - use getInstance
     */
    private UsagesPrefs(HashStructure hs)
    {
        super(hs);
    }

    /**
     * Preferred method to obtain an instance.
     */ 
    public static UsagesPrefs getInstance(PropertyStorage storage)
    {
        // Each call wraps the same stored section under DATA_KEY, creating it on first use, so
        // separate instances share state.
        return new UsagesPrefs(findOrCreate(storage, DATA_KEY));
    }

    /**
     * Whether Feature Usage tracking should takes place.
     */
    public void setTrackUsages(boolean value)
    {
        _hash.putBoolean(TRACK_USAGES, value);
    }

    /**
     * Whether Feature Usage tracking should takes place.  Default differs in debug 
     * and customer builds.
     */
    public boolean isTrackUsages()
    {
        // With no stored value, tracking defaults to off when the system property ide.debugbuild
        // is true and on otherwise.
        boolean isDebugBuild = Boolean.getBoolean("ide.debugbuild");
        return _hash.getBoolean(TRACK_USAGES, !isDebugBuild);
        
    }
    
    public void addStructureChangeListener(StructureChangeListener scl)
    {
        _hash.addStructureChangeListener(scl);
    }

    public void removeStructureChangeListener(StructureChangeListener scl)
    {
        _hash.removeStructureChangeListener(scl);
    }
}
