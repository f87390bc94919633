package oracle.dbtools.util;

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
 * r1 and homeRegion are static, so they are shared by every instance and the last region listing
 * sets homeRegion.
 */
public class OCIUtil {
	private static final String OCI_REGION_NAME = "oci.region.name";
	private static boolean r1 = false;
	private static String homeRegion = null;

	public OCIUtil() {

	}
	/** 
	 * Authenticates the user, makes a GET call to the specified path and returns the
	 * elements of the JSON array in the response content.
	 * For GET API Calls only. 
	 *
	 * @param  profile the profile to be authenticated
	 * @param  path the endpoint for the GET call
	 * @param  ctx the ScriptRunnerContext
	 * @return      iterator over the response array elements, or null on failure
	 * 
	 */
	public Iterator<JrsValue> callOCIEndpoint(String profile, String path, ScriptRunnerContext ctx) {
		OCIProfiles p = new OCIProfiles();
		Iterator<JrsValue> elements = null;
		try {
			OCIRESTClient client = p.getOciClient(profile);
			String host = null;
			// r1 is never set to true in this class, so the host is always built from the
			// oci.region.name property; if it is unset, the host contains "null".
			if (r1) {
				host = "identity." + "r1" + ".oracleiaas.com";
			} else {
				host = "identity." + ctx.getProperty(OCI_REGION_NAME) + ".oraclecloud.com";
			}
			OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path).contentType("application/json").build();
			CloseableHttpResponse response = client.getResponse(request);
			HttpEntity entity = response.getEntity();
			//Get the String version of the response
			String entityStr = EntityUtils.toString(entity);
			//Parse using JSON library
			try
			{
				JSON json = JSON.std.with(new JacksonJrsTreeCodec());
				//Parse into jackson tree (basically a JSON array)
				JrsArray array = (JrsArray)json.treeFrom(entityStr);
				//Obtain/return iterable Iterator object of the JsonElements
				elements = array.elements();
			}catch (ClassCastException ex) {
				ctx.write(OCIUtilMessages.get("OCIENDPOINT_JSON_ERROR"));
				throw new IOException(entityStr);
			}catch(RuntimeException e) {
				ctx.write(e.getMessage());
			}
		} catch (IOException | GeneralSecurityException | ParseException | IllegalArgumentException e) {
			ctx.write(OCIUtilMessages.getString("OCIENDPOINT_CALL_FAILED"));
		} 
		return elements;
	}

	public Iterator<JrsValue> getCompartments(String profile, ScriptRunnerContext ctx) {
		String tenancyID = null;
		// Get tenancy ID first
		OCIProfiles p = new OCIProfiles();
		Properties profiles = null;
		try {
			profiles = p.getProperties();
		} catch (IOException e) {
			ctx.write(OCIUtilMessages.getString("OCI_PROFILE_PROPERTY_ERROR"));
			return null;
		}
		// If reading the properties failed, null is returned after the message.
		tenancyID = profiles.getProperty(profile + "/tenancy");
		String path = "/20160918/compartments/?compartmentId=" + tenancyID;

		return callOCIEndpoint(profile, path, ctx);
	}
	
	public Iterator<JrsValue> getSubscribedRegions(String profile, ScriptRunnerContext ctx) throws RuntimeException{ 
		String tenancyID = null;
		// Get tenancy ID first
		OCIProfiles p = new OCIProfiles();
		try {
			Properties profiles = p.getProperties();
			tenancyID = profiles.getProperty(profile + "/tenancy");
		} catch (IOException e) {
			ctx.write(OCIUtilMessages.getString("OCI_PROFILE_PROPERTY_ERROR"));
		}
		// If reading the properties failed, tenancyID stays null and the literal "null" goes into
		// the path.
		String path = "/20160918/tenancies/" + tenancyID + "/regionSubscriptions";
		return callOCIEndpoint(profile, path, ctx);
	}

	public ArrayList<String> listSubscribedRegionIDs(String profile, ScriptRunnerContext ctx) {
		Iterator<JrsValue> regions = getSubscribedRegions(profile, ctx);
		ArrayList<String> regionIDs = new ArrayList<String>();
		// callOCIEndpoint returns null on failure, so an empty list is returned then, as in
		// getCompartmentValue.
		if (regions == null) {
			return regionIDs;
		}
		while (regions.hasNext()) {
			JrsValue element = regions.next();
			String region = element.get("regionName").asText();
			regionIDs.add(region);
			// homeRegion is updated only when an element is marked as home, so an older value
			// survives a listing with none.
			if (((JrsBoolean)element.get("isHomeRegion")).booleanValue()) {
				homeRegion = region;
			}
		}
		return regionIDs;
	}

	public String getHomeRegion() {
		return homeRegion;
	}

	public Boolean isRegionMatch(String profile, String regionID, ScriptRunnerContext ctx) {
		ArrayList<String> regions = listSubscribedRegionIDs(profile, ctx);
		if (regions.contains(regionID)) {
			return true;
		}
		return false;
	}

	public ArrayList<String> getCompartmentValue(String profile, ScriptRunnerContext ctx, String key) {
		Iterator<JrsValue> compartments = getCompartments(profile, ctx);
		ArrayList<String> compartmentValues = new ArrayList<String>();
		while (compartments != null && compartments.hasNext()) {
			JrsValue compartment = compartments.next();
			compartmentValues.add(compartment.get(key).asText());
		}
		return compartmentValues;
	}
	
	/**
	 * Make a GET call to the OCI identity api to validate the compartment ID
	 * @param profile name of the profile
	 * @param compartmentId name of the compartmentId
	 * @param ctx ScriptRunnerContext variable
	 * @return true if the compartment ID is valid
	 */
	public boolean validateCompartment(String profile, String compartmentId, ScriptRunnerContext ctx) {
		String path = "/20160918/compartments/" + compartmentId;
		OCIProfiles p = new OCIProfiles();
		try {
			OCIRESTClient client = p.getOciClient(profile);
			String host = "identity." + ctx.getProperty(OCI_REGION_NAME) + ".oraclecloud.com";
			
			OCIRequest request = new OCIRequest.Builder().host(host).method("get").target(path).contentType("application/json").build();
			try (CloseableHttpResponse response = client.getResponse(request)) {
				// Only status 200 counts as valid; any other status falls through to the compartment
				// error message.
				if (response.getCode() == 200) {
					return true;
				}
			}
		}catch(IOException | GeneralSecurityException e) {
			// Transport and signing failures surface as unchecked exceptions, not as false.
			throw new RuntimeException(e);
		}
		ctx.write(OCIUtilMessages.getString("OCIDBMETRICS_COMPARTMENT_ERROR"));
		return false;
	}
	
	public boolean checkOCID(String ocid, ScriptRunnerContext ctx, String ocidType, String errorMsg1, String errorMsg2) {
		String profile = (String)ctx.getProperty("oci.profile.name");
		// The position 6..17 test applies only to the compartment type. Example:
		// "ocid1.compartment.oc1" has "compartment" at 6..17.
		if (ocidType.equalsIgnoreCase("compartment") && ((ocid.contains(":") && ocid.regionMatches(true, 0, "ocidv1", 0, 6)) || ocid.regionMatches(true, 6, ocidType, 0, ocidType.length()))) {		
				if (!validateCompartment(profile, ocid, ctx)) {
					return false;
				}
				return true;								
			}//if compartment, check for ocidv1
		// A value with no ':' that does not start with "ocid" gets errorMsg1; a plain "ocid1..."
		// value reaches the parts check below.
		if ((!ocid.contains(":") && !ocid.regionMatches(true, 0, "ocid", 0, 4))) {
			ctx.write(errorMsg1);
			return false;
		}
		String[] parts = ocid.replace("\n", "").split("\\.");
		if (!parts[1].equalsIgnoreCase(ocidType)) {
			ctx.write(errorMsg1 + errorMsg2 + parts[1] + "\n");
			return false;
		}
		return true;

	}

}
