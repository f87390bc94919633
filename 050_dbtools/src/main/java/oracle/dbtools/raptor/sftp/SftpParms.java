package oracle.dbtools.raptor.sftp;

/**
 * What an SFTP upload needs: the server (host, port, user and a password or a key file on the
 * class path), the local file and its remote name (the local file's name when none is given), the
 * folders to go to, and the cloud connection and import the upload is recorded under.
 */
public class SftpParms {
  private String host;
  private int port = 22;
  private String user;
  private String passString;
  private String keyFile;
  private String localFile;
  private String remoteFile;
  private String serverDir;
  private String cloudServiceName;
  private String cloudConnectionName;
  private String importName;

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPassString() {
    return passString;
  }

  public void setPass(String pass) {
    this.passString = pass;
  }

  public String getKeyFile() {
    return keyFile;
  }

  public void setKeyFile(String keyFile) {
    this.keyFile = keyFile;
  }

  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile;
  }

  public String getRemoteFile() {
    return remoteFile;
  }

  public void setRemoteFile(String remoteFile) {
    this.remoteFile = remoteFile;
  }

  public String getServerDir() {
    return serverDir;
  }

  public String getCloudServiceName() {
    return cloudServiceName;
  }

  public String getCloudConnectionName() {
    return cloudConnectionName;
  }

  public void setCloudConnection(String cloudConnectionName) {
    this.cloudConnectionName = cloudConnectionName;
  }

  public String getImportName() {
    return importName;
  }

  public void setImportName(String importName) {
    this.importName = importName;
  }
}
