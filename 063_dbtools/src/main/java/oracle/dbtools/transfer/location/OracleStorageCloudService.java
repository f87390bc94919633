/*
 * Reads and writes objects in a container-based cloud object store through one shared ISession.
 * connect opens and authenticates that session, following at most one redirect, and disconnect
 * closes it and clears it. The other remote calls use the session directly, so connect must
 * succeed first. copy uploads a stream as one object, and an inner FilterInputStream reports bytes
 * read to a TransferTaskProgressMonitor. doPreProcessing and doPostProcessing compare local MD5
 * values with remote ETags to decide which files and chunks are already present. For files split
 * into several chunks, doPostProcessing also writes a large-object manifest.
 */
package oracle.dbtools.transfer.location;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cloudstorage.api.IReply;
import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.api.auth.IAuthReply;
import oracle.cloudstorage.api.auth.ReAuthOnResponseStatus;
import oracle.cloudstorage.api.get.IGetContainerReply;
import oracle.cloudstorage.api.get.IGetObjectReply;
import oracle.cloudstorage.api.get.IGetRequestBuilder;
import oracle.cloudstorage.api.head.IHeadRequestBuilder;
import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.http.Status;
import oracle.cloudstorage.api.jaxrs.JaxrsSessionBuilder;
import oracle.cloudstorage.api.put.IPutObjectReply;
import oracle.cloudstorage.api.put.IPutRequestBuilder;
import oracle.cloudstorage.api.retry.RetryException;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.transfer.TransferMessages;
import oracle.dbtools.transfer.file.FileChunk;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.task.TransferRestartRequest;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.validation.DataFileScriptGenerator;
import oracle.dbtools.util.Logger;

public class OracleStorageCloudService extends Location
{
public static final String INCLUDE_OSS = "oss.enabled";
public static final String SERVICE_NAME_KEY = "oss.service_name";
public static final String IDENTITY_DOMAIN_KEY = "oss.identity_domain";
public static final String USERNAME_KEY = "oss.username";
public static final String PASSWORD_KEY = "oss.password";
public static final String SERVICE_URL_KEY = "oss.service_url";

private String serviceName;
private String identityDomain;
private String userName;
/**
 * Password characters, stored as the same array passed to the constructor, so a clone shares it
 * with the original.
 */
private char [] userData;
private String serviceUrl;

/**
 * Null while disconnected; set by connect and cleared by disconnect.
 */
private ISession session;

/**
 * identityDomain is the only argument that may be null. The asserts run only when assertions are
 * enabled.
 */
public OracleStorageCloudService(String aServiceName, String anIdentityDomain, String aUserName,
    char [] aPassword, String aServiceUrl)
{
assert aServiceName != null;
assert aUserName != null;
assert aPassword != null;
assert aServiceUrl != null;

serviceName = aServiceName;
identityDomain = anIdentityDomain;
userName = aUserName;
userData = aPassword;
serviceUrl = aServiceUrl;
}

@Override
public OracleStorageCloudService clone()
{
// Copies only the settings, not the session, so the clone starts disconnected and needs its own
// connect.
return new OracleStorageCloudService(serviceName, identityDomain, userName,
    userData, serviceUrl);
}

@Override
public void connect() throws IOException
{
// An existing session makes connect a no-op, so calling it again does not re-authenticate.
if (null == session)
  {
  session = new JaxrsSessionBuilder().session();
  IAuthReply authReply = null;
  String localServiceUrl = serviceUrl;
  boolean authenticated = false;

  try
    {
    // Only this first request registers a keep-alive that re-authenticates on an UNAUTHORIZED
    // status; the redirected request below does not.
    authReply = session.auth().keepAlive(new ReAuthOnResponseStatus(Status.UNAUTHORIZED))
        .url(localServiceUrl)
        .user(serviceName, identityDomain, userName)
        .password(String.valueOf(userData))
        .send();
    // One 302 is followed, using the location header as the new URL. The reply to that second
    // request must then be successful, or connect fails.
    if (302 == authReply.getStatus().getStatusCode())//Redirect.
      {
      localServiceUrl = authReply.getHeader("location");
      Logger.info(getClass(), "Redirect: " + localServiceUrl);
      authReply = session.auth().url(localServiceUrl)
          .user(serviceName, identityDomain, userName)
          .password(String.valueOf(userData))
          .send();
      if (!authReply.isSuccessful())
        throw new IOException(authReply.getMessage());
      }
    else if (!authReply.isSuccessful())
      throw new IOException(authReply.getMessage());
    // The flag is set only after every check passes, so the finally block closes and clears the
    // session on any failure, including the IOExceptions thrown above. A later connect then starts
    // from scratch.
    authenticated = true;
    }
  catch (RetryException | InterruptedException e)
    {
    // authReply is still null here if the first send threw, and it is then logged as "null".
    Logger.severe(getClass(), String.valueOf(authReply), e);
    throw new IOException(e);
    }
  finally
    {
    if (!authenticated)
      disconnect();
    }

  Logger.info(getClass(), String.valueOf(this));
  Logger.fine(getClass(), String.valueOf(authReply));
  }
}

public ISession getSession()
{
return session;
}

@Override
public void disconnect()
{
if (session != null)
  {
  session.close();
  session = null;
  }
Logger.info(getClass(), String.valueOf(this));
}

@Override
public long copy(InputStream in, String target,
    TransferTaskProgressMonitor progressMonitor, CopyOption... options)
    throws IOException
{
// available() is only an estimate of the stream length. It sets both the monitor's maximum and the
// return value, whatever number of bytes is actually sent.
long len = in.available();
// Divides by 2^20 for the log only, e.g. 3145728 bytes gives 3.0 MiB.
double size = len/1048576.0;
Logger.info(getClass(), in + ", " + target + ", " + Arrays.toString(options)+ ", len=" + size + " MiB");
// target must be "container/name". Segments after the second are ignored, e.g. "c/a/b" uploads
// object "a" into container "c".
String [] path = target.split("/");
String container = path[0];
String name = path[1];
IPutObjectReply putObjectReply = null;
try
  {
  InputStreamProgressWrapper inw = new InputStreamProgressWrapper(in, progressMonitor, len);
  putObjectReply = ((IPutRequestBuilder.Object) ((IPutRequestBuilder.Container) session.put().container(container)).object(name)).data(inw).send();
  return len;
  }
catch (Throwable t)
  {
  Logger.severe(getClass(), String.valueOf(putObjectReply), t);
  throw asIOException(t);
  }
}

