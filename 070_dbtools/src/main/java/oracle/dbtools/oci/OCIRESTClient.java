/*
 * Builds and sends HTTPS requests signed for the OCI API. getHttpRequestBuilder assembles the URL
 * and body entity, plus a signing string made from the method, target, host, date and, for bodies,
 * the digest, type and length. It then asks OCISignature for the Authorization header, using the
 * credentials this client holds. go executes the result, and getResponse, getStream and getString
 * return the response, its body stream or its body text. classic converts an HttpClient 4 response
 * into an HttpClient 5 one.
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
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dbtools.http.entity.DynamicInputStreamWrapper;
import oracle.dbtools.util.Pair;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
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
	 * Collects credentials through chained setters. build needs the tenancy and user ids, plus a
	 * fingerprint unless neither a key path nor a key string is given; otherwise it throws a
	 * RuntimeException.
	 */
	public static class Builder {
		private String _tenancyId;
		private String _authUserId;
		private String _keyFingerprint;
		private String _privateKeyPath;
		private String _privateKeyString;
		public Builder tenancyId(String tenancyId) {this._tenancyId = tenancyId; return this;}
		public Builder authUserId(String authUserId) {this._authUserId = authUserId; return this;}
		public Builder keyFingerprint(String keyFingerprint) {this._keyFingerprint = keyFingerprint; return this;}
		public Builder privateKeyPath(String privateKeyPath) {this._privateKeyPath = privateKeyPath; return this;}
		public Builder privateKeyString(String privateKeyString) {this._privateKeyString = privateKeyString; return this;}
		
        public OCIRESTClient build()
        {
            if (this._tenancyId != null && this._authUserId != null && (this._keyFingerprint != null || (this._privateKeyPath == null && this._privateKeyString == null))) {
            	return new OCIRESTClient(this._tenancyId, this._authUserId, this._keyFingerprint, this._privateKeyPath, this._privateKeyString);
            }
            throw new RuntimeException("OCI Information missing. Must have tenancyid , authuserid, fingerprint and private key in string or filename!");
            
        }

	}
	/**
	 * Keeps the credentials for every later signing. A non-null key path becomes a File, and the
	 * key string and file are both handed to OCISignature.
	 */
	public OCIRESTClient(String tenancyId, String authUserId, String keyFingerprint, String privateKeyPath, String privateKeyString) {
		this._tenancyId = tenancyId;
		this._authUserId = authUserId;
		this._keyFingerprint = keyFingerprint;
		this._privateKeyString = privateKeyString;
		if (privateKeyPath != null)
			this._privateKeyFile = new File(privateKeyPath);
		else
			this._privateKeyFile = null;
				
	}
	
	public String getAuthUserId() { return this._authUserId; }
	public String getTenancyId() { return this._tenancyId; }
	
	public CloseableHttpResponse getResponse(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		return go(ociRequest);
	}
	
	/**
	 * The answer as HttpClient 5's classic response, for the callers written for that client: its
	 * status and its body, read as it comes.
	 */
	public static org.apache.hc.client5.http.impl.classic.CloseableHttpResponse classic(org.apache.http.HttpResponse answer) throws IOException {
		org.apache.hc.core5.http.message.BasicClassicHttpResponse classic = new org.apache.hc.core5.http.message.BasicClassicHttpResponse(answer.getStatusLine().getStatusCode());
		if (answer.getEntity() != null) {
			org.apache.http.Header type = answer.getEntity().getContentType();
			// The body stream is passed through unread, with the original's declared length (-1
			// when unknown). A missing Content-Type header becomes a null content type rather than
			// a parse failure.
			classic.setEntity(new org.apache.hc.core5.http.io.entity.InputStreamEntity(answer.getEntity().getContent(), answer.getEntity().getContentLength(),
					type == null ? null : org.apache.hc.core5.http.ContentType.parse(type.getValue())));
		}
		return org.apache.hc.client5.http.impl.classic.CloseableHttpResponse.adapt(classic);
	}

	public InputStream getStream(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		CloseableHttpResponse response = go(ociRequest);
		// The response object is not returned, so this stream is the caller's only handle; the
		// response must carry an entity.
		return response.getEntity().getContent();
	}
	
	public String getString(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		CloseableHttpResponse response = go(ociRequest);
		String ret = "";
		if (response != null) {
			if (response.getEntity() != null) {
				// UTF-8 is the fallback used when the response's content type names no charset. An
				// absent response or entity yields the empty string.
				ret = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		}
		return ret;
	}

	
	public CloseableHttpResponse go(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		RequestBuilder request = getHttpRequestBuilder(ociRequest);
		// A fresh client is built per call with connection reuse turned off, so each request opens
		// its own connection. The response is returned unread for the caller to consume and close.
		CloseableHttpClient httpClient = HttpClientBuilder.create().setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
		CloseableHttpResponse response = httpClient.execute(request.build());
		return response;
	}
	
	public RequestBuilder getHttpRequestBuilder(OCIRequest ociRequest) throws InvalidKeyException, SignatureException, UnsupportedEncodingException, GeneralSecurityException, IOException {
		// A fixed US locale and GMT give English day and month names and a fixed zone. The same
		// string is sent as the date header below, so the signed and sent values match.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String now = sdf.format(new Date());
		String escaped_target = ociRequest.getTarget();

		String request_target = "(request-target): " + ociRequest.getMethod() + " " + escaped_target;
		String date_header = "date: " + now;
		String host_header = "host: " + ociRequest.getHost();
		
		// Each signed line is "name: value", joined by newlines, and signingHeaders must list the
		// same names in the same order. For example, method get, target /a and host h give
		// "(request-target): get /a", then "date: ...", then "host: h". The host header itself is
		// set by HttpClient from the URL.
		String singingString = request_target + "\n" + date_header + "\n" + host_header;
		String signingHeaders = "date host";
		
		String authHeader = null;
		RequestBuilder request = null;
		// Only lowercase method names match. Any other value, such as "PUT", builds a GET while
		// the signing string keeps the original text.
		switch (ociRequest.getMethod()) {
		    case "delete":
				request = RequestBuilder.delete("https://" + ociRequest.getHost() + ociRequest.getTarget());
		    	break;
		    case "put":
				request = RequestBuilder.put("https://" + ociRequest.getHost() + ociRequest.getTarget());
		    	break;
		    case "post":
				request = RequestBuilder.post("https://" + ociRequest.getHost() + ociRequest.getTarget());
		    	break;
		    case "head":
				request = RequestBuilder.head("https://" + ociRequest.getHost() + ociRequest.getTarget());
		    	break;
		    default:
				request = RequestBuilder.get("https://" + ociRequest.getHost() + ociRequest.getTarget());
		    	break;
		}
		
		if (ociRequest.hasBody()) {
			// A body is attached only for put and post, and a string body takes precedence over a
			// body file.
			if (ociRequest.getMethod().equals("put") || ociRequest.getMethod().equals("post")) {
				String content_type = ociRequest.getContentType();
			    String content_length = null;
			    String content_sha256 = null;
				if (ociRequest.getBody() != null) {
				    content_sha256 = OCISignature.sha256Digest(ociRequest.getBody());
				    content_length =ociRequest.getBody().length() +"";				    
					request.setEntity(new StringEntity(ociRequest.getBody(), ContentType.create(content_type)));
				} else if (ociRequest.getBodyFile() != null) {
				    content_sha256 = OCISignature.sha256Digest(ociRequest.getBodyFile());
				    content_length =ociRequest.getBodyFile().length() +"";	    
					request.setEntity(new FileEntity (ociRequest.getBodyFile()));
				}
				// The signed length comes from the entity, because a string's character count can
				// differ from the number of bytes the entity sends.
				content_length = request.getEntity().getContentLength() + ""; // sign the length the entity reports
				request.addHeader("x-content-sha256", content_sha256);
				request.addHeader("content-type", content_type);
				
				singingString = singingString + "\nx-content-sha256: " + content_sha256 + "\ncontent-type: "+content_type + "\ncontent-length: " + content_length;
				signingHeaders = signingHeaders + " x-content-sha256 content-type content-length";
			}
		}
		InputStream is = ociRequest.getInputStream();
		if (is != null) {			
			String content_type = ociRequest.getContentType();
			// an empty DynamicInputStreamWrapper is treated as unknown length
			int len = (is instanceof DynamicInputStreamWrapper && 0==is.available())?-1:is.available();
	        String content_length = len +"";
	        
			InputStreamEntity entity = new InputStreamEntity(is, len);
			request.setEntity(entity);	
			request.addHeader("content-type", content_type);
			singingString = singingString
							+ "\ncontent-type: "+content_type;
			signingHeaders = signingHeaders + " content-type";
			if (len != -1) {
				// content-length is only signed when the length is known
				singingString = singingString
					+ "\ncontent-length: " + content_length;
				signingHeaders = signingHeaders + " content-length";
			}
		}
	    // Signing happens after every line has been appended, since anything added to
	    // singingString later would not be covered.
	    authHeader = new OCISignature.Builder().authUserId(this._authUserId).tenancyId(this._tenancyId).keyFingerprint(this._keyFingerprint).keyString(this._privateKeyString).keyFile(this._privateKeyFile).build().ociAuthHeader(singingString, signingHeaders);  
		request.addHeader("Authorization", authHeader);
        request.addHeader("date",now);
        // Caller headers are added after signing, so they are sent but not signed. addHeader
        // appends them, so a name already set, such as date, appears twice.
        List<Pair<String,String>> headers = ociRequest.getHeaders();
        if (headers != null) {
        	for (Pair<String,String> header:headers) {
                request.addHeader(header.first(),header.second());     		
        	}
        }
		
		return request;
	}
	
}
