package oracle.dbtools.raptor.navigator.xmlschema;

import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;

/**
 * Save As for xmlschema nodes: proposes an .xsd file name in the user's home directory, and saves a node
 * with a database URL back to the database instead of to a file.
 */
public class SaveAsCommand extends oracle.dbtools.raptor.plsql.SaveAsCommand {
    private static Logger logger = Logger.getLogger(SaveAsCommand.class.getName());

    /**
     * Only xmlschema nodes get a proposed name; every other node goes straight to the inherited
     * dialog with the context unchanged.
     */
    protected boolean saveFileDlgOK(Context c, Node p, final String fileSelectorType) {
        if (p != null && p instanceof XmlSchemaNode) {
            URL defaulturl = URLFactory.newDirURL(new java.io.File(System.getProperty("user.home")));
            String name = DBURLFormatHelper.getName(p.getURL());
            if (name != null) {
                name = name.trim();
                // The check is case-insensitive, so "a.XSD" is kept as it is rather than becoming
                // "a.XSD.xsd".
                if (!name.toLowerCase().endsWith(".xsd")) {
                    name += ".xsd";
                }
            }
            
            // keep only the last path segment so the protocol and host part of the name are not used
            try {
                name = getLastBitFromUrl(name);
            } catch (Exception e) {
                // ignore problem
            }
            // fall back to a default name
            if (name == null || name.length() == 0) {
                name = "untitled.xsd";
            }
            // The proposed file is created inside the user's home directory, for example
            // "~/a.xsd".
            c.setProperty("selectedURL", URLFactory.newURL(defaulturl, name));    
        }
        return super.saveFileDlgOK(c, p, fileSelectorType);

    }

    protected void doSaveAsImpl(Node p) {
        // Only a node with a database URL is written back to the database. A failure is logged and
        // not rethrown, so the command returns normally.
        if (p instanceof XmlSchemaNode && DBURLFormatHelper.isDBURL(p.getURL())) { 
            try {
                ((XmlSchemaNode) p).saveImpl();
            } catch (Exception e) {
                logger.severe(e.getLocalizedMessage());
            }
        } else {
            super.doSaveAsImpl(p);
        }

    }
    
    /**
     * Keeps the text after the last "/" and drops any query string.
     */
    private static String getLastBitFromUrl(String url) {
        return url.replaceFirst(".*/([^/?]+).*", "$1");
    }

}
