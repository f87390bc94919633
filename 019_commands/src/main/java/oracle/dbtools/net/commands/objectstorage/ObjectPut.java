/*
 * Uploads a local file as an object of a bucket. execute takes the namespace, bucket, file and
 * optional settings from the shared ObjectStorageModel. It checks that the checksum algorithm and
 * content come as a pair and that -etag is not combined with overwriting turned off. It then opens
 * the file as a stream, fills the put options from the model and calls a client made for the
 * profile and the session's region. The stream stays open for the whole call, and
 * try-with-resources closes it afterwards. Success prints the file, object name, returned entity
 * tag and status code, while an I/O or runtime failure becomes an ObjectStorageCommandException.
 */
package oracle.dbtools.net.commands.objectstorage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.oci.objectstorage.ObjectDetails.ChecksumAlgorithm;
import oracle.dbtools.core.oci.objectstorage.ObjectDetails.StorageTier;
import oracle.dbtools.core.oci.objectstorage.ObjectPutOptions;
import oracle.dbtools.core.oci.objectstorage.ObjectPutResult;
import oracle.dbtools.core.oci.objectstorage.OCIObjectStorageClient;
import oracle.dbtools.net.commands.objectstorage.ObjectStorageOptions.Symbol;

/**
 * OBJECTSTORAGE OBJECT PUT: writes a file to a bucket as an object (named as the file unless
 * -object-name says otherwise), with the headers the options give; -overwrite false keeps an
 * object of that name, -etag replaces only the object with that entity tag.
 */
class ObjectPut {

    private final ObjectStorageModel model;

    ObjectPut(ObjectStorageModel model) {
        this.model = model;
    }

    /**
     * Null and the empty string both count as missing, so an option given with no value fails like
     * one left out.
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
        // Without an oci.region.name property the region is never set, and each call of this
        // method builds a new client.
        String region = (String) model.context().getProperty("oci.region.name");
        if (region != null) {
            builder.region(region);
        }
        return builder.build();
    }

    void execute() throws ObjectStorageCommandException {
        String namespace = required(model.namespace(), ObjectStorageMessages.ERR_REQUIRE_OPTION_NAMESPACE);
        String bucket = required(model.bucketName(), ObjectStorageMessages.ERR_REQUIRE_OPTION_BUCKETNAME);
        Path file = model.filePath();
        if (file == null) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_REQUIRE_OPTION_FILE));
        }
        String objectName = model.optionValue(Symbol.OBJECT_NAME);
        // Without -object-name the object takes the file's last path element, so a file
        // /tmp/data/report.csv becomes the object report.csv.
        if (objectName == null) {
            objectName = file.getFileName().toString();
        }
        String algorithm = model.optionValue(Symbol.CHECKSUM_ALGORITHM);
        String checksum = model.optionValue(Symbol.CHECKSUM_CONTENT);
        // Algorithm and checksum must come together, and each of the two checks names the half
        // that is missing.
        if (algorithm != null && checksum == null) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_CHECKSUM_CONTENT_MISSING));
        }
        if (checksum != null && algorithm == null) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_CHECKSUM_ALGORITHM_MISSING));
        }
        boolean overwrite = model.optionBooleanValue(Symbol.OVERWRITE);
        String etag = model.optionValue(Symbol.ETAG);
        // -etag asks to replace an existing object carrying that tag, which runs against
        // noOverwrite, so it is refused when overwrite is false.
        if (etag != null && !overwrite) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.get(ObjectStorageMessages.ERR_ETAG_NO_OVERWRITE));
        }
        String tier = model.optionValue(Symbol.STORAGE_TIER);
        // A missing or unreadable file makes Files.newInputStream throw an IOException, which the
        // catch below turns into the upload error.
        try (InputStream in = Files.newInputStream(file)) {
            // Files.size supplies the content length sent with the stream. StorageTier.valueOf
            // needs the exact constant name and throws IllegalArgumentException otherwise, which
            // the catch below takes as a RuntimeException.
            ObjectPutOptions.Builder builder = ObjectPutOptions.builder(namespace, bucket, objectName)
                    .inputStream(in, Files.size(file)).noOverwrite(!overwrite)
                    .cacheControl(model.optionValue(Symbol.CACHE_CONTROL))
                    .contentDisposition(model.optionValue(Symbol.CONTENT_DISPOSITION))
                    .contentEncoding(model.optionValue(Symbol.CONTENT_ENCODING))
                    .contentLanguage(model.optionValue(Symbol.CONTENT_LANGUAGE))
                    .contentMD5(model.optionValue(Symbol.CONTENT_MD5))
                    .contentType(model.optionValue(Symbol.CONTENT_TYPE))
                    .eTag(etag)
                    .opcClientRequestId(model.optionValue(Symbol.CLIENT_REQUEST_ID))
                    .storageTier(tier == null ? null : StorageTier.valueOf(tier));
            // Checksum settings are added only when given, and ChecksumAlgorithm.valueOf likewise
            // throws for a name that matches no constant.
            if (algorithm != null) {
                builder.checksumAlgorithm(ChecksumAlgorithm.valueOf(algorithm)).checksumContent(checksum);
            }
            // The put runs inside the try block, so the stream is still open while the client
            // reads from it.
            ObjectPutResult result = client().putObject(builder.build());
            model.context().writeln(ObjectStorageMessages.format(ObjectStorageMessages.OBJECT_PUT_SUCCESS, file, objectName, result.getETag()));
            model.context().writeln(ObjectStorageMessages.format(ObjectStorageMessages.STATUS_CODE, result.getStatusCode()));
        } catch (IOException | RuntimeException e) {
            throw new ObjectStorageCommandException(ObjectStorageMessages.format(ObjectStorageMessages.ERR_UPLOAD_FILE, file, objectName)
                    + "\n" + e.getLocalizedMessage(), e);
        }
    }
}
