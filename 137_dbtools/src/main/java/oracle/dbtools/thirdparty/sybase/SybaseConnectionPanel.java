package oracle.dbtools.thirdparty.sybase;

/** The Sybase connection panel: the property that tells a connection uses the default password. */
public class SybaseConnectionPanel {
    public static final String SYBASE_DEFAULT_PASSWORD = "SybaseDefaultPassword";
}
