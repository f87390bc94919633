package oracle.dbtools.common.ddl;

import java.io.File;

/**
 * Where an export writes: a folder of this machine (save as type 1) or a cloud storage URL with
 * the OCI profile that signs for it.
 */
public class TargetFormat {
	private boolean _isCloudStorage;
	private String _cloudStorageAuth;
	private String _saveAs;
	private int _saveAsType;
	private String _encoding;

	public void isCloudStorage(boolean isCloudStorage) {
		_isCloudStorage = isCloudStorage;
	}

	public boolean isCloudStorage() {
		return _isCloudStorage;
	}

	public void setCloudStorageAuth(String auth) {
		_cloudStorageAuth = auth;
	}

	public void setSaveAs(String saveAs) {
		_saveAs = saveAs;
	}

	public String getSaveAs() {
		return _saveAs;
	}

	public void setSaveAsType(int type) {
		_saveAsType = type;
	}

	public int getSaveAsType() {
		return _saveAsType;
	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	public String getEncoding() {
		return _encoding;
	}

	/**
	 * Checks the folder saved to (or the one given): 0 when it can be used, 1 when it does not
	 * exist, 2 when it is no folder or, when asked, cannot be written.
	 */
	public int validateSaveAsDir(String dir, boolean checkWritable) {
		File f = new File(dir != null ? dir : _saveAs == null ? "." : _saveAs);
		if (!f.exists()) {
			return 1;
		}
		return f.isDirectory() && (!checkWritable || f.canWrite()) ? 0 : 2;
	}
}
