/*
 * Supplies the content set behind the Files root: initContentSet puts every file system root on
 * the set's URL path and includes all paths with the "**" pattern.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;

import oracle.ide.Context;
import oracle.ide.model.ContentSet;
import oracle.ide.model.ContentSetProvider;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.ide.panels.Navigable;

public class FilesContentSetProvider extends ContentSetProvider {
    static final String RECENT_FILES_KEY = "RaptorRecentFiles";
    static final String FILES_KEY = "RaptorFiles";

    public FilesContentSetProvider() {
        // Registered under the same FILES_KEY for both constructor arguments.
        super(FILES_KEY, FILES_KEY); 
    }
    public Navigable getNavigable() {
        return null;
    }
    
    public void initContentSet(ContentSet contentSet, URL url, Context context) {
        if (contentSet != null) {
            URLPath urlPath = contentSet.getURLPath();
            for (URL r : URLFileSystem.listRoots()) {
                urlPath.add(r);
            }
            contentSet.getPatternFilters().addInclude("**");
        }

    }
}
