/*
 * Scans a file or stream for malware by sending it to an ICAP server as a RESPMOD request and
 * classifying the reply as CLEAN, INFECTED or UNAVAILABLE. Each public scan opens a socket with
 * connect, writes headers with setupHeader, streams the data and reads the verdict in scanStream,
 * then closes everything in disconnect. Replies are read by recieve and interpreted by AVRespond,
 * and transport failures travel as ICAPUnavailableException until they are turned into
 * UNAVAILABLE. Socket and result fields are per instance, so one instance must not run two scans
 * at once.
 */
package oracle.dbtools.icap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AVClient {

    public enum STATUS {
        CLEAN, INFECTED, UNAVAILABLE;
    }

    public static final String POLICY_SCAN = "SCAN";
    public static final String POLICY_SCANREPAIRDELETE = "SCANREPAIRDELETE";

    public static final int DEFAULT_PORT = 1344;

    private String servername = null;
    private int port = DEFAULT_PORT;
    private String scanpolicy = POLICY_SCAN;

    private Socket socket = null;
    private OutputStream output = null;
    private BufferedReader input = null;

    private boolean sendPreview = true;
    /**
     * Used both for the Preview header and for the first read; that read must return at least 4
     * bytes or the scan ends as CLEAN.
     */
    protected int previewSize = 4;
    protected int allow = 204;

    private static final Logger LOG = Logger.getLogger(AVClient.class
            .getName());

    private boolean _printInfections = false;
    private boolean _debug = false;
    /**
     * Reply header and threat name from the last infected scan, reset by scanStream once the input
     * passes its short-length check.
     */
    private String _infectionString;
    private int _bufferSize = 4096;
    private String _detectedThreat;
    /**
     * Static, so setTimeout changes the connect timeout in milliseconds for every AVClient in the
     * JVM; it bounds only socket.connect, not reads.
     */
    private static int _timeout = 1000;

    public AVClient(String server_name, int the_port, String scan_policy) {
        this.servername = server_name;
        this.port = the_port;
        this.scanpolicy = scan_policy;
    }

    public String getThreat() {
        return this._detectedThreat;
    }

    public String getInfectionText() {
        return _infectionString;
    }

    public void setDebug(boolean debug) {
        _debug = debug;
    }

    public void setBufferSize(int size) {
        this._bufferSize = size;
    }

    public void setPrintInfect(boolean print) {
        this._printInfections = print;
    }

    public void setTimeout(int timeout) {
        _timeout = timeout;
    }

    /**
     * Requires connect and setupHeader to have run first. A length of 0 means unknown and selects
     * per-buffer chunked framing; a positive length announces the remainder as one chunk up front.
     */
    private STATUS scanStream(InputStream in, long length) throws IOException {

        // Inputs of 1 to 4 bytes cannot fill the preview, so they return CLEAN before any body is
        // sent.
        if (Long.valueOf(length) != null && length < 5 && length != 0) { // If small file/too
            // small
            return STATUS.CLEAN;
        }
        this._detectedThreat = null;
        this._infectionString = null;
        byte[] buffer = new byte[this._bufferSize];
        int numRead = 0;

        int the_return = 0;
        String header = "";
        debug("File Size:" + length);
        AVRespond avResponse = new AVRespond();
        if (this.sendPreview) {

            numRead = in.read(buffer, 0, this.previewSize);
            if (numRead < 4)
                return STATUS.CLEAN;
            // The preview goes out as one chunk: hex size, the bytes, then a zero-length chunk,
            // after which the server replies before the rest is sent.
            send(this.previewSize + "\r\n");
            send(buffer, 0, numRead);
            debug("Sent preview");
            send("\r\n0\r\n\n");
            debug("Waiting on Continue");
            header = recieve();// wait for reply 100 continue or 204 no modify
        }
        String debugStep = "1";
        try {
            boolean chunk = true;
            // An empty header means no preview was sent; otherwise any reply whose first 12
            // characters are not ICAP/1.0 100 ends the scan as UNAVAILABLE.
            if (!header.equals("") && !avResponse.canContinue(header)) {
                throw new ICAPUnavailableException(new RuntimeException(
                        "Can't connect"));
            } else {
                try {
                    if (Long.valueOf(length) != null && length > 0) {
                        send(Long.toHexString(length - previewSize) + "\r\n");
                        LOG.finer("Body Size:" + (length - previewSize));
                        chunk = false;
                    }
                    long sent = 0;
                    while ((numRead = in.read(buffer, 0, buffer.length)) >= 1) {
                        debugStep = "Sending Length ";
                        sent += numRead;
                        if (chunk) {
                            send(Long.toHexString(numRead) + "\r\n");
                        }
                        LOG.finer("Sent:" + sent);
                        debugStep = "Sending Buffer ";
                        send(buffer, 0, numRead);
                        output.flush();
                        debugStep = "Sending End of buffer ";
                        if (chunk) {
                            send("\r\n");
                        }
                    }
                    output.flush();
                    debugStep = "Sending End ";
                    send("\r\n0\r\n\n");
                    debug("Waiting on response...." + the_return);
                    header = recieve();

                } catch (SocketException e) {
                    // Another possibility is that it is ready to stop me
                    // sending data as its already detected something.
                    header = recieve();
                }
                // Only an X-Infection-Found line marks infection; any other reply reaching here
                // returns CLEAN.
                if (avResponse.isInfected(header)) {
                    _infectionString = header;
                    _detectedThreat = avResponse.getThreat(header);
                    if (_printInfections) {
                        System.err.println(header);
                    }
                    return STATUS.INFECTED;
                }

            }
        } catch (ICAPUnavailableException e) {
            System.err.println("Last Step:" + debugStep);
            System.err.println("Last Header:" + header);
            System.err.println("Tried to send:" + numRead + " bytes");
            return STATUS.UNAVAILABLE;
        }
        return STATUS.CLEAN;
    }

    /**
     * The filename only appears in the encapsulated request line; the stream is closed along with
     * the connection whatever the outcome.
     */
    public STATUS scanInputStream(InputStream in, String filename, long length)
            throws IOException {
        debug("Scanning Stream:" + filename + ":" + length);
        try {
            connect();// establish the connection
            setupHeader(filename);
            return scanStream(in, length);
        } catch (ICAPUnavailableException e) {
            System.err.println("UNAVAILABLE ERROR:");
            e.printStackTrace();
            return STATUS.UNAVAILABLE;
        } finally {
            disconnect();
            close(in);
        }
    }

    /**
     * A missing file throws FileNotFoundException before connecting; an unreachable server returns
     * UNAVAILABLE without the stack trace that scanInputStream prints.
     */
    public STATUS scanfile(String file_name) throws IOException {
        InputStream is = null;
        try {
            debug("Scanning:" + file_name);
            long file_length = 0;
            File file = new File(file_name);
            if (!file.exists()) {
                throw new FileNotFoundException();
            }
            file_length = file.length();

            connect();
            setupHeader(file_name);
            is = new FileInputStream(file);
            return scanStream(is, file_length);
        } catch (ICAPUnavailableException e) {
            return STATUS.UNAVAILABLE;
        } finally {
            disconnect();
            close(is);
        }
    }

    private void debug(String string) {
        if (_debug) {
            System.out.println(string);
        }
        LOG.fine(string);

    }

    /**
     * Encapsulated offsets are character counts of the headers that follow: the request header is
     * 69 characters plus the file name and the response header is 47, so a 10-character name gives
     * res-hdr=79 and res-body=126.
     */
    private void setupHeader(String file_name) {
        debug("Setting up:" + file_name);
        String reqheader = "GET http://scapi.symantec.com/" + file_name
                + " HTTP/1.1\r\n" + "Host: scapi.symantec.com\r\n" + "\r\n";

        // declare response header
        String resheader = "HTTP/1.1 200 OK\r\n"
                + "Transfer-Encoding: chunked\r\n" + "\r\n";

        String header = "RESPMOD icap://" + this.servername + ":" + this.port
                + "/AVSCAN?action=" + this.scanpolicy + " ICAP/1.0\r\n"
                + "Host: " + this.servername + ":" + this.port + "\r\n"
                + "Preview: " + this.previewSize + "\r\n" + "Allow: "
                + this.allow + "\r\n" + "Encapsulated: req-hdr=0"
                + " res-hdr=" + reqheader.length() + " res-body="
                + (reqheader.length() + resheader.length()) + "\r\n" + "\r\n";

        send(header);
        send(reqheader);
        send(resheader);

    }

    /**
     * Opens a socket only when none exists; lookup or connect failures become
     * ICAPUnavailableException, and replies are decoded as UTF-8 for line reading.
     */
    private void connect() {
        if (this.socket == null) {

            try {

                InetAddress ip_address = InetAddress.getByName(this.servername);
                InetSocketAddress iSockAddress = new InetSocketAddress(
                        ip_address, this.port);
                this.socket = new Socket();
                this.socket.connect(iSockAddress, _timeout);
                this.output = socket.getOutputStream();
                this.input = new BufferedReader(new InputStreamReader(
                        socket.getInputStream(), "UTF-8"));

            } catch (IOException e) {
                throw new ICAPUnavailableException(e);
            }
        }

    }

    private void send(byte[] b, int off, int len) throws IOException {
        this.output.write(b, 0, len);
        LOG.finer("Data>" + len + "\n");
    }

    /**
     * Each string write is flushed at once and returns 0; an IOException is rethrown unchecked,
     * which scanStream reports as UNAVAILABLE.
     */
    private int send(String str) {
        LOG.finer(">" + str + "|");
        int response = 0;
        try {
            this.output.write((str).getBytes());
            this.output.flush();
            return response;

        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
            e.printStackTrace();
            throw new ICAPUnavailableException(e);
        }
    }

    /**
     * Nulling the socket and streams lets the next scan's connect open a fresh connection; close
     * errors are only logged.
     */
    private void disconnect() {
        try {
            close(input, output);
            if (this.socket != null)
                this.socket.close();
            this.socket = null;
            this.input = null;
            this.output = null;

        } catch (IOException e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);

        }
    }

    /**
     * Reads lines up to the first empty one, storing each with a newline so AVRespond can split on
     * it; the two-space start value forces at least one read.
     */
    private String recieve() {
        String value = "  ";
        String the_message = new String();
        try {
            while (value != null && value.length() != 0) {
                value = input.readLine();
                the_message += value + "\n";
            }

        } catch (IOException e) {
            LOG.log(Level.SEVERE, e.getMessage(), e);
            throw new ICAPUnavailableException(e);
        }
        debug("<<" + the_message + "\n");
        return the_message;
    }

    /**
     * Skips nulls and ignores close failures so cleanup in finally blocks cannot throw
     * IOException.
     */
    private static final void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                try {
                    if (closeable != null) {
                        closeable.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

}
