package oracle.dbtools.raptor.sftp;

/**
 * What an SFTP upload of a deploy takes: the server (host, port), the login (user and password,
 * or a key file), the local file and, on the server, the service's folder and the file's name,
 * with the cloud connection, schema and name the deploy is recorded under.
 */
public class SftpParms {
	private String _cloudConnectionName;
	private String _cloudServiceName;
	private String _schema;
	private String _importName;
	private String _user;
	private char[] _pass;
	private String _keyFile;
	private String _localFile;
	private String _remoteFile;
	private String _serverDir;
	private String _host;
	private int _port = 22;

	public String getCloudConnectionName() {
		return _cloudConnectionName;
	}

	public void setCloudConnection(String name) {
		_cloudConnectionName = name;
	}

	public String getCloudServiceName() {
		return _cloudServiceName;
	}

	public void setCloudServiceName(String name) {
		_cloudServiceName = name;
	}

	public String getSchema() {
		return _schema;
	}

	public void setSchema(String schema) {
		_schema = schema;
	}

	public String getImportName() {
		return _importName;
	}

	public void setImportName(String name) {
		_importName = name;
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = user;
	}

	public void setPass(char[] pass) {
		_pass = pass;
	}

	public String getPassString() {
		return _pass == null ? null : new String(_pass);
	}

	public String getKeyFile() {
		return _keyFile;
	}

	public void setKeyFile(String keyFile) {
		_keyFile = keyFile;
	}

	public String getLocalFile() {
		return _localFile;
	}

	public void setLocalFile(String file) {
		_localFile = file;
	}

	/** The file's name on the server, or null for the local file's name. */
	public String getRemoteFile() {
		return _remoteFile;
	}

	public void setRemoteFile(String file) {
		_remoteFile = file;
	}

	public String getServerDir() {
		return _serverDir;
	}

	public void setServerDir(String dir) {
		_serverDir = dir;
	}

	public String getHost() {
		return _host;
	}

	public void setHost(String host) {
		_host = host;
	}

	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		_port = port;
	}
}
