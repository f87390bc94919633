package oracle.dbtools.http.ecid;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;

/**
 * Encapsulates operations for handling ECIDs (execution context IDs) in http requests.
 */
public interface ECIDs
{
    /**
     * Get an HttpServletRequest with the current ECID attached as an attribute
     * @param request the request to attach the ECID to
     * @return the request with the ECID attached
     */
    HttpServletRequest addEcid(HttpServletRequest request);

    /**
     * Get an ECID if one is attached to the HttpServletRequest
     * @param request the request to inspect
     * @return the attached ECID if one is found, otherwise null
     */
    ECID ecid(HttpServletRequest request);

    /**
     * The name of the attribute in the HttpServletRequest in which the ECID is stored.
     */
    String ECID_ATTRIBUTE_NAME = "oracle.dbtools.http.ecid";

}
