package oracle.dbtools.raptor.hadoop.core;

import java.util.HashMap;

import oracle.dbtools.importer.core.ImportProperties;

/**
 * Keeps a separate map keyed by HadoopKeys beside the inherited import properties, with typed
 * getters that give defaults for missing keys.
 */
public class HadoopProperties extends ImportProperties {

	private HashMap<HadoopKeys, Object> _hProps;
	
	public static final String HADOOP_PROPERTIES = "HADOOP_PROPERTIES";
	
	public static enum SOURCE_TYPES {HIVE_TABLE, TEXT, AVRO, }; 
	
	public HadoopProperties() {
		_hProps = new HashMap<HadoopKeys, Object>();
	}
	
	 public ImportProperties getIProps() {
		 return this;
	 }
	
	 public void put(HadoopKeys key, Object value) {
		_hProps.put(key, value);
	}
	
	public Object get(HadoopKeys key) {
			return _hProps.get(key);
	}
	
	/**
	 * The key must be present, because toString is called on the stored value.
	 */
	public Object getString(HadoopKeys key) {
		return _hProps.get(key).toString();
	}
	
	
	public Boolean getValueBoolean(HadoopKeys key) {
		// A missing key gives false, and a present value must be a Boolean.
		return (_hProps.get(key) == null) ? false : (Boolean) _hProps.get(key);
	}
	
	public Integer getValueInteger(HadoopKeys key) {
		// A missing key gives -1, and a present value must be an Integer.
		return (_hProps.get(key) == null) ? -1 : (Integer) _hProps.get(key);
	}

}
