/*
 * Describes one OCI call: the method, the host, the path with its query, and an optional body
 * given as a string or a file. OCIRESTClient.go reads it to build both the URL and the signing
 * string. Values are set once through the constructor or Builder and have no setters.
 */
package oracle.dbtools.oci;

import java.io.File;

public class OCIRequest {

	private String _method;
	private String _host;
	private String _target;
	private String _body;
	private String _contentType;
	private File _bodyFile;
	
	public static class Builder {
	    private String _method;
	    private String _target;
	    private String _body;
	    private String _host;
	    /**
	     * This default serves as both the signed content-type and the string entity type when the
	     * caller sets none. It is only used for put or post requests with a body.
	     */
	    private String _contentType = "application/octet-stream";
	    private File _bodyFile;
	    
	    public Builder method(String method) {
	        this._method = method;
	        return this;
	    }
	    
	    public Builder host(String host) {
	        this._host = host;
	        return this;
	    }
	    public Builder target(String target) {
	        this._target = target;
	        return this;
	    }
	    public Builder body(String body) {
	        this._body = body;
	        return this;
	    }
	    public Builder contentType(String contentType) {
	        this._contentType = contentType;
	        return this;
	    }
	    public Builder bodyFile(File bodyFile) {
	        this._bodyFile = bodyFile;
	        return this;
	    }
	    /**
	     * build does no validation, so any field may be null.
	     */
	    public OCIRequest build() {
	        return new OCIRequest(this._method, this._host, this._target, this._body,this._contentType, this._bodyFile);
	    }
	}
	
	public OCIRequest(String method, String host, String target, String body, String contentType, File bodyFile) {
		this._method = method;
		this._host = host;
		this._target = target;
		this._body = body;
		this._contentType = contentType;
		this._bodyFile = bodyFile;
	}
	
	public String getMethod() {
		return _method;
	}
	public String getHost() {
		return _host;
	}
	public String getTarget() {
		return _target;
	}
	public String getBody() {
		return _body;
	}
	public String getContentType() {
		return _contentType;
	}
	public File getBodyFile() {
		return _bodyFile;
	}
	
	/**
	 * True when either body form is set; go then signs and sends a body only for put or post.
	 */
	public boolean hasBody() {
		return _body != null || _bodyFile != null;
	}
	
	public String getFinalPath() {
		// This is the last path segment with any query removed, for example "/a/b/obj?x=1" gives
		// "obj". It cuts at the first "?", so a "/" inside the query is not taken as a segment.
		if (_target == null) return null;
		String path = _target.indexOf("?") == -1 ? _target : _target.substring(0, _target.indexOf("?"));
		// When there is no "/", lastIndexOf gives -1 and the whole path is returned, so "obj?x=1"
		// gives "obj".
		return path.substring(path.lastIndexOf("/") + 1);
	}

}
