package oracle.dbtools.http;

import java.net.MalformedURLException;
import java.net.URL;

/*
 * Class used to manipulate Oracle Cloud Storage URLs.
 * Since there are several URL formats in use we abstract out the details and
 * make URL management more straightforward.
 */
public class CloudStorageUrl {

	private static final String CS_PREFIX = "https://";
	private static final String SWIFT = "swift";
	private static final String OCI = "objectstorage";
	private static final String VTAG = "v1";
	private static final String VSTAG = "/v1/";
	private static final String NSTAG = "/n/";
	private static final String BSTAG = "/b/";
	private static final String OSTAG = "/o/";
	private static final String SLASH = "/";
	private static final String NL = "\n";
	URL _baseUrl;
	String _qualifier;
	ParsedUrl _baseParsedUrl;
	ParsedUrl _qualifiedParsedUrl;
	ParsedUrl _finalParsedUrl;

	/**
	 * CloudStorageUrl constructor.
	 * 
	 * @param baseUrl
	 *            a String representing the URL used to initialize the
	 *            CloudStorageUrl object.
	 * 
	 * @throws MalformedURLException
	 */
	public CloudStorageUrl(String baseUrl) throws MalformedURLException {
		this(new URL(baseUrl));
	}

	/**
	 * CloudStorageUrl constructor.
	 * 
	 * @param baseUrl
	 *            a URL object used to initialize the CloudStorageUrl object.
	 * 
	 * @throws MalformedURLException
	 */
	public CloudStorageUrl(URL baseUrl) throws MalformedURLException {
		_baseUrl = baseUrl;
		_baseParsedUrl = new BaseParsedUrl(baseUrl);
		_finalParsedUrl = _baseParsedUrl;
	}

	/**
	 * This method of CloudStorageUrl let's you qualify a previously
	 * instantated CloudStorageUrl object.
	 * 
	 * @param qualifier
	 *            a String representing the qualifier.
	 * @throws MalformedURLException
	 */
	public void qualifiedUrl(String qualifier) throws MalformedURLException {
		_qualifier = qualifier;
		_qualifiedParsedUrl = new QualifiedParsedUrl(_baseParsedUrl, qualifier);
		_finalParsedUrl = _qualifiedParsedUrl;
	}

	/**
	 * Method to remove the qualifier.
	 */
	public void dropQualifiedUrl() {
		_qualifier = null;
		_finalParsedUrl = _baseParsedUrl;
	}

	/**
	 * This method generates a valid URL. The URL returned will correspond to
	 * the qualifier or the baseUrl if no qualifier was used. In addition, the
	 * returned URL will have the correct format based on what parts of it are
	 * specified. If all parts are specfied it will be in the form
	 * https://<HOST>/v1/<NAMESPACE>/<BUCKET>/<OBJECT>.
	 * 
	 * @return a URL object corresponding to the CloudStorageUrl Object.
	 * @throws MalformedURLException
	 */
	public URL getFinalUrl() throws MalformedURLException {
		String url = CS_PREFIX + _finalParsedUrl.getHost();

		if (!_finalParsedUrl.getNameSpace().isEmpty()) {
			// Each deeper part is emitted only when the one above it is present, so a bucket
			// without a namespace is dropped.
			url += isSwiftUrl() ? VSTAG + _finalParsedUrl.getNameSpace() : NSTAG + _finalParsedUrl.getNameSpace();
			if (!_finalParsedUrl.getBucket().isEmpty()) {
				url += isSwiftUrl() ? SLASH + _finalParsedUrl.getBucket() : BSTAG + _finalParsedUrl.getBucket();
				if (!_finalParsedUrl.getObject().isEmpty()) {
					url += isSwiftUrl() ? SLASH + _finalParsedUrl.getObject() : OSTAG + _finalParsedUrl.getObject();
				} else {
					// For OCI, a trailing tag recorded while parsing (for example "/n/ns/b/bk/o/")
					// is kept. Swift URLs never get a trailing tag.
					url += isSwiftUrl() ? "" : _finalParsedUrl.hasOSTAG() ? OSTAG : "";
				}
			} else {
				url += isSwiftUrl() ? "" : _finalParsedUrl.hasBSTAG() ? BSTAG : "";
			}
		} else {
			url += isSwiftUrl() ? "" : _finalParsedUrl.hasNSTAG() ? NSTAG : "";
		}
		return new URL(url);
	}

