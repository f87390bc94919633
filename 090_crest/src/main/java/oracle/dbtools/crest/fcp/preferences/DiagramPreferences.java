/*
 * Keeps two diagram options in a hash structure that is found or created under a fixed key in a
 * property storage: whether the diagram synchronizes with the tree, and the grid size. getInstance
 * wraps that structure. The getters and setters read and write it directly. loadFromSettings and
 * loadToSettings copy both values between the structure and a Settings object.
 */
package oracle.dbtools.crest.fcp.preferences;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.dbtools.crest.util.options.Settings;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

/**
 * Simple HashStructureAdapter - based diagram preferences implementation.
 */
public final class DiagramPreferences extends HashStructureAdapter {
    
  
    private static final String KEY = "OSDDM_DiagramPP";
    private final static String ST = "synchronize_tree";
    private final static String GS = "grid_size";
    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    
    protected DiagramPreferences(HashStructure hs) {
        super(hs);
    }

    /**
     * Each call builds a new adapter, but calls with the same storage reach the same underlying
     * structure because it is looked up under KEY.
     */
    public static DiagramPreferences getInstance(PropertyStorage context) {
        return new DiagramPreferences(findOrCreate(context,KEY));
    }

    public boolean isSynchronizeWithTree() {
        return _hash.getBoolean(ST);
        
    }

    public void setSynchronizeWithTree(boolean b) {
        _hash.putBoolean(ST, b);
    }
    public int getGridSize() {
        return _hash.getInt(GS);
        
    }

    public void setGridSize(int b) {
        _hash.putInt(GS, b);
    }
    private boolean contains(String key) {
        return _hash.containsKey(key);
    }
    
    /**
     * Copies only the keys already present in the structure, so an option that was never stored
     * leaves the Settings value as it was.
     */
    public void loadToSettings(Settings settings) {
        if (contains(ST)) {
            settings.setSynchronizeTree(isSynchronizeWithTree());
        }
        if (contains(GS)) {
            settings.setGridSize(getGridSize());
        }
    }

    /**
     * Writes both values every time, so after this call both keys exist and a later loadToSettings
     * copies both back.
     */
    public void loadFromSettings(Settings settings) {
        setSynchronizeWithTree(settings.synchronizeTree());
        setGridSize(settings.getGridSize());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
        
    }


    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
        
    }

}
