/*
 * Sends signed HTTPS requests to OCI. go formats the current GMT date and builds a signing string
 * from the request target, date and host, adding the content hash, type and length for put or post
 * bodies. OCISignature turns that string into an Authorization header, and the request runs on one
 * static HttpClient. getResponse, getStream and getString all go through go and differ only in how
 * much of the response they unwrap. Credentials are fixed at construction, normally through
 * Builder, and reused for every call.
 */
package oracle.dbtools.oci;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class OCIRESTClient {
	
	private String _authUserId;
	private String _tenancyId;
	private String _keyFingerprint;
	private String _privateKeyString;
	private File _privateKeyFile;
	/**
	 * Built once and shared by every instance; the code shown never closes it.
	 */
	private static final CloseableHttpClient _httpClient = HttpClientBuilder.create().build();
	
	public static class Builder {
		private String _tenancyId;
		private String _authUserId;
		private String _keyFingerprint;
		private String _privateKeyPath;
		private String _privateKeyString;
		
		public Builder tenancyId(String tenancyId) {
			this._tenancyId = tenancyId;
			return this;
		}
		
		public Builder authUserId(String authUserId) {
			this._authUserId = authUserId;
			return this;
		}
		
		public Builder keyFingerprint(String keyFingerprint) {
			this._keyFingerprint = keyFingerprint;
			return this;
		}
		
		public Builder privateKeyPath(String privateKeyPath) {
			this._privateKeyPath = privateKeyPath;
			return this;
		}
		
		public Builder privateKeyString(String privateKeyString) {
			this._privateKeyString = privateKeyString;
			return this;
		}
		
		public OCIRESTClient build() {
			// Tenancy and user are required. A fingerprint is required only when a key path or key
			// string is given, so a builder with neither a key nor a fingerprint still builds. For
			// example, a profile with no tenancy entry fails here.
			if (_tenancyId != null && _authUserId != null && (_keyFingerprint != null || (_privateKeyPath == null && _privateKeyString == null))) {
				return new OCIRESTClient(_tenancyId, _authUserId, _keyFingerprint, _privateKeyPath, _privateKeyString);
			} else {
				throw new RuntimeException("OCI Information missing. Must have tenancyid , authuserid, " + 
						"fingerprint and private key in string or filename!");
			}
		}
	}
	
	public OCIRESTClient(String tenancyId, String authUserId, String keyFingerprint, String privateKeyPath, String privateKeyString) {
		this._tenancyId = tenancyId;
		this._authUserId = authUserId;
		this._keyFingerprint = keyFingerprint;
		this._privateKeyString = privateKeyString;
		// A key path becomes a File, and the key string is kept as given. Both are passed to
		// OCISignature on each call.
		if (privateKeyPath != null) {
			this._privateKeyFile = new File(privateKeyPath);
		} else {
			this._privateKeyFile = null;
		}
	}
	
	public String getAuthUserId() {
		return _authUserId;
	}
	public String getTenancyId() {
		return _tenancyId;
	}
	
	public CloseableHttpResponse getResponse(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		return go(ociRequest);
	}
	
	/*
	 * method -- get, post, put, delete
	 */
	public InputStream getStream(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		CloseableHttpResponse response = go(ociRequest);
		// Returns the entity content without closing the response, so the caller holds the stream
		// and its pooled connection until it closes the stream.
		return response.getEntity().getContent();
	}
	
	/*
	 * method -- get, post, put, delete
	 */
	public String getString(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		CloseableHttpResponse response = go(ociRequest);
		// A null response or entity yields an empty string. Otherwise the entity is read fully as
		// UTF-8, which consumes it.
		String ret = (response != null && response.getEntity() != null) ? EntityUtils.toString(response.getEntity(), "UTF-8") : "";
		return ret;
	}
	
	public CloseableHttpResponse go(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		
		// A US locale and GMT make the day names, month names and zone independent of the host
		// defaults. This one value is both signed and sent as the date header, so the two always
		// agree.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = sdf.format(new Date());
        String escaped_target = ociRequest.getTarget();
    	String request_target = "(request-target): " + ociRequest.getMethod() + " " + escaped_target;
        String date_header = "date: " + now;
    	String host_header = "host: " + ociRequest.getHost();
        // Lines are joined by newlines in the same order as the names in signingHeaders, because
        // the signature covers exactly this text. For example, a get of /n/x on host h signs
        // "(request-target): get /n/x", then "date: …", then "host: h".
        String singingString = request_target + "\n" + date_header + "\n" + host_header;
        String signingHeaders = "date host";
        
        String authHeader = null;
        RequestBuilder request = null;
        // Matching is case-sensitive. Any other value, including "GET", falls to the default
        // branch and builds a GET, while the signing string still carries the method as given.
        switch(ociRequest.getMethod()){
        case "delete" : request = RequestBuilder.delete("https://" + ociRequest.getHost() + ociRequest.getTarget()); break;
        case "put" : request = RequestBuilder.put("https://" + ociRequest.getHost() + ociRequest.getTarget()); break;
        case "post" : request = RequestBuilder.post("https://" + ociRequest.getHost() + ociRequest.getTarget()); break;
        default :
        case "get" : request = RequestBuilder.get("https://" + ociRequest.getHost() + ociRequest.getTarget()); break;
        }
        // Only put and post send a body; a body set on a get or delete is neither sent nor signed.
        if (ociRequest.hasBody()
        		&& (ociRequest.getMethod().equals("put")
        				|| ociRequest.getMethod().equals("post"))
        		) {
            // body requests also sign the content hash, type and length
            String content_type = ociRequest.getContentType();
            String content_length = null; 
            String content_sha256 = null;
            // When both a string body and a body file are set, the string body wins.
            if (ociRequest.getBody() != null) {
            	content_sha256 = OCISignature.sha256Digest(ociRequest.getBody());
            	content_length = ociRequest.getBody().length() + "";
            	request.setEntity(new StringEntity(ociRequest.getBody(), ContentType.create(content_type)));
            } else if (ociRequest.getBodyFile() != null) {
            	content_sha256 = OCISignature.sha256Digest(ociRequest.getBodyFile());
            	content_length = ociRequest.getBodyFile().length() + "";
            	request.setEntity(new FileEntity(ociRequest.getBodyFile()));
            }
            
            // The signed length is read again from the entity, which is where HttpClient takes
            // Content-Length from. For a string body this is the encoded byte count, which differs
            // from the character count above once the text contains non-ASCII characters.
            content_length = request.getEntity().getContentLength() + "";
            
            request.addHeader("x-content-sha256", content_sha256);
            request.addHeader("content-type", content_type);
            
            singingString += "\n" + "x-content-sha256: " + content_sha256 + "\n" + "content-type: " + content_type + "\n" + "content-length: " + content_length;
            signingHeaders += " x-content-sha256 content-type content-length";
        }
        
        authHeader = new OCISignature.Builder().authUserId(_authUserId)
        		.tenancyId(_tenancyId)
        		.keyFingerprint(_keyFingerprint)
        		.keyString(_privateKeyString)
        		.keyFile(_privateKeyFile)
        		.build().ociAuthHeader(singingString, signingHeaders);
        
        // No host header is added here. HttpClient derives it from the request URL, which uses the
        // same host that was signed.
        request.addHeader("Authorization", authHeader);
        request.addHeader("date", now);
        
        // All calls share one client and its connection pool; the caller gets the response and
        // must close it.
        CloseableHttpResponse response = _httpClient.execute(request.build());
        return response;
	}
}
