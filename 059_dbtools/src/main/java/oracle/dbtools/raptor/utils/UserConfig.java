/*
 * Wraps a HashStructure as a key/value settings store and passes the typed getters and setters
 * straight to it. It can also write the structure to XML at a URL or read one from there. exportTo
 * saves the current structure under the given root element and namespace. importFrom is static and
 * returns a new HashStructure that a caller can hand to the wrapping constructor.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.common.config.IStorage;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.util.Copyable;

public class UserConfig extends HashStructureAdapter implements Copyable, IStorage {

	/**
	 * Starts with an empty structure.
	 */
	public UserConfig() {
		super(HashStructure.newInstance());
	}
	
	public UserConfig(HashStructure hashStructure) {
		super(hashStructure);
	}

	@Override
	public String getString(String key) 
	{
		return _hash.getString(key);
	}
	public void putString(String key, String value) 
	{
		_hash.putString(key, value);
	}
	@Override
	public int getInt(String key) 
	{
		return _hash.getInt(key);
	}

	@Override
	public void putInt(String key, int value) 
	{
		_hash.putInt(key, value);
	}
		
	public Boolean getBoolean(String key)
	{
		return _hash.getBoolean(key);
	}
	
	public void putBoolean(String key,boolean value)
	{
		_hash.putBoolean(key, value);
	}
	
	
	/**
	 * clear() empties the whole structure, every key, not just bind values.
	 */
	public void clearBinds()
	{
		_hash.clear();
	}
	
	
	public void exportTo(URL xmlURL, String rootElem, String nameSpace) throws IOException {
		HashStructureIO hsio = new HashStructureIO(rootElem, nameSpace);
		hsio.save(xmlURL, _hash);
	}


  /**
   * This method will load the HashStructure from a URL.
   * @param xmlURL URL to be loaded.
   * @throws IOException In the event of an IO error.
   */
  public static HashStructure importFrom(URL xmlURL, String rootElem, String nameSpace) throws IOException {
    HashStructureIO hsio = new HashStructureIO(rootElem, nameSpace);
    // The cast expects the loaded root to be a HashStructure.
    return (HashStructure) hsio.load(xmlURL);
  }
}
