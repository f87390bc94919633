package oracle.dbtools.raptor.scriptrunner.commands.ocidbmetrics;

import com.fasterxml.jackson.jr.ob.JSON;
import com.fasterxml.jackson.jr.stree.JacksonJrsTreeCodec;
import com.fasterxml.jackson.jr.stree.JrsArray;
import com.fasterxml.jackson.jr.stree.JrsBoolean;
import com.fasterxml.jackson.jr.stree.JrsValue;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import oracle.dbtools.oci.OCIProfiles;
import oracle.dbtools.oci.OCIRESTClient;
import oracle.dbtools.oci.OCIRequest;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Identity-service helpers for the OCI metrics commands: builds identity host names from the
 * session region and reads tenancy data from OCI profiles.
 */
public class OCIUtil {

    private static final String OCI_REGION_NAME 	= "oci.region.name";
    /**
     * Never set to true in this class, so every call from callOCIEndpoint goes to the region-based
     * oraclecloud.com host.
     */
    private static boolean useR1Host 				= false;

    /**
     * Static, so the home region found by the last listSubscribedRegionIDs call is shared by every
     * OCIUtil instance until the next call replaces it.
     */
    private static String homeRegion 				= null;

    /**
     * Calls an OCI endpoint and returns the result.
     * 
     * @param profile
     *            the profiles parameter
     * @param path
     *            the URL path parameter
     * @return an iterator containing the response (each element contains a
     *         single json node from the array), or null if the call failed
     */
    public Iterator<JrsValue> callOCIEndpoint(String profile, String path, ScriptRunnerContext ctx) {

        OCIProfiles p = new OCIProfiles();

        Iterator<JrsValue> elements = null;

        try {
            OCIRESTClient client = p.getOciClient(profile);

            String host = null;

            if (useR1Host)
                host = "identity.r1.oracleiaas.com";
            else {
                // When the "oci.region.name" property is unset, string concatenation yields the
                // host "identity.null.oraclecloud.com".
                host = "identity." + ctx.getProperty(OCI_REGION_NAME) + ".oraclecloud.com";
            }

            OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path)
                    .contentType("application/json").build();

            CloseableHttpResponse response;
            response = OCIRESTClient.classic(client.getResponse(request));
            HttpEntity entity = response.getEntity();
            String entityStr = EntityUtils.toString(entity);


            // JrsArray can be iterated
            try {
                JSON json = JSON.std.with(new JacksonJrsTreeCodec());
                // Only a top-level JSON array is accepted; an object reply, such as an error body,
                // fails the cast and is reported as a JSON error.
                JrsArray array = (JrsArray) json.treeFrom(entityStr);
                elements = array.elements();

            } catch (ClassCastException ex) {
                ctx.write(OCIUtilMessages.get("OCIENDPOINT_JSON_ERROR"));
                // The thrown IOException is caught by the outer handler, so the caller still
                // receives null and a second "call failed" message is written.
                throw new IOException(entityStr);
            }
            catch (RuntimeException e) {
                // Other parse failures are written out and the method returns null instead of
                // throwing.
                ctx.write(e.getMessage());
            }

        } catch (IOException | GeneralSecurityException | ParseException | IllegalArgumentException e) {
            ctx.write(OCIUtilMessages.getString("OCIENDPOINT_CALL_FAILED"));
        }
        return elements;
    }

    public Iterator<JrsValue> getCompartments(String profile,ScriptRunnerContext ctx) {
        String tenancyID = null;
        OCIProfiles p = new OCIProfiles();
        Properties profiles = null;
        try {
            profiles = p.getProperties();
        } catch (IOException e) {
            ctx.write(OCIUtilMessages.getString("OCI_PROFILE_PROPERTY_ERROR"));
            return null;
        }
        // If reading the profiles failed, null has already been returned, so profiles is set
        // here.
        tenancyID = profiles.getProperty(profile+"/tenancy");

        // With no tenancy entry for the profile, the query is sent with compartmentId=null.
        String path = "/20160918/compartments/?compartmentId=" + tenancyID;
        return callOCIEndpoint(profile,path, ctx);
    }

    public Iterator<JrsValue> getSubscribedRegions (String profile, ScriptRunnerContext ctx) throws RuntimeException
    {
        String tenancyID = null;
        OCIProfiles p = new OCIProfiles();

        try {
            Properties profiles = p.getProperties();
            tenancyID = profiles.getProperty(profile+"/tenancy");
        } catch (IOException e) {
            ctx.write(OCIUtilMessages.getString("OCI_PROFILE_PROPERTY_ERROR"));
        }

        String path = "/20160918/tenancies/" + tenancyID + "/regionSubscriptions";
        return callOCIEndpoint(profile,path, ctx);
    }

    //Return a List of the subscribed regionIDs and remember the home region
    public ArrayList<String> listSubscribedRegionIDs (String profile, ScriptRunnerContext ctx)
    {
        Iterator<JrsValue> regions = getSubscribedRegions(profile, ctx);
        ArrayList<String> regionIDs = new ArrayList<>();


        // callOCIEndpoint returns null on failure, so the list stays empty whenever the call
        // failed.
        while (regions != null && regions.hasNext()) {
            JrsValue element = regions.next(); //Iterate over all the region subscriptions to get the region name and home region flag
            String region = element.get("regionName").asText();
            regionIDs.add(region);
            // The cast fails if isHomeRegion is not a JSON boolean; when several entries are
            // flagged, the last one wins.
            if(((JrsBoolean) element.get("isHomeRegion")).booleanValue())
            {
                homeRegion = region;
            }
        }
        return regionIDs;
    }

    public String getHomeRegion()
    {
        return homeRegion;
    }

    //Check if the regionID provided matches the list of retrieved subscribedRegionsIDs
    public Boolean isRegionMatch(String profile, String regionID,ScriptRunnerContext ctx)
    {
        ArrayList <String>  regions = listSubscribedRegionIDs(profile,ctx);
        // The comparison is exact and case-sensitive against the regionName values.
        if ((regions.contains(regionID))) {
            return true;
        }else {
            return false;
        }
    }

    public ArrayList<String> getCompartmentValue(String profile, ScriptRunnerContext ctx, String key)
    {
        Iterator<JrsValue> compartments = getCompartments(profile, ctx);
        ArrayList<String> compartmentValues = new ArrayList<>();
        while (compartments != null && compartments.hasNext())
        {
            JrsValue compartment = compartments.next();
            // Each compartment object must contain the key, otherwise get returns null and asText
            // throws.
            compartmentValues.add(compartment.get(key).asText());
        }
        return compartmentValues;
    }

    //Validate the Compartment ID
    public boolean validateCompartment(String profile,String compartmentId,ScriptRunnerContext ctx)
    {
        String path = "/20160918/compartments/" + compartmentId;
        CloseableHttpResponse response;
        OCIProfiles p = new OCIProfiles();
        OCIRESTClient client = null;
        try {
            client = p.getOciClient(profile);
            String host = "identity." + ctx.getProperty(OCI_REGION_NAME) + ".oraclecloud.com";
            OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path)
                    .contentType("application/json").build();
            response = OCIRESTClient.classic(client.getResponse(request));
            // Any status other than 200, including other 2xx codes, is reported as a compartment
            // error.
            if(response.getCode() == 200)
                return true;

        } catch (IOException | GeneralSecurityException e) {
            // Connection and credential failures escape as unchecked exceptions, not as a false
            // result.
            throw new RuntimeException(e);
        }
        ctx.write(OCIUtilMessages.getString("OCIDBMETRICS_COMPARTMENT_ERROR"));
        return false;
    }

    public boolean checkOCID(String ocid, ScriptRunnerContext ctx, String ocidType, String errorMsg1, String errorMsg2) {
        String profile = (String) ctx.getProperty("oci.profile.name");
        // && binds tighter than ||, so an OCID whose characters 6 to 17 equal the type reaches
        // compartment validation for any ocidType. For example, "ocid1.compartment.oc1..x" has
        // "compartment" at 6 to 17. OCIDs shorter than 17 characters skip the second test.
        if (ocidType.equalsIgnoreCase("compartment") && ocid.contains(":") && ocid.regionMatches(true, 0, "ocidv1", 0, 6)
                || ocid.length() >= 17 && ocid.substring(6, 17).equalsIgnoreCase(ocidType)) {
            if (!validateCompartment(profile, ocid, ctx)) {
                return false;
            }
            return true;
        }
        // An OCID must have a dot-separated type segment; for example, "ocid1.instance.oc1..x"
        // gives parts[1] = "instance".
        if (ocid.contains(":") && ocid.regionMatches(true, 0, "ocid", 0, 4)) { //a generic OCID without a type is not valid
            ctx.write(errorMsg1);
            return false;
        }
        // Line breaks are removed first so that a wrapped OCID still splits into the expected
        // segments.
        String[] parts = ocid.replace("\n", "").split("\\.");
        if (parts.length < 2) {
            ctx.write(errorMsg1);
            return false;
        }
        if (!parts[1].equalsIgnoreCase(ocidType)) {
            ctx.write(errorMsg1 + errorMsg2 + parts[1] + "\n");
            return false;
        }
        return true;
    }
}
