package oracle.dbtools.sdks.installer.dto;

import java.io.InputStream;

/**
 * Data Transfer Object (DTO) representing metadata for a downloadable SDK JAR.
 * <p>
 * This class holds basic information about an SDK JAR file, including its name,
 * content stream, version, and download URI.
 */
public class SDKMetadata {

    /** The file name of the SDK JAR. */
    public String jarName;

    /** The input stream containing the SDK JAR's binary content. */
    public InputStream content;

    /** The version of the SDK JAR. */
    public String version;

    /** The URI from which the SDK JAR can be downloaded. */
    public String uri;

    /**
     * Constructs an {@code SDKMetadata} object.
     *
     * @param jarName the file name of the SDK JAR
     * @param content the input stream containing the SDK JAR's binary data
     * @param version the version of the SDK JAR
     * @param uri     the download URI of the SDK JAR
     */
    public SDKMetadata(String jarName, InputStream content, String version, String uri) {
        // The stream is held open as given; whoever consumes the content is responsible for
        // reading and closing it.
        this.jarName = jarName;
        this.content = content;
        this.version = version;
        // Version and uri are kept as plain strings and are not checked or parsed here.
        this.uri = uri;
    }
}