  /**
   * Non-static inner class, so each wrapper is tied to the enclosing location instance.
   */
  class InputStreamProgressWrapper extends FilterInputStream
  {
   protected volatile TransferTaskProgressMonitor progressMonitor;

   /**
    * Holds the readLimit given to mark.
    */
   private int mark;
   /**
    * Holds the monitor count at the time of mark, which reset rewinds to.
    */
   private long markCount;
   /**
    * Resets the monitor to 0 with max as its upper bound, so each wrapper starts a fresh progress
    * count.
    */
   InputStreamProgressWrapper(InputStream in, TransferTaskProgressMonitor aProgressMonitor, long max)
    {
    super(in);
    assert aProgressMonitor != null;
    progressMonitor = aProgressMonitor;

    progressMonitor.init(0, null, null, max);
    }

  @Override
  public void close() throws IOException
    {
    super.close();
    // Ends the monitor only after the wrapped stream has closed without throwing.
    progressMonitor.end();
    }

  @Override
  public int read() throws IOException
    {
    int b = super.read();
    return b;
    }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException
    {
    int b = super.read(buffer, offset, length);
    
    // Only this overload reports progress; read() and read(byte[]) leave the monitor unchanged. At
    // end of stream b is -1, which is not counted.
    if (b > 0)
      progressMonitor.count(b);

    return b;
    }

  @Override
  public int read(byte[] buffer) throws IOException
    {
    int b = super.read(buffer);
    return b;
    }

  @Override
  public long skip(long n) throws IOException
    {
    long b = super.skip(n);
    // Skipped bytes count as progress, just like bytes read.
    progressMonitor.count(b);
    return b;
    }

  @Override
  public synchronized void mark(int readLimit)
    {
    mark = readLimit;
    // Saves the current count so reset can rewind progress to this point.
    markCount = progressMonitor.getCount();
    Logger.info(getClass(), "" + readLimit);
    super.mark(readLimit);
    }

  @Override
  public boolean markSupported()
    {
    Logger.info(getClass(), "=" + super.markSupported());
    return super.markSupported();
    }

