package oracle.dbtools.unit_test.config;

import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

/**
 * The unit tester's preferences: the repository connection opened at start, the lookup category
 * used for argument values, the import/export directory.
 */
public class UtConfig extends HashStructureAdapter {
    public static final String KEY = "UtConfig";
    private static final String REPOSITORY = "REPOSITORY";

    private UtConfig(HashStructure hash) {
        super(hash);
    }

    public static UtConfig getInstance(PropertyStorage propertyStorage) {
        return new UtConfig(findOrCreate(propertyStorage, KEY));
    }

    public static UtConfig getInstance(TraversableContext traversableContext) {
        return getInstance(traversableContext.getPropertyStorage());
    }

    public static UtConfig getInstance() {
        return getInstance(Preferences.getPreferences());
    }

    /** The name of the repository's connection; "" when none is set. */
    public String getRepository() {
        return _hash.getString(REPOSITORY, "");
    }

    public void setRepository(String connectionName) {
        _hash.putString(REPOSITORY, connectionName);
    }

    public String getString(String name) {
        return _hash.getString(name, null);
    }

    public void setString(String name, String value) {
        _hash.putString(name, value);
    }

    /** The pair kept under the name (its id and name; both null when none is kept). */
    public PairElement getPairElement(String name) {
        return new PairElement(_hash.getString(name + "_ID", null), _hash.getString(name + "_NAME", null));
    }

    public void setPairElement(String name, PairElement pair) {
        _hash.putString(name + "_ID", pair != null ? pair.getID() : null);
        _hash.putString(name + "_NAME", pair != null ? pair.getName() : null);
    }
}