	/**
	 * This method generates a valid URL as would be seen in OCI. The URL
	 * returned will correspond to the qualifier or the baseUrl if no qualifier
	 * was used. In addition, the returned URL will have the correct format
	 * based on what parts of it are specified. If all parts are specfied it
	 * will be in the form https://<HOST>/n/<NAMESPACE>/b/<BUCKET>/o/<OBJECT>.
	 * 
	 * @return a URL object corresponding to the URL as seen in OCI from the
	 *         CloudStorageUrl Object.
	 * @throws MalformedURLException
	 */
	public URL getFinalUrlAsOCI() throws MalformedURLException {
		String url = CS_PREFIX + _finalParsedUrl.getHost();
		// Non-swift URLs are already in OCI form, so getFinalUrl builds them.
		if( isSwiftUrl() == false ){
			return getFinalUrl();
		}
		// This removes every "swift" substring in the host, not just the prefix. For example,
		// "swiftobjectstorage.r.x" becomes "objectstorage.r.x".
		url = url.replace(SWIFT, "");
		if (!_finalParsedUrl.getNameSpace().isEmpty()) {
			url += NSTAG + _finalParsedUrl.getNameSpace();
			if (!_finalParsedUrl.getBucket().isEmpty()) {
				url += BSTAG + _finalParsedUrl.getBucket();
				if (!_finalParsedUrl.getObject().isEmpty()) {
					url += OSTAG + _finalParsedUrl.getObject();
				}
		    }
		}
		return new URL(url);
	}
	
	/**
	 * This method returns true if the final URL corresponds to a classical object store URL.
	 */
	public boolean isSwiftUrl() {
		return _finalParsedUrl.getHost().startsWith(SWIFT) ? true : false;
	}

	/**
	 * This method generates a valid namespace URL. The URL returned will
	 * correspond to the qualifier or the baseUrl if no qualifier was used. In
	 * addition, the returned URL will have the correct format based on what's
	 * specified. If a namespace is specfied it will be in the form
	 * https://<HOST>/v1/<NAMESPACE>. If no namespace is specified it will be in
	 * the form https://<HOST>.
	 *
	 * @return a URL object corresponding to the namespace URL for a
	 *         CloudStorageUrl Object.
	 * @throws MalformedURLException
	 */
	public URL getNamespaceUrl() throws MalformedURLException {
		String url = CS_PREFIX + _finalParsedUrl.getHost();

		if (!_finalParsedUrl.getNameSpace().isEmpty()) {
			url += isSwiftUrl() ? VSTAG + _finalParsedUrl.getNameSpace() : NSTAG + _finalParsedUrl.getNameSpace();
		}
		(new CloudStorageUrl(url)).validateUrlAsNamespace();
		return new URL(url);
	}
	
	/**
	   * This method generates a valid namespace URL as it is for OCI (as opposed to OBJECT STORE).
	   * If the current url is an object store url, this method strips swift and upgrades the url to 
	   * add /n/nameSpace/b/.
	   *
	   * @return a URL object corresponding to the namespace URL for a
	   *         CloudStorageUrl Object.
	   * @throws MalformedURLException
	   */
	  public URL getNamespaceUrlAsOCI() throws MalformedURLException {
	    String url = CS_PREFIX + getHostAsOCI();
	    if( isSwiftUrl() == false ){
	        return getNamespaceUrl();
	    }
	    if (!_finalParsedUrl.getNameSpace().isEmpty()) {
	      // The trailing "/b/" is appended before validation. The OCI parser records it only as a
	      // flag, so the namespace still validates.
	      url += NSTAG + _finalParsedUrl.getNameSpace() + "/b/";
	    }
	    (new CloudStorageUrl(url)).validateUrlAsNamespace();
	    return new URL(url);
	  }

	/**
	 * This method returns the CS host for OCI. It replaces the host name swiftobjectstorage by 
	 * objectstorage if the host is an object store host.
	 * Note that for non classical storage host, nothing is changed.
	 * @return String representing the Cloud Storage host as viewed by OCI
	 * @throws MalformedURLException
	 */
	public String getHostAsOCI() throws MalformedURLException {
		validateHost();
		return isSwiftUrl() ? _finalParsedUrl.getHost().replace(SWIFT, "") : _finalParsedUrl.getHost();
	}
	
