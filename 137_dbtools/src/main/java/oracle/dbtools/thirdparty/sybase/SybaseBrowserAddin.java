package oracle.dbtools.thirdparty.sybase;

/** The Sybase browser: the connection subtype of its connections. */
public class SybaseBrowserAddin {
    public static final String SUBTYPE_SYBASE = "Sybase";
}
