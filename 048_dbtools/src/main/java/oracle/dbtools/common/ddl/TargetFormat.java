package oracle.dbtools.common.ddl;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.dbtools.export.ExportResources;
import oracle.dbtools.raptor.utils.UserConfig;
import oracle.dbtools.transfer.location.LocationTestInfo;

/**
 * Where an export writes: one file, a file an object, a file a type, a folder a type (save as
 * types 0 to 3), or a string (4); compressed into a zip or not; a folder of this machine or a cloud
 * storage URL with the OCI profile that signs for it. The controlling script (the one that runs
 * the others) is named after the export.
 */
public class TargetFormat {
	public static final int SINGLE_FILE = 0;
	public static final int MULTIPLE_FILES = 1;
	public static final int TYPE_FILES = 2;
	public static final int SEPARATE_DIRS = 3;
	public static final int STRING = 4;

	private static final String SAVE_AS = "TARGET_SAVE_AS";
	private static final String SAVE_AS_TYPE = "TARGET_SAVE_AS_TYPE";
	private static final String ENCODING = "TARGET_ENCODING";
	private static final String COMPRESSED = "TARGET_COMPRESSED";
	private static final String GEN_SCRIPT = "TARGET_GEN_SCRIPT";

	private final int _usage;
	private final int _purpose;
	private boolean _isCloudStorage;
	private String _cloudStorageAuth;
	private String _saveAs;
	private int _saveAsType;
	private String _encoding = "UTF-8";
	private boolean _isCompressed;
	private boolean _isGenScript = true;
	private boolean _isOpenTarget;
	private boolean _isExcutableControlFile = true;
	private boolean _isSftp;
	private boolean _isDeployCloud;
	private String _controllingBaseName;
	private String _dataFormatExtension = "csv";
	private boolean _showEncoding = true;
	private boolean _showCompression = true;
	private boolean _showSaveAsType = true;
	private String _validationMessage;
	private LocationTestInfo _locationTestInfo;
	private Object _sftpParms;

	public TargetFormat() {
		this(1, 1, false);
	}

	public TargetFormat(int usage, int purpose) {
		this(usage, purpose, false);
	}

	/** The usage (1 the IDE's dialogs, 2 the command line) and the tool it serves. */
	public TargetFormat(int usage, int purpose, boolean isCompressed) {
		_usage = usage;
		_purpose = purpose;
		_isCompressed = isCompressed;
		_saveAs = getDefaultSaveAs();
	}

	public int getUsage() {
		return _usage;
	}

	public int getPurpose() {
		return _purpose;
	}

	public void isCloudStorage(boolean isCloudStorage) {
		_isCloudStorage = isCloudStorage;
	}

	public boolean isCloudStorage() {
		return _isCloudStorage;
	}

	public void setCloudStorageAuth(String auth) {
		_cloudStorageAuth = auth;
	}

	public String getCloudStorageAuth() {
		return _cloudStorageAuth;
	}

	public void setSaveAs(String saveAs) {
		_saveAs = saveAs;
	}

	public String getSaveAs() {
		return _saveAs;
	}