	public String getHostAsID() throws MalformedURLException {
	    validateHost();
	    // For swift hosts, "swiftobjectstorage" is replaced as a whole. Otherwise every
	    // "objectstorage" becomes "identity".
	    return isSwiftUrl() ? _finalParsedUrl.getHost().replace(SWIFT+OCI, "identity") : _finalParsedUrl.getHost().replace(OCI, "identity");
	  }

	/**
	 * This method returns the namespace associated with this CS URL. It will be
	 * an empty string if no namespace was part of the URL parsed. It should be
	 * used to determine what was actually parsed as opposed to what can be
	 * derived from the URL. The getFinalUrl method should be used for the actual
	 * URL.
	 * 
	 * @return String representing the Cloud Storage namespace
	 */
	public String getNameSpace() {
		return _finalParsedUrl.getNameSpace();
	}

	/**
	 * This method returns the bucket associated with this CS URL. It will be an
	 * empty string if no bucket was part of the URL parsed. It should be used
	 * to determine what was actually parsed as opposed to what can be derived
	 * from the URL. The getFinalUrl method should be used for the actual URL.
	 * 
	 * @return String representing the Cloud Storage bucket
	 */
	public String getBucket() {
		return _finalParsedUrl.getBucket();
	}

	/**
	 * This method returns the object associated with this CS URL. It will be an
	 * empty string if no object was part of the URL parsed. It should be used
	 * to determine what was actually parsed as opposed to what can be derived
	 * from the URL. The getFinalUrl method should be used for the actual URL.
	 * 
	 * @return String representing the Cloud Storage object
	 */
	public String getObject() {
		return _finalParsedUrl.getObject();
	}

	/**
	 * This method is used to validate that the URL corresponds to a valid
	 * object URL. That is, all of the information including the object is
	 * provided.
	 * 
	 * @throws MalformedURLException
	 */
	public void validateUrlAsObject() throws MalformedURLException {
		// The checks run from the deepest part up, so the first part that is missing decides the
		// message.
		validateObject();
		validateBucket();
		validateNameSpace();
		validateHost();
	}

	/**
	 * This method is used to validate that the URL corresponds to a valid
	 * bucket URL. That is, all of the information except for the object is
	 * provided.
	 * 
	 * @throws MalformedURLException
	 */
	public void validateUrlAsBucket() throws MalformedURLException {
		validateNoObject();
		validateBucket();
		validateNameSpace();
		validateHost();
	}

	/**
	 * This method is used to validate that the URL corresponds to a valid
	 * namespace URL. That is, the host and namespace are provided but no
	 * bucket or object.
	 * 
	 * @throws MalformedURLException
	 */
	public void validateUrlAsNameSpace() throws MalformedURLException {
		validateNoObject();
		validateNoBucket();
		validateNameSpace();
		validateHost();
	}

	/**
	 * This method is used to validate that the URL corresponds to a valid
	 * host URL. That is, only the host is provided.
	 * 
	 * @throws MalformedURLException
	 */
	public void validateUrlAsHost() throws MalformedURLException {
		validateNoObject();
		validateNoBucket();
		validateNoNameSpace();
		validateHost();
	}

