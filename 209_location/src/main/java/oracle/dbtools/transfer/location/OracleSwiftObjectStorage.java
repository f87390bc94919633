/*
 * Implements a Location on a Swift-style object store over HTTPS, using a pooled Apache HttpClient
 * and sending Basic credentials on every request. The call order is: the constructor, then
 * setPassword, then connect (which builds the client once and checks the credentials with a HEAD),
 * then any of asInputStream, copy, delete or doPostProcessing, and finally disconnect, which drops
 * the credentials and closes the client. Downloads and uploads compare an MD5 digest of the
 * streamed bytes with the server's ETag. Post-processing confirms each uploaded chunk and writes a
 * manifest object for files with several chunks. Static helpers cut Swift URLs down to their
 * namespace or bucket prefix, and route lookups and connection tests through a registered factory.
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

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.util.EntityUtils;

/**
 * Location backed by the Oracle Swift Object Storage RESTful API.
 */
public class OracleSwiftObjectStorage extends Location {

  private static final Class<?> clazz = OracleSwiftObjectStorage.class;
  /**
   * init sends this string as the User-Agent on every request.
   */
  private static final String USER_AGENT = clazz.getCanonicalName() + "/19.1";
  /**
   * After the constructor this always ends with "/", so bucket and object names are appended
   * directly to form request URLs.
   */
  private String namespaceUrl;
  private String user;
  /**
   * Bytes of "user:key" that signMessage Base64-encodes into the Basic header. It is null until
   * setPassword is called and again after disconnect, and connect refuses to run while it is null.
   */
  private byte[] userData;
  /**
   * Null until the first connect builds it; disconnect closes it and sets it back to null so a
   * later connect builds a fresh one.
   */
  private CloseableHttpClient client;

  public OracleSwiftObjectStorage(String namespaceUrl, String user) {
    assert namespaceUrl != null;
    assert user != null;
    this.namespaceUrl = namespaceUrl;
    if (!this.namespaceUrl.endsWith("/")) this.namespaceUrl += "/";
    this.user = user;
  }

  /**
   * API Key
   *
   * @param userData the key used with the user name for basic authentication
   */
  public void setPassword(String userData) throws IOException {
    assert userData != null;
    // The bytes use the platform default charset because getBytes is called without an argument.
    this.userData = (user + ":" + userData).getBytes();
  }

  /**
   * The clone shares the same credential array reference but gets no client, so it must call
   * connect itself before any I/O.
   */
  public Location clone() {
    OracleSwiftObjectStorage clone = new OracleSwiftObjectStorage(namespaceUrl, user);
    clone.userData = this.userData;
    return clone;
  }

  /**
   * Called before any other methods of a Location are called
   *
   * @throws IOException
   */
  public void connect() throws IOException {
    if (null == userData) {
      throw new UnsupportedOperationException("Password must be set before calling connect");
    }
    if (!namespaceUrl.substring(0, 8).equalsIgnoreCase("https://")) {
      throw new UnsupportedOperationException("Protocol MUST be https");
    }
    try {
      // The client is built once and reused across later connect calls until disconnect.
      if (null == client) init();
    } catch (Throwable t) {
      String msg = "Unable to create client";
      Logger.severe(getClass(), msg, t);
      throw new IOException(msg, t);
    }
    try {
      // test user password
      HttpHead httphead = signMessage(new HttpHead(URIEncoder.toASCIIString(namespaceUrl)));
      CloseableHttpResponse response = client.execute(httphead);
      try {
        if (HttpStatus.SC_UNAUTHORIZED == response.getStatusLine().getStatusCode()) {
          throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
        }
      } finally {
        response.close();
      }
      Logger.info(getClass(), namespaceUrl);
    } catch (Throwable t) {
      throw asIOException(t);
    }
  }

  /**
   * Sets a 60 second socket read timeout and allows up to 10 pooled connections per route, which
   * bounds how many parallel requests reach one host.
   */
  private void init() {
    SocketConfig socketConfig = SocketConfig.custom().setSoTimeout(60000).build();
    PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager();
    connMgr.setDefaultSocketConfig(socketConfig);
    connMgr.setDefaultMaxPerRoute(10);
    HttpClientBuilder builder = HttpClients.custom();
    builder.setConnectionManager(connMgr);
    builder.setUserAgent(USER_AGENT);
    // This must run before ProxySelector.getDefault is read below, so that proxy settings made by
    // a subclass reach the route planner.
    initProxy();
    HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
    builder.setRoutePlanner(routePlanner);

    client = builder.build();
  }

