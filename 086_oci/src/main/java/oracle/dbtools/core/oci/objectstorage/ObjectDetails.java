package oracle.dbtools.core.oci.objectstorage;

/**
 * Abstract class that contains common details for object operations in object
 * storage.
 */
public abstract class ObjectDetails {
	/**
	 * Holds the metadata fields shared by the request options and results; all of them are fixed
	 * once built.
	 */
	private final String bucketName;
	private final String cacheControl;
	private final ChecksumAlgorithm checksumAlgorithm;
	private final String checksumContent;
	private final String contentDisposition;
	private final String contentEncoding;
	private final String contentLanguage;
	private final String contentMD5;
	private final String contentType;
	private final String eTag;
	private final String namespace;
	private final String opcClientRequestId;
	private final StorageTier storageTier;
	/**
	 * Platform line separator, offered to subclasses for multi-line text.
	 */
	protected static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Indicator that checksum algorithm used for verifying data integrity.
	 */
	public enum ChecksumAlgorithm {
		/**
		 * Names must match the SDK ChecksumAlgorithm values as text, since getChecksumAlgorithm
		 * hands on toString.
		 */
		CRC32C, SHA256, SHA384
	};

	/**
	 * Type of storage where object is allocated.
	 */
	public enum StorageTier {
		/**
		 * Names must match the SDK StorageTier values; ObjectGetResult maps a response tier with
		 * valueOf, which throws on an unknown name.
		 */
		Standard, InfrequentAccess, Archive
	};

	/**
	 * Construct an instance.
	 * 
	 * @param builder
	 *            object details builder
	 */
	protected ObjectDetails(Builder<?, ?> builder) {
		bucketName = builder.bucketName;
		cacheControl = builder.cacheControl;
		checksumAlgorithm = builder.checksumAlgorithm;
		checksumContent = builder.checksumContent;
		contentDisposition = builder.contentDisposition;
		contentEncoding = builder.contentEncoding;
		contentLanguage = builder.contentLanguage;
		contentMD5 = builder.contentMD5;
		contentType = builder.contentType;
		eTag = builder.eTag;
		namespace = builder.namespace;
		opcClientRequestId = builder.opcClientRequestId;
		storageTier = builder.storageTier;
	}

	/**
	 * Return bucket name.
	 *
	 * @return bucket name
	 */
	protected String getBucketName() {
		return bucketName;
	}

	/**
	 * Return cache-control header of object.
	 *
	 * @return cache-control header of object
	 */
	protected String getCacheControl() {
		return cacheControl;
	}

	/**
	 * Return checksum algorithm to validate data against data corruption.
	 *
	 * @return checksum algorithm to validate data against data corruption
	 */
	protected String getChecksumAlgorithm() {
		// Gives the enum name or null, so callers can pass it straight to the SDK factories.
		if (checksumAlgorithm != null)
			return checksumAlgorithm.toString();
		return null;
	}

	/**
	 * Return checksum content of data in object.
	 *
	 * @return checksum content of data in object
	 */
	protected String getChecksumContent() {
		return checksumContent;
	}

	/**
	 * Return content disposition header contained in object.
	 *
	 * @return content disposition header contained in object
	 */
	protected String getContentDisposition() {
		return contentDisposition;
	}

	/**
	 * Return content encoding contained in object.
	 *
	 * @return content encoding contained in object
	 */
	protected String getContentEncoding() {
		return contentEncoding;
	}

	/**
	 * Return content language contained in object.
	 *
	 * @return content language contained in object
	 */
	protected String getContentLanguage() {
		return contentLanguage;
	}

	/**
	 * Return content MD5 hash of object.
	 *
	 * @return content MD5 hash of object
	 */
	protected String getContentMD5() {
		return contentMD5;
	}

	/**
	 * Return content type contained in object.
	 *
	 * @return content type contained in object
	 */
	protected String getContentType() {
		return contentType;
	}

	/**
	 * Return entity tag of object.
	 *
	 * @return entity tag of object
	 */
	protected String getETag() {
		return eTag;
	}

	/**
	 * Return namespace name.
	 *
	 * @return namespace name
	 */
	protected String getNamespace() {
		return namespace;
	}

