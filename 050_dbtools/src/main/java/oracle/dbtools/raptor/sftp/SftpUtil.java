/*
 * Uploads a local file to an SFTP server through JSch and sends deployment bookkeeping to a
 * schema-service cloud connection as form-encoded HTTP POSTs. SftpTestConnection and
 * SftpPut(parms) share the same setup: authenticate by a classpath key file or by password, check
 * the host key against ~/.ssh/known_hosts, connect with a 15-second timeout, then open an sftp
 * channel. SftpPut(parms, createRecord) runs the upload and then posts a deploy record only if
 * that upload set the per-instance putSucceeded flag. All methods log failures instead of
 * throwing; only the connection test reports a result, as a boolean.
 */
package oracle.dbtools.raptor.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.cloud.connection.CConnection;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.rt.json.JSONToMap;
import oracle.javatools.util.ModelUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SftpUtil {
	private static final Logger LOGGER = Logger.getLogger(SftpUtil.class.getName());

	/**
	 * Set to false at the start of each SftpPut(parms) and to true only after the transfer
	 * returns. The overload with createRecord reads it straight after the upload.
	 */
	private boolean putSucceeded;

	/**
	 * Parses the response body as a JSON map, giving null when the content can't be read.
	 */
	private static Map<String, String> getResults(HttpEntity entity) {
		try {
			return JSONToMap.read(entity.getContent());
		} catch (IOException e) {
			return null;
		}
	}

	/** Whether the name is one of the schema service (cloud) connections, not a database connection. */
	public static boolean isSchemaServiceConnection(String connName) {
		return connName != null && CConnections.getInstance(CloudConnectionType.getInstance()).getConnectionInfo(connName) != null;
	}

	/** The object storage of the schema service connection, or null when it has none. */
	public static SessionInfo.OssInfo getOssInfo(String connName) {
		// The lookup goes through isSchemaServiceConnection first, so a null name yields null
		// without touching the connection list.
		SessionInfo info = isSchemaServiceConnection(connName) ? CConnections.getInstance(CloudConnectionType.getInstance()).getConnectionInfo(connName) : null;
		return info == null ? null : info.getOssInfo();
	}

	public void SftpPut(SftpParms parms, boolean createRecord) {		
		SftpPut(parms);

		if (createRecord && putSucceeded) {
			File f = new File(parms.getLocalFile());
			String file_name = "";
			// The record uses the remote name when one is set, and the file size is the local
			// file's current length as a decimal string.
			if (parms.getRemoteFile() == null){
				file_name = f.getName();
			}else{
				file_name = parms.getRemoteFile();
			}
			createDeploymentRow(parms.getCloudConnectionName(), parms.getImportName(), file_name, "DEPLOY", String.valueOf(f.length()));
		}
	}
	
	/**
	 * Posts the import name, file name, type, size and the connection's default service URI to
	 * "/create_deploy_record/". A failed response is logged with its status code and reason. Any
	 * exception is logged and dropped, and the HTTP client is shut down in every case.
	 */
	private void createDeploymentRow(String cloudConnectionName,String importName, String fileName, String fileType, String fileSize ){
		     
		    DefaultHttpClient httpclient = new DefaultHttpClient();
		    try{
		        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
		        CConnection conn = CConnections.getInstance().getConnection(cloudConnectionName, true);
		        HttpPost post = conn.createPost("/create_deploy_record/");
			    List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);
			    nvps.add(new BasicNameValuePair("p_imp_name",importName));
			    nvps.add(new BasicNameValuePair("p_file_name",fileName));
			    nvps.add(new BasicNameValuePair("p_file_type", fileType));
			    nvps.add(new BasicNameValuePair("p_file_size", fileSize));
			    nvps.add(new BasicNameValuePair("service_name",conn.getDefaultServiceURI().toString()));
			    post.setEntity(new UrlEncodedFormEntity(nvps));
		    conn.executeRequest(post, new ResponseHandler<Object>() {
	            public  Object handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            	// Success is judged by the reason phrase being exactly "OK", not by the numeric
            	// status code.
            	if (response.getStatusLine().getReasonPhrase().equals("OK")){
            		return null;
            	}else{
	                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,response.getStatusLine().getStatusCode() + ":"+ response.getStatusLine().getReasonPhrase() );
            		return null;
            	}
	            
	            }
	         
	        });
		    }catch (Exception e){
		        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
		        return ;
		    }
	        finally {
		        httpclient.getConnectionManager().shutdown();
		    }
	}

	/**
	 * Posts the import name and new status to "/update_deploy_status/", with the same logging and
	 * shutdown pattern as the deploy-record call.
	 */
	public void updateDeploymentStatus(String cloudConnectionName,String importName, String status){

	    DefaultHttpClient httpclient = new DefaultHttpClient();
	    try{
	        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	        CConnection conn = CConnections.getInstance().getConnection(cloudConnectionName, true);
	        HttpPost post = conn.createPost("/update_deploy_status/");
		    List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);
		    nvps.add(new BasicNameValuePair("p_imp_name",importName));
		    nvps.add(new BasicNameValuePair("p_status",status));
		    nvps.add(new BasicNameValuePair("user_name", "user_name"));
		    post.setEntity(new UrlEncodedFormEntity(nvps));
	    conn.executeRequest(post, new ResponseHandler<Object>() {
            public  Object handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
        	if (response.getStatusLine().getReasonPhrase().equals("OK")){
        		return null;
        	}else{
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, response.getStatusLine().getReasonPhrase() );
        		return null;
        	}
            
            }
         
        });
	    }catch (Exception e){
	        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
	        return ;
	    }
        finally {
	        httpclient.getConnectionManager().shutdown();
	    }
}

	/**
	 * Posts only the import name to "/clear_deploy_logs/". A response whose reason phrase isn't
	 * "OK" is logged and otherwise ignored.
	 */
	public void clearDeploymentLogs(String cloudConnectionName,String importName){
	    DefaultHttpClient httpclient = new DefaultHttpClient();
	    try{
	        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
	        CConnection conn = CConnections.getInstance().getConnection(cloudConnectionName, true);
	        HttpPost post = conn.createPost("/clear_deploy_logs/");
		    List <NameValuePair> nvps = new ArrayList <NameValuePair>(2);
		    nvps.add(new BasicNameValuePair("p_imp_name",importName));
		    post.setEntity(new UrlEncodedFormEntity(nvps));
	    conn.executeRequest(post, new ResponseHandler<Object>() {
            public  Object handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {
            	if (response.getStatusLine().getReasonPhrase().equals("OK")){
            		return null;
            	}else{
            		Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, response.getStatusLine().getReasonPhrase() );
            		return null;
            	}
            
            }
         
        });
	    }catch (Exception e){
	        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getMessage());
	        return ;
	    }
        finally {
	        httpclient.getConnectionManager().shutdown();
	    }
}	
	
	/**
	 * Checks the server's key against the user's known hosts (~/.ssh/known_hosts, as ssh reads): a host recorded there
	 * must show its recorded key, and a host not yet recorded is accepted and recorded (ssh's "accept-new").
	 */
	private static void checkHostKey(JSch sch, Session session, String host, int port) throws JSchException {
		sch.setKnownHosts(new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts").getPath());
		// known_hosts stores hosts on a non-default port in the form "[host]:port". For example,
		// db on port 2222 is looked up as "[db]:2222", while port 22 uses the plain host name.
		String known = port == 22 ? host : "[" + host + "]:" + port;
		// If the host already has a recorded key, strict checking is on and a different key makes
		// connect fail. Otherwise "no" lets JSch accept the new key and add it to the file.
		session.setConfig("StrictHostKeyChecking", sch.getHostKeyRepository().getHostKey(known, null).length > 0 ? "yes" : "no");
	}

	/**
	 * Returns true only when both the session and the sftp channel connect. Both are disconnected
	 * in finally, and any exception is logged and turns the result to false.
	 */
	public boolean SftpTestConnection(SftpParms parms) {
		Logger.getLogger(getClass().getName()).log(Level.INFO,
				"Testing sftp Connection");
		boolean connected = true;
		try {
			JSch.setLogger(new SftpLogger());
			JSch sch = new JSch();
			Session session = null;
			ChannelSftp sftpChannel = null;
			try {
				LOGGER.info("Testing connection to: " + parms.getHost() + ":"
						+ parms.getPort());
				// A key file takes precedence over a password. It is found as a classpath resource
				// and passed to JSch as a file path, so the resource must resolve to a file: URI,
				// because new File(URI) rejects other schemes.
				if (ModelUtil.hasLength(parms.getKeyFile())) {
					LOGGER.info("Using Key File:" + parms.getKeyFile());
					URL url = this.getClass().getClassLoader()
							.getResource(parms.getKeyFile());
					if (url == null) {
						throw new RuntimeException("Key file "
								+ parms.getKeyFile() + "not found in classpath");
					}
					URI uri = url.toURI();
					sch.addIdentity(new File(uri).getAbsolutePath());
					session = sch.getSession(parms.getUser(), parms.getHost(),
							parms.getPort());
				} else if (ModelUtil.hasLength(parms.getPassString())) {
					LOGGER.info("Using username/passwd:" + parms.getUser()
							+ "/*****");
					session = sch.getSession(parms.getUser(), parms.getHost(),
							parms.getPort());
					session.setPassword(parms.getPassString());
				}
				LOGGER.info("Connecting...");
				checkHostKey(sch, session, parms.getHost(), parms.getPort());
				// The timeout must be set before connect so that it covers the connection attempt
				// itself.
				session.setTimeout(15000);
				session.connect();
				sftpChannel = (ChannelSftp) session.openChannel("sftp");
				sftpChannel.connect();				
			} catch (Exception e) {
				LOGGER.severe(e.getLocalizedMessage());
				connected = false;
			}finally{
				if (sftpChannel != null) {
					sftpChannel.disconnect();
				}
				if (session != null) {
					session.disconnect();
				}
			}
		} catch (Exception e) {
			LOGGER.severe(e.getLocalizedMessage());
			connected = false;
		}
		return connected;
	}
	
	/**
	 * Connects as in SftpTestConnection, moves to the target directory, replaces any existing
	 * remote file and streams the local file up. Errors are logged rather than thrown, and
	 * putSucceeded records whether the transfer completed.
	 */
	public void SftpPut(SftpParms parms) { 
		try {
			JSch.setLogger(new SftpLogger());
			JSch sch = new JSch();
			Session session = null;
			ChannelSftp sftpChannel = null;
			FileInputStream in = null;
			// The flag is reset here so that a failure in this call is not masked by an earlier
			// successful put.
			putSucceeded = false;
			try {
				LOGGER.info("Connecting to: " + parms.getHost() + ":"
						+ parms.getPort());
				if (ModelUtil.hasLength(parms.getKeyFile())) {
					LOGGER.info("Using Key File:" + parms.getKeyFile());
					URL url = this.getClass().getClassLoader()
							.getResource(parms.getKeyFile());
					if (url == null) {
						throw new RuntimeException("Key file "
								+ parms.getKeyFile() + "not found in classpath");
					}
					URI uri = url.toURI();
					sch.addIdentity(new File(uri).getAbsolutePath());
					session = sch.getSession(parms.getUser(), parms.getHost(),
							parms.getPort());
				} else if (ModelUtil.hasLength(parms.getPassString())) {
					LOGGER.info("Using username/passwd:" + parms.getUser()
							+ "/*****");
					session = sch.getSession(parms.getUser(), parms.getHost(),
							parms.getPort());
					session.setPassword(parms.getPassString());
				}
				LOGGER.info("Connecting...");
				checkHostKey(sch, session, parms.getHost(), parms.getPort());
				session.setTimeout(15000);
				session.connect();
				sftpChannel = (ChannelSftp) session.openChannel("sftp");
				sftpChannel.connect();
					LOGGER.info("Connected...");
					int foundUpload =0;
					LOGGER.info("Checking service name:"+parms.getCloudServiceName());
					// With a service name, the channel tries to enter that directory, staying at
					// the current level if it is absent. It then tries "upload", and foundUpload
					// becomes 1 only if that cd succeeds.
					if (ModelUtil.hasLength(parms.getCloudServiceName())) {
						try {
							//make sure in service directory if possible, but allow to stay domain level
							sftpChannel.cd(parms.getCloudServiceName());
							LOGGER.info("Logged into domain level and cd to service");
						}catch (SftpException se){
							LOGGER.info("No Service Name directory:"+se.getLocalizedMessage());
						}
						//cd to upload
						try{
							sftpChannel.cd("upload");
							foundUpload=1;
							LOGGER.info("cd upload");
						} catch (SftpException se1){
							LOGGER.severe("No upload directory!:"+se1.getLocalizedMessage());
						}
					}
					// The configured server directory is used only when the upload directory
					// wasn't reached, including when no service name is given.
					if ((foundUpload==0)&&ModelUtil.hasLength(parms.getServerDir())) {
						sftpChannel.cd(parms.getServerDir());
					}
					LOGGER.info("Gathering file information");
					File checkFile = new File(parms.getLocalFile());
					// process a file
					if (checkFile.exists()) {
						LOGGER.info("File is valid and exists locally: "
								+ checkFile.getName());
						in = new FileInputStream(checkFile);
						// This updates parms itself, so the caller, including SftpPut(parms,
						// createRecord), sees the local file name as the remote name afterwards.
						if (parms.getRemoteFile() == null) {
							parms.setRemoteFile(checkFile.getName());
						}
						LOGGER.info("Validating remote file: "
								+ parms.getRemoteFile());
						// check if the file already exists on the remote server
						Vector v = null;
						try {
							v = sftpChannel.ls(parms.getRemoteFile());
						// a missing remote file (id 2) is not an error here
						} catch (SftpException e) {
							if (e.id != 2) {
								throw e;
							}
						}
	
						// An existing remote file is removed before upload. If removal fails, the
						// method returns without uploading, putSucceeded stays false, and the
						// finally block still releases the channel, session and stream.
						if (v != null && v.size() > 0) {
							LOGGER.info("Remote file exists removing it!");
							try {
								sftpChannel.rm(parms.getRemoteFile());
							} catch (Exception e) {
								LOGGER.severe("Unable to remove remote file exiting deployment processes!!!!");
								return;
							}
						}
						LOGGER.info("Loading file to FTP server: "
								+ parms.getRemoteFile());
						// Transfer actual bits
						sftpChannel.put(in, parms.getRemoteFile());
						// Set only after put returns without an exception, so a failed transfer
						// leaves the flag false.
						putSucceeded = true;
					} else {
						LOGGER.severe("Local file not found "
								+ checkFile.getAbsolutePath());
					}
	
			} catch (SftpException e) {
				// Only SFTP errors are caught here. Other failures, including a failed key-file
				// lookup or the stream close in finally, reach the outer catch and are logged as a
				// transfer exception.
				LOGGER.severe(" SFTP EXCEPTION: " + e.getMessage());
			}finally{
				if (sftpChannel != null) {
					sftpChannel.disconnect();
				}
				if (session != null) {
					session.disconnect();
				}
				// The input stream is closed after the channel and session are disconnected. It is
				// opened only when the local file exists.
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			LOGGER.severe("Transfer exception " + e.getMessage());
	
		}
	}
}
