/*
 * Performs delete, get, list and put operations on OCI Object Storage by turning option objects
 * into OCI SDK requests and SDK responses into result objects. The SDK client is built once in the
 * constructor, from the authentication provider given to the Builder and the settings applied by
 * configureClient. Each operation copies option values onto a request builder, calls the SDK
 * client and wraps the response with a result builder. On a BmcException it formats a localized
 * message naming the object and bucket and passes it to ObjectStorageUtils.rethrowException, which
 * throws in every branch.
 */
package oracle.dbtools.core.oci.objectstorage;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.ObjectStoragePaginators;
import com.oracle.bmc.objectstorage.model.ChecksumAlgorithm;
import com.oracle.bmc.objectstorage.model.ObjectSummary;
import com.oracle.bmc.objectstorage.model.StorageTier;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.Messages;
import oracle.dbtools.core.oci.OCIClient;
import oracle.dbtools.core.oci.OCIUtils;

/**
 * Client for OCI Object Storage Service.
 */
public class OCIObjectStorageClient extends OCIClient {
    /**
     * Created once per instance and shared by all operations of this client.
     */
    private final ObjectStorageClient client;

    private OCIObjectStorageClient(Builder builder) {
        super(builder);

        ObjectStorageClient.Builder objStorageBuilder = ObjectStorageClient.builder();
        configureClient(objStorageBuilder);
        // configureClient is applied to the SDK builder before build so that its settings are part
        // of the client that build returns.
        this.client = objStorageBuilder.build(getAuthenticationProvider().getAuthenticationProvider());
    }

