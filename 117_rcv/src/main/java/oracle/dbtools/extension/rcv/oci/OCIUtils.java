/*
 * Static helpers for OCI setup: detecting whether the instance metadata service answers, getting
 * the current region from that service, building service endpoint URLs from the region id,
 * splitting OCID strings into their dot-separated parts and choosing an authentication provider.
 * Resource principal authentication depends on the region lookup, so it needs the metadata service
 * to be reachable. Config file authentication reads the file and profile named in
 * OCIAuthentication.
 */
package oracle.dbtools.extension.rcv.oci;

import com.oracle.bmc.OCID;
import com.oracle.bmc.Region;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ResourcePrincipalAuthenticationDetailsProvider;

import java.io.IOException;
import java.net.http.HttpConnectTimeoutException;

import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.workflows.Result;

public class OCIUtils {
    public static boolean amIInOCI() {
        // Any response whose body parses as JSON counts as running on OCI, whatever its HTTP
        // status; a body that fails to parse throws the unchecked exception from InstanceMetadata
        // instead of returning false.
        try {
            InstanceMetadata instanceMetadata = new InstanceMetadata(InstanceMetadataClient.getInstanceMetadataResponse());
            return true;
        }       catch(HttpConnectTimeoutException e) {
            return false;
        }
        catch(IOException | InterruptedException  e) {
            return false;
        }
    }
    public static Region getRegion() {
        // Lookup through the metadata service must be enabled before the region can be registered
        // from it and read back.
        Region.enableInstanceMetadataService();
        Region.registerFromInstanceMetadataService();
        Region region = Region.getRegionFromImds();
        return region;
    }

    public static String getResourcePrincipalRptEndpoint() {
        Region region = getRegion();
        String regionString = region.getRegionId();
        return "https://database." + regionString + ".oraclecloud.com";
    }

    public static String getRecoveryServiceEndpoint() {
        Region region = getRegion();
        String regionString = region.getRegionId();
        return getRecoveryServiceEndpoint(regionString);
    }

    public static String getRecoveryServiceEndpoint(String region) {
        return "https://recovery." + region + ".oci.oraclecloud.com";
    }

    public static String getResourceTypeFromOcid(String ocid) {
        if(!OCID.isValid(ocid)) {
            return null;
        }
        // Once OCID.isValid passes, the string is split on literal dots; for a value shaped
        // a.b.c.d.e this returns b, the realm getter returns c and the region getter returns d.
        return ocid.split("\\.")[1];
    }

    public static String getRealmFromOcid(String ocid) {
        if(!OCID.isValid(ocid)) {
            return null;
        }
        return ocid.split("\\.")[2];
    }

    public static String getRegionFromOcid(String ocid) {
        if(!OCID.isValid(ocid)) {
            return null;
        }
        return ocid.split("\\.")[3];
    }

    public static boolean isTenancyOcid(String ocid) {
        String resourceType = getResourceTypeFromOcid(ocid);
        // The comparison ignores case, and an invalid OCID gives a null resource type here and so
        // false.
        return resourceType != null && resourceType.equalsIgnoreCase("tenancy");
    }

    public static AbstractAuthenticationDetailsProvider getAuthenticationDetailsProvider(OCIAuthentication authentication) {
        OCIAuthentication.Method method = authentication.getMethod();

        // Only RESOURCE_PRINCIPAL selects the resource principal provider; every other method
        // falls through to the config file provider.
        if(method.equals(OCIAuthentication.Method.RESOURCE_PRINCIPAL)) {
            String ociResourcePrincipalRptEndpoint = OCIUtils.getResourcePrincipalRptEndpoint();
            return
                    ResourcePrincipalAuthenticationDetailsProvider.builder()
                            .build_1_1(ociResourcePrincipalRptEndpoint, null);
        }

        try {
            return new ConfigFileAuthenticationDetailsProvider(authentication.getConfigFile(), authentication.getProfileName());
        } catch (IOException e) {
            // A config file that cannot be read is rethrown through Result, with the file path in
            // the exception.
            throw Result.ociAuthFileConfigException(e, authentication.getConfigFile());
        }

    }
}
