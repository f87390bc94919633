/*
 * Exposes a Swift-style object store as a transfer Location, reached over HTTPS with HTTP Basic
 * authentication built from a user name and password. setPassword must run before connect, and
 * connect must run before any I/O, because connect builds the shared pooled HTTP client and probes
 * the namespace URL with it. Reads go through ranged or whole-object GETs, uploads through PUT,
 * and removals through DELETE; whole-object reads and uploads compare an MD5 digest with the
 * server's ETag. After a chunked transfer, doPostProcessing checks every chunk with HEAD, writes a
 * manifest object for multi-chunk files, or asks for a restart. Static helpers cut URLs to
 * namespace or bucket depth, look storages up through a registered factory, and test a bucket with
 * an upload, download and delete round trip.
 */
package oracle.dbtools.transfer.location;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.file.FileSet;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTask;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.transfer.utility.RunnableTimer;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.transfer.utility.URIEncoder;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.encoding.EncodingException;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.routing.HttpRoutePlanner;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.SocketConfig;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.util.Timeout;

public class OracleSwiftObjectStorage extends Location {

    /**
     * Class reference used by the static methods for logging and to build the User-Agent string.
     */
    private static final Class<?> clazz = OracleSwiftObjectStorage.class;

    /**
     * Sent as the User-Agent header on every request, because init passes it to the client
     * builder.
     */
    private static final String USER_AGENT = clazz.getCanonicalName() + "/19.1";

    /**
     * Always ends with "/" after construction, so bucket and object paths are appended straight
     * onto it, as in namespaceUrl + "bucket/object".
     */
    private String namespaceUrl;
    private String user;

    /**
     * Holds the bytes of "user:password" that signMessage Base64-encodes into the Authorization
     * header. It is null until setPassword is called and again after disconnect.
     */
    private byte[] userData;
    /**
     * Built lazily by connectImpl and closed and nulled by disconnect. The I/O methods call it
     * directly, so they need a successful connect first.
     */
    private CloseableHttpClient client;

    public OracleSwiftObjectStorage(String namespaceUrl, String user) {
        assert(namespaceUrl != null);
        assert(user != null);
        this.namespaceUrl = namespaceUrl;
        if(!this.namespaceUrl.endsWith("/"))
            this.namespaceUrl += "/";
        this.user = user;
    }

    public void setPassword(String userData) throws IOException {
        assert (userData != null);
        // The user name is joined to the password with a colon, which is the Basic credential
        // form. The bytes use the platform default charset.
        this.userData = (user + ":" + userData).getBytes();
    }

    public Location clone() {
        // The clone gets its own null client, so it must connect on its own. It shares the same
        // credential byte array reference.
        OracleSwiftObjectStorage clone = new OracleSwiftObjectStorage(namespaceUrl, user);
        clone.userData = userData;
        return clone;
    }

    @Override
    public void connectImpl() throws IOException {
        // A missing password is refused before any network work is done.
        if (null == userData)
            throw new UnsupportedOperationException("Password must be set before calling connect");

        if (!namespaceUrl.substring(0,8).equalsIgnoreCase("https://"))
            throw new UnsupportedOperationException("Protocol MUST be https");

        try {
            // The HTTP client is created once and reused on later connects until disconnect.
            if (null == client)
                init();
        }
        catch(Throwable t) {
            // Failures while building the client are logged at severe level and wrapped so that
            // callers only deal with IOException.
            String msg = "Unable to create client";
            Logger.severe(getClass(), msg, t);
            throw new IOException(msg, t);
        }

        try {
            // A signed GET on the namespace URL checks both reachability and credentials before
            // the location is used.
            HttpGet httpget = signMessage(new HttpGet(URIEncoder.toASCIIString(namespaceUrl)));
            CloseableHttpResponse response = client.execute(httpget);

            try {
                // Any status other than 200 fails the connect, with the server's reason phrase and
                // body text, when present, in the message.
                if (HttpStatus.SC_OK != response.getCode()) {
                    String msg = response.getReasonPhrase();
                    HttpEntity entity = response.getEntity();
                    if(entity != null) {
                        msg += " - " + EntityUtils.toString(entity);
                    }
                    throw new IOException(msg);
                }
            }
            finally {
                // The response is closed on both the success path and the error path, so the
                // pooled connection is returned.
                response.close();
            }
            Logger.info(getClass(), namespaceUrl);
        }
        catch(Throwable t) {
            throw asIOException(t);
        }
    }

