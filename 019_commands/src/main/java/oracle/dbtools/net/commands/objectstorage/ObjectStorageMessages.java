/*
 * Looks up localized texts for the object storage commands in the resource bundle named by
 * BUNDLE_NAME. A single private instance, created when the class loads and using this class's
 * loader, holds the bundle. Every static method delegates to the MessagesBase implementation on
 * that instance. Each key constant equals its own name, so passing the constant or the same
 * literal selects the same message.
 */
package oracle.dbtools.net.commands.objectstorage;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ObjectStorageMessages extends MessagesBase {
	public static final String ERR_CHECKSUM_CONTENT_MISSING = "ERR_CHECKSUM_CONTENT_MISSING";
	public static final String OBJECT_PUT_SUCCESS = "OBJECT_PUT_SUCCESS";
	public static final String ERR_DOWNLOAD_FILE = "ERR_DOWNLOAD_FILE";
	public static final String ERR_SET_PARAMETER = "ERR_SET_PARAMETER"; 
	public static final String STATUS_CODE = "STATUS_CODE";
	public static final String OBJECT_GET_SUCCESS = "OBJECT_GET_SUCCESS";
	public static final String ERR_OPTION_ETAG_AND_AVOID_ETAG = "ERR_OPTION_ETAG_AND_AVOID_ETAG";
	public static final String ERR_AVOID_ETAG_MATCH = "ERR_AVOID_ETAG_MATCH";
	public static final String ERR_REQUIRE_OPTION_FILE = "ERR_REQUIRE_OPTION_FILE";
	public static final String ERR_REQUIRE_OPTION_OBJECTNAME = "ERR_REQUIRE_OPTION_OBJECTNAME";
	public static final String ERR_ETAG_NO_OVERWRITE = "ERR_ETAG_NO_OVERWRITE";
	public static final String ERR_PROFILE_NOT_EXIST = "ERR_PROFILE_NOT_EXIST";
	public static final String ERR_REQUIRE_OPTION_BUCKETNAME = "ERR_REQUIRE_OPTION_BUCKETNAME";
	public static final String ERR_CHECKSUM_ALGORITHM_MISSING = "ERR_CHECKSUM_ALGORITHM_MISSING";
	public static final String ERR_REQUIRE_OPTION_NAMESPACE = "ERR_REQUIRE_OPTION_NAMESPACE";
	public static final String ERR_UPLOAD_FILE = "ERR_UPLOAD_FILE";
	private static final String BUNDLE_NAME = "oracle.dbtools.net.commands.objectstorage.ObjectStorageMessages"; //$NON-NLS-1$
	/**
	 * Eager singleton; the private constructor prevents any other instance from being created.
	 */
	private static final ObjectStorageMessages INSTANCE = new ObjectStorageMessages();

	private ObjectStorageMessages() {
		super(BUNDLE_NAME,ObjectStorageMessages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}
	
	/**
	 * Short alias for getString, which ObjectStorageCommand uses for fixed messages.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Fills the keyed message with the arguments, as ObjectStorageCommand does with the profile
	 * name for ERR_PROFILE_NOT_EXIST.
	 */
	public static String format(String key, Object ... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}
	
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