	/**
	 * This method validates that the object is present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateObject() throws MalformedURLException {
		if (_finalParsedUrl.getObject().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_INCOMPLETE));
	}

	/**
	 * This method validates that the bucket is present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateBucket() throws MalformedURLException {
		if (_finalParsedUrl.getBucket().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_INCOMPLETE));
	}

	/**
	 * This method validates that the namespace is present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateNameSpace() throws MalformedURLException {
		if (_finalParsedUrl.getNameSpace().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_INCOMPLETE));
	}

	/**
	 * This method validates that the host is present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateHost() throws MalformedURLException {
		if (_finalParsedUrl.getHost().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_HOST_MISSING));
	}

	/**
	 * This method validates that the object is not present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateNoObject() throws MalformedURLException {
		if (!_finalParsedUrl.getObject().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_OBJECT_ERROR));
	}

	/**
	 * This method validates that the bucket is not present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateNoBucket() throws MalformedURLException {
		if (!_finalParsedUrl.getBucket().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_BUCKET_ERROR));
	}

	/**
	 * This method validates that the namespace is not present in the URL.
	 * 
	 * @throws MalformedURLException
	 */
	private void validateNoNameSpace() throws MalformedURLException {
		if (!_finalParsedUrl.getNameSpace().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_NAMESPACE_ERROR));
	}

	/**
	 * This method is used to validate that the URL corresponds to a valid
	 * namespace URL. The base URL passed in must only have a namespace.
	 * 
	 * @throws MalformedURLException
	 */
	public void validateUrlAsNamespace() throws MalformedURLException {

		// This checks the base URL, not the final one, so any qualifier is ignored here.
		if (_baseParsedUrl.getHost().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_HOST_MISSING));
		if (_baseParsedUrl.getNameSpace().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_NAMESPACE_MISSING));
		if (!_baseParsedUrl.getBucket().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_BUCKET_ON_NS));
		if (!_baseParsedUrl.getObject().isEmpty())
			throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_OBJECT_ON_NS));
	}

	/**
	 * This class is used internaly to parse Cloud Storage URLs and extract the
	 * namespace, bucket and object elements.
	 * 
	 */
	private final static class BaseParsedUrl implements ParsedUrl {
		String _host = "";
		String _namespace = "";
		String _bucket = "";
		String _object = "";
		boolean _hasNSTAG;
		boolean _hasBSTAG;
		boolean _hasOSTAG;
		private final URL _url;

		BaseParsedUrl(URL url) throws MalformedURLException {
			String path;
			_url = url;
			_host = _url.getHost();
			if (_host == null || _host.isEmpty()) {
				throw new MalformedURLException("Missing host");
			}
			path = _url.getPath();
			// Hosts starting with "swift" use the /v1/<namespace>/<bucket>/<object> path form.
			// Splitting "/v1/ns/b/o" gives ["", "v1", "ns", "b", "o"], so the namespace is at
			// index 2, the bucket at 3 and the object at 4.
			if (_host.startsWith(SWIFT)) {
				String[] parts = path.split("/");
				// A path of "" or "/" splits to fewer than two parts and is accepted as host only.
				// Any longer path must begin with "/v1".
				if (parts.length > 1 && !(parts[0].isEmpty() && parts[1].equals(VTAG))) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_V1));
				}
				if (parts.length > 4)
					_object = parts[4];
				if (parts.length > 3)
					_bucket = parts[3];
				if (parts.length > 2)
					_namespace = parts[2];
				// Six or more parts means an object name containing a slash or a trailing segment,
				// and this is rejected. The message lists the parts that were already parsed.
				if (parts.length > 5)
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_UNEXPECTED) + " "
							+ _namespace + SLASH + _bucket + SLASH + _object + SLASH);
			} else if (_host.startsWith(OCI)) {
				if (!path.isEmpty()) {
					if (!path.startsWith(NSTAG)) {
						throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_N));
					}
					path = path.substring(NSTAG.length());
					if (path.length() > 0) {
						// After "/n/" is stripped, "ns/b/bk/o/obj" splits at "/b/": idx is 2,
						// giving namespace "ns", and the cut at idx+3 leaves "bk/o/obj". NSTAG and
						// BSTAG are both three characters, so NSTAG.length() works as the tag
						// length here.
						int tag = NSTAG.length();
						int idx = path.indexOf(BSTAG);
						if (idx == -1) {
							// Without "/b/", the rest of the path is the namespace, and tag is 0
							// so that the next substring is empty.
							idx = path.length();
							tag = 0;
						}else{
							// The has*TAG flags record a trailing tag with nothing after it, such
							// as "/n/ns/b/". getFinalUrl uses them to keep that trailing tag.
							_hasBSTAG = true;
						}
						_hasNSTAG = true;
						_namespace = path.substring(0, idx);
						path = path.substring(idx + tag);

						if (path.length() > 0) {
							idx = path.indexOf(OSTAG);
							if (idx == -1) {
								idx = path.length();
								tag = 0;
							}else{
								_hasOSTAG = true;
							}
							_bucket = path.substring(0, idx);
							path = path.substring(idx + tag);
							if (path.length() > 0) {
								// Everything after "/o/" is the object, slashes included, so
								// object names with slashes parse on this host form.
								_object = path.substring(0);
							}
						}
					}
				}
			}else {
				throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_UNSUPPORTED));
			}
		}

		public String getHost() {
			return _host;
		}

		public String getNameSpace() {
			return _namespace;
		}

		public String getBucket() {
			return _bucket;
		}

		public String getObject() {
			return _object;
		}

		public URL getURL() {
			return _url;
		}

		public boolean hasNSTAG(){
			return _hasNSTAG;
		}

		public boolean hasBSTAG(){
			return _hasBSTAG;
		}

		public boolean hasOSTAG(){
			return _hasOSTAG;
		}
	}

	/**
	 * This class is used internally to parse a qualifier and extract the
	 * namespace, bucket and object elements. It takes a base parsed URL as well
	 * as a qualifier to produce the final URL.
	 */
	private final static class QualifiedParsedUrl implements ParsedUrl {
		String _host = "";
		String _namespace = "";
		String _bucket = "";
		String _object = "";
		URL _url;
		boolean _hasNSTAG;
		boolean _hasBSTAG;
		boolean _hasOSTAG;
		ParsedUrl _baseParsedUrl;

		QualifiedParsedUrl(ParsedUrl baseParsedUrl, String qualifier) throws MalformedURLException {
			_baseParsedUrl = baseParsedUrl;
			String path = qualifier;
			if (path == null || path.isEmpty()) {
				validateFinal();
				return;
			}
			String[] parts = qualifier.split("/");
			// Swift qualifiers are matched by position. An optional leading "" or "v1" is skipped,
			// and the remaining segments are assigned to namespace, bucket or object by comparing
			// them with what the base URL already holds.
			if (_baseParsedUrl.getHost().startsWith(SWIFT)) {
				int i = 0;
				if (parts.length > 0) {
					if (parts[0].equals(VTAG) || parts[0].isEmpty()) {
						i++;
						if (parts.length > 1 && parts[1].equals(VTAG))
							i++;
					}
					// When three or more segments remain, the first one must be the namespace.
					if (parts.length > i + 2) {
						_namespace = parts[i];
						i++;
					}
					if (parts.length > i + 1) {
						// A segment counts as the namespace if nothing has claimed the namespace
						// yet, or if it repeats the base namespace. Otherwise it is taken as the
						// bucket. For example, base ".../v1/ns" with qualifier "bk/obj" gives
						// bucket "bk" and object "obj".
						if ((_baseParsedUrl.getNameSpace().isEmpty() && _namespace.isEmpty())
								|| _baseParsedUrl.getNameSpace().equals(parts[i])) {
							_namespace = parts[i];
						} else {
							_bucket = parts[i];
						}
						i++;
					}
					if (parts.length > i) {
						if ((_baseParsedUrl.getNameSpace().isEmpty() && _namespace.isEmpty())
								|| _baseParsedUrl.getNameSpace().equals(parts[i])) {
							_namespace = parts[i];
						} else if ((_baseParsedUrl.getBucket().isEmpty() && _bucket.isEmpty())
								|| _baseParsedUrl.getBucket().equals(parts[i])) {
							// A segment that matches the base bucket after a different bucket was
							// already taken means the parts conflict.
							if (!_bucket.isEmpty())
								throw new MalformedURLException(
										HttpResources.getString(HttpResources.CS_URL_NAMESPACE_CONFLICT));
							_bucket = parts[i];
						} else {
							_object = parts[i];
						}
						i++;
					}
				}
			} else {
				// OCI qualifiers must begin with "/n/", "/b/" or "/o/", so a relative form such as
				// "/b/bk/o/obj" can complete a base that has only a namespace.
				int tag = NSTAG.length();
				int idx = -1;
				if(!path.startsWith(NSTAG) && !path.startsWith(BSTAG) && !path.startsWith(OSTAG)) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_INVALID_QUALIFIER));
				}
				if (path.startsWith(NSTAG)){
					_hasNSTAG = true;
					path = path.substring(NSTAG.length());
				}
				if (path.length() > 0) {
					idx = path.indexOf(BSTAG);
					if (idx == -1) {
						idx = path.length();
						tag = 0;
					}else{
					  tag = BSTAG.length();
					  _hasBSTAG = true;
					}
					if (_hasNSTAG) {
						_namespace = path.substring(0, idx);
						path = path.substring(idx);
						idx = 0;
					}
					if (_hasBSTAG) {
						// Text before "/b/" is taken as the namespace only when no namespace was
						// already set and idx is not 0.
						if (_namespace.isEmpty() && idx != 0){
							_namespace = path.substring(0, idx);
						}
						path = path.substring(idx + tag);
					}
				}
				if (path.length() > 0) {
					idx = path.indexOf(OSTAG);
					if (idx == -1) {
						idx = path.length();
						tag = 0;
					}else{
						tag = OSTAG.length();
						_hasOSTAG = true;
					}
					if (_hasBSTAG) {
						_bucket = path.substring(0, idx);
						// When no "/o/" follows, the bucket's text is left in path, so it is
						// assigned again as the object below.
						if (!_hasOSTAG)
							path = path.substring(idx);
					}
					if (_hasOSTAG) {
						if (_bucket.isEmpty() && idx != 0) {
							_bucket = path.substring(0, idx);
						}
						path = path.substring(idx + tag);
					}

					if (path.length() > 0) {
						// With no tags at all, a bare segment fills the first part the base is
						// missing: namespace, then bucket, then object.
						if (!_hasNSTAG && !_hasBSTAG && !_hasOSTAG) {
							if (_baseParsedUrl.getNameSpace().isEmpty() && _namespace.isEmpty())
								_namespace = path;
							else if (_baseParsedUrl.getBucket().isEmpty() && _bucket.isEmpty())
								_bucket = path;
							else {
								_object = path;
							}
						} else {
							_object = path;
						}
					}
				}
			}
			validateFinal();
		}

		private void validateFinal() throws MalformedURLException {
			// _host is never set during parsing, so only the host-missing check and the copy from
			// the base take effect. The qualifier never changes the host.
			if (!_baseParsedUrl.getHost().isEmpty() && !_host.isEmpty()) {
				if (!_baseParsedUrl.getHost().equals(_host)) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_HOST_CONFLICT));
				}
			}
			// A part given in both the base and the qualifier must match exactly. After that, any
			// part the qualifier left empty is inherited from the base.
			if (!_baseParsedUrl.getNameSpace().isEmpty() && !_namespace.isEmpty()) {
				if (!_baseParsedUrl.getNameSpace().equals(_namespace)) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_NAMESPACE_CONFLICT));
				}
			}
			if (!_baseParsedUrl.getBucket().isEmpty() && !_bucket.isEmpty()) {
				if (!_baseParsedUrl.getBucket().equals(_bucket)) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_BUCKET_CONFLICT));
				}
			}
			if (!_baseParsedUrl.getObject().isEmpty() && !_object.isEmpty()) {
				if (!_baseParsedUrl.getObject().equals(_object)) {
					throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_OBJECT_CONFLICT));
				}
			}
			if (_host.isEmpty() && _baseParsedUrl.getHost().isEmpty()) {
				throw new MalformedURLException(HttpResources.getString(HttpResources.CS_URL_HOST_MISSING));
			}
			_host = _baseParsedUrl.getHost();
			if (_namespace.isEmpty() && !_baseParsedUrl.getNameSpace().isEmpty())
				_namespace = _baseParsedUrl.getNameSpace();
			if (_bucket.isEmpty() && !_baseParsedUrl.getBucket().isEmpty())
				_bucket = _baseParsedUrl.getBucket();
			if (_object.isEmpty() && !_baseParsedUrl.getObject().isEmpty())
				_object = _baseParsedUrl.getObject();
		}

		public String getHost() {
			return _host;
		}

		public String getNameSpace() {
			return _namespace;
		}

		public String getBucket() {
			return _bucket;
		}

		public String getObject() {
			return _object;
		}

		public URL getURL() {
			return _url;
		}

		public boolean hasNSTAG(){
      return _hasNSTAG;
    }

    public boolean hasBSTAG(){
      return _hasBSTAG;
    }

    public boolean hasOSTAG(){
      return _hasOSTAG;
    }
	}

	public interface ParsedUrl {
		String getHost();

		String getNameSpace();

		String getBucket();

		String getObject();

		URL getURL();

    public boolean hasNSTAG();
    
    public boolean hasBSTAG();
    
    public boolean hasOSTAG();
	}
}
