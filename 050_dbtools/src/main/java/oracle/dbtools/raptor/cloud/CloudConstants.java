/*
 * Holds help-topic identifiers for the cloud connection dialogs; the authentication panel returns
 * ID_HELP_AUTHENTICATION as its help ID.
 */
package oracle.dbtools.raptor.cloud;

/**
 * Cloud Constants catalogue
 *
 */
public final class CloudConstants {
    public static final String ID_HELP_NEW_CONNECTION = "f1_cloudconnection_html";

    public static final String ID_HELP_ADVANCED = "f1_advcloudconnection_html";

    public static final String ID_HELP_AUTHENTICATION = "f1_authcloudconnection_html";

}