	public URL getSaveAsURL() {
		try {
			return new File(_saveAs).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public void setSaveAsType(int type) {
		_saveAsType = type;
	}

	public int getSaveAsType() {
		return _saveAsType;
	}

	public boolean isSingleFile() {
		return _saveAsType == SINGLE_FILE;
	}

	public boolean isMultipleFiles() {
		return _saveAsType == MULTIPLE_FILES;
	}

	public boolean isTypeFiles() {
		return _saveAsType == TYPE_FILES;
	}

	public boolean isSeparateDirs() {
		return _saveAsType == SEPARATE_DIRS;
	}

	public boolean isStringType() {
		return _saveAsType == STRING;
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public String getEncoding() {
		return _encoding;
	}

	public boolean isCompressed() {
		return _isCompressed;
	}

	public void isCompressed(boolean isCompressed) {
		_isCompressed = isCompressed;
	}

	public String getCompressionExt() {
		return "zip";
	}

	public boolean isGenScript() {
		return _isGenScript;
	}

	public void isGenScript(boolean isGenScript) {
		_isGenScript = isGenScript;
	}

	public boolean isOpenTarget() {
		return _isOpenTarget;
	}

	public void isOpenTarget(boolean isOpenTarget) {
		_isOpenTarget = isOpenTarget;
	}

	public boolean isExcutableControlFile() {
		return _isExcutableControlFile;
	}

	public void isExcutableControlFile(boolean isExecutable) {
		_isExcutableControlFile = isExecutable;
	}

	public boolean isSftp() {
		return _isSftp;
	}

	public void isSftp(boolean isSftp) {
		_isSftp = isSftp;
	}

	public boolean isDeployCloud() {
		return _isDeployCloud;
	}

	public void isDeployCloud(boolean isDeployCloud) {
		_isDeployCloud = isDeployCloud;
	}

	public Object getSftpParms() {
		return _sftpParms;
	}

	public void setSftpParms(Object sftpParms) {
		_sftpParms = sftpParms;
	}

	public LocationTestInfo getLocationTestInfo() {
		return _locationTestInfo;
	}

	public void setLocationTestInfo(LocationTestInfo info) {
		_locationTestInfo = info;
	}

	/** The name of the controlling script, without folder and extension ("export" unless set). */
	public String getControllingBaseName() {
		if (_controllingBaseName != null) {
			return _controllingBaseName;
		}
		String name = _saveAs == null ? "export" : new File(_saveAs).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public void setControllingBaseName(String name) {
		_controllingBaseName = name;
	}

	/** The controlling script's path: in the save-as folder, named after the export. */
	public String getControllingFile() {
		String base = getControllingBaseName();
		if (base.endsWith(".sql")) {
			base = base.substring(0, base.length() - 4);
		}
		if (_isCompressed) {
			return new File(base).getName() + ".sql"; // an entry of the zip
		}
		return new File(_saveAs == null ? "." : _saveAs, new File(base).getName() + ".sql").getPath();
	}

	public String getDataFormatExtension() {
		return _dataFormatExtension;
	}

	public void setDataFormatExtension(String ext) {
		_dataFormatExtension = ext;
	}

	public void setShowEncoding(boolean show) {
		_showEncoding = show;
	}

	public boolean isShowEncoding() {
		return _showEncoding;
	}

	public void setShowCompression(boolean show) {
		_showCompression = show;
	}

	public boolean isShowCompression() {
		return _showCompression;
	}

	public void setShowSaveAsType(boolean show) {
		_showSaveAsType = show;
	}

	public boolean isShowSaveAsType() {
		return _showSaveAsType;
	}

	/** The user's home folder. */
	public String getDefaultDirectory() {
		return System.getProperty("user.home");
	}

	/** A file of the default folder: export.sql, or export.zip when compressed. */
	public String getDefaultSaveAs() {
		return new File(getDefaultDirectory(), "export." + (_isCompressed ? getCompressionExt() : "sql")).getPath();
	}

	public String getValidationMessage() {
		return _validationMessage;
	}

	/**
	 * Checks the folder saved to (or the one given): 0 when it can be used, 1 when it does not
	 * exist, 2 when it is no folder or, when asked, cannot be written.
	 */
	public int validateSaveAsDir(String dir, boolean checkWritable) {
		File f = new File(dir != null ? dir : _saveAs == null ? "." : _saveAs);
		if (!f.exists()) {
			_validationMessage = ExportResources.format("SAVE_AS_NOT_EXIST", f.getPath());
			return 1;
		}
		if (f.isDirectory() && (!checkWritable || f.canWrite())) {
			return 0;
		}
		_validationMessage = ExportResources.format("SAVE_AS_NOT_WRITABLE", f.getPath());
		return 2;
	}

	/**
	 * Checks the save-as target of the save-as type: a file (one file, a zip) is to be in a
	 * folder that can be written, and is no folder; the other types write into a folder. 0 when
	 * it can be used, else 1 (the message says why).
	 */
	public int validateSaveAs() {
		if (_saveAs == null || _saveAs.trim().isEmpty()) {
			_validationMessage = ExportResources.format("SAVE_AS_NOT_EXIST", "");
			return 1;
		}
		if (isStringType()) {
			return 0;
		}
		File f = new File(_saveAs);
		if (isSingleFile() || _isCompressed) {
			File dir = f.getAbsoluteFile().getParentFile();
			if (f.isDirectory()) {
				_validationMessage = ExportResources.format("SAVE_AS_NOT_WRITABLE", f.getPath());
				return 1;
			}
			return validateSaveAsDir(dir == null ? "." : dir.getPath(), true) == 0 ? 0 : 1;
		}
		return validateSaveAsDir(_saveAs, true) == 0 ? 0 : 1;
	}

	public int validateSaveAs(Component parent) {
		return validateSaveAs();
	}

	/** Checks the save-as file as a single file, whatever the save-as type. */
	public int validateSaveAsFile(Component parent) {
		int type = _saveAsType;
		_saveAsType = SINGLE_FILE;
		try {
			return validateSaveAs();
		} finally {
			_saveAsType = type;
		}
	}

	/** Takes the settings a saved configuration holds. */
	public void initFormat(UserConfig config) {
		if (config.getString(SAVE_AS) != null) {
			_saveAs = config.getString(SAVE_AS);
		}
		if (config.getString(SAVE_AS_TYPE) != null) {
			_saveAsType = config.getInt(SAVE_AS_TYPE);
		}
		if (config.getString(ENCODING) != null) {
			_encoding = config.getString(ENCODING);
		}
		if (config.getString(COMPRESSED) != null) {
			_isCompressed = config.getBoolean(COMPRESSED);
		}
		if (config.getString(GEN_SCRIPT) != null) {
			_isGenScript = config.getBoolean(GEN_SCRIPT);
		}
	}

	/** Puts the settings into a configuration to be saved. */
	public void saveFormat(UserConfig config) {
		if (_saveAs != null) {
			config.putString(SAVE_AS, _saveAs);
		}
		config.putInt(SAVE_AS_TYPE, _saveAsType);
		if (_encoding != null) {
			config.putString(ENCODING, _encoding);
		}
		config.putBoolean(COMPRESSED, _isCompressed);
		config.putBoolean(GEN_SCRIPT, _isGenScript);
	}
}
