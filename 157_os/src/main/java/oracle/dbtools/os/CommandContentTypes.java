package oracle.dbtools.os;

import java.io.InputStream;

import oracle.dbtools.http.ContentType;

public interface CommandContentTypes {
    /**
     * Autodetects the content type based on the contents of the given stream. Default is text.
     * @param is The input stream
     * @return The best fit Content-Type
     */
    ContentType discoverType(InputStream is);
    /**
     * Autodetects the content type based on the given string. Default is text.
     * @param s The input string
     * @return The best fit Content-Type
     */
    ContentType discoverType(String s);
    /**
     * Maps a given output type to a content type. Default is null.
     * @param t The given output type
     * @return The best fit Content-Type
     */
    ContentType mapType(Types t);
}
