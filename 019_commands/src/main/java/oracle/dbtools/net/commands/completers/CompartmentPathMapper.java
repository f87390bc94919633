/*
 * Converts between slash-separated compartment display-name paths and compartment OCIDs, rooted at
 * the profile's tenancy. pathToOcid walks the path one name at a time, using listings kept per
 * profile name and parent OCID. Nothing in the class removes cached entries, so each listing is
 * fetched at most once per mapper instance. ocidToPath walks the other way, from a compartment up
 * through its parents to the tenancy, without the cache.
 */
package oracle.dbtools.net.commands.completers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.core.oci.OCICompartment;
import oracle.dbtools.core.oci.OCIIdentityClient;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;

public class CompartmentPathMapper {

    public static final String PATH_SEPARATOR = "/";
    /**
     * Cache keyed first by the profile's ProfileName property, then by parent compartment OCID,
     * holding that parent's child compartments.
     */
    private final Map<String, Map<String, List<OCICompartment>>> compartments = new ConcurrentHashMap<>();
    
    private List<OCICompartment> listCompartments(OCIProfile profile, String parentCompartmentId) { 
        String profileName = profile.getAuthenticationProperty("ProfileName"); 
        Map<String, List<OCICompartment>> compartment = compartments.computeIfAbsent(profileName, unused -> new ConcurrentHashMap<>()); 
        OCIIdentityClient client = OCIIdentityClient.builder(profile).build();
        // The client is built on every call, but the listing is fetched only when this parent has
        // not been cached for the profile.
        return compartment.computeIfAbsent(parentCompartmentId, ocid -> fetchAllChildCompartments(client, ocid));
    }
    
    private List<OCICompartment> fetchAllChildCompartments(OCIIdentityClient client, String compartmentId) {
         return new ArrayList<>(client.getCompartmentMap(compartmentId).values());
    }
    
    /**
     * Example: "Dev/App" finds "Dev" among the tenancy's children, then "App" among Dev's
     * children, and returns App's OCID. A blank path gives the tenancy OCID, and any unmatched
     * name gives empty. split drops trailing empty parts, so "Dev/" resolves like "Dev".
     */
    public Optional<String> pathToOcid(OCIProfile profile, String path) throws IOException {
        String currentCompartmentId = profile.getTenantId();
        if (path == null || path.isBlank()) {
            return Optional.of(currentCompartmentId);
        }
        String[] paths = path.split(PATH_SEPARATOR);
        for (String name: paths) {
            List<OCICompartment> children = listCompartments(profile, currentCompartmentId);
            Optional<OCICompartment> match = children.stream().filter(c -> c.getDisplayName().equals(name)).findFirst();
            if (match.isEmpty()) {
                return Optional.empty();
            }
            currentCompartmentId = match.get().getResourceId();
        }
        return Optional.of(currentCompartmentId);
    }

    /**
     * Builds the path by prepending each display name while stepping to the parent, until the
     * tenancy OCID is reached; the tenancy OCID itself gives "". A compartment that is missing
     * from the map causes a NullPointerException.
     */
    public String ocidToPath(String profileName, String compartmentId) throws IOException {
        OCIProfiles profiles = OCIProfiles.builder().build();
        OCIProfile profile = profiles.getProfile(profileName);
        if (profile == null) {
            throw new NoSuchElementException("no profile found");
        }
        OCIIdentityClient client = OCIIdentityClient.builder(profile).build();
        List<String> path = new LinkedList<>();
        String currentOcid = compartmentId;

        while (!currentOcid.equals(profile.getTenantId())) {
            OCICompartment compartment = client.getCompartmentMap().get(currentOcid);
            path.add(0, compartment.getDisplayName());
            currentOcid = compartment.getCompartmentID();
            if (currentOcid == null || currentOcid.isEmpty()) {
                throw new IllegalStateException("Compartment has no parent: " + compartment.getResourceId());
            }
        }
        return String.join(PATH_SEPARATOR, path);
    }

}