  /**
   * Hook for subclasses to set up proxy settings before the client is built.
   */
  protected void initProxy() {
  }

  /**
   * Called when all operations are complete.
   */
  public void disconnect() {
    // Clearing the credentials means a later connect throws until setPassword is called again.
    userData = null;
    if (client != null) {
      try {
        client.close();
      } catch (IOException e) {
        Logger.warn(getClass(), e);
      }
      client = null;
    }

    Logger.info(getClass(), namespaceUrl);
  }

  /**
   * Get an InputStream that represents the data starting at position and size bytes long. If size is not
   * positive then the whole object is returned.
   * <p>
   * Note the stream MUST be closed by the caller
   */
  public InputStream asInputStream(Path path, long position, long size) throws IOException {
    return asInputStream(path, position, size, null);
  }

  /**
   * The progress monitor, when given, wraps the raw content stream so byte counts are reported as
   * the body is read.
   */
  private InputStream asInputStream(Path path, long position, long size, TransferTaskProgressMonitor progressMonitor) throws IOException {
    InputStream in = null;
    try {
      // The last path element is the object and its parent's name is the bucket; for example,
      // Paths.get("sqldev", "a.csv") requests namespaceUrl + "sqldev/a.csv".
      String name = path.getFileName().toString();
      String bucket = path.getParent().getFileName().toString();

      HttpGet httpget = signMessage(new HttpGet(URIEncoder.toASCIIString(namespaceUrl + bucket + '/' + name)));

      boolean rangedRequest = false;
      if (size > 0) {
        // The HTTP range is inclusive: position 100 with size 50 gives "bytes=100-149".
        String range = "bytes=" + position + '-' + (position + size - 1);
        httpget.addHeader(HttpHeaders.RANGE, range);
        rangedRequest = true;
      }
      CloseableHttpResponse response = client.execute(httpget);
      try {
        int status = response.getStatusLine().getStatusCode();
        // A 200 reply is always accepted, and a 206 reply only for a ranged request.
        if (HttpStatus.SC_OK != status && !(rangedRequest && HttpStatus.SC_PARTIAL_CONTENT == status)) {
          throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
        }
        HttpEntity entity = response.getEntity();
        if (entity != null) {
          in = entity.getContent();
          if (progressMonitor != null) {
            Header lengthHeader = response.getFirstHeader(HttpHeaders.CONTENT_LENGTH);
            String length = null == lengthHeader ? null : lengthHeader.getValue();
            // Without a Content-Length header the wrapper receives -1 as the total.
            long len = null == length ? -1 : Long.parseLong(length);
            in = new InputStreamProgressWrapper(in, progressMonitor, len);
          }
          Header objectManifestHeader = response.getFirstHeader("x-object-meta-X-Object-Manifest");
          // A response carrying this manifest metadata is handled like a ranged one, so no
          // whole-object MD5 check is made.
          if (objectManifestHeader != null) {
            rangedRequest = true;
          }
          // Whole-object downloads take the ETag as the expected digest; a quoted ETag is treated
          // as not being a plain MD5, and no digest is computed for it.
          final String md5Promised = rangedRequest ? null : response.getFirstHeader(HttpHeaders.ETAG).getValue();
          final MessageDigest md5MessageDigest;
          if (md5Promised != null && !md5Promised.startsWith("\"")) {
            md5MessageDigest = MD5.getMessageDigest();
            in = new DigestInputStream(in, md5MessageDigest);
          } else {
            md5MessageDigest = null;
          }
          in = new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
              super.close();
              response.close();
              if (md5Promised != null && !md5Promised.startsWith("\"")) {
                String md5Received = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
                if (!md5Promised.equals(md5Received)) {
                  throw new IOException(String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
                } else {
                  Logger.info(getClass(), String.format("MD5 %s == %s", md5Promised, md5Received));
                }
              }
            }
          };
        }
      } finally {
        // The response is closed here only when no stream was produced; otherwise the returned
        // stream owns it and releases it on close.
        if (null == in) response.close();
      }
    } catch (Throwable t) {
      throw asIOException(t);
    }
    return in;
  }

  /**
   * Copy the read stream to the target location. If target exists then overwrite.
   */
  public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
    // The upload length comes from in.available(), and that one value serves as the progress
    // total, the entity Content-Length and the return value.
    long len = in.available();
    // Converts bytes to MiB for the log line only; for example, 5242880 bytes logs as 5.0 MiB.
    double size = len / 1048576.0;
    Logger.info(getClass(), in + ", " + target + ", " + Arrays.toString(options) + ", len=" + size + " MiB");
    try {

      InputStream inw = new InputStreamProgressWrapper(in, progressMonitor, len);
      MessageDigest md5MessageDigest = MD5.getMessageDigest();
      // The digest is taken as the entity streams the body to the server, so it reflects exactly
      // the bytes sent.
      inw = new DigestInputStream(inw, md5MessageDigest);
      InputStreamEntity entity = new InputStreamEntity(inw, len);

      HttpPut httpput = signMessage(new HttpPut(URIEncoder.toASCIIString(namespaceUrl + target)));
      httpput.setEntity(entity);

      CloseableHttpResponse response = client.execute(httpput);
      try {
        // Only 201 Created counts as success for the PUT.
        if (HttpStatus.SC_CREATED != response.getStatusLine().getStatusCode()) {
          throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
        }
      } finally {
        // The local digest is compared with the ETag only when the server returns one; without an
        // ETag no check is made.
        String md5Promised = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
        Header eTagHeader = response.getFirstHeader(HttpHeaders.ETAG);
        String md5Received = null == eTagHeader ? null : eTagHeader.getValue();
        response.close();
        if (md5Received != null && !md5Promised.equals(md5Received)) {
          throw new IOException(String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
        } else if (md5Received != null) {
          Logger.info(getClass(), String.format("MD5 %s == %s", md5Promised, md5Received));
        }
      }
      return len;
    } catch (Throwable t) {
      throw asIOException(t);
    }
  }

  /**
   * Delete the target object.
   *
   * @param target bucket and object name relative to the namespace
   */
  public void delete(String target) throws IOException {
    Logger.info(getClass(), target);
    try {
      // target is "bucket/object" relative to the namespace, and only 204 No Content counts as
      // success.
      HttpDelete httpdelete = signMessage(new HttpDelete(URIEncoder.toASCIIString(namespaceUrl + target)));
      CloseableHttpResponse response = client.execute(httpdelete);
      try {
        if (HttpStatus.SC_NO_CONTENT != response.getStatusLine().getStatusCode()) {
          throw new IOException(String.valueOf(response.getStatusLine().getReasonPhrase()));
        }
      } finally {
        response.close();
      }
    } catch (Throwable t) {
      throw asIOException(t);
    }
  }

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

  public String toString() {
    return user + '@' + namespaceUrl + ' ' + super.toString();
  }

  /**
   * Uses the default pre-processing.
   */
  public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
    return super.doPreProcessing(transferId, fileInfos, targetDir);
  }

  /**
   * Checks each uploaded chunk against its ETag and, for files with more than one chunk, creates the
   * manifest object that joins them.
   *
   * @param fileInfos file chunks for the transfer
   * @throws IOException                if there is some non-recoverable error
   * @throws TransferRestartRequest     if a chunk is missing or does not match, so the task should be restarted
   */
  public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest {
    CloseableHttpResponse response = null;
    boolean restartRequired = false;
    try {
      // The container gets a trailing slash so chunk and manifest names can be appended directly.
      String container = targetDir;
      if (!container.endsWith("/")) {
        container += '/';
      }

      for (FileInfo fileInfo : fileInfos) {
        // Holds the chunks not yet confirmed on the server; each confirmed chunk is removed, so
        // anything left means a restart is needed. Chunks with duplicate names collapse to one
        // entry.
        Map<String, FileChunk> chunkMap = new HashMap<>();
        for (FileChunk chunk : fileInfo.getFileChunks()) {
          chunkMap.put(chunk.getName(), chunk);
        }
        for (FileChunk fileChunk : fileInfo.getFileChunks()) {
          HttpHead httphead = signMessage(new HttpHead(URIEncoder.toASCIIString(namespaceUrl + container + fileChunk.getName())));
          response = client.execute(httphead);
          try {
            // A chunk that is not found stays in chunkMap and later forces a restart.
            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
              continue;
            }
            String rmd5 = response.getFirstHeader(HttpHeaders.ETAG).getValue();
            // The local MD5 is computed here so it can be compared with the server's ETag for the
            // chunk.
            fileChunk.calculateMd5();
            String fmd5 = fileChunk.getMd5();
            if (ModelUtil.areEqual(rmd5, fmd5)) {
              fileChunk.setTransferred(true);
              chunkMap.remove(fileChunk.getName());
            }
          } finally {
            response.close();
          }
        }

        // Manifest creation happens only when every chunk is confirmed; a single-chunk file needs
        // no manifest and is not marked here.
        if (chunkMap.isEmpty()) {
          if (fileInfo.getFileChunks().size() > 1) {
            String name = fileInfo.getPath().getFileName().toString();
            // Under the Swift dynamic large object scheme, X-Object-Manifest names
            // "container/prefix", and the segments whose names start with that prefix are served
            // as one object. For example, "sqldev/" + "data.csv" + "-" gives "sqldev/data.csv-".
            String manifestValue = container + name + '-';

            MD5 md5 = new MD5();
            StringBuilder sb = new StringBuilder();
            for (FileChunk fileChunk : fileInfo.getFileChunks()) {
              sb.append(fileChunk.getMd5());
            }
            // An MD5 of the concatenated chunk MD5 hex strings, which is how Swift forms a
            // manifest's ETag; here it is logged next to the whole-file MD5 for diagnosis.
            String manifestETag = md5.calculate(sb.toString().getBytes(StandardCharsets.UTF_8));
            Logger.info(getClass(), "manifestETag = " + manifestETag);
            String fileETag = fileInfo.getMd5();
            Logger.info(getClass(), "fileETag = " + fileETag);

            // The manifest is a PUT with no body, and only 201 Created counts as success.
            HttpPut httpput = signMessage(new HttpPut(URIEncoder.toASCIIString(namespaceUrl + container + name)));
            httpput.addHeader("X-Object-Manifest", manifestValue);

            response = client.execute(httpput);
            try {
              if (HttpStatus.SC_CREATED != response.getStatusLine().getStatusCode()) {
                restartRequired = true;
                String msg = response.getStatusLine().getReasonPhrase();
                HttpEntity entity = response.getEntity();
                if (entity != null) msg += " - " + EntityUtils.toString(entity);
                throw new IOException(msg);
              }
              String md5Received = response.getFirstHeader(HttpHeaders.ETAG).getValue();
              Logger.info(getClass(), "md5Received = " + md5Received);
            } finally {
              response.close();
            }
            // The whole file counts as transferred only after its manifest has been created.
            fileInfo.setTransferred(true);
          }
        } else {
          // The loop continues with the remaining files, so every file's chunks are checked before
          // a restart is requested.
          restartRequired = true;
        }
      }
    } catch (Throwable t) {
      throw asIOException(t);
    }

    // Thrown only after all files have been processed, so chunks confirmed in this pass keep their
    // transferred flag for the restarted task.
    if (restartRequired) {
      throw new TransferRestartRequest();
    }

  }

  /**
   * Each request carries its own Basic header built from userData, so userData must be set, as
   * connect checks.
   */
  private <T extends AbstractHttpMessage> T signMessage(T message) throws IOException, EncodingException {
    message.addHeader("Authorization", String.format("Basic %s", java.util.Base64.getEncoder().encodeToString(userData)));
    return message;
  }

  /*
  SWIFT - store data in Swift Storage Cloud
     * /v1/account/container/object on Swift V1
   */

  //
  // Factory
  //

  private static OracleSwiftObjectStorageFactory FACTORY = null;
  /**
   * A static boolean defaults to false, so main runs test only when this is true.
   */
  private static boolean DUMMY;

  /**
   * find and testBucketUrl go through this factory; while it is null, find returns null and
   * testBucketUrl reports NO_FACTORY.
   */
  public static void registerFactory(OracleSwiftObjectStorageFactory factory) {
    FACTORY = factory;
  }

  //
  // UTILS
  //

  public static String getNamespaceUrl(String swiftUrl) {
    return getPartialUrl(swiftUrl, 2);
  }

  public static String getBucketUrl(String swiftUrl) {
    return getPartialUrl(swiftUrl, 3);
  }

  private static String getPartialUrl(String swiftUrl, int pathSegments) {
    int count = pathSegments + 2;
    if (count == countStringInString("/", swiftUrl)) return swiftUrl;
    int index = nthIndexOfStringInString(count + 1, "/", swiftUrl);
    if (index > -1) return swiftUrl.substring(0, index);
    return null;
  }

  /**
   * Count how many "search" are in the target
   */

  private static int countStringInString(String search, String target) {
    // The search starts at index 1, so a slash at index 0 is never counted.
    int index = 0;
    int count = 0;
    while (index > -1) {
      index = target.indexOf(search, index + 1);
      if (index > 0) count++;
    }
    return count;
  }


  /**
   * Find the index of "search" in target
   *
   * @param n      --- the nth occurrence
   */
  private static int nthIndexOfStringInString(int n, String search, String target) {
    // Returns -1 when target has fewer than n occurrences.
    int index = -1;
    for (; n > 0; n--) {
      index = target.indexOf(search, index + 1);
      if (index < 0) break;
    }
    return index;
  }


  //
  // METHODS
  //

  public static OracleSwiftObjectStorage find(String swiftUrl) {
    if (null == FACTORY) return null;
    // The URL is reduced to its namespace before the lookup, so any object or bucket URL under the
    // same namespace finds the same storage.
    return FACTORY.find(getNamespaceUrl(swiftUrl));
  }

  /**
   * test the container at the swift url provided
   */
  public static LocationTestInfo testBucketUrl(String swiftBucketUrl) {
    return testBucketUrl(swiftBucketUrl, false);
  }

  /**
   * test the container at the swift url provided
   */
  public static LocationTestInfo testBucketUrl(String swiftBucketUrlIn, boolean promptUserForAdd) {
    Logger.info(clazz, swiftBucketUrlIn + ' ' + promptUserForAdd);
    // Reduced to the bucket prefix so the factory and the container-name step below see
    // ".../v1/NS/BUCKET".
    String swiftBucketUrl = getBucketUrl(swiftBucketUrlIn);
    LocationTestInfo result = new LocationTestInfo();
    try {
      if (null == FACTORY) {
        result.setResult(LocationTestInfo.Result.NO_FACTORY);
        return result;
      }

      OracleSwiftObjectStorageInfo info = FACTORY.getInfo(swiftBucketUrl);
      if (!info.isEnabled()) {
        result.setResult(LocationTestInfo.Result.NOT_ENABLED);
        return result;
      }
      OracleSwiftObjectStorage storage = info.getStorage();
      if (null == storage) {
        if (promptUserForAdd) {
          if (FACTORY.canPromptUserForAdd()) {
            boolean added = FACTORY.promptUserForAdd(swiftBucketUrl);
            // The retry passes false, so the recursion goes at most one level deep even if the
            // storage is still missing.
            if (added) return testBucketUrl(swiftBucketUrl, false);
            else {
              result.setResult(LocationTestInfo.Result.USER_CANCELLED);
              return result;
            }
          } else {
            result.setResult(LocationTestInfo.Result.NOT_FOUND_NO_PROMPT);
            return result;
          }
        } else {
          result.setResult(LocationTestInfo.Result.NOT_FOUND);
          return result;
        }
      }
      String target = swiftBucketUrl;
      if (target.endsWith("/")) target = target.substring(0, target.length() - 1);
      // The container name is the last path segment after any trailing slash is removed; for
      // example, ".../NS/BUCKET/" gives "BUCKET".
      target = target.substring(target.lastIndexOf("/") + 1); // find container name
      // connect and disconnect bracket the round trip, and because disconnect clears the
      // credentials, the factory's storage needs setPassword again before its next connect.
      storage.connect();
      try {
        storage.testRoundTripIO(target);
        result.setResult(LocationTestInfo.Result.PASS);
      } finally {
        storage.disconnect();
      }
    } catch (Throwable t) {
      // Any Throwable, including failures from the factory, is recorded as FAIL together with its
      // cause instead of being thrown.
      result.setResult(LocationTestInfo.Result.FAIL);
      result.setThrowable(t);
    }
    Throwable t = result.getThrowable();
    if (null == t) Logger.info(clazz, String.valueOf(result.getResult()));
    else Logger.info(clazz, String.valueOf(result.getResult()), t);
    return result;
  }

  //
  // MAIN
  //

  public static void main(String[] args) {
    // Sends package logging to standard output at INFO level so the test output is visible.
    TransferManager.INSTANCE.setPackageLogStream(System.out, false);
    TransferManager.INSTANCE.setPackageLogLevel(Level.INFO);

    if (DUMMY) {
      OracleSwiftObjectStorage storage = new OracleSwiftObjectStorage("", "");
      storage.test();
    }
  }

  /**
   * Local file used by the file and managed round-trip checks in test.
   */
  private static String filePath2 = "/Users/sampleuser/SHARED/test/Bank_Account_or_Service_Complaints.csv";

  /**
   * Logs and asserts the URL helper results, which only takes effect with assertions enabled, then
   * times three round trips against the bucket "sqldev".
   */
  private void test() {
    Logger.info(clazz, OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));
    Logger.info(clazz, OracleSwiftObjectStorage.getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));

    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));
    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET"));
    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/"));
    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE".equals(OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE"));
    assert null == OracleSwiftObjectStorage.getNamespaceUrl("https://swiftobjectstorage.*.oraclecloud.com/v1");

    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(OracleSwiftObjectStorage.getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/FILE"));
    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(OracleSwiftObjectStorage.getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET/"));
    assert "https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET".equals(OracleSwiftObjectStorage.getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/NAMESPACE/BUCKET"));
    assert null == OracleSwiftObjectStorage.getBucketUrl("https://swiftobjectstorage.*.oraclecloud.com/v1/");
    try {
      RunnableTimer.time("testRoundTripIO", () -> {
        try {
          testRoundTripIO("sqldev");
        } catch (Throwable t1) {
          Logger.warn(getClass(), t1);
        }
      });
      RunnableTimer.time("testFileRoundTripIO", () -> testFileRoundTripIO(filePath2));
      RunnableTimer.time("testManagedFileRoundTripIO", () -> testManagedFileRoundTripIO(filePath2));
    } catch (Throwable t) {
      Logger.warn(getClass(), t);
    }

  }

  private void testRoundTripIO(String bucketName) throws IOException {
    Logger.info(getClass(), "testRoundTripIO");
    try {
      File file;
      // The temp file only supplies a unique object name and is deleted at once; the data comes
      // from the string below.
      file = File.createTempFile("testRoundTripIO", ".pangram");
      String objectName = file.getName();
      file.delete();
      String out = "The wizard quickly jinxed the gnomes before they vaporized";
      InputStream source = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));

      String target = bucketName + '/' + objectName;
      copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);

      // Size 0 requests the whole object, so the ETag MD5 check also runs when the reader closes
      // the stream.
      InputStream in = asInputStream(Paths.get(bucketName, objectName), 0, 0, new SimpleByteProgressMonitor());
      StringBuilder sb = new StringBuilder();
      try (Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
        int c = 0;
        while ((c = reader.read()) != -1) {
          sb.append((char) c);
        }
      }
      // The object is deleted before the comparison, and a mismatch is only logged as a warning,
      // not thrown.
      delete(target);

      if (out.equals(sb.toString())) Logger.info(getClass(), "testRoundTripIO - PASSED");
      else Logger.warn(getClass(), "testRoundTripIO - FAILED");
    } catch (Throwable t) {
      throw asIOException(t);
    }
  }

  private void testFileRoundTripIO(String filePath) {
    String tag = "testFileRoundTripIO(" + filePath + ')';
    Logger.info(getClass(), tag);
    try {
      String bucketName = "sqldev";
      File file = new File(filePath);
      URL fileURL = file.toURI().toURL();
      // The object is named with the class's simple name as a prefix, and the download is written
      // next to the source file with that name as a suffix.
      String objectName = getClass().getSimpleName() + "-" + file.getName();

      InputStream source = fileURL.openStream();

      String target = bucketName + '/' + objectName;
      long start = System.nanoTime();
      copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
      long now = System.nanoTime();
      long duration = now - start;
      // Nanoseconds to seconds; 2500000000 ns gives 2.5, which df prints as "02.5000".
      double elapsed = duration / 1000000000.0;
      Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

      start = System.nanoTime();
      InputStream in = asInputStream(Paths.get(bucketName, objectName), 0, 0, new SimpleByteProgressMonitor());
      try {
        OutputStream os = new FileOutputStream(filePath + "-" + getClass().getSimpleName());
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
      elapsed = duration / 1000000000.0;
      Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
    } catch (Throwable t) {
      Logger.warn(getClass(), t);
    }

  }

  /**
   * Set by the task listener on a task-manager thread and polled by the test thread, so it is
   * volatile to make the write visible.
   */
  private volatile boolean taskDone = false;

  /**
   * Runs a full TransferTask with this storage as the target, then on completion downloads the
   * object and compares its MD5 with the local file's.
   */
  private void testManagedFileRoundTripIO(String filePath) {
    String tag = "testManagedFileRoundTripIO(" + filePath + ')';
    Logger.info(getClass(), tag);
    try {
      String bucketName = "sqldev";

      FileSet fileSet = new FileSet(Location.getLocal(), Collections.emptySet());
      fileSet.add(filePath);
      TransferTask transferTask = TransferManager.INSTANCE.createTransferTask(tag, IRaptorTaskRunMode.NO_GUI, fileSet, this, bucketName);

      final long start = System.nanoTime();
      final File file = new File(filePath);
      final MD5 md5 = new MD5();
      // The expected digest is computed from the local file before the upload starts.
      final String md5Promised = md5.calculate(filePath);
      taskDone = false;
      transferTask.getDescriptor().addListener(new RaptorTaskAdapter() {
        @Override
        public void taskFailed(RaptorTaskEvent event) {
          Logger.severe(getClass(), event.getThrowable());
          taskDone = true;
        }

        @Override
        public void taskFinished(RaptorTaskEvent event) {
          try {

            long now = System.nanoTime();
            long duration = now - start;
            double elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            // The object is read back under the plain file name, with no prefix, as the managed
            // transfer stores it.
            InputStream in = asInputStream(Paths.get(bucketName, file.getName()), 0, 0, new SimpleByteProgressMonitor());
            final MessageDigest md5MessageDigest = MD5.getMessageDigest();
            in = new DigestInputStream(in, md5MessageDigest);
            try {
              OutputStream os = new FileOutputStream(filePath + "-" + clazz.getSimpleName());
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
            String md5Received = MD5.convertByteArrayToHexString(md5MessageDigest.digest());
            if (!md5Promised.equals(md5Received)) {
              Logger.severe(clazz, String.format("\n\tMD5 %s\n\t!=  %s", md5Promised, md5Received));
            } else {
              Logger.info(clazz, String.format("MD5 %s == %s", md5Promised, md5Received));
            }
            now = System.nanoTime();
            duration = now - start;
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");
          } catch (Throwable t) {
            Logger.severe(getClass(), t);
          } finally {
            // Set in finally so the polling loop below ends whether the check passed or threw.
            taskDone = true;
          }
        }
      });

      RaptorTaskManager.getInstance().addTask(transferTask);
      try {
        while (!taskDone) Thread.sleep(250);
      } catch (Throwable t) {
        Logger.severe(getClass(), tag, t);
      }

    } catch (Throwable t) {
      Logger.warn(getClass(), t);
    }
  }

  /**
   * Prints at least two integer digits and exactly four decimals, so 2.5 becomes "02.5000".
   */
  private static DecimalFormat df = new DecimalFormat("#00.0000");


}
