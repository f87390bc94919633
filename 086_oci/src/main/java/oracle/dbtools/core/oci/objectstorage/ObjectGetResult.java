package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.objectstorage.responses.GetObjectResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;

import oracle.dbtools.core.oci.Messages;

/**
 * Data used to read object from object storage.
 */
public class ObjectGetResult extends ObjectDetails {
	private final byte[] content;
	private final Path filePath;
	private final Instant lastModified;
	private final String objectName;
	private final int statusCode;
	private final String versionId;
	/**
	 * 1024 * 1024 * 8 = 8388608 bytes, the largest object read into memory.
	 */
	private static final long MAX_CONTENT_SIZE = 1024 * 1024 * 8L;

	/**
	 * Create object get result from object get result builder instance.
	 * 
	 * @param builder
	 *            object get result builder
	 */
	private ObjectGetResult(Builder builder) {
		super(builder);
		this.content = builder.content;
		this.filePath = builder.filePath;
		this.lastModified = builder.lastModified;
		this.objectName = builder.objectName;
		this.statusCode = builder.statusCode;
		this.versionId = builder.versionId;
	}

	/**
	 * Return content of object (only when stored in memory).
	 *
	 * @return content of object
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Return path of object in file system where object content is stored.
	 *
	 * @return path of object in file system
	 */
	public Path getFilePath() {
		return filePath;
	}

	/**
	 * Return timestamp when object was modified but its the last modified date and
	 * time stored on remote object storage, not locally.
	 *
	 * @return timestamp when object was modified
	 */
	public Instant getLastModified() {
		return lastModified;
	}

	/**
	 * Return name of retrieved object.
	 *
	 * @return name of retrieved object
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * Return status code returned for get operation.
	 *
	 * @return status code returned for get operation
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Return version id (only if retrieved object was versioned).
	 *
	 * @return version id
	 */
	public String getVersionId() {
		return versionId;
	}

	/**
	 * Create new object get result builder (internal API used for this class).
	 * 
	 * @param response
	 *            OCI get response
	 * @param namespace
	 *            namespace name
	 * @param bucketName
	 *            bucket name
	 * @param objectName
	 *            object name
	 * @param filePath
	 *            absolute path of file where object is written to
	 * @param storeInMemory
	 *            set true for storing object result in memory
	 * @return object get result builder
	 */
	static Builder builder(GetObjectResponse response, String namespace, String bucketName, String objectName,
			Path filePath, boolean storeInMemory) {
		// Only the first of these is applied: a file path wins over storeInMemory; with neither,
		// the stream is closed unread and the content stays null.
		Builder builder = new Builder(namespace, bucketName, objectName);

		try (InputStream stream = response.getInputStream()) {

			// REPLACE_EXISTING overwrites an existing local file without warning.
			if (filePath != null)
				Files.copy(stream, filePath, StandardCopyOption.REPLACE_EXISTING);
			else if (storeInMemory) {
				// read max 8MB of data into memory
				if (response.getContentLength() > MAX_CONTENT_SIZE) {
					String errSizeMsg = Messages.format("OBJECTSTORAGE_ERROR_LARGE_FILE", objectName, bucketName,
							response.getContentLength().toString(), String.valueOf(MAX_CONTENT_SIZE));
					throw new ObjectStorageException(errSizeMsg);
				}
				byte[] content = stream.readAllBytes();
				builder.content(content);
			}
		} catch (IOException e) {
			// rethrow error with reformatted message
			String errMsg = filePath != null
					? Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT", objectName, bucketName, filePath)
					: Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT_INMEMORY", objectName, bucketName);
			// rethrowException always throws, so null is never returned.
			ObjectStorageUtils.rethrowException(e.getCause(), e.getLocalizedMessage(), errMsg);
			return null;
		}
		// The setters return the generic type, hence the casts back to this Builder.
		builder = builder.cacheControl(response.getCacheControl())
				.contentDisposition(response.getContentDisposition()).contentEncoding(response.getContentEncoding())
				.contentLanguage(response.getContentLanguage()).contentMD5(response.getContentMd5());
		builder = builder.contentType(response.getContentType());
		builder = builder.eTag(response.getETag());
		builder = builder.filePath(filePath);
		builder = builder.statusCode(response.get__httpStatusCode__());

		// only one algorithm can be used at a time, order matters
		if (response.getOpcContentSha256() != null) {
			builder.checksumAlgorithm(ChecksumAlgorithm.SHA256);
			builder.checksumContent(response.getOpcContentSha256());
		} else if (response.getOpcContentSha384() != null) {
			builder.checksumAlgorithm(ChecksumAlgorithm.SHA384);
			builder.checksumContent(response.getOpcContentSha384());
		} else if (response.getOpcContentCrc32c() != null) {
			builder.checksumAlgorithm(ChecksumAlgorithm.CRC32C);
			builder.checksumContent(response.getOpcContentCrc32c());
		}

		if (response.getLastModified() != null)
			builder.lastModified(response.getLastModified().toInstant());
		if (response.getStorageTier() != null) {
			StorageTier storageTier = StorageTier.valueOf(response.getStorageTier().toString());
			builder.storageTier(storageTier);
		}
		return builder;
	}

	/**
	 * Builder of class for object result get.
	 *
	 */
	static final class Builder extends ObjectDetails.Builder<Builder, ObjectGetResult> {
		/**
		 * versionId is never set by builder(), so it stays null in results made there.
		 */
		private byte[] content;
		private Path filePath;
		private Instant lastModified;
		private int statusCode;
		private String versionId;
		private final String objectName;

		/**
		 * Create new builder instance.
		 * 
		 * @param namespace
		 *            namespace name
		 * @param bucketName
		 *            bucket name
		 * @param objectName
		 *            name of object to read
		 */
		private Builder(String namespace, String bucketName, String objectName) {
			super(namespace, bucketName);
			this.objectName = objectName;
		}

		@Override
		public ObjectGetResult build() {
			return new ObjectGetResult(this);
		}

		/**
		 * Set content of object in memory (does not store data when content is stored
		 * in a file).
		 *
		 * @param content
		 *            content of object
		 * @return this instance
		 */
		public Builder content(byte[] content) {
			this.content = content;
			return this;
		}

		/**
		 * Set absolute path of a file in local file system where object is stored.
		 *
		 * @param filePath
		 *            file path
		 * @return this instance
		 */
		public Builder filePath(Path filePath) {
			this.filePath = filePath;
			return this;
		}

		/**
		 * Specify last modification timestamp of object (stored on remote object
		 * storage).
		 *
		 * @param lastModified
		 *            last modification timestamp of object
		 * @return this instance
		 */
		public Builder lastModified(Instant lastModified) {
			this.lastModified = lastModified;
			return this;
		}

		/**
		 * Set status code of operation to get object.
		 *
		 * @param statusCode
		 *            status code
		 * @return this instance
		 */
		public Builder statusCode(int statusCode) {
			this.statusCode = statusCode;
			return this;
		}

		/**
		 * Specify version id for versioned object (is null if object is not versioned).
		 * 
		 * @param versionId
		 *            version id
		 * @return this instance
		 */
		public Builder versionId(String versionId) {
			this.versionId = versionId;
			return this;
		}

	} // end Builder class

} // end ObjectGetResult class
