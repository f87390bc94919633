/*
 * Finds StringTemplate group files through a supplied class loader instead of the file system. It
 * tries each configured directory in order and opens the first matching resource.
 */
package oracle.dbtools.migration.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.antlr.stringtemplate.CommonGroupLoader;

public class RaptorGroupLoader extends CommonGroupLoader {

   
    private ClassLoader m_cl;
   
    public RaptorGroupLoader(String rootDir, ClassLoader cl) {
        super(rootDir, null);
        assert cl != null;
        m_cl = cl;
    }
    @Override
    protected BufferedReader locate(String fileName) 
    throws IOException 
    {
        
        BufferedReader br = null;
        
        // Each directory is joined to the file name with "/"; if no directory yields a resource,
        // null is returned.
        for (Iterator iter = dirs.iterator(); iter.hasNext();) {
            String elem= (String) iter.next()+"/"+fileName;    
            InputStream is= m_cl.getResourceAsStream(elem);    
            
            if (is!=null) {
                br = new BufferedReader(getInputStreamReader(is));       
                break;
            }
        }
        return br;
    }

}
