/*
 * Parses the body of an instance metadata HTTP response into a Jackson tree once, in the
 * constructor, and answers field lookups from that tree. A body that is not valid JSON makes
 * construction fail with the unchecked exception built by Result. A missing field gives a sentinel
 * instead of an error: -1 for the OCPU count and null for the text fields.
 */
package oracle.dbtools.extension.rcv.oci;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.http.HttpResponse;

import oracle.dbtools.extension.rcv.workflows.Result;

public class InstanceMetadata {

    private String jsonString;
    ObjectMapper objectMapper = new ObjectMapper();
    private JsonNode rootNode;

    public InstanceMetadata(HttpResponse<String> response) {
        this.jsonString = response.body();
        try {
            rootNode = objectMapper.readTree(jsonString);
        } catch (JsonProcessingException e) {
            throw Result.ociRequestParseException(e);
        }
    }

    public int getOcpu() {
        // Both the shapeConfig object and its ocpus member must exist; without this check a
        // missing path would convert to 0 and look like a real count.
        if(rootNode.has("shapeConfig") && rootNode.path("shapeConfig").has("ocpus")) {
            return rootNode.path("shapeConfig").get("ocpus").asInt();
        }
        return -1;
    }

    public String getId() {
        if(rootNode.has("id")) {
            return rootNode.get("id").asText();
        }
        return null;
    }

    public String getDisplayName() {
        if(rootNode.has("displayName")) {
            return rootNode.get("displayName").asText();
        }
        return null;
    }

    public String getTenantId() {
        if(rootNode.has("tenantId")) {
            return rootNode.get("tenantId").asText();
        }
        return null;
    }

}
