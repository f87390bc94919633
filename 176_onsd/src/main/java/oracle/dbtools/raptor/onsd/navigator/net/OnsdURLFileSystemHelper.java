/*
 * Holds the sqldev.onsd protocol name that FormatHelper and OnsdURLStreamHandlerFactory key on.
 */
package oracle.dbtools.raptor.onsd.navigator.net;

import oracle.ide.net.URLFileSystemHelper;

public class OnsdURLFileSystemHelper extends URLFileSystemHelper {
    public static final String PROTOCOL = "sqldev.onsd";
}