	/**
	 * Return client request id.
	 *
	 * @return client request id
	 */
	protected String getOpcClientRequestId() {
		return opcClientRequestId;
	}

	/**
	 * Return storage tier
	 *
	 * @return storage tier
	 */
	protected String getStorageTier() {
		if (storageTier != null)
			return storageTier.toString();
		return null;
	}

	/**
	 * Builder for object details.
	 *
	 */
	@SuppressWarnings("rawtypes")
	public static abstract class Builder<T extends Builder, C> {
		/**
		 * Namespace and bucket are fixed at construction; eTag stays protected so subclasses can
		 * set it.
		 */
		protected final String bucketName;
		private String cacheControl;
		private ChecksumAlgorithm checksumAlgorithm;
		private String checksumContent;
		private String contentDisposition;
		private String contentEncoding;
		private String contentLanguage;
		private String contentMD5;
		private String contentType;
		protected String eTag;
		protected final String namespace;
		private String opcClientRequestId;
		private StorageTier storageTier;

		/**
		 * Create new builder instance.
		 * 
		 * @param namespace
		 *            namespace name
		 * @param bucketName
		 *            bucket name
		 */
		protected Builder(String namespace, String bucketName) {
			this.namespace = namespace;
			this.bucketName = bucketName;
		}

		/**
		 * Specify cache-control header of object.
		 *
		 * @param cacheControl
		 *            cache-control header
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T cacheControl(String cacheControl) {
			this.cacheControl = cacheControl;
			return (T) this;
		}

		/**
		 * Specify checksum algorithm to validate data against data corruption.
		 *
		 * @param checksumAlgorithm
		 *            checksum algorithm
		 * @return this instance
		 */
		public Builder checksumAlgorithm(ChecksumAlgorithm checksumAlgorithm) {
			this.checksumAlgorithm = checksumAlgorithm;
			return this;
		}

		/**
		 * Specify checksum content (depends on algorithm) of object content.
		 *
		 * @param checksumContent
		 *            checksum content
		 * @return this instance
		 */
		public Builder checksumContent(String checksumContent) {
			this.checksumContent = checksumContent;
			return this;
		}

		/**
		 * Specify the content disposition header contained in object.
		 *
		 * @param contentDisposition
		 *            content disposition header
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T contentDisposition(String contentDisposition) {
			this.contentDisposition = contentDisposition;
			return (T) this;
		}

		/**
		 * Specify the content encoding contained in object.
		 *
		 * @param contentEncoding
		 *            content encoding
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T contentEncoding(String contentEncoding) {
			this.contentEncoding = contentEncoding;
			return (T) this;
		}

		/**
		 * Specify the content language contained in object.
		 *
		 * @param contentLanguage
		 *            content language
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T contentLanguage(String contentLanguage) {
			this.contentLanguage = contentLanguage;
			return (T) this;
		}

		/**
		 * Specify content MD5 hash of object.
		 *
		 * @param contentMD5
		 *            content MD5 hash
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T contentMD5(String contentMD5) {
			this.contentMD5 = contentMD5;
			return (T) this;
		}

		/**
		 * Specify content type contained in object.
		 *
		 * @param contentType
		 *            content type
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T contentType(String contentType) {
			this.contentType = contentType;
			return (T) this;
		}

		/**
		 * Specify entity tag of object.
		 *
		 * @param eTag
		 *            entity tag
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T eTag(String eTag) {
			this.eTag = eTag;
			return (T) this;
		}

		/**
		 * Specify client request id.
		 *
		 * @param opcClientRequestId
		 *            client request id
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T opcClientRequestId(String opcClientRequestId) {
			this.opcClientRequestId = opcClientRequestId;
			return (T) this;
		}

		/**
		 * Specify storage tier on which object is allocated.
		 *
		 * @param storageTier
		 *            storage tier
		 * @return this instance
		 */
		@SuppressWarnings("unchecked")
		public T storageTier(StorageTier storageTier) {
			this.storageTier = storageTier;
			return (T) this;
		}

		/**
		 * Build object details (Subclass provides actual object).
		 *
		 * @return object details
		 */
		abstract public C build();
	} // end Builder
} // end ObjectDetails
