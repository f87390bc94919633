/*
 * Treats an Oracle database directory object as a transfer location reached over a single JDBC
 * connection. Paths have the form DIRECTORY/file. Reads open the file as a read-only BFILE, writes
 * hand the input stream to a stored call as a blob, and deletes run a remove call. The SQL text
 * comes from a query XML resource that is loaded once per class and looked up by key and
 * connection. Each I/O operation takes the LockManager lock for the connection, records in the
 * lock field whether it succeeded, and releases the lock in finally; failures surface as
 * IOException. Script execution, MD5 and cloning are unsupported, and main plus the private test
 * helpers drive round trips between the directory, local files and OCI object storage.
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
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.transfer.TransferManager;
import oracle.dbtools.transfer.TransferMessages;
import oracle.dbtools.transfer.file.FileInfo;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.ContentLengthInputStream;
import oracle.dbtools.transfer.utility.InputStreamLoggingWrapper;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.transfer.utility.RunnableTimer;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Logger;
import oracle.jdbc.LargeObjectAccessMode;
import oracle.jdbc.OracleBfile;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;

public class OracleDbDirectoryLocation extends Location {
        
    private String connName;
    /**
     * This is the only connection every operation uses. It is set once by the constructor and
     * checked for null or closed in connectImpl.
     */
    private Connection conn = null;
    /**
     * Set by each operation only when LockManager.lock succeeds, so the finally blocks unlock only
     * a lock they actually took. Each operation first resets it to false, so a failure before
     * locking does not unlock.
     */
    private boolean lock;

    static final boolean LOG_STREAMS = true;

    /**
     * Shared by all instances and filled by getXMLQueries. The operations read this field directly
     * rather than through the getter, so they depend on the constructor's warm-up call having run.
     */
    private static QueryXMLSupport _queries;
    /**
     * These are keys of named SQL in the query XML resource. An operation fetches its SQL with
     * getQuery(key, conn) and fails with DbDirectory_CANT_FIND_SQL when the text is null.
     */
    private static final String UTLFILE_FOPEN = "utlFile_fopen";
    private static final String UTLFILE_PUTRAW = "utlFile_putRaw";
    private static final String UTLFILE_GETRAW = "utlFile_getRaw";
    private static final String UTLFILE_FCLOSE = "utlFile_fclose";
    private static final String UTLFILE_FREMOVE = "utlFile_fremove";
    
    private static final String DBDIRECTORY_PUT = "dbDirectory_put";
    private static final String DBDIRECTORY_GET = "dbDirectory_get";

    private static final String BFILENAME = "bfilename";
    

    /**
     * The assert is checked only when assertions are enabled. Otherwise a null connection is
     * stored, and the operations later fail with their connection-required errors.
     */
    public OracleDbDirectoryLocation(Connection conn) {
        super();
        assert conn != null;
        this.conn = conn;
        
        // Warmup
        getXMLQueries();
    }

    /**
     * Reports false so that callers do not clone; clone itself throws
     * UnsupportedOperationException.
     */
    @Override
    public boolean isCloneable() {
        return false;
    }

    @Override
    public Location clone() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void connectImpl() throws IOException {
        // A missing or closed connection, and any failure from isClosed itself, are all caught
        // below. They are rethrown as one IOException that carries the localized not-available
        // message, with the original cause attached.
        try {
            // check if connection is closed
            if (null == conn || conn.isClosed()) {
                throw new IOException();
            }
        }
        catch (Throwable t) {
            String msg = TransferMessages.getString("DbmsCloud_CONN_NOT_AVAILABLE");
            Logger.severe(getClass(), msg, t);
            throw new IOException(msg, t);
        }
    }

    /**
     * Public entry without progress reporting: passes a null monitor, so no progress wrapper is
     * added.
     */
    @Override
    public InputStream asInputStream(Path path, long position, long size) throws IOException {
        return asInputStream(path, position, size, null);
    }

    /**
     * Opens DIRECTORY/file as a BFILE and returns a stream over it, or null when the driver
     * supplies no binary stream. The lock covers only locating and opening the BFILE: it is
     * released in finally before the caller starts reading. The size argument is used only as the
     * progress total.
     */
    private InputStream asInputStream(final Path path, long position, long size, TransferTaskProgressMonitor progressMonitor) throws IOException {
        Logger.info(getClass(), String.format("%s:%d,%d", path, position, size));
        lock = false;
        InputStream in = null;
        try {
            
            // Backslashes are normalized first, so "DIR\f.csv" becomes "DIR/f.csv" and splits into
            // directory "DIR" and filename "f.csv".
            String loc = path.toString().replace("\\", "/");
            String[] locParts = loc.split("/");

            // Exactly two parts are required. "A/B/c" gives 3 and "/A/b" gives 3 because of the
            // leading empty part. "A/" gives 1, because split drops trailing empty strings. All of
            // these are rejected.
            if (locParts.length != 2) {
                String fmt = "Invalid path \"%s\". Format is DIRECTORY/file.";
                String msg = String.format(fmt, path.toString());
                throw new IOException(msg);
            }

            String directory = locParts[0];
            String filename = locParts[1];

            if (conn == null) {
                throw new IOException(TransferMessages.getString("DbmsCloud_CON_REQ"));
            }
            // Assigning inside the condition records whether the lock was taken. A refused lock
            // becomes a not-available IOException, and finally then skips the unlock.
            if (!(lock = LockManager.lock(conn)))      
               throw new IOException(TransferMessages.getString("DbmsCloud_CONN_NOT_AVAILABLE"));

            // The call binds an out BFILE at position 1, the directory name at 2 and the file name
            // at 3. The BFILE is read back from position 1 after execute.
            String call = _queries.getQuery(BFILENAME, conn).getSql();
            if (call == null) {
                throw new IOException(TransferMessages.format("DbDirectory_CANT_FIND_SQL", BFILENAME));
            }
            try (OracleCallableStatement stmt = (OracleCallableStatement) conn.prepareCall(call)) {
                stmt.registerOutParameter(1, OracleTypes.BFILE);
                stmt.setString(2, directory);
                stmt.setString(3, filename);
                stmt.execute();
                final OracleBfile f = stmt.getBfile(1);
                // Existence is checked before opening, so a missing file gives a clear not-found
                // message naming both the file and the directory.
                if (!f.fileExists()) {
                    throw new IOException(TransferMessages.format("DbDirectory_FILE_NOT_FOUND", filename, directory));
                }
                f.open(LargeObjectAccessMode.MODE_READONLY);
                in = f.getBinaryStream();
                // Wrappers stack innermost first: a length wrapper using the BFILE's byte count,
                // then logging, then a close hook, then progress when a monitor is given. Closing
                // the outermost stream closes down the whole chain.
                if (in != null) {
                    in = new ContentLengthInputStream(in, (int) f.length());
                    in = new InputStreamLoggingWrapper(in);
                    // closing the stream also closes the BFILE
                    in = new FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            // The underlying streams are closed before the BFILE. A SQLException
                            // from closing the BFILE is only logged, so close does not fail once
                            // the data has been read.
                            super.close();
                            try {
                                f.close();
                            }
                            catch (SQLException e) {
                                Logger.ignore(getClass(), e);
                            }
                        }
                    };
                    if(progressMonitor != null) {
                        in = new InputStreamProgressWrapper(in, progressMonitor, size);
                    }      
                }
            } catch (Throwable e) {
                // Failures from the statement are converted by the inherited asIOException. The
                // outer catch converts anything else, including the IOExceptions thrown above, the
                // same way.
                throw asIOException(e);
            }    
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
        finally {
            if(lock)
              LockManager.unlock(conn);
        }
        return in;
    }

    /**
     * Synchronized lazy load, so concurrent first constructions load the query resource only once.
     * Later calls return the cached instance.
     */
    private static synchronized QueryXMLSupport getXMLQueries() {
        if (_queries == null) {
            _queries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(OracleDbDirectoryLocation.class.getClassLoader(),
                    "oracle/dbtools/transfer/location/OracleDbDirectoryQueries.xml"));
        }
        return _queries;
    }

    /**
     * Putting a copy method here to allow upload to the dbDirectory
     */    
    @Override
    public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
        // Uploads the stream to DIRECTORY/file through the dbDirectory_put call. It returns how
        // many bytes that call read from the stream, which stays 0 if the call fails.
        Logger.info(getClass(), target);
        // Set from the number of bytes read from the source once the statement has run.
        long length = 0;
        lock = false;

        try {
                // Uses the same normalization and two-part rule as asInputStream: "DIR\out.csv"
                // becomes directory "DIR" and file "out.csv".
                String loc = target.replace("\\", "/");
                String[] locParts = loc.split("/");

                if (locParts.length != 2) {
                    String fmt = "Invalid target \"%s\". Format is DIRECTORY/file.";
                    String msg = String.format(fmt, target);
                    throw new IOException(msg);
                }

                String directory = locParts[0];
                String filename = locParts[1];

                // This exception is thrown inside the try, so the outer catch passes it to
                // asIOException and callers receive an IOException like any other failure.
                if (conn == null)      
                    throw new UnsupportedOperationException("Connection is required");
                if(!(lock = LockManager.lock(conn)))
                    throw new IOException(TransferMessages.getString("DbmsCloud_CONN_NOT_AVAILABLE"));
                
                String call = _queries.getQuery(DBDIRECTORY_PUT, conn).getSql();
                if (call == null) {
                    throw new IOException(TransferMessages.format("DbDirectory_CANT_FIND_SQL", DBDIRECTORY_PUT));
                }
                in = new InputStreamLoggingWrapper(in);
                // A one-element array lets the anonymous stream below update the count, since a
                // captured local variable cannot be reassigned.
                final long[] count = new long[1];
                in = new FilterInputStream(in) {
                    @Override
                    public int read() throws IOException {
                        int b = super.read();
                        // End of stream (-1) is not counted.
                        if (b != -1) count[0]++;
                        return b;
                    }
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = super.read(b, off, len);
                        // FilterInputStream routes read(byte[]) into this method, so every bulk
                        // read is counted. For example, reads of 8192, 8192 and 100 bytes followed
                        // by -1 give 16484.
                        if (n > 0) count[0] += n;
                        return n;
                    }
                };
                // The progress total is whatever available() reports at this moment through the
                // wrapper chain.
                if(progressMonitor != null) {
                    in = new InputStreamProgressWrapper(in, progressMonitor, in.available());
                }                
                try(CallableStatement stmt = conn.prepareCall(call)){
                    // content is sent as a blob
                    stmt.setBlob(1, in);
                    stmt.setString(2, directory);
                    stmt.setString(3, filename);
                    stmt.execute();
                    length = count[0];
                }
                catch (Throwable t) {
                    throw asIOException(t);
                }
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
        finally {
          // The lock is released on every path, whether the call succeeds or fails, but only if
          // this call took it.
          if(lock)
            LockManager.unlock(conn);
        }
        return length;
    }

    @Override
    public void delete(String target) throws IOException {
        // Removes DIRECTORY/file with the utlFile_fremove call. It uses the same path rule,
        // null-connection handling and locking as copy.
        Logger.info(getClass(), target);
        lock = false;
        
        try {
            String loc = target.replace("\\", "/");
            String[] locParts = loc.split("/");

            if (locParts.length != 2) {
                String fmt = "Invalid target \"%s\". Format is DIRECTORY/file.";
                String msg = String.format(fmt, target);
                throw new IOException(msg);
            }

            String directory = locParts[0];
            String filename = locParts[1];

            if (conn == null)      
                throw new UnsupportedOperationException("Connection is required");
            if(!(lock = LockManager.lock(conn)))
                throw new IOException(TransferMessages.getString("DbmsCloud_CONN_NOT_AVAILABLE"));

            String call = _queries.getQuery(UTLFILE_FREMOVE, conn).getSql();
            if (call == null) {
                throw new IOException(TransferMessages.format("DbDirectory_CANT_FIND_SQL", UTLFILE_FREMOVE));
            }

            // Create the Statement
            try (CallableStatement stmt = conn.prepareCall(call)) {
                // Parameters are bound by name, so the fremove SQL must declare parameters named
                // LOCATION and FILENAME.
                stmt.setString("LOCATION", directory);
                stmt.setString("FILENAME", filename);

                // Execute the Statement
                stmt.execute();
            }
            
        }
        catch (Throwable t) {
            throw asIOException(t);
        }
        finally {
            if(lock)
              LockManager.unlock(conn);
        }
    }

    /**
     * Script execution and MD5 are not available for a database directory; these three methods
     * throw UnsupportedOperationException with a localized message.
     */
    @Override
    public ScriptOutput logExecuteScript(String tagName, String executeScriptStr, String scriptName, String targetDir) {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "logExecuteScript"));
    }

    @Override
    public ScriptOutput executeScript(String executeScriptStr, String scriptName, String targetDir) {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "executeScript"));
    }

    @Override
    public MD5 getMd5(Path path, long offset, long size) {
        throw new UnsupportedOperationException(TransferMessages.format("TransferUnsupportedOp", "getMD5"));
    }

    /**
     * Puts connName in front of the inherited description.
     */
    @Override
    public String toString() {
        return connName + " " + super.toString();
    }

    @Override
    public boolean doPreProcessing(String transferId, List<FileInfo> fileInfos, String targetDir) throws IOException {
     
        return super.doPreProcessing(transferId, fileInfos, targetDir);
    }

    /**
     * Manual driver. It sends this package's logging to standard output at INFO, opens a JDBC
     * connection and runs testOciStorageIO against DATA_PUMP_DIR using the static test settings.
     */
    public static void main(String[] args) {

        // send this package's logging to stdout
        TransferManager.INSTANCE.setPackageLogStream(System.out, false);
        TransferManager.INSTANCE.setPackageLogLevel(Level.INFO);
        
        OracleDbDirectoryLocation loc = null;
        
        
        try {
            Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/orcl", "system", "<password>");
            
            loc = new OracleDbDirectoryLocation(conn);

            loc.testOciStorageIO("DATA_PUMP_DIR", filePath2, PROFILE, NAMESPACE_URL, BUCKET);
        }
        catch (Throwable t) {
            // Failures are logged as severe and not rethrown, so the finally block still
            // disconnects the location.
            Logger.severe(OracleDbDirectoryLocation.class, t);
        }
        finally {
            if (loc != null) {
                loc.disconnect();
            }
        }
    }

    /**
     * Uploads one line of text to the directory under a fresh name, reads it back and compares the
     * two. A mismatch throws an IOException.
     */
    private void testRoundTripIO(String directory) throws IOException {
        String tag = String.format("testRoundTripIO(\"%s\")", directory);
        Logger.info(getClass(), tag);
        
        // The temp file only supplies a unique name and is deleted at once; the name is then used
        // inside the database directory.
        File file = File.createTempFile("testRoundTripIO", ".pangram");
        String filename = file.getName();
        file.delete();
        
        String out = "The wizard quickly jinxed the gnomes before they vaporized\n";

        InputStream source = new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));
        String target = directory + "/" + filename;
        copy(source, target, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE), StandardCopyOption.REPLACE_EXISTING);

        Path path = Paths.get(target);
        InputStream in = asInputStream(path, 0, 0, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE));
        
        StringBuilder sb = new StringBuilder();
        // Reads the BFILE stream as UTF-8 one character at a time. try-with-resources closes the
        // reader, which also closes the BFILE through the close hook.
        try (Reader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            int c = 0;
            while((c = reader.read()) != -1) {
                sb.append((char) c);
            }
        }
        
        if (!out.equals(sb.toString())) {
            throw new IOException(String.format("testRoundTripIO failed. '%s' != '%s'\n", out, sb.toString()));
        }
        Logger.info(getClass(), String.format("testRoundTripIO passed. '%s' == '%s'\n", out, sb.toString()));
    }

    /**
     * These name the local sample file that main uploads.
     */
    private static String dirPath = "/Users/testuser/SHARED/test/";    
    private static String fileName2 = "Bank_Account_or_Service_Complaints.csv";
    private static String filePath2 = dirPath + fileName2;

    /**
     * Needs at least two integer digits and shows exactly four decimals: 2.5 seconds prints as
     * "02.5000".
     */
    private static DecimalFormat df = new DecimalFormat("#00.0000");
    
    /**
     * Uploads a local file to the directory and downloads it again to a local copy, logging how
     * long each direction takes. Errors are logged as warnings instead of being thrown.
     */
    private void testFileRoundTripIO(String directory, String filePath) {
        String tag = String.format("testFileRoundTripIO(\"%s\", \"%s\")", directory, filePath);
        Logger.info(getClass(), tag);
                
        try {
            File file = new File(filePath);
            URL fileURL = file.toURI().toURL();
            // add the class name - so we don't upload the same file repeatedly
            String objectName = getClass().getSimpleName() + "-" + file.getName();

            InputStream source = fileURL.openStream();
            String target = directory + "/" + objectName;
            
            long start = System.nanoTime();
            
            copy(source, target, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE), StandardCopyOption.REPLACE_EXISTING);

            long now = System.nanoTime();
            long duration = now - start;
            // Converts nanoseconds to seconds: 2,500,000,000 ns gives 2.5.
            double elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            start = System.nanoTime();

            InputStream in = asInputStream(Paths.get(directory, objectName), 0, 0, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE));
            try {
                // The download goes next to the source file, with "-" and the simple class name
                // appended, so the original is not overwritten.
                OutputStream os = new FileOutputStream(filePath + "-" + getClass().getSimpleName());
                try {
                    // Copies in 32767-byte chunks until read returns -1. The nested finally blocks
                    // close the output stream and then the BFILE stream, even when copying fails.
                    byte[] buffer = new byte[32767];
                    int l;
                    while((l = in.read(buffer)) != -1) {
                        os.write(buffer, 0, l);
                    }
                    os.flush();
                }
                finally {
                    os.close();
                }
            }
            finally {
                in.close();
            }
            
            now = System.nanoTime();
            duration = now - start;
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Download Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            Logger.info(getClass(), "testRoundTripIO complete - check files\n");
        }
        catch (Throwable t) {
            Logger.warn(getClass(), t);
        }
    }
    
    /**
     * Object storage namespace, profile and bucket that main passes to testOciStorageIO.
     */
    private static String NAMESPACE_URL = "https://objectstorage.us-phoenix-1.oraclecloud.com/n/oraclefreedb";
    private static String PROFILE = "freedb";
    private static String BUCKET = "/b/testbucket";
    private static String OBJECT = "/o/test.object";

    /**
     * Runs a three-step round trip and logs the time of each step. It uploads a local file to the
     * directory, copies it from the directory to OCI object storage, then copies it from storage
     * back to the directory. Errors are logged as warnings.
     */
    private void testOciStorageIO(String directory, String filePath, String profile, String namespaceUrl, String bucket) {
        String tag = String.format("testOciStorageIO(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\")", directory, filePath, profile, namespaceUrl, bucket);
        Logger.info(getClass(), tag);

        OracleOciStorageLocation storage = null;
        try {
            File file = new File(filePath);
            URL fileURL = file.toURI().toURL();
            
            // add the class name - so we don't upload the same file repeatedly
            String objectName = getClass().getSimpleName() + "-" + file.getName();

            // upload a file to the directory
            InputStream source = fileURL.openStream();
            String target = directory + "/" + objectName;
            
            long start = System.nanoTime();

            copy(source, target, new SimpleByteProgressMonitor(), StandardCopyOption.REPLACE_EXISTING);
            source.close();

            long now = System.nanoTime();
            long duration = now - start;
            double elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Upload Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            // Create the oci storage location for copying
            CloudStorageUrl csUrl = new CloudStorageUrl(namespaceUrl);
            // The storage location is connected before any transfer. The finally block disconnects
            // it whenever it was created.
            storage = new OracleOciStorageLocation(csUrl, profile);
            storage.connect();

            // now read it back and copy it to the cloud
            InputStream in = this.asInputStream(Paths.get(directory, objectName), 0, 0, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE));

            // Builds the object path by joining bucket, "/o/" and the object name: a bucket "/b/B"
            // with name "N" gives "/b/B/o/N".
            String ociTarget = bucket + "/o/" + objectName;
            start = System.nanoTime();

            storage.copy(in, ociTarget, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE), StandardCopyOption.REPLACE_EXISTING);
            in.close();

            now = System.nanoTime();
            duration = now - start;
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Copy to oci Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            // Now read back from the cloud and copy to the directory
            in = storage.asInputStream(Paths.get(bucket, "o", objectName), 0, 0, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE));

            // The copy that comes back is saved as a second file beside the first upload, named
            // with ".oci" appended.
            target = target + ".oci";
            start = System.nanoTime();

            copy(in, target, new SimpleByteProgressMonitor(FileInfo.CHUNK_SIZE), StandardCopyOption.REPLACE_EXISTING);
            in.close();

            now = System.nanoTime();
            duration = now - start;
            elapsed = duration / 1000000000.0;
            Logger.info(getClass(), file.getName() + " Copy to dir Elapsed = " + df.format(elapsed) + "s [" + RunnableTimer.asHMSS(duration) + "]\n");

            Logger.info(getClass(), "testOciStorageIO complete - check files\n");
        }
        catch (Throwable t) {
            Logger.warn(getClass(), t);
        }
        finally {
            if (storage != null) {
                storage.disconnect();
            }
        }
    }

    /**
     * Opens a BFILE through a literal SELECT BFILENAME(?, ?) FROM dual instead of the XML query.
     * It takes no lock and adds only the close hook, with no length, logging or progress wrappers.
     */
    private InputStream getBfileStream(String directory, String filename) throws IOException {
        InputStream in = null;
        try (PreparedStatement stmt = conn.prepareStatement("SELECT BFILENAME(?, ?) FROM dual")) {
            stmt.setString(1, directory);
            stmt.setString(2, filename);
            ResultSet rs = stmt.executeQuery();
            rs.next();
            final OracleBfile f = ((OracleResultSet) rs).getBfile(1);
            rs.close();
            // A missing file is reported with a fixed English message rather than a localized one.
            if (!f.fileExists()) {
                String msg = "File '%s' not found in directory '%s'";
                throw new IOException(String.format(msg, filename, directory));
            }
            f.open(LargeObjectAccessMode.MODE_READONLY);
            in = f.getBinaryStream();
            if (in != null) {
                // closing the stream also closes the BFILE
                in = new FilterInputStream(in) {
                    @Override
                    public void close() throws IOException {
                        super.close();
                        try {
                            f.close();
                        }
                        catch (SQLException e) {
                            Logger.ignore(getClass(), e);
                        }
                    }
                };
            }
        }
        catch (Throwable e) {
            throw asIOException(e);
        }
        return in;
    }
}
