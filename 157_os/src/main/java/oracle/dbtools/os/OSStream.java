package oracle.dbtools.os;

import java.io.InputStream;

/**
 * Wraps command input along with a binary flag and an optional file name.
 */
public class OSStream {

    // Members to handle the streamed input correctly
    private InputStream is;
    // to detect binary data
    private Boolean isBinary;
    // to store the file name
    private String fileName;

    // Constructor for providing the stream in the form of text
    public OSStream(InputStream is){
        this.is=is;
        this.isBinary = false;
    }
    // Constructor for providing the stream in any form (as it is)
    public OSStream(InputStream is, Boolean isBinary, String fileName){
        this.is=is;
        this.isBinary = isBinary;
        this.fileName = fileName;
    }

    public InputStream getStream(){
        return this.is;
    }

    /**
     * May return null when the three-argument constructor receives null.
     */
    public Boolean isBinary() {
        return isBinary;
    }

    public String getFileName() {
        return fileName;
    }

}