    private void init() {
        // The socket read timeout is 60 seconds, and the pool allows at most 10 concurrent
        // connections per route.
        SocketConfig socketConfig = SocketConfig.custom()
                .setSoTimeout(Timeout.ofMilliseconds(60_000L))
                .build();
        final PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager();
        connMgr.setDefaultSocketConfig(socketConfig);
        connMgr.setDefaultMaxPerRoute(10);

        final HttpClientBuilder builder = HttpClients.custom();
        builder.setConnectionManager(connMgr);
        builder.setUserAgent(USER_AGENT);

        // initProxy runs before ProxySelector.getDefault() is read, so a subclass can install a
        // default selector in time for the route planner to use it.
        initProxy();

        // The route planner asks the JVM proxy selector on each request, so system proxy settings
        // apply.
        HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());

        builder.setRoutePlanner(routePlanner);

        client = builder.build();
    }

    /**
     * Empty hook that subclasses can override to set up proxy configuration before the client is
     * built.
     */
    protected void initProxy() {

    }

    @Override
    public void disconnect() {
        // Credentials are dropped, so a later connect needs setPassword again.
        userData = null;
        if (client != null)
            try {
                client.close();
            } catch (IOException e) {
                // A close failure is logged, not thrown, so disconnect always finishes and clears
                // the client.
                Logger.warn(getClass(), e);
            }
        // With the client nulled, the next connect builds a fresh one through init.
        client = null;
        super.disconnect();
        Logger.info(getClass(), namespaceUrl);
    }

    @Override
    public InputStream asInputStream(Path path, long position, long size) throws IOException {
        // Same read without progress reporting.
        return asInputStream(path, position, size, null);
    }

    private InputStream asInputStream(Path path, long position, long size, TransferTaskProgressMonitor progressMonitor) throws IOException {
        InputStream in = null;
        
        try {
            // The last path element is the object name and its parent's last element is the
            // bucket. For example, Paths.get("testbucket", "obj") requests namespaceUrl +
            // "testbucket/obj".
            String name = path.getFileName().toString();
            String bucket = path.getParent().getFileName().toString();
            
            HttpGet httpget = signMessage(new HttpGet(URIEncoder.toASCIIString(namespaceUrl + bucket + "/" + name)));

            boolean rangedRequest = false;
            // A positive size sends an inclusive byte range, for example position 100 and size 50
            // give "bytes=100-149". With a size of zero or less, the whole object is read and
            // position is ignored.
            if (size > 0) {
                String range = "bytes=" + position + "-" + (position + size - 1);
                httpget.addHeader(HttpHeaders.RANGE, range);
                rangedRequest = true;
            }
            CloseableHttpResponse response = client.execute(httpget);

            try {
                // A 200 is always accepted, and a 206 Partial Content only when a Range header was
                // sent.
                if (HttpStatus.SC_OK != response.getCode() && !(rangedRequest && HttpStatus.SC_PARTIAL_CONTENT == response.getCode()))
                    throw new IOException(String.valueOf(response.getReasonPhrase()));
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    in = entity.getContent();
                    if (progressMonitor != null) {
                        Header lengthHeader = response.getFirstHeader(HttpHeaders.CONTENT_LENGTH);
                        String length = null == lengthHeader ? null : lengthHeader.getValue();
                        // Without a Content-Length header, the progress wrapper is given -1 as the
                        // length.
                        long len = null == length ? -1 : Long.parseLong(length);
                        in = new InputStreamProgressWrapper(in, progressMonitor, len);
                    }
                    // An object carrying this manifest metadata is handled like a ranged read, so
                    // no MD5 check is done on it.
                    Header objectManifestHeader = response.getFirstHeader("x-object-meta-X-Object-Manifest");
                    if (objectManifestHeader != null)
                        rangedRequest = true;
                    // The ETag is read only for whole, non-manifest objects, and its value becomes
                    // the digest that the download must match.
                    final String md5Promised = rangedRequest ? null : response.getFirstHeader(HttpHeaders.ETAG).getValue();
                    final MessageDigest md5MessageDigest;
                    // Only ETag values that do not start with a double quote are checked, and only
                    // those get a digest wrapper.
                    if (md5Promised != null && !md5Promised.startsWith("\"")) {
                        md5MessageDigest = MD5.getMessageDigest();
                        in = new DigestInputStream(in, md5MessageDigest);
                    }
                    else
                        md5MessageDigest = null;
                    // The response is released and the MD5 verified when the caller closes the stream
                    in = new FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            // Closing order is: underlying stream, then HTTP response, then digest
                            // comparison. A mismatch throws only after the connection has been
                            // released.
                            super.close();
                            response.close();
                            if (md5Promised != null && !md5Promised.startsWith("\"")) {
                                // The digest covers only the bytes read before close, so a caller
                                // that closes before end of stream compares a partial digest.
                                String md5Received = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
                                if (!md5Promised.equals(md5Received)) {
                                    throw new IOException(String.format(
                                            "\n\tMD5 %s\n\t!=  %s",
                                            md5Promised,
                                            md5Received
                                    ));
                                } else {
                                    Logger.info(getClass(), String.format(
                                            "MD5 %s == %s",
                                            md5Promised,
                                            md5Received
                                    ));
                                }
                            }
                        }
                    };
                }
            } finally {
                // When no stream is handed out, because of an error status or a missing entity,
                // the response is closed here. Otherwise the wrapper's close owns it. A missing
                // entity makes the method return null.
                if (null == in) {
                    response.close();
                }
            }

            return in;
        }
        catch(Throwable t) {
            throw asIOException(t);
        }
    }

    @Override
    public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
        // The declared upload length and the return value both come from available() at call time.
        // For a ByteArrayInputStream this is its whole remaining size.
        long len = in.available();

        // Size in MiB for the log only, for example 2,097,152 bytes logs as 2.0.
        double size = (len/1_048_576D);

        Logger.info(getClass(), in + ", " + target + ", " + Arrays.toString(options) + ", len=" + size + " MiB");

        try {
            in = new InputStreamProgressWrapper(in, progressMonitor, len);
            MessageDigest md5MessageDigest = MD5.getMessageDigest();
            in = new DigestInputStream(in, md5MessageDigest);
            InputStreamEntity entity = new InputStreamEntity(in, len, ContentType.APPLICATION_OCTET_STREAM);

            // The target is a bucket/object path relative to the namespace URL, for example
            // "testbucket/file.csv".
            HttpPut httpput = signMessage(new HttpPut(URIEncoder.toASCIIString(namespaceUrl + target)));

            httpput.setEntity(entity);

            CloseableHttpResponse response = client.execute(httpput);

            try {
                // Only 201 Created counts as a successful upload.
                if (HttpStatus.SC_CREATED != response.getCode()) {
                    throw new IOException(String.valueOf(response.getReasonPhrase()));
                }
            }
            finally {
                // The digest is taken after execute has consumed the request body, so it covers
                // exactly the bytes sent and is compared with the ETag hex value.
                final String md5Promised = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
                // a refused upload has no ETag to check: its refusal is what is reported
                final String md5Received = HttpStatus.SC_CREATED == response.getCode() ? response.getFirstHeader(HttpHeaders.ETAG).getValue() : md5Promised;
                response.close();
                // Because a refused upload compares the digest with itself, no MD5 error replaces
                // the status error thrown in the try block.
                if (!md5Promised.equals(md5Received)) {
                    throw new IOException(String.format(
                            "\n\tMD5 %s\n\t!=  %s",
                            md5Promised,
                            md5Received
                    ));
                } else {
                    Logger.info(getClass(), String.format(
                            "MD5 %s == %s",
                            md5Promised,
                            md5Received
                    ));
                }
            }
        }
        catch(Throwable t) {
            throw asIOException(t);
        }

        return len;
    }

    @Override
    public void delete(String target) throws IOException {
        Logger.info(getClass(), target);

        try {
            // The target is a bucket/object path relative to the namespace URL.
            HttpDelete httpdelete = signMessage(new HttpDelete(URIEncoder.toASCIIString(namespaceUrl + target)));
            CloseableHttpResponse response = client.execute(httpdelete);

            try {
                // Only 204 No Content counts as a successful delete, so a missing object (404) is
                // reported as a failure.
                if (HttpStatus.SC_NO_CONTENT != response.getCode())
                    throw new IOException(String.valueOf(response.getReasonPhrase()));
            }
            finally {
                response.close();
            }
        }
        catch(Throwable t) {
            throw asIOException(t);
        }
    }

    /**
     * The script, MD5 and pre-processing overrides below delegate unchanged to Location.
     */
    @Override
    public ScriptOutput logExecuteScript(String tagName, String executeScriptStr, String scriptName, String targetDir) {
        return super.logExecuteScript(tagName, executeScriptStr, scriptName, targetDir);
    }

    @Override
    public ScriptOutput executeScript(String executeScriptStr, String scriptName, String targetDir) {
        return super.executeScript(executeScriptStr, scriptName, targetDir);
    }

    @Override
    public MD5 getMd5(Path path, long offset, long size) {
        return super.getMd5(path, offset, size);
    }

    @Override
    public String toString() {
        // Shows the user and namespace URL, never the password.
        return user + "@" + namespaceUrl + " " + super.toString();
    }

    @Override
    public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
        return super.doPreProcessing(transferId, fileInfos, targetDir);
    }

    @Override
    public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest {
        // One variable is reused for each HEAD and PUT response, and each response is closed in
        // its own finally block.
        CloseableHttpResponse response = null;
        boolean restartRequired = false;
        try {
            String container = targetDir;
            // Makes the target directory a prefix, for example "testbucket" becomes "testbucket/".
            if(!container.endsWith("/"))
                container += "/";
            for(FileInfo fileInfo : fileInfos) {
                // Holds the chunks still unverified, keyed by name. Chunks that share a name
                // collapse into one entry.
                Map<String,FileChunk> chunkMap = new HashMap<>();

                for(FileChunk chunk : fileInfo.getFileChunks())
                    chunkMap.put(chunk.getName(), chunk);


                // Each chunk is checked with a signed HEAD request under the container.
                for(FileChunk fileChunk : fileInfo.getFileChunks()) {
                    HttpHead httphead = signMessage(new HttpHead(URIEncoder.toASCIIString(namespaceUrl + container + fileChunk.getName())));
                    response = client.execute(httphead);

                    try {
                        // A chunk that is absent or not answered with 200 stays in the map, which
                        // later forces a restart.
                        if (HttpStatus.SC_OK != response.getCode())
                            continue;
                        String rmd5 = response.getFirstHeader(HttpHeaders.ETAG).getValue();
                        fileChunk.calculateMd5();
                        String fmd5 = fileChunk.getMd5();
                        // A chunk counts as transferred only when the server ETag equals the
                        // chunk's MD5, which is read after calculateMd5 has run for that chunk.
                        if (ModelUtil.areEqual(rmd5, fmd5)) {
                            fileChunk.setTransferred(true);
                            chunkMap.remove(fileChunk.getName());
                        }
                    }
                    finally {
                        response.close();
                    }
                }
                // An empty map means every distinct chunk name was verified. For example, 3 chunks
                // with 2 verified leave 1 entry, and the else branch requests a restart.
                if(chunkMap.isEmpty()) {
                    // A single-chunk file gets no manifest, and it is not marked transferred here.
                    if(fileInfo.getFileChunks().size() > 1) {


                        String name = fileInfo.getPath().getFileName().toString();

                        // In Swift, X-Object-Manifest names "container/prefix", and the large
                        // object is served from the segments whose names start with that prefix,
                        // here the file name plus "-".
                        String manifestValue = container + name + "-";
                        MD5 md5 = new MD5();
                        StringBuilder sb = new StringBuilder();

                        for(FileChunk fileChunk : fileInfo.getFileChunks()) {
                            // Each chunk's MD5 was computed in the loop above, because an empty
                            // map means every chunk passed the calculateMd5 step.
                            sb.append(fileChunk.getMd5());
                        }
                        // The MD5 of the concatenated chunk MD5 hex strings, for example
                        // md5("aa…bb…") for two chunks, is only logged next to the file and server
                        // values. Nothing is compared against it.
                        String manifestETag = md5.calculate(sb.toString().getBytes(StandardCharsets.UTF_8));
                        Logger.info(getClass(), "manifestETag = " + manifestETag);

                        String fileETag = fileInfo.getMd5();
                        Logger.info(getClass(), "fileETag = " + fileETag);

                        HttpPut httpput = signMessage(new HttpPut(URIEncoder.toASCIIString(namespaceUrl + container + name)));

                        // Empty manifest object pointing at the uploaded chunk segments
                        httpput.addHeader("X-Object-Manifest", manifestValue);

                        // The manifest object itself has an empty body.
                        httpput.setEntity(new StringEntity(""));

                        response = client.execute(httpput);

                        try {
                            if (HttpStatus.SC_CREATED != response.getCode()) {
                                // The IOException thrown next leaves through the catch below, so
                                // this flag does not produce the restart request at the end.
                                restartRequired = true;
                                String msg = response.getReasonPhrase();
                                HttpEntity httpEntity = response.getEntity();
                                if(httpEntity != null) {
                                    msg += " - " + EntityUtils.toString(httpEntity);
                                }
                                throw new IOException(msg);
                            }

                            String md5Received = response.getFirstHeader(HttpHeaders.ETAG).getValue();
                            Logger.info(getClass(),"md5Received = " + md5Received);
                        }
                        finally {
                            response.close();
                        }

                        fileInfo.setTransferred(true);
                    }
                }
                else {
                    // The other files are still processed, and the restart request is raised only
                    // after the loop finishes.
                    restartRequired = true;
                }
            }
        }
        catch(Throwable t) {
            throw asIOException(t);
        }
        // Restart is signalled only after every file has been examined without an I/O failure.
        if(restartRequired)
            throw new TransferRestartRequest();
    }

    private <T extends BasicClassicHttpRequest> T signMessage(T message) throws IOException, EncodingException {
        // Adds a Basic Authorization header with Base64 of "user:password". After disconnect
        // userData is null and Base64 encoding throws NullPointerException, so signing fails until
        // setPassword is called again.
        message.addHeader(HttpHeaders.AUTHORIZATION, String.format("Basic %s", Base64.getEncoder().encodeToString(userData)));
        return message;
    }


    /**
     * A single factory shared by every instance, set through registerFactory. While it is null,
     * find returns null and testBucketUrl reports NO_FACTORY.
     */
    private static OracleSwiftObjectStorageFactory FACTORY = null;

    public static void registerFactory(OracleSwiftObjectStorageFactory factory) {
        FACTORY = factory;
    }

    public static String getNamespaceUrl(String swiftUrl) {
        // Keeps two path segments after the host, for example ".../v1/NAMESPACE/BUCKET/FILE"
        // becomes ".../v1/NAMESPACE".
        return getPartialUrl(swiftUrl, 2);
    }

    public static String getBucketUrl(String swiftUrl) {
        // Keeps three path segments after the host, for example ".../v1/NAMESPACE/BUCKET/FILE"
        // becomes ".../v1/NAMESPACE/BUCKET".
        return getPartialUrl(swiftUrl, 3);
    }

    // Cuts the URL after the given number of path segments
    private static String getPartialUrl(String swiftUrl, int pathSegments) {

        int count = pathSegments + 2;

        // A URL with exactly count slashes is already at the wanted depth and has no trailing
        // slash, so it is returned unchanged.
        if(count == countStringInString("/", swiftUrl))
            return swiftUrl;

        int index = nthIndexOfStringInString(count + 1, "/", swiftUrl);
        if(index > -1)
            return swiftUrl.substring(0, index);
        return null;
    }

    /**
     * Searching starts at index 1, so a match at position 0 is never counted. Each later search
     * resumes one past the previous match, and the loop ends when indexOf returns -1.
     */
    private static int countStringInString(String search, String target) {
        int index = 0;
        int count = 0;
        while(index > -1) {
            index = target.indexOf(search, index + 1);
            if (index > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the index of the n-th match, or -1 when there are fewer than n.
     */
    private static int nthIndexOfStringInString(int n, String search, String target) {
        int index = -1;
        while((n > 0) && ((index = target.indexOf(search, index + 1)) > -1)) {
            n--;
        }
        return index;
    }
    public static OracleSwiftObjectStorage find(String swiftUrl) {
        if(null == FACTORY) {
            return null;
        }
        // The factory is looked up by namespace URL, so every bucket under one namespace resolves
        // to the same storage.
        return FACTORY.find(getNamespaceUrl(swiftUrl));
    }

    public static LocationTestInfo testBucketUrl(String swiftBucketUrl) {
        return testBucketUrl(swiftBucketUrl, false);
    }

    public static LocationTestInfo testBucketUrl(String swiftBucketUrlIn, boolean promptUserForAdd) {
        Logger.info(clazz, swiftBucketUrlIn + " " + String.valueOf(promptUserForAdd));
        // The input is cut to bucket depth first, so an object URL tests its bucket.
        String swiftBucketUrl = getBucketUrl(swiftBucketUrlIn);
        LocationTestInfo result = new LocationTestInfo();
        try {
            if (null == FACTORY) {
                result.setResult(LocationTestInfo.Result.NO_FACTORY);
                return result;

            }

            OracleSwiftObjectStorageInfo info = FACTORY.getInfo(swiftBucketUrl);
            if(!info.isEnabled()) {
                result.setResult(LocationTestInfo.Result.NOT_ENABLED);
                return result;
            }

            OracleSwiftObjectStorage storage = info.getStorage();
            if(null == storage) {
                if(promptUserForAdd) {
                    if(FACTORY.canPromptUserForAdd()) {
                        // After the user adds a storage, the test runs once more with prompting
                        // off, so it cannot prompt again.
                        if (FACTORY.promptUserForAdd(swiftBucketUrl))
                            return testBucketUrl(swiftBucketUrl, false);
                        result.setResult(LocationTestInfo.Result.USER_CANCELLED);
                        return result;
                    }
                    result.setResult(LocationTestInfo.Result.NOT_FOUND_NO_PROMPT);
                    return result;
                }
                result.setResult(LocationTestInfo.Result.NOT_FOUND);
                return result;
            }

            final String target;
            if (swiftBucketUrl.endsWith("/"))
                target = swiftBucketUrl.substring(0, swiftBucketUrl.length() - 1);
            else
                target = swiftBucketUrl;

            // The bucket name is the last segment, for example ".../NS/BUCKET" gives "BUCKET".
            String name = target.substring(target.lastIndexOf("/") + 1);

            storage.connect();
            try {
                storage.testRoundTripIO(name);
                result.setResult(LocationTestInfo.Result.PASS);
            } finally {
                // The storage is disconnected even after a failure, which also clears the
                // credentials it holds.
                storage.disconnect();
            }
        }
        catch(Throwable t) {
            // Any throwable, including a connect failure, marks the test FAIL and keeps the cause
            // for the caller.
            result.setResult(LocationTestInfo.Result.FAIL);
            result.setThrowable(t);
        }
        Throwable t = result.getThrowable();
        if(null == t)
            Logger.info(clazz, String.valueOf(result.getResult()));
        else
            Logger.info(clazz, String.valueOf(result.getResult()), t);
        return result;
    }


    // Test Script
    private static boolean DUMMY = false;
    /**
     * Configures package logging. The storage tests run only when DUMMY is true.
     */
    public static void main(String[] args) {
        TransferManager.INSTANCE.setPackageLogStream(System.out, false);
        TransferManager.INSTANCE.setPackageLogLevel(Level.INFO);
        if(DUMMY) {
            OracleSwiftObjectStorage storage = new OracleSwiftObjectStorage("","");
            storage.test();
        }
    }
    /**
     * Bucket and local file used by the manual tests below.
     */
    private static String BUCKET_NAME = "testbucket";
    private static String filePath2 = "/Users/testuser/SHARED/test/Bank_Account_or_Service_Complaints.csv";
    /**
     * The asserts record the expected URL trimming and run only when assertions are enabled. Each
     * round-trip test is timed with RunnableTimer.
     */
    private void test() {
        Logger.info(clazz, getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));
        Logger.info(clazz, getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE")));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET")));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/")));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE")));
        assert(null == getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1"));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE")));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/")));
        assert("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET")));
        assert(null == getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/"));

        try {
            RunnableTimer.time("testRoundTripIO", () -> {
                try {
                    testRoundTripIO(BUCKET_NAME);
                } catch (Throwable t) {
                    Logger.warn(getClass(), t);
                }
            });
            RunnableTimer.time("testFileRoundTripIO", () -> testFileRoundTripIO(filePath2));
            RunnableTimer.time("testManagedFileRoundTripIO", () -> testManagedFileRoundTripIO(filePath2));
        } catch (Throwable t) {
            Logger.warn(getClass(), t);
        }
    }

    private void testRoundTripIO(String bucketName) throws IOException {
        Logger.info(getClass(),"testRoundTripIO");
        try {
            // The temp file only provides a unique object name, which is why it is deleted at
            // once.
            File file = File.createTempFile("testRoundTripIO", ".pangram");
            String objectName = file.getName();

            file.delete();

            String out = "The wizard quickly jinxed the gnomes before they vaporized";

            InputStream source = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));

            String target = bucketName + "/" + objectName;
            copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
            // Size 0 downloads the whole object, so the wrapper also checks the ETag MD5 when the
            // reader is closed.
            InputStream in = asInputStream(Paths.get(bucketName, objectName), 0, 0, new SimpleByteProgressMonitor());
            StringBuilder sb = new StringBuilder();
            try (Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                int c = 0;
                while ((c = reader.read()) != -1) {
                    sb.append((char) c);
                }
            }
            // The object is deleted before the comparison. A content mismatch is only logged, so
            // callers such as testBucketUrl see success unless an I/O or MD5 error was thrown.
            delete(target);

            if (out.equals(sb.toString()))
                Logger.info(getClass(),"testRoundTripIO - PASSED");
            else
                Logger.warn(getClass(),"testRoundTripIO - FAILED");
        }
        catch(Throwable t) {
            throw asIOException(t);
        }
    }

    private void testFileRoundTripIO(String filePath) {
        String tag = "testFileRoundTripIO(" + filePath + ")";
        Logger.info(getClass(),tag);
        try {
            String bucketName = BUCKET_NAME;

            File file = new File(filePath);
            URL fileURL = file.toURI().toURL();

            // The object name is the class simple name plus "-" plus the file name.
            String objectName = getClass().getSimpleName() + "-" + file.getName();

            InputStream source = fileURL.openStream();
            String target = bucketName + "/" + objectName;

            long start = System.nanoTime();
            copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
            long now = System.nanoTime();
            long duration = now - start;
            // Nanoseconds are converted to seconds for df, for example 3,500,000,000 ns becomes
            // "03.5000".
            double elapsed = duration/1.0E9;
            Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            start = System.nanoTime();
            InputStream in = asInputStream(Paths.get(bucketName, objectName), 0, 0, new SimpleByteProgressMonitor());
                try {
                    // The download is written next to the source file with "-" and the class
                    // simple name appended.
                    final OutputStream os = new FileOutputStream(filePath + "-" + getClass().getSimpleName());
                    try {
                        byte[] buffer = new byte[4096];
                        int l;
                        while ((l = in.read(buffer)) != -1) {
                            os.write(buffer, 0, l);
                        }
                        os.flush();
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
            now = System.nanoTime();
            duration = now - start;
            elapsed = duration/1.0E9;
            Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
        }
        catch(Throwable t) {
            Logger.warn(getClass(), t);
        }
    }

    /**
     * Set on the task manager's callback thread and polled by the waiting loop, so volatile makes
     * the update visible across threads.
     */
    private volatile boolean taskDone = false;

    private void testManagedFileRoundTripIO(String filePath) {
        String tag = "testManagedFileRoundTripIO(" + filePath + ")";
        Logger.info(getClass(),tag);
        try {
            final String bucketName = BUCKET_NAME;

            FileSet fileSet = new FileSet(Location.getLocal(), Collections.<String>emptySet());
            fileSet.add(filePath);

            // The task uses this storage as the destination and the fixed bucket as the target
            // directory.
            TransferTask transferTask = TransferManager.INSTANCE.createTransferTask(tag, IRaptorTaskRunMode.NO_GUI, fileSet, this, bucketName);

            final long start = System.nanoTime();
            final File file = new File(filePath);

            final MD5 md5 = new MD5();
            // The local file's MD5 is computed before the upload starts, so that time falls inside
            // the measured elapsed times.
            final String md5Promised = md5.calculate(filePath);

            taskDone = false;
            transferTask.getDescriptor().addListener(new RaptorTaskAdapter(){
                @Override
                public void taskFailed(RaptorTaskEvent e) {
                    Logger.severe(getClass(), e.getThrowable());
                    taskDone = true;
                }

                @Override
                public void taskFinished(RaptorTaskEvent e) {
                    try {
                        long now = System.nanoTime();
                        long duration = now - start;
                        double elapsed = duration / 1.0E9;
                        Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

                        // The object is fetched under the plain file name, and the digest below is
                        // compared with the local file's MD5.
                        InputStream in = asInputStream(Paths.get(bucketName, file.getName()), 0, 0, new SimpleByteProgressMonitor());
                        final MessageDigest md5MessageDigest = MD5.getMessageDigest();
                        in = new DigestInputStream(in, md5MessageDigest);
                        try {
                            final OutputStream os = new FileOutputStream(filePath + "-" + clazz.getSimpleName());
                            try {
                                byte[] buffer = new byte[4096];
                                int l;
                                while ((l = in.read(buffer)) != -1) {
                                    os.write(buffer, 0, l);
                                }
                                os.flush();
                            } finally {
                                os.close();
                            }
                        } finally {
                            in.close();
                        }
                        final String md5Received = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
                        if (!md5Promised.equals(md5Received)) {
                            Logger.severe(clazz, String.format(
                                    "\n\tMD5 %s\n\t!=  %s",
                                    md5Promised,
                                    md5Received
                            ));
                        } else {
                            Logger.info(clazz, String.format(
                                    "MD5 %s == %s",
                                    md5Promised,
                                    md5Received
                            ));
                        }
                        // Measured from the same start, so this is the total time since the task
                        // was created, not the download time alone.
                        now = System.nanoTime();
                        duration = now - start;
                        elapsed = duration / 1.0E9;
                        Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
                    }
                    catch(Throwable t) {
                        Logger.severe(getClass(), t);
                    }
                    finally {
                        taskDone = true;
                    }
                }
            });

            RaptorTaskManager.getInstance().addTask(transferTask);
           try {
                // Polls every 250 ms, and the loop ends only when one of the two callbacks sets
                // taskDone.
                while(!taskDone) {
                Thread.sleep(250);
            }
           } catch (Throwable t) {
               Logger.severe(getClass(), tag, t);
           }

        }
        catch(Throwable t) {
            Logger.warn(getClass(), t);
        }
    }

    /**
     * Shared seconds format with at least two integer digits and four decimals, for example 3.5
     * prints as "03.5000".
     */
    private static DecimalFormat df = new DecimalFormat("#00.0000");

}
