/*
 * Names the keys under which DDL generation options are stored in a cart config. It has no
 * exportTo override, so it saves under the base class's cart namespace and root.
 */
package oracle.dbtools.dbcart.config;

public class DbCartUserDDLConfig extends DbCartUserConfig {
	/**
	 * Same string as the parent's KEY, which this static field hides.
	 */
	public static final String KEY = "DbCartUserConfig";

	public static final String DDL_SEGMENTS = "DDL_SEGMENTS"; 
	public static final String DDL_TERMINATOR = "DDL_TERMINATOR"; 
	public static final String DDL_PRETTY = "DDL_PRETTY"; 
	public static final String DDL_BYTE = "DDL_BYTE"; 
	public static final String DDL_FORCE = "DDL_FORCE"; 
	public static final String DDL_SCHEMA = "DDL_SCHEMA"; 
	public static final String DDL_DROP = "DDL_DROP"; 
	public static final String DDL_CASCADE = "DDL_CASCADE"; 
	public static final String DDL_GRANT = "DDL_GRANT"; 
	public static final String DDL_DEP = "DDL_DEP"; 
	public static final String DDL_CONSTS = "DDL_CONSTS"; 
	public static final String DDL_REF_CONSTS = "DDL_REF_CONSTS"; 
	public static final String DDL_TRIGGERS = "DDL_TRIGGERS";
	public static final String DDL_TRUNCATE = "DDL_TRUNCATE";

}