  @Override
  public synchronized void reset() throws IOException
    {
    // Rewinds the progress count to the byte count saved by mark.
    long diff = progressMonitor.getCount() - markCount;
    // Example: mark at count 100, read up to 250, then reset counts -150, bringing the monitor
    // back to 100.
    progressMonitor.count(-diff);
    // The new Throwable only records in the log the stack trace of whoever called reset.
    Logger.info(getClass(), "" + (-diff), new Throwable());
    super.reset();
    }


  }

@Override
public String toString()
{
// Builds the text from user and service name plus Location's own text; the password is not
// included.
return userName + '@' + serviceName + ' ' + super.toString();
}

@Override
public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException
{
IReply reply = null;
try
  {
  // Strips one trailing slash, e.g. "data/" becomes container "data".
  String container = targetDir;
  if (container.endsWith("/"))
    container = container.substring(0, container.length()-1);

  ((IPutRequestBuilder.Container)session.put().container(container)).send();
  // The container PUT's reply is not checked; this GET decides whether the container is usable.
  reply = ((IGetRequestBuilder.Container)session.get().container(container)).send();
  if (!reply.isSuccessful())
    throw new IOException(TransferMessages.format("TransferControlTask.doPreprocessingOnTarget.noTgtDir", targetDir));
  Set<String> fileNames = ((IGetContainerReply)reply).getObjectIds();
  if (fileNames != null && !fileNames.isEmpty())
    {
    Map<String,FileInfo> fileMap = DataFileScriptGenerator.getMappedFileList(fileInfos);
    Map<String,FileChunk> chunkMap = DataFileScriptGenerator.getMappedChunkList(fileInfos);
    for (String file: fileNames)
      {
      // Objects are matched to local files by object id. A whole-file ETag match marks the file
      // and all its chunks transferred.
      FileInfo fileInfo = fileMap.get(file);
      if (fileInfo != null)
        {
        reply = ((IHeadRequestBuilder.Object)((IHeadRequestBuilder.Container) session.head().container(container)).object(file)).send();
        if (!reply.isSuccessful())
          continue;
        String md5 = reply.getHeader(Header.eTag);
        if (ModelUtil.areEqual(md5, fileInfo.getMd5()))
          {
          fileInfo.setTransferred(true);
          for (FileChunk fileChunk: fileInfo.getFileChunks())
            {
            fileChunk.setTransferred(true);
            // Removes those chunks from chunkMap, so the chunk check below skips them.
            chunkMap.remove(fileChunk.getName());
            }
          }
        }
      // The same object id may instead name a chunk, which is compared by hashing the local chunk
      // data.
      FileChunk fileChunk = chunkMap.get(file);
      if (fileChunk != null)
        {
        reply = ((IHeadRequestBuilder.Object)((IHeadRequestBuilder.Container) session.head().container(container)).object(file)).send();
        if (!reply.isSuccessful())
          continue;
        String rmd5 = reply.getHeader(Header.eTag);
        fileChunk.calculateMd5();
        String fmd5 = fileChunk.getMd5();
        if (ModelUtil.areEqual(rmd5, fmd5))
          fileChunk.setTransferred(true);
        }
      }
    }
  // Example: a 100 MB file in four 25 MB chunks, two of them already uploaded, needs 50 MB. A file
  // with one chunk always counts in full unless it is marked transferred.
  long sizeRequired = 0L;
  for (FileInfo fileInfo: fileInfos)
    {
    if (!fileInfo.isTransferred())
      sizeRequired += fileInfo.getLength();
    // Chunks already uploaded only reduce the size of files still to be transferred.
    if (!fileInfo.isTransferred() && fileInfo.getFileChunks().size() > 1)
      for (FileChunk fileChunk: fileInfo.getFileChunks())
        if (fileChunk.isTransferred())
          sizeRequired -= fileChunk.getSize();
    }
  // HEAD on the account itself, with no container, to read the quota headers.
  reply = session.head().send();
  if (reply.isSuccessful())
    try
      {
      String aquota = reply.getHeader("x-account-meta-quota-bytes");
      String aused = reply.getHeader("x-account-bytes-used");
      // A missing header gives Long.valueOf(null), which throws NumberFormatException, so the
      // space check is skipped.
      long quota = Long.valueOf(aquota);
      long used = Long.valueOf(aused);
      long available = quota - used;
      if (sizeRequired > available)
        throw new IOException(TransferMessages.format("TransferControlTask.doPreprocessingOnTarget.noSpaceDetail", sizeRequired, available));
      }
    catch (NumberFormatException e){}//Ignore missing quota.
  return true;
  }
catch (Throwable t)
  {
  // Any failure, including runtime exceptions, reaches the caller as an IOException.
  throw asIOException(t);
  }
}

@Override
public void doPostProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException, TransferRestartRequest
{
IReply reply = null;
boolean restartRequired = false;
try
  {
  String container = targetDir;
  if (container.endsWith("/"))
    container = container.substring(0, container.length()-1);

  for (FileInfo fileInfo: fileInfos)
    {
    // Built per file. Each chunk whose ETag matches is removed, so any entries left are chunks
    // missing or differing remotely.
    Map<String,FileChunk> chunkMap = new HashMap<String, FileChunk>();
    for (FileChunk chunk: fileInfo.getFileChunks())
      chunkMap.put(chunk.getName(), chunk);

    for (FileChunk fileChunk: fileInfo.getFileChunks())
      {
      reply = ((IHeadRequestBuilder.Object)((IHeadRequestBuilder.Container) session.head().container(container)).object(fileChunk.getName())).send();
      // A failed HEAD leaves the chunk in the map, which marks this file for restart.
      if (!reply.isSuccessful())
        continue;
      String rmd5 = reply.getHeader(Header.eTag);
      fileChunk.calculateMd5();
      String fmd5 = fileChunk.getMd5();
      if (ModelUtil.areEqual(rmd5, fmd5))
        {
        fileChunk.setTransferred(true);
        chunkMap.remove(fileChunk.getName());
        }
      }
    if (chunkMap.isEmpty())
      {
      // A single-chunk file gets no manifest, and its FileInfo flag is left as it is.
      if (fileInfo.getFileChunks().size() > 1)
        {
        String name = fileInfo.getPath().getFileName().toString();
        // Example: container "data" and file "x.csv" give the manifest value "data/x.csv-". The
        // object is then written as "x.csv" with no body.
        String manifestValue = container + '/' + name + '-';
        String md5 = fileInfo.getMd5();
        IPutObjectReply manifestReply = ((IPutRequestBuilder.Object) ((IPutRequestBuilder.Container) ((IPutRequestBuilder.Header) ((IPutRequestBuilder.Header) session.put().header(
         Header.dynamicLargeObjectManifest.provide(manifestValue)
        )).header(Header.dynamicLargeObjectMd5.provide(md5)))
       .container(container))
       .object(name))
       .encrypt(false)
       .data((InputStream)null)//No data is sent with the manifest.
       .send();
        // A failed manifest upload only raises the restart flag; the file is still marked
        // transferred below.
        if (!manifestReply.isSuccessful())
          restartRequired = true;
        fileInfo.setTransferred(true);
        }
      }
    else
      restartRequired = true;
    }
  }
catch (Throwable t)
  {
  throw asIOException(t);
  }
// Thrown outside the try so the catch above does not turn the restart request into an IOException.
if (restartRequired)
  throw new TransferRestartRequest();
}

/**
 * Jackson detects fields of any visibility here, so the package-private list is serialized. The
 * no-argument constructor lets Jackson create instances.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public static class FileInfoList
{
List<FileInfo> fileInfos;

public FileInfoList()
  {
  }

public FileInfoList(List<FileInfo> fileInfosIn)
  {
  this.fileInfos = fileInfosIn;
  }

public List<FileInfo> getFileInfos()
  {
  return fileInfos;
  }

}

@Override
public InputStream asInputStream(Path path, long position, long size) throws IOException
  {
  InputStream in = null;
  String name = path.getFileName().toString();
  String container = path.getParent().getFileName().toString();
  try
    {
    IGetObjectReply greply = ((IGetRequestBuilder.Object) ((IGetRequestBuilder.Container) session.get()
      .container(container)).object(name)).send();
    if (!greply.isSuccessful())
      throw new IOException(greply.getStatus().getReasonPhrase());
    in = greply.getData();
    return in;
    }
  catch (Throwable t)
    {
    throw asIOException(t);
    }
  }

@Override
public ScriptOutput logExecuteScript(String tagName,
  String executeScriptStr, String scriptName, String targetDir)
  {
  return null;
  }

private IOException asIOException(Throwable t)
{
// Returns an IOException unchanged, keeping its message, and wraps anything else, including
// Errors, as the cause.
return t instanceof IOException ? (IOException) t : new IOException(t);
}

}
