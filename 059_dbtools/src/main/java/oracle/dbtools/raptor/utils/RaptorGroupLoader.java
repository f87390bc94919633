/*
 * Finds StringTemplate group files through the given class loader rather than the file system,
 * trying each configured directory in order and returning a reader for the first match, or null
 * when no directory holds the file.
 */
package oracle.dbtools.raptor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.antlr.stringtemplate.CommonGroupLoader;

/**
 * Loads groups from class loader
 */
public class RaptorGroupLoader extends CommonGroupLoader
{
    private ClassLoader m_cl;

    public RaptorGroupLoader(String dirName, ClassLoader cl) {
        super(dirName, null);
        assert(cl != null);
        m_cl = cl;
        
    }

    protected BufferedReader locate(String fileName) throws IOException {
        for (String dir : (List<String>) dirs) {
            // Class loader resource paths use a forward slash on every platform.
            String path = dir + "/" + fileName;
            InputStream resourceAsStream = m_cl.getResourceAsStream(path);
            if (resourceAsStream != null ) {
            	return new BufferedReader(getInputStreamReader(resourceAsStream));
            }
        }
        return null;
    }

    

}
