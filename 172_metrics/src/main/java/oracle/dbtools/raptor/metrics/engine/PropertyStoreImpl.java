/*
 * Persistent string store kept in the IDE preferences, under a hash structure named after this
 * package that is found or created on construction; get, set and remove delegate to it by key.
 */
package oracle.dbtools.raptor.metrics.engine;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructureAdapter;

class PropertyStoreImpl extends HashStructureAdapter
{
    PropertyStoreImpl()
    {
        super(HashStructureAdapter.findOrCreate(Preferences.getPreferences(),
                PropertyStoreImpl.class.getPackage().getName()));
    }

    String get(String key)
    {
        return _hash.getString(key);
    }

    void set(String key, String value)
    {
        _hash.putString(key, value);
    }

    void remove(String key)
    {
        _hash.remove(key);
    }
}
