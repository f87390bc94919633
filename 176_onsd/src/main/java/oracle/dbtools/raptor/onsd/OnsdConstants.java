/*
 * Holds help topic identifiers for the ONSD connection, advanced, authentication and listener
 * dialogs as static string constants.
 */
package oracle.dbtools.raptor.onsd;

public final class OnsdConstants {

    public static final String ID_HELP_NEW_CONNECTION = "f1_onsdconnection_html"; //$NON-NLS-1$
    public static final String ID_HELP_ADVANCED = "f1_advonsdconnection_html"; //$NON-NLS-1$
    public static final String ID_HELP_AUTHENTICATION = "f1_authonsdconnection_html"; //$NON-NLS-1$
    public static final String ID_HELP_LISTENER_CONNECTION = "f1_listenerconnection_html"; //$NON-NLS-1$

}
