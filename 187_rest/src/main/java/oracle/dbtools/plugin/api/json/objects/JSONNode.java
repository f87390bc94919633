package oracle.dbtools.plugin.api.json.objects;

/**
 * A JSON structure read into memory: an object or an array.
 */
public interface JSONNode {
	/**
	 * @return the number of properties or items
	 */
	int size();
}
