// Stand-in for the cloud SDK (the maker's library, not served): the object storage service client;
// its calls go over HTTP to the client's endpoint (see RegionalClientBuilder) under the service's
// paths (/n/{namespace}/b/{bucket}/o/{object}); an object's content travels as it is, its details in
// the headers.
package com.oracle.bmc.objectstorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.model.ListObjects;
import com.oracle.bmc.objectstorage.model.StorageTier;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.DeleteObjectResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.responses.PutObjectResponse;

public class ObjectStorageClient extends BaseSyncClient {

    private ObjectStorageClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, ObjectStorageClient> {
        private Builder() {
            super("objectstorage");
        }

        @Override
        protected ObjectStorageClient create(JsonRestClient rest) {
            return new ObjectStorageClient(rest);
        }
    }

    private static String seg(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String objectPath(String namespace, String bucket, String object) {
        return "/n/" + seg(namespace) + "/b/" + seg(bucket) + "/o/" + seg(object);
    }

    private static Date date(Map<String, String> headers) {
        String value = headers.get("last-modified");
        return value == null ? null : Date.from(ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant());
    }

    public GetObjectResponse getObject(GetObjectRequest r) {
        Answer a = rest.send("GET", objectPath(r.getNamespaceName(), r.getBucketName(), r.getObjectName()),
                JsonRestClient.query("versionId", r.getVersionId(),
                        "httpResponseContentDisposition", r.getHttpResponseContentDisposition(),
                        "httpResponseCacheControl", r.getHttpResponseCacheControl(),
                        "httpResponseContentType", r.getHttpResponseContentType(),
                        "httpResponseContentLanguage", r.getHttpResponseContentLanguage(),
                        "httpResponseContentEncoding", r.getHttpResponseContentEncoding()),
                null, null, JsonRestClient.headers("if-match", r.getIfMatch(), "if-none-match", r.getIfNoneMatch(),
                        "opc-client-request-id", r.getOpcClientRequestId(), "range", r.getRange()));
        Map<String, String> h = a.headers;
        String tier = h.get("storage-tier");
        // An unknown storage-tier header makes StorageTier.create throw here, whereas the SDK's
        // enum create returns its UnknownEnumValue constant instead.
        return new GetObjectResponse(a.status, h, a.stream(), (long) a.body.length, h.get("etag"), h.get("content-md5"),
                h.get("opc-content-crc32c"), h.get("opc-content-sha256"), h.get("opc-content-sha384"), h.get("content-type"),
                h.get("content-language"), h.get("content-encoding"), h.get("cache-control"), h.get("content-disposition"),
                date(h), tier == null ? null : StorageTier.create(tier), h.get("version-id"));
    }

    public PutObjectResponse putObject(PutObjectRequest r) {
        byte[] body;
        try (InputStream in = r.getPutObjectBody()) {
            body = in == null ? new byte[0] : in.readAllBytes();
        } catch (IOException e) {
            throw new BmcException(0, null, "The object's content cannot be read: " + e.getLocalizedMessage(), e);
        }
        Answer a = rest.send("PUT", objectPath(r.getNamespaceName(), r.getBucketName(), r.getObjectName()), Map.of(), body,
                r.getContentType(), JsonRestClient.headers("if-match", r.getIfMatch(), "if-none-match", r.getIfNoneMatch(),
                        "opc-client-request-id", r.getOpcClientRequestId(), "content-md5", r.getContentMD5(),
                        "content-language", r.getContentLanguage(), "content-encoding", r.getContentEncoding(),
                        "content-disposition", r.getContentDisposition(), "cache-control", r.getCacheControl(),
                        "opc-checksum-algorithm", r.getOpcChecksumAlgorithm() == null ? null : r.getOpcChecksumAlgorithm().getValue(),
                        "opc-content-crc32c", r.getOpcContentCrc32c(), "opc-content-sha256", r.getOpcContentSha256(),
                        "opc-content-sha384", r.getOpcContentSha384(),
                        "storage-tier", r.getStorageTier() == null ? null : r.getStorageTier().name()));
        Map<String, String> h = a.headers;
        return new PutObjectResponse(a.status, h, h.get("etag"), h.get("opc-content-md5"), h.get("opc-content-crc32c"),
                h.get("opc-content-sha256"), h.get("opc-content-sha384"), date(h), h.get("version-id"));
    }

    public DeleteObjectResponse deleteObject(DeleteObjectRequest r) {
        Answer a = rest.send("DELETE", objectPath(r.getNamespaceName(), r.getBucketName(), r.getObjectName()),
                JsonRestClient.query("versionId", r.getVersionId()), null, null,
                JsonRestClient.headers("if-match", r.getIfMatch(), "opc-client-request-id", r.getOpcClientRequestId()));
        return new DeleteObjectResponse(a.status, a.headers, date(a.headers), a.headers.get("version-id"));
    }

    public ListObjectsResponse listObjects(ListObjectsRequest r) {
        Answer a = rest.call("GET", "/n/" + seg(r.getNamespaceName()) + "/b/" + seg(r.getBucketName()) + "/o",
                JsonRestClient.query("prefix", r.getPrefix(), "start", r.getStart(), "end", r.getEnd(), "limit", r.getLimit(),
                        "delimiter", r.getDelimiter(), "fields", r.getFields(), "startAfter", r.getStartAfter()),
                null, JsonRestClient.headers("opc-client-request-id", r.getOpcClientRequestId()));
        return new ListObjectsResponse(a.status, a.headers, a.read(ListObjects.class));
    }

    public ObjectStoragePaginators getPaginators() {
        return new ObjectStoragePaginators(this);
    }
}