    /**
     * Delete an object from object store and return result.
     *
     * @param deleteOptions
     *            delete options
     * @return object delete result
     */
    public ObjectDeleteResult deleteObject(ObjectDeleteOptions deleteOptions) {

        DeleteObjectRequest.Builder deleteBuilder = DeleteObjectRequest.builder();
        deleteBuilder.namespaceName(deleteOptions.getNamespace()).bucketName(deleteOptions.getBucketName()).objectName(deleteOptions.getObjectName());
        // A non-null eTag is sent as If-Match, so the delete takes place only if the stored object
        // still has that entity tag; versionId selects one version of a versioned object.
        deleteBuilder.ifMatch(deleteOptions.getETag()).opcClientRequestId(deleteOptions.getOpcClientRequestId()).versionId(deleteOptions.getVersionId());

        try {
            DeleteObjectRequest request = deleteBuilder.build();
            DeleteObjectResponse response = client.deleteObject(request);
            // The result takes namespace, bucket and object name from the options, because the
            // delete response carries no object identity.
            ObjectDeleteResult result = ObjectDeleteResult.builder(response, deleteOptions.getNamespace(), deleteOptions.getBucketName(), deleteOptions.getObjectName()).build();
            return result;
        } catch (BmcException be) {
            // rethrow error with reformatted message
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_DELETE_OBJECT", deleteOptions.getObjectName(), deleteOptions.getBucketName());
            // rethrowException always throws, so the return null below only satisfies the
            // compiler; if the SDK exception has a cause, that cause is wrapped and the formatted
            // message is dropped.
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg);
            return null;
        }
    }

    /**
     * Read file from object storage and write on local file system or create instance of object get result that includes the content of file in memory.
     *
     * @param getOptions
     *            get options
     * @return object get result
     */
    public ObjectGetResult getObject(ObjectGetOptions getOptions) {

        GetObjectRequest.Builder getBuilder = GetObjectRequest.builder();
        getBuilder.namespaceName(getOptions.getNamespace()).bucketName(getOptions.getBucketName()).objectName(getOptions.getObjectName());
        // These values ask the service to return the given header values in the response in place
        // of the stored ones.
        getBuilder.httpResponseCacheControl(getOptions.getOverrideCacheControl()).httpResponseContentDisposition(getOptions.getOverrideContentDisposition())
                .httpResponseContentEncoding(getOptions.getOverrideContentEncoding()).httpResponseContentLanguage(getOptions.getOverrideContentLanguage())
                .httpResponseContentType(getOptions.getOverrideContentType());
        // eTag is sent as If-Match and the avoid tag as If-None-Match, so the read can be made to
        // depend on whether the object matches either tag.
        getBuilder.ifMatch(getOptions.getETag()).ifNoneMatch(getOptions.getAvoidEtag()).opcClientRequestId(getOptions.getOpcClientRequestId());

        try {
            GetObjectRequest request = getBuilder.build();
            GetObjectResponse response = client.getObject(request);
            // ObjectGetResult.builder consumes the body: it copies it to the file path when one is
            // set, otherwise reads it into memory when storeInMemory is true (refusing bodies over
            // 8 MB), and otherwise closes it unread.
            ObjectGetResult result = ObjectGetResult.builder(response, getOptions.getNamespace(), getOptions.getBucketName(), getOptions.getObjectName(), getOptions.getFilePath(),
                    getOptions.storeInMemory()).build();
            return result;
        } catch (BmcException be) {
            // rethrow error with reformatted message
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_GET_OBJECT", getOptions.getObjectName(), getOptions.getBucketName(), getOptions.getFilePath());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg);
            return null;
        }
    }

    /**
     * List files (objects) stored in bucket.
     *
     * @param listOptions
     *            list options
     * @return list of object summary results
     */
    public List<ObjectSummaryResult> listObjects(ObjectListOptions listOptions) {

        ListObjectsRequest.Builder listBuilder = ListObjectsRequest.builder();
        listBuilder.namespaceName(listOptions.getNamespace()).bucketName(listOptions.getBucketName());
        listBuilder.prefix(listOptions.getPrefix()).start(listOptions.getStart()).end(listOptions.getEnd()).opcClientRequestId(listOptions.getOpcClientRequestId());

        if (listOptions.getFields() != null) {
            // The field list is sent with its spaces removed, so "name, size" becomes "name,size".
            String fields = listOptions.getFields().replace(" ", ""); // remove spaces
            listBuilder.fields(fields);
        }

        // A null, zero or negative limit is left unset instead of being sent.
        if (listOptions.getLimit() != null && listOptions.getLimit() >= 1) {
            listBuilder.limit(listOptions.getLimit());
        }

        // Keyed by ObjectSummary, so summaries that compare equal are kept once. Each entry holds
        // the HTTP status of the page that returned it. HashMap order is undefined, which is why
        // the results are sorted below.
        Map<ObjectSummary, Integer> objSummaryStatus = new HashMap<>();
        ListObjectsRequest request = listBuilder.build();

        try {
            // allObjects walks every page through the SDK paginator; otherwise only the single
            // page selected by start, end, prefix and limit is read.
            if (listOptions.allObjects()) {
                ObjectStoragePaginators paginators = client.getPaginators();
                Iterable<ListObjectsResponse> listObjsResponseIt = paginators.listObjectsResponseIterator(request);
                listObjsResponseIt.forEach(listObjsResponse -> {
                    List<ObjectSummary> objSummaries = listObjsResponse.getListObjects().getObjects();
                    int statusCode = listObjsResponse.get__httpStatusCode__();
                    objSummaries.forEach(objSummary -> {
                        objSummaryStatus.put(objSummary, statusCode);
                    });
                });
            } else {
                ListObjectsResponse response = client.listObjects(request);
                int statusCode = response.get__httpStatusCode__();
                List<ObjectSummary> objSummaries = response.getListObjects().getObjects();
                objSummaries.forEach(objSummary -> {
                    objSummaryStatus.put(objSummary, statusCode);
                });
            }
        } catch (BmcException be) {
            // rethrow error with reformatted message
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_LIST_OBJECT", listOptions.getBucketName());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg);
            return null;
        }
        List<ObjectSummaryResult> results = new ArrayList<>();
        // Sorted by lower-cased object name, so "b.txt" and "A.txt" come out as "A.txt", "b.txt".
        objSummaryStatus.entrySet().forEach(entry -> results.add(ObjectSummaryResult.builder(entry.getKey()).statusCode(entry.getValue()).build()));
        // sort output by name
        results.sort((o1, o2) -> o1.getObjecttName().toLowerCase().compareTo(o2.getObjecttName().toLowerCase()));
        return results;
    }

    /**
     * Write or overwrite object in object storage.
     *
     * @param putOptions
     *            put options
     * @return object put result
     */
    public ObjectPutResult putObject(ObjectPutOptions putOptions) {

        PutObjectRequest.Builder putBuilder = PutObjectRequest.builder();

        putBuilder.namespaceName(putOptions.getNamespace()).bucketName(putOptions.getBucketName()).objectName(putOptions.getObjectName());
        // The body stream and its length go into the request unchanged; reading the stream is left
        // to the SDK client.
        putBuilder.contentLength(putOptions.getContentLength()).putObjectBody(putOptions.getInputStream());
        putBuilder.cacheControl(putOptions.getCacheControl()).contentDisposition(putOptions.getContentDisposition()).contentEncoding(putOptions.getContentEncoding())
                .contentLanguage(putOptions.getContentLanguage()).contentMD5(putOptions.getContentMD5()).contentType(putOptions.getContentType());
        putBuilder.ifMatch(putOptions.getETag()).opcClientRequestId(putOptions.getOpcClientRequestId());

        String noOverwrite = putOptions.noOverwrite() ? "*" : null;
        // "*" keeps an existing object from being overwritten
        putBuilder.ifNoneMatch(noOverwrite);
        // The storage tier enum name from ObjectDetails, such as "Archive", is converted to the
        // SDK StorageTier; null leaves the tier unset.
        StorageTier storage = putOptions.getStorageTier() != null ? StorageTier.create(putOptions.getStorageTier()) : null;
        putBuilder.storageTier(storage);

        // set checksum content for the chosen algorithm
        ChecksumAlgorithm checksumAlgorithm = putOptions.getChecksumAlgorithm() != null ? ChecksumAlgorithm.create(putOptions.getChecksumAlgorithm()) : null;
        String checksumContent = putOptions.getChecksumContent();
        // Checksum headers are sent only when both an algorithm and non-empty checksum content are
        // given. The algorithm header is then set, and the content header that matches the
        // algorithm carries the value.
        if ((checksumAlgorithm != null) && !OCIUtils.isEmpty(checksumContent)) {
            putBuilder.opcChecksumAlgorithm(checksumAlgorithm);
            switch (checksumAlgorithm) {
            case Crc32C:
                putBuilder.opcContentCrc32c(checksumContent);
                break;
            case Sha256:
                putBuilder.opcContentSha256(checksumContent);
                break;
            case Sha384:
                putBuilder.opcContentSha384(checksumContent);
                break;
            default:
                // no action
                break;
            }
        }

        // The request is built outside the try, so only SDK failures from the call itself get the
        // reformatted message.
        PutObjectRequest request = putBuilder.build();

        try {
            PutObjectResponse response = client.putObject(request);
            // The result is built from the put response and the object name from the options.
            ObjectPutResult result = ObjectPutResult.builder(response, putOptions.getObjectName()).build();
            return result;
        } catch (BmcException be) {
            // rethrow error with reformatted message
            String clientMsg = Messages.format("OBJECTSTORAGE_ERROR_PUT_OBJECT", putOptions.getObjectName(), putOptions.getBucketName());
            ObjectStorageUtils.rethrowException(be.getCause(), be.getUnmodifiedMessage(), clientMsg);
            return null;
        }
    }

    /**
     * Create new builder instance that requires authentication provider.
     * 
     * @param provider
     *            authentication provider
     * @return builder instance
     */
    public static Builder builder(AuthenticationProvider provider) {
        // The authentication provider is required up front because the constructor builds the SDK
        // client from it.
        return new Builder(provider);
    }

    /**
     * Builder for OCI Object Storage Client instances.
     *
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIObjectStorageClient> {
        private Builder(AuthenticationProvider provider) {
            super(provider);
        }

        @Override
        public OCIObjectStorageClient build() {
            // Building this object builds the SDK client as well, so each build call creates a
            // separate client.
            return new OCIObjectStorageClient(this);
        }
    } // end Builder class

} // end OCIObjectStorageClient class
