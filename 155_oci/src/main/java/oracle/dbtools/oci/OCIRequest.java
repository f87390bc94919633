package oracle.dbtools.oci;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.util.Pair;

public class OCIRequest {
	
	// Request attributes
	private String _method;
	private String _host;
	private String _target;
	private String _body;
	private String _contentType;
	private File   _bodyFile;
	private InputStream _inputStream;
	private List<Pair<String, String>> _headers;
	
	public static class Builder {
		
		private String _method;
		private String _target;
		private String _body;
		private String _host;
		/**
		 * Falls back to the octet-stream type unless set; the public constructor has no such
		 * default and keeps whatever it is given, null included.
		 */
		private String _contentType = "application/octet-stream";
		private File _bodyFile;
		private InputStream _inputStream;
		private List<Pair<String, String>> _headers;
		
		public Builder() {
		}
		
		public Builder method(String method) {
			_method = method;
			return this;
		}
		
		public Builder host(String host) {
			_host = host;
			return this;
		}
		
		public Builder target(String target) {
			_target = target;
			return this;
		}
		
		public Builder body(String body) {
			_body = body;
			return this;
		}
		
		public Builder contentType(String contentType) {
			_contentType = contentType;
			return this;
		}
		
		public Builder bodyFile(File bodyFile) {
			_bodyFile = bodyFile;
			return this;
		}

		public Builder inputStream(InputStream inputStream) {
			_inputStream = inputStream;
			return this;
		}
		
		public Builder header(String name, String value) {
			if(null == _headers) {
				_headers = new ArrayList<Pair<String, String>>();
			}
			_headers.add(new Pair<String, String>(name, value));
			return this;
		}
		
		public OCIRequest build() {
			// The header list is handed over, not copied, so header calls on this builder after
			// build also change the built request.
			return new OCIRequest(_method, _host, _target, _body, _contentType, _bodyFile, _inputStream, _headers);
		}
	}
	
	public OCIRequest(String method, String host, String target, String body, String contentType, File bodyFile, InputStream inputStream, List<Pair<String, String>> headers) {
		_method = method;
		_host = host;
		_target = target;
		_body = body;
		_contentType = contentType;
		_bodyFile = bodyFile;
		_inputStream = inputStream;
		_headers = headers;
	}
	
	/**
	 * Get the HTTP method
	 * @return
	 */
	public String getMethod() {
		return _method;
	}
	
	/**
	 * Get the host component of the URI
	 * @return
	 */
	public String getHost() {
		return _host;
	}
	
	/**
	 * Get the target URI
	 * @return
	 */
	public String getTarget() {
		return _target;
	}
	
	/**
	 * Get the request body
	 * @return
	 */
	public String getBody() {
		return _body;
	}
	
	/**
	 * Get the request content type
	 * @return
	 */
	public String getContentType() {
		return _contentType;
	}
	
	/**
	 * Get the file containing the request body
	 * @return
	 */
	public File getBodyFile() {
		return _bodyFile;
	}

	/**
	 * Get the inputstream
	 * @return
	 */
	public InputStream getInputStream() {
		return _inputStream;
	}
	
	/**
	 * Add a header to the request
	 * @param name
	 * @param value
	 */
	public void addHeader(String name, String value) {
		// The header list is created lazily, so it stays null for requests built without headers.
		if(null == _headers) {
			_headers = new ArrayList<Pair<String, String>>();
		}
		_headers.add(new Pair<String, String>(name, value));
	}
	
	/**
	 * Returns null when no header was ever added; names may repeat and keep their insertion order.
	 */
	public List<Pair<String, String>> getHeaders() {
		return _headers;
	}
	
	/**
	 * Whether the request has body data or not
	 * @return
	 */
	public boolean hasBody() {
		// Only the string body and the body file count here; a request carrying just an input
		// stream reports no body.
		return _body != null || _bodyFile != null;
	}
	
	/**
	 * Get the final path component in the target URI
	 * @return
	 */
	public String getFinalPath() {
		// Takes the text after the last slash before the first question mark, if there is one;
		// "/b/o/data.csv?x=1" gives "data.csv", and a target ending in a slash gives an empty
		// string.
		if (_target == null) return null;
		String path = _target.indexOf("?") == -1 ? _target : _target.substring(0, _target.indexOf("?"));
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
