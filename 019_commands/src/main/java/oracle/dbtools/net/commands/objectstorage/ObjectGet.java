/*
 * Downloads one object of a bucket into a local file through the Object Storage client. execute
 * reads the namespace, bucket, object name and target file from the shared ObjectStorageModel and
 * stops at the first one missing. It also refuses -etag given together with -avoid-etag-match. It
 * then builds the get options and calls a client made for the profile and the session's region. A
 * RuntimeException from that call becomes an ObjectStorageCommandException, and a 304 answer under
 * -avoid-etag-match gets its own message. On success it writes the saved path and the status code
 * to the context.
 */
package oracle.dbtools.net.commands.objectstorage;

import java.nio.file.Path;

import oracle.dbtools.core.oci.objectstorage.ObjectGetOptions;
import oracle.dbtools.core.oci.objectstorage.ObjectGetResult;
import oracle.dbtools.core.oci.objectstorage.OCIObjectStorageClient;
import oracle.dbtools.net.commands.objectstorage.ObjectStorageOptions.Symbol;

/**
 * OBJECTSTORAGE OBJECT GET: writes an object of a bucket to a file, on the conditions of its entity
 * tag (-etag: only when it has this one; -avoid-etag-match: only when it has not).
 */
class ObjectGet {

    private final ObjectStorageModel model;

    ObjectGet(ObjectStorageModel model) {
        this.model = model;
    }

    /**
     * Null and the empty string count alike as missing, so an option given with no value fails the
     * same way as one left out.
     */
    private static String required(String value, String messageKey) throws ObjectStorageCommandException {
        if (value == null || value.isEmpty()) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(messageKey));
        }
        return value;
    }

    /** The client of the profile, in the session's region. */
    private OCIObjectStorageClient client() {
        OCIObjectStorageClient.Builder builder = OCIObjectStorageClient.builder(model.profile());
        // With no oci.region.name property the region is never set on the builder, and a new
        // client is built on every call of this method.
        String region = (String) model.context().getProperty("oci.region.name");
        if (region != null) {
            builder.region(region);
        }
        return builder.build();
    }

    void execute() throws ObjectStorageCommandException {
        // The checks run in a fixed order, so when several options are missing only the first is
        // reported: namespace, then bucket, then object name, then file.
        String namespace = required(model.namespace(), ObjectStorageMessages.ERR_REQUIRE_OPTION_NAMESPACE);
        String bucket = required(model.bucketName(), ObjectStorageMessages.ERR_REQUIRE_OPTION_BUCKETNAME);
        String objectName = required(model.optionValue(Symbol.OBJECT_NAME), ObjectStorageMessages.ERR_REQUIRE_OPTION_OBJECTNAME);
        Path file = model.filePath();
        if (file == null) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_REQUIRE_OPTION_FILE));
        }
        String etag = model.optionValue(Symbol.ETAG);
        String avoidEtag = model.optionValue(Symbol.AVOID_ETAG_MATCH);
        // Either condition may be given but not both, and this is checked before any request is
        // made.
        if (etag != null && avoidEtag != null) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_OPTION_ETAG_AND_AVOID_ETAG));
        }
        ObjectGetOptions options = ObjectGetOptions.builder(namespace, bucket, objectName).filePath(file).avoidEtag(avoidEtag)
                .eTag(etag).opcClientRequestId(model.optionValue(Symbol.CLIENT_REQUEST_ID)).build();
        ObjectGetResult result;
        try {
            result = client().getObject(options);
        } catch (RuntimeException e) {
            // String.valueOf turns a null message into "null", so contains cannot throw. The 304
            // case is recognised only by the text "status 304" in the message and only when
            // -avoid-etag-match was given. For example, avoidEtag "abc" with such a message yields
            // ERR_AVOID_ETAG_MATCH, filled with the object name and "abc".
            if (avoidEtag != null && String.valueOf(e.getMessage()).contains("status 304")) {
                throw new ObjectStorageCommandException(ObjectStorageMessages.format(ObjectStorageMessages.ERR_AVOID_ETAG_MATCH, objectName, avoidEtag));
            }
            // Any other failure keeps the exception as the cause and appends its localized message
            // on a new line after the download error.
            throw new ObjectStorageCommandException(ObjectStorageMessages.format(ObjectStorageMessages.ERR_DOWNLOAD_FILE, objectName, file)
                    + "\n" + e.getLocalizedMessage(), e);
        }
        // The path printed is the one the result reports, not the one that was requested.
        model.context().writeln(ObjectStorageMessages.format(ObjectStorageMessages.OBJECT_GET_SUCCESS, objectName, result.getFilePath()));
        model.context().writeln(ObjectStorageMessages.format(ObjectStorageMessages.STATUS_CODE, result.getStatusCode()));
    }
}
